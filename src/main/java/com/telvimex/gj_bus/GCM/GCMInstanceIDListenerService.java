package com.telvimex.gj_bus.GCM;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class GCMInstanceIDListenerService extends InstanceIDListenerService {


    /**
     * Called if InstanceID token is updated; restarts the registration service.
     */
    @Override
    public void onTokenRefresh() {
    	
        // Fetch updated Instance ID token.
        Intent intent = new Intent(this, GCMRegistrationIntentService.class);
        // The old token is no longer valid, so the registration service fetches a new one and
        // registers it with the push server again.
        startService(intent);
    }
}
