/*
 * Negative-button handler for the single-choice list dialog; it forwards any press to the
 * manager's current listener through cancelRequest().
 */
package jp.calvotor.puyo15th.callback;

import android.content.DialogInterface;

final class ChoiceCancelClickListener implements DialogInterface.OnClickListener {
    final DialogManager owner;

    ChoiceCancelClickListener(DialogManager manager) {
        super();
        owner = manager;
    }

    public final void onClick(DialogInterface dialog, int which) {
        owner.listener.cancelRequest();
    }
}
