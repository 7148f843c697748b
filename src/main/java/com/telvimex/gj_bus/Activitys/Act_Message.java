/*
 * Shows a received push message as a dialog in a window with no title that keeps the screen on,
 * and reports the view to a server. onCreate reads a PushMessage_Bean from the intent and finishes
 * at once when it is missing. Otherwise showPushDialog builds the dialog and, for a message with a
 * uid, starts ViewCountTask. The negative-button, code-message and cancel callbacks all close
 * through dismissNotification, which clears the notification, posts to an IntroHandler and
 * finishes the activity.
 */
package com.telvimex.gj_bus.Activitys;

import android.app.Activity;
import android.app.NotificationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.telvimex.gj_bus.GCM.PushMessage_Bean;
import com.telvimex.gj_bus.My_Application;
import com.telvimex.gj_bus.R;
import com.telvimex.gj_bus.callback.DialogCallback;
import com.telvimex.gj_bus.callback.IntroHandler;
import com.telvimex.gj_bus.fragment.PushDialogs;
import com.telvimex.gj_bus.fragment.PushDialogs.PushDialogBuilder;
import com.telvimex.util.AppLog;
import com.telvimex.util.CommonUtils;
import com.telvimex.util.NavigationHelper;
import com.telvimex.util.RemoteClient;

import java.io.IOException;

public class Act_Message extends FragmentActivity implements DialogCallback {

	private static final String TAG = Act_Message.class.getSimpleName();
	
	private Activity activity;
	private CommonUtils commonUtils;
	private NavigationHelper navigationHelper;
	
    private Tracker tracker;
    private ViewCountTask viewCountTask;
    
    @Override
    protected void onResume() {
    	super.onResume();
    	if (tracker != null) {
			// Set screen name.
			String screenName = "Message";
			tracker.setScreenName(screenName);

			// Send a screen view.
			tracker.send(new HitBuilders.ScreenViewBuilder().build());
		}
    }
    
    @Override
    protected void onDestroy() {
    	if (viewCountTask != null && viewCountTask.getStatus() != AsyncTask.Status.FINISHED) {
    		viewCountTask.cancel(true);
		}
    	
    	super.onDestroy();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	// 타이틀 바를 감추기 위함임.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	
    	tracker = ((My_Application)Act_Message.this.getApplication()).getTracker();
    	
    	activity = Act_Message.this;
		commonUtils = CommonUtils.getInstance();
		navigationHelper = new NavigationHelper();
		
		Bundle extras = getIntent().getExtras();
		if ( extras != null ) {
			// The bundle needs the app's class loader to unparcel PushMessage_Bean, because the
			// framework's default loader may not find app classes.
			extras.setClassLoader(PushMessage_Bean.class.getClassLoader());
			PushMessage_Bean messageBean = extras.getParcelable("key_notification_message");
			if (messageBean != null) {
				showPushDialog(messageBean);
			} else {
				finish();
			}
		} else {
			finish();
		}
    }
    
	private void showPushDialog(PushMessage_Bean messageBean) {
		PushDialogBuilder pushDialogBuilder = PushDialogs.createBuilder(this, getSupportFragmentManager(), messageBean);
		
		// A message with a URL gets a detail button and a close button, and one without a URL gets
		// a single close button. Both use request code 1, the only code the button callbacks act
		// on.
		if (commonUtils.isNotNullOrEmpty(messageBean.getUrl())) {
			pushDialogBuilder.setPositiveButtonText(R.string.str_show_detail);
			pushDialogBuilder.setNegativeButtonText(R.string.str_close);
			pushDialogBuilder.setRequestCode(1);
			
		} else {
			pushDialogBuilder.setPositiveButtonText(R.string.str_close);
			pushDialogBuilder.setRequestCode(1);
		}
		
		pushDialogBuilder.show();
		
		// The view count is requested only for a non-empty uid, right after the dialog is shown.
		if (commonUtils.isNotNullOrEmpty(messageBean.getUid())) {
			String messageUid = messageBean.getUid();
			loadViewCount(messageUid);
		}
	}

	@SuppressWarnings("incomplete-switch")
	@Override
    public void onNegativeButtonClicked(int requestCode) {
        switch (requestCode) {
            case 1:
            	dismissNotification();
                break;
        }
    }
	
	@SuppressWarnings("incomplete-switch")
	@Override
	public void onCodeMessage(int requestCode, String codeMessage) {
		switch (requestCode) {
	        case 1:
	        	navigationHelper.startMobileWebActivity(activity, codeMessage);
	        	dismissNotification();
	            break;
		}
	}
	
	@Override
	public void onDialogCancelled(int requestCode) {
		dismissNotification();
	}

	@Override
	public void onNeutralButtonClicked(int requestCode) {
		
	}
    
    private void dismissNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Removes the notification posted with id 1200, then posts empty message 0 through an
        // IntroHandler built with 52. finish comes last.
        notificationManager.cancel ( 1200 );
        
        new IntroHandler(52).sendEmptyMessage(0);
        
        finish();
    }
    
	private void loadViewCount(String messageUid) {
		// The uid is appended as the uid query parameter of the count page.
		String dataUrl = "http://push.transit.example/push/view_count.html?uid=" + messageUid;
		
		viewCountTask = new ViewCountTask();
		viewCountTask.execute(new String[ ] { dataUrl });
	}
	
	private class ViewCountTask extends AsyncTask<String, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params) {
			String loadUrl = params[0];
			Void result = null;
			
			AppLog.logDebug(TAG, "ViewCountUpAsyncTask > " + loadUrl );
			
			RemoteClient remoteClient = new RemoteClient();
			
			try {
				// The response text is discarded, and an IOException is only logged, so a failed
				// count never reaches the user.
				remoteClient.fetchText ( loadUrl );
				
			} catch (IOException e) {
				AppLog.logException(TAG, "getServerCodeCount Data Error > ", e);
			}
			
			return result;
		}

		@Override
		protected void onPostExecute(Void result) {
			onCountDone(result);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		
		protected void onCountDone(Void result) {
			
		}
	}
}
