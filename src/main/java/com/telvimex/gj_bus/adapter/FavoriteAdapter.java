/*
 * Shows saved favorites as rows whose layout depends on each item's type. "b" rows show a bus
 * icon, the name and the description. "s" rows show a stop icon, the station name and a direction
 * label. Any other non-empty type shows a combined icon, the station name, the name as sub-text
 * and a direction label. Every typed row also gets a line-type color band, plus a remove button
 * and drag handle while edit mode is on. setEditMode only stores the flag, so rows already drawn
 * change only when they are next bound, for example after notifyDataSetChanged.
 */
package com.telvimex.gj_bus.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvimex.gj_bus.Bean.Search_Bean;
import com.telvimex.gj_bus.R;
import com.telvimex.util.CommonUtils;
import com.telvimex.util.NavigationHelper;
import com.telvimex.util.UiHelper;

import java.util.ArrayList;

public class FavoriteAdapter extends ArrayAdapter<Search_Bean> {

	private Activity activity;
	private LayoutInflater inflater;

	private UiHelper helper;
	private CommonUtils util;
	private NavigationHelper formatter;

	/**
	 * Same list reference passed to super and returned by getItems, so a caller's changes to it,
	 * such as reordering, are what getView reads.
	 */
	private ArrayList<Search_Bean> items;

	/**
	 * Starts false; getView reads it on every bind to show or hide the edit controls.
	 */
	private boolean editMode;

	public FavoriteAdapter(Activity activity, int resource, ArrayList<Search_Bean> items) {
		super(activity, resource, items);

		this.activity = activity;

		this.util = CommonUtils.getInstance();
		this.helper = new UiHelper(activity);
		this.formatter = new NavigationHelper();
		this.inflater = LayoutInflater.from(activity);

		this.items = items;
	}

	public ArrayList<Search_Bean> getItems() {
		return this.items;
	}

	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}

	public boolean isEditMode() {
		return this.editMode;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final View view;
		if (convertView == null) {
			// Inflated against parent without attaching, so the row's own layout parameters apply;
			// the list attaches it later.
			view = this.inflater.inflate(R.layout.list_row_favorite, parent, false);

			final FavoriteViewHolder viewHolder = new FavoriteViewHolder();

			viewHolder.removeButton = view.findViewById(R.id.click_remove);
			viewHolder.typeText = view.findViewById(R.id.tv_b_type);

			viewHolder.typeIcon = view.findViewById(R.id.iv_type);
			viewHolder.text1 = view.findViewById(R.id.tv_text1);
			viewHolder.text2 = view.findViewById(R.id.tv_text2);
			viewHolder.text1Sub = view.findViewById(R.id.tv_text1_sub);

			viewHolder.dragHandle = view.findViewById(R.id.drag_handle);

			view.setTag(viewHolder);

		} else {
			view = convertView;
		}

		// Read after both branches because only freshly inflated rows set the tag above.
		final FavoriteViewHolder holder = (FavoriteViewHolder) view.getTag();

		Search_Bean item = items.get(position);
		String type = item.getType();
		// A null or empty type skips all binding, including the color band and the edit controls.
		if (this.util.isNotNullOrEmpty(type)) {

			// Case is ignored, so "B" and "b" take the same branch.
			if (type.equalsIgnoreCase("b")) {

				holder.typeIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ico_bus));
				holder.text1Sub.setVisibility(View.GONE);
				holder.text1.setVisibility(View.VISIBLE);

				String text = item.getName();
				if (this.util.isNotNullOrEmpty(text)) {
					holder.text1.setText(text);
				} else {
					holder.text1.setText("");
				}

				text = item.getDescription();
				if (this.util.isNotNullOrEmpty(text)) {
					holder.text2.setText(text);
					holder.text2.setVisibility(View.VISIBLE);
				} else {
					// INVISIBLE rather than GONE keeps the space text2 takes in the layout when
					// there is no description.
					holder.text2.setVisibility(View.INVISIBLE);
				}

			} else if (type.equalsIgnoreCase("s")) {

				holder.typeIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ico_stop));
				holder.text1Sub.setVisibility(View.GONE);

				String text = item.getStationName();
				if (this.util.isNotNullOrEmpty(text)) {
					holder.text1.setText(text);
					holder.text1.setVisibility(View.VISIBLE);
				} else {
					// Unlike the bus branch, which shows text1 with empty text, a missing station
					// name hides text1 with GONE.
					holder.text1.setVisibility(View.GONE);
				}

				text = item.getDescription();
				// The description goes through buildDirectionLabel first, and the empty check
				// applies to that output.
				text = formatter.buildDirectionLabel(text);
				if (this.util.isNotNullOrEmpty(text)) {
					holder.text2.setText(text);
					holder.text2.setVisibility(View.VISIBLE);
				} else {
					holder.text2.setVisibility(View.INVISIBLE);
				}

			} else {

				holder.typeIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ico_busstop));
				// Only this branch shows text1Sub; the other two hide it, so a recycled row never
				// keeps a stale sub-text.
				holder.text1Sub.setVisibility(View.VISIBLE);
				holder.text1.setVisibility(View.VISIBLE);

				String text = item.getStationName();
				if (this.util.isNotNullOrEmpty(text)) {
					holder.text1.setText(text);
				} else {
					holder.text1.setText("");
				}

				text = item.getName();
				if (this.util.isNotNullOrEmpty(text)) {
					holder.text1Sub.setText(text);
				} else {
					holder.text1Sub.setText("");
				}

				text = item.getDescription();
				text = formatter.buildDirectionLabel(text);
				if (this.util.isNotNullOrEmpty(text)) {
					holder.text2.setText(text);
					holder.text2.setVisibility(View.VISIBLE);
				} else {
					holder.text2.setVisibility(View.INVISIBLE);
				}

			}

			String text = item.getLineType();
			// The color comes from the line type for every non-empty type, whichever branch ran
			// above.
			final int bgColor = this.helper.getLineColor(text);
			holder.typeText.setBackgroundColor(bgColor);

			// Both edit controls change together, so the remove button and the drag handle are
			// always shown or hidden as a pair.
			if (editMode) {
				holder.removeButton.setVisibility(View.VISIBLE);
				holder.dragHandle.setVisibility(View.VISIBLE);
			} else {
				holder.removeButton.setVisibility(View.GONE);
				holder.dragHandle.setVisibility(View.GONE);
			}

		}

		return view;
	}

	/**
	 * Caches the row's views; removeButton and dragHandle are the edit-mode controls.
	 */
	class FavoriteViewHolder {
		ImageView removeButton;
		TextView typeText;

		ImageView typeIcon;
		TextView text1;
		TextView text2;
		TextView text1Sub;

		ImageView dragHandle;
	}
}
