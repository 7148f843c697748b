/*
 * Stand-in for Google Play services' CameraUpdateFactory (Play services are not on a Robolectric
 * device; the served maps need androidx, which does not mix with support 28).
 * Builds camera changes; newLatLngBounds fits the bounds into the given size on the Web-Mercator plane.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height) {
                // The zoom is not clamped here, unlike zoomTo; the real map clamps every camera to
                // its zoom range.
                return position;
            }
        };
    }

    public static CameraUpdate newLatLng(final LatLng target) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height) {
                return new CameraPosition(target, current.zoom);
            }
        };
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height) {
                return new CameraPosition(current.target, Projection.clampZoom(zoom));
            }
        };
    }

    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int width, final int height, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int mapWidth, int mapHeight) {
                double west = Projection.x(bounds.southwest.longitude), east = Projection.x(bounds.northeast.longitude);
                double north = Projection.y(bounds.northeast.latitude), south = Projection.y(bounds.southwest.latitude);
                LatLng center = Projection.latLng((west + east) / 2, (north + south) / 2);
                // zoom at which the bounds' world fraction fills the room left inside the padding
                double zoomX = log2(Math.max(1, width - 2 * padding) / (Projection.TILE * Math.max(east - west, 1e-9)));
                double zoomY = log2(Math.max(1, height - 2 * padding) / (Projection.TILE * Math.max(south - north, 1e-9)));
                return new CameraPosition(center, Projection.clampZoom((float) Math.min(zoomX, zoomY)));
            }
        };
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
