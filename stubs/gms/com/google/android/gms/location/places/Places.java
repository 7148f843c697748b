/*
 * Stand-in for Google Play services' Places (Play services are not on a Robolectric device, and the places API is not served at all).
 * The entry points of the places API.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;

public final class Places {

    public static final Api<Void> GEO_DATA_API = new Api<Void>("Places.GEO_DATA_API");

    public static final GeoDataApi GeoDataApi = new GeoDataApi();

    private Places() {
    }
}
