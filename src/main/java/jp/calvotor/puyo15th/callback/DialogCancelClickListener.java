/*
 * Negative-button handler for the custom-text dialog at index 12, forwarding the press to
 * cancelRequest() on the manager's current listener.
 */
package jp.calvotor.puyo15th.callback;

import android.content.DialogInterface;

final class DialogCancelClickListener implements DialogInterface.OnClickListener {
    final DialogManager owner;

    DialogCancelClickListener(DialogManager manager) {
        super();
        owner = manager;
    }

    public final void onClick(DialogInterface dialog, int which) {
        owner.listener.cancelRequest();
    }
}
