/*
 * Handles the message dialog's positive button by calling start2 on the owner's listener, which is
 * read at the moment of the click.
 */
package jp.calvotor.puyo15th.device;

import android.content.DialogInterface;

final class PositiveClickListener implements DialogInterface.OnClickListener {

    final DialogManager owner;

    PositiveClickListener(DialogManager d) {
        this.owner = d;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        owner.listener.start2();
    }

}
