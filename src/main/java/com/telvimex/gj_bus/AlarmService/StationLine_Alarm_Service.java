/*
 * Handles each alarm broadcast by reading the saved search and alarm id, then requesting arrival
 * info for the chosen line at that stop. If the answer contains an arrival, it opens
 * Act_Alarm_Station_Line and posts a notification keyed by the alarm id. Control runs
 * onHandleIntent, fetchArrivalInfo, ArrivalInfoTask.requestArrivalInfo, deliverResult,
 * onArrivalInfoLoaded and then showNotification, all on the service's worker thread. The
 * receiver's wake lock is released at the end of onHandleIntent whatever the outcome.
 */
package com.telvimex.gj_bus.AlarmService;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.telvimex.gj_bus.Activitys.Act_Alarm_Station_Line;
import com.telvimex.gj_bus.Bean.ArrivalInfo_Item_Bean;
import com.telvimex.gj_bus.Bean.ArrivalResult_Bean;
import com.telvimex.gj_bus.Bean.Search_Bean;
import com.telvimex.gj_bus.R;
import com.telvimex.gj_bus.parser.ArrivalXmlParser;
import com.telvimex.util.CommonUtils;
import com.telvimex.util.NavigationHelper;

public class StationLine_Alarm_Service extends IntentService {
	
	/*--------------------------------------------------------------------------
   멤버 변수 정의
   ---------------------------------------------------------------------------*/
	private NotificationManager notificationManager;
	/**
	 * The task is called directly and never executed, so its status stays PENDING and
	 * cancelArrivalTask calls cancel(true) on it.
	 */
	private ArrivalInfoTask arrivalTask;
	
	
	/*--------------------------------------------------------------------------
   메소드 정의
   ---------------------------------------------------------------------------*/
	public StationLine_Alarm_Service() {
		super("StationLine_Alarm_Service");
	}
	
	@Override
  protected void onHandleIntent(Intent intent) {
	  Bundle bundle = intent.getExtras();
	  if (bundle != null) {
	  	Search_Bean searchBean = bundle.getParcelable("search_data_key");
	  	// Bundle.getInt yields 0 when the key is missing.
	  	int pendingIntentId = bundle.getInt("pendingintent_id_data_key");
	  	// Without a search nothing is fetched, but the wake lock below is still released.
	  	if(searchBean != null) {
	  		fetchArrivalInfo(searchBean, pendingIntentId);
	  	}
	  }
	  
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		StationLine_Alarm_Receiver.completeWakefulIntent(intent);
	}
	
	private void showNotification(Search_Bean searchBean, ArrivalInfo_Item_Bean arrivalItem, int pendingIntentId) {
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// For example, a line name of 1 and a remaining time of 5 give "『 1 』 : 5 후 도착".
		String message = "『 " + arrivalItem.getLineName() + " 』 : " + arrivalItem.getRemainMin() + " 후 도착";
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
		.setSmallIcon(getNotificationIcon())
		.setContentTitle("버스 알림")
		.setContentText(message)
		.setStyle(new NotificationCompat.BigTextStyle().bigText("버스 알림"))
		.setTicker(message)
		.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND).setAutoCancel(true);
		
		// The screen gets the search and the alarm id under the same keys the receiver used, plus
		// the arrival item.
		Bundle bundle = new Bundle();
		bundle.putParcelable("search_data_key", searchBean);
		bundle.putParcelable("arrival_info_item_data_key", arrivalItem);
		bundle.putInt("pendingintent_id_data_key", pendingIntentId);
		Intent actIntent = new Intent(getBaseContext(), Act_Alarm_Station_Line.class);
		actIntent.putExtras(bundle);
		// A service has no activity task of its own, so starting an activity from it needs
		// FLAG_ACTIVITY_NEW_TASK.
		actIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The screen opens at once; the notification below reopens it when tapped.
		startActivity(actIntent);
		
		// The alarm's id as request code gives each alarm its own PendingIntent, so tapping a
		// notification opens that alarm's latest extras.
		PendingIntent contentIntent = PendingIntent.getActivity(this, pendingIntentId, actIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(contentIntent);
		
		// Using the alarm id as the notification id means a later firing of the same alarm
		// replaces its earlier notification rather than stacking a new one.
		notificationManager.notify(pendingIntentId, builder.build());
		stopSelf();
	}
	
	private void fetchArrivalInfo(Search_Bean searchBean, int pendingIntentId) {
		CommonUtils commonUtils = CommonUtils.getInstance();
		NavigationHelper navHelper = new NavigationHelper();
		
		String stationId = searchBean.getStationId();
		String lineId = searchBean.getLineId();
		String arrivalUrl;
		
		// A null or empty stop id, line id or query string ends the work quietly, with no request
		// and no notification.
		if (!commonUtils.isNotNullOrEmpty(stationId)) {
			return;
		}
		if (!commonUtils.isNotNullOrEmpty(lineId)) {
			return;
		}
		arrivalUrl = navHelper.buildBusStopQuery(stationId);
		if (!commonUtils.isNotNullOrEmpty(arrivalUrl)) {
			return;
		}
		
		String[] params = new String[2];
		// params[0] is the arrival endpoint with the stop query appended, and params[1] is the
		// line whose arrival is picked out of the answer.
		params[0] = "http://api.gwangju.go.kr/xml/arriveInfo" + arrivalUrl;
		params[1] = lineId;
		arrivalTask = new ArrivalInfoTask(searchBean, pendingIntentId);
		// onHandleIntent already runs on a worker thread, so the request runs here and the wake lock
		// is released only after its result is handled.
		arrivalTask.deliverResult(arrivalTask.requestArrivalInfo(params));
	}
	
	/**
	 * 도착 정보가 있으면 알림을 띄우고 작업을 정리함
	 * @param arrivalResult
	 */
	private void onArrivalInfoLoaded(Search_Bean searchBean, ArrivalResult_Bean arrivalResult, int pendingIntentId) {
		// A null result, or one with no arrival for the line, posts nothing, but cleanup still
		// runs.
		if (arrivalResult != null) {
			if (arrivalResult.getArrivalInfo() != null) {
				showNotification(searchBean, arrivalResult.getArrivalInfo(), pendingIntentId);
			}
		}
		cancelArrivalTask();
	}
	
	private void cancelArrivalTask() {
		if (arrivalTask != null) {
			// Cancels only a task that has not finished.
			if (arrivalTask.getStatus() != AsyncTask.Status.FINISHED) {
				arrivalTask.cancel(true);
			}
		}
	}
	
	private int getNotificationIcon() {
		// Lollipop and later get ic_stat_bus; older versions get ic_stat_gcm.
		boolean useLollipopIcon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
		return useLollipopIcon ? R.drawable.ic_stat_bus : R.drawable.ic_stat_gcm;
	}
	
	
	/*--------------------------------------------------------------------------
   내부 클래스 정의
   ---------------------------------------------------------------------------*/
	/**
	 * 0: Bus Arrival URL
	 */
	class ArrivalInfoTask extends AsyncTask<String, Void, ArrivalResult_Bean> {
		
		private Search_Bean searchBean;
		private int pendingIntentId;
		
		public ArrivalInfoTask(Search_Bean searchBean, int pendingIntentId) {
			this.searchBean = searchBean;
			this.pendingIntentId = pendingIntentId; 
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
		}
		
		@Override
		protected ArrivalResult_Bean doInBackground(String... urls) {
			return requestArrivalInfo(urls);
		}
		
		@Override
		protected void onPostExecute(ArrivalResult_Bean result) {
			deliverResult(result);
		}
		
		protected ArrivalResult_Bean requestArrivalInfo(String... urls) {
			// Expects at least two elements, the full URL and then the line id; fewer throws
			// ArrayIndexOutOfBoundsException.
			String url = urls[0];
			String lineId = urls[1];
			// A cancelled task returns null, which onArrivalInfoLoaded treats the same as no
			// arrival.
			if (!isCancelled()) {
				ArrivalXmlParser parser = new ArrivalXmlParser(getBaseContext());
				return parser.parseArrivalsByLine(url, lineId);
			}
			return null;
		}
		
		protected void deliverResult(ArrivalResult_Bean result) {
			onArrivalInfoLoaded(searchBean, result, pendingIntentId);
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}
}
