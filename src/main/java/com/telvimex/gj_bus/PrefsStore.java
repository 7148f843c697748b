/*
 * Wraps Android SharedPreferences so that each group of settings lives in its own private
 * preferences file, named by a field or a literal, with a matching get and save method. Every save
 * builds an editor, writes the values and commits synchronously, and every get supplies a default
 * for a missing key. Instances hold only key names, so a new one can be made for each use, as
 * My_Application does. The notice data saved here is what My_Application compares fetched notices
 * against.
 */
package com.telvimex.gj_bus;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.telvimex.gj_bus.Bean.Timed_Info_Bean;
import com.telvimex.gj_bus.Bean.Pair_Bean;
import com.telvimex.gj_bus.Bean.HttpParam;
import com.telvimex.gj_bus.Bean.Route_Bean;
import com.telvimex.gj_bus.Bean.GeoPoint;

import java.util.ArrayList;

/**
 * PrefsStore 클래스
 *
 */
public class PrefsStore
{
	/*****************************************************************
	 * 변수, 상수 선언
	 *****************************************************************/

	private String logTag = PrefsStore.class.getSimpleName();

	//Device ID
	private String deviceIdPrefsKey = "key_device_id_prefs";
	/**
	 * These key names are persisted file and entry names; renaming one makes values saved under
	 * the old name unreachable.
	 */
	private String deviceIdValueKey = "value_device_id";

	//Tutorial
	private String tutorialPrefsKey = "key_tutorial_prefs";
	private String tutorialShowKey = "value_tutorial_show";

	//Geo Location
	private String geolocationPrefsKey = "key_geolocation_prefs";
	private String geolocationShowKey = "value_geolocation_show";

	//Recently Station Location
	private String stationLocPrefsKey = "key_recently_station_loc_prefs";
	private String stationLatKey = "value_recently_station_loc_lat";
	private String stationLonKey = "value_recently_station_loc_lon";

	//Basic data version
	private String basicDataVersionPrefsKey = "key_basic_data_version";
	private String basicDataVersionKey = "value_basic_data_version";

	//새로운 소식
	private String noticePrefsKey = "key_notice_new_data";
	/**
	 * Holds the last notice uid seen; applyNotice treats a fetched notice as new only when its uid
	 * is larger.
	 */
	private String noticeUidKey = "value_notice_new_uid";
	private String noticeStatusKey = "value_notice_new_status";
	private String noticePopupKey = "value_notice_popup_status";
	private String noticeRegDateKey = "value_notice_reg_date";

	//==================================================================
	//Public
	//==================================================================

	/**
	 * Device ID 캐싱 데이터 요청
	 * 
	 * @param context
	 */
	public String getDeviceId(Context context)
	{
		// Returns "" rather than null when no id is saved, and loadOrCreateDeviceId treats that as
		// missing.
		final SharedPreferences commonPreferences = context.getSharedPreferences(deviceIdPrefsKey, Context.MODE_PRIVATE);

		return commonPreferences.getString(deviceIdValueKey, "");
	}

	/**
	 * Device ID 캐싱 저장
	 * 
	 * @param context
	 * @param deviceId
	 */
	public void saveDeviceId(Context context, String deviceId)
	{
		final SharedPreferences commonPreferences = context.getSharedPreferences(deviceIdPrefsKey, Context.MODE_PRIVATE);

		final SharedPreferences.Editor editor = commonPreferences.edit();

		editor.putString(deviceIdValueKey, deviceId);
		// commit writes synchronously on the calling thread, so the id is on disk before the
		// method returns.
		editor.commit();
	}

	/**
	 * 사용 설명서 여부 요청
	 * 
	 * @param context
	 */
	public boolean isTutorialShown(Context context)
	{
		final SharedPreferences myTutoPreferences = context.getSharedPreferences(tutorialPrefsKey, Context.MODE_PRIVATE);

		// Defaults to true when nothing was ever saved.
		return myTutoPreferences.getBoolean(tutorialShowKey, true);
	}

	/**
	 * 사용설명서 여부 저장
	 * 
	 * @param activity
	 * @param isShown
	 */
	public void setTutorialShown(Activity activity, boolean isShown)
	{
		final SharedPreferences commonPreferences = activity.getSharedPreferences(tutorialPrefsKey, Context.MODE_PRIVATE);

		final SharedPreferences.Editor editor = commonPreferences.edit();

		editor.putBoolean(tutorialShowKey, isShown);
		editor.commit();
	}

	/**
	 * 사용 스크린 폭/넓이 요청
	 */
	public Pair_Bean getScreenSize(Context context)
	{
		final Pair_Bean result = new Pair_Bean();

		final SharedPreferences displayPreferences = context.getSharedPreferences("display_prefs_key", Context.MODE_PRIVATE);

		// Width and height are carried in the pair's start and end index fields and default to 480
		// by 800.
		result.setStartIndex(displayPreferences.getInt("screen_width", 480));
		result.setEndIndex(displayPreferences.getInt("screen_height", 800));

		return result;
	}

	/**
	 * Preference에 스크린의 폭/넓이를 저장
	 * 
	 * @param activity
	 * @param displayInfo
	 */
	public void saveScreenSize(Activity activity, Pair_Bean displayInfo)
	{
		final SharedPreferences commonPreferences = activity.getSharedPreferences("display_prefs_key", Context.MODE_PRIVATE);

		final SharedPreferences.Editor editor = commonPreferences.edit();

		editor.putInt("screen_width", displayInfo.getStartIndex());
		editor.putInt("screen_height", displayInfo.getEndIndex());
		editor.commit();
	}

	/**
	 * Preference에 버전 정보를 저장
	 * 
	 * @param activity
	 * @param ver
	 */
	public void saveBasicDataVersion(Activity activity, String ver)
	{
		final SharedPreferences commonPreferences = activity.getSharedPreferences(basicDataVersionPrefsKey, Context.MODE_PRIVATE);

		final SharedPreferences.Editor editor = commonPreferences.edit();

		editor.remove(basicDataVersionKey);
		editor.putString(basicDataVersionKey, ver);

		editor.commit();
	}

	/**
	 * Preference로부터 기초데이터 버전을 가져온다.
	 * 
	 * @param activity
	 */
	public String getBasicDataVersion(Activity activity)
	{
		final SharedPreferences commonPreferences = activity.getSharedPreferences(basicDataVersionPrefsKey, Context.MODE_PRIVATE);

		// Null when no version has ever been saved.
		return commonPreferences.getString(basicDataVersionKey, null);
	}

	/**
	 * Preference에 리스트를 저장한다.
	 * 
	 * @param activity
	 * @param tag
	 * @param list
	 */
	public void saveNamedCodeList(Activity activity, String tag, ArrayList<HttpParam> list)
	{
		// The tag names both the preferences file and the key prefix. Example: tag "T" with two
		// items writes T_Data_Size = 2, then T_Data_Name_0, T_Data_Code_0, T_Data_Name_1 and
		// T_Data_Code_1.
		final SharedPreferences commonPreferences = activity.getSharedPreferences(tag, Context.MODE_PRIVATE);

		final SharedPreferences.Editor editor = commonPreferences.edit();

		editor.remove(tag + "_Data_Size");
		editor.putInt(tag + "_Data_Size", list.size());

		// Only indexes below the new size are rewritten, so entries left from an earlier, longer
		// list stay in the file; readers must stop at the stored size.
		for (int i = 0; i < list.size(); i++)
		{
			editor.remove(tag + "_Data_Name_" + i);
			editor.remove(tag + "_Data_Code_" + i);

			editor.putString(tag + "_Data_Name_" + i, list.get(i).getName());
			editor.putString(tag + "_Data_Code_" + i, list.get(i).getCode());
		}

		editor.commit();
	}

	/**
	 * Preference에 DB 정보를 저장
	 * 
	 * @param activity
	 * @param beanObj
	 */
	public void saveDbInfo(Activity activity, Timed_Info_Bean beanObj)
	{
		// Uses the same file and keys that getDbInfo reads; the size is stored as a long.
		final SharedPreferences dbVersionPreferences = activity.getSharedPreferences("db_ver_key", Context.MODE_PRIVATE);

		final SharedPreferences.Editor editor = dbVersionPreferences.edit();

		editor.remove("bus_db_name_key");
		editor.remove("bus_db_ver_key");
		editor.remove("bus_db_url_key");
		editor.remove("bus_db_size_key");

		editor.putString("bus_db_name_key", beanObj.getDbName());
		editor.putString("bus_db_ver_key", beanObj.getVersion());
		editor.putString("bus_db_url_key", beanObj.getUrl());
		editor.putLong("bus_db_size_key", beanObj.getSize());

		editor.commit();
	}

	/**
	 * Preference로부터 DB 정보를 가져옴
	 * 
	 * @param context
	 */
	public Timed_Info_Bean getDbInfo(Context context)
	{
		final SharedPreferences commonPreferences = context.getSharedPreferences("db_ver_key", Context.MODE_PRIVATE);

		final Timed_Info_Bean beanObj = new Timed_Info_Bean();

		// Missing values come back as "" and 0.
		beanObj.setDbName(commonPreferences.getString("bus_db_name_key", ""));
		beanObj.setVersion(commonPreferences.getString("bus_db_ver_key", ""));
		beanObj.setUrl(commonPreferences.getString("bus_db_url_key", ""));
		beanObj.setSize(commonPreferences.getLong("bus_db_size_key", 0));

		return beanObj;
	}

	/**
	 * 현재 위치 보기 여부
	 * 
	 * @param context
	 */
	public String getGeolocationShown(Context context)
	{
		final SharedPreferences commonPreferences = context.getSharedPreferences(geolocationPrefsKey, Context.MODE_PRIVATE);

		// The flag is a string, with "X" as the default when it was never set.
		return commonPreferences.getString(geolocationShowKey, "X");
	}

	/**
	 * 현재 위치 보기 여부 저장
	 * 
	 * @param activity
	 * @param isShown
	 */
	public void setGeolocationShown(Activity activity, String isShown)
	{
		final SharedPreferences commonPreferences = activity.getSharedPreferences(geolocationPrefsKey, Context.MODE_PRIVATE);

		final SharedPreferences.Editor editor = commonPreferences.edit();

		editor.putString(geolocationShowKey, isShown);
		editor.commit();
	}

	/**
	 * 최근 정류장 위치의 위도/경도 좌표를 요청
	 * 
	 * @param context
	 */
	public GeoPoint getStationLocation(Context context)
	{
		final GeoPoint result = new GeoPoint();

		final SharedPreferences commonPreferences = context.getSharedPreferences(stationLocPrefsKey, Context.MODE_PRIVATE);

		// SharedPreferences has no double type, so each coordinate is stored as its raw IEEE 754
		// bits in a long; a missing key gives bits 0, which decodes to 0.0.
		result.setLatitude(Double.longBitsToDouble(commonPreferences.getLong(stationLatKey, 0)));
		result.setLongitude(Double.longBitsToDouble(commonPreferences.getLong(stationLonKey, 0)));

		return result;
	}

	/**
	 * Preference에 최근 정류장 위치의 위도/경도 좌표를 저장
	 * 
	 * @param activity
	 * @param geoPoint
	 */
	public void saveStationLocation(Activity activity, GeoPoint geoPoint)
	{
		final SharedPreferences commonPreferences = activity.getSharedPreferences(stationLocPrefsKey, Context.MODE_PRIVATE);

		final SharedPreferences.Editor editor = commonPreferences.edit();

		// Encoded with doubleToLongBits so that longBitsToDouble in getStationLocation restores
		// the exact value.
		editor.putLong(stationLatKey, Double.doubleToLongBits(geoPoint.getLatitude()));
		editor.putLong(stationLonKey, Double.doubleToLongBits(geoPoint.getLongitude()));

		editor.commit();
	}

	/**
	 * The defaults (uid 0, both flags "false", empty date) make any positive fetched uid look new
	 * when nothing has been saved yet.
	 */
	public Route_Bean getNoticeInfo(Context context)
	{
		final Route_Bean result = new Route_Bean();

		final SharedPreferences commonPreferences = context.getSharedPreferences(noticePrefsKey, Context.MODE_PRIVATE);

		result.setUid(commonPreferences.getInt(noticeUidKey, 0));
		result.setNewFlag(commonPreferences.getString(noticeStatusKey, "false"));
		result.setPopupFlag(commonPreferences.getString(noticePopupKey, "false"));
		result.setRegDate(commonPreferences.getString(noticeRegDateKey, ""));

		return result;
	}

	/**
	 * 새로운 소식 정보를 저장
	 *
	 * @param context
	 * @param noticeData
	 */
	public void saveNoticeInfo(Context context, Route_Bean noticeData)
	{
		final SharedPreferences commonPreferences = context.getSharedPreferences(noticePrefsKey, Context.MODE_PRIVATE);

		final SharedPreferences.Editor editor = commonPreferences.edit();

		// All four values are written in one commit, so the stored uid matches the flags and date
		// saved with it.
		editor.putInt(noticeUidKey, noticeData.getUid());
		editor.putString(noticeStatusKey, noticeData.getNewFlag());
		editor.putString(noticePopupKey, noticeData.getPopupFlag());
		editor.putString(noticeRegDateKey, noticeData.getRegDate());

		editor.commit();
	}
}
