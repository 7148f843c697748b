/*
 * Builds the station rows of one transfer route, each with two side badges and the station name.
 * The trip type fixed at construction decides the badges. For "D" both badges are hidden.
 * Otherwise a transfer row ("T") takes its left colour from the row before and its right colour
 * from the row after, and any other row shows its own line colour on both. Transfer stations get a
 * formatted label on a highlight background; other rows get plain text on the transparent colour.
 */
package com.telvimex.gj_bus.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.telvimex.gj_bus.Bean.Trans_StationItem_Bean;
import com.telvimex.gj_bus.R;
import com.telvimex.util.CommonUtils;
import com.telvimex.util.NavigationHelper;
import com.telvimex.util.UiHelper;

import java.util.ArrayList;

public class TransStationAdapter extends
		ArrayAdapter<Trans_StationItem_Bean> {

	private Activity activity;
	private CommonUtils utils;
	private NavigationHelper textFormatter;
	private UiHelper lineColorProvider;
	private LayoutInflater inflater;
	private ArrayList<Trans_StationItem_Bean> stationItems;
	private String tripType;

	public TransStationAdapter(Activity activity, int layoutResourceId,
			ArrayList<Trans_StationItem_Bean> stationItems,
			String tripTypeParam) {
		super(activity, layoutResourceId, stationItems);
		this.activity = activity;
		utils = CommonUtils.getInstance();
		textFormatter = new NavigationHelper();
		lineColorProvider = new UiHelper(activity);
		inflater = LayoutInflater.from(activity);
		this.stationItems = stationItems;
		// Fixed for the adapter's life, since no setter changes it; another mode needs a new
		// adapter.
		this.tripType = tripTypeParam;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		TransStationViewHolder holder = null;

		if (row == null) {
			row = inflater.inflate(R.layout.list_row_trans_station, null);

			holder = new TransStationViewHolder();
			holder.badge1 = row.findViewById(R.id.tv_b_type1);
			holder.badge2 = row.findViewById(R.id.tv_b_type2);
			holder.stationName = row.findViewById(R.id.tv_st_name);

			row.setTag(holder);
		} else {
			holder = (TransStationViewHolder) row.getTag();
		}

		Trans_StationItem_Bean info = stationItems.get(position);
		if (info != null) {
			// badges
			String itemType = info.getItemType();
			if (tripType.equals("D")) {
				// INVISIBLE rather than GONE keeps the badges' space, so the station name keeps
				// its position in direct trips.
				holder.badge1.setVisibility(View.INVISIBLE);
				holder.badge2.setVisibility(View.INVISIBLE);
			} else {
				holder.badge1.setVisibility(View.VISIBLE);
				holder.badge2.setVisibility(View.VISIBLE);
				if (utils.isNotNullOrEmpty(itemType)) {
					// A transfer row reads its neighbours, so it must sit between two rows: a
					// transfer at position 3 takes colours from items 2 and 4. A transfer at
					// position 0 or at the last position would index outside the list.
					if (itemType.equals("T")) {
						// transfer row
						Trans_StationItem_Bean previousItem = stationItems
								.get(position - 1);
						Trans_StationItem_Bean nextItem = stationItems
								.get(position + 1);

						String previousLineKind = previousItem
								.getLineKind();
						String nextLineKind = nextItem.getLineKind();

						int leftColor = lineColorProvider
								.getLineColor(previousLineKind);
						int rightColor = lineColorProvider
								.getLineColor(nextLineKind);
						holder.badge1.setBackgroundColor(leftColor);
						holder.badge2.setBackgroundColor(rightColor);
					} else {
						// normal row (right and left sides have same color)
						String lineKind = info.getLineKind();
						// Both badges get one colour because the row stays on a single line.
						int color = lineColorProvider.getLineColor(lineKind);
						holder.badge1.setBackgroundColor(color);
						holder.badge2.setBackgroundColor(color);
					}
				}
			}

			// station name
			String stationName = info.getBusStopName();
			if (utils.isNotNullOrEmpty(stationName)) {
				// Constant-first equals, so a null item type falls to the normal branch.
				if ("T".equals(itemType)) {					
					CharSequence transferStopName = textFormatter.buildTransferLabel(activity, stationName, 1.1F);
					holder.stationName.setText(transferStopName);
					holder.stationName.setBackgroundColor(activity.getResources().getColor(R.color.trans_station_row_bg));
				} else {
					// Resetting to transparent clears a highlight left by a transfer row this view
					// showed before.
					holder.stationName.setText(stationName);
					holder.stationName.setBackgroundColor(activity.getResources().getColor(R.color.transparent)); 
				}
			} else {
				// With no name, both the text and the background are cleared.
				holder.stationName.setText("");
				holder.stationName.setBackgroundColor(activity.getResources().getColor(R.color.transparent));
			}

		}

		return row;
	}

	class TransStationViewHolder {
		TextView badge1;
		TextView badge2;
		TextView stationName;
	}
}
