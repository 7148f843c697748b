/*
 * Stand-in for Google Play services' InstanceIDListenerService (Play services are not on a Robolectric device, and GCM/InstanceID are not served at all).
 * Google starts it when the app's tokens must be refreshed; being started calls onTokenRefresh, then
 * the service stops itself.
 */
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class InstanceIDListenerService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
