/*
 * Offers place suggestions for an autocomplete field through the Google Places GeoDataApi. Each
 * typed constraint goes to the filter from getFilter, which calls fetchPredictions off the main
 * thread. The results then replace predictions when they are published. getView shows each
 * prediction's primary text as the name and its secondary text as the address. Queries are limited
 * by the bounds and AutocompleteFilter given to the constructor, and they return nothing unless
 * googleApiClient is connected.
 */
package com.telvimex.gj_bus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.maps.model.LatLngBounds;
import com.telvimex.gj_bus.R;
import com.telvimex.util.CommonUtils;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * The ArrayAdapter's own list is never filled. Counts and items come from predictions, which the
 * filter replaces on the main thread when it publishes each query's results.
 */
public class PlaceAutocompleteAdapter extends ArrayAdapter implements Filterable {

	/**
	 * Null before the first published result and after any empty one; getCount and getPrediction
	 * test it with hasItems.
	 */
	private ArrayList<com.google.android.gms.location.places.AutocompletePrediction> predictions;
	private com.google.android.gms.common.api.GoogleApiClient googleApiClient;
	private LatLngBounds bounds;
	private AutocompleteFilter filter;
	private LayoutInflater inflater;
	private CommonUtils util;

	@Override
	public Object getItem(int i) {
		return getPrediction(i);
	}

	public PlaceAutocompleteAdapter(Context context, int resource, com.google.android.gms.common.api.GoogleApiClient googleApiClient,
									LatLngBounds bounds, AutocompleteFilter filter) {
		super(context, resource);
		this.googleApiClient = googleApiClient;
		this.bounds = bounds;
		this.filter = filter;
		this.inflater = LayoutInflater.from(context);
		this.util = CommonUtils.getInstance();
	}

	@Override
	public int getCount() {
		return util.hasItems(predictions) ? predictions.size() : 0;
	}

	public com.google.android.gms.location.places.AutocompletePrediction getPrediction(int position) {
		// Has no bounds check, so position must be below getCount.
		return util.hasItems(predictions) ? predictions.get(position) : null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.list_row_search_places, parent, false);

			final PlaceViewHolder viewHolder = new PlaceViewHolder();

			viewHolder.nameText = convertView.findViewById(R.id.tv_text1);
			viewHolder.addressText = convertView.findViewById(R.id.tv_text2);

			convertView.setTag(viewHolder);
		}

		final PlaceViewHolder holder = (PlaceViewHolder) convertView.getTag();
		com.google.android.gms.location.places.AutocompletePrediction item = getPrediction(position);
		if (item != null) {
			item.getDescription();

			// Passing null as the style returns the text with no matched parts styled.
			String primaryText = item.getPrimaryText(null).toString();
			if (this.util.isNotNullOrEmpty(primaryText)) {
				holder.nameText.setText(primaryText);
			} else {
				holder.nameText.setText("");
			}

			String secondaryText = item.getSecondaryText(null).toString();
			if (this.util.isNotNullOrEmpty(secondaryText)) {
				// Removes every occurrence of the literal, trailing space included, before showing
				// the address.
				holder.addressText.setText(secondaryText.replaceAll("대한민국 ", ""));
			} else {
				holder.addressText.setText("");
			}
		}

		return convertView;
	}

	@Override
	public Filter getFilter() {

		// A new Filter is built on each call; it keeps no state of its own and writes to the
		// adapter's predictions.
		return new Filter() {

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {

				// Runs on the filter's worker thread, so it leaves predictions to publishResults. A
				// null constraint, or no predictions, yields an empty result with count 0.
				FilterResults results = new FilterResults();

				if (constraint != null) {
					ArrayList<com.google.android.gms.location.places.AutocompletePrediction> found = fetchPredictions(constraint);
					if (util.hasItems(found)) {
						results.values = found;
						results.count = found.size();
					}
				}

				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// Runs on the main thread: predictions takes the results here. A count of 0 empties
				// and invalidates the list; any results trigger a redraw from predictions.
				if (results != null && results.count > 0) {
					predictions = (ArrayList<com.google.android.gms.location.places.AutocompletePrediction>) results.values;
					notifyDataSetChanged();
				} else {
					predictions = null;
					notifyDataSetInvalidated();
				}

			}

			@Override
			public CharSequence convertResultToString(Object resultValue) {
				if (resultValue instanceof com.google.android.gms.location.places.AutocompletePrediction) {
					// The full text is what the field shows once a suggestion is picked.
					return ((com.google.android.gms.location.places.AutocompletePrediction) resultValue).getFullText(null);
				} else {
					return super.convertResultToString(resultValue);
				}
			}

		};

	}

	/**
	 * Returns null unless googleApiClient is connected and the query succeeds. getCount and
	 * getPrediction treat null as no predictions.
	 */
	private ArrayList<com.google.android.gms.location.places.AutocompletePrediction> fetchPredictions(CharSequence constraint) {

		ArrayList<com.google.android.gms.location.places.AutocompletePrediction> resultList = null;

		// A disconnected client returns null without calling the API.
		if (this.googleApiClient.isConnected()) {

			com.google.android.gms.location.places.AutocompletePredictionBuffer results = com.google.android.gms.location.places.Places.GeoDataApi
					.getAutocompletePredictions(this.googleApiClient, constraint.toString(), bounds, filter)
					.await(60, TimeUnit.SECONDS);

			if (!results.getStatus().isSuccess()) {
				// A failed buffer is released here, while freezeAndClose copies the entries and
				// closes the buffer, so both paths free it.
				results.release();
			} else {
				resultList = com.google.android.gms.common.data.DataBufferUtils.freezeAndClose(results);
			}

		}

		return resultList;
	}

	/**
	 * Caches the name and address views of one row.
	 */
	class PlaceViewHolder {
		TextView nameText;
		TextView addressText;
	}

}
