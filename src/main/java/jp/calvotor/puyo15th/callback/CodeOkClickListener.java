/*
 * Positive-button handler for the code dialog built from setCodeText values; it calls onCancel()
 * on the manager's current listener.
 */
package jp.calvotor.puyo15th.callback;

import android.content.DialogInterface;

final class CodeOkClickListener implements DialogInterface.OnClickListener {
    final DialogManager owner;

    CodeOkClickListener(DialogManager manager) {
        super();
        owner = manager;
    }

    public final void onClick(DialogInterface dialog, int which) {
        owner.listener.onCancel();
    }
}
