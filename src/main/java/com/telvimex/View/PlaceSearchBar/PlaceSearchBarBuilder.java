/*
 * Holds the activity, adapter, listener and threshold, and only in initialize makes the bar and
 * hands them to it through setData. getSearchView returns null until initialize has run, and each
 * call to initialize makes a new bar. The bar's setupView and setActivity are left to the caller.
 */
package com.telvimex.View.PlaceSearchBar;

import android.app.Activity;

import com.google.android.gms.common.api.GoogleApiClient;
import com.telvimex.gj_bus.adapter.PlaceAutocompleteAdapter;

/**
 * Makes an ActivityResultHandler search bar that suggests places from the adapter once the text
 * has threshold characters, and passes the picked one to the listener.
 */
public class PlaceSearchBarBuilder {

	private final Activity activity;
	private final PlaceAutocompleteAdapter adapter;
	private final OnPlaceSelectedListener listener;
	private final int threshold;
	private ActivityResultHandler searchView;
	/**
	 * Defaults to STARTS_WITH; setMatchMode returns the builder so calls can be chained.
	 */
	private ActivityResultHandler.MatchMode matchMode = ActivityResultHandler.MatchMode.STARTS_WITH;

	/**
	 * The client is the one the adapter queries; the bar itself makes no calls on it.
	 */
	public PlaceSearchBarBuilder(Activity activity, GoogleApiClient apiClient, PlaceAutocompleteAdapter adapter,
			OnPlaceSelectedListener listener, int threshold) {
		this.activity = activity;
		this.adapter = adapter;
		this.listener = listener;
		this.threshold = threshold;
	}

	public void initialize() {
		// The activity serves as the bar's context.
		searchView = new ActivityResultHandler(activity);
		searchView.setData(adapter, listener, threshold);
	}

	/**
	 * Kept as the caller's choice only: the places service matches the text to the places.
	 */
	public PlaceSearchBarBuilder setMatchMode(ActivityResultHandler.MatchMode matchMode) {
		this.matchMode = matchMode;
		return this;
	}

	public ActivityResultHandler getSearchView() {
		return searchView;
	}
}
