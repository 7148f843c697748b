/*
 * Hands each touch over the map to the open info window's view before the normal dispatch runs,
 * moved from layout coordinates into that view's own. init must supply the map and the icon
 * height, and setMarkerWithInfoWindow must name the current marker and its window view. Until both
 * are set, every event goes straight to the map.
 */
package com.telvimex.GoogleMap_v2;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * Layout around the map that makes the views inside a marker's info window touchable: the map only
 * draws an info window, so touches over the open window are handed to the window's view first, moved
 * into its coordinates. What the window does not take goes on to the map.
 */
public class MapWrapperLayout extends RelativeLayout {

    private GoogleMap map;

    /** Height of the marker icon in pixels: the info window's bottom edge is this far above the marker's position. */
    private int bottomOffsetPixels;

    private Marker marker;
    private View infoWindow;

    public MapWrapperLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(GoogleMap map, int bottomOffsetPixels) {
        this.map = map;
        this.bottomOffsetPixels = bottomOffsetPixels;
    }

    /** Called from the info window adapter with the marker whose window is shown and its view. */
    public void setMarkerWithInfoWindow(Marker marker, View infoWindow) {
        this.marker = marker;
        this.infoWindow = infoWindow;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean ret = false;
        if (marker != null && marker.isInfoWindowShown() && map != null && infoWindow != null) {
            Point point = map.getProjection().toScreenLocation(marker.getPosition());
            // A copy is offset so the original keeps its coordinates for the map; the copy is
            // recycled once dispatched.
            MotionEvent copyEv = MotionEvent.obtain(ev);
            // The window is centred above the marker's screen point, with its bottom edge
            // bottomOffsetPixels above it, so its origin is (x - w/2, y - h - offset). E.g. marker
            // at (500,800), window 200x100, offset 40: origin (400,660), and a touch at (450,700)
            // becomes (50,40).
            copyEv.offsetLocation(-point.x + (infoWindow.getWidth() / 2),
                    -point.y + infoWindow.getHeight() + bottomOffsetPixels);
            ret = infoWindow.dispatchTouchEvent(copyEv);
            copyEv.recycle();
        }
        // When the window's view consumes the event, the map never sees it.
        return ret || super.dispatchTouchEvent(ev);
    }
}
