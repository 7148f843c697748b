/*
 * Lists nearby stops with the stop name, its arsId, a direction label built from the next stop's
 * name, and a distance formatted by CommonUtils.formatDistance. Fields with no value are cleared.
 * arsId and distance are also hidden with GONE, so they take no space.
 */
package com.telvimex.gj_bus.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.telvimex.gj_bus.Bean.StationInfo_Bean;
import com.telvimex.gj_bus.R;
import com.telvimex.util.CommonUtils;
import com.telvimex.util.NavigationHelper;

import java.util.ArrayList;

public class StationAdapter extends ArrayAdapter<StationInfo_Bean> {

	private Activity activity;
	private LayoutInflater inflater;

	private CommonUtils util;
	private NavigationHelper formatter;

	/**
	 * Same list reference passed to super; getView reads entries from it by position.
	 */
	private ArrayList<StationInfo_Bean> stations;

	public StationAdapter(Activity activity, int resource, ArrayList<StationInfo_Bean> items) {
		super(activity, resource, items);

		this.activity = activity;
		this.util = CommonUtils.getInstance();
		this.formatter = new NavigationHelper();
		this.inflater = LayoutInflater.from(activity);
		this.stations = items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			// Inflated against parent without attaching, so the row's own layout parameters apply.
			convertView = this.inflater.inflate(R.layout.list_row_around_station, parent, false);

			StationViewHolder viewHolder = new StationViewHolder();

			viewHolder.stationName = convertView.findViewById(R.id.tv_st_name);
			viewHolder.arsId = convertView.findViewById(R.id.tv_st_arsid);
			viewHolder.nextStationName = convertView.findViewById(R.id.tv_next_name);
			viewHolder.distance = convertView.findViewById(R.id.tv_distance);

			convertView.setTag(viewHolder);
		}

		StationViewHolder holder = (StationViewHolder) convertView.getTag();
		StationInfo_Bean item = this.stations.get(position);
		if (item != null) {
			String stationName = item.getBusStopName();
			if (this.util.isNotNullOrEmpty(stationName)) {
				holder.stationName.setText(stationName);
			} else {
				holder.stationName.setText("");
			}

			String arsId = item.getArsId();
			if (this.util.isNotNullOrEmpty(arsId)) {
				// Wrapped in parentheses, so an arsId of "1234" shows as "(1234)".
				holder.arsId.setText("(" + arsId + ")");
				holder.arsId.setVisibility(View.VISIBLE);
			} else {
				holder.arsId.setText("");
				holder.arsId.setVisibility(View.GONE);
			}

			String nextStationName = item.getNextBusStop();
			// The next stop name goes through buildDirectionLabel, and the empty check applies to
			// that output.
			nextStationName = this.formatter.buildDirectionLabel(nextStationName);
			if (this.util.isNotNullOrEmpty(nextStationName)) {
				holder.nextStationName.setText(nextStationName);
			} else {
				holder.nextStationName.setText("");
			}

			int distance = item.getDistance();
			// The integer distance becomes text through formatDistance; an empty result hides the
			// field.
			String distanceText = this.util.formatDistance(distance);
			if (this.util.isNotNullOrEmpty(distanceText)) {
				holder.distance.setText(distanceText);
				holder.distance.setVisibility(View.VISIBLE);
			} else {
				holder.distance.setText("");
				holder.distance.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	/**
	 * Caches the four text views of one row.
	 */
	class StationViewHolder {
		TextView stationName;
		TextView arsId;
		TextView nextStationName;
		TextView distance;
	}

}
