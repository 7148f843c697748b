/*
 * Stand-in for Google Play services' GoogleAnalytics (Play services are not on a Robolectric device).
 * Makes trackers; nothing is sent anywhere, each Tracker keeps its hits.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {

    private static final GoogleAnalytics INSTANCE = new GoogleAnalytics();

    private GoogleAnalytics() {
    }

    public static GoogleAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    /** The tracker's configuration resource (tracking id and the like) means nothing to the stand-in. */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
