/*
 * Stand-in for Google Play services' Marker (Play services are not on a Robolectric device; the served maps need androidx, which does not mix with support 28).
 * A marker on a stand-in GoogleMap: it keeps what its options gave and whether its info window is open.
 */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {

    private final GoogleMap map;
    private final LatLng position;
    private final String title;
    private final String snippet;
    private final BitmapDescriptor icon;
    private boolean infoWindowShown;

    /** Made by GoogleMap.addMarker (the real constructor is internal too). */
    public Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        // Position and texts are fixed here; the real marker has setters that change them.
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
        this.icon = options.getIcon();
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void showInfoWindow() {
        infoWindowShown = map.openInfoWindow(this);
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }
}
