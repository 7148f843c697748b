/*
 * Stand-in for Google Play services' GcmPubSub (Play services are not on a Robolectric device, and GCM/InstanceID are not served at all).
 * Records each topic subscription in the app's SharedPreferences file "gcm_pubsub" (topic -> token).
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

public class GcmPubSub {

    private final Context context;

    private GcmPubSub(Context context) {
        this.context = context.getApplicationContext();
    }

    public static GcmPubSub getInstance(Context context) {
        return new GcmPubSub(context);
    }

    public void subscribe(String registrationToken, String topic, Bundle extras) throws IOException {
        if (registrationToken == null || registrationToken.isEmpty()) {
            throw new IllegalArgumentException("Invalid appInstanceToken: " + registrationToken);
        }
        if (topic == null || !topic.matches("/topics/[a-zA-Z0-9-_.~%]{1,900}")) {
            throw new IllegalArgumentException("Invalid topic name: " + topic);
        }
        // Only records locally; the real subscribe is a blocking network call that can throw
        // IOException.
        context.getSharedPreferences("gcm_pubsub", Context.MODE_PRIVATE).edit().putString(topic, registrationToken).apply();
    }
}
