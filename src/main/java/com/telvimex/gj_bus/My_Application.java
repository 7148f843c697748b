/*
 * Application subclass that, at process start, runs two background fetches: one parses a banner
 * list into a static list, and the other reads a notice XML and compares its uid with the one kept
 * by PrefsStore to set the static new-notice and popup flags. Static fields hold state shared
 * across the app, such as the device id, the database sessions, the alarm receiver and the flags,
 * reached through static getters and setters. It also offers device id, network, version and
 * account lookups. exitApp closes the sessions, cancels the fetches and starts a thread that kills
 * the package's processes once the app is in the background.
 */
package com.telvimex.gj_bus;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.telvimex.util.AppLog;
import com.telvimex.util.BusDatabase;
import com.telvimex.util.BusDbHelper;
import com.telvimex.util.CommonUtils;
import com.telvimex.util.RemoteClient;
import com.telvimex.gj_bus.AlarmService.StationLine_Alarm_Receiver;
import com.telvimex.gj_bus.Bean.Bus_Arrival_Bean;
import com.telvimex.gj_bus.Bean.Route_Bean;
import com.telvimex.gj_bus.parser.BannerXmlParser;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

/**
 * Application 클래스
 *
 */
public class My_Application extends Application
{
	/*****************************************************************
	 * 변수, 상수 선언
	 *****************************************************************/

	private String logTag = My_Application.class.getSimpleName();

	//알람
	private static StationLine_Alarm_Receiver alarmReceiver;

	//하단 배너
	private static ArrayList<Bus_Arrival_Bean> banners;

	//Google Analytics
	private Tracker tracker;

	//Device ID
	private static String deviceId = null;

	//Flag
	private static boolean popupShown = false;		//새로운 소식이 있다는 팝업이 화면에 표출되었는지 여부
	private static boolean newNotice = false;		//새로운 소식이 있는지 여부
	private static boolean popupNotice = false;		//새로운 소식이 중요하여 팝업을 띄우는지 여부

	//Session(DataBase)
	private static BusDbHelper backgroundSession = null;
	/**
	 * Static, so every component sees the same database handle; in the code here it is assigned
	 * only through setSession and is null until then.
	 */
	private static BusDatabase session = null;

	//AsyncTask
	private BannerTask bannerTask;
	/**
	 * Kept so cancelTasks can stop the fetches started from onCreate; both stay null if a fetch
	 * was never started.
	 */
	private NoticeTask noticeTask;



	//==================================================================
	//Google Analytics Tracker
	//==================================================================

	public synchronized Tracker getTracker()
	{
		// Built lazily on the first call and reused after that; the method is synchronized so two
		// threads calling it first cannot each create a tracker.
		if (tracker == null)
		{
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			tracker = analytics.newTracker(R.xml.global_tracker);

			tracker.enableAdvertisingIdCollection(true);
		}

		return tracker;
	}

	//==================================================================
	//AsyncTask Cancel
	//==================================================================

	@SuppressWarnings("unchecked")
	private void cancelTasks()
	{
		if (bannerTask != null)
		{
			// Only tasks still pending or running are cancelled; cancel(true) may interrupt the
			// worker thread, and the task then reports through onCancelled instead of
			// onPostExecute.
			if (bannerTask.getStatus() != AsyncTask.Status.FINISHED)
			{
				bannerTask.cancel(true);
			}
		}

		if (noticeTask != null)
		{
			if (noticeTask.getStatus() != AsyncTask.Status.FINISHED)
			{
				noticeTask.cancel(true);
			}
		}
	}

	//==================================================================
	//Application Life-Cycle
	//==================================================================

	@Override
	public void onCreate()
	{
		//AsyncTask 클래스를 미리 로드한다.
		try
		{
			// A failure to find the class is ignored, and startup continues either way.
			Class.forName("android.os.AsyncTask");
		}
		catch (ClassNotFoundException e)
		{
		}

		super.onCreate();

		// Both fetches run asynchronously, so onCreate returns before the banners or notice flags
		// are set; getBanners, isNewNotice and isPopupNotice may return null or false until the
		// tasks finish.
		loadBanners();//하단 배너 정보를 가져오기 위함
		checkNewNotice(); //새로운 소식이 있는지 조회

		// Stored statically so getAlarmReceiver hands out this same instance.
		alarmReceiver = StationLine_Alarm_Receiver.getInstance();
	}

	@Override
	public void unregisterOnProvideAssistDataListener(OnProvideAssistDataListener callback)
	{
		super.unregisterOnProvideAssistDataListener(callback);
	}

	@Override
	public void onTerminate()
	{
		super.onTerminate();

	}

	//==================================================================
	//Get & Set
	//==================================================================
	// Not getDeviceId(): Context.getDeviceId() (API 34) is an instance method that a static one
	// cannot hide.
	public static String getAppDeviceId()
	{
		return My_Application.deviceId;
	}

	public static void setDeviceId(String deviceId)
	{
		My_Application.deviceId = deviceId;
	}

	public static boolean isNewNotice()
	{
		return newNotice;
	}

	public static void setNewNotice(boolean newNotice)
	{
		My_Application.newNotice = newNotice;
	}

	public static boolean isPopupNotice()
	{
		return popupNotice;
	}

	public static void setPopupNotice(boolean popupNotice)
	{
		My_Application.popupNotice = popupNotice;
	}

	public static boolean isPopupShown()
	{
		return popupShown;
	}

	public static void setPopupShown(boolean popupShown)
	{
		My_Application.popupShown = popupShown;
	}

	public static BusDatabase getSession()
	{
		return session;
	}

	public static void setSession(BusDatabase session)
	{
		My_Application.session = session;
	}

	public static void endSession()
	{
		if (session != null)
		{
			session.open();
		}
	}

	private void closeSession()
	{
		try
		{
			session.closeDatabase();
		}
		catch (Exception e)
		{
		}
		finally
		{
			if (session != null)
			{
				session.closeDatabase();
			}
		}
	}

	public static BusDbHelper getBackgroundSession()
	{
		return backgroundSession;
	}

	public static void setBackgroundSession(BusDbHelper backgroundSession)
	{
		My_Application.backgroundSession = backgroundSession;
	}

	public static void endBackgroundSession()
	{
		if (backgroundSession != null)
		{
			backgroundSession.open();
		}
	}

	private void closeBackgroundSession()
	{
		try
		{
			backgroundSession.closeDatabase();
		}
		catch (Exception e)
		{
		}
		finally
		{
			if (backgroundSession != null)
			{
				backgroundSession.closeDatabase();
			}
		}
	}

	public static StationLine_Alarm_Receiver getAlarmReceiver()
	{
		return alarmReceiver;
	}

	/**
	 * Null until a banner fetch delivers a non-empty list; setBanners never replaces it with null
	 * or an empty list.
	 */
	public static ArrayList<Bus_Arrival_Bean> getBanners()
	{
		return banners;
	}

	//==================================================================
	//외부에서 접근 가능한 유틸리티 메소드들 - Static
	//==================================================================

	/**
	 * 디바이스 고유 식별 값을 반환
	 *
	 * @param context The Context
	 */
	public String loadOrCreateDeviceId(Context context)
	{
		// Reads the cached id first, so the telephony and settings lookups run only when nothing
		// usable is stored.
		PrefsStore prefsStore = new PrefsStore();

		String rtnDeviceId = prefsStore.getDeviceId(context);

		// An empty string, null or the literal text "null" all count as no cached id.
		if (rtnDeviceId == null || rtnDeviceId.equals("") || rtnDeviceId.equalsIgnoreCase("null"))
		{
			final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

			final String tmDevice, tmSerial, androidId;

			// Prefixing with "" turns a null result into the text "null", so the hashCode calls
			// below never see null.
			tmDevice = "" + tm.getDeviceId();
			tmSerial = "" + tm.getSimSerialNumber();

			androidId = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

			// The UUID's high 64 bits are the Android id's hash widened to long; the low 64 bits
			// put the device id's hash in the top half and OR the SIM serial's hash into the
			// bottom half. For example, hashes of 1 and 2 give low bits 0x0000000100000002.
			final UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());

			if (deviceUuid != null)
			{
				rtnDeviceId = deviceUuid.toString();
			}
			else
			{
				rtnDeviceId = null;
			}

			if (rtnDeviceId == null)
			{
				rtnDeviceId = tmDevice + tmSerial + androidId;
			}

			// The new id is saved so that later calls return the same value from PrefsStore.
			prefsStore.saveDeviceId(context, rtnDeviceId);
		}

		return rtnDeviceId;
	}

	/**
	 * Network 상태 확인
	 *
	 */
	public boolean isNetworkAvailable()
	{
		boolean mobileConnected, wifiConnected, wiMaxConnected;
		mobileConnected = wifiConnected = wiMaxConnected = false;

		final ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		final NetworkInfo mobileNetwork = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		final NetworkInfo wifiNetwork = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		final NetworkInfo wiMaxNetwork = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);

		// A null NetworkInfo, as for a network type the device lacks, leaves that flag false.
		if (mobileNetwork != null)
		{
			mobileConnected = mobileNetwork.isConnected();
		}

		if (wifiNetwork != null)
		{
			wifiConnected = wifiNetwork.isConnected();
		}

		if (wiMaxNetwork != null)
		{
			wiMaxConnected = wiMaxNetwork.isConnected();
		}

		// True when any one of mobile, Wi-Fi or WiMAX is connected.
		return (mobileConnected || wifiConnected || wiMaxConnected);
	}

	/**
	 * Application VersionName 얻어오기
	 */
	public static String getVersionName(Context context)
	{
		// A package lookup failure yields "" here, while getVersionCode throws instead.
		String versionName = "";

		try
		{
			final PackageInfo appInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

			versionName = appInfo.versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
		}

		return versionName;
	}

	/**
	 * Application VersionCode 얻어오기
	 */
	public static int getVersionCode(Context context)
	{
		int versionCode = 0;

		try
		{
			final PackageInfo appInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

			versionCode = appInfo.versionCode;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// Unlike getVersionName, failure here surfaces as an unchecked exception rather than a
			// default value.
			throw new RuntimeException("Could not get package name: " + e);
		}

		return versionCode;
	}

	/**
	 * 구글 계정을 얻어오는 메소드
	 */
	public static String getAccountName(Context context)
	{
		// Returned when there is no Google account or the first one has an empty or "null" name;
		// only the first account is checked, and any exception is swallowed.
		String accountName = "NoUserAccount";

		final AccountManager accountManager = AccountManager.get(context);

		final Account[] accounts = accountManager.getAccountsByType("com.google");

		if (accounts.getClass().isArray())
		{
			try
			{
				String firstAccountName;

				if (Array.getLength(accounts) > 0)
				{

					if (accounts[0] != null)
					{
						firstAccountName = accounts[0].name;

						if (firstAccountName != null && !firstAccountName.equals("") && !firstAccountName.equalsIgnoreCase("null"))
						{
							accountName = firstAccountName;
						}
					}
				}
			}
			catch (Exception e)
			{
			}
		}

		return accountName;
	}

	/**
	 * Gets the CurrentUser Sdk Version of the Android
	 */
	public static String getSdkVersion()
	{
		return String.valueOf(Build.VERSION.SDK_INT);
	}

	//==================================================================
	//Public
	//==================================================================

	public void exitApp(Activity activity)
	{
		if (isPopupShown())
		{
			setPopupShown(false);
		}

		// Teardown order: both database sessions are closed, the pending fetches are cancelled,
		// the killer thread is started, and only then is the activity finished.
		closeBackgroundSession();
		closeSession();

		cancelTasks();

		startProcessKiller();

		activity.finish();
	}

	/**
	 * 앱 프로세스가 백그라운드로 가면 종료시키는 스레드를 시작한다.
	 */
	@SuppressWarnings("deprecation")
	public void startProcessKiller()
	{
		try
		{
			(new Thread(new Runnable()
			{
				public void run()
				{
					final ActivityManager activityMgr = (ActivityManager) My_Application.this.getSystemService(Context.ACTIVITY_SERVICE);

					final String myProcess = My_Application.this.getApplicationInfo().processName;

					// Each pass scans the running processes for this app's process name; once its
					// importance is at or beyond IMPORTANCE_BACKGROUND, the thread asks the system
					// to kill the package's background processes, and otherwise it yields and
					// scans again.
					while (true)
					{
						for (ActivityManager.RunningAppProcessInfo process : activityMgr.getRunningAppProcesses())
						{
							if (process.processName.equals(myProcess))
							{
								if (process.importance >= ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND)
								{
									activityMgr.killBackgroundProcesses(getPackageName());
								}
								else
								{
									Thread.yield();
								}

								// Stops the scan after the matching process; the outer loop then
								// starts a new scan.
								break;
							}
						}
					}
				}
			}, "Process Killer")).start();
		}
		catch (Exception e)
		{
		}

	}

	//==================================================================
	//Private
	//==================================================================

	/**
	 * 배너 정보를 가져온다.
	 */
	private void loadBanners()
	{
		// The URL is handed to BannerTask, whose background thread fetches and parses it.
		String url = "http://api.example/app/xml/banner_list.html";

		if (url != null && !url.equals("") && !url.equalsIgnoreCase("null"))
		{
			bannerTask = new BannerTask();
			bannerTask.execute(url);
		}
	}

	/**
	 * 배너 정보를 저장한다.
	 *
	 * @param banners the banners data to set
	 */
	private void setBanners(ArrayList<Bus_Arrival_Bean> banners)
	{
		// Null or empty lists are ignored, so a cancelled or failed fetch keeps whatever list was
		// stored before.
		if (banners != null && banners.size() > 0)
		{
			My_Application.banners = banners;
		}
	}


	private void checkNewNotice()
	{
		// In debug builds the stored notice is reset to uid 0 with both flags set to "true", so
		// any server notice with a positive uid counts as new on every launch.
		if (AppLog.isDebug())
		{
			final PrefsStore prefsStore = new PrefsStore();

			final Route_Bean beanObj = new Route_Bean(0, "true", "true", "");

			prefsStore.saveNoticeInfo(getApplicationContext(), beanObj);
		}

		String url = "/xml/notice_new_check.html";
		url = ("http://api.example/app" + url);

		if (url != null && !url.equals("") && !url.equalsIgnoreCase("null"))
		{
			noticeTask = new NoticeTask();
			noticeTask.execute(url);
		}
	}

	/**
	 * 새로운 소식이 있는지를 조회하여, 그 결과를 저장 또는 공유한다.
	 *
	 * @param noticeData
	 */
	private void applyNotice(Route_Bean noticeData)
	{
		final PrefsStore prefsStore = new PrefsStore();

		//기존의 소식을 가져온다.
		final Route_Bean oldNotice = prefsStore.getNoticeInfo(getApplicationContext());

		// A null notice, from a cancel or a failed fetch, leaves both flags unchanged.
		if (noticeData != null)
		{
			// Worked example: stored uid 5 and fetched uid 7, with is_new "true" and is_popup
			// "TRUE", sets both flags and stores uid 7; a second fetch of uid 7 then fails 7 > 7
			// and clears both flags.
			final int newUid = noticeData.getUid();
			String newYn = noticeData.getNewFlag();
			final String popupYn = noticeData.getPopupFlag();

			// Only a case-insensitive "true" in the new flag can raise the flags; any other value
			// clears both.
			if (newYn.equalsIgnoreCase("true"))
			{
				//기존의 소식과 비교한다.
				if (newUid > oldNotice.getUid())
				{
					setNewNotice(true);

					// The literal is compared first, so a null popup value simply yields false.
					if ("true".equalsIgnoreCase(popupYn))
					{
						setPopupNotice(true);
					}
					else
					{
						setPopupNotice(false);
					}

					//새로운 소식 정보를 저장한다.
					prefsStore.saveNoticeInfo(getApplicationContext(), noticeData);
				}
				else
				{
					setNewNotice(false);
					setPopupNotice(false);
				}
			}
			else
			{
				setNewNotice(false);
				setPopupNotice(false);
			}

		}
	}

	//==================================================================
	//Inner-Class
	//==================================================================

	/**
	 * 배너 정보를 가져오기 위한 넷트워크 AsyncTask
	 *
	 */
	private class BannerTask extends AsyncTask<String, Void, ArrayList<Bus_Arrival_Bean>>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected ArrayList<Bus_Arrival_Bean> doInBackground(String... params)
		{
			// Only the first URL argument is used.
			final String url = params[0];

			AppLog.logDebug(logTag, "GetBannerDataAsyncTask url : " + url);

			ArrayList<Bus_Arrival_Bean> bannerList = null;

			// Skips the fetch if the task was cancelled before the thread ran; the result is then
			// null.
			if (!isCancelled())
			{
				BannerXmlParser bannerParser = new BannerXmlParser();
				bannerList = bannerParser.parseBanners(url);
			}

			return bannerList;
		}

		@Override
		protected void onCancelled()
		{
			// This leaves the stored banners unchanged, because setBanners ignores null; it only
			// completes the cancel path.
			setBanners(null);

			super.onCancelled();
		}

		@Override
		protected void onPostExecute(ArrayList<Bus_Arrival_Bean> result)
		{
			// Runs on the main thread, so the static banner list is written there.
			deliverBanners(result);
		}

		/**
		 * @param result the banners data to deliver
		 */
		protected void deliverBanners(ArrayList<Bus_Arrival_Bean> result)
		{
			setBanners(result);
		}
	}

	/**
	 * 새로운 소식이 있는지를 확인하기 위한 넷트워크 AsyncTask
	 *
	 */
	private class NoticeTask extends AsyncTask<String, Void, Route_Bean>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected Route_Bean doInBackground(String... params)
		{
			final String url = params[0];

			final CommonUtils utils = CommonUtils.getInstance();

			AppLog.logDebug(logTag, "GetNewNoticeAsyncTask url : " + url);

			Route_Bean notice = null;

			//XML TAG 정보
			final String rootElementName = "Item";
			String response = null;

			if (!isCancelled())
			{
				final RemoteClient netHelper = new RemoteClient();

				try
				{
					// A network failure is logged and leaves response null, so the task returns
					// null.
					response = netHelper.fetchText(url);
				}
				catch (Exception e)
				{
					AppLog.logException(logTag, "GetNewNoticeAsyncTask Error : ", e);
				}

				AppLog.logDebug(logTag, "GetNewNoticeAsyncTask tmpData : " + response);

				if (response != null)
				{
					// The response is flattened into a map with index-suffixed keys; only the
					// first Item's uid, is_new, is_popup and reg_date are read.
					final HashMap<String, String> parseResult = utils.parseXmlToMap(response, RemoteClient.charsetName, rootElementName);

					try
					{
						String sUid = "uid[0]";
						String sNewYn = "is_new[0]";
						String sPopupYn = "is_popup[0]";
						String sRegDate = "reg_date[0]";

						int iUid = utils.parseIntOrZero(parseResult.get(sUid));
						String sNew = parseResult.get(sNewYn);
						String sPopup = parseResult.get(sPopupYn);
						String sDate = parseResult.get(sRegDate);

						// A notice is built only when is_new passes isNotNullOrEmpty and uid
						// passes the isEmptyObject check; otherwise the task returns null, which
						// applyNotice treats as no change.
						if (utils.isNotNullOrEmpty(sNew) && !utils.isEmptyObject(iUid))
						{
							notice = new Route_Bean(iUid, sNew, sPopup, sDate);
						}
					}
					catch (Exception e)
					{
						// Parse failures are logged and also lead to a null result.
						AppLog.logException(logTag, "Error : ", e);
					}
				}
			}

			return notice;
		}

		@Override
		protected void onCancelled(Route_Bean result)
		{
			// The result is dropped on cancel; clearNotice passes null, so the flags stay as they
			// were.
			clearNotice(result);
		}

		@Override
		protected void onPostExecute(Route_Bean result)
		{
			deliverNotice(result);
		}

		protected void deliverNotice(Route_Bean result)
		{
			applyNotice(result);
		}

		protected void clearNotice(Route_Bean result)
		{
			super.onCancelled();

			applyNotice(null);
		}
	}
}
