/*
 * Stand-in for Google Play services' ResultCallback (Play services are not on a Robolectric device).
 * Receives the result of a PendingResult.
 */
package com.google.android.gms.common.api;

public interface ResultCallback<R> {

    void onResult(R result);
}
