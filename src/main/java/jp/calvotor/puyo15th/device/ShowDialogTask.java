/*
 * Shows the dialog whose id the wrapped ProgressDelayTask carries, unless the host activity is
 * already finishing.
 */
package jp.calvotor.puyo15th.device;

final class ShowDialogTask implements Runnable {
    final ProgressDelayTask task;

    ShowDialogTask(ProgressDelayTask task) {
        this.task = task;
    }

    @Override
    public final void run() {

        if(!task.owner.host.isFinishing()) {
            task.owner.host.showDialog(task.dialogId);
        }
    }
}
