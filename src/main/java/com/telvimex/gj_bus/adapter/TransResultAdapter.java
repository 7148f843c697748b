/*
 * Builds each transfer-route row in one of two layouts chosen by the route type. A "D" route shows
 * the direct layout: one badge, the line name, and a label joining the first and last stations of
 * the start line, with the count taken from that list. Any other type shows the normal layout:
 * start bus and station from the first start-line stop, the transfer station, and end bus and
 * station from the last end-line stop, with a count that sums both lists. The holder keeps views
 * of both layouts, so a recycled row switches modes by toggling visibility.
 */
package com.telvimex.gj_bus.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvimex.gj_bus.Bean.Trans_StationItem_Bean;
import com.telvimex.gj_bus.Bean.Transfer_Bean;
import com.telvimex.gj_bus.R;
import com.telvimex.util.CommonUtils;
import com.telvimex.util.NavigationHelper;
import com.telvimex.util.UiHelper;

import java.util.ArrayList;

public class TransResultAdapter extends ArrayAdapter<Transfer_Bean> {

	private Activity activity;
	private CommonUtils utils;
	private NavigationHelper textFormatter;
	private UiHelper lineColorProvider;
	private LayoutInflater inflater;
	private ArrayList<Transfer_Bean> routes;

	public TransResultAdapter(Activity activity, int layoutResourceId,
			ArrayList<Transfer_Bean> routes) {
		super(activity, layoutResourceId, routes);
		this.activity = activity;
		utils = CommonUtils.getInstance();
		textFormatter = new NavigationHelper();
		lineColorProvider = new UiHelper(activity);
		inflater = LayoutInflater.from(activity);
		this.routes = routes;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		TransResultViewHolder holder = null;
		if (row == null) {
			row = inflater.inflate(R.layout.list_row_trans_result, null);

			holder = new TransResultViewHolder();
			
			// for direct mode
			holder.directLayout = (LinearLayout) row.findViewById(R.id.layout_direct);
			// Each lookup is scoped to its own sub-layout, so it finds the view within that block
			// only.
			holder.directBadge = (TextView) holder.directLayout.findViewById(R.id.tv_b_type);
			holder.directLineName = (TextView) holder.directLayout.findViewById(R.id.tv_dr_line_name);
			holder.directStation = (TextView) holder.directLayout.findViewById(R.id.tv_dr_station);
			
			// for normal mode
			holder.normalLayout = (LinearLayout) row.findViewById(R.id.layout_normal);
			holder.startBus = (TextView) holder.normalLayout.findViewById(R.id.tv_start_bus);
			holder.startStation = (TextView) holder.normalLayout.findViewById(R.id.tv_start_station);
			holder.endBus = (TextView) holder.normalLayout.findViewById(R.id.tv_end_bus);
			holder.transferStation = (TextView) holder.normalLayout.findViewById(R.id.tv_trans_station);
			holder.endStation = (TextView) holder.normalLayout.findViewById(R.id.tv_end_station);
			
			// stations count
			holder.count = (TextView) row.findViewById(R.id.tv_count);

			row.setTag(holder);
		} else {
			holder = (TransResultViewHolder) row.getTag();
		}

		Transfer_Bean info = routes.get(position);
		
		if (info != null) {

			// determine if transfer options is direct or normal
			int totalStops = 0;
			// Only the exact string "D" selects direct mode; every other value, including an empty
			// one, falls to the normal layout.
			if (info.getRouteType().equals("D")) {
				// show the direct layout
				holder.directLayout.setVisibility(View.VISIBLE);
				// Hiding the other block matters for a recycled row that last showed a route of
				// the other mode.
				holder.normalLayout.setVisibility(View.GONE);
				
				ArrayList<Trans_StationItem_Bean> data = info.getStartLineStations();
				// The count and every direct field are written only when the start line has stops.
				if (utils.hasItems(data)) {
					// count value
					totalStops = data.size();					
					// The stop count is passed as a string, so a start line of 9 stops passes "9".
					holder.count.setText(textFormatter.buildTotalCountLabel(String.valueOf(totalStops), 1.4F));

					Trans_StationItem_Bean startItem = data.get(0);
					// With a single stop, indexes 0 and totalStops-1 are both 0, so the label
					// joins a station to itself.
					Trans_StationItem_Bean endItem = data.get(totalStops-1);
					
					if (startItem != null && endItem != null) {
						
						// line badge color
						String transferInfo = startItem.getLineKind();
						int lineColor = lineColorProvider.getLineColor(transferInfo);
						holder.directBadge.setBackgroundColor(lineColor);
						
						// bus number
						String lineName = startItem.getLineName();
						if (utils.isNotNullOrEmpty(lineName)) {
							holder.directLineName.setText(lineName);
						} else {
							// Empty strings clear the field so a recycled row keeps no text from
							// an earlier route.
							holder.directLineName.setText("");
						}
						
						// origin to destination
						String startName = startItem.getBusStopName();
						String endName = endItem.getBusStopName();
						// The route label joins the names of the first and last stations.
						String routeInfo = textFormatter.buildRouteLabel(startName, endName);
												
						if (utils.isNotNullOrEmpty(routeInfo)) {
							holder.directStation.setText(routeInfo);
						} else {
							holder.directStation.setText("");
						}
					}
				}
			} else {
				// show the normal layout
				holder.normalLayout.setVisibility(View.VISIBLE);
				holder.directLayout.setVisibility(View.GONE);
				
				ArrayList<Trans_StationItem_Bean> data = info.getStartLineStations();
				// totalStops is still 0 here, so after this step it holds just the start line's
				// size.
				if (utils.hasItems(data)) {
					// Total stops is the first list's size plus the end line list's size, e.g. 7 + 5
					// = 12.
					totalStops = totalStops + data.size();
					
					// The first stop of the start line supplies the start bus, its badge colour
					// and the start station.
					Trans_StationItem_Bean item = data.get(0);
					if (item != null) {
						// bus number
						String lineName = item.getLineName();
						if (utils.isNotNullOrEmpty(lineName)) {
							holder.startBus.setText(lineName);
						} else {
							holder.startBus.setText("");
						}						
						
						// line badge color
						String transferInfo = item.getLineKind();
						int lineColor = lineColorProvider.getLineColor(transferInfo);
						
						// A transparent line color means no color for this line. The text turns
						// light gray and the background turns transparent, so a recycled row drops
						// the colour of its earlier line.
						if (lineColor == (activity.getResources().getColor(R.color.transparent))) {
							holder.startBus.setBackgroundColor(lineColor);
							holder.startBus.setTextColor(Color.LTGRAY);
						} else {							
							holder.startBus.setBackgroundColor(lineColor);
							holder.startBus.setTextColor(Color.WHITE);
						}
						
						// starting station
						String name = item.getBusStopName();
						if (utils.isNotNullOrEmpty(name)) {
							holder.startStation.setText(name);
						} else {
							holder.startStation.setText("");
						}						
					}
				}

				// When the route has no transfer stop, this field is not written.
				Trans_StationItem_Bean transferStop = info.getTransferStation();
				if (transferStop != null) {					
					String transferStopName = transferStop.getBusStopName();
					if (utils.isNotNullOrEmpty(transferStopName)) {
						holder.transferStation.setText(textFormatter.buildTransferLabel(activity, transferStopName, 1.1F));
					} else {
						holder.transferStation.setText("");
					}
				}

				ArrayList<Trans_StationItem_Bean> data2 = info.getEndLineStations();
				// If the end line has no stops, totalStops keeps only the start line's size, e.g.
				// 7.
				if (utils.hasItems(data2)) {
					int count = data2.size();
					totalStops = totalStops + count;

					// The last stop of the end line supplies the end bus and the end station.
					Trans_StationItem_Bean item2 = data2.get(count - 1);
					if (item2 != null) {
						// bus number
						String lineName2 = item2.getLineName();
						if (utils.isNotNullOrEmpty(lineName2)) {
							holder.endBus.setText(lineName2);
						} else {
							holder.endBus.setText("");
						}

						// line badge color
						String transferInfo2 = item2.getLineKind();
						int lineColor2 = lineColorProvider.getLineColor(transferInfo2);
						
						// This is the same transparent check as for the start bus, but it uses
						// dark gray text instead of light gray.
						if (lineColor2 == (activity.getResources().getColor(R.color.transparent))) {
							holder.endBus.setBackgroundColor(lineColor2);
							holder.endBus.setTextColor(Color.DKGRAY);
						} else {							
							holder.endBus.setBackgroundColor(lineColor2);
							holder.endBus.setTextColor(Color.WHITE);
						}
								
						// ending station
						String name2 = item2.getBusStopName();
						if (utils.isNotNullOrEmpty(name2)) {
							holder.endStation.setText(name2);
						} else {
							holder.endStation.setText("");
						}

					}
				}
				
				// count value
				holder.count.setText(textFormatter.buildTotalCountLabel(String.valueOf(totalStops), 1.4F));
			}
		}
		return row;
	}

	/**
	 * Created once per inflated row and read back from the tag on reuse; it holds the views of
	 * both layouts.
	 */
	class TransResultViewHolder {
		// common
		LinearLayout directLayout;
		LinearLayout normalLayout;
		TextView count;
		
		// for direct mode
		TextView directBadge;
		TextView directLineName;
		TextView directStation;
		
		// for normal mode
		TextView startBus;
		TextView startStation;
		TextView endBus;
		TextView transferStation;
		TextView endStation;		
	}
}
