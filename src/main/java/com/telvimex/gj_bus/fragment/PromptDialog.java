/*
 * Asks for one line of text. onCreateContentView builds a padded EditText from the stored hint and
 * starting text, and onPositive reads that view's text and hands it, with the request code, to the
 * StringCallback found for the dialog. The view must exist before the positive button is handled.
 */
package com.telvimex.gj_bus.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.telvimex.View.Material_Dialogs.dialog.BaseDialogFragment;
import com.telvimex.gj_bus.callback.StringCallback;

/**
 * Asks for one line of text; the positive button answers through StringCallback with the text,
 * the other buttons through DialogCallback.
 */
public class PromptDialog extends BaseDialogFragment {

	private static final String ARG_INPUT = "dialog_input";
	private static final String ARG_HINT = "dialog_hint";

	/**
	 * Set only in onCreateContentView; onPositive reads it without a check, so it depends on the
	 * view having been built first.
	 */
	private EditText inputView;

	public static PromptDialogBuilder createBuilder(Context context, FragmentManager fragmentManager) {
		return new PromptDialogBuilder(context, fragmentManager);
	}

	@Override
	protected View onCreateContentView(Bundle args) {
		inputView = new EditText(getActivity());
		inputView.setSingleLine(true);
		inputView.setHint(args.getCharSequence(ARG_HINT));
		if (args.getCharSequence(ARG_INPUT) != null) {
			inputView.setText(args.getCharSequence(ARG_INPUT));
			// Puts the cursor after the starting text so that typing adds to it.
			inputView.setSelection(inputView.length());
		}
		FrameLayout frame = new FrameLayout(getActivity());
		// Converts 20dp to pixels: at a density of 2.0 this gives 40 px on the sides, 20 px on top
		// and 0 px at the bottom.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, getResources().getDisplayMetrics());
		frame.setPadding(padding, padding / 2, padding, 0);
		frame.addView(inputView);
		return frame;
	}

	@Override
	protected void onPositive(int position) {
		StringCallback callback = findCallback(StringCallback.class);
		if (callback != null) {
			// An untouched, empty field gives "" rather than null.
			callback.onStringResult(getRequestCode(), inputView.getText().toString());
		}
	}

	public static class PromptDialogBuilder extends BaseDialogBuilder<PromptDialogBuilder> {

		protected PromptDialogBuilder(Context context, FragmentManager fragmentManager) {
			super(context, fragmentManager);
		}

		public PromptDialogBuilder setInputText(CharSequence text) {
			args.putCharSequence(ARG_INPUT, text);
			return this;
		}

		public PromptDialogBuilder setHint(@StringRes int hintId) {
			// The hint string is resolved at build time with the builder's context and stored as
			// text.
			args.putCharSequence(ARG_HINT, context.getString(hintId));
			return this;
		}

		@Override
		protected BaseDialogFragment createDialog() {
			return new PromptDialog();
		}
	}
}
