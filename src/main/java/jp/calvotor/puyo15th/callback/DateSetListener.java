/*
 * Copies the date the user picks back into the owning StartDateDialog's fields, where getYear,
 * getMonth and getDay read it; month keeps the picker's zero-based value.
 */
package jp.calvotor.puyo15th.callback;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

final class DateSetListener implements DatePickerDialog.OnDateSetListener {
    final StartDateDialog owner;

    DateSetListener(StartDateDialog startDateDialog) {
        super();
        owner = startDateDialog;
    }

    public final void onDateSet(DatePicker datePicker, int year, int month, int day) {
        owner.year = year;
        owner.month = month;
        owner.day = day;
    }
}
