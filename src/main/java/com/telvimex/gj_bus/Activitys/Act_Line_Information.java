/*
 * Shows one bus line's details and its timetable for a chosen date. onCreate gets a Search_Bean,
 * either from saved state or by cloning the launching intent's extra. initData then sets the
 * schedule date to today and starts LineInfoTask with the bean's line id. When line info arrives,
 * the title and summary views are filled, and bindLineInfo chains into LineTimeTableTask, whose
 * rows go to the list or to the error panel. A date picked in the dialog, or the reload button's
 * listener, reruns only the timetable load, and onDestroy cancels whichever task is still running.
 */
package com.telvimex.gj_bus.Activitys;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.telvimex.View.Material_Dialogs.dialog.DatePickerDialogs;
import com.telvimex.View.Material_Dialogs.listener.DateSetListener;
import com.telvimex.gj_bus.Bean.LineInfo_Bean;
import com.telvimex.gj_bus.Bean.Route_Detail_Bean;
import com.telvimex.gj_bus.Bean.Search_Bean;
import com.telvimex.gj_bus.My_Application;
import com.telvimex.gj_bus.R;
import com.telvimex.gj_bus.adapter.ScheduleAdapter;
import com.telvimex.gj_bus.parser.TransferParser;
import com.telvimex.util.AppLog;
import com.telvimex.util.BusDataQuery;
import com.telvimex.util.CommonUtils;
import com.telvimex.util.LoadingTask;
import com.telvimex.util.NavigationHelper;
import com.telvimex.util.UiHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class Act_Line_Information extends AppCompatActivity implements DateSetListener {

	private static final String TAG = Act_Line_Information.class.getSimpleName();
	
	private AppCompatActivity activity;
	private CommonUtils commonUtils;
	private NavigationHelper navigationHelper;
	private UiHelper uiHelper;
	private BusDataQuery busDataQuery;

	private View layoutLineType;
	private TextView firstStation;
	private TextView lastStation;
	private TextView firstTime;
	private TextView lastTime;
	private TextView runInterval;
	private TextView lineKind;
	private TextView scheduleDateView;

	private LinearLayout listLayout;
	private ListView resultList;
	
	private View errorLayout;
	private TextView errorMsg;
	private Button reloadButton;

	private Search_Bean searchBean;
	
	/**
	 * Held as yyyy-MM-dd text and sent with every timetable request. Because it is static, every
	 * instance of this activity shares it, and initData resets it to today on each create.
	 */
	private static String scheduleDate;

	/**
	 * Replaced by a fresh adapter on each successful timetable load.
	 */
	private ScheduleAdapter adapter;
	
	private Tracker tracker;
	/**
	 * Both task references are kept only so onDestroy can cancel a load that is still running.
	 */
	private LineInfoTask lineInfoTask;
	private LineTimeTableTask timeTableTask;
	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		if (tracker != null) {
			// Set screen name.
			String screenName = TAG;
			tracker.setScreenName(screenName);

			// Send a screen view.
			tracker.send(new HitBuilders.ScreenViewBuilder().build());
		}
	}
	
	@Override
	protected void onDestroy() {
		// A task that was never created, or has already finished, is left alone. Cancelling a
		// running task routes into its onCancelled override, which feeds null to the matching
		// loaded handler.
		if (lineInfoTask != null && lineInfoTask.getStatus() != AsyncTask.Status.FINISHED) {
			lineInfoTask.cancel(true);
		}
		
		if (timeTableTask != null && timeTableTask.getStatus() != AsyncTask.Status.FINISHED) {
			timeTableTask.cancel(true);
		}
		super.onDestroy();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_line_information);
		
		tracker = ((My_Application)Act_Line_Information.this.getApplication()).getTracker();
		
		activity = Act_Line_Information.this;
		commonUtils = CommonUtils.getInstance();
		navigationHelper = new NavigationHelper();
		uiHelper = new UiHelper(activity);
		busDataQuery = BusDataQuery.getInstance(activity);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		
		ActionBar actionBar = getSupportActionBar();
	    actionBar.setDisplayHomeAsUpEnabled(true);
	    actionBar.setTitle(R.string.page_name_line_information); // 초기 바 타이틀을 페이지 이름으로 보여준다.

		layoutLineType = findViewById(R.id.layout_line_type);
		firstStation = findViewById(R.id.tv_first_station);
		lastStation = findViewById(R.id.tv_last_station);
		firstTime = findViewById(R.id.tv_first_time);
		lastTime = findViewById(R.id.tv_last_time);
		runInterval = findViewById(R.id.tv_run_interval);
		lineKind = findViewById(R.id.tv_line_kind);
		scheduleDateView = findViewById(R.id.tv_schedule_date);
		
		listLayout = findViewById(R.id.layout_list);
		resultList = findViewById(R.id.lv_search_result);
		
		errorLayout = findViewById(R.id.include_layout_error_content);
		errorMsg = errorLayout.findViewById(R.id.tv_error_msg);
		reloadButton = errorLayout.findViewById(R.id.btn_reload);
		
		// Saved state is checked before the intent extras, so a recreated activity reloads the
		// same search it was showing. The key matches the one written in onSaveInstanceState.
		if ( savedInstanceState != null ) {
			searchBean = savedInstanceState.getParcelable("key_search_bean");
			
		} 
		else {
			Bundle bundle = getIntent().getExtras();
			if ( bundle != null ) {
				Search_Bean extraBean = bundle.getParcelable("search_line_info_data_key");
				
				try {
					// If cloning fails, or the intent carries no extras, searchBean stays null. A
					// toast is shown, and initData then starts no load and attaches no date
					// listener.
					searchBean = (Search_Bean) extraBean.clone();
					
				} catch (CloneNotSupportedException e) {
					uiHelper.showCenteredToast(activity, "검색 값을 찾을 수 없습니다.", Toast.LENGTH_SHORT);
				}
			} else {
				uiHelper.showCenteredToast(activity, "검색 값을 찾을 수 없습니다.", Toast.LENGTH_SHORT);
			}
		}
		
		// Must run last, because it reads searchBean and uses the views looked up above.
		initData();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putParcelable("key_search_bean", searchBean);
		super.onSaveInstanceState(outState);
	}

	private void initData() {
		// Today's date formatted as yyyy-MM-dd becomes the default schedule date before any load
		// starts, so bindLineInfo can show it and loadTimeTable can send it.
		Date currDate = new Date();
		SimpleDateFormat dateForm = new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA);
		scheduleDate = dateForm.format(currDate);
		
		if (searchBean != null) {
			loadLineInfo ( searchBean.getLineId() );
			
			setupDateClick();
		}
	}
	
	private void loadLineInfo (String lineCode) {
		// A null or empty line id skips the task entirely, so the screen keeps its layout defaults
		// and the page-name title.
		if (commonUtils.isNotNullOrEmpty(lineCode)) {
			lineInfoTask = new LineInfoTask(activity, true);
			lineInfoTask.execute(lineCode);
		}
	}

	private void onLineInfoLoaded(LineInfo_Bean lineInfo) {
		// A null result, from a failed query or a cancelled task, changes nothing. The line name
		// replaces the page-name title only when it is non-empty.
		if (lineInfo != null) {
			if (commonUtils.isNotNullOrEmpty(lineInfo.getLineName())) {
				getSupportActionBar().setTitle(lineInfo.getLineName());
			}
			
			bindLineInfo(lineInfo);
		}
	}
	
	private void bindLineInfo(LineInfo_Bean dataBean) {
		// The colour band comes from the search bean's line type, not from the loaded info. Each
		// missing field is shown as an empty string, and a run interval of "12" is shown as "12
		// 분".
		String lineType = searchBean.getLineType();
		int lineColor = uiHelper.getLineColor(lineType);
		layoutLineType.setBackgroundColor(lineColor);
		
		String startStation = dataBean.getDirUpName();
		firstStation.setText(commonUtils.isNotNullOrEmpty(startStation) ? startStation : "");
		
		String endStation = dataBean.getDirDownName();
		lastStation.setText(commonUtils.isNotNullOrEmpty(endStation) ? endStation : "");
		
		String startTime = dataBean.getFirstRunTime();
		firstTime.setText(commonUtils.isNotNullOrEmpty(startTime) ? startTime : "");
		
		String endTime = dataBean.getLastRunTime();
		lastTime.setText(commonUtils.isNotNullOrEmpty(endTime) ? endTime : "");
		
		String intervalTime = dataBean.getRunInterval();
		runInterval.setText(commonUtils.isNotNullOrEmpty(intervalTime) ? intervalTime + " 분" : "");
		
		String kindName = uiHelper.getLineTypeName(dataBean.getLineKind());
		lineKind.setText(commonUtils.isNotNullOrEmpty(kindName) ? kindName : "");
		
		scheduleDateView.setText( scheduleDate );
		
		// The first timetable load starts only here, so it always follows a successful line-info
		// load.
		loadTimeTable(true);
	}

	private void setupDateClick() {
		// Request code 20 must match the case in showDatePicker and in onPositiveButtonClicked.
		// Any other code opens no dialog.
		scheduleDateView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDatePicker(20);
			}
		});
	}
	
	/**
	 * The flag is handed to LoadingTask as its showProgress argument.
	 */
	private void loadTimeTable(boolean showProgress) {
		// searchBean is non-null on every path that reaches here, since each caller is set up only
		// after initData has found it.
		String routeCode = searchBean.getLineId();

		if (commonUtils.isNotNullOrEmpty(routeCode)) {
			
			// The query is built from the line id and the current scheduleDate. An empty query
			// skips the request, and the URL is this query appended to the fixed timetable page.
			String requestQuery = navigationHelper.buildLineDateQuery ( routeCode, scheduleDate );
			
			if (commonUtils.isNotNullOrEmpty(requestQuery)) {
				String loadUrl = "http://mbus.transit.example/app/json/bus_time_table.html" + requestQuery;
				timeTableTask = new LineTimeTableTask(activity, showProgress);
				timeTableTask.execute(loadUrl);
			}
		}
	}
	
	private void onTimeTableLoaded(ArrayList<Route_Detail_Bean> timeTable) {
		// A null list, from a parse failure or a cancelled task, and an empty list both end in the
		// same no-results panel, without the reload button.
		if (timeTable != null) {
			if (commonUtils.hasItems ( timeTable )) {
				
				showTimeTable(timeTable);
				
			} else {
				showState ( true, false, "검색 결과가 없습니다." );
			}
		} else {
			showState ( true, false, "검색 결과가 없습니다." );
		}
	}

	private void showTimeTable(ArrayList<Route_Detail_Bean> timeTable) {
		// A new adapter replaces any rows from an earlier date rather than adding to them, and the
		// list is then made visible in place of the error panel.
		adapter = new ScheduleAdapter(activity, R.layout.list_row_bus_time_table, timeTable);
		resultList.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		
		showState ( false, false, null );
	}
	
	/**
	 * A null or empty message leaves the previous error text in place. The reload button and its
	 * listener appear only when showReload is true.
	 */
	private void showState(boolean isError, boolean showReload, String errorMessage) {
		if (isError) {
			errorLayout.setVisibility(View.VISIBLE);
			listLayout.setVisibility(View.GONE);
			
			if (showReload) {
				reloadButton.setVisibility(View.VISIBLE);
				// Each call sets a new listener, replacing the previous one, so repeated errors
				// never stack reload handlers.
				setupReloadClick();
			} else {
				reloadButton.setVisibility(View.GONE);
			}
		} else {
			errorLayout.setVisibility(View.GONE);
			listLayout.setVisibility(View.VISIBLE);
		}
		
		if (commonUtils.isNotNullOrEmpty(errorMessage)) {
			errorMsg.setText(errorMessage);
		}
	}
	
	private void setupReloadClick() {
		reloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadTimeTable(true);
			}
		});
	}
	
	private void showDatePicker(int requestCode) {
        // The dialog always opens on today's date, whatever scheduleDate currently holds.
        switch (requestCode) {
            case 20:
                ((DatePickerDialogs.DatePickerBuilder) DatePickerDialogs.createBuilder(activity, getSupportFragmentManager())
	                .setTitle("날짜 선택")
	                .setDate(new Date())
	                .setPositiveButtonText(android.R.string.ok)
	                .setNegativeButtonText(android.R.string.cancel)
	                .setRequestCode(20))
	                .show();
                break;
            default:
                break;
        }
    }
	
	@Override
	public void onPositiveButtonClicked(int requestCode, Date dateSet) {
		switch (requestCode) {
        	case 20:
        		// The picked date is reformatted and checked before it is adopted. A date that
        		// fails the check leaves scheduleDate, the label and the list unchanged.
        		SimpleDateFormat dateForm = new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA);
        		String pickedDate = dateForm.format(dateSet);
        		if (commonUtils.isValidDate(pickedDate, "yyyy-MM-dd")) {
        			scheduleDate = pickedDate;
        			scheduleDateView.setText(scheduleDate);
        			loadTimeTable(true);
        		}
        		break;
        	default:
        		break;
		}
	}
	
	/**
	 * Dismissing the picker keeps the current date and the timetable already shown.
	 */
	@Override
	public void onNegativeButtonClicked(int requestCode, Date dateSet) {
		
	}
	

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
            // The toolbar's up arrow simply finishes this activity, and every other item goes to
            // the default handling.
            case android.R.id.home:
            	finish();
            	result = true;
            	break;

            default:
            	result = super.onOptionsItemSelected(item);
            	break;
		}
		return result;
	}
	
	//=========================================================================
	// 노선 정보 
	//=========================================================================
	private class LineInfoTask extends LoadingTask<String, Void, LineInfo_Bean, Activity> {

		public LineInfoTask(Activity activity, boolean showProgress) {
			super(activity, showProgress);
		}

		@Override
		protected void onBeforeRun(Activity activity) {
			super.onBeforeRun(activity);

		}

		@Override
		protected LineInfo_Bean doWork(Activity activity, String... params) {
			// Only the first parameter is used. A task cancelled before this point returns null
			// without running the query.
			final String reqLineInfo = params[0];
			LineInfo_Bean lineInfoBean = null;
			
			if (!isCancelled()) {
				lineInfoBean = busDataQuery.getLineInfo(reqLineInfo);
			}
			
			return lineInfoBean;
		}
		
		@Override
		protected void onResult(Activity activity, LineInfo_Bean result) {
			onLineInfoLoaded(result);
		}
		
		/**
		 * onLineInfoLoaded ignores null, so a cancelled line-info load leaves the screen as it
		 * was.
		 */
		@Override
		protected void onCancelled() {
			onLineInfoLoaded(null);
			
			super.onCancelled();
		}
	}
	
	//=========================================================================
	// 시간표 
	//=========================================================================
	private class LineTimeTableTask extends LoadingTask<String, Void, ArrayList<Route_Detail_Bean>, Activity> {

		public LineTimeTableTask(Activity activity, boolean showProgress) {
			super(activity, showProgress);
		}

		@Override
		protected void onBeforeRun(Activity activity) {
			super.onBeforeRun(activity);

		}

		@Override
		protected ArrayList<Route_Detail_Bean> doWork(Activity activity, String... params) {
			final String reqLoadUrl = params[0];
			ArrayList<Route_Detail_Bean> resultData = null;
			
			// The full request URL is logged, then fetched and parsed by TransferParser. The
			// result is null if the task was already cancelled.
			AppLog.logDebug(TAG, "GetLineTimeTableDataAsyncTask url : " + reqLoadUrl);
			
			if (!isCancelled()) {
				TransferParser routeInfoParser = new TransferParser();
				resultData = routeInfoParser.parseTransfers(reqLoadUrl);
			}
			return resultData;
		}
		
		@Override
		protected void onResult(Activity activity, ArrayList<Route_Detail_Bean> result) {
			onTimeTableLoaded(result);
		}
		
		@Override
		protected void onCancelled() {
			// Unlike the line-info task, a cancelled timetable load switches the screen to the
			// no-results panel through onTimeTableLoaded(null).
			onTimeTableLoaded(null);
			super.onCancelled();
		}
	}
}
