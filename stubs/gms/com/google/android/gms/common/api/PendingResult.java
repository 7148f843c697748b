/*
 * Stand-in for Google Play services' PendingResult (Play services are not on a Robolectric device).
 * The stand-in APIs answer at once, so the result is there when this is made: await returns it and
 * setResultCallback hands it to the callback straight away.
 */
package com.google.android.gms.common.api;

import java.util.concurrent.TimeUnit;

public final class PendingResult<R> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public R await(long time, TimeUnit unit) {
        // Allowed on the UI thread here; the real await throws.
        return result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }
}
