/*
 * Lists bus lines with a line-kind color band, the line name and a range text built by
 * NavigationHelper from the whole item. When highlightText is non-empty, the name goes through
 * highlightMatch and is shown as a Spannable. If highlightMatch returns null, the plain name is
 * shown instead. Rows use the layout id given to the constructor, so that layout must contain
 * tv_b_type, tv_line_name and tv_dir_up_down.
 */
package com.telvimex.gj_bus.adapter;

import android.app.Activity;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.telvimex.gj_bus.Bean.LineInfo_Bean;
import com.telvimex.gj_bus.R;
import com.telvimex.util.CommonUtils;
import com.telvimex.util.NavigationHelper;
import com.telvimex.util.UiHelper;

import java.util.ArrayList;

public class LineInfoAdapter extends ArrayAdapter<LineInfo_Bean> {

	private UiHelper helper;
	private NavigationHelper formatter;
	private CommonUtils util;

	/**
	 * The caller's row layout, inflated in place of a fixed one.
	 */
	private int layoutId;
	private LayoutInflater inflater;
	private ArrayList<LineInfo_Bean> lines;
	/**
	 * Null when the three-argument constructor is used; null or empty both turn highlighting off.
	 */
	private String highlightText;

	public LineInfoAdapter(Activity activity, int resource, ArrayList<LineInfo_Bean> items) {
		super(activity, resource, items);
		this.util = CommonUtils.getInstance();
		this.formatter = new NavigationHelper();
		this.helper = new UiHelper(activity);
		this.inflater = LayoutInflater.from(activity);
		this.layoutId = resource;
		this.lines = items;
	}

	public LineInfoAdapter(Activity activity, int resource, ArrayList<LineInfo_Bean> items,
						   String highlightText) {
		super(activity, resource, items);
		this.util = CommonUtils.getInstance();
		this.formatter = new NavigationHelper();
		this.helper = new UiHelper(activity);
		this.inflater = LayoutInflater.from(activity);
		this.layoutId = resource;
		this.lines = items;
		this.highlightText = highlightText;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			// Inflated against parent without attaching, so the chosen layout's own parameters
			// apply.
			convertView = this.inflater.inflate(this.layoutId, parent, false);

			final LineInfoViewHolder viewHolder = new LineInfoViewHolder();

			viewHolder.typeText = convertView.findViewById(R.id.tv_b_type);
			viewHolder.lineName = convertView.findViewById(R.id.tv_line_name);
			viewHolder.directionText = convertView.findViewById(R.id.tv_dir_up_down);

			convertView.setTag(viewHolder);
		}

		// Read after the branch because only fresh rows set the tag; recycled rows already carry
		// one.
		final LineInfoViewHolder holder = (LineInfoViewHolder) convertView.getTag();

		final LineInfo_Bean item = this.lines.get(position);
		if (item != null) {

			final String lineKind = item.getLineKind();
			final int bgColor = this.helper.getLineColor(lineKind);
			holder.typeText.setBackgroundColor(bgColor);

			final String lineName = item.getLineName();
			if (this.util.isNotNullOrEmpty(lineName)) {

				// Highlighting needs both a non-empty name and a non-empty highlightText;
				// otherwise the plain name is set.
				if (this.util.isNotNullOrEmpty(this.highlightText)) {
					Spannable highlighted = this.formatter.highlightMatch(lineName, this.highlightText);
					if (highlighted != null) {
						holder.lineName.setText(highlighted);
					} else {
						holder.lineName.setText(lineName);
					}
				} else {
					holder.lineName.setText(lineName);
				}

			} else {
				holder.lineName.setText("");
			}

			// STOP NAME
			final String stopName = this.formatter.buildLineRangeText(item);
			if (this.util.isNotNullOrEmpty(stopName)) {
				holder.directionText.setText(stopName);
			} else {
				holder.directionText.setText("");
			}

		}

		return convertView;
	}

	/**
	 * Caches the band, name and range views of one row.
	 */
	class LineInfoViewHolder {
		TextView typeText;
		TextView lineName;
		TextView directionText;
	}

}
