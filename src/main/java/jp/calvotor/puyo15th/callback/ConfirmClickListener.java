/*
 * Positive-button handler for the fixed-text yes/no dialogs, reporting the press to the manager's
 * current listener through onCancel().
 */
package jp.calvotor.puyo15th.callback;

import android.content.DialogInterface;

final class ConfirmClickListener implements DialogInterface.OnClickListener {
    final DialogManager owner;

    ConfirmClickListener(DialogManager manager) {
        super();
        owner = manager;
    }

    public final void onClick(DialogInterface dialog, int which) {
        owner.listener.onCancel();
    }
}
