/*
 * Stand-in for Google Play services' Status (Play services are not on a Robolectric device).
 * The status code of a call; 0 and below mean success, as in the real library.
 */
package com.google.android.gms.common.api;

public final class Status {

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isSuccess() {
        return statusCode <= 0;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + statusCode + "}";
    }
}
