/*
 * Shows a list of named codes. The builder turns each item's name into a label and stores the
 * items with putItems, and onPositive takes the item at the chosen position and passes it, with
 * the request code, to the NameCodeCallback found for the dialog. If no such callback is found,
 * the choice is dropped.
 */
package com.telvimex.gj_bus.dialog;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.telvimex.View.Material_Dialogs.dialog.BaseDialogFragment;
import com.telvimex.gj_bus.Bean.NameIntCode_Bean;
import com.telvimex.gj_bus.callback.NameCodeCallback;

import java.util.ArrayList;

/**
 * Lets the user pick one named code; the positive button answers through NameCodeCallback with
 * the request code and the checked item.
 */
public class SelectListDialog extends BaseDialogFragment {

	public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
		return new Builder(context, fragmentManager);
	}

	@Override
	protected void onPositive(int position) {
		NameCodeCallback callback = findCallback(NameCodeCallback.class);
		if (callback != null) {
			callback.onNameCode(getRequestCode(), this.<NameIntCode_Bean>getItem(position));
		}
	}

	public static class Builder extends BaseDialogBuilder<Builder> {

		protected Builder(Context context, FragmentManager fragmentManager) {
			super(context, fragmentManager);
		}

		public Builder setItems(ArrayList<NameIntCode_Bean> items) {
			// The labels keep the order of the items, so a position picked in the list indexes the
			// same item in getItem. An empty list gives an empty dialog.
			CharSequence[] labels = new CharSequence[items.size()];
			for (int i = 0; i < labels.length; i++) {
				labels[i] = items.get(i).getName();
			}
			return putItems(items, labels);
		}

		@Override
		protected BaseDialogFragment createDialog() {
			return new SelectListDialog();
		}
	}
}
