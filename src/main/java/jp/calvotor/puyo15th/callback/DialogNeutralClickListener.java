/*
 * Neutral-button handler for the custom-text dialog at index 12; it calls onBack() on the
 * manager's current listener.
 */
package jp.calvotor.puyo15th.callback;

import android.content.DialogInterface;

final class DialogNeutralClickListener implements DialogInterface.OnClickListener {
    final DialogManager owner;

    DialogNeutralClickListener(DialogManager manager) {
        super();
        owner = manager;
    }

    public final void onClick(DialogInterface dialog, int which) {
        owner.listener.onBack();
    }
}
