/*
 * Stand-in for Google Play services' UiSettings (Play services are not on a Robolectric device; the
 * served maps need androidx, which does not mix with support 28).
 * The stand-in map draws no buttons and does not rotate, so these settings change nothing.
 */
package com.google.android.gms.maps;

public final class UiSettings {

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setCompassEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }
}
