package jp.calvotor.puyo15th.callback;

import android.content.DialogInterface;

final class ShowListClickListener implements DialogInterface.OnClickListener {
    final DialogManager owner;

    ShowListClickListener(DialogManager manager) {
        super();
        owner = manager;
    }

    /**
     * Ignores which row was tapped and only calls saveSlots.reset(), the same call made when the
     * dialog is built.
     */
    public final void onClick(DialogInterface dialog, int which) {
        jp.calvotor.puyo15th.app.context.GameContext.saveSlots.reset();
    }
}
