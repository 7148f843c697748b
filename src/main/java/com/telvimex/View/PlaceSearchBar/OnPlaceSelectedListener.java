/*
 * Called once per tapped suggestion, after the list and keyboard have closed.
 */
package com.telvimex.View.PlaceSearchBar;

import com.google.android.gms.location.places.AutocompletePrediction;

/**
 * Gets the place picked from the search bar's suggestions.
 */
public interface OnPlaceSelectedListener {
	void onPlaceSelected(AutocompletePrediction place);
}
