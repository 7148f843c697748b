/*
 * Stand-in for Google Play services' Projection (Play services are not on a Robolectric device; the
 * served maps need androidx, which does not mix with support 28).
 * Maps between LatLng and screen pixels on the Web-Mercator plane with 256-pixel tiles, the camera
 * target at the centre of a map of the given size.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

    static final double TILE = 256;

    private final double worldSize;
    private final double centerX;
    private final double centerY;
    private final int width;
    private final int height;

    /**
     * Only target and zoom shape this projection; the real map also turns and tilts it by the
     * camera's bearing and tilt.
     */
    Projection(CameraPosition camera, int width, int height) {
        this.worldSize = TILE * Math.pow(2, camera.zoom);
        this.centerX = x(camera.target.longitude) * worldSize;
        this.centerY = y(camera.target.latitude) * worldSize;
        this.width = width;
        this.height = height;
    }

    public Point toScreenLocation(LatLng location) {
        return new Point((int) Math.round(x(location.longitude) * worldSize - centerX + width / 2.0),
                (int) Math.round(y(location.latitude) * worldSize - centerY + height / 2.0));
    }

    public VisibleRegion getVisibleRegion() {
        return new VisibleRegion(new LatLngBounds(at(0, height), at(width, 0)));
    }

    LatLng at(double screenX, double screenY) {
        return latLng((centerX + screenX - width / 2.0) / worldSize, (centerY + screenY - height / 2.0) / worldSize);
    }

    /** Longitude to the world fraction 0..1 from west to east. */
    static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    /** Latitude to the world fraction 0..1 from north to south. */
    static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static LatLng latLng(double x, double y) {
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), x * 360 - 180);
    }

    static float clampZoom(float zoom) {
        return Math.max(2f, Math.min(21f, zoom));
    }
}
