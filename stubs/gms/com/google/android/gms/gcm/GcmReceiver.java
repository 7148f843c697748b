/*
 * Stand-in for Google Play services' GcmReceiver (Play services need a device; Robolectric has none,
 * and gcm is not served). It receives a push message broadcast (c2dm RECEIVE) and hands it, with its
 * extras, to this app's service for that action, the app's GcmListenerService.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class GcmReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent message = new Intent(intent.getAction()).setPackage(context.getPackageName());
        if (intent.getExtras() != null) message.putExtras(intent.getExtras());
        startWakefulService(context, message);
    }
}
