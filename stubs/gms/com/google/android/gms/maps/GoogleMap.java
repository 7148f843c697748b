/*
 * Stand-in for Google Play services' GoogleMap: the real map needs Play services on a device,
 * Robolectric has none, and the served maps need androidx, which does not mix with support 28.
 * It keeps the markers, polylines, listeners and camera; its projection comes from the camera and the
 * size of the map view. It draws nothing, but the map view takes touches as the real one does: a drag
 * pans the camera, a tap hits the open info window, else a marker, else the map.
 */
package com.google.android.gms.maps;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    /** Touch box of a marker icon above its position, in dp (the app's pins are about this size). */
    private static final int MARKER_WIDTH_DP = 48;
    private static final int MARKER_HEIGHT_DP = 58;

    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<Polyline> polylines = new ArrayList<Polyline>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f);
    private View view;
    private InfoWindowAdapter infoWindowAdapter;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private Marker infoWindowMarker;
    private View infoWindow;
    private float lastX, lastY;
    private boolean dragging;

    GoogleMap() {
    }

    /** Called by SupportMapFragment with the view that stands for the map. */
    void attach(View mapView) {
        view = mapView;
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onMapTouch(event);
            }
        });
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    public void clear() {
        if (infoWindowMarker != null) {
            infoWindowMarker.hideInfoWindow();
        }
        infoWindowMarker = null;
        infoWindow = null;
        markers.clear();
        polylines.clear();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, view != null ? view.getWidth() : 0, view != null ? view.getHeight() : 0);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.apply(camera, view != null ? view.getWidth() : 0, view != null ? view.getHeight() : 0);
    }

    /** The stand-in does not animate: the camera is at its end at once. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /**
     * Called by Marker.showInfoWindow (not part of the real API): closes the window of another marker
     * and makes this marker's window from the adapter, laid out at its own size as the real map does
     * before it draws it. Returns false when there is nothing to show.
     */
    public boolean openInfoWindow(Marker marker) {
        if (infoWindowMarker != null && infoWindowMarker != marker) {
            infoWindowMarker.hideInfoWindow();
        }
        View window = null;
        if (infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                window = infoWindowAdapter.getInfoContents(marker);
            }
        }
        if (window == null && marker.getTitle() == null) {
            infoWindowMarker = null;
            return false;
        }
        if (window != null) {
            window.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
        }
        infoWindowMarker = marker;
        infoWindow = window;
        return true;
    }

    private boolean onMapTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - lastX, dy = event.getY() - lastY;
                if (!dragging && Math.hypot(dx, dy) < ViewConfiguration.get(view.getContext()).getScaledTouchSlop()) {
                    break;
                }
                // Pans without consulting uiSettings; the real map does not pan when scroll
                // gestures are disabled.
                dragging = true;
                camera = new CameraPosition(getProjection().at(view.getWidth() / 2.0 - dx, view.getHeight() / 2.0 - dy), camera.zoom);
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    onTap(event.getX(), event.getY());
                }
                break;
            // Second pointers are ignored, so there is no pinch zoom here, and a double tap does
            // not zoom either; the real map zooms on both.
            default:
                break;
        }
        return true;
    }

    private void onTap(float x, float y) {
        Projection projection = getProjection();
        float density = view.getResources().getDisplayMetrics().density;
        int markerWidth = Math.round(MARKER_WIDTH_DP * density), markerHeight = Math.round(MARKER_HEIGHT_DP * density);

        // A marker shown with the default window (a title but no view from the adapter) has no
        // window here, so taps on it fall through to the markers and the map; the real map draws a
        // title window that takes clicks.
        if (infoWindowMarker != null && infoWindowMarker.isInfoWindowShown() && infoWindow != null) {
            Point anchor = projection.toScreenLocation(infoWindowMarker.getPosition());
            float left = anchor.x - infoWindow.getWidth() / 2f, bottom = anchor.y - markerHeight;
            if (x >= left && x <= left + infoWindow.getWidth() && y <= bottom && y >= bottom - infoWindow.getHeight()) {
                if (infoWindowClickListener != null) {
                    infoWindowClickListener.onInfoWindowClick(infoWindowMarker);
                }
                return;
            }
        }
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            Point point = projection.toScreenLocation(marker.getPosition());
            // The box is the same for every marker, whatever its icon and anchor, which the real
            // map hit-tests instead.
            if (Math.abs(x - point.x) <= markerWidth / 2f && y <= point.y && y >= point.y - markerHeight) {
                // The default here only opens the info window; the real map's default also moves
                // the camera to the marker.
                if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                    marker.showInfoWindow();
                }
                return;
            }
        }
        if (infoWindowMarker != null) {
            infoWindowMarker.hideInfoWindow();
        }
        if (mapClickListener != null) {
            mapClickListener.onMapClick(projection.at(x, y));
        }
    }
}
