/*
 * Registers this install for push messages. The IntentService fetches an InstanceID token, posts
 * it with device details to the push server, subscribes the token to each topic, and then records
 * the outcome in the default shared preferences. Whatever happens, it ends by sending the local
 * "registrationComplete" broadcast so waiting screens can react. registerDevice retries the server
 * post with a growing delay, and its final failure reaches onHandleIntent's catch.
 */
package com.telvimex.gj_bus.GCM;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.telvimex.gj_bus.Bean.HttpParam;
import com.telvimex.gj_bus.My_Application;
import com.telvimex.util.AppLog;
import com.telvimex.util.RemoteClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

public class GCMRegistrationIntentService extends IntentService {

    /**
     * Each entry is subscribed as "/topics/" plus its name; the list currently holds one topic.
     */
    private static final String[] TOPICS = { "global" };
    /**
     * Used only to add random jitter to the first retry delay in registerDevice.
     */
    private static final Random random = new Random();

    /**
     * The string names the worker thread the IntentService creates.
     */
    public GCMRegistrationIntentService() {
        super("GCMRegistrationIntentService");
    }

    /**
     * Runs on the IntentService worker thread, one intent at a time, so the blocking network calls
     * here stay off the main thread.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
    	
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        AppLog.logDebug("GCMRegistrationIntentService","sharedPreferences "+sharedPreferences);

        try {
                InstanceID instanceID = InstanceID.getInstance(this);

                // getToken does network I/O and can throw, which skips every step below and lands
                // in the catch.
                String token = instanceID.getToken("YOUR_GCM_SENDER_ID",GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);

                // The steps that follow run in order and any exception stops the rest: a failed
                // server registration skips the topic subscription, the true flag and the stored
                // token.
                AppLog.logDebug("GCMRegistrationIntentService","GCM Registration Token: " + token);

                // (Re)register the token.
                registerDevice(token);

                // (Re)subscribe the subscription topics.
                subscribeToTopics(token);

                // Save the flag indicating that the token has been
                // exposed successfully.
                sharedPreferences.edit().putBoolean("sentTokenToServer", true).apply();

                // Store the token in shared preferences so that
                // it will persist across runs of the application.
                saveRegistrationId(this,token);
        } catch (Exception e) {
        	// Reached on any failure, including the IOException registerDevice throws after its
        	// last try; the flag is written as false for this run.
        	AppLog.logException("GCMRegistrationIntentService","Failed to complete token refresh", e);
            sharedPreferences.edit().putBoolean("sentTokenToServer", false).apply();
        }

        // Notify UI that registration has completed.
        Intent registrationComplete = new Intent("registrationComplete");

        // 로컬 브로드캐스트를 보냅니다.
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    /**
     * Posts the token and device details to the push server, up to three tries. Returns on success;
     * throws the last IOException, or one when no try got the success body.
     */
    private void registerDevice(String token) throws IOException {
        String uid = My_Application.getAppDeviceId();
        // PushPrefs returns "X" when no state was ever stored.
        String pushYn =  PushPrefs.getPushState(this);
        String message = null;
        String result = null;
        String serverUrl = null;
        String pushStatus = "disable";


        // pushStatus becomes "enable" only for a stored "Y" in any case, for example "y"; "X",
        // empty, the text "null" or any other value leaves "disable".
        if (!TextUtils.isEmpty(pushYn) && !pushYn.equals("null")) {

            if(pushYn.equalsIgnoreCase("Y")){
                pushStatus = "enable";
            }
        }
        
        serverUrl = "https://push.transit.example/app/device_register.html/";
        AppLog.logDebug("GCMRegistrationIntentService","serverUrl : "+serverUrl+" push_check : "+pushYn);

        // Sent as multipart form fields in this order; badge_num is always "0".
        ArrayList<HttpParam> listHttpParam = new ArrayList<HttpParam>();
        listHttpParam.add(new HttpParam("account_id", My_Application.getAccountName(this)));
        listHttpParam.add(new HttpParam("device_id", uid));
        listHttpParam.add(new HttpParam("reg_id", token));
        listHttpParam.add(new HttpParam("device_type", "Android"));
        listHttpParam.add(new HttpParam("device_model", Build.MODEL));
        listHttpParam.add(new HttpParam("device_version", My_Application.getSdkVersion()));
        listHttpParam.add(new HttpParam("app_name", "Sample_Bus"));
        listHttpParam.add(new HttpParam("app_version", My_Application.getVersionName(this) ));
        listHttpParam.add(new HttpParam("push_status", pushStatus));
        listHttpParam.add(new HttpParam("badge_num", "0"));
        
        AppLog.logDebug("GCMRegistrationIntentService","account_id="+My_Application.getAccountName(this)+"&device_id="+uid+"&reg_id="+token+"&push_status="+pushStatus);

        // nextInt(1000) gives 0 to 999, so the first wait is 1000 to 1999 ms, for example 1500 ms.
        long backoff = 1000 + random.nextInt(1000);

        RemoteClient remoteClient = new RemoteClient();

        // Up to three tries; a body other than "1" (including empty or "null") goes straight to
        // the next try with no wait, and only an IOException sleeps first.
        for (int i = 1; i <= 3; i++) {
            try {

                result = remoteClient.postMultipart("https://push.transit.example/app/device_register.html", listHttpParam, RemoteClient.euckrTextType);

                AppLog.logDebug("GCMRegistrationIntentService", "register result : " + result);
                if (!TextUtils.isEmpty(result) && !result.equals("null")) {
	                // Only the exact body "1" counts as success; the Korean message is only
	                // logged.
	                if (result.equals("1")) {
	                	message = "기기가 등록 되었습니다.";
	                	AppLog.logDebug("GCMRegistrationIntentService", "message : " + message);
	                	return;
	                } 
                }
            }  catch (IOException e) {
            	// On the third IOException it rethrows at once, without sleeping.
            	if (i == 3) {
            		throw e;
            	}
            	
                try {
                    Thread.sleep(backoff);
                } catch (InterruptedException e1) {
                    // Restores the interrupt status that catching InterruptedException cleared;
                    // the loop still goes on to the next try.
                    Thread.currentThread().interrupt();
                }
                // increase backoff exponentially
                backoff *= 2;
            }            
        }
        // Reached after three tries that returned without "1"; result holds the last body, which
        // may be null.
        throw new IOException("register result : " + result);
    }    
    
    /**
     * Stores the registration ID and the app versionCode in the application's
     * {@code SharedPreferences}.
     *
     * @param context application's context.
     * @param regId registration ID
     */
    private void saveRegistrationId(Context context, String regId) {
    	// Uses the application context's default preferences whatever context is passed; context
    	// is used only to read the version code.
    	SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        int appVersion = My_Application.getVersionCode(context);

        AppLog.logDebug("GCMRegistrationIntentService", "Saving regId on app version " + appVersion);
        AppLog.logDebug("GCMRegistrationIntentService", "Saving regId  " + regId);

        // The token and the version code go in two separate apply calls, each queued as its own
        // write.
        sharedPreferences.edit().putString("registration_id", regId).apply();
        sharedPreferences.edit().putInt("appVersion", appVersion).apply();

    }

    /**
     * Subscribe to any GCM topics of interest, as defined by the TOPICS constant.
     *
     * @param token GCM token
     * @throws IOException if unable to reach the GCM PubSub service
     */
    
    private void subscribeToTopics(String token) throws IOException {
        // Each subscribe blocks on the network; a failure stops the remaining topics and
        // propagates to onHandleIntent's catch.
        GcmPubSub pubSub = GcmPubSub.getInstance(this);
        for (String topic : TOPICS) {
            pubSub.subscribe(token, "/topics/" + topic, null);
        }
    }    
    
}
