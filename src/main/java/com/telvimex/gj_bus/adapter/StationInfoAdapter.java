/*
 * Builds list rows for station results: the station name, its arsId in parentheses, and a
 * direction label taken from the next stop. When a keyword is set, the name and arsId go through
 * the text formatter to highlight the match, with plain text as the fallback when it yields null.
 * Rows are recycled through a view holder kept in the row tag. For each non-null item, every
 * branch writes each field, so values left from an earlier station are cleared.
 */
package com.telvimex.gj_bus.adapter;

import android.app.Activity;
import android.text.Spannable;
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

public class StationInfoAdapter extends ArrayAdapter<StationInfo_Bean> {

	private Activity activity;
	private CommonUtils utils;
	private NavigationHelper textFormatter;
	private LayoutInflater inflater;
	private ArrayList<StationInfo_Bean> stations;	
	private int layoutResId;
	private String keyword;
	
	/**
	 * Leaves keyword null, so getView never highlights rows built by this adapter.
	 */
	public StationInfoAdapter(Activity activity, int layoutResourceId,
			ArrayList<StationInfo_Bean> stations) {
		super(activity, layoutResourceId, stations);
		this.activity = activity;		
		utils = CommonUtils.getInstance();
		textFormatter = new NavigationHelper();
		inflater = LayoutInflater.from(activity); // This way the inflator be used is the one passed into the constructor
		this.layoutResId = layoutResourceId;
		this.stations = stations;
	}
	
	public StationInfoAdapter(Activity activity, int layoutResourceId,
			ArrayList<StationInfo_Bean> stations, String keyword) {
		super(activity, layoutResourceId, stations);
		this.activity = activity;		
		utils = CommonUtils.getInstance();
		textFormatter = new NavigationHelper();
		inflater = LayoutInflater.from(activity); // This way the inflator be used is the one passed into the constructor
		this.layoutResId = layoutResourceId;
		this.stations = stations;
		this.keyword = keyword;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		StationInfoViewHolder holder = null;
		
		if (row == null) {
			// Inflating against the parent without attaching gives the row layout params suited to
			// the list, while the list itself adds the row.
			row = inflater.inflate(layoutResId, parent, false);

			holder = new StationInfoViewHolder();
			holder.stationName = row.findViewById(R.id.tv_st_name);
			holder.stationArsId = row.findViewById(R.id.tv_st_arsid);
			holder.nextStationName = row.findViewById(R.id.tv_next_name);
			
			row.setTag(holder);
		} else {
			holder = (StationInfoViewHolder) row.getTag();
		}
		
		StationInfo_Bean infoObj = stations.get(position);
		if (infoObj != null) {
			// station name
			String stationName = infoObj.getBusStopName();
			// An empty name writes an empty string rather than skipping the field, so a recycled
			// row does not keep the previous name.
			if (utils.isNotNullOrEmpty(stationName)) {
				if (utils.isNotNullOrEmpty(keyword)) {
					// highlight matching text
					Spannable spanStationName = textFormatter.highlightMatch(stationName, keyword);
					if (spanStationName != null) {
						holder.stationName.setText(spanStationName);
					} else {
						holder.stationName.setText(stationName);
					}
				} else {
					// no highlighting
					holder.stationName.setText(stationName);
				}
			} else {
				holder.stationName.setText("");
			}

			// station arsid
			String arsId = infoObj.getArsId();
			// Without an id, the view is emptied and set GONE so it takes no space. With an id, it
			// is set VISIBLE again, which a recycled row that was hidden needs. The plain forms
			// wrap the id by hand, e.g. 12345 shows as (12345).
			if (utils.isNotNullOrEmpty(arsId)) {
				if (utils.isNotNullOrEmpty(keyword)) {
					// highlight matching text
					Spannable spanStationArsId = textFormatter.highlightParenthesized(arsId, keyword);
					if (spanStationArsId != null) {
						holder.stationArsId.setText(spanStationArsId);
					} else {
						holder.stationArsId.setText("("+arsId+")");
					}
				} else {
					// no highlighting
					holder.stationArsId.setText("("+arsId+")");
				}
				holder.stationArsId.setVisibility(View.VISIBLE);
			} else {					
				holder.stationArsId.setText("");
				holder.stationArsId.setVisibility(View.GONE);
			}
			
			// direction (prev or next station)
			String direction = textFormatter.buildDirectionLabel(infoObj.getNextBusStop());
			// The label is built from the next stop object; an empty result clears the field.
			if (utils.isNotNullOrEmpty(direction)) {
				holder.nextStationName.setText(direction);
			} else {
				holder.nextStationName.setText("");
			}
		}

		return row;
	}

	class StationInfoViewHolder {
		TextView stationName;
		TextView stationArsId;
		TextView nextStationName;
	}

}
