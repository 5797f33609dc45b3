/*
 * Singleton for a date picker seeded with a given date, whose result callers poll. show() stores
 * the date and sets showing, then a worker thread posts the picker's creation to the activity
 * handler; DateSetListener writes the picked date back and DismissListener clears showing, so
 * getYear, getMonth and getDay hold the final choice once isShowing() turns false.
 */
package jp.calvotor.puyo15th.callback;

import android.app.DatePickerDialog;
import android.content.DialogInterface;

import jp.calvotor.puyo15th.base_d.android.DBaseForAndroid;
import jp.calvotor.puyo15th.debug.DebugLog;

public class StartDateDialog {
	boolean showing;
	int year;
	int month;
	int day;
	DatePickerDialog.OnDateSetListener dateSetListener = new DateSetListener(this);
	
	DialogInterface.OnDismissListener dismissListener = new DismissListener(this);
	
	DBaseForAndroid base;

	private StartDateDialog(DBaseForAndroid d) {
		base = d;
	}
	
	private static StartDateDialog instance;
	public static StartDateDialog getInstance() {
		return instance;
	}
	
	public static void init(DBaseForAndroid base) {
		instance = new StartDateDialog(base);
	}
	
	/**
	 * Showing is set before the thread starts, so isShowing() is true straight away, even before
	 * the picker appears.
	 */
	public final void show(int y, int m, int d) {
		year = y;
		month = m;
		day = d;
		showing = true;
		try {
			Thread t = new Thread(new ShowDateDialogTask(this));
			t.start();
		} catch (Exception e) {
			if (DebugLog.enabled) {
				DebugLog.logError(StartDateDialog.class.getSimpleName() + "#requestShowDialog()", e);
			}
		}
	}

	public final int getYear() { return year; }
	public final int getMonth() { return month; }
	public final int getDay() { return day; }
	public final boolean isShowing() { return showing; }
}
