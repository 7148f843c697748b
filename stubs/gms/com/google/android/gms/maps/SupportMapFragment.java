/*
 * Stand-in for Google Play services' SupportMapFragment: the real one needs Play services on a device,
 * Robolectric has none, and the served maps need androidx, which does not mix with support 28.
 * Its view is a plain FrameLayout that stands for the map; the map exists from the start, so getMap()
 * returns it and getMapAsync hands it over at once.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout mapView = new FrameLayout(inflater.getContext());
        map.attach(mapView);
        return mapView;
    }

    /** Deprecated in the real library; returns the map. */
    public final GoogleMap getMap() {
        // Returns the map even before onCreateView; the real getMap gave null until the map view
        // was ready.
        return map;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        callback.onMapReady(map);
    }
}
