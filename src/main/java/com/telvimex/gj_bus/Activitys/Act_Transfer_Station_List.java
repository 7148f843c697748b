/*
 * Shows the stops of one bus route result, either a direct ride or a ride with one transfer, as a
 * list and as markers on a Google map. The route comes from the saved state or the launching
 * intent: transType plus start stops, an optional transfer stop and end stops. onCreate binds the
 * header and starts TransferStationsTask, which joins the three parts in order; the result fills
 * the list adapter and, when the map is ready, the markers. Tapping a marker whose info window is
 * open loads that stop's lines into a card through StationLinesTask. List rows and info windows
 * both open the arrival screen through openRoute, and a menu item switches between list and map.
 */
package com.telvimex.gj_bus.Activitys;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.telvimex.gj_bus.Bean.LineInfo_Bean;
import com.telvimex.gj_bus.Bean.Search_Bean;
import com.telvimex.gj_bus.Bean.StationInfo_Bean;
import com.telvimex.gj_bus.Bean.Trans_StationItem_Bean;
import com.telvimex.gj_bus.Bean.Pair_Bean;
import com.telvimex.gj_bus.Bean.StationView_Bean;
import com.telvimex.gj_bus.My_Application;
import com.telvimex.gj_bus.PrefsStore;
import com.telvimex.gj_bus.R;
import com.telvimex.gj_bus.adapter.LineInfoAdapter2;
import com.telvimex.gj_bus.adapter.MarkerInfoWindowAdapter2;
import com.telvimex.gj_bus.adapter.TransStationAdapter;
import com.telvimex.util.AppLog;
import com.telvimex.util.BusDataQuery;
import com.telvimex.util.CommonUtils;
import com.telvimex.util.LoadingTask;
import com.telvimex.util.NavigationHelper;
import com.telvimex.util.UiHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class Act_Transfer_Station_List extends AppCompatActivity implements GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener, OnMapReadyCallback  {
    private static final String TAG = Act_Transfer_Station_List.class.getSimpleName();

    private Tracker tracker;
    private AppCompatActivity activity;
    private CommonUtils validator;
    private NavigationHelper textStyler;
    private UiHelper uiHelper;
    private BusDataQuery dbHelper;
    private PrefsStore screenInfoProvider;
    /**
     * Holds the screen size read once in onCreate; the start index is used as the width and the
     * end index as the height in fitCameraToBounds.
     */
    private Pair_Bean screenSize;
    private int screenWidth, screenHeight;

    private LinearLayout directLayout;
    private TextView lineType, lineName, directStation;

    private LinearLayout normalLayout;
    private TextView startBus, startStation;
    private TextView endBus, transStation, endStation;

    private TextView resultCount;
    private ListView resultList;
    private FrameLayout listLayout;

    private View errorLayout;
    private TextView errorMessage;
    private Button reloadButton;

    private FrameLayout mapLayout;
    private SupportMapFragment mapFragment;
    private GoogleMap googleMap;
    /**
     * Zoom level used when exactly one stop position is plotted, since a single point gives no
     * bounds to fit.
     */
    private final float defaultZoom = 15;
    /**
     * Maps each placed marker to its inflated balloon view and station info. The same map is
     * handed to MarkerInfoWindowAdapter2, and the marker and info window click handlers look
     * stations up in it. Markers whose stop is missing from the DB are never put in.
     */
    private HashMap<Marker, StationView_Bean> markerStations;
    /**
     * Positions of every marker placed, used to fit the camera. addMarkers only appends here, so
     * each call adds to what earlier calls left.
     */
    private ArrayList<LatLng> positions;
    /**
     * Set on each marker click from whether its info window was already open; onMapClick hides the
     * line card only while it is true and then clears it.
     */
    private boolean markerSelected = false;

    private CardView lineInfoCard;
    private TextView stationName;
    private GridView lineGrid;
    /**
     * Pixel width of one line cell and the gap between cells, read from dimens each time the card
     * is filled and used to work out how many columns fit.
     */
    private int lineWidth, lineSpacing;

    /**
     * Read by onPrepareOptionsMenu to show or hide the list/map toggle; it becomes true only after
     * at least one stop was plotted.
     */
    private boolean editToggleVisible = false;

    /**
     * "D" selects the direct header (one line from first to last start stop); any other non-empty
     * value selects the start/transfer/end header. An empty or null value makes loadData do
     * nothing.
     */
    private String transType = null;
    /**
     * These three hold the route parts in the order they are shown: start stops, then the single
     * transfer stop, then end stops. They are written to the saved state so a recreated activity
     * rebuilds the same list.
     */
    private ArrayList<Trans_StationItem_Bean> startStations = null;
    private Trans_StationItem_Bean transferStation = null;
    private ArrayList<Trans_StationItem_Bean> endStations = null;

    private TransStationAdapter stationAdapter;
    private FragmentManager fragmentManager;
    private MarkerInfoWindowAdapter2 infoWindowAdapter;
    private LineInfoAdapter2 lineAdapter;
    private StationLinesTask lineTask;
    private TransferStationsTask transferTask;

    public Act_Transfer_Station_List() {
        super();
    }

    @Override
    protected void onResume() {
        // Sends a screen view hit when a tracker exists and re-checks the map on every resume,
        // because the map fragment may not have given a map yet.
        super.onResume();

        //Google Analytics 정보 수집
        if (tracker != null) {
            tracker.setScreenName(TAG);
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }

        //지도가 다시 보여지는 경우
        initMap();
    }

    @Override
    protected void onDestroy() {
        // Only a line task still pending or running is cancelled; its onAfterCancel then hides the
        // line card.
        if (lineTask != null && lineTask.getStatus() != AsyncTask.Status.FINISHED) {
            lineTask.cancel(true);
        }

        super.onDestroy();
    }

    /**
     * Reads the route, binds views and starts the load. The saved state is preferred over the
     * intent extras, and the two use different keys. With neither, a toast is shown, transType
     * stays null and loadData does nothing.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_transfer_station_list);

        //Analytics
        tracker = ((My_Application) getApplication()).getTracker();

        activity = this;
        validator = CommonUtils.getInstance();
        textStyler = new NavigationHelper();
        uiHelper = new UiHelper(activity);
        dbHelper = BusDataQuery.getInstance(activity);
        screenInfoProvider = new PrefsStore();
        // Width and height are taken once here; they feed the bounds padding in fitCameraToBounds.
        screenSize = screenInfoProvider.getScreenSize(activity);
        screenWidth = screenSize.getStartIndex();
        screenHeight = screenSize.getEndIndex();

        //Toolbar 설정
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //ActionBar 설정
        ActionBar actionBar = getSupportActionBar();
        // Assumes the toolbar set above gives a non-null action bar; the title and up arrow are
        // set on it.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.page_name_trans_station);

        //View 설정
        directLayout = findViewById(R.id.layout_direct);
        lineType = directLayout.findViewById(R.id.tv_b_type);
        lineName = directLayout.findViewById(R.id.tv_dr_line_name);
        directStation = directLayout.findViewById(R.id.tv_dr_station);

        normalLayout = findViewById(R.id.layout_normal);
        startBus = normalLayout.findViewById(R.id.tv_start_bus);
        startStation = normalLayout.findViewById(R.id.tv_start_station);
        endBus = normalLayout.findViewById(R.id.tv_end_bus);
        transStation = normalLayout.findViewById(R.id.tv_trans_station);
        endStation = normalLayout.findViewById(R.id.tv_end_station);

        resultCount = findViewById(R.id.tv_result_cnt);

        errorLayout = findViewById(R.id.include_layout_error_content);
        errorMessage = errorLayout.findViewById(R.id.tv_error_msg);
        reloadButton = errorLayout.findViewById(R.id.btn_reload);

        listLayout = findViewById(R.id.layout_list);
        resultList = findViewById(R.id.lv_search_result);

        mapLayout = findViewById(R.id.layout_map);
        lineInfoCard = findViewById(R.id.card_view_line_info);
        stationName = findViewById(R.id.tv_st_name);
        lineGrid = findViewById(R.id.grid_view);

        fragmentManager = getSupportFragmentManager();

        //변수 초기화
        positions = new ArrayList<LatLng>();
        markerStations = new HashMap<Marker, StationView_Bean>();

        //Bundle 넘겨받음
        if (savedInstanceState != null) {
            // Restores the keys written in onSaveInstanceState; these differ from the intent extra
            // keys below.
            transType = savedInstanceState.getString("trans_type_key");
            startStations = savedInstanceState.getParcelableArrayList("start_station_key");
            transferStation = savedInstanceState.getParcelable("trans_station_key");
            endStations = savedInstanceState.getParcelableArrayList("end_station_key");
        } else {
            // First launch: the route parts come from the intent extras under their own keys.
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                transType = extras.getString("trans_type_data_key");
                startStations = extras.getParcelableArrayList("trans_st_list_data_key");
                transferStation = extras.getParcelable("trans_tr_data_key");
                endStations = extras.getParcelableArrayList("trans_en_list_data_key");
            } else {
                uiHelper.showCenteredToast(activity, "검색 값을 찾을 수 없습니다.", Toast.LENGTH_SHORT);
            }
        }

        //지도 초기화
        try {
            // Maps are initialised before loadData, since the result may place markers; an init
            // failure is only logged and the list still loads.
            MapsInitializer.initialize(getApplicationContext());
        } catch (Exception e) {
            AppLog.logException(TAG, "MapsInitializer.initialize Error", e);
        }

        //데이터 로드
        loadData();
    }

    /**
     * Stores the four route parts so onCreate can rebuild the same header and list after
     * recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("trans_type_key", transType);
        outState.putParcelableArrayList("start_station_key", startStations);
        outState.putParcelable("trans_station_key", transferStation);
        outState.putParcelableArrayList("end_station_key", endStations);

        super.onSaveInstanceState(outState);
    }

    //지도 확인
    private void initMap() {
        // This runs on each resume but looks up the fragment only while no map is held. The
        // callback is registered also while getMap() returns no map yet.
        if (googleMap == null) {
            // The fragment id is fixed in the layout; if it is not found, googleMap stays null and
            // addMarkers places nothing.
            mapFragment = (SupportMapFragment) fragmentManager.findFragmentById(R.id.map_fragment_trans_result);
            if (mapFragment != null) {
                // May give a map at once, in which case addMarkers can run before onMapReady has
                // switched the UI controls off.
                googleMap = mapFragment.getMap();

                //맵 콜백 설정
                mapFragment.getMapAsync(this);
            }
        }
    }

    //지도가 Ready 되었을 때
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // A null map here is reported as Play Services not being available; googleMap keeps
        // whatever initMap got.
        if (googleMap != null) {
            this.googleMap = googleMap;

            //지도 UI 컨트롤 비활성화
            this.googleMap.getUiSettings().setZoomControlsEnabled(false);
            this.googleMap.getUiSettings().setMapToolbarEnabled(false);
            this.googleMap.getUiSettings().setCompassEnabled(false);
            this.googleMap.getUiSettings().setRotateGesturesEnabled(false);
            this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        } else {
            uiHelper.showCenteredToast(activity, "GooglePlay Services Not Available", Toast.LENGTH_SHORT);
        }
    }

    //-----------------------------------------------------------------------------------------------------------------------------------------------//

    //데이터 로드
    private void loadData() {
        // Header binding and the load both need transType, so an empty route shows no header, list
        // or error.
        if (validator.isNotNullOrEmpty(transType)) {
            bindHeader();
            startTransferLoad(true);
        }
    }

    //상단 헤더 뷰 설정
    private void bindHeader() {
        // Direct mode: one line covers the whole route, so its type color and name come from the
        // first start stop, and its label runs from the first to the last start stop.
        if (transType.equals("D")) {
            directLayout.setVisibility(View.VISIBLE);
            normalLayout.setVisibility(View.GONE);

            if (validator.hasItems(startStations)) {
                int total = startStations.size();
                // With a single start stop, the first and last bean are the same item, so the
                // label runs from that stop to itself.
                Trans_StationItem_Bean firstBean = startStations.get(0);
                Trans_StationItem_Bean lastBean = startStations.get(total - 1);

                if (firstBean != null && lastBean != null) {
                    //Line Type
                    String colorCode = firstBean.getLineKind();
                    // The line kind code is turned into a background color for the type badge.
                    int lineTypeColor = uiHelper.getLineColor(colorCode);
                    lineType.setBackgroundColor(lineTypeColor);

                    //Line Name
                    String lineNameStr = firstBean.getLineName();
                    // Null or empty names are shown as empty text rather than left unchanged.
                    lineName.setText(!validator.isNotNullOrEmpty(lineNameStr) ? "" : lineNameStr);

                    //Station Name
                    String firstStation = firstBean.getBusStopName();
                    String lastStation = lastBean.getBusStopName();
                    // The route label is built from both end stop names, and an empty result
                    // clears the text.
                    String stationName = textStyler.buildRouteLabel(firstStation, lastStation);
                    directStation.setText(!validator.isNotNullOrEmpty(stationName) ? "" : stationName);
                }
            }
        } else {
            normalLayout.setVisibility(View.VISIBLE);
            directLayout.setVisibility(View.GONE);

            //1. Start Info.
            if (validator.hasItems(startStations)) {
                // Transfer mode, part 1: the boarding line and stop come from the first start
                // stop.
                Trans_StationItem_Bean firstBean = startStations.get(0);
                if (firstBean != null) {
                    //Start Line Name
                    String lineName = firstBean.getLineName();
                    startBus.setText(!validator.isNotNullOrEmpty(lineName) ? "" : lineName);

                    //Start Line Type & Transfer Status
                    String colorCode = firstBean.getLineKind();
                    int lineTypeColor = uiHelper.getLineColor(colorCode);
                    // When the line color equals the transparent resource color, no background is
                    // set and the text is light gray; otherwise the color fills the background
                    // with white text.
                    if (lineTypeColor == activity.getResources().getColor(R.color.transparent)) {
                        startBus.setTextColor(Color.LTGRAY);
                    } else {
                        startBus.setBackgroundColor(lineTypeColor);
                        startBus.setTextColor(Color.WHITE);
                    }

                    //Start Station Name
                    String stationName = firstBean.getBusStopName();
                    startStation.setText(!validator.isNotNullOrEmpty(stationName) ? "" : stationName);
                }
            }

            //2. Transfer Info.
            if (transferStation != null) {
                // Part 2: the transfer stop name is styled at 1.1 times size; with no transfer
                // stop the view keeps its layout text.
                String transStationName = transferStation.getBusStopName();
                if (validator.isNotNullOrEmpty(transStationName)) {
                    Spannable transSection = textStyler.buildTransferLabel(activity, transStationName, 1.1f);
                    transStation.setText(transSection);
                } else {
                    transStation.setText("");
                }
            }

            //3. End Info
            if (validator.hasItems(endStations)) {
                // Part 3: the final line and the alighting stop come from the last end stop, for
                // example the third item of a list of three.
                int total = endStations.size();
                Trans_StationItem_Bean lastBean = endStations.get(total - 1);
                if (lastBean != null) {
                    //End Line Name
                    String lineName = lastBean.getLineName();
                    endBus.setText(!validator.isNotNullOrEmpty(lineName) ? "" : lineName);

                    //End Line Type & Transfer Status
                    String colorCode = lastBean.getLineKind();
                    int lineTypeColor = uiHelper.getLineColor(colorCode);
                    // Same color rule as the start line, but an unknown color gives dark gray text
                    // here.
                    if (lineTypeColor == activity.getResources().getColor(R.color.transparent)) {
                        endBus.setTextColor(Color.DKGRAY);
                    } else {
                        endBus.setBackgroundColor(lineTypeColor);
                        endBus.setTextColor(Color.WHITE);
                    }

                    //End Station Name
                    String stationName = lastBean.getBusStopName();
                    endStation.setText(!validator.isNotNullOrEmpty(stationName) ? "" : stationName);
                }
            }
        }
    }

    //버스 정보를 로드한다.
    private void startTransferLoad(boolean showProgress) {
        //Edit Toggle Disable
        disableEditToggle();

        //Task Action
        transferTask = new TransferStationsTask(activity, showProgress, transType, startStations, transferStation, endStations);
        // The task takes no params; it uses the route parts captured in its constructor. The
        // toggle was hidden first and comes back only when stops are plotted.
        transferTask.execute(new String[0]);
    }

    //검색 결과 설정
    private void showSearchResult(String transType, ArrayList<Trans_StationItem_Bean> stationItems) {
        // A null list means the load was cancelled and shows a retry button; an empty list means
        // nothing was found and has no retry.
        if (stationItems != null) {
            if (validator.hasItems(stationItems)) {
                showResultList(transType, stationItems);
            } else {
                showError(true, false, "검색 결과가 없습니다.");
            }
        } else {
            showError(true, true, "검색에 실패하였습니다.");
        }
    }

    //List 정보
    private void showResultList(String transType, ArrayList<Trans_StationItem_Bean> stationItems) {
        // The count shown is the joined total, so a route with 3 start stops, a transfer stop and
        // 4 end stops shows 8.
        int total = stationItems.size();
        resultCount.setText(String.valueOf(total));

        //Adapter
        stationAdapter = new TransStationAdapter(activity, R.layout.list_row_trans_station, stationItems, transType);
        // transType goes to the adapter as well, so rows can be drawn for direct or transfer mode.
        resultList.setAdapter(stationAdapter);

        //Item Click
        resultList.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are read back from the adapter by position, so the bean is the one drawn in
                // that row.
                Trans_StationItem_Bean bean = (Trans_StationItem_Bean) parent.getItemAtPosition(position);
                if (bean != null) {
                    // The terminal is looked up by the row's busstop id before the search bean
                    // is built. A null search bean does nothing.
                    String direction = dbHelper.getLineTerminal(bean.getBusStopId());
                    Search_Bean searchBean = textStyler.toTransStationSearchBean(bean, direction);
                    if (searchBean != null) {
                        openRoute(searchBean);
                    }
                }
            }
        });

        // The list is then plotted on the map as well; the map view itself stays hidden until the
        // toggle is used.
        stationAdapter.notifyDataSetChanged();

        //지도에 정류장 정보를 나타낸다.
        plotStations(stationItems);
    }

    //지도에 정류장 정보를 나타낸다.
    private void plotStations(ArrayList<Trans_StationItem_Bean> stationItems) {
        // Only a non-empty list is plotted and turns the toggle on; the toggle is set visible even
        // when addMarkers returns early for lack of a map.
        if (validator.hasItems(stationItems)) {
            addMarkers(stationItems);
            enableEditToggle();
        }
    }

    //정류장에 대한 Marker 정보를 추가한다.
    private void addMarkers(ArrayList<Trans_StationItem_Bean> stationItems) {
        // Nothing is placed without items or without a ready map; in that case listeners and the
        // info window adapter are not set either.
        if (!validator.hasItems(stationItems)) return;
        if (googleMap == null) return;

        //// 1. Add Markers.
        int total = stationItems.size();
        // Each stop is handled on its own, so one bad item skips only its own marker.
        for (int i = 0; i < total; i++) {
            Trans_StationItem_Bean bean = stationItems.get(i);
            // Coordinates are stored as strings and trimmed before parsing.
            if (bean != null && validator.isNotNullOrEmpty(bean.getLatitude()) && validator.isNotNullOrEmpty(bean.getLongitude())) {
                // Latitude and longitude must both
                // be non-empty, or the item gets no marker.
                double lat = Double.parseDouble(bean.getLatitude().trim());
                double lng = Double.parseDouble(bean.getLongitude().trim());
                LatLng position = new LatLng(lat, lng);

                //marker
                try {
                    //Marker Builder
                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.position(position);

                    //Marker Icon Builder
                    String itemType = bean.getItemType();
                    // "S" items get a blue icon and "E" items a green one; every other type, such
                    // as the transfer stop, gets red. A null type throws inside the try, and that
                    // item is left out.
                    if (itemType.equals("S")) {
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_busstop_blue));
                    } else if (itemType.equals("E")) {
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_busstop_green));
                    } else {
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_busstop_red));
                    }

                    // The marker is placed first; its balloon is then added only if the stop id is
                    // found in the DB, but the position is still kept for the camera.
                    Marker normalMarker = googleMap.addMarker(markerOptions);
                    StationInfo_Bean stationInfo = dbHelper.getStationInfo(bean.getBusStopId());
                    addStationMarker(normalMarker, stationInfo);

                    //Positions
                    positions.add(position);
                } catch (Exception e) {
                    //Marker Build Error
                }
            }
        }

        //// 2. Google Map Setting(Listener).
        // MarkerInfoWindowAdapter2 : 마커 클릭시 InfoWindow 에 말풍선 모양을 적용한다.
        infoWindowAdapter = new MarkerInfoWindowAdapter2(markerStations);
        // The adapter gets the shared marker map, so balloons added later in this call are also
        // found by it.
        googleMap.setInfoWindowAdapter(infoWindowAdapter);

        // 지도 및 마커 이벤트 리스너 설정
        googleMap.setOnInfoWindowClickListener(this);
        // This activity handles all three events; a marker click's false return keeps the default
        // behaviour.
        googleMap.setOnMapClickListener(this);
        googleMap.setOnMarkerClickListener(this);

        // 3. Adjust the camera position to fit Markers.
        fitCameraToBounds(positions);
    }

    //구글 맵의 카메라 줌 레벨을 조정한다.
    private void fitCameraToBounds(ArrayList<LatLng> positions) {
        // Exceptions are swallowed so a camera failure leaves the markers in place.
        try {
            //// Position 이 하나만 있을 때
            if (positions.size() == 1) {
                // One point: center on it and then animate to the default zoom.
                googleMap.moveCamera(CameraUpdateFactory.newLatLng(positions.get(0)));
                googleMap.animateCamera(CameraUpdateFactory.zoomTo(defaultZoom));
            } else {
                //// Position 이 복수 개인 경우
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                // Two or more points: the bounds cover them all. With none, building the bounds
                // throws and the catch leaves the camera unchanged.
                for (LatLng position : positions) {
                    builder.include(position);
                }

                // Padding is a tenth of the screen width, and the height passed is cut by the same
                // amount. For a 1080 by 1920 screen that is a padding of 108 inside a 1080 by 1812
                // area.
                int border = (int) (screenWidth * 0.1);
                googleMap.moveCamera(
                        CameraUpdateFactory.newLatLngBounds(
                                builder.build(),
                                screenWidth,            //지도 너비
                                screenHeight - border,  //지도 높이
                                border));
            }
        } catch (Exception e) {
            //Marker Fit Error
        }
    }

    //마커 클릭 이벤트(파라미터 마커 정보를 클릭)
    @Override
    public boolean onMarkerClick(Marker marker) {
        // Reads the window state before the default click handling runs: a first tap opens the
        // info window, and only a tap on a marker whose window is already open loads the line
        // card.
        markerSelected = marker.isInfoWindowShown();

        // markerSelected comes from marker.isInfoWindowShown(). The card is loaded only when it is
        // true, and map clicks hide the card only after such a selection.
        if (markerSelected) {
            // A marker without a stored station, or a station without info, hides any card left
            // from an earlier marker.
            StationView_Bean stationView = markerStations.get(marker);
            if (stationView != null) {
                StationInfo_Bean bean = stationView.getStationInfo();
                if (bean != null) {
                    startLineTask(bean);
                } else {
                    lineInfoCard.setVisibility(View.GONE);
                }
            } else {
                lineInfoCard.setVisibility(View.GONE);
            }
        }

        // Returning false lets the map do its default handling of the tap, which includes showing
        // the info window.
        return false;
    }

    //구글 맵의 빈 여백 클릭 이벤트
    @Override
    public void onMapClick(LatLng point) {
        // Tapping empty map closes the card only after a marker selection, then clears that
        // selection.
        if (markerSelected) {
            lineInfoCard.setVisibility(View.GONE);

            markerSelected = false;
        }
    }

    //구글 맵의 Marker Info Window 클릭 이벤트
    @Override
    public void onInfoWindowClick(Marker marker) {
        // Only markers with a stored station open the arrival screen; others ignore the tap.
        StationView_Bean stationView = markerStations.get(marker);
        if (stationView != null) {
            StationInfo_Bean bean = stationView.getStationInfo();
            if (bean != null) {
                // The station info is turned into a search bean for openRoute, the same path the
                // list rows use.
                Search_Bean searchBean = textStyler.toStationSearchBean(bean);
                openRoute(searchBean);
            }
        }
    }

    //정류장별 도착 노선 정보
    private void showStationLines(ArrayList<LineInfo_Bean> lineItems, final StationInfo_Bean stationInfo) {
        // Cell size values are read on each call, since this runs for every marker whose lines
        // load.
        lineWidth = getResources().getDimensionPixelSize(R.dimen.station_arrival_line_width_size);
        lineSpacing = getResources().getDimensionPixelSize(R.dimen.station_arrival_line_spacing);

        lineAdapter = new LineInfoAdapter2(activity, R.layout.list_row_station_arrival_line, lineItems);
        // A new adapter per station keeps its column count at 0 until the layout pass below sets
        // it.
        lineGrid.setAdapter(lineAdapter);

        // GridView 너비에 들어가는 노선 개수를 계산하여 Adapter 에 전달한다.
        lineGrid.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // only do it once :
                if (lineAdapter.getColumnCount() == 0) {
                    // Columns are the grid width divided by the width of one cell plus its gap, in
                    // whole cells. With a grid 600 wide, cells 100 and a gap of 20, this gives 5.
                    int colCount = (int) Math.floor(lineGrid.getWidth() / (lineWidth + lineSpacing));
                    if (colCount > 0) {
                        lineAdapter.setColumnCount(colCount);
                        // The listener is removed only after a positive count, so a grid still
                        // measured at width 0 is tried again on the next layout.
                        lineGrid.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            }
        });

        // The stop name title is shown at 1.1 times size and hidden when empty, then the card is
        // made visible.
        lineAdapter.notifyDataSetChanged();

        //Section Title
        String stationNameStr = stationInfo.getBusStopName();
        if (validator.isNotNullOrEmpty(stationNameStr)) {
            Spannable stationNameSection = textStyler.buildSectionLabel(stationNameStr, 1.1f);
            stationName.setText(stationNameSection);
            stationName.setVisibility(View.VISIBLE);
        } else {
            stationName.setVisibility(View.GONE);
        }

        //CardView visible
        lineInfoCard.setVisibility(View.VISIBLE);
    }

    //정류장 Marker 정보(이름, ARS-ID)
    private void addStationMarker(Marker stationMarker, StationInfo_Bean stationInfo) {
        // A stop missing from the DB keeps its marker without a balloon.
        if (stationInfo == null) {
            return;
        }
        // Each stop gets its own inflated balloon; it is stored with the station and drawn by the
        // info window adapter.
        ViewGroup infoLayout = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.balloon_station_info, null);
        infoLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView nameTextView = infoLayout.findViewById(R.id.tv_name);
        TextView arsidTextView = infoLayout.findViewById(R.id.tv_st_arsid);
        TextView nextNameTextView = infoLayout.findViewById(R.id.tv_next_name);

        //station name
        String name = stationInfo.getBusStopName();
        // A missing stop name is shown as a fixed placeholder text.
        nameTextView.setText(!validator.isNotNullOrEmpty(name) ? "정보 없음" : name);

        //station arsid
        String arsId = stationInfo.getArsId();
        if (validator.isNotNullOrEmpty(arsId)) {
            // The ARS id is shown in parentheses and hidden when empty.
            arsidTextView.setText("(" + arsId + ")");
            arsidTextView.setVisibility(View.VISIBLE);
        } else {
            arsidTextView.setText("");
            arsidTextView.setVisibility(View.GONE);
        }

        //next station
        String nextStationName = stationInfo.getNextBusStop();
        if (validator.isNotNullOrEmpty(nextStationName)) {
            // The next stop is turned into a direction label; the line is hidden if there is no
            // next stop.
            String nextBaseLabel = textStyler.buildDirectionLabel(nextStationName);
            nextNameTextView.setText(nextBaseLabel);
            nextNameTextView.setVisibility(View.VISIBLE);
        } else {
            nextNameTextView.setVisibility(View.GONE);
        }

        //Station Marker
        if (stationInfo != null) {
            // Stores the balloon and station under this marker so the click handlers and the info
            // window adapter can find them.
            markerStations.put(stationMarker, new StationView_Bean(infoLayout, stationInfo));
        }
    }

    //정류장 ID를 받아와서 도착 정보를 표시한다.
    private void startLineTask(StationInfo_Bean stationInfo) {
        // The busstop id is the code passed to the task. Without it the card is hidden and no task
        // starts.
        String stCode = stationInfo.getBusStopId();
        if (validator.isNotNullOrEmpty(stCode)) {
            //Task Action
            lineTask = new StationLinesTask(activity, false, stationInfo);
            // The stop code is passed as params[0]; the task is not started with a progress
            // indicator.
            lineTask.execute(new String[]{stCode});
        } else {
            lineInfoCard.setVisibility(View.GONE);
        }
    }

    //노선 정보가 있으면 카드를 보여주고, 없으면 숨긴다.
    private void showLinesOrHide(ArrayList<LineInfo_Bean> lineItems, StationInfo_Bean stationInfo) {
        // Both a null list (failed or cancelled) and an empty list hide the card.
        if (validator.hasItems(lineItems)) {
            showStationLines(lineItems, stationInfo);
        } else {
            lineInfoCard.setVisibility(View.GONE);
        }
    }

    //Station Search
    private void openRoute(Search_Bean searchBean) {
        // Both the list rows and the info windows open the arrival screen through this call.
        textStyler.startArrivalStationActivity(activity, searchBean);
    }

    //에러 페이지 노출
    private void showError(boolean parentError, boolean btnVisible, String message) {
        // parentError true hides the list and shows the error block; false shows the list again.
        // btnVisible decides whether a reload button with a listener is offered.
        if (parentError) {
            errorLayout.setVisibility(View.VISIBLE);
            resultList.setVisibility(View.GONE);

            if (btnVisible) {
                reloadButton.setVisibility(View.VISIBLE);
                setReloadListener();
            } else {
                reloadButton.setVisibility(View.GONE);
            }
        } else {
            errorLayout.setVisibility(View.GONE);
            resultList.setVisibility(View.VISIBLE);
        }

        // An empty message leaves the old error text in place.
        if (validator.isNotNullOrEmpty(message)) {
            errorMessage.setText(message);
        }
    }

    //Error Reload Action
    private void setReloadListener() {
        // Reload runs the same load again with progress, which hides the toggle until new stops
        // are plotted.
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startTransferLoad(true);
            }
        });
    }

    //Action Bar 의 Edit 버튼을 활성화한다.
    private void enableEditToggle() {
        // invalidateOptionsMenu makes the menu be prepared again, where onPrepareOptionsMenu reads
        // this flag.
        editToggleVisible = true;
        invalidateOptionsMenu();
    }

    //Action Bar 의 Edit 버튼을 비활성화한다.
    private void disableEditToggle() {
        // This also leads to onPrepareOptionsMenu, which sets the toggle's visibility and which
        // view is shown.
        editToggleVisible = false;
        invalidateOptionsMenu();
    }

    //목록과 지도 중 보여줄 화면을 결정한다.
    private void setListVisible(boolean isListVisible) {
        // The list and map layouts are always set opposite each other, so exactly one is visible.
        if (isListVisible) {
            listLayout.setVisibility(View.VISIBLE);
            mapLayout.setVisibility(View.GONE);
        } else {
            listLayout.setVisibility(View.GONE);
            mapLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // While the map is showing, back does not finish; it asks for the menu to be prepared
        // again, and onPrepareOptionsMenu then decides which view shows.
        if (mapLayout.isShown()) {
            invalidateOptionsMenu();
        } else {
            finish();
        }
    }

    //-----------------------------------------------------------------------------------------------------------------------------------------------//
    //AsyncTask 클래스들
    //-----------------------------------------------------------------------------------------------------------------------------------------------//
    //버스 도착 노선 정보 로드
    private class StationLinesTask extends LoadingTask<String, Void, ArrayList<LineInfo_Bean>, Activity> {
        /**
         * The station is kept so the result or a cancel can fill or hide the card with its title.
         */
        private StationInfo_Bean stationInfo = null;

        /**
         * The second argument is the progress flag given to LoadingTask.
         */
        public StationLinesTask(Activity activity, boolean showProgress, StationInfo_Bean stationInfo) {
            super(activity, showProgress);
            this.stationInfo = stationInfo;
        }

        @Override
        protected void onBeforeRun(Activity activity) {
            super.onBeforeRun(activity);
        }

        @Override
        protected ArrayList<LineInfo_Bean> doWork(Activity activity, String... params) {
            // The stop code given by startLineTask.
            String busStopId = params[0];
            ArrayList<LineInfo_Bean> lineItems = null;

            // A cancel before the query gives null, which showLinesOrHide treats as no lines.
            if (!isCancelled()) {
                lineItems = dbHelper.getLineInfosByCode(busStopId);
            }
            return lineItems;
        }

        @Override
        protected void onResult(Activity activity, ArrayList<LineInfo_Bean> lineItems) {
            // Shows the card when lines exist, otherwise hides it.
            showLinesOrHide(lineItems, stationInfo);
        }

        @Override
        protected void onAfterCancel(Activity activity) {
            // Passes null so a cancelled load hides the card the same way as an empty one.
            showLinesOrHide(null, stationInfo);
            super.onAfterCancel(activity);
        }
    }

    //경유 노선 정보 로드
    private class TransferStationsTask extends LoadingTask<String, Void, ArrayList<Trans_StationItem_Bean>, Activity> {
        /**
         * The task keeps its own references to the route parts given when it was built.
         */
        private String transType = null;
        private ArrayList<Trans_StationItem_Bean> startList = null;
        private Trans_StationItem_Bean transferStop = null;
        private ArrayList<Trans_StationItem_Bean> endList = null;

        public TransferStationsTask(Activity activity, boolean showProgress, String transType, ArrayList<Trans_StationItem_Bean> startStations, Trans_StationItem_Bean transferStation, ArrayList<Trans_StationItem_Bean> endStations) {
            super(activity, showProgress);
            this.transType = transType;
            this.startList = startStations;
            this.transferStop = transferStation;
            this.endList = endStations;
        }

        @Override
        protected void onBeforeRun(Activity activity) {
            super.onBeforeRun(activity);
        }

        @Override
        protected ArrayList<Trans_StationItem_Bean> doWork(Activity activity, String... params) {
            // Stops are joined in route order: all start stops, then the transfer stop, then all
            // end stops; a missing part is skipped.
            ArrayList<Trans_StationItem_Bean> totalStationItems = new ArrayList<Trans_StationItem_Bean>();

            // When cancelled before this point, an empty list is returned, and onResult shows it
            // as no results.
            if (!isCancelled()) {
                //2.1 Add Start
                if (validator.hasItems(startList)) {
                    totalStationItems.addAll(startList);
                }
                //2.2 Add Transfer Stop
                if (transferStop != null) {
                    totalStationItems.add(transferStop);
                }
                //2.3 Add End
                if (validator.hasItems(endList)) {
                    totalStationItems.addAll(endList);
                }
            }

            // This is never null, so showSearchResult gets null only from onCancelled.
            return totalStationItems;
        }

        @Override
        protected void onResult(Activity activity, ArrayList<Trans_StationItem_Bean> stationItems) {
            // Passes the task's own transType to the result handling.
            showSearchResult(transType, stationItems);
        }

        @Override
        protected void onCancelled() {
            // A cancel is shown as a failed search with a reload button.
            showSearchResult(transType, null);
            super.onCancelled();
        }
    }

    //-----------------------------------------------------------------------------------------------------------------------------------------------//
    //Action Bar
    //-----------------------------------------------------------------------------------------------------------------------------------------------//
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu that holds the list/map toggle.
        getMenuInflater().inflate(R.menu.menu_act_transfer_station_list, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs on each menu preparation, including every invalidateOptionsMenu call. Visibility
        // follows editToggleVisible, and the checked state read here decides which view follows.
        MenuItem toggleMenu = menu.findItem(R.id.edit_toggle);
        if (toggleMenu != null) {
            // The toggle is hidden until stops have been plotted on the map.
            if (editToggleVisible) {
                toggleMenu.setVisible(true);
            } else {
                toggleMenu.setVisible(false);
            }

            // A checked item turns unchecked and shows the map with the list icon; an unchecked
            // one turns checked and shows the list with the map icon. Each prepare pass flips it
            // once.
            if (toggleMenu.isChecked()) {
                toggleMenu.setIcon(R.drawable.ic_action_list);
                toggleMenu.setChecked(false);
                setListVisible(false);
            } else {
                toggleMenu.setIcon(R.drawable.ic_action_map_route);
                toggleMenu.setChecked(true);
                setListVisible(true);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items return true; others go to the superclass.
        boolean result = true;

        switch (item.getItemId()) {
            case android.R.id.home:                         //돌아가기
                finish();
                break;
            case R.id.edit_toggle:                          //List <-> Map
                // Same flip as in onPrepareOptionsMenu: checked leads to the map, unchecked leads
                // to the list.
                if (item.isChecked()) {
                    item.setIcon(R.drawable.ic_action_list);
                    item.setChecked(false);
                    setListVisible(false);
                } else {
                    item.setIcon(R.drawable.ic_action_map_route);
                    item.setChecked(true);
                    setListVisible(true);
                }
                break;
            default:
                // Any other item goes to the default handling.
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }
}
