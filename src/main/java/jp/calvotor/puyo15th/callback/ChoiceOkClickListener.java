/*
 * Positive-button handler for the single-choice list dialog; the press reaches the manager's
 * current listener through onCancel().
 */
package jp.calvotor.puyo15th.callback;

import android.content.DialogInterface;

final class ChoiceOkClickListener implements DialogInterface.OnClickListener {
    final DialogManager owner;

    ChoiceOkClickListener(DialogManager manager) {
        super();
        owner = manager;
    }

    public final void onClick(DialogInterface dialog, int which) {
        owner.listener.onCancel();
    }
}
