/*
 * Turns each incoming GCM data message into a system notification. onMessageReceived copies the
 * bundle's string entries into a PushMessage_Bean and hands it to showNotification, which builds
 * text, an optional downloaded big picture, and either an immediate message screen or a tap
 * target. Every notification is posted under one constant ID, so a new message replaces the one
 * already shown.
 */
package com.telvimex.gj_bus.GCM;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.Html;

import com.squareup.picasso.Picasso;
import com.google.android.gms.gcm.GcmListenerService;
import com.telvimex.gj_bus.Activitys.Act_Intro;
import com.telvimex.gj_bus.Activitys.Act_Message;
import com.telvimex.gj_bus.My_Application;
import com.telvimex.gj_bus.R;
import com.telvimex.util.AppLog;
import com.telvimex.util.CommonUtils;

import java.io.IOException;

public class GCMListenerService extends GcmListenerService {

	private static final String TAG = "GCMListenerService";

	/**
	 * One shared helper instance, used here only for its null-or-empty string checks.
	 */
	private static CommonUtils util = CommonUtils.getInstance();

	/**
	 * Called when message is received.
	 *
	 * @param from SenderID of the sender.
	 * @param extra Data bundle containing message data as key/value pairs.
	 */
	@Override
	public void onMessageReceived(String from, Bundle extra) {
		
		AppLog.logDebug(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>> : onMessageReceived ");

		// Any exception while reading the bundle or building the notification is logged here, and
		// that message is dropped without a notification.
		try {
			PushMessage_Bean messageBean = new PushMessage_Bean();

			// A key missing from the bundle yields null, which showNotification replaces with ""
			// or with the title.
			messageBean.setType(extra.getString("type"));
			messageBean.setUid(extra.getString("uid"));
			messageBean.setTopic(extra.getString("topic"));
			messageBean.setTitle(extra.getString("title"));
			messageBean.setMsg(extra.getString("msg"));
			messageBean.setUrl(extra.getString("url"));
			messageBean.setImageUrl(extra.getString("image_url"));
			messageBean.setBigImageUrl(extra.getString("big_image_url"));

			showNotification(messageBean);

		} catch (Exception e) {
			AppLog.logException(TAG, "Error : ", e);
		}
	}

	private void showNotification(final PushMessage_Bean bean) {

		if (bean != null) {

			NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());
			builder.setSmallIcon(getNotificationIcon());
			// The ticker prefers the topic and falls back to the title, which may itself be null.
			builder.setTicker((util.isNotNullOrEmpty(bean.getTopic())) ? bean.getTopic() : bean.getTitle());
			builder.setContentTitle((util.isNotNullOrEmpty(bean.getTitle())) ? bean.getTitle() : "");
			// The message is parsed as HTML, so tags in it show as styled text rather than as raw
			// markup.
			builder.setContentText((util.isNotNullOrEmpty(bean.getMsg())) ? Html.fromHtml(bean.getMsg()) : "");
			builder.setWhen(System.currentTimeMillis());

			builder.setDefaults(Notification.DEFAULT_ALL);
			builder.setAutoCancel(true);

			// The big text style is set first and stays in place unless the big picture below
			// downloads.
			NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();

			bigStyle.bigText((util.isNotNullOrEmpty(bean.getMsg())) ? Html.fromHtml(bean.getMsg()) : "");
			builder.setStyle(bigStyle);


			String largeImageUrl = bean.getBigImageUrl();

			if (util.isNotNullOrEmpty(largeImageUrl)) {
				NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();

				try {
					// Picasso's get() downloads synchronously, so this blocks the calling thread
					// until the image arrives or the load fails.
					Bitmap returnedBitmap = Picasso.with(getApplicationContext()).load(largeImageUrl).get();

					if (returnedBitmap != null) {
						bigPictureStyle.bigPicture(returnedBitmap);
						bigPictureStyle.setSummaryText((util.isNotNullOrEmpty(bean.getMsg())) ? Html.fromHtml(bean.getMsg()) : "");
						builder.setStyle(bigPictureStyle);
						// Maximum priority is set only when a picture was attached; text-only
						// messages keep the builder's default priority.
						builder.setPriority(Notification.PRIORITY_MAX);
					}

				} catch (IOException e) {
					AppLog.logException(TAG, "Failed to bigLargeIcon : ", e);
				}
			}


			// While the popup is shown, the message screen opens at once and the notification gets
			// no content intent.
			if (My_Application.isPopupShown()) {
				Intent pushInfoIntent = new Intent(GCMListenerService.this, Act_Message.class);
				pushInfoIntent.putExtra("key_notification_message", bean);
				// NEW_TASK is required because this activity is started from a Service context,
				// not from an activity.
				pushInfoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(pushInfoIntent);
			} else {
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				// Built like a launcher start aimed at the intro screen, with the whole bean
				// attached as a Parcelable extra.
				intent.setComponent(new ComponentName(this, Act_Intro.class));
				intent.putExtra("key_notification_message", bean);
				// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces
				// its extras, so the tap always carries the newest message.
				builder.setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
			}

			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.notify(1200, builder.build());

		}
	}

	private int getNotificationIcon() {
		// Lollipop (API 21) and later get ic_stat_bus; older versions get ic_stat_gcm.
		boolean useWhiteIcon = (Build.VERSION.SDK_INT >=
                Build.VERSION_CODES.LOLLIPOP);
		return useWhiteIcon ? R.drawable.ic_stat_bus : R.drawable.ic_stat_gcm;
	}
}
