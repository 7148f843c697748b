package com.telvimex.View.SearchToolbar.listener;

import com.google.android.gms.location.places.a_2;

/**
 * Callback that receives the selected place as an a_2 instance.
 */
public interface PlaceSelectionListener {
    void onPlaceSelected(a_2 place);
}
