/*
 * Shows live bus arrivals for one stop, along with a header for the stop, an optional mini map and
 * a grid of the lines that serve it. The stop comes as a Parcelable search bean, either from the
 * launching intent or from saved state. onCreate looks the stop up in the local station store,
 * fills the header, wires the favorite checkbox and starts LineInfoTask for the line grid. Each
 * onResume reattaches the Google Map and starts ArrivalInfoTask, whose parsed XML result
 * handleArrivalResult turns into either the arrival list or the error panel. Swipe refresh, the
 * floating reload button and the retry button all lead to loadArrivals, guarded by a busy flag
 * that ArrivalInfoTask sets on start and handleArrivalResult clears, while favorite add and remove
 * run in their own tasks and re-read the store afterwards.
 */
package com.telvimex.gj_bus.Activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.telvimex.View.Custom.ExpandCollapseAnimation;
import com.telvimex.View.Material_Dialogs.callback.DialogCallback;
import com.telvimex.View.ScrollHidingFAB.ScrollHidingFab;
import com.telvimex.util.AppDataManager;
import com.telvimex.util.AppLog;
import com.telvimex.util.BusDataQuery;
import com.telvimex.util.CommonUtils;
import com.telvimex.util.LoadingTask;
import com.telvimex.util.NavigationHelper;
import com.telvimex.util.UiHelper;
import com.telvimex.gj_bus.Bean.ArrivalInfo_Item_Bean;
import com.telvimex.gj_bus.Bean.ArrivalList_Bean;
import com.telvimex.gj_bus.Bean.LineInfo_Bean;
import com.telvimex.gj_bus.Bean.Pair_Bean;
import com.telvimex.gj_bus.Bean.Search_Bean;
import com.telvimex.gj_bus.Bean.StationInfo_Bean;
import com.telvimex.gj_bus.My_Application;
import com.telvimex.gj_bus.PrefsStore;
import com.telvimex.gj_bus.R;
import com.telvimex.gj_bus.adapter.ArrivalInfoAdapter;
import com.telvimex.gj_bus.adapter.LineInfoAdapter2;
import com.telvimex.gj_bus.callback.ListenerHub;
import com.telvimex.gj_bus.parser.ArrivalXmlParser;

import java.util.ArrayList;

/**
 * Registers itself as the swipe refresh listener in onCreate and as the map-ready callback in
 * initMapFragment.
 */
public class Act_Arrival_Station extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, OnMapReadyCallback, DialogCallback {
    /**
     * Used both as the log tag and as the analytics screen name sent on each resume.
     */
    private static final String TAG = Act_Arrival_Station.class.getSimpleName();
    private AppCompatActivity activity = null;
    /**
     * Current stop search. It stays null when the intent carried none or cloning failed, and then
     * loadStation, onRefresh and loadArrivals start nothing. loadStationInfo replaces it, and so
     * does a successful favorite add.
     */
    private Search_Bean searchBean = null;
    private CommonUtils dataHelper = null;
    private NavigationHelper searchConverter = null;
    private UiHelper toaster = null;
    private AppDataManager favoriteStore = null;
    private BusDataQuery stationStore = null;
    private PrefsStore screenHelper = null;
    private Pair_Bean screenSize = null;
    private int screenWidth = 0;
    private int screenHeight = 0;

    private Tracker tracker = null;

    private SwipeRefreshLayout swipeRefreshLayout = null;
    private ArrivalInfoAdapter arrivalAdapter = null;
    private LineInfoAdapter2 lineAdapter = null;
    private ListView searchResultList = null;
    private ScrollHidingFab reloadFab = null;

    private View errorLayout = null;
    private TextView errorMessage = null;
    private Button reloadButton = null;
    /**
     * Mirrors the stored favorite state. Only setupFavorite writes it, and the checkbox click
     * reads it to choose between add and remove.
     */
    private boolean isFavorite = false;
    /**
     * True from the moment ArrivalInfoTask starts until handleArrivalResult runs; onRefresh
     * ignores requests while it is set.
     */
    private boolean busy = false;

    private FragmentManager fragmentManager = null;
    private GoogleMap map = null;
    private SupportMapFragment mapFragment = null;
    private TextView noLocationText = null;

    // header
    private FrameLayout mapContent = null;
    private RelativeLayout infoLayout = null;
    private TextView stopNameText = null;
    private TextView nextStopText = null;
    private CheckBox lineInfoCheck = null;
    private CheckBox mapCheck = null;
    private CheckBox favoriteCheck = null;

    private LinearLayout arrivalLineLayout = null;
    private ExpandCollapseAnimation mapAnimation = null;
    private ExpandCollapseAnimation lineAnimation = null;
    private GridView arrivalLineGrid = null;
    /**
     * Pixel width of one line cell and the gap beside it, loaded in bindLines and used to work out
     * how many columns fit.
     */
    private int lineItemWidth = 0;
    private int lineItemSpacing = 0;
    /**
     * Set by showStationOnMap once the stop has non-zero coordinates.
     */
    private LatLng stationLatLng = null;
    private FrameLayout miniMapLayout = null;

    /**
     * Each field holds only the most recently started task of its kind, which is the one onDestroy
     * checks.
     */
    private ArrivalInfoTask arrivalInfoTask = null;
    private FavoriteRemoveTask favoriteRemoveTask = null;
    private FavoriteAddTask favoriteAddTask = null;
    private LineInfoTask lineInfoTask = null;
    /**
     * Created during field initialisation on the main thread, so the runnables that
     * postStopRefresh posts run on the UI thread.
     */
    private Handler handler = new Handler();

    @Override
    protected void onDestroy() {
        // Cancels, with interruption allowed, any of the four tasks that has not finished yet, and
        // only then lets the framework tear the activity down.
        if (lineInfoTask != null && lineInfoTask.getStatus() != AsyncTask.Status.FINISHED) {
            lineInfoTask.cancel(true);
        }
        if (arrivalInfoTask != null && arrivalInfoTask.getStatus() != AsyncTask.Status.FINISHED) {
            arrivalInfoTask.cancel(true);
        }
        if (favoriteAddTask != null && favoriteAddTask.getStatus() != AsyncTask.Status.FINISHED) {
            favoriteAddTask.cancel(true);
        }
        if (favoriteRemoveTask != null && favoriteRemoveTask.getStatus() != AsyncTask.Status.FINISHED) {
            favoriteRemoveTask.cancel(true);
        }

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Without a tracker from the application, no screen view is sent.
        if (tracker != null) {
            tracker.setScreenName(TAG);
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }

        // Google Map
        initMapFragment();

        // Runs on every resume, including the first one right after onCreate, so arrivals are
        // fetched again whenever the user comes back. Passing true hides the reload button and
        // asks the task for its progress indicator.
        loadArrivals(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_arrival_station);
        tracker = ((My_Application) getApplication()).getTracker();

        activity = this;
        dataHelper = CommonUtils.getInstance();
        searchConverter = new NavigationHelper();
        toaster = new UiHelper(activity);
        favoriteStore = AppDataManager.getInstance(activity);
        stationStore = BusDataQuery.getInstance(activity);
        screenHelper = new PrefsStore();

        screenSize = screenHelper.getScreenSize(activity);
        // The pair from PrefsStore carries the width as its start index and the height as its end
        // index.
        screenWidth = screenSize.getStartIndex();
        screenHeight = screenSize.getEndIndex();

        fragmentManager = getSupportFragmentManager();


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.page_name_arrival_station);

        mapContent = findViewById(R.id.layout_map_content);
        // percentOf gets the screen height and 30.0 to size the map area's height, and the width
        // fills the parent.
        LinearLayout.LayoutParams mapParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dataHelper.percentOf(screenHeight, 30.0F));
        mapContent.setLayoutParams(mapParams);
        miniMapLayout = findViewById(R.id.layout_station_mini_map);
        noLocationText = findViewById(R.id.tv_no_loc);

        // header
        infoLayout = findViewById(R.id.include_info_layout);
        // The header views are looked up inside the included info layout, not across the whole
        // activity.
        stopNameText = infoLayout.findViewById(R.id.tv_stop_name);
        nextStopText = infoLayout.findViewById(R.id.tv_next_stop);
        lineInfoCheck = infoLayout.findViewById(R.id.ch_line_info);
        mapCheck = infoLayout.findViewById(R.id.ch_map);
        favoriteCheck = infoLayout.findViewById(R.id.ch_favorite);

        arrivalLineLayout = findViewById(R.id.layout_station_arrival_line);
        arrivalLineGrid = findViewById(R.id.grid_view_arrival_line);


        swipeRefreshLayout = findViewById(R.id.swipe_refresh_widget);

        searchResultList = findViewById(R.id.lv_search_result);
        reloadFab = findViewById(R.id.fab_btn_reload);
        reloadFab.attachTo(searchResultList);

        errorLayout = findViewById(R.id.include_layout_error_content);
        errorMessage = errorLayout.findViewById(R.id.tv_error_msg);
        reloadButton = errorLayout.findViewById(R.id.btn_reload);


        // On recreation the bean saved in onSaveInstanceState is used. That bean may already have
        // been replaced by loadStationInfo or by a favorite add, and the intent is read only on a
        // fresh start.
        if (savedInstanceState != null) {
            searchBean = savedInstanceState.getParcelable("key_search_bean");
            busy = false;
        } else {
            Intent intent = getIntent();
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // Callers must put a Parcelable Search_Bean under this key. A missing extra or a
                // CloneNotSupportedException leaves searchBean null and shows a toast.
                Search_Bean data = extras.getParcelable("search_arrival_station_data_key");
                try {
                    searchBean = (data != null ? (Search_Bean) data.clone() : null);
                } catch (CloneNotSupportedException e) {
                    toaster.showCenteredToast(activity, "\uac80\uc0c9 \uac12\uc744 \ucc3e\uc744 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.", Toast.LENGTH_SHORT);
                }
            } else {
                toaster.showCenteredToast(activity, "\uac80\uc0c9 \uac12\uc744 \ucc3e\uc744 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.", Toast.LENGTH_SHORT);
            }
            busy = false;
        }

        swipeRefreshLayout.setColorSchemeResources(R.color.holo_red_light, R.color.holo_orange_dark, R.color.holo_green_light);
        swipeRefreshLayout.setOnRefreshListener(this);

        try {
            // A failure here is only logged, and creation goes on.
            MapsInitializer.initialize(getApplicationContext());
        } catch (Exception e) {
            AppLog.logException(TAG, "MapsInitializer.initialize Error", e);
        }

        // Header, favorites and line grid are loaded once per creation; arrivals are left to
        // onResume.
        loadStation();
    }


    @Override
    public void onSaveInstanceState(Bundle state) {
        // Saves the current bean, which may be null, under the key that onCreate reads back.
        state.putParcelable("key_search_bean", searchBean);
        super.onSaveInstanceState(state);
    }

    /**
     * Google Map
     */
    private void initMapFragment() {
        // The fragment is only looked up while no map is held, so resumes after a successful
        // onMapReady skip this block.
        if (map == null) {
            mapFragment = (SupportMapFragment) fragmentManager.findFragmentById(R.id.map_arrival_station);
            try {
                map = mapFragment.getMap();
                // The async callback is requested also while getMap() returns no map yet.
                mapFragment.getMapAsync(this);
            } catch (Exception e) {
                // the map simply stays unavailable
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // A null map is treated as Play services being unavailable: a toast is shown and both the
        // mini map and its toggle are hidden.
        if (googleMap != null) {
            map = googleMap;
            map.getUiSettings().setZoomControlsEnabled(false);
            map.getUiSettings().setMapToolbarEnabled(false);
            map.getUiSettings().setCompassEnabled(false);
            map.getUiSettings().setRotateGesturesEnabled(false);
            map.getUiSettings().setMyLocationButtonEnabled(false);

            // The id is read again here because searchBean may have been replaced by
            // loadStationInfo before the map became ready; without a bean the map is hidden.
            String stationId = searchBean == null ? null : searchBean.getStationId();
            if (dataHelper.isNotNullOrEmpty(stationId)) {
                // Every ready callback repeats the station store lookup instead of reusing the
                // result from loadStationInfo.
                StationInfo_Bean stationInfo = stationStore.getStationInfo(stationId);
                if (stationInfo != null) {
                    // 지도를 보여줍니다.
                    showStationOnMap(stationInfo);
                } else {
                    // 지도를 숨깁니다.
                    miniMapLayout.setVisibility(View.GONE);
                    mapCheck.setVisibility(View.GONE);
                }
            } else {
                // 지도를 숨깁니다.
                miniMapLayout.setVisibility(View.GONE);
                mapCheck.setVisibility(View.GONE);
            }

        } else {
            toaster.showCenteredToast(activity, "GooglePlay Services Not Available", Toast.LENGTH_SHORT);
            // 지도를 숨깁니다.
            miniMapLayout.setVisibility(View.GONE);
            mapCheck.setVisibility(View.GONE);

        }
    }

    /**
     * Station
     */
    private void loadStation() {
        if (searchBean != null) {
            loadStationInfo();
            setupReload();
        }
    }


    /**
     * Precondition: searchBean is not null, which loadStation checks. If the station store knows
     * the id, the bean is swapped for one built from the stored station, the header gets the name
     * and direction label, and favorites are wired. Otherwise the header keeps its layout text and
     * the favorite box gets no listener. The line grid is requested in both cases as long as the
     * id is not empty.
     */
    private void loadStationInfo() {

        String stationId = searchBean.getStationId();
        AppLog.logDebug(TAG, "stationId : " + stationId);

        if (dataHelper.isNotNullOrEmpty(stationId)) {
            StationInfo_Bean stationInfo = stationStore.getStationInfo(stationId);
            if (stationInfo != null) {

                // From here on, favorites, arrival queries, arrival item clicks and saved state
                // all use this converted bean.
                searchBean = searchConverter.toStationSearchBean(stationInfo);

                String stopName = stationInfo.getBusStopName();
                if (dataHelper.isNotNullOrEmpty(stopName)) {
                    stopNameText.setText(stopName);
                }

                String nextStop = stationInfo.getNextBusStop();
                if (dataHelper.isNotNullOrEmpty(nextStop)) {
                    // buildDirectionLabel turns the raw next-stop value into the shown text. An
                    // empty label leaves the text view unchanged.
                    String directionText = searchConverter.buildDirectionLabel(nextStop);
                    if (dataHelper.isNotNullOrEmpty(directionText)) {
                        nextStopText.setText(directionText);
                    }

                }
                setupFavorite();
            }

            loadLines(stationId);
        } else {
            // The error panel is shown with its reload button hidden; loadArrivals would start no
            // task for an empty id anyway.
            showState(true, false, "\uc815\ub958\uc7a5 \uc815\ubcf4\ub97c \ucc3e\uc744 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.");
        }
    }


    /**
     * Google Map
     */
    private void showStationOnMap(StationInfo_Bean stationInfo) {
        // Precondition: stationInfo is not null. The coordinates are trimmed strings parsed as
        // doubles. When either string is empty, no marker is placed and visibility is untouched,
        // but the toggle is still wired below.
        if (map != null) {
            String lon = stationInfo.getLongitude().trim();
            String lat = stationInfo.getLatitude().trim();

            if (dataHelper.isNotNullOrEmpty(lon) && dataHelper.isNotNullOrEmpty(lat)) {
                double lat_dec = Double.parseDouble(lat);
                double lon_dec = Double.parseDouble(lon);

                // A zero in either coordinate counts as no location. For example, 12.5 and 45.25
                // place a marker, while 0 and 45.25 take the else branch and show the no-location
                // text instead of the mini map.
                if (lat_dec != 0 && lon_dec != 0) {
                    stationLatLng = new LatLng(lat_dec, lon_dec);

                    try {
                        // The camera animates to the stop at zoom 16 rather than jumping there.
                        CameraPosition cameraPosition = new CameraPosition.Builder().target(stationLatLng).zoom(16.0F).build();
                        map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

                        MarkerOptions markerOptions = new MarkerOptions();
                        markerOptions.position(stationLatLng);

                        // An empty name or next stop becomes an empty title or snippet instead of
                        // null.
                        String stopName = (dataHelper.isNotNullOrEmpty(stationInfo.getBusStopName()) ? stationInfo.getBusStopName() : "");
                        String nextStop = (dataHelper.isNotNullOrEmpty(stationInfo.getNextBusStop()) ? searchConverter.buildDirectionLabel(stationInfo.getNextBusStop()) : "");
                        markerOptions.title(stopName);
                        markerOptions.snippet(nextStop);
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin_blue));

                        map.addMarker(markerOptions);
                        miniMapLayout.setVisibility(View.VISIBLE);
                        noLocationText.setVisibility(View.GONE);
                    } catch (Exception e) {
                        // 지도를 숨깁니다.
                        miniMapLayout.setVisibility(View.GONE);
                        mapCheck.setVisibility(View.GONE);
                    }
                } else {
                    // 지도를 숨깁니다.
                    miniMapLayout.setVisibility(View.GONE);
                    noLocationText.setVisibility(View.VISIBLE);
                }
            }

            // 지도 사용 가능
            setupMapToggle();
        } else {
            // 지도를 숨깁니다.
            miniMapLayout.setVisibility(View.GONE);
            mapCheck.setVisibility(View.GONE);
        }
    }

    /**
     * The expand/collapse listener is attached first and the box is unchecked afterwards.
     * setChecked only notifies on a change, so a box that was checked collapses the map area,
     * while one that was already unchecked triggers nothing.
     */
    private void setupMapToggle() {
        mapCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    showMap();

                } else {
                    hideMap();
                }
            }

        });
        mapCheck.setChecked(false);
    }

    private void showMap() {
        // EXPAND is used for showing and COLLAPSE for hiding. Each toggle builds a new animation on
        // the same view.
        mapAnimation = new ExpandCollapseAnimation(mapContent, 300, ExpandCollapseAnimation.EXPAND);
        mapContent.startAnimation(mapAnimation);
    }


    private void hideMap() {
        mapAnimation = new ExpandCollapseAnimation(mapContent, 300, ExpandCollapseAnimation.COLLAPSE);
        mapContent.startAnimation(mapAnimation);
    }


    /**
     * The floating button turns the swipe spinner on itself before calling onRefresh, so a button
     * press looks the same as a swipe.
     */
    private void setupReload() {
        reloadFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                swipeRefreshLayout.setRefreshing(true);
                onRefresh();
            }
        });
    }

    /**
     * Reads the stored state for the current bean's station id, so after an add or remove the
     * checkbox shows what the store holds, not what the click toggled. Each call sets a new click
     * listener, replacing the previous one.
     */
    private void setupFavorite() {
        isFavorite = favoriteStore.isRegisteredStationScrap(searchBean.getStationId());
        favoriteCheck.setChecked(isFavorite);
        favoriteCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The CheckBox has already toggled itself by the time onClick runs, so the choice
                // is based on isFavorite, not on isChecked.
                if (isFavorite) {
                    removeFavorite(searchBean);
                } else {
                    addFavorite(searchBean);
                }
            }
        });
    }

    /**
     * Lines load without a progress indicator. An empty id hides the line panel instead.
     */
    private void loadLines(String stationId) {
        if (dataHelper.isNotNullOrEmpty(stationId)) {
            lineInfoTask = new LineInfoTask(activity, false);
            lineInfoTask.execute(new String[]{stationId});
        } else {
            arrivalLineLayout.setVisibility(View.GONE);

        }
    }

    /**
     * Null or empty results, including the cancelled case, hide the line panel instead of showing
     * an empty grid.
     */
    private void showLines(ArrayList<LineInfo_Bean> lines) {
        if (dataHelper.hasItems(lines)) {
            bindLines(lines);
        } else {
            arrivalLineLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a fresh adapter and item clicks, and only then attaches the line checkbox listener,
     * so that checkbox has no listener until lines are bound.
     */
    private void bindLines(ArrayList<LineInfo_Bean> lines) {
        lineItemWidth = getResources().getDimensionPixelSize(R.dimen.station_arrival_line_width_size);
        lineItemSpacing = getResources().getDimensionPixelSize(R.dimen.station_arrival_line_spacing);
        lineAdapter = new LineInfoAdapter2(activity, R.layout.list_row_station_arrival_line, lines);
        arrivalLineGrid.setAdapter(lineAdapter);

        // This listener stays registered and runs on every layout pass, but it only does work
        // while the adapter's column count is 0. Once a positive count is set, later passes return
        // at once.
        arrivalLineGrid.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int perRowCount = lineAdapter.getColumnCount();
                if (perRowCount == 0) {
                    // number of line items that fit in one grid row
                    int gridWidth = arrivalLineGrid.getWidth();
                    // The integer division happens before the value becomes a double. A 1000 px
                    // grid with 100 px items and 20 px spacing gives 1000 / 120 = 8, and floor
                    // keeps 8. A width of 0 before layout gives 0, which leaves the count unset so
                    // the next pass tries again.
                    double gridSize = gridWidth / (lineItemWidth + lineItemSpacing);
                    int lineSize = (int) Math.floor(gridSize);

                    if (lineSize > 0) {
                        lineAdapter.setColumnCount(lineSize);
                    }

                }
            }
        });

        arrivalLineGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // This local bean shadows the field and describes the tapped line, not this stop.
                LineInfo_Bean item = (LineInfo_Bean) adapterView.getItemAtPosition(i);
                if (item != null) {
                    Search_Bean searchBean = searchConverter.toLineSearchBean(item);
                    if (searchBean != null) {
                        openLine(searchBean);
                    }
                }
            }
        });
        lineAdapter.notifyDataSetChanged();
        setupLineToggle();

    }

    private void setupLineToggle() {
        lineInfoCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    showLinePanel();
                } else {
                    hideLinePanel();
                }
            }

        });
        // Same attach-then-uncheck order as the map toggle: a previously checked box collapses the
        // line panel, and an unchecked one triggers nothing.
        lineInfoCheck.setChecked(false);
    }

    private void showLinePanel() {
        lineAnimation = new ExpandCollapseAnimation(arrivalLineLayout, 300, ExpandCollapseAnimation.EXPAND);
        arrivalLineLayout.startAnimation(lineAnimation);
    }

    private void hideLinePanel() {
        lineAnimation = new ExpandCollapseAnimation(arrivalLineLayout, 300, ExpandCollapseAnimation.COLLAPSE);
        arrivalLineLayout.startAnimation(lineAnimation);
    }

    /**
     * Null beans are ignored; otherwise navigation to the line screen is left to NavigationHelper.
     */
    private void openLine(Search_Bean data) {
        if (data != null) {
            searchConverter.startLineStationUpDownActivity(activity, data);
        }
    }

    /**
     * On Refresh
     */
    @Override
    public void onRefresh() {
        // Swipe and reload-button requests are dropped while there is no bean or a fetch is
        // running. false asks the task for no progress indicator, since the swipe spinner is
        // already showing.
        if (searchBean != null) {
            if (!busy) {
                loadArrivals(false);
            }
        }
    }

    /**
     * Stops the swipe spinner; the null check covers the view not having been looked up.
     */
    private final Runnable stopRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    };

    /**
     * Removing any pending copy before posting means back-to-back results stop the spinner once,
     * 300 ms after the last call.
     */
    private void postStopRefresh() {
        if (handler != null) {
            handler.removeCallbacks(stopRefreshRunnable);
            handler.postDelayed(stopRefreshRunnable, 300L);
        }
    }

    /**
     * true is passed by onResume and by the retry button. It hides the reload button until
     * showArrivals shows it again and asks the task for its progress indicator.
     */
    private void loadArrivals(boolean showIndicator) {
        if (showIndicator) {
            reloadFab.setVisibility(View.GONE);
        }

        // Without a search bean, or if the id or the built query is empty, no task starts, so
        // neither busy nor a running spinner is changed here.
        String stationId = searchBean == null ? null : searchBean.getStationId();
        if (dataHelper.isNotNullOrEmpty(stationId)) {
            // buildBusStopQuery turns the station id into a query string that is appended to the
            // fixed service endpoint.
            String stopQuery = searchConverter.buildBusStopQuery(stationId);
            if (dataHelper.isNotNullOrEmpty(stopQuery)) {
                String url = "http://api.gwangju.go.kr/xml/arriveInfo" + stopQuery;
                // Overwrites any earlier task reference, so onDestroy only sees this newest one.
                arrivalInfoTask = new ArrivalInfoTask(activity, showIndicator);
                arrivalInfoTask.execute(new String[]{url});
            }
        }
    }

    /**
     * Runs for every fetch outcome, including cancellation with null. It clears busy first so a
     * later refresh is allowed, then picks one state: the error panel with the service message,
     * the arrival list, or the error panel with a generic message when items are missing, the
     * result code is empty or the result is null. It schedules the spinner to stop in every case.
     */
    private void handleArrivalResult(ArrivalList_Bean result) {
        busy = false;

        if (result != null) {
            String routeType = result.getResultCode();
            if (dataHelper.isNotNullOrEmpty(routeType)) {
                // "ERROR" as the result code marks a failed response. In that case the result
                // message is displayed, and a row count of "0" also opens the line panel.
                if (routeType.equals("ERROR")) {
                    // The row count is compared as a string, and only the exact value 0 checks the
                    // line box. That expands the panel only if setupLineToggle has already
                    // attached its listener.
                    String routeName = result.getRowCount();
                    if (dataHelper.isNotNullOrEmpty(routeName) && routeName.equals("0")) {
                        lineInfoCheck.setChecked(true);
                    }
                    showState(true, true, result.getResultMsg());
                } else {
                    ArrayList<ArrivalInfo_Item_Bean> items = result.getArrivalItems();
                    // isCollection gates the list here, and showArrivals then runs its own
                    // emptiness check with the same fallback message.
                    if (dataHelper.isCollection(items)) {
                        showArrivals(items);
                        showState(false, false, null);
                    } else {
                        showState(true, true, "\uac80\uc0c9 \uacb0\uacfc\uac00 \uc5c6\uc2b5\ub2c8\ub2e4.");
                    }
                }
            } else {
                showState(true, true, "\uac80\uc0c9\uc5d0 \uc2e4\ud328\ud558\uc600\uc2b5\ub2c8\ub2e4.");
            }
        } else {
            showState(true, true, "\uac80\uc0c9\uc5d0 \uc2e4\ud328\ud558\uc600\uc2b5\ub2c8\ub2e4.");
        }

        postStopRefresh();
    }

    /**
     * Every successful fetch gets a new adapter and click listener, replacing the previous list.
     * The reload button that loadArrivals hid becomes visible again.
     */
    private void showArrivals(ArrayList<ArrivalInfo_Item_Bean> items) {
        if (dataHelper.isNotEmptyCollection(items)) {
            reloadFab.setVisibility(View.VISIBLE);
            arrivalAdapter = new ArrivalInfoAdapter(activity, R.layout.list_row_arrival_info, items);
            searchResultList.setAdapter(arrivalAdapter);
            searchResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                    ArrivalInfo_Item_Bean item = (ArrivalInfo_Item_Bean) adapterView.getItemAtPosition(i);
                    // Act_Arrival_Station.this is needed because the local searchBean shadows the
                    // field. The new bean combines the tapped arrival with the current stop.
                    Search_Bean searchBean = searchConverter.toArrivalSearchBean(item, Act_Arrival_Station.this.searchBean);
                    if (searchBean != null) {
                        openArrivalRoute(searchBean);
                    }
                }
            });
            arrivalAdapter.notifyDataSetChanged();
        } else {
            showState(true, true, "\uac80\uc0c9 \uacb0\uacfc\uac00 \uc5c6\uc2b5\ub2c8\ub2e4.");
        }
    }

    private void openArrivalRoute(Search_Bean data) {
        searchConverter.startArrivalStationLineActivity(activity, data);
    }

    /**
     * isError switches between the error panel and the list, and showReload also rebinds the retry
     * button. The message is only written when it is not empty, so null keeps whatever text the
     * panel showed before.
     */
    private void showState(boolean isError, boolean showReload, String message) {
        if (isError) {
            errorLayout.setVisibility(View.VISIBLE);
            searchResultList.setVisibility(View.GONE);
            if (showReload) {
                reloadButton.setVisibility(View.VISIBLE);
                setupRetry();
            } else {
                reloadButton.setVisibility(View.GONE);
            }
        } else {
            errorLayout.setVisibility(View.GONE);
            searchResultList.setVisibility(View.VISIBLE);
        }

        if (dataHelper.isNotNullOrEmpty(message)) {
            errorMessage.setText(message);
        }
    }

    /**
     * Retry goes through the indicator path, the same one onResume uses, rather than the swipe
     * path.
     */
    private void setupRetry() {
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadArrivals(true);
            }
        });
    }

    /**
     * Favorite
     */
    private void removeFavorite(Search_Bean data) {
        // The checkbox stays unclickable until onRemoveFavoriteResult runs, so a second tap cannot
        // start another task in the meantime.
        favoriteCheck.setClickable(false);
        favoriteRemoveTask = new FavoriteRemoveTask(activity, true);
        favoriteRemoveTask.execute(new Search_Bean[]{data});
    }

    /**
     * On success, the listener held by ListenerHub, if any, is told through onResult. Either way,
     * setupFavorite re-reads the store and re-syncs the checkbox.
     */
    private void onRemoveFavoriteResult(boolean isDeleted) {
        favoriteCheck.setClickable(true);


        if (isDeleted) {
            if (ListenerHub.getInstance().getListener() != null) {
                ListenerHub.getInstance().getListener().onResult();
            }
        } else {
            toaster.showToast(activity, "\uc0ad\uc81c \uc2e4\ud328", Toast.LENGTH_SHORT);
        }
        setupFavorite();
    }

    private void addFavorite(Search_Bean data) {
        favoriteCheck.setClickable(false);
        favoriteAddTask = new FavoriteAddTask(activity, true);
        favoriteAddTask.execute(new Search_Bean[]{data});
    }

    /**
     * A non-null bean returned by insertFavorite becomes the current searchBean, so later removes
     * and saved state use it.
     */
    private void onAddFavoriteResult(Search_Bean favoriteResult) {
        favoriteCheck.setClickable(true);

        if (favoriteResult != null) {
            searchBean = favoriteResult;
            if (ListenerHub.getInstance().getListener() != null) {
                AppLog.logDebug(TAG, "App_Listener.getInstance().getHomeFavoriteRefreshListener() != null");
                ListenerHub.getInstance().getListener().onResult();
            }
            toaster.showToast(activity, "\ub4f1\ub85d \ub418\uc5c8\uc2b5\ub2c8\ub2e4.", Toast.LENGTH_SHORT);
        } else {
            toaster.showToast(activity, "\ub4f1\ub85d \uc2e4\ud328", Toast.LENGTH_SHORT);
        }
        setupFavorite();
    }


    /**
     * CallBack method from DialogCallback Interface
     */
    @Override
    public void onPositiveButtonClicked(int requestCode) {
    }

    @Override
    public void onNegativeButtonClicked(int requestCode) {

    }

    @Override
    public void onNeutralButtonClicked(int requestCode) {
    }

    /**
     * ActionBar Click Event
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow finishes the activity and reports the item as handled; every other item
        // goes to the superclass.
        boolean result = false;
        switch (item.getItemId()) {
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

    /**
     * AsyncTask
     */
    private class FavoriteRemoveTask extends LoadingTask {

        /**
         * Each task routes the base class hooks doWork, onResult, onBeforeRun and onAfterCancel to
         * its own named methods, casting the Context back to an Activity. This one shows progress
         * when true is passed.
         */
        public FavoriteRemoveTask(Activity activity, boolean showProgress) {
            super(activity, showProgress);
        }

        protected void onStartTask(Activity activity) {
            // Calls the base onBeforeRun directly. The override below calls back into this method,
            // so an unqualified call would recurse without end.
            super.onBeforeRun(activity);
        }

        protected Boolean doDelete(Activity activity, Search_Bean... values) {
            Search_Bean searchBean = values[0];
            // Only the first bean is used. A task cancelled by this point skips the store and
            // reports FALSE.
            return (isCancelled() == false) ? favoriteStore.deleteFavorite(searchBean) : Boolean.FALSE;
        }

        protected void onDeleted(Activity activity, Boolean result) {
            onRemoveFavoriteResult(result);
        }

        protected void onCancelledDelete(Activity activity) {
            // Cancellation is reported as a failed delete, which re-enables the checkbox and
            // re-syncs it, before the base cancel handling runs.
            onRemoveFavoriteResult(false);
            super.onAfterCancel(activity);
        }

        @Override
        protected Object doWork(Context context, Object[] args) {
            return doDelete((Activity) context, (Search_Bean[]) args);
        }

        @Override
        protected void onResult(Context context, Object result) {
            onDeleted((Activity) context, (Boolean) result);
        }

        @Override
        protected void onBeforeRun(Context context) {
            onStartTask((Activity) context);
        }

        @Override
        protected void onAfterCancel(Context context) {
            onCancelledDelete((Activity) context);
        }
    }

    private class ArrivalInfoTask extends LoadingTask {


        /**
         * Fetches and parses the arrival XML for the single URL it is given and passes the bean,
         * or null, to handleArrivalResult.
         */
        public ArrivalInfoTask(Activity activity, boolean showProgress) {
            super(activity, showProgress);
        }

        protected void onStartTask(Activity activity) {
            super.onBeforeRun(activity);
            // Set after the base start hook; only handleArrivalResult clears it again.
            busy = true;
        }

        protected ArrivalList_Bean fetchArrivals(Activity activity, String... values) {
            String url = values[0];
            // The parser is built from the outer activity field rather than the parameter. A
            // cancelled task returns null without parsing.
            return (isCancelled() == false) ? new ArrivalXmlParser(Act_Arrival_Station.this.activity).parseArrivals(url) : null;
        }

        protected void onArrivalsFetched(Activity activity, ArrivalList_Bean result) {
            handleArrivalResult(result);
        }

        @Override
        protected Object doWork(Context context, Object[] args) {
            return fetchArrivals((Activity) context, (String[]) args);
        }

        @Override
        protected void onResult(Context context, Object result) {
            onArrivalsFetched((Activity) context, (ArrivalList_Bean) result);
        }

        @Override
        protected void onBeforeRun(Context context) {
            onStartTask((Activity) context);
        }


        /**
         * Cancellation goes through the same result path with null, which clears busy, shows the
         * failure message and stops the spinner before the base handling runs.
         */
        @Override
        protected void onCancelled() {
            handleArrivalResult(null);
            super.onCancelled();
        }
    }

    private class LineInfoTask extends LoadingTask {


        /**
         * Reads the lines serving one stop from the local station store by its code; a cancelled
         * task returns null.
         */
        public LineInfoTask(Activity activity, boolean showProgress) {
            super(activity, showProgress);
        }

        protected void onStartTask(Activity activity) {
            super.onBeforeRun(activity);
        }

        protected ArrayList<LineInfo_Bean> fetchLines(Activity activity, String... values) {
            String stationId = values[0];
            return (isCancelled() == false) ? stationStore.getLineInfosByCode(stationId) : null;
        }

        protected void onLinesFetched(Activity activity, ArrayList<LineInfo_Bean> result) {
            showLines(result);
        }

        protected void onCancelledLines(Activity activity) {
            // Cancellation hides the line panel in the same way as an empty result.
            showLines(null);
            super.onAfterCancel(activity);
        }

        @Override
        protected Object doWork(Context context, Object[] args) {
            return fetchLines((Activity) context, (String[]) args);
        }

        @Override
        protected void onResult(Context context, Object result) {
            onLinesFetched((Activity) context, (ArrayList<LineInfo_Bean>) result);
        }

        @Override
        protected void onBeforeRun(Context context) {
            onStartTask((Activity) context);
        }

        @Override
        protected void onAfterCancel(Context context) {
            onCancelledLines((Activity) context);
        }
    }

    private class FavoriteAddTask extends LoadingTask {

        /**
         * Stores the bean as a favorite and returns the bean from insertFavorite, or null when
         * cancelled.
         */
        public FavoriteAddTask(Activity activity, boolean showProgress) {
            super(activity, showProgress);
        }

        protected void onStartTask(Activity activity) {
            super.onBeforeRun(activity);
        }

        protected Search_Bean doRegister(Activity activity, Search_Bean... values) {
            Search_Bean searchBean = values[0];
            return (isCancelled() == false) ? favoriteStore.insertFavorite(searchBean) : null;
        }

        protected void onRegistered(Activity activity, Search_Bean result) {
            onAddFavoriteResult(result);
        }

        protected void onCancelledRegister(Activity activity) {
            // Cancellation counts as a failed add, so the checkbox is re-enabled and re-synced
            // with the store.
            onAddFavoriteResult(null);
            super.onAfterCancel(activity);
        }

        @Override
        protected Object doWork(Context context, Object[] args) {
            return doRegister((Activity) context, (Search_Bean[]) args);
        }

        @Override
        protected void onResult(Context context, Object result) {
            onRegistered((Activity) context, (Search_Bean) result);
        }

        @Override
        protected void onBeforeRun(Context context) {
            onStartTask((Activity) context);
        }

        @Override
        protected void onAfterCancel(Context context) {
            onCancelledRegister((Activity) context);
        }
    }


}
