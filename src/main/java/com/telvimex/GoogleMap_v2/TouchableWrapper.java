/*
 * Lets every touch through to the wrapped map view and, after the normal dispatch has run,
 * notifies the optional listener on each final finger lift.
 */
package com.telvimex.GoogleMap_v2;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Wraps the map view and tells its listener, after the map has handled it, each time the user lifts
 * a finger from the map (after a drag, a tap or a zoom), so the listener can look at the new camera.
 */
public class TouchableWrapper extends FrameLayout {

    public interface MapTouchListener {
        void onUserMapInteraction();
    }

    private final MapTouchListener listener;

    TouchableWrapper(Context context, MapTouchListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The event is dispatched first, so the map has already handled the lift by the time the
        // listener runs.
        boolean handled = super.dispatchTouchEvent(event);
        // Only ACTION_UP notifies: a secondary finger lifting (ACTION_POINTER_UP) does not, and
        // neither does a cancelled gesture.
        if (event.getActionMasked() == MotionEvent.ACTION_UP && listener != null) {
            listener.onUserMapInteraction();
        }
        return handled;
    }
}
