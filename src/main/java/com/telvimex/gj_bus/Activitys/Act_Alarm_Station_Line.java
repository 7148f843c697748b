/*
 * Shows a bus line alarm popup: it fills a header from the Search_Bean in the launching intent,
 * then runs two chained arrival lookups. SearchArrivalTask fetches arrivals for the chosen station
 * and line and fills the first panel. Only when that returns an arrival item does ArrivalItemTask
 * query the stop given by that item's getCurrStopId. Its minutes and stop counts are added to the
 * first item's values to fill the second panel. Both tasks are kept in fields so onDestroy can
 * cancel them. The positive button cancels the alarm broadcast and notification registered under
 * the passed alarm id, and the negative button only closes the popup.
 */
package com.telvimex.gj_bus.Activitys;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.telvimex.gj_bus.AlarmService.StationLine_Alarm_Receiver;
import com.telvimex.gj_bus.Bean.ArrivalInfo_Item_Bean;
import com.telvimex.gj_bus.Bean.ArrivalResult_Bean;
import com.telvimex.gj_bus.Bean.Search_Bean;
import com.telvimex.gj_bus.My_Application;
import com.telvimex.gj_bus.R;
import com.telvimex.gj_bus.parser.ArrivalXmlParser;
import com.telvimex.util.AppLog;
import com.telvimex.util.CommonUtils;
import com.telvimex.util.LoadingTask;
import com.telvimex.util.NavigationHelper;
import com.telvimex.util.UiHelper;

/**
 * 노선 알람 팝업
 */
public class Act_Alarm_Station_Line extends Activity {
	/**
	 * Used both as the log tag and as the analytics screen name sent in onResume.
	 */
	private static final String TAG = Act_Alarm_Station_Line.class.getSimpleName();

	private Activity								activity;
	private CommonUtils								util;
	private NavigationHelper								formatter;

	/**
	 * The task fields are kept so onDestroy can cancel unfinished work; arrivalTask is only
	 * assigned once the first lookup returns an arrival item.
	 */
	private SearchArrivalTask						searchTask;
	private ArrivalItemTask							arrivalTask;
	/**
	 * Scale factors handed to NavigationHelper's label builders for the stop-count and minute
	 * labels of both panels.
	 */
	private final float stationScale = 1.2f;
	private final float minuteScale = 0.5f;

	private Tracker tracker;

	// Layout
	private UiHelper								iconLoader;
	private View arrivalContent;
	private LinearLayout titleLayout;
	private TextView titleText;
	private TextView subtitleText;	

	// Buttons
	private Button									negativeButton;
	private Button									positiveButton;

	
	private FrameLayout firstView;	
	private LinearLayout firstInfo;
	private TextView firstMinText;
	private TextView firstStationText;
	private TextView firstStationNumText;
	private TextView firstNoticeText;

	private FrameLayout secondView;
	private LinearLayout secondInfo;	
	private TextView secondMinText;
	private TextView secondStationText;
	private TextView secondStationNumText;
	private TextView secondNoticeText;

	@Override
	protected void onResume() {
		super.onResume();

		// The tracker comes from the application and may be null, in which case no hit is sent;
		// otherwise a screen view is recorded on every resume, not just on creation.
		if (tracker != null) {
			tracker.setScreenName(TAG);
			tracker.send(new HitBuilders.ScreenViewBuilder().build());
		}
	}

	@Override
	public void onDestroy() {
		// Unfinished tasks are cancelled so their results are not written into the views of a
		// destroyed activity.
		if (searchTask != null && searchTask.getStatus() != AsyncTask.Status.FINISHED) {
			searchTask.cancel(true);
		}	
		if (arrivalTask != null && arrivalTask.getStatus() != AsyncTask.Status.FINISHED) {
			arrivalTask.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, and FLAG_KEEP_SCREEN_ON
		// keeps the display lit while the popup is showing.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.act_alarm_station_line);

		My_Application application = (My_Application) getApplication();
		tracker = application.getTracker();

		activity = this;
		util = CommonUtils.getInstance();
		formatter = new NavigationHelper();

		iconLoader = new UiHelper(activity);

		arrivalContent = findViewById(R.id.arrival_content);
		// The header views are looked up inside arrivalContent, while the panel and button views
		// are looked up in the whole layout.
		titleLayout = arrivalContent.findViewById(R.id.layout_title);
		titleText = arrivalContent.findViewById(R.id.tv_text1);
		subtitleText = arrivalContent.findViewById(R.id.tv_text1_sub);
		
		firstView = findViewById(R.id.layout_first_view);
		firstInfo = findViewById(R.id.layout_first_info);
		firstMinText = findViewById(R.id.tv_first_min);
		firstStationText = findViewById(R.id.tv_first_station);
		firstStationNumText = findViewById(R.id.tv_first_station_num);
		firstNoticeText = findViewById(R.id.tv_first_notice);
		
		secondView = findViewById(R.id.layout_second_view);		
		secondInfo = findViewById(R.id.layout_second_info);		
		secondMinText = findViewById(R.id.tv_second_min);
		secondStationText = findViewById(R.id.tv_second_station);
		secondStationNumText = findViewById(R.id.tv_second_station_num);
		secondNoticeText = findViewById(R.id.tv_second_notice);
		
		negativeButton = findViewById(R.id.negativeButton);
		positiveButton = findViewById(R.id.positiveButton);

		// Without extras the popup closes at once; with extras but a missing bean, nothing is
		// filled and the buttons stay unwired.
		Bundle bundleData = getIntent().getExtras();
		if (bundleData != null) {
			Search_Bean searchData = bundleData.getParcelable("search_data_key");
			ArrivalInfo_Item_Bean arrivalInfoData = bundleData.getParcelable("arrival_info_item_data_key");
			// getInt yields 0 when the key is absent, so the alarm id then defaults to 0.
			int pendingIntentId = bundleData.getInt("pendingintent_id_data_key");
			if (searchData != null && arrivalInfoData != null) {
				applyExtras(searchData, arrivalInfoData, pendingIntentId);
			}
		} else {
			finish();
		}
	}


	// 인텐트에서 데이터 획득
	private void applyExtras(Search_Bean search, ArrivalInfo_Item_Bean arrivalItem, int alarmId) {
		// Filling the header also starts the first network lookup, before the buttons are wired.
		applySearchHeader(search);
		setupAlarmButtons(alarmId);
	}

	private void applySearchHeader(Search_Bean search) {
		String lineColor = search.getLineType();
		// The header background is picked by the line type string; setBackgroundDrawable is used
		// below API 16 because setBackground only exists from Jelly Bean on.
		Drawable lineBackground = iconLoader.getLineBackground(lineColor);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			titleLayout.setBackgroundDrawable(lineBackground);
		} else {
			titleLayout.setBackground(lineBackground);
		}

		String busNo = search.getName();
		// Null or empty names leave whatever text the layout already holds.
		if (util.isNotNullOrEmpty(busNo)) titleText.setText(busNo);

		String stationName = search.getStationName();
		if (util.isNotNullOrEmpty(stationName)) subtitleText.setText(stationName);

		requestSearchArrival(search);
	}

	private void showLoadingState() {						
		firstInfo.setVisibility(View.INVISIBLE);		
		firstMinText.setText("");		
		firstStationText.setText("");
		firstStationNumText.setText("");
		firstNoticeText.setText("Loading..");
		firstNoticeText.setVisibility(View.VISIBLE);
				
		secondInfo.setVisibility(View.INVISIBLE);		
		secondMinText.setText("");		
		secondStationText.setText("");
		secondStationNumText.setText("");
		secondNoticeText.setText("Loading..");
		secondNoticeText.setVisibility(View.VISIBLE);
	}

	private void requestSearchArrival(Search_Bean search) {
		// Both panels are reset to "Loading.." first; if the route id, station id or built query
		// is empty, no task starts and both panels stay in that loading state.
		showLoadingState();

		String routeId = search.getLineId();
		String stationId = search.getStationId();
		if (util.isNotNullOrEmpty(routeId) && util.isNotNullOrEmpty(stationId)) {
			String parameters = formatter.buildBusStopQuery(stationId);
			if (util.isNotNullOrEmpty(parameters)) {
				// The query is built from the station id only; the line id travels separately so
				// the parser can pick that line's entry out of the station's arrivals.
				String url = "http://api.gwangju.go.kr/xml/arriveInfo" + parameters;
				searchTask = new SearchArrivalTask(activity, false);
				// the task casts its parameters back to String[]
				searchTask.execute(new String[] { url, routeId });
			}
		}
	}


	/**
	 * Four outcomes: an arrival item fills the first panel and chains the second lookup; no item
	 * with result code "ERROR" shows the server message on both panels; no item otherwise shows
	 * "no results" on both; a null result shows the failure text on both. The first panel is made
	 * visible in every case.
	 */
	private void applySearchResult(ArrivalResult_Bean result) {
		if (result != null) {
			ArrivalInfo_Item_Bean arrivalItem = result.getArrivalInfo();
			if (arrivalItem != null) {
				applyFirstArrival(arrivalItem);
			} else {
				if (result.getResultCode().equals("ERROR")) {
					String message = result.getResultMsg();
					showMessage(firstInfo, firstNoticeText, message);
					showMessage(secondInfo, secondNoticeText, message);
				} else {
					showMessage(firstInfo, firstNoticeText, "검색 결과가 없습니다.");
					showMessage(secondInfo, secondNoticeText, "검색 결과가 없습니다.");
				}
			}
		} else {
			showMessage(firstInfo, firstNoticeText, "검색에 실패하였습니다.");
			showMessage(secondInfo, secondNoticeText, "검색에 실패하였습니다.");
		}
		firstView.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows the data row in place of the notice, sets the remaining minutes, station name and
	 * stops-before label, and then starts the second lookup from this item.
	 */
	private void applyFirstArrival(ArrivalInfo_Item_Bean arrivalInfoData) {
		firstInfo.setVisibility(View.VISIBLE);		
		firstNoticeText.setVisibility(View.INVISIBLE);
		
		String min = arrivalInfoData.getRemainMin();
		Spannable minSpannable = formatter.buildNearbyGrayLabel(min, minuteScale);
		if (minSpannable != null) firstMinText.setText(minSpannable);

		String stationName = arrivalInfoData.getStationName();
		if (util.isNotNullOrEmpty(stationName)) firstStationText.setText(stationName);

		String stationNumText = arrivalInfoData.getRemainStop();		
		Spannable stationSpannable = formatter.buildStopBeforeLabel(stationNumText, stationScale); 
		// The stop label is wrapped in parentheses, with no inner spaces, unlike the second
		// panel's label.
		if (stationSpannable != null) firstStationNumText.setText(TextUtils.concat("(", stationSpannable, ")"));
				
		requestNextStopArrival(arrivalInfoData);
	}

	/**
	 * The next lookup uses this arrival's own line id and current stop id; if either one is empty,
	 * no second task starts and the second panel keeps its "Loading.." text.
	 */
	private void requestNextStopArrival(ArrivalInfo_Item_Bean arrivalInfo) {
		String routeId = arrivalInfo.getLineId();
		String nextStationId = arrivalInfo.getCurrStopId();
		if (util.isNotNullOrEmpty(routeId) && util.isNotNullOrEmpty(nextStationId)) {
			String parameters = formatter.buildBusStopQuery(nextStationId);
			if (util.isNotNullOrEmpty(parameters)) {
				String url = "http://api.gwangju.go.kr/xml/arriveInfo" + parameters;
				arrivalTask = new ArrivalItemTask(activity, false, arrivalInfo);
				// the task casts its parameters back to String[]
				arrivalTask.execute(new String[] { url, routeId });
			}
		}
	}

	/**
	 * Mirrors applySearchResult but touches only the second panel; arrivalItemData is the first
	 * arrival, passed through so its values can be added to the second one.
	 */
	private void applySecondResult(ArrivalResult_Bean result, ArrivalInfo_Item_Bean arrivalItemData) {
		if (result != null) {
			ArrivalInfo_Item_Bean arrivalItem = result.getArrivalInfo();
			if (arrivalItem != null) {
				applySecondArrival(arrivalItem, arrivalItemData);
			} else {
				if (result.getResultCode().equals("ERROR")) {
					String message = result.getResultMsg();
					showMessage(secondInfo, secondNoticeText, message);
				} else {
					showMessage(secondInfo, secondNoticeText, "검색 결과가 없습니다.");
				}
			}
		} else {			
			showMessage(secondInfo, secondNoticeText, "검색에 실패하였습니다.");
		}
		secondView.setVisibility(View.VISIBLE);
	}

	private void applySecondArrival(ArrivalInfo_Item_Bean arrivalInfoData, ArrivalInfo_Item_Bean previousInfo) {
		secondInfo.setVisibility(View.VISIBLE);
		secondNoticeText.setVisibility(View.INVISIBLE);
		
		String stationName = arrivalInfoData.getStationName();
		if (util.isNotNullOrEmpty(stationName)) secondStationText.setText(stationName);

		try {			
			// Both figures are sums over the two stops, each read through util.parseIntOrZero: a
			// first arrival of 4 min / 2 stops and a second of 3 min / 1 stop give "7" minutes and
			// "3" stops. Any exception while building the labels is logged, and whatever was
			// already set stays.
			String min = String.valueOf(util.parseIntOrZero(previousInfo.getRemainMin()) + util.parseIntOrZero(arrivalInfoData.getRemainMin()));	// 두 정류장 남은 시간(분) 합계
			Spannable minSpannable = formatter.buildNearbyGrayLabel(min, minuteScale);
			if (minSpannable != null) secondMinText.setText(minSpannable);

			String stationCountText = String.valueOf(util.parseIntOrZero(previousInfo.getRemainStop()) + util.parseIntOrZero(arrivalInfoData.getRemainStop()));
			Spannable countSpannable = formatter.buildStopBeforeLabel(stationCountText, stationScale);
			if (countSpannable != null) secondStationNumText.setText(TextUtils.concat("( ", countSpannable, " )"));
						
		} catch (Exception ex) {
			AppLog.logException(TAG, "setNextStationLineData Error : ", ex);
		}
	}

	/**
	 * Hides the data row and shows the notice; a null or empty message keeps the notice's previous
	 * text, such as "Loading..".
	 */
	private void showMessage(LinearLayout container, TextView messageView, String message) {
		container.setVisibility(View.INVISIBLE);
		messageView.setVisibility(View.VISIBLE);
		if (util.isNotNullOrEmpty(message)) {
			messageView.setText(message);
		}
	}

	private void setupAlarmButtons(final int alarmId) {
		positiveButton.setText("알림 종료");

		positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlarmManager alarmMgr = (AlarmManager) Act_Alarm_Station_Line.this.getSystemService(Context.ALARM_SERVICE);

				// To be found by AlarmManager.cancel, the PendingIntent must match the registered
				// one: same receiver component and request code alarmId. The notification posted
				// under that same id is then removed before the popup closes.
				Intent alarmIntent = new Intent(Act_Alarm_Station_Line.this.activity, StationLine_Alarm_Receiver.class);
				PendingIntent pendingIntent = PendingIntent.getBroadcast(Act_Alarm_Station_Line.this.activity.getApplicationContext(), alarmId, alarmIntent, 0);

				if (alarmMgr != null) alarmMgr.cancel(pendingIntent);

				NotificationManager notificationManager = (NotificationManager) Act_Alarm_Station_Line.this.getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.cancel(alarmId);

				Act_Alarm_Station_Line.this.finish();
			}
		});

		negativeButton.setText("닫기");
		negativeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Act_Alarm_Station_Line.this.finish();
			}
		});
	}

	/**
	 * Second-stage lookup; it keeps the first arrival item so the result handler can add that
	 * item's minutes and stops to the next stop's values.
	 */
	private class ArrivalItemTask extends LoadingTask {

		private ArrivalInfo_Item_Bean		arrivalItem;

		public ArrivalItemTask(Activity ctx, boolean showProgress, ArrivalInfo_Item_Bean item) {
			super(ctx, showProgress);
			this.arrivalItem = item;
		}

		/**
		 * Just forwards to LoadingTask's own onBeforeRun through startLoading.
		 */
		@Override
		protected void onBeforeRun(Context ctx) {
			startLoading((Activity) ctx);
		}

		protected void startLoading(Activity ctx) {
			super.onBeforeRun(ctx);
		}

		@Override
		protected Object doWork(Context ctx, Object[] params) {
			// params must be a String[] of {url at the next stop, line id} in that order, as built in
			// requestNextStopArrival.
			return fetchArrival((Activity) ctx, (String[]) params);
		}

		/**
		 * Returns null without any network access if the task was already cancelled; otherwise it
		 * parses the XML at the url and keeps only the entry for lineId.
		 */
		protected ArrivalResult_Bean fetchArrival(Activity ctx, String... values) {
			String url = values[0];		// url + parameters
			String lineId = values[1];

			ArrivalResult_Bean result = null;
			if (!isCancelled()) {
				ArrivalXmlParser xmlParser = new ArrivalXmlParser(Act_Alarm_Station_Line.this.activity);
				result = xmlParser.parseArrivalsByLine(url, lineId);
			}
			return result;
		}

		@Override
		protected void onResult(Context ctx, Object obj) {
			applyResult((Activity) ctx, (ArrivalResult_Bean) obj);
		}

		protected void applyResult(Activity ctx, ArrivalResult_Bean result) {
			applySecondResult(result, arrivalItem);
		}

		@Override
		protected void onCancelled() {
			applySecondResult(null, arrivalItem);
			super.onCancelled();
		}

	}

	/**
	 * First-stage lookup for the station and line from the intent; its result drives both panels
	 * through applySearchResult.
	 */
	private class SearchArrivalTask extends LoadingTask {

		public SearchArrivalTask(Activity ctx, boolean showProgress) {
			super(ctx, showProgress);
		}

		@Override
		protected void onBeforeRun(Context ctx) {
			startLoading((Activity) ctx);
		}

		@Override
		protected Object doWork(Context ctx, Object[] params) {
			// params must be a String[] of {url, line id} in that order, as built in
			// requestSearchArrival.
			return fetchSearchArrival((Activity) ctx, (String[]) params);
		}

		protected void startLoading(Activity ctx) {
			super.onBeforeRun(ctx);
		}

		protected ArrivalResult_Bean fetchSearchArrival(Activity ctx, String... values) {
			String url = values[0];		// url + queryParameters
			String lineId = values[1];

			// Logs the line id together with the full request URL at debug level.
			AppLog.logDebug(TAG, lineId + " > GetArrivalInfoItemDataAsyncTask url : " + url);

			ArrivalResult_Bean result = null;
			// The same cancellation check as fetchArrival: a task cancelled before this point
			// returns null.
			if (!isCancelled()) {
				ArrivalXmlParser xmlParser = new ArrivalXmlParser(Act_Alarm_Station_Line.this.activity);
				result = xmlParser.parseArrivalsByLine(url, lineId);
			}
			return result;
		}

		@Override
		protected void onResult(Context ctx, Object obj) {
			applyResult((Activity) ctx, (ArrivalResult_Bean) obj);
		}

		protected void applyResult(Activity ctx, ArrivalResult_Bean result) {
			applySearchResult(result);
		}

		@Override
		protected void onCancelled() {
			applySearchResult(null);
			super.onCancelled();
		}

	}
}
