/*
 * Builds a dialog in two steps. A BaseDialogBuilder subclass collects strings and settings into a
 * Bundle, and show() hands it over as the fragment's arguments. onCreateDialog then reads that
 * Bundle back each time the dialog is made, so the dialog can be rebuilt after the fragment is
 * recreated. All button and item clicks arrive in one listener and are routed to onPositive,
 * onNegative or onNeutral, which subclasses may override. The defaults, like onCancel, look up a
 * DialogCallback on every event.
 */
package com.telvimex.View.Material_Dialogs.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telvimex.View.Material_Dialogs.callback.DialogCallback;

import java.util.ArrayList;

/**
 * Base of the app's dialogs: a DialogFragment whose AlertDialog is built from the arguments its
 * builder filled in (title, message, buttons, request code and, for list dialogs, the items).
 * Button presses go to the target fragment if one is set, otherwise to the activity.
 */
public abstract class BaseDialogFragment extends DialogFragment {

	/**
	 * Argument keys shared by the builder and the fragment; a subclass's builder must write under
	 * the same keys its fragment reads.
	 */
	protected static final String ARG_TITLE = "dialog_title";
	protected static final String ARG_MESSAGE = "dialog_message";
	protected static final String ARG_POSITIVE = "dialog_positive";
	protected static final String ARG_NEGATIVE = "dialog_negative";
	protected static final String ARG_NEUTRAL = "dialog_neutral";
	protected static final String ARG_REQUEST_CODE = "dialog_request_code";
	protected static final String ARG_ITEMS = "dialog_items";
	protected static final String ARG_LABELS = "dialog_labels";
	protected static final String ARG_SELECTED = "dialog_selected";
	protected static final String ARG_CHOICE_MODE = "dialog_choice_mode";

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Arguments must already be set, as show() does; every read below depends on them.
		Bundle args = getArguments();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(args.getCharSequence(ARG_TITLE));

		DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					// A positive press passes the list's checked item on; a dialog without a list
					// passes INVALID_POSITION, which is -1.
					ListView listView = ((AlertDialog) dialog).getListView();
					onPositive(listView != null ? listView.getCheckedItemPosition() : ListView.INVALID_POSITION);
				} else if (which == DialogInterface.BUTTON_NEGATIVE) {
					onNegative();
				} else if (which == DialogInterface.BUTTON_NEUTRAL) {
					onNeutral();
				} else {
					// A tap on an item of a list without choice mode picks it at once.
					onPositive(which);
				}
			}
		};

		CharSequence message = getMessage(args);
		CharSequence[] labels = args.getCharSequenceArray(ARG_LABELS);
		View content = onCreateContentView(args);
		if (labels != null) {
			// Choice mode defaults to single when the builder stored none; any other stored value
			// gives a plain item list.
			if (args.getInt(ARG_CHOICE_MODE, ListView.CHOICE_MODE_SINGLE) == ListView.CHOICE_MODE_SINGLE) {
				// With no item listener, a tap only checks the item, and the choice is read when
				// the positive button is pressed; the default selection of -1 checks nothing.
				builder.setSingleChoiceItems(labels, args.getInt(ARG_SELECTED, -1), null);
			} else {
				// Each tap reports its item's index through the shared listener, and AlertDialog
				// closes the dialog after an item list tap.
				builder.setItems(labels, clickListener);
			}
			// An AlertDialog hides its list when it has a message, so the message goes below it.
			if (message != null && content == null) {
				TextView messageView = new TextView(getActivity());
				// 20dp at the sides, 10dp on top, nothing at the bottom.
				int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, getResources().getDisplayMetrics());
				messageView.setPadding(padding, padding / 2, padding, 0);
				messageView.setText(message);
				content = messageView;
			}
		} else {
			// Without labels, the message goes in AlertDialog's own message area, alongside any
			// content view.
			builder.setMessage(message);
		}
		if (content != null) {
			builder.setView(content);
		}

		// Each button appears only when its text was set; all three share the same listener.
		if (args.getCharSequence(ARG_POSITIVE) != null) {
			builder.setPositiveButton(args.getCharSequence(ARG_POSITIVE), clickListener);
		}
		if (args.getCharSequence(ARG_NEGATIVE) != null) {
			builder.setNegativeButton(args.getCharSequence(ARG_NEGATIVE), clickListener);
		}
		if (args.getCharSequence(ARG_NEUTRAL) != null) {
			builder.setNeutralButton(args.getCharSequence(ARG_NEUTRAL), clickListener);
		}
		return builder.create();
	}

	/**
	 * The text shown under the title; subclasses may add to it.
	 */
	protected CharSequence getMessage(Bundle args) {
		return args.getCharSequence(ARG_MESSAGE);
	}

	/**
	 * A view shown in the dialog's body, or null for none.
	 */
	protected View onCreateContentView(Bundle args) {
		return null;
	}

	/**
	 * @param position the checked or tapped item of a list dialog, or -1
	 */
	protected void onPositive(int position) {
		// Looked up on each press rather than cached, so it reaches the current activity or target
		// even after recreation.
		DialogCallback callback = findCallback(DialogCallback.class);
		if (callback != null) {
			callback.onPositiveButtonClicked(getRequestCode());
		}
	}

	protected void onNegative() {
		DialogCallback callback = findCallback(DialogCallback.class);
		if (callback != null) {
			callback.onNegativeButtonClicked(getRequestCode());
		}
	}

	protected void onNeutral() {
		DialogCallback callback = findCallback(DialogCallback.class);
		if (callback != null) {
			callback.onNeutralButtonClicked(getRequestCode());
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		DialogCallback callback = findCallback(DialogCallback.class);
		if (callback != null) {
			callback.onDialogCancelled(getRequestCode());
		}
	}

	protected int getRequestCode() {
		// Bundle.getInt gives 0 when the builder never set a code.
		return getArguments().getInt(ARG_REQUEST_CODE);
	}

	protected <T extends Parcelable> T getItem(int position) {
		ArrayList<T> items = getArguments().getParcelableArrayList(ARG_ITEMS);
		// Returns null for -1, for any out-of-range position, or when no items were stored, so
		// onPositive(-1) can be passed straight through.
		return items != null && position >= 0 && position < items.size() ? items.get(position) : null;
	}

	/**
	 * The target fragment if it implements the type, otherwise the activity if it does, or null.
	 */
	protected <T> T findCallback(Class<T> type) {
		Fragment target = getTargetFragment();
		// isInstance is false for null, so a dialog with no target falls through to the activity.
		if (type.isInstance(target)) {
			return type.cast(target);
		}
		if (type.isInstance(getActivity())) {
			return type.cast(getActivity());
		}
		return null;
	}

	/**
	 * Collects the dialog's arguments; show() adds the dialog to the fragment manager. Each setter
	 * returns the builder's own type, so chains keep the subclass's setters in reach.
	 */
	public abstract static class BaseDialogBuilder<T extends BaseDialogBuilder<T>> {
		/**
		 * Used to turn string resource ids into text for the button setters.
		 */
		protected final Context context;
		protected final Bundle args = new Bundle();
		private final FragmentManager fragmentManager;
		private Fragment targetFragment;
		/**
		 * Applied to the fragment in show(); when false, back and outside touches do not cancel
		 * the dialog, so onCancel is not reached that way.
		 */
		private boolean cancelable = true;

		protected BaseDialogBuilder(Context context, FragmentManager fragmentManager) {
			this.context = context;
			this.fragmentManager = fragmentManager;
		}

		protected abstract BaseDialogFragment createDialog();

		@SuppressWarnings("unchecked")
		protected T self() {
			// Unchecked cast that holds as long as each subclass names itself as T, e.g. class B
			// extends BaseDialogBuilder<B>.
			return (T) this;
		}

		public T setTitle(String title) {
			args.putCharSequence(ARG_TITLE, title);
			return self();
		}

		public T setMessage(String message) {
			args.putCharSequence(ARG_MESSAGE, message);
			return self();
		}

		public T setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return self();
		}

		public T setPositiveButtonText(String text) {
			args.putCharSequence(ARG_POSITIVE, text);
			return self();
		}

		public T setPositiveButtonText(@StringRes int textId) {
			return setPositiveButtonText(context.getString(textId));
		}

		public T setNegativeButtonText(String text) {
			args.putCharSequence(ARG_NEGATIVE, text);
			return self();
		}

		public T setNegativeButtonText(@StringRes int textId) {
			return setNegativeButtonText(context.getString(textId));
		}

		public T setNeutralButtonText(String text) {
			args.putCharSequence(ARG_NEUTRAL, text);
			return self();
		}

		public T setRequestCode(int requestCode) {
			args.putInt(ARG_REQUEST_CODE, requestCode);
			return self();
		}

		/**
		 * The fragment gets the callbacks instead of the activity, with this request code.
		 */
		public T setTargetFragment(Fragment fragment, int requestCode) {
			targetFragment = fragment;
			// Also stores the request code in the arguments, so callbacks carry the same code the
			// target was set with.
			return setRequestCode(requestCode);
		}

		/**
		 * The list item checked when the dialog opens; -1 checks none.
		 */
		public T setSelectedIndex(int index) {
			args.putInt(ARG_SELECTED, index);
			return self();
		}

		protected T putItems(ArrayList<? extends Parcelable> items, CharSequence[] labels) {
			args.putParcelableArrayList(ARG_ITEMS, items);
			// getItem returns the item at the same index as the tapped or checked label, so both
			// lists must line up one to one.
			args.putCharSequenceArray(ARG_LABELS, labels);
			return self();
		}

		public void show() {
			BaseDialogFragment dialog = createDialog();
			dialog.setArguments(args);
			dialog.setCancelable(cancelable);
			if (targetFragment != null) {
				// The request code is read back from the arguments, i.e. the last setRequestCode
				// value.
				dialog.setTargetFragment(targetFragment, args.getInt(ARG_REQUEST_CODE));
			}
			// Tagged with the concrete class's simple name, so dialogs of the same class share one
			// tag.
			dialog.show(fragmentManager, dialog.getClass().getSimpleName());
		}
	}
}
