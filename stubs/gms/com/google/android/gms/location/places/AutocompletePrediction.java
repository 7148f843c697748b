/*
 * Stand-in for Google Play services' AutocompletePrediction (Play services are not on a Robolectric device, and the places API is not served at all).
 * A place that matched the typed text: its name is the primary text and its address the secondary
 * text. The stand-in does not style the matched part, so the CharacterStyle is not used.
 */
package com.google.android.gms.location.places;

import android.text.style.CharacterStyle;

public final class AutocompletePrediction {

    private final Place place;

    AutocompletePrediction(Place place) {
        this.place = place;
    }

    public String getPlaceId() {
        return place.id;
    }

    public CharSequence getFullText(CharacterStyle matchStyle) {
        return place.getName() + ", " + place.getAddress();
    }

    public CharSequence getPrimaryText(CharacterStyle matchStyle) {
        return place.getName();
    }

    public CharSequence getSecondaryText(CharacterStyle matchStyle) {
        return place.getAddress();
    }

    /** Deprecated in the real library; the full text. */
    public String getDescription() {
        return getFullText(null).toString();
    }
}
