/*
 * Stand-in for Google Play services' VisibleRegion (Play services are not on a Robolectric device; the served maps need androidx, which does not mix with support 28).
 * The part of the world the map view shows, as bounds.
 */
package com.google.android.gms.maps.model;

public final class VisibleRegion {

    /**
     * The real class also holds the four corner points.
     */
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
