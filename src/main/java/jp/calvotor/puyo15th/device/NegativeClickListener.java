/*
 * Handles the message dialog's negative button by calling stop on the owner's listener, which is
 * read at click time.
 */
package jp.calvotor.puyo15th.device;

import android.content.DialogInterface;

final class NegativeClickListener implements DialogInterface.OnClickListener {

    final DialogManager owner;

    NegativeClickListener(DialogManager d) {
        this.owner = d;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        owner.listener.stop();
    }
}
