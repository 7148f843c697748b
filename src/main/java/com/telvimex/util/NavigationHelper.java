/*
 * Helpers shared by the bus app's screens, in five groups. One group opens screens: it looks up an
 * Activity class by name under the caller's package, sends an analytics event first for some
 * screens, and attaches extras and flags to the Intent. Another group builds query strings and
 * styled Spannable or plain labels for stops, lines, minutes and counts. A third converts station,
 * line, arrival, transfer and favorite beans into Search_Bean and related beans; its type codes
 * "s", "b" and "sb" travel to the screens as Intent extras. The rest groups a line's stops into
 * sections, converts dp to pixels and sizes a map search radius. The only shared state is the
 * CommonUtils instance set in the constructor, so calls need no fixed order.
 */
package com.telvimex.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;
import android.util.DisplayMetrics;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.telvimex.gj_bus.Bean.ArrivalInfo_Item_Bean;
import com.telvimex.gj_bus.Bean.HttpParam;
import com.telvimex.gj_bus.Bean.LineInfo_Bean;
import com.telvimex.gj_bus.Bean.LineStationLocItem_Bean;
import com.telvimex.gj_bus.Bean.LineStationLocList_Bean;
import com.telvimex.gj_bus.Bean.Personal_Route_Item_Bean;
import com.telvimex.gj_bus.Bean.Personal_Route_Title_Bean;
import com.telvimex.gj_bus.Bean.Search_Bean;
import com.telvimex.gj_bus.Bean.StationInfo_Bean;
import com.telvimex.gj_bus.Bean.Station_Item_Bean;
import com.telvimex.gj_bus.Bean.Station_List_Bean;
import com.telvimex.gj_bus.Bean.Trans_SearchInfo_Bean;
import com.telvimex.gj_bus.Bean.Trans_StationItem_Bean;
import com.telvimex.gj_bus.Bean.Transfer_Bean;
import com.telvimex.gj_bus.My_Application;
import com.telvimex.gj_bus.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;

public class NavigationHelper
{
	/**
	 * Tag given to every AppLog call in this class.
	 */
	private static final String logTag = NavigationHelper.class.getSimpleName();
	
	/**
	 * CommonUtils instance for the null/empty, numeric and distance checks that nearly every
	 * method below depends on; the constructor sets it.
	 */
	private CommonUtils 			textUtils;
	
	/**
	 * Orders stations by distance ascending: s1 goes first when its distance is smaller. Equal
	 * distances compare as 0, so a stable sort keeps their input order.
	 */
	public static final Comparator<StationInfo_Bean> stationOrderComparator = new Comparator()
	{
		public int compareStations(StationInfo_Bean s1, StationInfo_Bean s2) 
		{
	        // The operands are read crosswise: num1 is s2's distance and num2 is s1's. For s1 =
	        // 100 and s2 = 300, num1 300 > num2 100 gives -1, so s1 sorts first.
	        int num1 = s2.getDistance();
	        int num2 = s1.getDistance();
	        
	        return 	num1 > num2 ? -1 : 
	        		num1 < num2 ? 1  : 0;
	    }
	    
	    // The raw Comparator passes Objects; each is cast to StationInfo_Bean, so sorting a list
	    // that holds any other type throws ClassCastException.
	    @Override
	    public int compare(Object obj0, Object obj1) 
	    {
	        return compareStations((StationInfo_Bean)obj0, (StationInfo_Bean)obj1);
	    }
	};
	
	/**
	 * textUtils is only set here, so each instance must come through this constructor before any
	 * builder method is called.
	 */
	public NavigationHelper()
	{
		this.textUtils = CommonUtils.getInstance();
	}
	
	/**
	 * Loads the class by its fully qualified name and creates a throwaway instance through its
	 * no-argument constructor, only so callers can take getClass() for an explicit Intent. Returns
	 * null when anything fails.
	 */
	@SuppressWarnings("rawtypes")
	private Activity findActivityByClassName(String className)
	{
		Activity	activity	= null;
		Class 		myClass 	= null;
		
		try {
			myClass = Class.forName(className);
			// newInstance needs a public no-argument constructor; the object is never attached to
			// a window and is used for nothing but its class.
			activity = (Activity) myClass.newInstance();
		}
		catch (Exception ex) {
			// A missing class, a failed constructor or a failed cast all land here and are logged.
			// The caller then sees null and quietly starts nothing.
			AppLog.logException(logTag, "Error Find Activity ", ex);
		}
		
		return activity;
	}

	/**
	 * Opens the home screen in a new task with no extras. Nothing happens if the class lookup
	 * fails.
	 */
	public void startHomeActivity(Activity actCaller)
	{
		// Every screen name in this class follows the same pattern: the caller's package name plus
		// ".Activitys." plus the class name. The lookup only succeeds when the screen classes live
		// under that package.
		Activity actHome = findActivityByClassName(actCaller.getPackageName() + ".Activitys.Act_Home");
		
		if(actHome != null) {
			Intent myIntent = new Intent(actCaller, actHome.getClass());
			myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			actCaller.startActivity(myIntent);
		}
	}
	
	/**
	 * Same as startHomeActivity, but copies the given bundle into the Intent when it is not null.
	 * A null bundle opens home with no extras.
	 */
	public void startHomeActivityWithBundle(Activity actCaller, Bundle bundle)
	{
		Activity actHome = findActivityByClassName(actCaller.getPackageName() + ".Activitys.Act_Home");
		
		if(actHome != null) {
			Intent myIntent = new Intent(actCaller, actHome.getClass());
			myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			if(bundle != null) {
				AppLog.logDebug(logTag, "push_bundle not null !");
				myIntent.putExtras(bundle);
			}
			
			actCaller.startActivity(myIntent);
		}
	}
	
	public void startTutorialActivity(Activity actCaller)
	{
		Activity actTutorial = findActivityByClassName(actCaller.getPackageName() + ".Activitys.Act_Tutorial");
		
		if(actTutorial != null) {
			Intent myIntent = new Intent(actCaller, actTutorial.getClass());
			myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			actCaller.startActivity(myIntent);
		}
	}
	
	/**
	 * Opens the station-and-line search screen, passing tabIndex under
	 * "search_station_line_tab_key" so the target can choose its starting tab.
	 */
	public void startSearchStationLineActivity(Activity actCaller, int tabIndex)
	{
		My_Application myApplication = (My_Application)actCaller.getApplication();
		// The analytics event is sent before the class lookup, so it is recorded even when no
		// screen opens.
		myApplication.getTracker().send(
				new HitBuilders.EventBuilder()
					.setCategory("정류장 & 노선 검색")
					.setAction("정류장 & 노선 검색")
					.setLabel("정류장 & 노선 검색").build());
		
		Activity actSearch = findActivityByClassName(actCaller.getPackageName() + ".Activitys.Act_Search_Station_Line");
		
		if(actSearch != null) {
			Intent myIntent = new Intent(actCaller, actSearch.getClass());
			myIntent.putExtra("search_station_line_tab_key", tabIndex);
			// SINGLE_TOP with CLEAR_TOP brings an existing instance to the front and removes the
			// screens above it, instead of stacking a duplicate.
			myIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			actCaller.startActivity(myIntent);
		}
	}
	
	/**
	 * Sends its analytics event, then opens the nearby-stops search screen with SINGLE_TOP and
	 * CLEAR_TOP and no extras.
	 */
	public void startSearchAroundActivity(Activity actCaller)
	{
		My_Application myApplication = (My_Application)actCaller.getApplication();
		myApplication.getTracker().send(
				new HitBuilders.EventBuilder()
					.setCategory("주변 정류장 검색")
					.setAction("주변 정류장 검색")
					.setLabel("주변 정류장 검색").build());
		
		Activity actSearch = findActivityByClassName(actCaller.getPackageName() + ".Activitys.Act_Search_Around_ToolBar");
		
		if(actSearch != null) {
			Intent myIntent = new Intent(actCaller, actSearch.getClass());
			myIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			actCaller.startActivity(myIntent);
		}
	}
	
	/**
	 * Sends its analytics event, then opens the transfer-route search screen with SINGLE_TOP and
	 * CLEAR_TOP and no extras.
	 */
	public void startSearchTransferRouteActivity(Activity actCaller)
	{
		My_Application myApplication = (My_Application)actCaller.getApplication();
		myApplication.getTracker().send(
				new HitBuilders.EventBuilder()
					.setCategory("버스 길찾기 검색")
					.setAction("버스 길찾기 검색")
					.setLabel("버스 길찾기검색").build());
		
		Activity actSearch = findActivityByClassName(actCaller.getPackageName() + ".Activitys.Act_Search_Transfer_Route");
		
		if(actSearch != null) {
			Intent myIntent = new Intent(actCaller, actSearch.getClass());
			myIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			actCaller.startActivity(myIntent);
		}
	}

	/**
	 * Passes the start and end stop data from toTransSearchInfo under "trans_search_data_key".
	 */
	public void startTransferSearchResultActivity(Activity actCaller, Trans_SearchInfo_Bean searchInfo)
	{
		Activity actResult = findActivityByClassName(actCaller.getPackageName() + ".Activitys.Act_Transfer_Search_Result");
		
		if(actResult != null) {
			Intent myIntent = new Intent(actCaller, actResult.getClass());
			myIntent.putExtra("trans_search_data_key", searchInfo);
			myIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			actCaller.startActivity(myIntent);
		}
	}
	
	/**
	 * Splits one Transfer_Bean into four extras: route type, start-line stops, transfer stop and
	 * end-line stops. transfer must be non-null, because all four getters run once the screen
	 * class is found.
	 */
	public void startTransferStationListActivity(Activity actCaller, Transfer_Bean transfer)
	{
		Activity actList = findActivityByClassName(actCaller.getPackageName() + ".Activitys.Act_Transfer_Station_List");		
		
		if(actList != null) {
			Intent myIntent = new Intent(actCaller, actList.getClass());
			myIntent.putExtra("trans_type_data_key", transfer.getRouteType());			
			myIntent.putExtra("trans_st_list_data_key", transfer.getStartLineStations());
			myIntent.putExtra("trans_tr_data_key", transfer.getTransferStation());
			myIntent.putExtra("trans_en_list_data_key", transfer.getEndLineStations());
			myIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			actCaller.startActivity(myIntent);
		}
	}
	
	/**
	 * Passes a Search_Bean, typically one built by toStationSearchBean, under its own key. It uses
	 * CLEAR_TOP alone, without SINGLE_TOP.
	 */
	public void startArrivalStationActivity(Activity actCaller, Search_Bean searchItem)
	{
		Activity actArrival = findActivityByClassName(actCaller.getPackageName() + ".Activitys.Act_Arrival_Station");
		
		if(actArrival != null) {
			Intent myIntent = new Intent(actCaller, actArrival.getClass());
			myIntent.putExtra("search_arrival_station_data_key", searchItem);
			myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			actCaller.startActivity(myIntent);
		}
	}
	
	/**
	 * Opens the arrival screen for a stop-and-line pair, the "sb" beans built by
	 * toStationLineSearchBean, toArrivalSearchBean or toPersonalSearchBean.
	 */
	public void startArrivalStationLineActivity(Activity actCaller, Search_Bean searchItem)
	{
		Activity actArrivalStationLine = findActivityByClassName(actCaller.getPackageName() + ".Activitys.Act_Arrival_Station_Line");
		
		if(actArrivalStationLine != null) {
			Intent myIntent = new Intent(actCaller, actArrivalStationLine.getClass());
			myIntent.putExtra("search_arrival_station_line_data_key", searchItem);
			myIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			actCaller.startActivity(myIntent);
		}
	}
	
	/**
	 * Opens the line-stops screen for a line search bean, with CLEAR_TOP only.
	 */
	public void startLineStationUpDownActivity(Activity actCaller, Search_Bean searchItem)
	{
		Activity actLine = findActivityByClassName(actCaller.getPackageName() + ".Activitys.Act_Line_Station_UpDown");
		
		if(actLine != null) {
			Intent myIntent = new Intent(actCaller, actLine.getClass());
			myIntent.putExtra("search_line_station_data_key", searchItem);
			myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			actCaller.startActivity(myIntent);
		}
	}
	
	/**
	 * Opens the line information screen with the search bean, using SINGLE_TOP and CLEAR_TOP.
	 */
	public void startLineInformationActivity(Activity actCaller, Search_Bean searchItem)
	{
		Activity actLineInfo = findActivityByClassName(actCaller.getPackageName() + ".Activitys.Act_Line_Information");
		
		if(actLineInfo != null) {
			Intent myIntent = new Intent(actCaller, actLineInfo.getClass());
			myIntent.putExtra("search_line_info_data_key", searchItem);
			myIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

			actCaller.startActivity(myIntent);
		}
	}
	
	/**
	 * Starts the favorite-route editor for a result. It uses request code 100, as
	 * startPersonalRouteRegisterActivity does, so onActivityResult receives the same code from
	 * either screen.
	 */
	public void startPersonalRouteEditActivity(Activity actCaller, Personal_Route_Title_Bean routeTitle)
	{
		Activity actEdit = findActivityByClassName(actCaller.getPackageName() + ".Activitys.Act_Personal_Route_Edit");
		
		if(actEdit != null) {
			Intent myIntent = new Intent(actCaller, actEdit.getClass());
			myIntent.putExtra("key_personal_route_setting_data", routeTitle);
			myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			
			actCaller.startActivityForResult(myIntent, 100);
		}
	}
	
	/**
	 * Starts the favorite-route register screen for a result under request code 100, with no
	 * extras.
	 */
	public void startPersonalRouteRegisterActivity(Activity actCaller)
	{
		Activity actRegister = findActivityByClassName(actCaller.getPackageName() + ".Activitys.Act_Personal_Route_Register");
		
		if(actRegister != null) {
			Intent myIntent = new Intent(actCaller, actRegister.getClass());
			myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			
			actCaller.startActivityForResult(myIntent, 100);
		}
	}
	
	/**
	 * callPage tells the find screen which page called it, and the caller picks requestCode to
	 * tell the returned results apart.
	 */
	public void startPersonalItemFindActivity(Activity actCaller, String callPage, int requestCode)
	{
		Activity actFind = findActivityByClassName(actCaller.getPackageName() + ".Activitys.Act_Personal_Item_Find");
		
		if(actFind != null) {
			Intent myIntent = new Intent(actCaller, actFind.getClass());
			myIntent.putExtra("search_station_call_page_key", callPage);
			myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			
			actCaller.startActivityForResult(myIntent, requestCode);
		}
	}
	
	/**
	 * Opens the in-app web screen and passes the URL under "mobile_url_data_key".
	 */
	public void startMobileWebActivity(Activity actCaller, String urlAddress)
	{
		Activity actWeb = findActivityByClassName(actCaller.getPackageName() + ".Activitys.Act_Mobile_Web");
		
		if(actWeb != null) {
			Intent myIntent = new Intent(actCaller, actWeb.getClass());
			myIntent.putExtra("mobile_url_data_key", urlAddress);
			myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			actCaller.startActivity(myIntent);
		}
	}
	
	/**
	 * Uses a separate notice screen class but the same "mobile_url_data_key" extra as
	 * startMobileWebActivity, with a fixed notice URL.
	 */
	public void startNoticeActivity(Activity actCaller)
	{
		My_Application myApplication = (My_Application)actCaller.getApplication();
		myApplication.getTracker().send(
				new HitBuilders.EventBuilder()
					.setCategory("공지사항")
					.setAction("공지사항")
					.setLabel("공지사항").build());
		
		Activity actNotice = findActivityByClassName(actCaller.getPackageName() + ".Activitys.Act_Mobile_Web_Notice");
		
		if(actNotice != null) {
			Intent myIntent = new Intent(actCaller, actNotice.getClass());
			myIntent.putExtra("mobile_url_data_key", "http://mobile.example/mobile/notice/");
			myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			actCaller.startActivity(myIntent);
		}
	}
	
	/**
	 * Does not open a screen of its own. It hands an email compose request to whatever mail apps
	 * are installed, after sending its analytics event.
	 */
	public void sendFeedbackEmail(Activity actCaller)
	{
		My_Application myApplication = (My_Application)actCaller.getApplication();
		myApplication.getTracker().send(
				new HitBuilders.EventBuilder()
					.setCategory("의견보내기")
					.setAction("의견보내기")
					.setLabel("의견보내기").build());
		
		Intent myIntent = new Intent(Intent.ACTION_SEND);

		// The message/rfc822 MIME type limits the candidates to apps that accept email messages.
		myIntent.setType("message/rfc822");
		myIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "feedback@mail.example" });
		myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		// Wrapping the Intent in a chooser lets the user pick the mail app, under the given title.
		actCaller.startActivity(Intent.createChooser(myIntent, "의견 보내기"));
	}
	
	/**
	 * Sends its analytics event, then opens the app information and settings screen with
	 * SINGLE_TOP and CLEAR_TOP.
	 */
	public void startAppInformationActivity(Activity actCaller)
	{
		My_Application myApplication = (My_Application)actCaller.getApplication();
		myApplication.getTracker().send(
				new HitBuilders.EventBuilder()
					.setCategory("정보및설정")
					.setAction("정보및설정")
					.setLabel("정보및설정").build());
		
		Activity actAppInfo = findActivityByClassName(actCaller.getPackageName() + ".Activitys.Act_App_Information");
		
		if(actAppInfo != null) {
			Intent myIntent = new Intent(actCaller, actAppInfo.getClass());
			myIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			actCaller.startActivity(myIntent);
		}
	}
	
	/**
	 * Forwards the whole bundle as extras. setFlags replaces any existing flags with NEW_TASK
	 * alone, where the other methods add to them.
	 */
	public void startMessageActivity(Activity actCaller, Bundle bundle)
	{
		Activity actMessage = findActivityByClassName(actCaller.getPackageName() + ".Activitys.Act_Message");
		
		if(actMessage != null) {
			Intent myIntent = new Intent(actCaller, actMessage.getClass());
			myIntent.putExtras(bundle);
			myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			actCaller.startActivity(myIntent);
		}
	}
	
	/**
	 * Always returns a string, never null: "" when stopId is null or empty, else
	 * "?serviceKey=…&BUSSTOP_ID=<id>", ready to append to a base URL. stopId is appended as is,
	 * with no URL encoding.
	 */
	public String buildBusStopQuery(String stopId)
	{
		StringBuilder 	queryBuilder 	= null;
		
		queryBuilder = new StringBuilder();
		
		if(textUtils.isNotNullOrEmpty(stopId) && textUtils.isNotNullOrEmpty("YOUR_SERVICE_KEY")) {
			queryBuilder.append("?serviceKey=" + "YOUR_SERVICE_KEY");
			queryBuilder.append("&BUSSTOP_ID=" + stopId);
		}
		
		return (queryBuilder != null) ? queryBuilder.toString() : null;
	}
	
	/**
	 * Builds "?serviceKey=…&LINE_ID=<id>" for a non-empty lineId, else "". The id is appended
	 * without URL encoding.
	 */
	public String buildLineIdQuery(String lineId)
	{
		StringBuilder 	queryBuilder 	= null;
		
		queryBuilder = new StringBuilder();
		
		if(textUtils.isNotNullOrEmpty(lineId)) {
			queryBuilder.append("?serviceKey=" + "YOUR_SERVICE_KEY");
			queryBuilder.append("&LINE_ID=" + lineId);
		}
		
		return (queryBuilder != null) ? queryBuilder.toString() : null;
	}
	
	/**
	 * Builds "?LINE_ID=<id>" with no service key, or "" when lineId is null or empty.
	 */
	public String buildLineIdParam(String lineId)
	{
		StringBuilder 	queryBuilder 	= null;
		
		queryBuilder = new StringBuilder();
		
		if(textUtils.isNotNullOrEmpty(lineId)) {
			queryBuilder.append("?LINE_ID=" + lineId);
		}
		
		return (queryBuilder != null) ? queryBuilder.toString() : null;
	}
	
	/**
	 * Returns exactly what buildLineIdParam returns for the same input.
	 */
	public String buildLineIdParamAlt(String lineId)
	{
		StringBuilder 	queryBuilder 	= null;
		
		queryBuilder = new StringBuilder();
		
		if(textUtils.isNotNullOrEmpty(lineId)) {
			queryBuilder.append("?LINE_ID=" + lineId);
		}
		
		return (queryBuilder != null) ? queryBuilder.toString() : null;
	}
	
	/**
	 * Both ids are required. If either is null or empty the result is "", for example ("A", "")
	 * gives "".
	 */
	public String buildStopRangeQuery(String sId, String eId)
	{
		StringBuilder 	queryBuilder 	= null;
		
		queryBuilder = new StringBuilder();
		
		if(textUtils.isNotNullOrEmpty(sId) && textUtils.isNotNullOrEmpty(eId)) {
			queryBuilder.append("?BUSSTOP_ID_S=" + sId);
			queryBuilder.append("&BUSSTOP_ID_E=" + eId);
		}
		
		return (queryBuilder != null) ? queryBuilder.toString() : null;
	}
	
	/**
	 * Returns "" unless both lineId and date are non-empty. Otherwise it yields
	 * "?LINE_ID=<id>&BASE_DATE=<date without hyphens>".
	 */
	public String buildLineDateQuery(String lineId, String date)
	{
		StringBuilder 	queryBuilder 	= null;
		
		queryBuilder = new StringBuilder();
		
		if(textUtils.isNotNullOrEmpty(lineId) && textUtils.isNotNullOrEmpty(date)) {
			queryBuilder.append("?LINE_ID=" + lineId);
			// replaceAll removes every hyphen, so a hyphenated date reaches the server as digits
			// only, for example "12-34" becomes "1234".
			queryBuilder.append("&BASE_DATE=" + date.replaceAll("-", ""));
		}
		
		return (queryBuilder != null) ? queryBuilder.toString() : null;
	}
	
	/**
	 * Builds "?uid=<userId>", or "" when CommonUtils.isEmptyObject reports the boxed int as empty.
	 */
	public String buildUserIdQuery(int userId)
	{
		StringBuilder 	queryBuilder 	= null;
		
		queryBuilder = new StringBuilder();
		
		if(!textUtils.isEmptyObject(userId)) {
			queryBuilder.append("?uid=" + userId);
		}
		
		return (queryBuilder != null) ? queryBuilder.toString() : null;
	}
	
	/**
	 * Builds a Spannable, or returns null for null or empty input. A numeric minute becomes
	 * "<minute> 분" with only the number bold, scaled by relSize and black. For "5", spans cover
	 * index 0 to 1 of "5 분".
	 */
	public Spannable buildMinuteLabel(String minute, float relSize)
	{
		Spannable 	spannable 	= null;
		
		if(textUtils.isNotNullOrEmpty(minute)) {
			if(textUtils.isNumeric(minute)) {
				String source = minute + " 분";
				spannable = new SpannableString(source);
				spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, minute.length(), 0);
				spannable.setSpan(new RelativeSizeSpan(relSize), 0, minute.length(), 0); // set size
				spannable.setSpan(new ForegroundColorSpan(Color.BLACK), 0, minute.length(), 0);// set color
			}
			else {
				// A non-numeric value is shown as given, entirely bold, and relSize is ignored.
				spannable = new SpannableString(minute);
				spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, minute.length(), 0);
			}
		}
		
		return spannable;
	}
	
	/**
	 * Like buildMinuteLabel, but with the "약 " prefix. The styled range starts after the prefix:
	 * for "12", "약 12 분" is styled from index 2 to 4.
	 */
	public Spannable buildNearbyLabel(String minute, float relSize)
	{
		Spannable 	spannable 	= null;
		
		if(textUtils.isNotNullOrEmpty(minute)) {
			if(textUtils.isNumeric(minute)) {
				String source = "약 " + minute + " 분";
				spannable = new SpannableString(source);
				spannable.setSpan(new StyleSpan(Typeface.BOLD), "약 ".length(), "약 ".length() + minute.length(), 0);
				spannable.setSpan(new RelativeSizeSpan(relSize), "약 ".length(), "약 ".length() + minute.length(), 0); // set size
				spannable.setSpan(new ForegroundColorSpan(Color.BLACK), "약 ".length(), "약 ".length() + minute.length(), 0);// set color
			}
			else {
				spannable = new SpannableString(minute);
				spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, minute.length(), 0);
			}
		}
		
		return spannable;
	}
	
	/**
	 * Styles the opposite parts from buildNearbyLabel: the prefix and the " 분" suffix get the
	 * normal style, relSize and gray, and the number keeps the view's defaults. Non-numeric input
	 * has no branch, so the result is null.
	 */
	public Spannable buildNearbyGrayLabel(String minute, float relSize)
	{
		Spannable 	spannable 	= null;
		
		if(textUtils.isNotNullOrEmpty(minute)) {
			if(textUtils.isNumeric(minute)) {
				String source = "약 " + minute + " 분";
				spannable = new SpannableString(source);
				spannable.setSpan(new StyleSpan(Typeface.NORMAL), 0, "약 ".length(), 0);
				spannable.setSpan(new RelativeSizeSpan(relSize), 0, "약 ".length(), 0); // set size
				spannable.setSpan(new ForegroundColorSpan(Color.GRAY), 0, "약 ".length(), 0);// set color
				// The suffix range runs from the end of the number to the end of the source. For
				// "7", "약 7 분" has gray spans at 0 to 2 and 3 to 5.
				spannable.setSpan(new StyleSpan(Typeface.NORMAL), "약 ".length() + minute.length(), source.length(), 0);
				spannable.setSpan(new RelativeSizeSpan(relSize), "약 ".length() + minute.length(), source.length(), 0); // set size
				spannable.setSpan(new ForegroundColorSpan(Color.GRAY), "약 ".length() + minute.length(), source.length(), 0);// set color
			}
		}
		
		return spannable;
	}
	
	/**
	 * For a numeric count, produces "( <n> 정류장 전 )" and styles the number after the two-character
	 * "( " prefix. "3" is styled at 2 to 3. Non-numeric input is bold as given, and null or empty
	 * input gives null.
	 */
	public Spannable buildStopBeforeParenLabel(String stops, float relSize)
	{
		Spannable 	spannable 	= null;
		
		if(textUtils.isNotNullOrEmpty(stops)) {
			if(textUtils.isNumeric(stops)) {
				String source = "( " + stops + " 정류장 전 )";
				spannable = new SpannableString(source);
				spannable.setSpan(new StyleSpan(Typeface.BOLD), "( ".length(), "( ".length() + stops.length(), 0);
				spannable.setSpan(new RelativeSizeSpan(relSize), "( ".length(), "( ".length() + stops.length(), 0); // set size
				spannable.setSpan(new ForegroundColorSpan(Color.BLACK), "( ".length(), "( ".length() + stops.length(), 0);// set color
			}
			else {
				spannable = new SpannableString(stops);
				spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, stops.length(), 0);
			}
		}
		
		return spannable;
	}
	
	/**
	 * Same as buildStopBeforeParenLabel without the parentheses. "3" becomes "3 정류장 전" with index
	 * 0 to 1 styled.
	 */
	public Spannable buildStopBeforeLabel(String stops, float relSize)
	{
		Spannable 	spannable 	= null;
		
		if(textUtils.isNotNullOrEmpty(stops)) {
			if(textUtils.isNumeric(stops)) {
				String source = stops + " 정류장 전";
				spannable = new SpannableString(source);
				spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, stops.length(), 0);
				spannable.setSpan(new RelativeSizeSpan(relSize), 0, stops.length(), 0); // set size
				spannable.setSpan(new ForegroundColorSpan(Color.BLACK), 0, stops.length(), 0);// set color
			}
			else {
				spannable = new SpannableString(stops);
				spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, stops.length(), 0);
			}
		}
		
		return spannable;
	}
	
	/**
	 * Has no numeric check. Any non-empty count gets " 환승" appended, with the count bold, scaled
	 * and colored with the app's accent color resource, which is why the Activity is needed.
	 */
	public Spannable buildTransferLabel(Activity actCaller, String count, float relSize)
	{
		Spannable 	spannable 	= null;
		
		if(textUtils.isNotNullOrEmpty(count)) {
			String source = count + " 환승";
			spannable = new SpannableString(source);
			spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, count.length(), 0);
			spannable.setSpan(new RelativeSizeSpan(relSize), 0, count.length(), 0); // set size
			spannable.setSpan(new ForegroundColorSpan(actCaller.getResources().getColor(R.color.accent)), 0, count.length(), 0);// set color
		}
		
		return spannable;
	}
	
	
	
	/**
	 * Produces "총 <n> 개" for a numeric count, styling the number after the two-character "총 "
	 * prefix. Non-numeric input is bold as given, and null or empty input gives null.
	 */
	public Spannable buildTotalCountLabel(String totalCount, float relSize)
	{
		Spannable 	spannable 	= null;
		
		if(textUtils.isNotNullOrEmpty(totalCount)) {
			if(textUtils.isNumeric(totalCount)) {
				String source = "총 " + totalCount + " 개";
				spannable = new SpannableString(source);
				spannable.setSpan(new StyleSpan(Typeface.BOLD), "총 ".length(), "총 ".length() + totalCount.length(), 0);
				spannable.setSpan(new RelativeSizeSpan(relSize), "총 ".length(), "총 ".length() + totalCount.length(), 0); // set size
				spannable.setSpan(new ForegroundColorSpan(Color.BLACK), "총 ".length(), "총 ".length() + totalCount.length(), 0);// set color
			}
			else {
				spannable = new SpannableString(totalCount);
				spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, totalCount.length(), 0);
			}
		}
		
		return spannable;
	}
	
	/**
	 * Returns source with the first case-insensitive match of query in bold blue, or null when
	 * there is no match. For "Central Station" and "station", the span covers 8 to 15. source and
	 * query must be non-null.
	 */
	public Spannable highlightMatch(String source, String query)
	{
		Spannable 	spannable 	= null;
		int 		start 		= -1,
					end 		= -1;
		
		// the match is case-insensitive, but the original text is kept for display
		start 		= source.toLowerCase(Locale.KOREAN).indexOf(query.toLowerCase(Locale.KOREAN));
		end 		= start + query.length();
	
		// start stays -1 only when indexOf finds nothing; then no SpannableString is built and
		// null is returned.
		if(start != -1) {
			spannable = new SpannableString(source);
			// A ColorStateList with one empty state set applies the blue in every view state.
			ColorStateList blueColor = new ColorStateList(new int[][]{new int[]{}}, new int[]{Color.parseColor("#518dcc")});
			TextAppearanceSpan highlightSpan = new TextAppearanceSpan(null, Typeface.BOLD, -1, blueColor, null);
			spannable.setSpan(highlightSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		
		return spannable;
	}
	
	/**
	 * Wraps source in parentheses and highlights the first exact, case-sensitive match of
	 * highlight. Returns null when it is absent.
	 */
	public Spannable highlightParenthesized(String source, String highlight)
	{
		Spannable 	spannable 	= null;
		int 		start 		= -1,
					end 		= -1;
		
		// The offsets are found in the unwrapped text, before the parentheses are added.
		start 		= source.indexOf(highlight);
		end 		= start + highlight.length();
		source		= "("+source+")";
	
		if(start != -1) {
			spannable = new SpannableString(source);
			ColorStateList blueColor = new ColorStateList(new int[][]{new int[]{}}, new int[]{Color.parseColor("#518dcc")});
			TextAppearanceSpan highlightSpan = new TextAppearanceSpan(null, Typeface.BOLD, -1, blueColor, null);
			// Both ends shift right by one to skip the added "(", since "(" and ")" each have
			// length 1. For "abc" and "b", start 1 and end 2 become 2 to 3 in "(abc)", which
			// covers "b".
			spannable.setSpan(highlightSpan, "(".length() + start, ")".length() + end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		
		return spannable;
	}
	
	/**
	 * Appends " 경유노선" and styles only the section text: bold, scaled and dark gray. Null or empty
	 * input gives null.
	 */
	public Spannable buildSectionLabel(String section, float relSize)
	{
		Spannable 	spannable 	= null;
		
		if(textUtils.isNotNullOrEmpty(section)) {
			String source = section + " 경유노선";
			spannable = new SpannableString(source);
			spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, section.length(), 0);
			spannable.setSpan(new RelativeSizeSpan(relSize), 0, section.length(), 0); // set size
			spannable.setSpan(new ForegroundColorSpan(Color.DKGRAY), 0, section.length(), 0);// set color
		}
		
		return spannable;
	}
	
	/**
	 * Returns "→ <direction> 방향", or "" when direction is null or empty. It never returns null.
	 */
	public String buildDirectionLabel(String direction)
	{
		StringBuilder stringBuilder = null;
		String		  result		= null;
		
		stringBuilder = new StringBuilder();
		
		if(textUtils.isNotNullOrEmpty(direction)) {
			stringBuilder.append("→ ");
			stringBuilder.append(direction);
			stringBuilder.append(" 방향");
			
			if(stringBuilder != null) {
				result = stringBuilder.toString();
			}
		}
		else {
			result = "";
		}
		
		return result;
	}
	
	/**
	 * Each part is optional. ("A", "B") gives "A → B", ("A", "") gives "A", ("", "B") gives " → B"
	 * with a leading separator, and two empty names give "".
	 */
	public String buildRouteLabel(String fromName, String endName)
	{
		StringBuilder 	routeBuilder 	= null;
		String			result			= null;
		
		routeBuilder = new StringBuilder();

		if(textUtils.isNotNullOrEmpty(fromName))
			routeBuilder.append(fromName);
		
		if(textUtils.isNotNullOrEmpty(endName)) {
			routeBuilder.append(" → ");
			routeBuilder.append(endName);
		}
		
		if(routeBuilder != null)
			result = routeBuilder.toString();
		
		return result;
	}
	
	/**
	 * Builds "<station name>( <n> 정류장 전)" from the item's name and remaining-stop count. The count
	 * part is dropped when empty, and an empty name gives "". arrivalItem must be non-null.
	 */
	public String buildArrivalText(ArrivalInfo_Item_Bean arrivalItem)
	{
		StringBuilder 	arrivalBuilder 	= null;
		String 			name 			= "",
						direction 		= "",
						result			= null;
		
		arrivalBuilder 	= new StringBuilder();
		name 			= arrivalItem.getStationName();
		direction 		= arrivalItem.getRemainStop();
		
		if(textUtils.isNotNullOrEmpty(name)) {
			arrivalBuilder.append(name);
			
			if(textUtils.isNotNullOrEmpty(direction)) {
				arrivalBuilder.append("( ");
				arrivalBuilder.append(direction);
				arrivalBuilder.append(" 정류장 전)");
			}
			
			if(arrivalBuilder != null) {
				result = arrivalBuilder.toString();
			}
		}
		else {
			result = "";
		}
		
		return result;
	}
	
	/**
	 * Null-safe check for the exact string "1". Any other value, " 1" included, gives false.
	 */
	public boolean isFlagOne(String flag)
	{
		return textUtils.isNotNullOrEmpty(flag) && flag.equals("1");
	}
	
	/**
	 * Null-safe check for the exact string "0".
	 */
	public boolean isFlagZero(String flag)
	{
		return textUtils.isNotNullOrEmpty(flag) && flag.equals("0");
	}
	
	/**
	 * Joins the up and down direction names as "Up ~ Down". An empty up name leaves " ~ Down", and
	 * both empty give "". lineInfo must be non-null.
	 */
	public String buildLineRangeText(LineInfo_Bean lineInfo)
	{
		StringBuilder 	rangeBuilder 	= null;
		String 			start 			= "",
						end 			= "";
		String			result			= null;
		
		rangeBuilder 	= new StringBuilder();
		start 			= lineInfo.getDirUpName();
		end 			= lineInfo.getDirDownName();
		
		if(textUtils.isNotNullOrEmpty(start)) {
			rangeBuilder.append(start);
		}
		
		if(textUtils.isNotNullOrEmpty(end)) {
			rangeBuilder.append(" ~ ");
			rangeBuilder.append(end);
		}
		
		if(rangeBuilder != null) {
			result = rangeBuilder.toString();
		}
		
		return result;
	}
	
	/**
	 * Builds the same string as buildRouteLabel. groupByRouteSection uses it for section titles.
	 */
	public String buildArrowText(String fromName, String endName)
	{
		StringBuilder 	arrowBuilder 	= null;
		String			result			= null;
		
		arrowBuilder 	= new StringBuilder();

		if(textUtils.isNotNullOrEmpty(fromName)) {
			arrowBuilder.append(fromName);
		}
		
		if(textUtils.isNotNullOrEmpty(endName)) {
			arrowBuilder.append(" → ");
			arrowBuilder.append(endName);
		}
		
		if(arrowBuilder != null) {
			result = arrowBuilder.toString();
		}
		
		return result;
	}
	
	/**
	 * Returns null for a null station. Otherwise it returns a type "s" bean whose fields fall back
	 * to "" when empty.
	 */
	public Search_Bean toStationSearchBean(StationInfo_Bean stationInfo)
	{
		Search_Bean searchItem = null;
		
		if(stationInfo != null) {
			searchItem = new Search_Bean();
			
			searchItem.setType("s"); // search type
			// The station id stored in the search bean is the busstop id, and the description is
			// the next stop. toStationLineSearchBean and indexOfStationId use the same fields, so
			// these must change together.
			searchItem.setStationId( 	textUtils.isNotNullOrEmpty(stationInfo.getBusStopId()) ? 
							 	stationInfo.getBusStopId() : "" 			);	// station id
			searchItem.setStationName( 	textUtils.isNotNullOrEmpty(stationInfo.getBusStopName()) ? 
									stationInfo.getBusStopName() : "" 		);	// station name
			searchItem.setDescription(   textUtils.isNotNullOrEmpty(stationInfo.getNextBusStop()) ? 
									stationInfo.getNextBusStop() : "" 		);
			searchItem.setLoc( 	textUtils.isNotNullOrEmpty(stationInfo.getLocType()) ? 
									stationInfo.getLocType() : "" 		);	// loc type
		}
		
		return searchItem;
	}
	
	/**
	 * Type "s" bean built from a line's stop entry. The stop name fills both stationName and name,
	 * and the location text becomes the description, matching toStationInfoBean's use of location
	 * as next stop.
	 */
	public Search_Bean toLocationSearchBean(LineStationLocItem_Bean locationInfo)
	{
		Search_Bean searchItem = null;
		
		if(locationInfo != null) {
			searchItem = new Search_Bean();
			
			searchItem.setType("s"); // search type
			searchItem.setStationId( 	textUtils.isNotNullOrEmpty(locationInfo.getStationId()) ? 
							 	locationInfo.getStationId() : "" 				);	// station id
			searchItem.setStationName( 	textUtils.isNotNullOrEmpty(locationInfo.getStationName()) ? 
									locationInfo.getStationName() : "" 			);	// direction
			searchItem.setDescription(   textUtils.isNotNullOrEmpty(locationInfo.getLocation()) ? 
									locationInfo.getLocation() : "" 			);
			searchItem.setName( 	textUtils.isNotNullOrEmpty(locationInfo.getStationName()) ? 
									locationInfo.getStationName() : "" 			);	// station name
		}
		
		return searchItem;
	}
	
	/**
	 * Builds a StationInfo_Bean with name, id, next stop, ARS id, coordinates and loc type. It
	 * sets no distance, so stationOrderComparator sees whatever default StationInfo_Bean has.
	 */
	public StationInfo_Bean toStationInfoBean(LineStationLocItem_Bean locationInfo)
	{
		StationInfo_Bean stationInfo = null;
		
		if(locationInfo != null) {
			stationInfo = new StationInfo_Bean();
			
			// Null or empty values become "".
			stationInfo.setBusStopName( textUtils.isNotNullOrEmpty(locationInfo.getStationName()) ? 
									   	  locationInfo.getStationName() : "" );
			stationInfo.setBusStopId( textUtils.isNotNullOrEmpty(locationInfo.getStationId()) ? 
									   	 locationInfo.getStationId() : "" );
			stationInfo.setNextBusStop( textUtils.isNotNullOrEmpty(locationInfo.getLocation()) ? 
									   	   locationInfo.getLocation() : "" );
			stationInfo.setArsId( textUtils.isNotNullOrEmpty(locationInfo.getArsId()) ? 
										  	    locationInfo.getArsId() : "" );
			stationInfo.setLatitude( textUtils.isNotNullOrEmpty(locationInfo.getLatitude()) ? 
										  	   locationInfo.getLatitude() : "");
			stationInfo.setLongitude( textUtils.isNotNullOrEmpty(locationInfo.getLongitude()) ? 
									  	  locationInfo.getLongitude() : "" );
			stationInfo.setLocType( textUtils.isNotNullOrEmpty(locationInfo.getLocType()) ? 
										   	locationInfo.getLocType() : "" );
		
		}
		
		return stationInfo;
	}
	
	/**
	 * Type "b" bean for a line. Name, id and line kind fall back to "", and the description is the
	 * "Up ~ Down" text from buildLineRangeText.
	 */
	public Search_Bean toLineSearchBean(LineInfo_Bean lineInfo)
	{
		Search_Bean searchItem = null;
		
		if(lineInfo != null) {
			searchItem = new Search_Bean();
			
			searchItem.setType("b"); // search type
			searchItem.setName(  textUtils.isNotNullOrEmpty(lineInfo.getLineName()) ? 
							 	lineInfo.getLineName() : "" 						);	// line name
			searchItem.setLineId(  textUtils.isNotNullOrEmpty(lineInfo.getLineId()) ?
									lineInfo.getLineId() : "" 					);	// line id
			searchItem.setLineType(  textUtils.isNotNullOrEmpty(lineInfo.getLineKind()) ?
									lineInfo.getLineKind() : "" 					);	// line type
			searchItem.setLineType(  textUtils.isNotNullOrEmpty(lineInfo.getLineKind()) ?
									lineInfo.getLineKind() : "" 					);	// color code
			
			String range = buildLineRangeText(lineInfo);
			
			searchItem.setDescription(  !textUtils.isNotNullOrEmpty(range) ? "" : range	);
		}
		
		return searchItem;
	}
	
	/**
	 * Type "sb" bean combining one stop with one line. It returns null unless both arguments are
	 * non-null, and every field falls back to "".
	 */
	public Search_Bean toStationLineSearchBean(StationInfo_Bean stationInfo, LineInfo_Bean lineInfo)
	{
		Search_Bean searchItem = null;
		
		if(stationInfo != null && lineInfo != null) {
			searchItem = new Search_Bean();
			
			searchItem.setType("sb"); // search type
			
			searchItem.setName(  textUtils.isNotNullOrEmpty(lineInfo.getLineName()) ? 
							 	lineInfo.getLineName() : "" 						);	// line name
			searchItem.setStationId( 	textUtils.isNotNullOrEmpty(stationInfo.getBusStopId()) ? 
							 	stationInfo.getBusStopId() : "" 			);	// station id
			searchItem.setStationName( 	textUtils.isNotNullOrEmpty(stationInfo.getBusStopName()) ? 
									stationInfo.getBusStopName() : "" 		);	// station name
			searchItem.setDescription(   textUtils.isNotNullOrEmpty(stationInfo.getNextBusStop()) ? 
									stationInfo.getNextBusStop() : "" 		);
			
			searchItem.setLineId(  textUtils.isNotNullOrEmpty(lineInfo.getLineId()) ?
					lineInfo.getLineId() : "" 					);	// line id
			searchItem.setLineType(  textUtils.isNotNullOrEmpty(lineInfo.getLineKind()) ?
					lineInfo.getLineKind() : "" 					);	// line type
			searchItem.setLineType(  textUtils.isNotNullOrEmpty(lineInfo.getLineKind()) ?
					lineInfo.getLineKind() : "" 					);	// color code
		}
		
		return searchItem;
	}
	
	/**
	 * Only arrivalItem is null-checked, so locationInfo must be non-null. Stop id, name and
	 * description come from locationInfo; line id, kind and name come from arrivalItem.
	 */
	public Search_Bean toArrivalSearchBean(ArrivalInfo_Item_Bean arrivalItem, Search_Bean locationInfo)
	{
		Search_Bean searchItem = null;
		
		if(arrivalItem != null) {
			searchItem = new Search_Bean();
			
			searchItem.setType("sb"); // search type
			
			searchItem.setStationId( 	textUtils.isNotNullOrEmpty(locationInfo.getStationId()) ? 
							 	locationInfo.getStationId() : "" 					);	// station id
			searchItem.setStationName( 	textUtils.isNotNullOrEmpty(locationInfo.getStationName()) ? 
									locationInfo.getStationName() : "" 				);	// direction
			searchItem.setLineId(  textUtils.isNotNullOrEmpty(arrivalItem.getLineId()) ?
									arrivalItem.getLineId() : "" 				);	// line id
			searchItem.setLineType(  textUtils.isNotNullOrEmpty(arrivalItem.getLineKind()) ?
									arrivalItem.getLineKind() : "" 				);
			searchItem.setLineType(  textUtils.isNotNullOrEmpty(arrivalItem.getLineKind()) ?
									arrivalItem.getLineKind() : "" 				);	// color code
			searchItem.setDescription( 	textUtils.isNotNullOrEmpty(locationInfo.getDescription()) ? 
									locationInfo.getDescription() : "" 				);
			// Unlike the other fields, an empty line name falls back to "0" instead of "".
			searchItem.setName(  textUtils.isNotNullOrEmpty(arrivalItem.getLineName()) ?
									arrivalItem.getLineName() : "0" 				);
		}
		
		return searchItem;
	}
	
	/**
	 * Copies the start stop's four values to the start fields and the end stop's to the end
	 * fields, with no empty-string fallback. It returns null unless both stops are non-null.
	 */
	public Trans_SearchInfo_Bean toTransSearchInfo(StationInfo_Bean stationFrom, StationInfo_Bean stationTo)
	{
		Trans_SearchInfo_Bean transInfo = null;
		
		if(stationFrom != null && stationTo != null) {
			transInfo = new Trans_SearchInfo_Bean();
			
			transInfo.setStartLocType(stationFrom.getLocType());
			transInfo.setStartBusStopId(stationFrom.getBusStopId());
			transInfo.setStartBusStopName(stationFrom.getBusStopName());
			transInfo.setStartNextBusStop(stationFrom.getNextBusStop());
			
			transInfo.setEndLocType(stationTo.getLocType());
			transInfo.setEndBusStopId(stationTo.getBusStopId());
			transInfo.setEndBusStopName(stationTo.getBusStopName());
			transInfo.setEndNextBusStop(stationTo.getNextBusStop());
		}
		
		return transInfo;
	}
	
	/**
	 * Returns null for a null stationItem.
	 */
	public Search_Bean toTransStationSearchBean(Trans_StationItem_Bean stationItem, String latLng)
	{
		Search_Bean searchItem = null;
		
		if(stationItem != null) {
			searchItem = new Search_Bean();
			
			searchItem.setType("s");
			// Values are copied without the empty-string fallback used elsewhere, so nulls pass
			// through. The loc type goes to
			// name, and latLng to description.
			searchItem.setStationId( stationItem.getBusStopId() );
			searchItem.setStationName( stationItem.getBusStopName() );
			searchItem.setDescription( latLng );
			searchItem.setName( stationItem.getLocType() );
		}
		
		return searchItem;
	}

	/**
	 * Returns null when locItems is empty. Otherwise it writes bus data into the matching location
	 * items in place, wraps the same list with its size as a string row count, and always marks it
	 * "SUCCESS". stationList must be non-null in that case.
	 */
	public LineStationLocList_Bean buildStationListResult(ArrayList<LineStationLocItem_Bean> locItems, Station_List_Bean stationList)
	{
		LineStationLocList_Bean result = null;
		
		if(textUtils.hasItems(locItems)) {
			result = new LineStationLocList_Bean();
			
			// The row count is the number of location items, not the number of matched buses; 12
			// items give "12".
			result.setRowCount(String.valueOf(locItems.size()));
			
			ArrayList<Station_Item_Bean> stations = stationList.getBuses();
			
			if(textUtils.hasItems(stations)) {
				int nodeSize = locItems.size();
				
				// A location item is matched by its getStationId against each bus's getCurrStopId.
				// There is no break, so when several stations match, the last one's values are
				// kept. The cost is locItems.size() × stations.size().
				for(int nodeIdx = 0; nodeIdx < nodeSize; nodeIdx++) {
					String locRegionId = locItems.get(nodeIdx).getStationId();
					
					if(textUtils.isNotNullOrEmpty(locRegionId)) {
						int stationSize = stations.size();
						
						for(int stationIdx = 0; stationIdx < stationSize; stationIdx++) {
							String stationRegionId = stations.get(stationIdx).getCurrStopId();
							
							if(textUtils.isNotNullOrEmpty(stationRegionId) && locRegionId.equals(stationRegionId)) {
								locItems.get(nodeIdx).setBusId(stations.get(stationIdx).getBusId());
								locItems.get(nodeIdx).setArrivalNodeId(stations.get(stationIdx).getCurrStopId());
								locItems.get(nodeIdx).setLowFlag(stations.get(stationIdx).getLowFlag());
								locItems.get(nodeIdx).setBusInfo(stations.get(stationIdx).getCarNo());
							}
						}
					}
				}
			}

			// Items with no matching bus keep their earlier bus fields and are still included.
			result.setStations(locItems);
			result.setResultCode("SUCCESS");
		}
		
		return result;
	}
	
	/**
	 * Splits a line's stops into up and down sections, or one circular section. LinkedHashMap
	 * keeps the up entry ahead of the down entry. Each key pairs a display title with a direction
	 * tag. locItems needs at least two items, because index goingIdx + 1 is always read, and the
	 * items read must have non-null point types.
	 */
	public LinkedHashMap<HttpParam, ArrayList<LineStationLocItem_Bean>> groupByRouteSection(ArrayList<LineStationLocItem_Bean> locItems)
	{
		LinkedHashMap<HttpParam, ArrayList<LineStationLocItem_Bean>> sectionMap = null;
		int goingIdx = 0;
		
		sectionMap = new LinkedHashMap<HttpParam, ArrayList<LineStationLocItem_Bean>>();

		// first point of type "3" splits the line into two sections
		int size = locItems.size();
		
		for(int i = 0; i < size; i++) {
			// If no item has type "3", goingIdx stays 0 and the line is treated as circular. The
			// same happens when the first "3" is at index 0.
			if(locItems.get(i).getPointType().equals("3")) {
				goingIdx = i;
				break;
			}
		}
		
		// a type "4" point right after it makes the line circular
		if(locItems.get(goingIdx + 1).getPointType().equals("4")) {
			// Example: with the first "3" at index 4, an item 5 of type "4" sends the whole list
			// down the circular branch.
			goingIdx = 0;
		}
		
		// Circular lines go into a single entry holding the original list, not a copy.
		if(goingIdx == 0) {
			sectionMap.put(new HttpParam("순환 노선", "노선"), locItems);
		}
		else {
			// 0 to goingIdx (가는길)
			ArrayList<LineStationLocItem_Bean> goingItems = sublistCopy(locItems, 0, goingIdx + 1);
			// The up section runs from index 0 through goingIdx inclusive. With 10 items and
			// goingIdx 4, that is items 0 to 4, and the title runs from item 0's name to item 4's.
			if(textUtils.hasItems(goingItems)) {
				String s = goingItems.get(0).getStationName();
				String e = goingItems.get(goingItems.size() - 1).getStationName();
				// Labels come from the first and last stops' getStationName values, joined as "A →
				// B".
				sectionMap.put(new HttpParam(buildArrowText(s, e), "상행"), goingItems);
			}
			
			// goingIdx + 1 to end (오는길)
			ArrayList<LineStationLocItem_Bean> comingItems = sublistCopy(locItems, goingIdx + 1, locItems.size());
			// The down section is items goingIdx + 1 through the end, 5 to 9 in that example, so
			// no stop appears in both sections.
			if(textUtils.hasItems(comingItems)) {
				String s = comingItems.get(0).getStationName();
				String e = comingItems.get(comingItems.size() - 1).getStationName();
				sectionMap.put(new HttpParam(buildArrowText(s, e), "하행"), comingItems);
			}
		}
		
		return sectionMap;
	}
	
	/**
	 * Returns src items from begin up to but not including end, in a new ArrayList. Changes to
	 * that list's structure do not affect src, but the item objects are shared. The bounds must
	 * satisfy 0 ≤ begin ≤ end ≤ size.
	 */
	public ArrayList<LineStationLocItem_Bean> sublistCopy(ArrayList<LineStationLocItem_Bean> src, int begin, int end)
	{
		ArrayList<LineStationLocItem_Bean> result = new ArrayList<LineStationLocItem_Bean>();
		result.addAll(src.subList(begin, end)); 
		return result;
	}

	public Personal_Route_Item_Bean toPersonalRouteItem(long titleId, Search_Bean searchItem)
	{
		Personal_Route_Item_Bean 	routeItem 	= null;

		// A favorite item needs a parent title id other than 0 plus non-empty stop and line ids;
		// otherwise the result is null. searchItem must be non-null.
		if(titleId != 0 && textUtils.isNotNullOrEmpty(searchItem.getStationId()) && textUtils.isNotNullOrEmpty(searchItem.getLineId())) {
			routeItem = new Personal_Route_Item_Bean();
			routeItem.setParentIdx(titleId);
			routeItem.setName(searchItem.getName());
			routeItem.setSubTitle(searchItem.getDescription());
			routeItem.setStationId(searchItem.getStationId());
			routeItem.setLineId(searchItem.getLineId());
		}
		
		return routeItem;
	}

	/**
	 * Rebuilds an "sb" search bean from a saved favorite, filling stop and line details from
	 * busDataQuery lookups. When a lookup returns null, the fields from that source stay unset
	 * instead of becoming "".
	 */
	public Search_Bean toPersonalSearchBean(BusDataQuery busDataQuery, Personal_Route_Item_Bean routeItem)
	{
		Search_Bean searchItem = null;
		
		if(routeItem != null) {
			searchItem = new Search_Bean();
			
			searchItem.setId(routeItem.getIdx());	// favorite id
			searchItem.setType("sb");				// search type
			
			searchItem.setStationId(routeItem.getStationId());	// station id
			StationInfo_Bean stationInfo = busDataQuery.getStationInfo(routeItem.getStationId());
			if(stationInfo != null) {
				searchItem.setStationName( stationInfo.getBusStopName() );
				searchItem.setDescription( stationInfo.getNextBusStop() );
			}
			searchItem.setLineId(routeItem.getLineId());	// line id
			LineInfo_Bean lineInfo = busDataQuery.getLineInfo(routeItem.getLineId());
			if(lineInfo != null) {
				searchItem.setLineType( lineInfo.getLineKind() );
				searchItem.setLineType( lineInfo.getLineKind() );
				// As in toArrivalSearchBean, a missing line name falls back to "0".
				searchItem.setName( textUtils.isNotNullOrEmpty(lineInfo.getLineName()) ? lineInfo.getLineName() : "0" );
			}
			
			// Carries the favorite's position so the list order survives the conversion.
			searchItem.setItemPosition(routeItem.getPosition());
		}
		
		return searchItem;
	}
	
	/**
	 * Returns the index of the first line whose id equals lineId, or -1 when lineId is null or
	 * empty or nothing matches. Each item must have a non-null line id up to the match.
	 */
	public int indexOfLineId(ArrayList<LineInfo_Bean> items, String lineId)
	{
		if(textUtils.isNotNullOrEmpty(lineId)) {
			int size = items.size();
			
			for(int i = 0; i < size; i++) {
				if(items.get(i).getLineId().equals(lineId)) {
					return i;
				}
			}
		}
		
		return -1;
	}
	
	/**
	 * Returns the first index whose busstop id equals stationId, or -1 for null or empty input or
	 * no match.
	 */
	public int indexOfStationId(ArrayList<StationInfo_Bean> items, String stationId)
	{
		if(textUtils.isNotNullOrEmpty(stationId)) {
			int size = items.size();
			
			for(int i = 0; i < size; i++) {
				// Station ids are compared against the busstop id, matching how the search beans
				// store them.
				if(items.get(i).getBusStopId().equals(stationId)) {
					return i;
				}
			}
		}
		
		return -1;
	}

	/**
	 * Inserts a newline after the fourth character, so "12345678" becomes "1234\n5678". Null or
	 * empty input gives "".
	 */
	public String insertLineBreak(String content)
	{
		StringBuilder stringBuilder = null;
		String		  result		= null;
		
		stringBuilder = new StringBuilder();
		
		if(textUtils.isNotNullOrEmpty(content)) {
			stringBuilder.append(content);
			// StringBuilder.insert throws StringIndexOutOfBoundsException when content is shorter
			// than four characters. A four-character content gets a trailing newline.
			stringBuilder.insert(4, "\n");
			
			if(stringBuilder != null) {
				result = stringBuilder.toString();
			}
		}
		else {
			result = "";
		}
		
		return result;
	}
	
	/**
	 * Converts dp to pixels using the display density. The + 0.5 before truncation rounds positive
	 * values to the nearest pixel: 10 dp at density 1.5 gives 15.5, which becomes 15, and 16 dp at
	 * density 2 gives 32.5, which becomes 32.
	 */
	public int dpToPx(Context context, float dp)
	{
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		
		return (int)((dp * displayMetrics.density) + 0.5f);
	}
	
	/**
	 * Picks a search radius from the camera zoom: 3000 at zoom 12 or below and 500 above zoom 16.
	 * In between it uses 60% of the visible region's top-edge length. initSearchDist is returned
	 * only when that edge cannot be measured.
	 */
	public double calcSearchDistance(GoogleMap mMap, double initSearchDist)
	{
		float 		currZoom 		= mMap.getCameraPosition().zoom;
		double	 	searchDistance 	= initSearchDist;
		
		if(currZoom <= 12f) {
			searchDistance = 3000;
		}
		else if(currZoom > 16f) {
			searchDistance = 500;
		}
		else {
			// Only the middle zoom band reads the visible region, so the fixed values at the
			// extremes need no projection.
			LatLngBounds latLngBounds = mMap.getProjection().getVisibleRegion().latLngBounds;
			
			if(latLngBounds != null) {
				
				LatLng northeast = latLngBounds.northeast;
				LatLng southwest = latLngBounds.southwest;
				// This point shares the northeast latitude and the southwest longitude, so the
				// distance measured from the northeast corner is the width of the top edge.
				LatLng nwLatLng  = new LatLng(northeast.latitude, southwest.longitude); 
				
				double centerToNw = textUtils.distanceBetween(northeast, nwLatLng);
				
				if(centerToNw >= 0) {
					// Example: a 2000-unit top edge gives 2000 × 0.6 = 1200. The cast to int drops
					// any fraction.
					searchDistance = (int)(centerToNw * 0.6f);
				}
			}
		}
		
		AppLog.logDebug(logTag, "SEARCH_DISTANCE : " + searchDistance);
		return searchDistance;
	}
	
	/**
	 * Compares the marker's distance from the map center with 80% of searchDist, using
	 * CommonUtils.distanceBetween.
	 */
	public boolean isWithinSearchDistance(double searchDist, LatLng mapCenter, LatLng markerPos)
	{
		double centerToMarker = textUtils.distanceBetween(mapCenter, markerPos);
		
		// True when the marker is at or beyond that threshold. With searchDist 1000, a marker 850
		// away gives true and one 700 away gives false.
		return centerToMarker >= searchDist * 0.8f ? true : false;
	}
	
	/**
	 * Returns "최근 업데이트 : " followed by the current time in Korean 12-hour form with an AM/PM
	 * marker. It returns null only if formatting yields an empty string.
	 */
	public String currentTimeText()
	{
		Date date = new Date();
		String result = null;
		
		// The pattern "a hh:mm:ss" puts the AM/PM marker before the zero-padded hour, and
		// Locale.KOREA gives it in Korean.
		SimpleDateFormat sdf = new SimpleDateFormat("a hh:mm:ss", Locale.KOREA);
		
		if(textUtils.isNotNullOrEmpty(sdf.format(date))) {
			result = "최근 업데이트 : " + sdf.format(date);
		}
		
		return result;
	}
}
