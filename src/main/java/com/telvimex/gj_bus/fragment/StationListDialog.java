/*
 * Shows stations to pick from. The builder keeps the items and the style until createDialog, then
 * builds the labels and stores the items and the style, and onPositive hands the picked station,
 * the style and the request code to the StationInfoCallback found for the dialog.
 */
package com.telvimex.gj_bus.fragment;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.telvimex.View.Material_Dialogs.dialog.BaseDialogFragment;
import com.telvimex.gj_bus.Bean.StationInfo_Bean;
import com.telvimex.gj_bus.callback.StationInfoCallback;

import java.util.ArrayList;

/**
 * Lets the user pick one station; the positive button answers through StationInfoCallback with
 * the station, the item style and the request code.
 */
public class StationListDialog extends BaseDialogFragment {

	private static final String ARG_ITEM_STYLE = "dialog_item_style";

	public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
		return new Builder(context, fragmentManager);
	}

	@Override
	protected void onPositive(int position) {
		StationInfoCallback callback = findCallback(StationInfoCallback.class);
		if (callback != null) {
			// getInt yields 0 when the style was never stored.
			callback.onStationInfo(this.<StationInfo_Bean>getItem(position), getArguments().getInt(ARG_ITEM_STYLE), getRequestCode());
		}
	}

	public static class Builder extends BaseDialogBuilder<Builder> {

		/**
		 * Kept on the builder, not in args, until createDialog turns them into labels.
		 */
		private ArrayList<StationInfo_Bean> items;
		private int itemStyle;

		protected Builder(Context context, FragmentManager fragmentManager) {
			super(context, fragmentManager);
		}

		public Builder setItems(ArrayList<StationInfo_Bean> items) {
			this.items = items;
			return this;
		}

		/**
		 * Style 1 shows each station's stop number after its name.
		 */
		public Builder setItemStyle(int itemStyle) {
			this.itemStyle = itemStyle;
			return this;
		}

		@Override
		protected BaseDialogFragment createDialog() {
			// The labels are made here, since the style may be set after the items.
			CharSequence[] labels = new CharSequence[items.size()];
			for (int i = 0; i < labels.length; i++) {
				StationInfo_Bean station = items.get(i);
				String number = station.getArsId();
				// With style 1, "City Hall" with number "1234" becomes "City Hall (1234)". With
				// any other style, or with a null or empty number, only "City Hall" is shown.
				labels[i] = itemStyle == 1 && number != null && number.length() > 0
						? station.getBusStopName() + " (" + number + ")" : station.getBusStopName();
			}
			putItems(items, labels);
			args.putInt(ARG_ITEM_STYLE, itemStyle);
			return new StationListDialog();
		}
	}
}
