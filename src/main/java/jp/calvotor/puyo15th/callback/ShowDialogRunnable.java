/*
 * Posted to the activity handler; asks the activity to show the managed dialog for the task's
 * index unless the activity is finishing.
 */
package jp.calvotor.puyo15th.callback;

final class ShowDialogRunnable implements Runnable {
    final ShowDialogTask owner;

    ShowDialogRunnable(ShowDialogTask task) {
        super();
        owner = task;
    }

    public final void run() {
        if (!owner.owner.activity.isFinishing()) {
            owner.owner.activity.showDialog(owner.dialogId);
        }
    }
}
