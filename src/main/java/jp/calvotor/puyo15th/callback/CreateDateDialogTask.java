/*
 * Builds and shows a date picker from the StartDateDialog's stored year, month and day, and wires
 * in its set and dismiss listeners; ShowDateDialogTask posts it to the activity handler.
 */
package jp.calvotor.puyo15th.callback;

import android.app.DatePickerDialog;

final class CreateDateDialogTask implements Runnable {
    final ShowDateDialogTask owner;

    CreateDateDialogTask(ShowDateDialogTask task) {
        super();
        owner = task;
    }

    public final void run() {
        DatePickerDialog dialog = new DatePickerDialog(owner.owner.base,
                owner.owner.dateSetListener, owner.owner.year, owner.owner.month, owner.owner.day);
        dialog.setTitle("初回起動日付指定（デバッグ用）");
        dialog.setOnDismissListener(owner.owner.dismissListener);
        dialog.show();
    }
}
