/*
 * Posted to the activity handler; shows the progress dialog whose id is the task's slot plus 4096,
 * so slot 0 becomes 4096, unless the activity is finishing.
 */
package jp.calvotor.puyo15th.callback;

final class ShowProgressRunnable implements Runnable {
    final ShowProgressTask owner;

    ShowProgressRunnable(ShowProgressTask task) {
        super();
        owner = task;
    }

    public final void run() {
        if (!owner.owner.activity.isFinishing()) {
            // ダイアログIDはインデックスに4096を足した値
            owner.owner.activity.showDialog(owner.dialogId + 4096);
        }
    }
}
