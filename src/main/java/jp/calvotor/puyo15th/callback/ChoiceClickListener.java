/*
 * Row-tap handler for the single-choice list dialog: passes the tapped row position to select() on
 * the manager's listener, cast to ListCallback.
 */
package jp.calvotor.puyo15th.callback;

import android.content.DialogInterface;

final class ChoiceClickListener implements DialogInterface.OnClickListener {
    final DialogManager owner;

    ChoiceClickListener(DialogManager manager) {
        super();
        owner = manager;
    }

    public final void onClick(DialogInterface dialog, int which) {
        ((ListCallback) owner.listener).select(which);
    }
}
