/*
 * Stand-in for Google Play services' Api (Play services are not on a Robolectric device; the places API is not served at all).
 * Names an API that a GoogleApiClient is built with.
 */
package com.google.android.gms.common.api;

public final class Api<O> {

    private final String name;

    public Api(String name) {
        this.name = name;
    }
}
