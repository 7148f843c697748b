/*
 * Handles touches on one view inside a map info window. A down inside the view's bounds swaps in
 * the pressed background. An up inside schedules a confirmation 150 ms later. A cancel, or any
 * event outside the bounds, restores the normal background. The pressed flag is the state both
 * paths share: the delayed runnable fires onClickConfirmed only if endPress still finds the view
 * pressed, so leaving the view before the delay passes drops the click. setMarker must be given
 * the window's marker for the background change to be redrawn.
 */
package com.telvimex.GoogleMap_v2;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.Marker;

/**
 * Touch listener for a view inside an info window (touches reach it through MapWrapperLayout). It
 * shows the pressed background while the finger is down, redraws the window so the change shows, and
 * confirms the click shortly after the finger is lifted over the view.
 */
public abstract class InfoWindowElemTouchListener implements View.OnTouchListener {

    /**
     * The view whose width and height decide whether an event counts as inside; event coordinates
     * are read as relative to it.
     */
    private final View view;
    private final Drawable bgDrawableNormal;
    private final Drawable bgDrawablePressed;
    /**
     * Bound to the looper of the thread that builds the listener, so confirmClickRunnable runs on
     * that thread.
     */
    private final Handler handler = new Handler();

    /**
     * May stay null; the background then still changes, but the info window is never asked to
     * redraw.
     */
    private Marker marker;
    /**
     * True from a down inside the view until the next endPress; it blocks a second startPress and
     * lets a press confirm at most one click.
     */
    private boolean pressed = false;

    public InfoWindowElemTouchListener(View view, Drawable bgDrawableNormal, Drawable bgDrawablePressed) {
        this.view = view;
        this.bgDrawableNormal = bgDrawableNormal;
        this.bgDrawablePressed = bgDrawablePressed;
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Both ends of each range are inclusive, so an event exactly on the right or bottom edge
        // still counts as inside.
        if (0 <= event.getX() && event.getX() <= view.getWidth() && 0 <= event.getY() && event.getY() <= view.getHeight()) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    startPress();
                    break;
                // The click is confirmed a little later so the pressed state is seen.
                case MotionEvent.ACTION_UP:
                    // If the finger leaves or a cancel arrives before the 150 ms pass, endPress
                    // clears pressed and the runnable finds nothing to confirm.
                    handler.postDelayed(confirmClickRunnable, 150);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    endPress();
                    break;
                default:
                    break;
            }
        } else {
            // The finger left the view.
            endPress();
        }
        // The event is never reported as consumed here, whatever the action.
        return false;
    }

    private void startPress() {
        if (!pressed) {
            pressed = true;
            // Drops a confirmation still pending from an earlier up, so a new press starts with no
            // click queued.
            handler.removeCallbacks(confirmClickRunnable);
            view.setBackground(bgDrawablePressed);
            if (marker != null) {
                marker.showInfoWindow();
            }
        }
    }

    /**
     * Returns true only when a press was active; the runnable relies on this to tell whether the
     * click still stands.
     */
    private boolean endPress() {
        if (pressed) {
            pressed = false;
            handler.removeCallbacks(confirmClickRunnable);
            view.setBackground(bgDrawableNormal);
            if (marker != null) {
                marker.showInfoWindow();
            }
            return true;
        }
        return false;
    }

    private final Runnable confirmClickRunnable = new Runnable() {
        @Override
        public void run() {
            if (endPress()) {
                onClickConfirmed(view, marker);
            }
        }
    };

    /** Called when the view inside the info window was clicked. */
    protected abstract void onClickConfirmed(View v, Marker marker);
}
