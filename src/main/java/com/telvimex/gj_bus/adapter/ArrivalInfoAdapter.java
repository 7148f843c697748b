/*
 * Binds each arrival entry to a recycled list_row_arrival_info row. Each row shows a line-kind
 * color band, the line name, a low-floor icon, text about where the bus is now and a minute
 * countdown. getView reuses the holder kept in the row's tag and reads the entry by position from
 * the list passed to super. Formatting goes to NavigationHelper and the color lookup to UiHelper.
 * For a non-null entry, every holder field is set again on each bind, so a recycled row shows
 * nothing from its previous entry.
 */
package com.telvimex.gj_bus.adapter;

import android.app.Activity;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvimex.gj_bus.Bean.ArrivalInfo_Item_Bean;
import com.telvimex.gj_bus.R;
import com.telvimex.util.CommonUtils;
import com.telvimex.util.NavigationHelper;
import com.telvimex.util.UiHelper;

import java.util.ArrayList;

public class ArrivalInfoAdapter extends ArrayAdapter<ArrivalInfo_Item_Bean> {

	private final static String TAG = ArrivalInfoAdapter.class.getSimpleName();

	private LayoutInflater inflater;
	private UiHelper colorHelper;
	private CommonUtils util;

	private NavigationHelper formatter;

	/**
	 * Same list reference the ArrayAdapter holds, so changes made through the adapter are what
	 * getView reads by position.
	 */
	private ArrayList<ArrivalInfo_Item_Bean> arrivals;

	public ArrivalInfoAdapter(Activity activity, int resource, ArrayList<ArrivalInfo_Item_Bean> items) {
		super(activity, resource, items);
		this.colorHelper = new UiHelper(activity);
		this.util = CommonUtils.getInstance();
		this.formatter = new NavigationHelper();
		this.inflater = LayoutInflater.from(activity);
		this.arrivals = items;
	}

	/**
	 * Caches the row's child views so findViewById runs once per inflated row, not on every bind.
	 */
	class ArrivalViewHolder {
		TextView typeText;
		TextView lineName;
		ImageView lowFloorIcon;
		TextView currentStopName;
		TextView remainMinutes;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final ArrivalViewHolder holder;
		if (convertView == null) {

			// No parent is passed, so the row is not attached here; the list attaches the returned
			// view.
			convertView = this.inflater.inflate(R.layout.list_row_arrival_info, null);

			holder = new ArrivalViewHolder();

			holder.typeText = convertView.findViewById(R.id.tv_b_type);
			holder.lineName = convertView.findViewById(R.id.tv_line_name);
			holder.lowFloorIcon = convertView.findViewById(R.id.iv_low_bus);
			holder.currentStopName = convertView.findViewById(R.id.tv_cur_stop_name);
			holder.remainMinutes = convertView.findViewById(R.id.tv_remain_min);

			// The holder stored as the tag is what later binds read back from recycled rows.
			convertView.setTag(holder);

		} else {
			holder = (ArrivalViewHolder) convertView.getTag();
		}

		ArrivalInfo_Item_Bean info = this.arrivals.get(position);

		// A null entry skips every binding step and the view is returned as it stands.
		if (info != null) {

			final String lineKind = info.getLineKind();
			// The band color depends only on the line kind; no text is set on typeText here.
			final int bgColor = this.colorHelper.getLineColor(lineKind);
			holder.typeText.setBackgroundColor(bgColor);

			// Line 이름
			final String lineName = info.getLineName();
			if (this.util.isNotNullOrEmpty(lineName)) {
				holder.lineName.setText(lineName);
			} else {
				holder.lineName.setText("");
			}

			// LOW BUS
			final String lowBus = info.getLowBus();
			// The low-floor icon shows only when the line name is non-empty and isFlagOne accepts
			// lowBus. Every other case sets GONE, so a recycled row drops the icon.
			if (this.util.isNotNullOrEmpty(lineName)) {
				if (formatter.isFlagOne(lowBus)) {
					holder.lowFloorIcon.setVisibility(View.VISIBLE);
				} else {
					holder.lowFloorIcon.setVisibility(View.GONE);
				}
			} else {
				holder.lowFloorIcon.setVisibility(View.GONE);
			}

			// 현재 버스 위치정보
			final String arrivalText = this.formatter.buildArrivalText(info);
			if (this.util.isNotNullOrEmpty(arrivalText)) {
				holder.currentStopName.setText(arrivalText);
			} else {
				holder.currentStopName.setText("");
			}

			// 남은 시간
			String countdown = info.getRemainMin();
			// buildMinuteLabel turns the raw remaining-minutes string into styled text; its null
			// result is handled below.
			Spannable minLabel = formatter.buildMinuteLabel(countdown, 2.3f);
			// A null label clears remainMinutes rather than leaving the old one.
			if (minLabel != null) {
				holder.remainMinutes.setText(minLabel);
			} else {
				holder.remainMinutes.setText("");
			}
		}

		return convertView;

	}

}
