/*
 * Bridges a repeating AlarmManager broadcast to StationLine_Alarm_Service. As a
 * WakefulBroadcastReceiver it holds a wake lock until the service calls completeWakefulIntent.
 * scheduleRepeatingAlarm packs the search and a per-alarm id into the broadcast, and onReceive
 * forwards that same intent, extras included, to the service.
 */
package com.telvimex.gj_bus.AlarmService;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.telvimex.gj_bus.Bean.Search_Bean;

public class StationLine_Alarm_Receiver extends WakefulBroadcastReceiver {

	private static final String TAG = StationLine_Alarm_Receiver.class.getSimpleName();
	/**
	 * Created lazily by getInstance; each schedule call overwrites alarmManager and pendingIntent,
	 * so they refer only to the latest alarm.
	 */
	public static StationLine_Alarm_Receiver instance;
	private AlarmManager alarmManager;
	private PendingIntent pendingIntent;

	public static synchronized StationLine_Alarm_Receiver getInstance() {
		if (instance == null) {
			instance = new StationLine_Alarm_Receiver();
		}
		return instance;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		ComponentName componentName = new ComponentName(context.getPackageName(), StationLine_Alarm_Service.class.getName());
		// setComponent retargets the received intent, so the service gets its extras unchanged.
		startWakefulService(context, intent.setComponent(componentName));
	}

	public void scheduleRepeatingAlarm(Context context, int intervalMinutes, Search_Bean searchBean) {
		alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The current time truncated to an int serves as the request code, giving each alarm its
		// own PendingIntent, and travels in the extras for use as the notification id.
		int pendingIntentId = (int) System.currentTimeMillis();
		Intent intent = new Intent(context, StationLine_Alarm_Receiver.class);
		intent.putExtra("search_data_key", searchBean);
		intent.putExtra("pendingintent_id_data_key", pendingIntentId);
		pendingIntent = PendingIntent.getBroadcast(context, pendingIntentId, intent, 0);
		
		// For example, 5 minutes gives 5 * 60 * 1000 = 300000 ms; the first alarm fires one
		// interval from now.
		long intervalMillis = intervalMinutes * 60 * 1000;
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + intervalMillis, intervalMillis, pendingIntent);
	}
}
