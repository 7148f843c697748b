/*
 * Stand-in for Google Play services' GoogleApiClient (Play services are not on a Robolectric device).
 * A client that is connected between connect() and disconnect(); its connect never fails, so a
 * failure listener given to the builder is never called.
 */
package com.google.android.gms.common.api;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private boolean connected;

    GoogleApiClient() {
    }

    public void connect() {
        // Connected at once; the real connect is asynchronous, so isConnected stays false until
        // its callbacks run.
        connected = true;
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public static final class Builder {

        public Builder(Context context) {
        }

        public Builder addApi(Api<?> api) {
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
