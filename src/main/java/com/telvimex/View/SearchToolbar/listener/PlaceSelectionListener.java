package com.telvimex.View.SearchToolbar.listener;

import com.google.android.gms.location.places.AutocompletePrediction;

/**
 * Callback that receives the selected place as an a_2 instance.
 */
public interface PlaceSelectionListener {
    void onPlaceSelected(AutocompletePrediction place);
}
