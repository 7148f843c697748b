/*
 * Builds rows for transfer search candidates. Each row shows a start station with a direction
 * label from its next stop, and an end station with one from its neighbouring stop. The holder is
 * stored in the row tag on first inflation and read back on reuse. For each non-null item, every
 * text field is written, and it is left empty when the value is null or empty, so a recycled row
 * shows nothing from its previous item.
 */
package com.telvimex.gj_bus.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.telvimex.gj_bus.Bean.Trans_SearchInfo_Bean;
import com.telvimex.gj_bus.R;
import com.telvimex.util.CommonUtils;
import com.telvimex.util.NavigationHelper;

import java.util.ArrayList;

public class TransSearchAdapter extends
		ArrayAdapter<Trans_SearchInfo_Bean> {

	/**
	 * Used for the null-or-empty checks that decide between real text and an empty string.
	 */
	private CommonUtils utils = CommonUtils.getInstance();
	private NavigationHelper textFormatter = new NavigationHelper();
	private LayoutInflater inflater;
	private ArrayList<Trans_SearchInfo_Bean> items;

	public TransSearchAdapter(Activity activity, int layoutResourceId,
			ArrayList<Trans_SearchInfo_Bean> items) {
		super(activity, layoutResourceId, items);

		this.inflater = LayoutInflater.from(activity); // This way the inflator
														// be used is the one
														// passed into the
														// constructor
		this.items = items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		TransSearchViewHolder holder = null;
		if (row == null) {
			// Inflated with a null parent, so the layout params declared on the XML root are not
			// applied.
			row = inflater.inflate(R.layout.list_row_trans, null);

			holder = new TransSearchViewHolder();
			holder.startName = row.findViewById(R.id.tv_st_name);
			holder.startNextName = row
					.findViewById(R.id.tv_st_next_name);
			holder.endName = row.findViewById(R.id.tv_en_name);
			holder.endNextName = row
					.findViewById(R.id.tv_en_next_name);

			row.setTag(holder);
		} else {
			holder = (TransSearchViewHolder) row.getTag();
		}

		Trans_SearchInfo_Bean info = items.get(position);
		if (info != null) {
			// start name
			String startName = info.getStartBusStopName();
			if (utils.isNotNullOrEmpty(startName)) {
				holder.startName.setText(startName);
			} else {
				holder.startName.setText("");
			}

			// start next/transfer station name
			String startNextName = textFormatter.buildDirectionLabel(info.getStartNextBusStop());
			// The label is built from the start side's next stop object; an empty label clears the
			// field.
			if (utils.isNotNullOrEmpty(startNextName)) {
				holder.startNextName.setText(startNextName);
			} else {
				holder.startNextName.setText("");
			}

			// end name
			String endName = info.getEndBusStopName();
			if (utils.isNotNullOrEmpty(endName)) {
				holder.endName.setText(endName);
			} else {
				holder.endName.setText("");
			}

			// end prev/transfer station name
			String endNextName = textFormatter.buildDirectionLabel(info.getEndNextBusStop());
			// This mirrors the start side, with the label built from the end side's stop object.
			if (utils.isNotNullOrEmpty(endNextName)) {
				holder.endNextName.setText(endNextName);
			} else {
				holder.endNextName.setText("");
			}

		}

		return row;
	}

	class TransSearchViewHolder {
		TextView startName;
		TextView startNextName;
		TextView endName;
		TextView endNextName;
	}
}
