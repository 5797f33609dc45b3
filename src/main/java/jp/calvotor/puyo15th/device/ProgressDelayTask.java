/*
 * Runs on the background thread started by requestShowDialog2 and posts a ShowDialogTask, carrying
 * the fixed PROGRESS id, to the host's handler.
 */
package jp.calvotor.puyo15th.device;

final class ProgressDelayTask implements Runnable {
    final DialogManager owner;

    final int dialogId;

    ProgressDelayTask(DialogManager d) {
        this.owner = d;
        this.dialogId = DialogManager.PROGRESS;
    }

    @Override
    public final void run() {
        owner.host.getHandler().post(new ShowDialogTask(this));
    }
}
