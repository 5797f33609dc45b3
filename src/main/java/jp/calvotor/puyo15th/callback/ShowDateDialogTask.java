/*
 * Runs on a worker thread only to post CreateDateDialogTask to the activity's handler, where the
 * date picker is built.
 */
package jp.calvotor.puyo15th.callback;

final class ShowDateDialogTask implements Runnable {
    final StartDateDialog owner;

    ShowDateDialogTask(StartDateDialog startDateDialog) {
        super();
        owner = startDateDialog;
    }

    public final void run() {
        owner.base.getHandler().post(new CreateDateDialogTask(this));
    }
}
