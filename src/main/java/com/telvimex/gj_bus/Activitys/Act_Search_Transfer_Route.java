/*
 * Lets the user pick a departure and an arrival bus stop, opens the transfer route result screen
 * once both are set, and lists the recent transfer searches below the search fields. A station can
 * arrive in two ways: from the station picker screen, through onActivityResult with request code
 * 301 or 302, or from the favorites dialog, through onStationInfo with code 1 or 2. Both paths
 * call setStation, which fills the text field and calls updateRouteResult; that method opens a
 * route only when both stations are set and their busstop ids differ. The two chosen stations are
 * the state shared by these methods, and they are saved and restored across recreation. Three
 * LoadingTask subclasses do the storage work: loading recent transfers, resolving favorites into
 * stations, and deleting all recent transfers; onDestroy cancels any of them that has not
 * finished.
 */
package com.telvimex.gj_bus.Activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.telvimex.View.Material_Dialogs.callback.DialogCallback;
import com.telvimex.View.Material_Dialogs.dialog.MaterialDialog;
import com.telvimex.gj_bus.Bean.Search_Bean;
import com.telvimex.gj_bus.Bean.StationInfo_Bean;
import com.telvimex.gj_bus.Bean.Trans_SearchInfo_Bean;
import com.telvimex.gj_bus.My_Application;
import com.telvimex.gj_bus.R;
import com.telvimex.gj_bus.adapter.TransSearchAdapter;
import com.telvimex.gj_bus.callback.ListenerHub;
import com.telvimex.gj_bus.callback.StationInfoCallback;
import com.telvimex.gj_bus.fragment.StationListDialog;
import com.telvimex.util.AppDataManager;
import com.telvimex.util.AppLog;
import com.telvimex.util.BusDataQuery;
import com.telvimex.util.CommonUtils;
import com.telvimex.util.LoadingTask;
import com.telvimex.util.NavigationHelper;
import com.telvimex.util.UiHelper;

import java.util.ArrayList;

/**
 * 환승검색 Activity/Context
 */
public class Act_Search_Transfer_Route extends AppCompatActivity implements   DialogCallback, ListenerHub.VoidCallback, StationInfoCallback {

    /**
     * Used both as the log tag and as the screen name sent with each analytics screen view.
     */
    private static final String TAG = Act_Search_Transfer_Route.class.getSimpleName();

    /**
     * onResume sends a screen view only when this is non-null.
     */
    private Tracker tracker;                                                  // Google Analytics tracker

    /**
     * The same object as this; it is passed as the Context to the helpers, tasks and dialogs,
     * including from inside anonymous listeners.
     */
    private AppCompatActivity activity = null;
    private CommonUtils validator = null;
    private NavigationHelper navigator = null;
    private UiHelper toaster = null;
    /**
     * Supplies the recent transfers and the favorite stations, and deletes all recent transfers;
     * the tasks read it from doWork.
     */
    private AppDataManager searchRepository = null;
    /**
     * Turns a favorite's station id into full station info; favorites it cannot resolve are
     * dropped from the dialog list.
     */
    private BusDataQuery stationDao = null;

    private LinearLayout btnRecentDelete;                               // 최근 노선 삭제 버튼
    private LinearLayout layoutRecentNoti;                              // 최근 노선이 없을때 보여지는 레이아웃
    private ListView lvRecentResult;                                    // 최근 노선 리스트

    /**
     * Null means no departure is chosen. The clear button and swapStations change it, and it is
     * saved under key_start_station so it survives recreation.
     */
    private StationInfo_Bean startStation = null;                       // 선택한 출발 정르장 (From)
    private StationInfo_Bean endStation = null;                         // 선택한 도착 정류장 (To)

    /**
     * Loaded again on every swap, so the last swap's instance is the one kept.
     */
    private Animation swapAnimation = null;                             // Animation for swap

    private Toolbar toolbar;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private ActionBarDrawerToggle drawerToggle;

    /* 검색 layout */
    private View includeSearchLayout;

    /* 출발 / 도착 */
    private TextView startSearchText;                                   // 출발 검색 창
    private ImageView btnStartClear, btnStartFavorite;                  // 출발 검색어 삭제, 즐겨찾기로 부터 가져오기

    private TextView endSearchText;                                     // 도착 검색 창
    private ImageView btnEndClear, btnEndFavorite;                      // 도착 검색어 삭제, 즐겨 찾기로 부터 가져오기

    private ImageView btnSwap;                                          // 출발-도착 교체

    /* 최근노선검색 */
    private LinearLayout layoutRecently;                                // 최근검색 노선 레이아웃
    private TextView tvRecentTitle;                                     // 최근검색 노선 제목
    private TextView tvRecentCount;                                     // 검색된 최근 노선 개수

    /**
     * Rebuilt on every load that returns items; it is never reused between loads.
     */
    private TransSearchAdapter transferAdapter;                         // Adapter for Transfer search

    /**
     * Only the most recently started instance of each task is kept. A new start replaces the
     * reference, and onDestroy cancels just that instance.
     */
    private TransferSearchTask transferSearchTask;
    private StationLookupTask stationLookupTask;
    private DeleteRecentTask deleteRecentTask;

    /**
     * Shows the start clear button only while the start field has text. TextWatcher also fires for
     * programmatic setText, so clearing, swapping and setStation update the button as well.
     */
    TextWatcher startTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // A field left with no characters hides the button, so the user cannot clear an empty
            // field.
            if ( s == null || s.length() == 0 ) {
                btnStartClear.setVisibility(View.GONE);
            }
            else {
                btnStartClear.setVisibility(View.VISIBLE);
            }
        }
    };

    // 도착 검색어 삭제 버튼 표시
    TextWatcher endTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        // Same rule as the start watcher, applied to the arrival field and its clear button.
        @Override
        public void afterTextChanged(Editable s) {
            if ( s == null || s.length() == 0 ) {
                btnEndClear.setVisibility(View.GONE);
            }
            else {
                btnEndClear.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Runs every time the screen comes back to the front, so a notice flag that changed while the
     * user was elsewhere is reflected in the badge.
     */
    @Override
    protected void onResume() {

        super.onResume();

        if (tracker != null) {
            tracker.setScreenName(TAG);
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }

        if (this.navigationView != null) {
            updateHomeIndicator();
        }
    }

    /**
     * Each task that was started and has not finished is cancelled with interruption allowed. A
     * task never started is null and is skipped. This runs before super.onDestroy.
     */
    @Override
    protected void onDestroy() {

        if (transferSearchTask != null && transferSearchTask.getStatus() != AsyncTask.Status.FINISHED) {
            transferSearchTask.cancel(true);
        }

        if (this.deleteRecentTask != null && this.deleteRecentTask.getStatus() != AsyncTask.Status.FINISHED) {
            this.deleteRecentTask.cancel(true);
        }

        if (this.stationLookupTask != null && this.stationLookupTask.getStatus() != AsyncTask.Status.FINISHED) {
            this.stationLookupTask.cancel(true);
        }

        super.onDestroy();
    }

    /**
     * The views must all be found before initViews runs, because the bind methods and the first
     * load dereference them. The saved stations are restored before initViews, so the restored
     * state is in place before the first load starts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_search_transfer_route);

        My_Application application = (My_Application) getApplication();
        tracker = application.getTracker();

        activity = this;
        this.validator = CommonUtils.getInstance();
        this.navigator = new NavigationHelper();
        this.toaster = new UiHelper(activity);
        this.searchRepository = AppDataManager.getInstance(activity);
        this.stationDao = BusDataQuery.getInstance(activity);

        toolbar = findViewById(R.id.toolbar);             // Toolbar
        // This must come before getSupportActionBar; otherwise the action bar would be null and
        // the following calls would throw.
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        // Sets the plain menu icon first; updateHomeIndicator in onResume swaps in the badge
        // version when there is a new notice.
        actionBar.setHomeAsUpIndicator(R.drawable.ic_action_menu);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.nav_title_route);

        drawerLayout = findViewById(R.id.drawer_layout);
        this.navigationView = findViewById(R.id.act_transfer_nav_view);
        // The navigation menu is set up only when this layout contains the view; onResume checks
        // the same field before touching the badge.
        if (this.navigationView != null) {
            setupNavigation(navigationView);
        }

        // The drawer open and close overrides only call super, so the toggle keeps its default
        // behaviour.
        drawerToggle = new ActionBarDrawerToggle(activity, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
        };

        drawerLayout.addDrawerListener(drawerToggle);
        // Aligns the toggle's indicator with the drawer's current open or closed state.
        drawerToggle.syncState();

        this.includeSearchLayout = findViewById(R.id.include_search_layout);
        this.startSearchText = this.includeSearchLayout
                .findViewById(R.id.tv_start_search);
        startSearchText.addTextChangedListener(startTextWatcher);

        btnStartClear = this.includeSearchLayout.findViewById(R.id.btn_start_txt_delete);
        btnStartFavorite = this.includeSearchLayout.findViewById(R.id.btn_start_favorite);

        this.endSearchText = this.includeSearchLayout.findViewById(R.id.tv_end_search);
        endSearchText.addTextChangedListener(endTextWatcher);

        btnEndClear = this.includeSearchLayout.findViewById(R.id.btn_end_txt_delete);
        btnEndFavorite = this.includeSearchLayout.findViewById(R.id.btn_end_favorite);

        btnSwap = this.includeSearchLayout.findViewById(R.id.iv_search_swap);

        layoutRecently = findViewById(R.id.layout_recently);
        tvRecentTitle = this.layoutRecently.findViewById(R.id.tv_recently_title);
        tvRecentCount = this.layoutRecently.findViewById(R.id.tv_recent_cnt);
        btnRecentDelete = this.layoutRecently.findViewById(R.id.btn_recently_delete);
        lvRecentResult = this.layoutRecently.findViewById(R.id.lv_recent_result);
        layoutRecentNoti = this.layoutRecently.findViewById(R.id.layout_recently_noti);

        tvRecentTitle.setText("최근 검색 노선 : ");

        // Registers this activity as the hub's VoidCallback, so an event raised elsewhere reloads
        // the recent list through onEvent.
        ListenerHub.getInstance().setCallback(this);

        // After recreation the chosen stations come back from the saved state; their texts are
        // restored by the fields themselves.
        if (savedInstanceState != null) {
            startStation = savedInstanceState.getParcelable("key_start_station");
            endStation = savedInstanceState.getParcelable("key_end_station");
        }

        this.initViews();
    }

    /**
     * Chooses between the badge drawable built by UiHelper and the plain menu icon, based on
     * My_Application.isNewNotice(). It then sets the notice item in the drawer to match. Nothing
     * happens when there is no action bar.
     */
    private void updateHomeIndicator() {

        ActionBar bar = getSupportActionBar();

        if (bar != null) {
            boolean hasNotice = My_Application.isNewNotice();

            AppLog.logDebug(TAG, "changeHomeAsUpIndicator >>>>>> " + hasNotice);
            if (hasNotice) {
                bar.setHomeAsUpIndicator(this.toaster.createBadgeDrawable(true));
                this.toaster.updateNoticeMenuItem(this.navigationView, true);
            }
            else {
                bar.setHomeAsUpIndicator(R.drawable.ic_action_menu);
                this.toaster.updateNoticeMenuItem(this.navigationView, false);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones onCreate reads back.
        outState.putParcelable("key_start_station", startStation);
        outState.putParcelable("key_end_station", endStation);
        super.onSaveInstanceState(outState);
    }

    /**
     * Only RESULT_OK results are handled, and the station is read from the
     * key_transfer_item_return_value extra. Request code 301 sets the departure and 302 sets the
     * arrival, matching the codes used in bindSearchClicks. Any other code, or a missing station,
     * is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        AppLog.logDebug(TAG, "requestCode : " + requestCode + " / resultCode : " + resultCode);

        if (resultCode == RESULT_OK) {

            StationInfo_Bean stationInfo = data
                    .getParcelableExtra("key_transfer_item_return_value");

            if (stationInfo != null) {
                if (requestCode == 301) {
                    AppLog.logDebug(TAG, "onActivityResult >>>>>>>>>>>> Start " + stationInfo.getBusStopName());
                    this.setStation("start", stationInfo);
                }
                else if (requestCode == 302) {
                    AppLog.logDebug(TAG, "onActivityResult >>>>>>>>>>>> END " + stationInfo.getBusStopName());
                    this.setStation("end", stationInfo);
                }
            }
        }
    }

    @Override
    public void onEvent() {
        // Called through ListenerHub, which is registered in onCreate; this reload passes false
        // for showProgress, unlike the reloads at startup and after a delete.
        this.loadTransfers(false);
    }

    /**
     * Binds the four groups of click handlers, then starts the first load of recent transfers with
     * the progress indicator shown.
     */
    private void initViews() {

        this.bindSearchClicks();
        this.bindClearClicks();
        this.bindFavoriteClicks();
        this.bindSwapClick();

        this.loadTransfers(true);
    }

    private void bindSearchClicks() {

        startSearchText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The code 301 marks the departure field; onActivityResult uses the same number to
                // tell which station came back.
                openStationPicker(301);
            }
        });

        endSearchText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openStationPicker(302);
            }
        });
    }

    private void bindClearClicks() {

        // Clearing drops the station along with its text, so a later swap or route check treats
        // the field as unset. The empty text also makes the watcher hide this button.
        btnStartClear.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startSearchText.setText("");
                startStation = null;
            }
        });

        btnEndClear.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                endSearchText.setText("");
                endStation = null;
            }
        });
    }

    /**
     * Callers pass 301 for the departure or 302 for the arrival, the same codes onActivityResult
     * handles.
     */
    private void openStationPicker(int requestType) {
        this.navigator.startPersonalItemFindActivity(activity, "call_page_transfer", requestType);
    }

    /**
     * The favorite buttons load the favorite stations first. The "start" or "end" string travels
     * through the task to onStationsLoaded and decides which field the chosen station fills.
     */
    private void bindFavoriteClicks() {
        btnStartFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchStations("start");
            }
        });

        btnEndFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchStations("end");
            }
        });
    }

    private void bindSwapClick() {

        this.btnSwap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A swap runs when at least one station is set. With only one set, the swap moves
                // it to the other field and leaves its own field empty.
                if (startStation != null || endStation != null) {
                    swapStations();
                }
            }
        });
    }

    /**
     * Exchanges the two stations and their texts, then runs the route check. When the animation
     * loads, the exchange happens as the animation starts and the route check when it ends. When
     * it does not load, both steps run together after a 300 ms delay.
     */
    private void swapStations() {

        this.swapAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_route);

        if (this.swapAnimation != null) {
            // Keeps the button in the animation's final state after it finishes, instead of
            // snapping back.
            this.swapAnimation.setFillAfter(true);
            this.swapAnimation.setRepeatMode(Animation.RESTART);
            this.btnSwap.startAnimation(this.swapAnimation);

            this.swapAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                    // Example: start A with end unset becomes start unset with end A. The start
                    // text is set to "" and the end text shows A's name.
                    StationInfo_Bean stationTemp = startStation;

                    startStation = endStation;
                    endStation = stationTemp;

                    if (startStation != null) {
                        // A null or empty name is shown as an empty text rather than the word
                        // "null".
                        startSearchText.setText(validator.isNotNullOrEmpty(startStation.getBusStopName()) ? startStation.getBusStopName() : "");
                    }
                    else {
                        startSearchText.setText("");
                    }

                    if (endStation != null) {
                        endSearchText.setText(validator.isNotNullOrEmpty(endStation.getBusStopName()) ? endStation.getBusStopName() : "");
                    }
                    else {
                        endSearchText.setText("");
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The route check waits for the animation to end, and it opens a route only if
                    // both stations are set and differ.
                    updateRouteResult();
                }

            });
        }
        else {

            // Uses the Handler of the current thread; the click arrives on the main thread, so the
            // views are updated there.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {

                    StationInfo_Bean stationTemp = startStation;

                    startStation = endStation;
                    endStation = stationTemp;

                    if (startStation != null) {
                        startSearchText.setText(validator.isNotNullOrEmpty(startStation.getBusStopName()) ? startStation.getBusStopName() : "");
                    }
                    else {
                        startSearchText.setText("");
                    }

                    if (endStation != null) {
                        endSearchText.setText(validator.isNotNullOrEmpty(endStation.getBusStopName()) ? endStation.getBusStopName() : "");
                    }
                    else {
                        endSearchText.setText("");
                    }

                    updateRouteResult();
                }
            }, 300);
        }
    }

    /**
     * itemType must be "start" or "end"; any other value leaves both stations unchanged but still
     * runs the route check. station must not be null, because getBusStopName is read; callers check
     * this first.
     */
    private void setStation(String itemType, StationInfo_Bean station) {

        if (itemType.equals("start")) {
            startStation = station;

            startSearchText.setText(validator.isNotNullOrEmpty(station.getBusStopName()) ? station.getBusStopName() : "");
        }
        else if (itemType.equals("end")) {
            endStation = station;

            endSearchText.setText(validator.isNotNullOrEmpty(station.getBusStopName()) ? station.getBusStopName() : "");
        }

        // Every assignment triggers the check, so picking the second station opens the result
        // screen immediately. A later change of either field searches again.
        updateRouteResult();
    }

    /**
     * Returns quietly while either station is missing, so choosing only one station has no visible
     * effect beyond its text.
     */
    private void updateRouteResult() {

        if (startStation == null || endStation == null) {
            return;
        }

        // Stations count as the same when their busstop ids match; a match shows a toast and starts no search.
        if (startStation.getBusStopId().equals(endStation.getBusStopId())) {
            toaster.showCenteredToast(activity, "출발 정류소와 도착 정류소가 같습니다.", Toast.LENGTH_SHORT);
        }
        else {
            // The pair is turned into search info by NavigationHelper; a null result opens
            // nothing.
            Trans_SearchInfo_Bean transInfo = this.navigator.toTransSearchInfo(this.startStation, this.endStation);
            if (transInfo != null) {
                this.openRoute(transInfo);
            }
        }
    }

    /**
     * Used both for a newly chosen pair of stations and for a tap on a recent entry.
     */
    private void openRoute(Trans_SearchInfo_Bean transSearchInfo) {
        this.navigator.startTransferSearchResultActivity(activity, transSearchInfo);
    }

    /**
     * A new task is created on each call because an AsyncTask instance can be executed only once.
     */
    private void loadTransfers(boolean showProgress) {
        this.transferSearchTask = new TransferSearchTask(activity, showProgress);
        this.transferSearchTask.execute();
    }

    /**
     * A non-empty list gets a new adapter, a row click handler, its count and a delete button, and
     * the list is shown. A null or empty list shows the count "0", hides the delete button and
     * shows the notice layout instead. For example, three saved searches set the count text to
     * "3".
     */
    private void showTransferResults(ArrayList<Trans_SearchInfo_Bean> transItems) {

        if (validator.hasItems(transItems)) {

            this.transferAdapter = new TransSearchAdapter(activity, R.layout.list_row_trans, transItems);
            this.lvRecentResult.setAdapter(this.transferAdapter);

            this.lvRecentResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // A tapped recent entry is opened directly as saved; the departure and arrival
                    // fields are left unchanged.
                    Trans_SearchInfo_Bean transInfo = (Trans_SearchInfo_Bean) parent.getItemAtPosition(position);
                    if (transInfo != null) {
                        openRoute(transInfo);
                    }
                }
            });

            transferAdapter.notifyDataSetChanged();

            int count = transItems.size();

            tvRecentCount.setText(String.valueOf(count));
            btnRecentDelete.setVisibility(View.VISIBLE);
            // The handler is bound again on every non-empty load, and each time it replaces the
            // previous one.
            this.bindRecentDelete();

            this.toggleEmptyView(false, this.layoutRecentNoti, this.lvRecentResult);
        }
        else {
            tvRecentCount.setText("0");
            btnRecentDelete.setVisibility(View.GONE);
            this.toggleEmptyView(true, this.layoutRecentNoti, this.lvRecentResult);
        }
    }

    private void bindRecentDelete() {

        this.btnRecentDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 10 is the dialog request code; onPositiveButtonClicked matches the same 10 to start the
                // delete.
                showDeleteConfirm(10);
            }
        });
    }

    /**
     * Exactly one of the two views is left visible: the notice layout when isEmpty is true, the
     * list otherwise.
     */
    private void toggleEmptyView(boolean isEmpty, View emptyView, ListView targetView) {

        if (isEmpty) {
            emptyView.setVisibility(View.VISIBLE);
            targetView.setVisibility(View.GONE);
        }
        else {
            emptyView.setVisibility(View.GONE);
            targetView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs without the progress indicator. It is reached only from the delete dialog's positive
     * button with code 10.
     */
    private void deleteAllRecent() {
        this.deleteRecentTask = new DeleteRecentTask(activity, false);
        this.deleteRecentTask.execute();
    }

    /**
     * The list is reloaded with the progress indicator whether or not the delete succeeded, so the
     * screen always shows what is now stored.
     */
    private void onDeleteResult(boolean success) {

        if (success) {
            this.toaster.showToast(activity, "삭제 완료", Toast.LENGTH_SHORT);
        }
        else {
            this.toaster.showToast(activity, "삭제 실패", Toast.LENGTH_SHORT);
        }

        this.loadTransfers(true);
    }

    /**
     * searchType is "start" or "end" and becomes the task's only parameter.
     */
    private void searchStations(String searchType) {
        this.stationLookupTask = new StationLookupTask(activity, true);
        this.stationLookupTask.execute(searchType);
    }

    /**
     * A null list, which the task also delivers when it is cancelled, or an empty list shows
     * nothing at all.
     */
    private void onStationsLoaded(String searchType, ArrayList<StationInfo_Bean> stationList) {

        if (validator.hasItems(stationList)) {
            showStationPicker(searchType, stationList);
        }
    }

    /**
     * "start", in any letter case, maps to dialog request code 1 and the departure station; any
     * other value maps to code 2 and the arrival. The current station's busstop id, or "" when
     * none is set, picks the preselected row.
     */
    private void showStationPicker(String searchType, ArrayList<StationInfo_Bean> stationList) {

        StationInfo_Bean stationInfo;

        if (!validator.isCollection(stationList)) {
            this.toaster.showCenteredToast(activity, "즐겨찾기 정류소 목록이 없습니다.", Toast.LENGTH_SHORT);
            return;
        }

        int code;
        String stationId;

        if (searchType.equalsIgnoreCase("start")) {
            code = 1;
            stationInfo = this.startStation;
        }
        else {
            code = 2;
            stationInfo = this.endStation;
        }

        if (stationInfo != null) {
            stationId = stationInfo.getBusStopId();
        }
        else {
            stationId = "";
        }

        // The preselected row is found by matching the current station's busstop id in the
        // favorites list.
        int selected = this.navigator.indexOfStationId(stationList, stationId);

        StationListDialog.Builder bld = StationListDialog.createBuilder(activity, getSupportFragmentManager());
        bld.setTitle("정류장 선택");
        bld.setItems(stationList);
        bld.setCancelable(true);
        bld.setPositiveButtonText("확인");
        bld.setNegativeButtonText(android.R.string.cancel);
        // The same code comes back in onStationInfo and decides which field is filled.
        bld.setRequestCode(code);
        bld.setSelectedIndex(selected);
        bld.setItemStyle(1);
        bld.show();
    }

    /**
     * Codes 1 and 2 from showStationPicker map to the departure and the arrival. A null station or
     * any other code changes nothing.
     */
    @Override
    public void onStationInfo(StationInfo_Bean stationInfo, int style, int code) {

        switch (code) {
            case 1:
                if (stationInfo != null) {
                    this.setStation("start", stationInfo);
                }
                break;
            case 2:
                if (stationInfo != null) {
                    this.setStation("end", stationInfo);
                }
                break;
        }
    }

    /**
     * Only code 10 builds a dialog; any other code shows nothing.
     */
    private void showDeleteConfirm(int code) {

        switch (code) {

            case 10:
                MaterialDialog.createBuilder(activity,getSupportFragmentManager())
                        .setTitle("안내").setMessage("검색 기록을 삭제하시겠습니까?")
                        .setCancelable(true)
                        .setPositiveButtonText( "삭제하기" )
                        .setNegativeButtonText( "취소" )
                        .setRequestCode(code)
                        .show();
                break;

            default:
                break;
        }
    }

    /**
     * Confirming with code 10 deletes the whole recent list; other codes are ignored.
     */
    @Override
    public void onPositiveButtonClicked(int code) {

        switch (code) {
            case 10:
                this.deleteAllRecent();
                break;
        }
    }

    /**
     * Cancelling the dialog, like the neutral button, leaves the history untouched.
     */
    @Override
    public void onNeutralButtonClicked(int code) {
    }

    @Override
    public void onNegativeButtonClicked(int code) {
    }

    /**
     * The first back press closes an open drawer; the next one finishes the screen.
     */
    @Override
    public void onBackPressed() {

        if(drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawers();
        }
        else {
            finish();
        }
    }

    /**
     * The home icon shows the menu symbol here, so it opens the drawer instead of navigating up.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result;

        switch(item.getItemId()) {

            case android.R.id.home :
                this.drawerLayout.openDrawer(GravityCompat.START);
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    /**
     * Index 4 is a position in the menu, so reordering the menu changes which item is checked.
     * Home finishes this screen. The station, line and nearby items start another screen and then
     * finish this one. The notice, message and info items open on top and keep this screen. The
     * drawer closes after any selection.
     */
    private void setupNavigation(NavigationView navView) {

        Menu mainMenu = navView.getMenu();
        int mainMenuId = 4;

        mainMenu.getItem(mainMenuId).setChecked(true);

        navView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            // This method will trigger on item Click of navigation menu
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {

                switch(menuItem.getItemId()) {

                    case R.id.nav_home :
                        finish();
                        break;

                    case R.id.nav_search_station :
                        navigator.startSearchStationLineActivity(activity, 0);
                        finish();
                        break;

                    case R.id.nav_search_line :
                        navigator.startSearchStationLineActivity(activity, 1);
                        finish();
                        break;

                    case R.id.nav_around :
                        navigator.startSearchAroundActivity(activity);
                        finish();
                        break;

                    case R.id.nav_sub_notice :
                        navigator.startNoticeActivity(activity);
                        break;

                    case R.id.nav_sub_message :
                        navigator.sendFeedbackEmail(activity);
                        break;

                    case R.id.nav_sub_info :
                        navigator.startAppInformationActivity(activity);
                        break;
                }

                drawerLayout.closeDrawers();
                // Returning true marks the tapped item as selected in the NavigationView.
                return true;
            }
        });
    }

    /**
     * 즐겨찾기 정류소 목록 조회 Task
     */
    private class StationLookupTask extends LoadingTask<String, Void, ArrayList<StationInfo_Bean>, Activity> {

        /**
         * Holds the "start" or "end" type set in doWork, not search text; onResult and
         * onAfterCancel pass it on. If the task is cancelled before doWork runs, it stays null,
         * and the null list means nothing is shown.
         */
        private String searchKeyword;

        public StationLookupTask(Activity context, boolean showProgress) {
            super(context, showProgress);
        }

        @Override
        protected void onBeforeRun(Activity context) {
            super.onBeforeRun(context);
        }

        @Override
        protected ArrayList<StationInfo_Bean> doWork(Activity context, String... params) {

            // Exactly one parameter is expected, as supplied by searchStations.
            this.searchKeyword = params[0];

            ArrayList<StationInfo_Bean> stationList = null;

            // Cancelled before the work begins, the task returns null, which onStationsLoaded
            // ignores.
            if (!this.isCancelled()) {

                // Each favorite is resolved to full station info by busstop id; ones not found
                // are skipped, so the list can come out shorter or empty.
                ArrayList<Search_Bean> favoriteList = searchRepository.getFavoriteStations();

                if (validator.hasItems(favoriteList)) {
                    String stationId;
                    StationInfo_Bean stationInfo;

                    stationList = new ArrayList<>();

                    for (Search_Bean item : favoriteList) {
                        stationId = item.getStationId();

                        stationInfo = stationDao.getStationInfo(stationId);
                        if (stationInfo != null ) {
                            stationList.add(stationInfo);
                        }
                    }
                }
            }

            return stationList;
        }

        @Override
        protected void onResult(Activity context, ArrayList<StationInfo_Bean> stations) {
            onStationsLoaded(this.searchKeyword, stations);
        }

        @Override
        protected void onAfterCancel(Activity context) {
            // Passing null makes sure no dialog appears for a cancelled lookup.
            onStationsLoaded(this.searchKeyword, null);
            super.onAfterCancel(context);
        }
    }

    /*
     * Task to load transfer list
     */
    private class TransferSearchTask extends LoadingTask<Void, Void, ArrayList<Trans_SearchInfo_Bean>, Activity> {

        public TransferSearchTask(Activity context, boolean showProgress) {
            super(context, showProgress);
        }

        @Override
        protected void onBeforeRun(Activity context) {
            super.onBeforeRun(context);
        }

        @Override
        protected ArrayList<Trans_SearchInfo_Bean> doWork(Activity context, Void... params) {

            // Null is returned if the task was cancelled or if reading throws, and
            // showTransferResults shows that as the empty state.
            ArrayList<Trans_SearchInfo_Bean> transItems = null;

            if (!this.isCancelled()) {
                try {
                    transItems = searchRepository.getRecentTransfers();
                }
                catch (Exception ignore) {
                }
            }

            return transItems;
        }

        @Override
        protected void onResult(Activity context, ArrayList<Trans_SearchInfo_Bean> result) {
            showTransferResults(result);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * Deletes every recent transfer record. The outcome goes to onDeleteResult, which shows a
     * toast and reloads the list.
     */
    private class DeleteRecentTask extends LoadingTask<Void, Void, Boolean, Activity> {

        public DeleteRecentTask(Activity context, boolean showProgress) {
            super(context, showProgress);
        }

        @Override
        protected void onBeforeRun(Activity context) {
            super.onBeforeRun(context);
        }

        @Override
        protected Boolean doWork(Activity context, Void... params) {

            boolean result = false;

            // A task cancelled before it runs reports false without touching storage.
            if (!this.isCancelled()) {
                result = searchRepository.deleteAllRecentTransfers();
            }

            return result;
        }

        @Override
        protected void onResult(Activity context, Boolean result) {
            // doWork always returns a non-null Boolean, so unboxing here cannot fail.
            onDeleteResult(result.booleanValue());
        }

        @Override
        protected void onAfterCancel(Activity context) {
            // A delete is cancelled only when the screen goes away, so nothing is shown or reloaded.
            super.onAfterCancel(context);
        }
    }
}
