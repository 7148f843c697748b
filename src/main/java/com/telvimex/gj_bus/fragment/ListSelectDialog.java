/*
 * Shows bus lines by name. The builder makes the labels from the line names and stores the items,
 * and onPositive passes the picked line to the LineInfoCallback found for the dialog.
 */
package com.telvimex.gj_bus.fragment;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.telvimex.View.Material_Dialogs.dialog.BaseDialogFragment;
import com.telvimex.gj_bus.Bean.LineInfo_Bean;
import com.telvimex.gj_bus.callback.LineInfoCallback;

import java.util.ArrayList;

/**
 * Lets the user pick one bus line by name; the positive button (or a tap, without choice mode)
 * answers through LineInfoCallback with the line, its position and the request code.
 */
public class ListSelectDialog extends BaseDialogFragment {

	public static Builder create(Context context, FragmentManager fragmentManager) {
		return new Builder(context, fragmentManager);
	}

	@Override
	protected void onPositive(int position) {
		LineInfoCallback callback = findCallback(LineInfoCallback.class);
		if (callback != null) {
			// Unlike the other dialogs, this one passes the item first, then the position, then
			// the request code.
			callback.onLineInfo(this.<LineInfo_Bean>getItem(position), position, getRequestCode());
		}
	}

	public static class Builder extends BaseDialogBuilder<Builder> {

		protected Builder(Context context, FragmentManager fragmentManager) {
			super(context, fragmentManager);
		}

		public Builder setItems(ArrayList<LineInfo_Bean> items) {
			// Labels are built in item order, so position i in the list is items.get(i) in
			// onPositive.
			CharSequence[] labels = new CharSequence[items.size()];
			for (int i = 0; i < labels.length; i++) {
				labels[i] = items.get(i).getLineName();
			}
			return putItems(items, labels);
		}

		/**
		 * ListView.CHOICE_MODE_SINGLE (1) checks an item and waits for the positive button; any
		 * other mode answers as soon as an item is tapped.
		 */
		public Builder setChoiceMode(int choiceMode) {
			args.putInt(ARG_CHOICE_MODE, choiceMode);
			return this;
		}

		@Override
		protected BaseDialogFragment createDialog() {
			return new ListSelectDialog();
		}
	}
}
