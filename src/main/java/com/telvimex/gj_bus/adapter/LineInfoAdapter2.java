package com.telvimex.gj_bus.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvimex.gj_bus.Bean.LineInfo_Bean;
import com.telvimex.gj_bus.R;
import com.telvimex.util.CommonUtils;
import com.telvimex.util.UiHelper;

import java.util.ArrayList;

/**
 * Row adapter for the lines at a station: a colored badge and the line name per row. It also keeps
 * the grid's column count for callers.
 */
public class LineInfoAdapter2 extends ArrayAdapter<LineInfo_Bean> {

	private LayoutInflater inflater;
	private UiHelper lineColorProvider;
	private ArrayList<LineInfo_Bean> lines;
	private AbsListView.LayoutParams itemLayoutParams;
	private int listHeight = 0;
	/**
	 * Only stored and returned here; getView does not read it.
	 */
	private int columnCount = 0;
	private CommonUtils utils = CommonUtils.getInstance();
	
	public LineInfoAdapter2(Activity activity, int layoutResourceId, ArrayList<LineInfo_Bean> lines) {
		super(activity, layoutResourceId, lines);
		this.lineColorProvider = new UiHelper(activity);
		this.inflater = LayoutInflater.from(activity); // This way the inflator be used is the one passed into the constructor
		this.lines = lines;
		this.itemLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
	}
	
	@Override
	public int getCount() {
		return lines.size();
	}

	public void setColumnCount(int columnCount) {
		this.columnCount = columnCount;
	}

	public int getColumnCount() {
		return columnCount;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		LineInfoViewHolder holder = null;
		if (row == null) {
			// Inflated with a null parent, so the root's XML layout params are dropped. That is
			// why params are set on the root below.
			row = inflater.inflate(R.layout.list_row_station_arrival_line, null);
			
			holder = new LineInfoViewHolder();
			holder.root = row.findViewById(R.id.row_main);
			holder.badge = row.findViewById(R.id.tv_b_type);
			holder.lineName = row.findViewById(R.id.tv_line_name);
			
			row.setTag(holder);
		} else {
			holder = (LineInfoViewHolder) row.getTag();
		}
		
		LineInfo_Bean infoObj = lines.get(position);
		if (infoObj != null) {
			//  line badge
			String lineType = infoObj.getLineKind();
			// Badge color depends only on the line type and is applied even when the name is
			// missing.
			int lineColor = lineColorProvider.getLineColor(lineType);
			holder.badge.setBackgroundColor(lineColor);
			
			// line name
			String lineName = infoObj.getLineName();
			if (utils.isNotNullOrEmpty(lineName)) {
				holder.lineName.setText(lineName);
			} else {
				// "-" marks a missing name instead of leaving the row blank.
				holder.lineName.setText("-");
			}
		}
		
		// set height of row for main layout for item
		holder.root.setLayoutParams(itemLayoutParams);
		
		if (holder.root.getLayoutParams().height != listHeight) {
			// apply the layout params again when the height differs
			holder.root.setLayoutParams(itemLayoutParams);			
		}
				
		return row;
	}

	class LineInfoViewHolder {
		LinearLayout root;
		TextView badge;
		TextView lineName;
	}

}
