/*
 * Stand-in for Google Play services' OnMapReadyCallback (Play services are not on a Robolectric
 * device; the served maps need androidx, which does not mix with support 28).
 * Called with the map once it can be used.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
