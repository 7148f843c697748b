/*
 * Both callbacks get the dialog's request code, so one listener can tell several date dialogs
 * apart.
 */
package com.telvimex.View.Material_Dialogs.listener;

import java.util.Date;

/**
 * Receives the button presses of a DatePickerDialogs with the date shown in the picker.
 */
public interface DateSetListener {
	void onPositiveButtonClicked(int requestCode, Date date);

	void onNegativeButtonClicked(int requestCode, Date date);
}
