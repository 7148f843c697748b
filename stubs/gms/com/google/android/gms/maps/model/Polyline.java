/*
 * Stand-in for Google Play services' Polyline (Play services are not on a Robolectric device; the served maps need androidx, which does not mix with support 28).
 * A line kept on a stand-in GoogleMap, with the options it was added with.
 */
package com.google.android.gms.maps.model;

public final class Polyline {

    private final PolylineOptions options;

    /** Made by GoogleMap.addPolyline (the real constructor is internal too). */
    public Polyline(PolylineOptions options) {
        this.options = options;
    }
}
