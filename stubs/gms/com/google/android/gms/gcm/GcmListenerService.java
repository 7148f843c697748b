/*
 * Stand-in for Google Play services' GcmListenerService (Play services are not on a Robolectric device, and GCM/InstanceID are not served at all).
 * Whoever plays Google's part starts the service with an intent whose extras are the message: the
 * service hands them to onMessageReceived(from, extras) on a worker thread, as the real one does ("from"
 * is taken out of the extras), then stops itself.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

public abstract class GcmListenerService extends Service {

    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        final Bundle extras = intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();
        final String from = extras.getString("from");
        extras.remove("from");
        final Handler main = new Handler(Looper.getMainLooper());
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Every intent comes here; the real service routes by message_type, sending
                    // deleted, sent and send-error messages to other callbacks.
                    onMessageReceived(from, extras);
                } finally {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            stopSelf(startId);
                        }
                    });
                }
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
