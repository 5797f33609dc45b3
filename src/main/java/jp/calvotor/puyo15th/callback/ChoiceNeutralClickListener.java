/*
 * Neutral-button handler for the single-choice list dialog, calling onBack() on whatever listener
 * the manager holds at click time.
 */
package jp.calvotor.puyo15th.callback;

import android.content.DialogInterface;

final class ChoiceNeutralClickListener implements DialogInterface.OnClickListener {
    final DialogManager owner;

    ChoiceNeutralClickListener(DialogManager manager) {
        super();
        owner = manager;
    }

    public final void onClick(DialogInterface dialog, int which) {
        owner.listener.onBack();
    }
}
