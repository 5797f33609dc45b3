/*
 * Worker-thread step of ProgressDialogManager.showMessage; its slot is always 0, and it posts a
 * ShowProgressRunnable to the activity handler.
 */
package jp.calvotor.puyo15th.callback;

final class ShowProgressTask implements Runnable {
    final ProgressDialogManager owner;
    final int dialogId;

    ShowProgressTask(ProgressDialogManager manager) {
        super();
        dialogId = 0;
        owner = manager;
    }

    public final void run() {
        owner.activity.getHandler().post(new ShowProgressRunnable(this));
    }
}
