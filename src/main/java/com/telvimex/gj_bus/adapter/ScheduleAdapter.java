/*
 * Shows timetable rows with a from side and a to side. Each side shows its time text and a bus
 * icon that is visible only when that side's bus id is non-empty. Rows use the layout id given to
 * the constructor, which must hold iv_bus_from, tv_sch_from, iv_bus_to and tv_sch_to.
 */
package com.telvimex.gj_bus.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvimex.gj_bus.Bean.Route_Detail_Bean;
import com.telvimex.gj_bus.R;
import com.telvimex.util.CommonUtils;
import com.telvimex.util.NavigationHelper;
import com.telvimex.util.UiHelper;

import java.util.ArrayList;

public class ScheduleAdapter extends ArrayAdapter<Route_Detail_Bean> {

	private UiHelper helper;
	private NavigationHelper formatter;
	private CommonUtils util;

	private LayoutInflater inflater;
	private ArrayList<Route_Detail_Bean> items;
	private int layoutId;

	public ScheduleAdapter(Activity activity, int resource, ArrayList<Route_Detail_Bean> items) {
		super(activity, resource, items);
		this.util = CommonUtils.getInstance();
		this.formatter = new NavigationHelper();
		this.helper = new UiHelper(activity);
		this.inflater = LayoutInflater.from(activity);
		this.layoutId = resource;
		this.items = items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			// Inflated against parent without attaching, so the chosen layout's own parameters
			// apply.
			convertView = inflater.inflate(layoutId, parent, false);

			final ScheduleViewHolder viewHolder = new ScheduleViewHolder();

			viewHolder.fromIcon = convertView.findViewById(R.id.iv_bus_from);
			viewHolder.fromText = convertView.findViewById(R.id.tv_sch_from);

			viewHolder.toIcon = convertView.findViewById(R.id.iv_bus_to);
			viewHolder.toText = convertView.findViewById(R.id.tv_sch_to);

			convertView.setTag(viewHolder);
		}

		// Read after the branch because only fresh rows set the tag.
		ScheduleViewHolder holder = (ScheduleViewHolder) convertView.getTag();
		Route_Detail_Bean item = this.items.get(position);
		if (item != null) {

			// Only whether the bus id is present matters; its value is never shown.
			String fromText = item.getBusIdFrom();
			if (this.util.isNotNullOrEmpty(fromText)) {
				holder.fromIcon.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE keeps the icon's space in the layout when there is no bus id.
				holder.fromIcon.setVisibility(View.INVISIBLE);
			}

			// The same variable is reused for the time once the icon has been set.
			fromText = item.getTimeFrom();
			if (this.util.isNotNullOrEmpty(fromText)) {
				holder.fromText.setText(fromText);
			} else {
				holder.fromText.setText("");
			}

			// The to side repeats the from side's steps with its own bus id and time.
			String toText = item.getBusIdTo();
			if (this.util.isNotNullOrEmpty(toText)) {
				holder.toIcon.setVisibility(View.VISIBLE);
			} else {
				holder.toIcon.setVisibility(View.INVISIBLE);
			}

			toText = item.getTimeTo();
			if (this.util.isNotNullOrEmpty(toText)) {
				holder.toText.setText(toText);
			} else {
				holder.toText.setText("");
			}

		}

		return convertView;
	}

	/**
	 * Caches the icon and time view for each side of one row.
	 */
	class ScheduleViewHolder {
		ImageView fromIcon;
		TextView fromText;

		ImageView toIcon;
		TextView toText;
	}

}
