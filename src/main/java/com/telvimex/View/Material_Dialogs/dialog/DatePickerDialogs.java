/*
 * Shows a DatePicker as the dialog body and turns its year, month and day back into a Date when a
 * button is pressed. DatePickerBuilder stores the starting date as milliseconds under ARG_DATE,
 * and onCreateContentView reads it back under the same key. Both buttons look up a DateSetListener
 * and pass it the request code with the picked date; with no listener found, a press does nothing.
 */
package com.telvimex.View.Material_Dialogs.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.DatePicker;

import com.telvimex.View.Material_Dialogs.listener.DateSetListener;

import java.util.Calendar;
import java.util.Date;

/**
 * A date picker dialog; its buttons answer through DateSetListener with the picked date.
 */
public class DatePickerDialogs extends BaseDialogFragment {

	private static final String ARG_DATE = "dialog_date";

	private DatePicker datePicker;

	public static DatePickerBuilder createBuilder(Context context, FragmentManager fragmentManager) {
		return new DatePickerBuilder(context, fragmentManager);
	}

	@Override
	protected View onCreateContentView(Bundle args) {
		Calendar calendar = Calendar.getInstance();
		// With no date set, the current time is used, so the picker opens on today.
		calendar.setTimeInMillis(args.getLong(ARG_DATE, System.currentTimeMillis()));
		datePicker = new DatePicker(getActivity());
		// Calendar.MONTH counts from 0 and DatePicker takes months from 0 too, so the value is
		// passed on unshifted.
		datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		return datePicker;
	}

	private Date getPickedDate() {
		Calendar calendar = Calendar.getInstance();
		// Clearing first zeroes hour, minute, second and millisecond, so the result is midnight of
		// the picked day in the default time zone rather than carrying the current time of day.
		calendar.clear();
		calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
		return calendar.getTime();
	}

	@Override
	protected void onPositive(int position) {
		DateSetListener listener = findCallback(DateSetListener.class);
		if (listener != null) {
			listener.onPositiveButtonClicked(getRequestCode(), getPickedDate());
		}
	}

	@Override
	protected void onNegative() {
		DateSetListener listener = findCallback(DateSetListener.class);
		if (listener != null) {
			listener.onNegativeButtonClicked(getRequestCode(), getPickedDate());
		}
	}

	public static class DatePickerBuilder extends BaseDialogBuilder<DatePickerBuilder> {

		protected DatePickerBuilder(Context context, FragmentManager fragmentManager) {
			super(context, fragmentManager);
		}

		public DatePickerBuilder setDate(Date date) {
			// A null date throws here, since getTime is called on it.
			args.putLong(ARG_DATE, date.getTime());
			return this;
		}

		@Override
		protected BaseDialogFragment createDialog() {
			return new DatePickerDialogs();
		}
	}
}
