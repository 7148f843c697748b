/*
 * Gets its calls from BaseDialogFragment, which looks the receiver up again through findCallback
 * on every event instead of keeping a reference.
 */
package com.telvimex.View.Material_Dialogs.callback;

/**
 * Receives the button presses of the app's dialogs, each with the request code the dialog was
 * built with. A dialog calls its target fragment if it has one, otherwise its activity. Every
 * event has an empty default, so a host implements only the events it handles.
 */
public interface DialogCallback {
	/**
	 * BaseDialogFragment's default onPositive also calls this when an item of a list without
	 * choice mode is tapped.
	 */
	default void onPositiveButtonClicked(int requestCode) {
	}

	default void onNegativeButtonClicked(int requestCode) {
	}

	default void onNeutralButtonClicked(int requestCode) {
	}

	/**
	 * The dialog was closed without a button (back key or a touch outside).
	 */
	default void onDialogCancelled(int requestCode) {
	}
}
