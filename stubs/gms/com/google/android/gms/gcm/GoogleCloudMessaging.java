/*
 * Stand-in for Google Play services' GoogleCloudMessaging (Play services are not on a Robolectric device, and GCM/InstanceID are not served at all).
 * Holds the scope under which InstanceID hands out GCM tokens.
 */
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {

    public static final String INSTANCE_ID_SCOPE = "GCM";

    private GoogleCloudMessaging() {
    }
}
