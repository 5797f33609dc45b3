/*
 * Positive-button handler for the custom-text dialog at index 12, reporting the press to the
 * manager's current listener through onCancel().
 */
package jp.calvotor.puyo15th.callback;

import android.content.DialogInterface;

final class DialogOkClickListener implements DialogInterface.OnClickListener {
    final DialogManager owner;

    DialogOkClickListener(DialogManager manager) {
        super();
        owner = manager;
    }

    public final void onClick(DialogInterface dialog, int which) {
        owner.listener.onCancel();
    }
}
