/*
 * Stand-in for Google Play services' BitmapDescriptorFactory (Play services are not on a Robolectric device; the served maps need androidx, which does not mix with support 28).
 * Makes a marker icon from a drawable resource.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        // Needs no map set-up; the real factory throws when the maps library has not been
        // initialized.
        return new BitmapDescriptor(resourceId);
    }
}
