/*
 * Handles the message dialog's neutral button by calling reset on the owner's listener, which is
 * read at click time.
 */
package jp.calvotor.puyo15th.device;

import android.content.DialogInterface;

final class NeutralClickListener implements DialogInterface.OnClickListener {

    final DialogManager owner;

    NeutralClickListener(DialogManager d) {
        this.owner = d;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        owner.listener.reset();
    }
}
