/*
 * Worker-thread step of DialogManager.showDialog: it only posts a ShowDialogRunnable carrying the
 * dialog index to the activity's handler.
 */
package jp.calvotor.puyo15th.callback;

final class ShowDialogTask implements Runnable {
    final DialogManager owner;
    final int dialogId;

    ShowDialogTask(DialogManager manager, int dialogIndex) {
        super();
        owner = manager;
        dialogId = dialogIndex;
    }

    public final void run() {
        owner.activity.getHandler().post(new ShowDialogRunnable(this));
    }
}
