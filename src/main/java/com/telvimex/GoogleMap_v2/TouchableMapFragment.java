/*
 * Builds the map's view as usual, then places it inside a TouchableWrapper. The wrapper's listener
 * is chosen anew each time the view is created: the parent fragment when nested, otherwise the
 * activity, and only if that host implements TouchableWrapper.MapTouchListener.
 */
package com.telvimex.GoogleMap_v2;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * A map fragment whose map view sits in a TouchableWrapper. The wrapper reports the user's touches to
 * the parent fragment when the fragment is nested, otherwise to the activity, if it is a
 * TouchableWrapper.MapTouchListener. Declared in layouts too, hence the public no-arg constructor.
 */
public class TouchableMapFragment extends SupportMapFragment {

    public TouchableMapFragment() {
    }

    /**
     * For a map nested in listenerFragment. The listener is looked up again as the parent fragment
     * when the view is made, so it is not kept here (a kept reference would not survive recreation).
     */
    public static TouchableMapFragment newInstance(Fragment listenerFragment) {
        return new TouchableMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mapView = super.onCreateView(inflater, container, savedInstanceState);
        // When nested, the parent fragment is the only candidate even if it does not implement the
        // listener; the activity is then not tried and no listener is set.
        Object host = getParentFragment() != null ? getParentFragment() : getActivity();
        TouchableWrapper wrapper = new TouchableWrapper(inflater.getContext(),
                host instanceof TouchableWrapper.MapTouchListener ? (TouchableWrapper.MapTouchListener) host : null);
        // The map view becomes the wrapper's only child, and the wrapper is returned as the
        // fragment's view.
        wrapper.addView(mapView);
        return wrapper;
    }
}
