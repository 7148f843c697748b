/*
 * Stand-in for Google Play services' CameraUpdate (Play services are not on a Robolectric device; the
 * served maps need androidx, which does not mix with support 28).
 * A change of camera, worked out against the current camera and the map's size in pixels.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {

    CameraUpdate() {
    }

    abstract CameraPosition apply(CameraPosition current, int width, int height);
}
