package com.telvimex.View.SearchToolbar.listener;

import com.google.android.gms.location.places.AutocompletePrediction;

/**
 * Callback that receives the selected place as an AutocompletePrediction.
 */
public interface PlaceSelectionListener {
    void onPlaceSelected(AutocompletePrediction place);
}
