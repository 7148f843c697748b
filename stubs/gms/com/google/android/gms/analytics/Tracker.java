/*
 * Stand-in for Google Play services' Tracker (Play services are not on a Robolectric device).
 * Keeps every hit it is sent, with the screen name set at that time ("&cd"), readable through getHits().
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private final List<Map<String, String>> hits = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private String screenName;

    Tracker() {
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /** No advertising id exists here; the setting changes nothing. */
    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(params);
        if (screenName != null) {
            hit.put("&cd", screenName);
        }
        hits.add(hit);
    }

    /** Not in the real library: the hits sent so far. */
    public List<Map<String, String>> getHits() {
        return hits;
    }
}
