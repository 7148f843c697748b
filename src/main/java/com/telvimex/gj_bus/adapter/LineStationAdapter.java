/*
 * Draws a line's stops as a sequence of rows. Each row has connector segments leftLine and
 * rightLine, the stop name, its arsId in parentheses and, where a bus is present, a bus panel. A
 * stop counts as having a bus only when both busInfo and lowFlag are non-empty. Then the stop icon
 * switches to the accent drawable, and isFlagOne picks a low-floor or normal bus icon. The panel
 * text goes through insertLineBreak. highlightColor sets the panel's background, and -1 hides the
 * panel even when a bus is present.
 */
package com.telvimex.gj_bus.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvimex.gj_bus.Bean.LineStationLocItem_Bean;
import com.telvimex.gj_bus.R;
import com.telvimex.util.CommonUtils;
import com.telvimex.util.NavigationHelper;

import java.util.ArrayList;

public class LineStationAdapter extends ArrayAdapter<LineStationLocItem_Bean> {

	private Activity activity;
	private LayoutInflater inflater;

	private CommonUtils util;
	private NavigationHelper formatter;

	private ArrayList<LineStationLocItem_Bean> stations;
	/**
	 * -1 hides busLayout on every bus row; any other value becomes its background color.
	 */
	private int highlightColor;

	public LineStationAdapter(Activity activity, int resource, ArrayList<LineStationLocItem_Bean> items,
							  int highlightColor) {
		super(activity, resource, items);

		this.activity = activity;
		this.util = CommonUtils.getInstance();
		this.formatter = new NavigationHelper();
		this.inflater = LayoutInflater.from(activity);
		this.stations = items;

		this.highlightColor = highlightColor;
	}

	@Override
	public int getCount() {
		// Returns the ArrayAdapter's count; getView compares the position with it to find the last
		// row.
		return super.getCount();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LineStationViewHolder viewHolder;

		if (convertView == null) {
			// No parent is passed, so the row is not attached here; the list attaches the returned
			// view.
			convertView = this.inflater.inflate(R.layout.list_row_line_station, null);

			viewHolder = new LineStationViewHolder();

			viewHolder.leftLine = convertView.findViewById(R.id.tv_b_type1);
			viewHolder.rightLine = convertView.findViewById(R.id.tv_b_type2);

			viewHolder.stationTypeIcon = convertView.findViewById(R.id.iv_station_type);
			viewHolder.stationName = convertView.findViewById(R.id.tv_station_name);
			viewHolder.arsId = convertView.findViewById(R.id.tv_ars_id);

			viewHolder.busLayout = convertView.findViewById(R.id.layout_bus_type);
			viewHolder.busIcon = convertView.findViewById(R.id.iv_bus_type);
			viewHolder.busInfo = convertView.findViewById(R.id.tv_bus_info);

			convertView.setTag(viewHolder);

		} else {
			viewHolder = (LineStationViewHolder) convertView.getTag();
		}

		LineStationLocItem_Bean item = this.stations.get(position);
		if (item != null) {

			// The first row hides leftLine and the last row hides rightLine; each shows the other,
			// which a recycled row may have hidden. A one-row list takes only the first branch.
			if (position == 0) {
				viewHolder.leftLine.setVisibility(View.INVISIBLE);
				viewHolder.rightLine.setVisibility(View.VISIBLE);
			} else if (position == getCount() - 1) {
				viewHolder.leftLine.setVisibility(View.VISIBLE);
				viewHolder.rightLine.setVisibility(View.INVISIBLE);
			} else {
				viewHolder.leftLine.setVisibility(View.VISIBLE);
				viewHolder.rightLine.setVisibility(View.VISIBLE);
			}

			String stName = item.getStationName();
			if (this.util.isNotNullOrEmpty(stName)) {
				viewHolder.stationName.setText(stName);
			} else {
				viewHolder.stationName.setText("");
			}

			String arsId = item.getArsId();
			if (this.util.isNotNullOrEmpty(arsId)) {
				// Wrapped in parentheses, so an arsId of "1234" shows as "(1234)".
				viewHolder.arsId.setText("(" + arsId + ")");
			} else {
				viewHolder.arsId.setText("");
			}

			String busInfo = item.getBusInfo();
			String lowFlag = item.getLowFlag();
			// Both values must be non-empty; a stop with busInfo but no lowFlag is drawn as a
			// plain stop.
			if (this.util.isNotNullOrEmpty(busInfo) && this.util.isNotNullOrEmpty(lowFlag)) {

				viewHolder.stationTypeIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_line_accent));

				if (this.formatter.isFlagOne(lowFlag)) {
					viewHolder.busIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_lowbus_white_16dip));
				} else {
					viewHolder.busIcon
							.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_bus_small_white_16dip));
				}

				// insertLineBreak's result replaces busInfo before it is shown.
				busInfo = this.formatter.insertLineBreak(busInfo);
				viewHolder.busInfo.setText(busInfo);

				if (this.highlightColor != -1) {
					viewHolder.busLayout.setBackgroundColor(this.highlightColor);
					viewHolder.busLayout.setVisibility(View.VISIBLE);
				} else {
					viewHolder.busLayout.setVisibility(View.INVISIBLE);
				}

			} else {
				// Stops without bus data get the normal icon and hide the panel, so a row recycled
				// from a bus stop loses both.
				viewHolder.stationTypeIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_line_normal));
				viewHolder.busLayout.setVisibility(View.INVISIBLE);
			}

		}

		return convertView;

	}

	/**
	 * Caches the connector segments, stop views and bus-panel views of one row.
	 */
	class LineStationViewHolder {
		LinearLayout leftLine;
		LinearLayout rightLine;

		ImageView stationTypeIcon;
		TextView stationName;
		TextView arsId;

		LinearLayout busLayout;
		ImageView busIcon;
		TextView busInfo;
	}

}
