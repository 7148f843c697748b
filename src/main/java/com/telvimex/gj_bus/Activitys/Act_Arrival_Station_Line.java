/*
 * Shows live arrival information for one bus line at one stop, fetching the approaching bus and
 * then the bus behind it, and lets the user favorite the pair or set an arrival alarm. The search
 * bean comes from the launching intent or saved state, and each resume looks the line and stop up
 * in the local repository and starts a fresh fetch. The arrival request runs first; on success it
 * chains a second request for the following bus, and only that second result re-shows the reload
 * button and stops the refresh spinner. A shared isRequesting flag, set before each request and
 * cleared in each result handler, keeps swipe refreshes from starting a request while one is
 * running. Favorite changes run in background tasks, disable the checkbox until they finish, and
 * then re-read the stored state.
 */
package com.telvimex.gj_bus.Activitys;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.telvimex.View.Custom.BannerFlipperController;
import com.telvimex.View.Material_Dialogs.callback.DialogCallback;
import com.telvimex.gj_bus.Bean.ArrivalInfo_Item_Bean;
import com.telvimex.gj_bus.Bean.ArrivalResult_Bean;
import com.telvimex.gj_bus.Bean.Bus_Arrival_Bean;
import com.telvimex.gj_bus.Bean.LineInfo_Bean;
import com.telvimex.gj_bus.Bean.NameIntCode_Bean;
import com.telvimex.gj_bus.Bean.Search_Bean;
import com.telvimex.gj_bus.Bean.StationInfo_Bean;
import com.telvimex.gj_bus.My_Application;
import com.telvimex.gj_bus.R;
import com.telvimex.gj_bus.callback.ListenerHub;
import com.telvimex.gj_bus.callback.NameCodeCallback;
import com.telvimex.gj_bus.dialog.SelectListDialog;
import com.telvimex.gj_bus.parser.ArrivalXmlParser;
import com.telvimex.util.AppDataManager;
import com.telvimex.util.AppLog;
import com.telvimex.util.BusDataQuery;
import com.telvimex.util.CommonUtils;
import com.telvimex.util.LoadingTask;
import com.telvimex.util.NavigationHelper;
import com.telvimex.util.UiHelper;

import java.util.ArrayList;

/**
 * Acts as its own swipe-refresh listener, as the dialog callback for the alarm dialog, and as the
 * receiver of the minute chosen in that dialog through onNameCode.
 */
public class Act_Arrival_Station_Line extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, DialogCallback, NameCodeCallback {

    /**
     * Used both as the analytics screen name and as the log tag.
     */
    private static final String TAG = Act_Arrival_Station_Line.class.getSimpleName();

    private TextView refreshTimeText;            // 새로고침 시간 표시
    private FloatingActionButton reloadButton;         // 새로고침 아이콘
    private ViewFlipper bannerFlipper;        // 배너 Flipper
    private BannerFlipperController bannerController;  // 배너 Flipper 컨트롤러
    /**
     * Current line/stop selection; bindSearchData replaces it with a rebuilt bean, and a
     * successful favorite insert replaces it with the stored bean.
     */
    private Search_Bean searchBean;

    /**
     * Task references are kept so onDestroy can cancel any that are still running.
     */
    private ArrivalInfoTask arrivalInfoTask;
    private NextArrivalTask nextArrivalTask;
    private AddFavoriteTask addFavoriteTask;
    private RemoveFavoriteTask removeFavoriteTask;

    private Tracker analyticsTracker;
    private AppCompatActivity activity;

    private CommonUtils stringUtil;              // 문자열 공통 객체

    private NavigationHelper arrivalTextFormatter;
    private UiHelper messageUtil;

    private AppDataManager favoriteManager;

    private BusDataQuery busInfoRepository;

    private LinearLayout infoLayout;          // 노선 및 정류소 정보 Layout
    private TextView busTypeText;            // 버스 타입 Text
    private TextView lineText;               // 노선 Text
    private ImageView lowBusIcon;            // 저상 버스 아이콘
    private CheckBox favoriteCheckBox;               // 즐겨찾기 버튼
    private ImageView alarmIcon;              // 알람버튼
    private TextView stationNameText;        // 해당 정류소 Text
    private TextView stationDirectionText;   // 정류소 진행방향 Text
    // 버스 도착 정보
    private SwipeRefreshLayout swipeRefreshLayout;      // 새로고침 Layout
    private ScrollView arrivalScrollView;   // 버스 도착 정보 ScrollView
    private LinearLayout arrivalInfoLayout;  // 도착 버스 정보 Layout
    private LinearLayout nextArrivalInfoLayout; // 다음 도착 버스 정보 Layout

    private View errorLayout;                // 로딩 오류 Layout;
    private TextView errorMessageText;           // 오류 메세지 TextView
    private Button errorReloadButton;            // 오류 재시도 Button

    /**
     * Size ratio passed to buildMinuteLabel for the remaining-minutes text in both arrival rows.
     */
    private final float minTextSize = 2.2f;     // 남은 분 Text 크기 비율
    /**
     * Size ratio passed to buildStopBeforeParenLabel for the remaining-stops text in both arrival
     * rows.
     */
    private final float stopTextSize = 1.2f;    // 남은 정류장 Text 크기 비율

    // 즐겨찾기에 저장되어 있는지의 유무
    private boolean isFavorite = false;
    /**
     * True from a task's onBeforeRun until its result handler runs; onRefresh ignores pulls while
     * it is set.
     */
    private boolean isRequesting = false;
    /**
     * Main-thread handler that delays hiding the refresh spinner.
     */
    private Handler handler = new Handler();
    /**
     * Hides the spinner; the null check covers a post that runs when the layout reference is not
     * set.
     */
    private final Runnable hideRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    };

    /*****************************************************************************************/
    /*                                                                                       */
    /*                                       Override                                        */
    /*                                                                                       */
    /*****************************************************************************************/

    // region Override
    @Override
    protected void onResume() {
        // Each resume sends a screen view and rebinds the search data, which re-fetches arrivals,
        // so returning to the screen always shows fresh times.
        super.onResume();
        if (analyticsTracker != null) {
            analyticsTracker.setScreenName(TAG);
            analyticsTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
        reloadSearch();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (bannerFlipper != null) {
            // Rebuilds the banner controller on every start because onStop only stops flipping.
            showBanners(My_Application.getBanners(), bannerFlipper);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (bannerController != null)
            bannerController.stopFlipping();
    }

    @Override
    protected void onDestroy() {
        // Each running task is cancelled before the banner controller is released and the activity
        // is torn down.
        if (arrivalInfoTask != null && arrivalInfoTask.getStatus() != AsyncTask.Status.FINISHED)
            arrivalInfoTask.cancel(true);

        if (nextArrivalTask != null && nextArrivalTask.getStatus() != AsyncTask.Status.FINISHED)
            nextArrivalTask.cancel(true);

        if (addFavoriteTask != null && addFavoriteTask.getStatus() != AsyncTask.Status.FINISHED)
            addFavoriteTask.cancel(true);

        if (removeFavoriteTask != null && removeFavoriteTask.getStatus() != AsyncTask.Status.FINISHED)
            removeFavoriteTask.cancel(true);

        if (bannerController != null)
            bannerController.release();

        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById calls below.
        setContentView(R.layout.act_arrival_station_line);

        // Google Analytics 설정
        analyticsTracker = ((My_Application) getApplication()).getTracker();

        activity = this;

        stringUtil = CommonUtils.getInstance();
        arrivalTextFormatter = new NavigationHelper();
        messageUtil = new UiHelper(activity);

        favoriteManager = AppDataManager.getInstance(activity);
        busInfoRepository = BusDataQuery.getInstance(activity);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // The up arrow is handled in onOptionsItemSelected, which finishes the activity.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.page_name_arrival_station_line);

        // 노선 및 정류소 정보
        infoLayout = findViewById(R.id.info_layout);
        busTypeText = infoLayout.findViewById(R.id.tv_b_type);
        lineText = infoLayout.findViewById(R.id.tv_line);
        lowBusIcon = infoLayout.findViewById(R.id.iv_low_bus);
        alarmIcon = infoLayout.findViewById(R.id.iv_alarm);
        favoriteCheckBox = infoLayout.findViewById(R.id.ch_favorite);
        stationNameText = infoLayout.findViewById(R.id.tv_text1);           // 정류소 명
        stationDirectionText = infoLayout.findViewById(R.id.tv_text2);      // 정류소 방향

        // 슬라이딩 새로고침 Layout
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        // 도착 정보 Layout
        arrivalScrollView = findViewById(R.id.layout_arrival_info);
        // 현재 도착 버스 정보 Layout
        arrivalInfoLayout = findViewById(R.id.view_arrival_info);
        // 다음 도착 버스 정보 Layout
        nextArrivalInfoLayout = findViewById(R.id.view_next_arrival_info);
        // Error Layout
        errorLayout = findViewById(R.id.include_layout_error_content);
        // These views live inside the included error layout, so they are looked up from it and not
        // from the activity root.
        errorMessageText = errorLayout.findViewById(R.id.tv_error_msg);
        errorReloadButton = errorLayout.findViewById(R.id.btn_reload);

        refreshTimeText = findViewById(R.id.tv_refresh_time);
        // Floating reload button; hidden while a load runs and shown again when the next-arrival
        // step completes.
        reloadButton = findViewById(R.id.btn_reload);
        bannerFlipper = findViewById(R.id.m_banner_flipper);

        // 이전에 생성된 데이터가 있는 지 확인한다.
        if (savedInstanceState != null) {
            // The key must match the one written in onSaveInstanceState.
            searchBean = savedInstanceState.getParcelable("key_search_bean");
            // A task does not survive recreation, so the request flag is reset to let the next
            // load start.
            isRequesting = false;
        } else {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                Search_Bean bean = extras.getParcelable("search_arrival_station_line_data_key");
                try {
                    // The intent's bean is cloned so that later replacement of searchBean works on
                    // a separate object from the one in the extras.
                    searchBean = (Search_Bean) bean.clone();
                } catch (CloneNotSupportedException e) {
                    messageUtil.showCenteredToast(activity, "검색 값을 찾을 수 없습니다.", Toast.LENGTH_SHORT);
                }
            } else
                messageUtil.showCenteredToast(activity, "검색 값을 찾을 수 없습니다.", Toast.LENGTH_SHORT);

            isRequesting = false;
        }

        // The refresh spinner cycles through these three colors while shown.
        swipeRefreshLayout.setColorSchemeResources(R.color.holo_red_light, R.color.holo_orange_dark, R.color.holo_green_light);
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // 화면 회전시 데이터 유지
        outState.putParcelable("key_search_bean", searchBean);
        super.onSaveInstanceState(outState);
    }

    /*****************************************************************************************/
    /*                                                                                       */
    /*                                      Method                                           */
    /*                                                                                       */
    /*****************************************************************************************/

    // region Method
    private void showBanners(ArrayList<Bus_Arrival_Bean> banners, ViewFlipper flipper) {
        // With no banners the flipper is hidden; otherwise a new controller takes the list and
        // starts showing it.
        if (stringUtil.hasItems(banners)) {
            bannerController = new BannerFlipperController(activity, flipper);
            bannerController.setBanners(banners);
            flipper.setVisibility(View.VISIBLE);
        } else {
            flipper.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing when no search bean was recovered, leaving the screen empty apart from any
     * toast shown in onCreate.
     */
    private void reloadSearch() {
        if (searchBean != null) {
            bindSearchData();
        }
    }

    /**
     * 검색 데이터를 화면에 바인드한다.
     */
    private void bindSearchData() {
        // 해당 노선 정보
        String lineId = searchBean.getLineId();
        // 해당 정류소 정보
        String stationId = searchBean.getStationId();

        // Both ids are required; if either is missing an error is shown without a retry button,
        // since a retry would use the same ids.
        if (stringUtil.isNotNullOrEmpty(lineId) && stringUtil.isNotNullOrEmpty(stationId)) {
            LineInfo_Bean lineInfo = busInfoRepository.getLineInfo(lineId);
            if (lineInfo != null) {
                // 버스 타입 Background 색상
                String lineColorCode = lineInfo.getLineKind();
                // 해당 색상 값
                int lineColor = messageUtil.getLineColor(lineColorCode);
                // 해당 버스 타입 Text 배경 색상 변경
                busTypeText.setBackgroundColor(lineColor);

                // 해당 노선
                String lineName = lineInfo.getLineName();
                if (stringUtil.isNotNullOrEmpty(lineName))
                    lineText.setText(lineName);
            }

            // Station lookup is independent of the line lookup, so one can fill its views while
            // the other is missing.
            StationInfo_Bean stationInfo = busInfoRepository.getStationInfo(stationId);
            if (stationInfo != null) {
                // 해당 정류소
                String stationText = stationInfo.getBusStopName();
                if (stringUtil.isNotNullOrEmpty(stationText))
                    stationNameText.setText(stationText);

                // 해당 정류소 방향
                String direction = stationInfo.getNextBusStop();
                if (stringUtil.isNotNullOrEmpty(direction)) {
                    // The next-stop name is turned into a direction label; an empty result leaves
                    // the previous text in place.
                    String stationDirectionValue = arrivalTextFormatter.buildDirectionLabel(direction);

                    if (stringUtil.isNotNullOrEmpty(stationDirectionValue))
                        stationDirectionText.setText(stationDirectionValue);
                }

                // Runs before searchBean is replaced below, so it checks registration using the
                // ids of the incoming bean.
                setupFavoriteCheckBox();
            }

            // search bean 변경
            searchBean = arrivalTextFormatter.toStationLineSearchBean(stationInfo, lineInfo);
            setupReloadButton();

            // 해당 노선 및 정류소 Data 호출
            loadArrivalInfo(true);
        } else
            showErrorState(true, false, "검색 결과가 없습니다.");
    }

    private void setupReloadButton() {
        // Shows the spinner first so a tap looks like a swipe, then goes through onRefresh and its
        // isRequesting guard.
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swipeRefreshLayout.setRefreshing(true);
                onRefresh();
            }
        });
    }

    /**
     * Scrap 데이터 존재여부에 따라 CheckBox 설정 및 Listener 추가
     */
    private void setupFavoriteCheckBox() {
        // Reads the stored state on every call, so the checkbox matches storage even after the
        // click toggled it or a task failed.
        isFavorite = favoriteManager.isRegisteredStationLineScrap(searchBean.getStationId(), searchBean.getLineId());
        // 즐겨찾기 체크 여부 확인
        favoriteCheckBox.setChecked(isFavorite);
        // The listener branches on the stored isFavorite and not on the checkbox state, which the
        // click has already flipped.
        favoriteCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 해당 데이터가 즐겨찾기에 등록이 되어있다면 삭제한다.
                if (isFavorite) {
                    // 삭제
                    removeFavorite(searchBean);
                } else {
                    // 추가
                    addFavorite(searchBean);
                }
            }
        });
    }

    /**
     * 현재 노선정보와 다음 노선정보 View 초기화
     */
    private void clearArrivalViews() {
        // Hiding the reload button here means it only reappears after the next-arrival step
        // completes.
        reloadButton.setVisibility(View.GONE);
        refreshTimeText.setText("");
        // 이미 다른 데이터들이 호출된 후에는 View가 모두 제거된다.
        if (arrivalInfoLayout.getChildCount() > 0)
            arrivalInfoLayout.removeAllViews();

        if (nextArrivalInfoLayout.getChildCount() > 0)
            nextArrivalInfoLayout.removeAllViews();
    }

    /**
     * 해당 노선 및 정류소 도착 정보 호출
     */
    private void loadArrivalInfo(boolean showProgress) {
        // Old rows are cleared before any checks, so a load that cannot start leaves both arrival
        // areas empty.
        clearArrivalViews();

        if (searchBean != null) {
            // 해당 정류소
            String stationId = searchBean.getStationId();
            // 해당 노선
            String lineId = searchBean.getLineId();
            // When either id is missing, or the query string comes back empty, no request starts
            // and nothing else is shown.
            if (stringUtil.isNotNullOrEmpty(stationId) && stringUtil.isNotNullOrEmpty(lineId)) {
                // 광주 버스 API를 위한 url parameter 생성
                String urlParam = arrivalTextFormatter.buildBusStopQuery(stationId);

                if (stringUtil.isNotNullOrEmpty(urlParam)) {
                    // 해당 파라메터 생성
                    String url = "http://api.gwangju.go.kr/xml/arriveInfo" + urlParam;
                    // Params order is fixed: doWork reads the URL at index 0 and the line id at
                    // index 1, and the parser uses the line id to pick this line's entry.
                    String[] params = new String[]{url, lineId};

                    // 도착 정보 호출
                    arrivalInfoTask = new ArrivalInfoTask(activity, showProgress);
                    arrivalInfoTask.execute(params);
                }
            }
        }
        else
        {
            messageUtil.showToast(activity, "검색할 데이터가 존재하지 않습니다. 뒤로가기 후 다시 시도해 주십시요.", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Runs on the main thread with the parsed result, or with null when the request failed or was
     * cancelled.
     */
    private void showArrivalResult(ArrivalResult_Bean resultData)
    {
        // Clears the flag before the next-arrival request is chained, so that request can set it
        // again.
        isRequesting = false;

        if(resultData != null) {
            // 남아있는 도착 정보
            if(resultData.getArrivalInfo() != null) {
                // On success the spinner is not stopped here, because the chained next-arrival
                // request stops it when it finishes.
                addArrivalItemView(resultData.getArrivalInfo());
                showErrorState(false, false, null);
            }
            // API Error
            else if(resultData.getResultCode().equals("ERROR")) {
                showErrorState(true, true, resultData.getResultMsg());
                hideRefreshIndicatorDelayed();
            }
            else {
                showErrorState(true, true, "검색 결과가 없습니다.");
                hideRefreshIndicatorDelayed();
            }
        }
        // Error
        else
        {
            showErrorState(true, true, "검색에 실패하였습니다.");
            hideRefreshIndicatorDelayed();
        }

        // The refresh time is updated in every branch, including failures.
        refreshTimeText.setText(arrivalTextFormatter.currentTimeText()); // 시간 표시
    }

    /**
     * 해당 노선 및 정류소에 대한 도착 결과 View 생성
     */
    private void addArrivalItemView(ArrivalInfo_Item_Bean resultItem)
    {
        // 데이터 표출 View 생성
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent so it can be added to arrivalInfoLayout below.
        View view = inflater.inflate(R.layout.layout_arrival_station_line_content, null);

        TextView remainMinuteText = view.findViewById(R.id.tv_remain_min);
        TextView currentStationText = view.findViewById(R.id.tv_current_station);
        TextView remainStopText = view.findViewById(R.id.tv_remain_stop);

        // 남은 시간 TextView 설정
        String remainMinute = resultItem.getRemainMin();
        // A null label leaves the template's default text.
        Spannable remainMinSpannable = arrivalTextFormatter.buildMinuteLabel(remainMinute, minTextSize);
        if(remainMinSpannable != null)
            remainMinuteText.setText(remainMinSpannable);

        // 현재 위치한 정류장 TextView 설정
        String currentLocation = resultItem.getStationName();
        if (stringUtil.isNotNullOrEmpty(currentLocation))
            currentStationText.setText(currentLocation);

        // 남은 위치 TextView 설정
        String remainStop = resultItem.getRemainStop();
        Spannable remainStationSpannable = arrivalTextFormatter.buildStopBeforeParenLabel(remainStop, stopTextSize);
        if(remainStationSpannable != null)
            remainStopText.setText(remainStationSpannable);

        // 저상 버스 설정
        String lowBus = resultItem.getLowBus();
        // The low-floor icon is in the header, not in this row, so the first arriving bus decides
        // whether it shows.
        messageUtil.setLineIconVisibility(lowBus, lowBusIcon);

        // 알람 아이콘 표시
        showAlarmButton();

        // addView
        arrivalInfoLayout.addView(view);
        arrivalInfoLayout.setVisibility(View.VISIBLE);

        // 다음 도착 정보 호출
        loadNextArrivalInfo(resultItem);
    }


    /**
     * 다음 도착 노선 정보 호출
     */
    private void loadNextArrivalInfo(ArrivalInfo_Item_Bean arrivalItem) {
        // 해당 정류소
        String stationId = arrivalItem.getCurrStopId();
        // 해당 노선
        String lineId = arrivalItem.getLineId();

        if (stringUtil.isNotNullOrEmpty(stationId) && stringUtil.isNotNullOrEmpty(lineId)) {
            // 광주 버스 API를 위한 url parameter 생성
            String urlParam = arrivalTextFormatter.buildBusStopQuery(stationId);

            if (stringUtil.isNotNullOrEmpty(urlParam)) {
                // 해당 파라메터 생성
                String url = "http://api.gwangju.go.kr/xml/arriveInfo" + urlParam;
                String[] params = new String[]{url, lineId};

                // 도착 정보 호출
                nextArrivalTask = new NextArrivalTask(activity, false, arrivalItem);
                nextArrivalTask.execute(params);
            }
        } else {
            // When the first bus has no current stop or line id, the second step is skipped and
            // the spinner is stopped here.
            nextArrivalInfoLayout.setVisibility(View.GONE);
            hideRefreshIndicatorDelayed();
        }
    }

    /**
     * Called on success, failure and cancellation alike, so the reload button always reappears and
     * the spinner always stops.
     */
    private void onNextArrivalResult(ArrivalResult_Bean resultData, ArrivalInfo_Item_Bean arrivalInfoItem)
    {
        isRequesting = false;

        if (resultData != null)
        {
            // A missing next arrival leaves the next-bus area without a row and without an error
            // message.
            if (resultData.getArrivalInfo() != null)
                addNextArrivalView(resultData.getArrivalInfo(), arrivalInfoItem);
        }

        reloadButton.setVisibility(View.VISIBLE);
        hideRefreshIndicatorDelayed();
    }

    /**
     * 다음 도착 노선 View 추가
     */
    private void addNextArrivalView (ArrivalInfo_Item_Bean resultItem, ArrivalInfo_Item_Bean arrivalInfoItem)
    {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_arrival_station_line_content, null);

        TextView remainMinuteText = view.findViewById(R.id.tv_remain_min);
        TextView currentStationText = view.findViewById(R.id.tv_current_station);
        TextView remainStopText = view.findViewById(R.id.tv_remain_stop);

        try
        {
            // Totals are measured from this stop: the bus behind is that many minutes from the
            // first bus's current stop, so for example 3 minutes plus 7 minutes shows 10, each
            // value parsed with parseIntOrZero.
            String nextRemainMinStr = String.valueOf(stringUtil.parseIntOrZero(arrivalInfoItem.getRemainMin()) + stringUtil.parseIntOrZero(resultItem.getRemainMin()));
            Spannable nextRemainMinSpannable = arrivalTextFormatter.buildMinuteLabel(nextRemainMinStr, minTextSize);

            if(nextRemainMinSpannable != null)
                remainMinuteText.setText(nextRemainMinSpannable);

            // 현재 위치한 정류장 TextView 설정
            String currentLocation = resultItem.getStationName();
            if (stringUtil.isNotNullOrEmpty(currentLocation))
                currentStationText.setText(currentLocation);

            // Stops add up the same way, for example 2 stops away plus 5 more gives 7.
            String nextRemainStopStr = String.valueOf(stringUtil.parseIntOrZero(arrivalInfoItem.getRemainStop()) + stringUtil.parseIntOrZero(resultItem.getRemainStop()));
            Spannable nextRemainStopSpannable = arrivalTextFormatter.buildStopBeforeParenLabel(nextRemainStopStr, stopTextSize);

            if(nextRemainStopSpannable != null)
                remainStopText.setText(nextRemainStopSpannable);
        }
        catch (Exception e)
        {
            // A failure while building the texts is logged and the row is still added with
            // whatever was already set.
            AppLog.logException(TAG, "setNextStationLineData Error : ", e);
        }

        nextArrivalInfoLayout.addView(view);
        nextArrivalInfoLayout.setVisibility(View.VISIBLE);
    }

    private void showAlarmButton () {
        alarmIcon.setVisibility(View.VISIBLE);
        // The listener reads the searchBean field at click time, so it uses the bean current when
        // tapped.
        alarmIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlarmRegisterDialog(searchBean);
            }
        });
    }

    /*****************************************************************************************/
    /*                                                                                       */
    /*                                    onRefresh                                          */
    /*                                                                                       */
    /*****************************************************************************************/

    // region onRefresh
    @Override
    public void onRefresh() {
        // Ignores the pull when a request is already running or no bean exists; in that case the
        // spinner stays until the running chain hides it.
        if (searchBean != null && !isRequesting) {
            loadArrivalInfo(false);
        }
    }

    /**
     * Removing any pending hide first means repeated calls collapse into a single hide 300 ms
     * after the last one.
     */
    private void hideRefreshIndicatorDelayed() {
        if (handler != null) {
            handler.removeCallbacks(hideRefreshRunnable);
            handler.postDelayed(hideRefreshRunnable, 300);
        }
    }

    /**
     * isError swaps the error layout and the arrival scroll view; isRetry also shows the retry
     * button and sets its listener.
     */
    private void showErrorState(boolean isError, boolean isRetry, String msg) {
        if (isError) {
            errorLayout.setVisibility(View.VISIBLE);
            arrivalScrollView.setVisibility(View.GONE);
            if (isRetry) {
                errorReloadButton.setVisibility(View.VISIBLE);
                setupRetryButton();
            } else {
                errorReloadButton.setVisibility(View.GONE);
            }
        } else {
            errorLayout.setVisibility(View.GONE);
            arrivalScrollView.setVisibility(View.VISIBLE);
        }

        // A null or empty message leaves the previous error text in place, which the success path
        // relies on when it passes null.
        if (stringUtil.isNotNullOrEmpty(msg)) {
            errorMessageText.setText(msg);
        }
    }

    private void setupRetryButton() {
        errorReloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry shows the blocking progress, like the first load, and does not check
                // isRequesting.
                loadArrivalInfo(true);
            }
        });
    }

    /*****************************************************************************************/
    /*                                                                                       */
    /*                                    AsyncTask                                          */
    /*                                                                                       */
    /*****************************************************************************************/

    // region ArrivalInfoAsyncTask
    private class ArrivalInfoTask extends LoadingTask<String, Void, ArrivalResult_Bean, Activity> {

        /**
         * isShow decides whether LoadingTask shows a progress display while the task runs.
         */
        public ArrivalInfoTask(Activity activity, boolean isShow) {
            super(activity, isShow);
        }

        @Override
        protected void onBeforeRun(Activity activity) {
            super.onBeforeRun(activity);
            // Set on the main thread before the background work begins.
            isRequesting = true;
        }

        @Override
        protected ArrivalResult_Bean doWork(Activity activity, String... params) {
            String url = params[0];
            String lineId = params[1];
            AppLog.logDebug(TAG, lineId + " > GetArrivalInfoItemDataAsyncTask url : " + url);
            // Skips the network parse if the task was cancelled before it ran, returning null,
            // which the result handler treats as a failure.
            return (isCancelled() == false) ? new ArrivalXmlParser(Act_Arrival_Station_Line.this.activity).parseArrivalsByLine(url, lineId) : null;
        }

        @Override
        protected void onResult(Activity activity, ArrivalResult_Bean resultData) {
            showArrivalResult(resultData);
        }

        @Override
        protected void onCancelled() {
            // Cancellation is reported as a failed search through the same path as a null result.
            showArrivalResult(null);
            super.onCancelled();
        }
    }
    // endregion

    // region NextArrivalAsyncTasks
    private class NextArrivalTask extends LoadingTask<String, Void, ArrivalResult_Bean, Activity> {

        /**
         * The first arriving bus, kept so its minutes and stops can be added to this request's
         * result.
         */
        private ArrivalInfo_Item_Bean arrivalItem;

        public NextArrivalTask(Activity activity, boolean isShow, ArrivalInfo_Item_Bean arrivalInfoItem) {
            super(activity, isShow);
            this.arrivalItem = arrivalInfoItem;
        }

        @Override
        protected void onBeforeRun(Activity activity) {
            super.onBeforeRun(activity);
            isRequesting = true;
        }

        @Override
        protected ArrivalResult_Bean doWork(Activity activity, String... params) {
            String url = params[0];
            AppLog.logDebug(TAG, "GetNextArrivalInfoItemDataAsyncTask url : " + url);
            String lineId = params[1];
            // Same parse as the first request, but against the first bus's current stop.
            return (isCancelled() == false) ? new ArrivalXmlParser(Act_Arrival_Station_Line.this.activity).parseArrivalsByLine(url, lineId) : null;
        }

        @Override
        protected void onResult(Activity activity, ArrivalResult_Bean resultData) {
            onNextArrivalResult(resultData, arrivalItem);
        }

        @Override
        protected void onCancelled() {
            // Cancellation still runs the completion handler, so the reload button and spinner are
            // restored.
            onNextArrivalResult(null, arrivalItem);
            super.onCancelled();
        }
    }
    // endregion

    // region 즐겨찾기 추가/삭제 AsyncTask
    private class AddFavoriteTask extends LoadingTask<Search_Bean, Void, Search_Bean, Activity> {

        public AddFavoriteTask(Activity activity, boolean isShow) {
            super(activity, isShow);
        }

        @Override
        protected void onBeforeRun(Activity activity) {
            super.onBeforeRun(activity);
        }

        @Override
        protected Search_Bean doWork(Activity activity, Search_Bean... params) {
            Search_Bean bean = params[0];
            // Returns the bean from insertFavorite, or null when cancelled; null means failure.
            return (isCancelled() == false) ? favoriteManager.insertFavorite(bean) : null;
        }

        @Override
        protected void onResult(Activity activity, Search_Bean resultBean) {
            onAddFavoriteResult(resultBean);
        }

        @Override
        protected void onAfterCancel(Activity activity) {
            // A cancelled insert is reported as a failure.
            onAddFavoriteResult(null);
            super.onAfterCancel(activity);
        }
    }

    private void onAddFavoriteResult(Search_Bean bean) {
        // Re-enabled in every case, since addFavorite disabled it before starting the task.
        favoriteCheckBox.setClickable(true);
        // 즐겨찾기 탭 갱신
        if (bean != null) {
            // Keeps the stored bean as the current selection after a successful insert.
            searchBean = bean;
            // Notifies the listener registered in ListenerHub, if any, that favorites changed.
            if (ListenerHub.getInstance().getListener() != null) {
                ListenerHub.getInstance().getListener().onResult();
            }

            messageUtil.showToast(activity, "등록 되었습니다.", Toast.LENGTH_SHORT);
        } else {
            messageUtil.showToast(activity, "등록 실패", Toast.LENGTH_SHORT);
        }

        // Re-reading storage also undoes the checkbox toggle when the insert failed.
        setupFavoriteCheckBox();
    }

    private class RemoveFavoriteTask extends LoadingTask<Search_Bean, Void, Boolean, Activity> {

        public RemoveFavoriteTask(Activity activity, boolean isShow) {
            super(activity, isShow);
        }

        @Override
        protected void onBeforeRun(Activity activity) {
            super.onBeforeRun(activity);
        }

        @Override
        protected Boolean doWork(Activity activity, Search_Bean... params) {
            Search_Bean bean = params[0];
            // Returns false when cancelled, which shows the delete-failed toast.
            return (isCancelled() == false) ? favoriteManager.deleteFavorite(bean) : false;
        }

        @Override
        protected void onResult(Activity activity, Boolean resultBean) {
            onRemoveFavoriteResult(resultBean);
        }

        @Override
        protected void onAfterCancel(Activity activity) {
            // A cancelled delete is treated as not deleted.
            onRemoveFavoriteResult(false);
            super.onAfterCancel(activity);
        }
    }

    /**
     * 즐겨찾기 데이터 삭제 후 작업
     */
    private void onRemoveFavoriteResult(boolean isDeleted) {
        favoriteCheckBox.setClickable(true);
        // 즐겨찾기 탭 갱신
        if (isDeleted) {
            // A successful delete only notifies the ListenerHub listener; no toast is shown.
            if (ListenerHub.getInstance().getListener() != null) {
                ListenerHub.getInstance().getListener().onResult();
            }
        } else {
            messageUtil.showToast(activity, "삭제 실패", Toast.LENGTH_SHORT);
        }

        setupFavoriteCheckBox();
    }

    private void removeFavorite (Search_Bean bean)
    {
        // Blocks further taps until the task's result handler makes the checkbox clickable again.
        favoriteCheckBox.setClickable(false);
        removeFavoriteTask = new RemoveFavoriteTask(activity, true);
        removeFavoriteTask.execute(bean);
    }

    private void addFavorite (Search_Bean bean)
    {
        favoriteCheckBox.setClickable(false);
        // Same as removal: clicks are blocked until onAddFavoriteResult runs.
        addFavoriteTask = new AddFavoriteTask(activity, true);
        addFavoriteTask.execute(bean);
    }

    /*****************************************************************************************/
    /*                                                                                       */
    /*                                     Dialog                                            */
    /*                                                                                       */
    /*****************************************************************************************/

    private void showAlarmRegisterDialog(Search_Bean searchBean) {
        // Builds five choices with codes 1 to 5 and names "1" to "5"; the chosen code is used as
        // the alarm minute count.
        ArrayList<NameIntCode_Bean> codeList = new ArrayList<>();

        for (int i = 0; i < 5; i++) {
            NameIntCode_Bean codeBean = new NameIntCode_Bean();

            codeBean.setCode(i + 1);

            String value = String.valueOf(i + 1);
            codeBean.setName(value);

            codeList.add(codeBean);
        }

        // The parameter shadows the field, so the message uses the bean passed by the click
        // listener.
        String message = "'" + searchBean.getStationName() + " - " + searchBean.getName() + "' 을 알림 등록하시겠습니까?";

        // Request code 10 tags this dialog; the choice comes back through onNameCode.
        SelectListDialog.createBuilder(activity, getSupportFragmentManager())
                .setTitle("알림 설정")
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButtonText("알림 등록")
                .setNegativeButtonText("취소")
                .setItems(codeList)
                .setRequestCode(10)
                .show();
    }

    private void registerAlarm(Search_Bean searchBean, int minute) {
        if (searchBean != null) {
            // Schedules through the application's alarm receiver with the chosen minute count and
            // the bean.
            My_Application.getAlarmReceiver().scheduleRepeatingAlarm(activity.getApplicationContext(), minute, searchBean);
            // INVISIBLE keeps the header layout in place while removing the icon; the next
            // successful load shows it again.
            alarmIcon.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onPositiveButtonClicked(int requestCode) {

    }

    @Override
    public void onNegativeButtonClicked(int requestCode) {

    }

    @Override
    public void onDialogCancelled(int requestCode) {

    }

    @Override
    public void onNameCode(int requestCode, NameIntCode_Bean codeBean) {
        if (codeBean != null) {
            // The code set in showAlarmRegisterDialog is the minute count; codes of 0 or less are
            // ignored. The request code is not checked.
            int minute = codeBean.getCode();
            if (minute > 0)
                registerAlarm(searchBean, minute);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home: {
                // Up navigation closes this screen and does not build a parent stack.
                finish();
                result = true;
            }
            break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }
}
