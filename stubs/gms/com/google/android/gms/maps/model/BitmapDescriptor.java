/*
 * Stand-in for Google Play services' BitmapDescriptor (Play services are not on a Robolectric device; the served maps need androidx, which does not mix with support 28).
 * Names the image of a marker icon; the stand-in map draws nothing, so it only keeps the resource id.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
