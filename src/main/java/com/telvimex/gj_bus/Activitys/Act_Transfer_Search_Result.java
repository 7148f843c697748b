/*
 * Shows the transfer routes between a start and an end bus stop, taken from the launching intent
 * or from saved state. onCreate fills the header and starts LoadResultTask, which first asks the
 * local route store and, only if that yields no collection, parses a server XML list. handleResult
 * then shows either the list or an error view, and on success starts SaveHistoryTask, whose
 * completion notifies the registered ListenerHub callback. The isLoading flag is set when a search
 * task starts and cleared when its result is handled, so pull-to-refresh cannot start a second
 * search meanwhile. Tapping a row opens the station list for that transfer, and onDestroy cancels
 * unfinished tasks.
 */
package com.telvimex.gj_bus.Activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.telvimex.util.AppDataManager;
import com.telvimex.util.AppLog;
import com.telvimex.util.BusDataQuery;
import com.telvimex.util.CommonUtils;
import com.telvimex.util.LoadingTask;
import com.telvimex.util.NavigationHelper;
import com.telvimex.util.UiHelper;
import com.telvimex.gj_bus.Bean.Trans_SearchInfo_Bean;
import com.telvimex.gj_bus.Bean.Transfer_Bean;
import com.telvimex.gj_bus.My_Application;
import com.telvimex.gj_bus.R;
import com.telvimex.gj_bus.adapter.TransResultAdapter;
import com.telvimex.gj_bus.callback.ListenerHub;
import com.telvimex.gj_bus.parser.RouteStationParser;

import java.util.ArrayList;

/**
 * 환승이동 노선 검색 완료 Activity Class
 *
 */
public class Act_Transfer_Search_Result extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Used both as the analytics screen name in onResume and as the log tag in FetchListTask.
	 */
	private static final String TAG = Act_Transfer_Search_Result.class.getSimpleName();

	/**
	 * The same object as this, kept so helpers and tasks created inside anonymous classes receive
	 * it as their Context.
	 */
	private AppCompatActivity activity;

	private Tracker tracker;

	private CommonUtils dataChecker;
	private NavigationHelper transferFormatter;
	private UiHelper toaster;

	private AppDataManager historyManager;
	private BusDataQuery busDataQuery;

	private Trans_SearchInfo_Bean searchInfo;

	private View titleLayout;
	private TextView stationName;
	private TextView nextStationName;
	private TextView endStationName;
	private TextView endNextStationName;

	private View errorLayout;
	private Button reloadButton;
	private TextView errorMessage;
	private SwipeRefreshLayout refreshLayout;
	private ListView resultList;
	private TransResultAdapter adapter;
	/**
	 * True from a search task's runPreExecute until handleResult or handleAddResult runs;
	 * onRefresh ignores pulls while it is true.
	 */
	private boolean isLoading = false;
	private Handler handler = new Handler();
	/**
	 * Posted only through scheduleHideRefresh, so the refresh spinner always stops after a short
	 * delay rather than immediately.
	 */
	private final Runnable hideRefreshTask = new Runnable() {
        @Override
        public void run() {
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
        }
    };

	/**
	 * Kept as fields so onDestroy can cancel whichever is still pending or running.
	 */
	private LoadResultTask searchTask;
	private FetchListTask listTask;
	private SaveHistoryTask historyTask;

	@Override
	protected void onResume() {
		super.onResume();
		if (tracker != null) {
			tracker.setScreenName(TAG);
			tracker.send(new HitBuilders.ScreenViewBuilder().build());
		}
	}

	@Override
	public void onDestroy() {
		// Cancelling a LoadResultTask runs its onCancelled, which calls handleResult while the
		// views still exist, because super.onDestroy comes last.
		if (searchTask != null && searchTask.getStatus() != AsyncTask.Status.FINISHED) {
			searchTask.cancel(true);
		}
		if (listTask != null && listTask.getStatus() != AsyncTask.Status.FINISHED) {
			listTask.cancel(true);
		}
		if (historyTask != null && historyTask.getStatus() != AsyncTask.Status.FINISHED) {
			historyTask.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_transfer_search_result);

		// The cast requires the app's Application class to be My_Application; the tracker may
		// still be null, which onResume checks.
		tracker = ((My_Application) getApplication()).getTracker();

		activity = this;
		dataChecker = CommonUtils.getInstance();
		transferFormatter = new NavigationHelper();
		toaster = new UiHelper(activity);
		historyManager = AppDataManager.getInstance(activity);
		busDataQuery = BusDataQuery.getInstance(activity);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.page_name_trans_result);

		titleLayout = findViewById(R.id.layout_result_title_layout);
		stationName = titleLayout.findViewById(R.id.tv_st_name);
		nextStationName = titleLayout.findViewById(R.id.tv_st_next_name);
		endStationName = titleLayout.findViewById(R.id.tv_en_name);
		endNextStationName = titleLayout.findViewById(R.id.tv_en_next_name);

		refreshLayout = findViewById(R.id.swipe_refresh_layout);
		resultList = findViewById(R.id.lv_search_result);

		errorLayout = findViewById(R.id.include_layout_error_content);
		errorMessage = errorLayout.findViewById(R.id.tv_error_msg);
		reloadButton = errorLayout.findViewById(R.id.btn_reload);

		// Saved state takes precedence over the intent; the key must match the one written in
		// onSaveInstanceState.
		if (savedInstanceState != null) {
			searchInfo = savedInstanceState.getParcelable("key_search_bean");
			isLoading = false;
		} else {
			Intent intent = getIntent();
			Bundle extras = intent.getExtras();

			if (extras != null) {
				Trans_SearchInfo_Bean searchData = extras.getParcelable("trans_search_data_key");
				try {
					// Cloning gives this screen its own copy of the search data; if cloning fails,
					// searchInfo stays null, a toast is shown and initContent binds nothing.
					searchInfo = (searchData != null ? (Trans_SearchInfo_Bean) searchData.clone() : null);
				} catch (CloneNotSupportedException e) {
					toaster.showCenteredToast(activity, "검색 값을 찾을 수 없습니다.", Toast.LENGTH_SHORT);
				}
			} else {
				toaster.showCenteredToast(activity, "검색 값을 찾을 수 없습니다.", Toast.LENGTH_SHORT);
			}
			isLoading = false;
		}

		refreshLayout.setColorSchemeResources(R.color.holo_red_light, R.color.holo_orange_dark, R.color.holo_green_light);
		// Pull-to-refresh calls back into onRefresh on this activity.
		refreshLayout.setOnRefreshListener(this);

		initContent();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Writes the same key that onCreate reads on recreation, so a rotated screen repeats the
		// search without the intent.
		outState.putParcelable("key_search_bean", searchInfo);
		super.onSaveInstanceState(outState);
	}

	/**
	 * 컨텐츠를 초기화한다.
	 */
	private void initContent() {
		// Without search data nothing is bound or searched.
		if (searchInfo != null) {
			bindSearchInfo();
		}
	}

	/**
	 * 상단 노선 정보를 표시하고 검색을 시작한다.
	 */
	private void bindSearchInfo() {
		String startName = searchInfo.getStartBusStopName();
		// Each header field is set only when its value is non-empty, otherwise the layout's own
		// text stays.
		if (dataChecker.isNotNullOrEmpty(startName)) {
			stationName.setText(startName);
		}

		String startDirection = searchInfo.getStartNextBusStop();
		if (dataChecker.isNotNullOrEmpty(startDirection)) {
			nextStationName.setText(transferFormatter.buildDirectionLabel(startDirection));
		}

		String endName = searchInfo.getEndBusStopName();
		if (dataChecker.isNotNullOrEmpty(endName)) {
			endStationName.setText(endName);
		}

		String endDirection = searchInfo.getEndNextBusStop();
		if (dataChecker.isNotNullOrEmpty(endDirection)) {
			endNextStationName.setText(transferFormatter.buildDirectionLabel(endDirection));
		}

		// The first search shows the loading display, while pull-to-refresh searches pass false.
		requestSearch(true);
	}

	/**
	 * 검색 백그라운드 작업을 실행한다.
	 *
	 * @param showLoading 로딩 화면 표시 여부
	 */
	private void requestSearch(boolean showLoading) {
		String startId = searchInfo.getStartBusStopId();
		String endId = searchInfo.getEndBusStopId();
		// Both values must be non-empty, otherwise no task starts, isLoading stays false and the
		// refresh spinner is stopped.
		if (dataChecker.isNotNullOrEmpty(startId) && dataChecker.isNotNullOrEmpty(endId)) {
			// The order matters: loadInBackground reads the first value as startId and the
			// second as endId.
			String[] searchValues = {startId, endId};
			// Kept in searchTask so onDestroy can cancel it.
			searchTask = new LoadResultTask(activity, showLoading);
			searchTask.execute(searchValues);
		} else {
			scheduleHideRefresh();
		}
	}

	/**
	 * 검색 결과를 처리한다.
	 *
	 * @param type 검색 유형
	 * @param transfers 검색 결과 목록
	 */
	private void handleResult(String type, ArrayList<Transfer_Bean> transfers) {
		// Cleared before any branch, so a later refresh or retry can start even after a failure.
		isLoading = false;
		// Three outcomes: a list with items shows the rows, a collection with no items shows a
		// message without retry, and anything failing isCollection shows the failure message with
		// the retry button.
		if (dataChecker.isCollection(transfers)) {
			if (dataChecker.hasItems(transfers)) {
				showState(false, false, null);
				// "D" is set by LoadResultTask when the local store answered, "N" when the server
				// list was used.
				if (type.equals("D")) {
					showDirectResults(transfers);
				} else {
					showNetworkResults(transfers);
				}
				// History is written only when at least one route was found.
				saveSearchHistory(searchInfo);
			} else {
				showState(true, false, "검색 결과가 없습니다.");
			}
		} else {
			showState(true, true, "검색에 실패하였습니다.");
		}
		// Runs on every outcome, so a refresh spinner started by the user always stops.
		scheduleHideRefresh();
	}

	/**
	 * 새로고침을 요청한다.
	 */
	@Override
	public void onRefresh() {
		// While a search runs, a pull does nothing here; the spinner is stopped later by
		// handleResult of the running search.
		if (searchInfo != null && !isLoading) {
			requestSearch(false);
		} else if (searchInfo == null) {
			scheduleHideRefresh();
		}
	}

	private void scheduleHideRefresh() {
		if (handler != null) {
			// Removing the pending hide first means repeated calls leave one hide, run 300 ms
			// after the last call; calls at 0 and 200 ms hide at 500 ms.
			handler.removeCallbacks(hideRefreshTask);
			handler.postDelayed(hideRefreshTask, 300);
		}
	}

	/**
	 * 저장된 노선 조회 결과를 표시한다.
	 *
	 * @param transfers 검색 결과 목록
	 */
	private void showDirectResults(ArrayList<Transfer_Bean> transfers) {
		if (dataChecker.isNotEmptyCollection(transfers)) {
			resultList.setVisibility(View.VISIBLE);
			// A new adapter replaces the previous list, so a refresh shows fresh rows instead of
			// appending to old ones.
			adapter = new TransResultAdapter(activity, R.layout.list_row_trans_result, transfers);
			resultList.setAdapter(adapter);
			resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The item comes from the adapter by position, so a tap always matches the row
					// shown.
					Transfer_Bean transfer = (Transfer_Bean) parent.getItemAtPosition(position);
					if (transfer != null) {
						openTransferDetail(transfer);
					}
				}
			});
			adapter.notifyDataSetChanged();
		} else {
			showState(true, false, "검색 결과가 없습니다.");
		}
	}

	/**
	 * 네트워크 조회 결과를 표시한다.
	 *
	 * @param transfers 검색 결과 목록
	 */
	private void showNetworkResults(ArrayList<Transfer_Bean> transfers) {
		if (dataChecker.isNotEmptyCollection(transfers)) {
			resultList.setVisibility(View.VISIBLE);
			// Same display as showDirectResults; the D/N split only chooses which of the two is
			// called.
			adapter = new TransResultAdapter(activity, R.layout.list_row_trans_result, transfers);
			resultList.setAdapter(adapter);
			resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Transfer_Bean transfer = (Transfer_Bean) parent.getItemAtPosition(position);
					if (transfer != null) {
						openTransferDetail(transfer);
					}
				}
			});
			adapter.notifyDataSetChanged();
		} else {
			showState(true, false, "검색 결과가 없습니다.");
		}
	}

	private void handleAddResult(ArrayList<Transfer_Bean> results) {
		// Appended results never touch the error view; an empty or missing result only produces a
		// toast.
		isLoading = false;
		if (dataChecker.hasItems(results)) {
			appendResults(results);
		} else {
			toaster.showCenteredToast(activity, "환승 노선 검색 결과가 없습니다.", Toast.LENGTH_SHORT);
		}
	}

	private void appendResults(ArrayList<Transfer_Bean> results) {
		if (dataChecker.isNotEmptyCollection(results)) {
			for (int i = 0; i < results.size(); i++) {
				// A route is appended only if both its start and end line station lists have
				// items; of three results where one has an empty end list, two rows are added.
				if (dataChecker.hasItems(results.get(i).getStartLineStations()) && dataChecker.hasItems(results.get(i).getEndLineStations())) {
					// Requires adapter to have been created by one of the show methods first.
					adapter.add(results.get(i));
				}
			}
			adapter.notifyDataSetChanged();
		} else {
			toaster.showCenteredToast(activity, "환승 노선 검색 결과가 없습니다.", Toast.LENGTH_SHORT);
		}
	}

	/**
	 * 검색 이력을 저장한다.
	 *
	 * @param searchInfo 검색 정보
	 */
	private void saveSearchHistory(Trans_SearchInfo_Bean searchInfo) {
		// Runs without a loading display because it is background bookkeeping after results are
		// already shown.
		historyTask = new SaveHistoryTask(activity, false);
		historyTask.execute(new Trans_SearchInfo_Bean[]{searchInfo});
	}

	/**
	 * 등록된 콜백에 갱신을 알린다.
	 */
	private void refreshMainData() {
		// Nothing happens when no callback is registered.
		if (ListenerHub.getInstance().getCallback() != null) {
			ListenerHub.getInstance().getCallback().onEvent();
		}
	}

	private void openTransferDetail(Transfer_Bean transfer) {
		transferFormatter.startTransferStationListActivity(activity, transfer);
	}

	/**
	 * 상태를 표시한다.
	 *
	 * @param showError 에러 여부
	 * @param showRetry 재시도 버튼 표시 여부
	 * @param msg 메시지
	 */
	private void showState(boolean showError, boolean showRetry, String msg) {
		// An error always hides the list, and the retry button appears only for failures, not for
		// an empty result.
		if (showError) {
			errorLayout.setVisibility(View.VISIBLE);
			resultList.setVisibility(View.GONE);

			if (showRetry) {
				reloadButton.setVisibility(View.VISIBLE);
				setRetryListener();
			} else {
				reloadButton.setVisibility(View.GONE);
			}
		} else {
			errorLayout.setVisibility(View.GONE);
			resultList.setVisibility(View.VISIBLE);
		}

		// A null or empty message keeps the previous text; with showError false the error view is
		// hidden anyway.
		if (dataChecker.isNotNullOrEmpty(msg)) {
			errorMessage.setText(msg);
		}
	}

	/**
	 * 재시도 버튼 리스너를 설정한다.
	 */
	private void setRetryListener() {
		// Each call replaces the previous listener, so repeated failures never stack handlers; a
		// retry repeats the full search with loading shown.
		reloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestSearch(true);
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		switch (item.getItemId()) {
			case android.R.id.home:
				// The up arrow just closes this screen, returning to whatever launched it.
				finish();
				handled = true;
				break;
			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}

		return handled;
	}

	// 비동기: 검색 이력을 저장한다.
	// **************************************************************************************************
	private class SaveHistoryTask extends LoadingTask {
		@Override
		protected Object doWork(Context context, Object[] params) {
			return saveInBackground((Activity) context, (Trans_SearchInfo_Bean[]) params);
		}
		@Override
		protected void onResult(Context context, Object result) {
			onSaveDone((Activity) context, (Void) result);
		}
		@Override
		protected void onBeforeRun(Context context) {
			runPreExecute((Activity) context);
		}
		@Override
		protected void onAfterCancel(Context context) {
			runPostExecute((Activity) context);
		}

		public SaveHistoryTask(Activity activity, boolean showLoading) {
			super(activity, showLoading);
		}

		protected void runPreExecute(Activity activity) {
			super.onBeforeRun(activity);
		}

		protected Void saveInBackground(Activity activity, Trans_SearchInfo_Bean... params) {
			// Only the first bean is used, matching the single-element array built in
			// saveSearchHistory.
			Trans_SearchInfo_Bean searchData = params[0];
			// A task cancelled before it reaches this point writes nothing.
			if (!isCancelled()) {
				historyManager.registerRecentTransfer(searchData);
			}
			return null;
		}

		protected void onSaveDone(Activity activity, Void result) {
			// Runs after the save so the notified screen can read the new history entry.
			refreshMainData();
		}

		protected void runPostExecute(Activity activity) {
			super.onAfterCancel(activity);
		}
	}

	// 비동기: 네트워크 방식의 노선 결과를 가져온다.
	// **************************************************************************************************

	private class FetchListTask extends LoadingTask {
		Act_Transfer_Search_Result owner;

		@Override
		protected Object doWork(Context context, Object[] params) {
			return fetchInBackground((Activity) context, (String[]) params);
		}

		@Override
		protected void onResult(Context context, Object result) {
			deliverResult((Activity) context, (ArrayList) result);
		}

		@Override
		protected void onBeforeRun(Context context) {
			runPreExecute((Activity) context);
		}

		protected void runPreExecute(Activity activity) {
			super.onBeforeRun(activity);

			owner.isLoading = true;
		}

		protected ArrayList<Transfer_Bean> fetchInBackground(Activity activity, String... params) {
			String url = params[0];
			AppLog.logDebug(TAG, "GetAddNormalTransInfoDataAsyncTask url : " + url);

			if (!isCancelled()) {
				RouteStationParser parser = new RouteStationParser();
				return parser.getRouteStationList(url);
			} else {
				return null;
			}
		}

		protected void deliverResult(Activity activity, ArrayList<Transfer_Bean> result) {
			owner.handleAddResult(result);
		}

		@Override
		protected void onCancelled() {
			// Cancellation is reported as a null result, which handleAddResult turns into the
			// no-results toast.
			owner.handleAddResult(null);
			super.onCancelled();
		}

		protected FetchListTask() {
			// Built with no activity and without a loading display.
			super(null, false);
		}
	}

	// 비동기: 저장된 노선 또는 서버 결과를 로드한다.
	// **************************************************************************************************
	private class LoadResultTask extends LoadingTask {
		/**
		 * Written on the background thread and read in deliverResult; handleResult reads it only
		 * when results have items.
		 */
		private String searchType;

		@Override
		protected Object doWork(Context context, Object[] params) {
			return loadInBackground((Activity) context, (String[]) params);
		}

		@Override
		protected void onResult(Context context, Object result) {
			deliverResult((Activity) context, (ArrayList) result);
		}

		@Override
		protected void onBeforeRun(Context context) {
			runPreExecute((Activity) context);
		}

		public LoadResultTask(Activity activity, boolean showLoading) {
			super(activity, showLoading);
		}

		protected void runPreExecute(Activity activity) {
			super.onBeforeRun(activity);

			// Set before the background work starts, so a pull arriving during the search is
			// ignored by onRefresh.
			isLoading = true;
		}

		protected ArrayList<Transfer_Bean> loadInBackground(Activity activity, String... params) {
			// Relies on the order built in requestSearch: start id first, end id second.
			String startId = params[0];
			String endId = params[1];

			// A task cancelled before starting returns null without querying anything.
			if (!isCancelled()) {
				// 저장된 노선을 조회한다.
				ArrayList<Transfer_Bean> transfers = busDataQuery.getTransferRoutes(startId, endId);
				// A collection with no items still counts here, so the server is not asked and
				// handleResult shows the no-results message.
				if (dataChecker.isCollection(transfers)) {
					searchType = "D";
					return transfers;
				} else {
					// 서버 조회 방식
					searchType = "N";

					// The query built from the two station ids is appended directly to the base
					// URL, so it must carry its own separator.
					String param = transferFormatter.buildStopRangeQuery(startId, endId);

					String url = "http://transit.example/app/xml/xml_trans_list.html";
					// The query is appended directly to the base URL, so buildStopRangeQuery must
					// supply its own separator.
					url += param;
					RouteStationParser parser = new RouteStationParser();
					transfers = parser.getRouteStationList(url);

					// A server answer failing isCollection falls through to null, which
					// handleResult shows as a failure with retry.
					if (dataChecker.isCollection(transfers)) {
						return transfers;
					}
				}
			}
			return null;
		}

		protected void deliverResult(Activity activity, ArrayList<Transfer_Bean> result) {
			// Runs on the UI thread, so handleResult may touch the views directly.
			handleResult(searchType, result);
		}

		@Override
		protected void onCancelled() {
			// Cancellation is reported as a failed search, showing the error view with its retry
			// button.
			handleResult(searchType, null);
			super.onCancelled();
		}
	}
}
