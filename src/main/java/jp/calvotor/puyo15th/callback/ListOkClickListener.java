/*
 * Positive-button handler for the rule-level list dialog at index 8; it calls onCancel() on the
 * manager's current listener.
 */
package jp.calvotor.puyo15th.callback;

import android.content.DialogInterface;

final class ListOkClickListener implements DialogInterface.OnClickListener {
    final DialogManager owner;

    ListOkClickListener(DialogManager manager) {
        super();
        owner = manager;
    }

    public final void onClick(DialogInterface dialog, int which) {
        owner.listener.onCancel();
    }
}
