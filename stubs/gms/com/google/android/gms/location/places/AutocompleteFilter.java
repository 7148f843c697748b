/*
 * Stand-in for Google Play services' AutocompleteFilter (Play services are not on a Robolectric device, and the places API is not served at all).
 * The app passes no filter (null), so the stand-in has nothing to filter by.
 */
package com.google.android.gms.location.places;

public final class AutocompleteFilter {

    private AutocompleteFilter() {
    }
}
