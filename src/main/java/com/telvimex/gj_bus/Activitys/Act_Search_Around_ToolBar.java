/*
 * Shows the bus stations around a point on a map and lets the user move that point. The camera
 * starts at the last saved location or at MapConstants.cityCenter. Every explicit move (a place
 * picked in the autocomplete toolbar, the device location, the retry button) goes through
 * moveCameraTo, which clears the map, resets searchRadius, runs a NearbyStationsTask and saves the
 * point; dragging the map instead goes through onUserMapInteraction and refreshAt. Loaded stations
 * become blue markers and a sorted list, and stationMarkers ties each marker to its balloon and
 * station. Tapping a marker runs a StationLinesTask that fills the line card, while list rows,
 * info windows and grid cells open other screens through NavigationHelper. The device location
 * goes through a consent dialog, the runtime permission, LocationFinder and a Handler before it
 * reaches moveCameraTo.
 */
package com.telvimex.gj_bus.Activitys;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.telvimex.GoogleMap_v2.TouchableWrapper;
import com.telvimex.GoogleMap_v2.MapWrapperLayout;
import com.telvimex.GoogleMap_v2.TouchableMapFragment;
import com.telvimex.View.Material_Dialogs.callback.DialogCallback;
import com.telvimex.View.Material_Dialogs.dialog.MaterialDialog;
import com.telvimex.View.SearchToolbar.View.SearchToolbarBase;
import com.telvimex.View.SearchToolbar.View.SearchToolbarView;
import com.telvimex.View.SearchToolbar.builder.SearchToolbarBuilder;
import com.telvimex.View.SearchToolbar.listener.PlaceSelectionListener;
import com.telvimex.gj_bus.Bean.GeoPoint;
import com.telvimex.gj_bus.Bean.LineInfo_Bean;
import com.telvimex.gj_bus.Bean.Search_Bean;
import com.telvimex.gj_bus.Bean.StationInfo_Bean;
import com.telvimex.gj_bus.Bean.StationView_Bean;
import com.telvimex.gj_bus.MapConstants;
import com.telvimex.gj_bus.My_Application;
import com.telvimex.gj_bus.PrefsStore;
import com.telvimex.gj_bus.R;
import com.telvimex.gj_bus.adapter.LineInfoAdapter2;
import com.telvimex.gj_bus.adapter.MarkerInfoWindowAdapter2;
import com.telvimex.gj_bus.adapter.PlaceAutocompleteAdapter;
import com.telvimex.gj_bus.adapter.StationAdapter;
import com.telvimex.util.AppLog;
import com.telvimex.util.BusDataQuery;
import com.telvimex.util.CommonUtils;
import com.telvimex.util.LoadingTask;
import com.telvimex.util.LocationFinder;
import com.telvimex.util.NavigationHelper;
import com.telvimex.util.UiHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * The activity is its own listener for map, marker and info-window clicks, map touches, Google API
 * connection failures and MaterialDialog buttons. The dialog request codes 10 and 11 come back
 * unchanged as the action argument of the DialogCallback methods.
 */
public class Act_Search_Around_ToolBar extends AppCompatActivity
        implements GoogleApiClient.OnConnectionFailedListener, GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener,
        OnMapReadyCallback, TouchableWrapper.MapTouchListener, DialogCallback {
    /**
     * Used as the log tag and, in onResume, as the analytics screen name.
     */
    private static final String TAG = Act_Search_Around_ToolBar.class.getSimpleName();

    // NavigationDrawer
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private ActionBarDrawerToggle drawerToggle;
    // SEARCH View & Callback
    private SearchToolbarBuilder toolbarController;
    /**
     * searchToolbar is the view built by toolbarController, and searchView is the same object
     * typed as SearchToolbarView. searchView is only set when build() returns that type.
     */
    private SearchToolbarBase searchToolbar;
    private SearchToolbarView searchView;
    private FrameLayout mainFrame;
    /**
     * Set in onPostCreate, either from the view id reported by toolbarController or from its view;
     * a tap on it opens the search.
     */
    private View searchButton;
    /**
     * A chosen prediction is resolved in two steps: its place id is sent to Places.GeoDataApi, and
     * the details arrive in placeDetailsCallback. Predictions with no place id are ignored.
     */
    private PlaceSelectionListener placeSelectionListener = new PlaceSelectionListener() {
        @Override
        public void onPlaceSelected(AutocompletePrediction prediction) {
            if (prediction != null) {
                final String placeId = prediction.getPlaceId();
                if (validator.isNotNullOrEmpty(placeId)) {
                    // 선택한 장소의 상세 정보 조회
                    Places.GeoDataApi.getPlaceById(apiClient, placeId).setResultCallback(placeDetailsCallback);
                }
            }
        }
    };

    /**
     * Receives the place details requested by placeSelectionListener. The buffer is released in
     * both branches so that it is handed back to the Places API.
     */
    private ResultCallback<PlaceBuffer> placeDetailsCallback = new ResultCallback<PlaceBuffer>() {
        @Override
        public void onResult(PlaceBuffer places) {
            // On a failed status the call is only logged, and the camera and the markers stay as
            // they were.
            if (!places.getStatus().isSuccess()) {
                AppLog.logInfo(TAG, "Place query did not complete. Error: " + places.getStatus().toString());
                places.release();
            } else if (places != null) {
                // Only the first place in the buffer is used, and it is shown with a red marker
                // titled by the place's name.
                final Place place = places.get(0);
                AppLog.logDebug(TAG, "Place details received: " + place.getName());
                AppLog.logDebug(TAG, "Place details received: " + place.getAddress());
                AppLog.logDebug(TAG, "Place details received: " + place.getLatLng().latitude + " / " + place.getLatLng().longitude);
                // With hasMarker true, moveCameraTo drops a red pin titled with the place name,
                // searches around the place and stores it as the last location.
                moveCameraTo(true, place.getLatLng(), place.getName().toString());
                places.release();
            }
        }
    };

    /**
     * Holds only the Places GEO_DATA_API. The suggestion adapter, the toolbar builder and the
     * place-detail lookups share it. It is connected in onStart and disconnected in onStop.
     */
    private GoogleApiClient apiClient;
    private TouchableMapFragment mapFragment;
    /**
     * Null until initMapFragment or onMapReady sets it; moveCameraTo, refreshAt, addStationMarkers
     * and onUserMapInteraction return early while it is null.
     */
    private GoogleMap googleMap;
    /**
     * Initialised in onMapReady with the bottom offset, and passed to MarkerInfoWindowAdapter2
     * when station markers are added.
     */
    private MapWrapperLayout mapWrapper;
    //----- INCLUDE : LOCATION
    private CardView myLocationCard, lineInfoCard;
    private TextView stationNameView;
    private GridView lineGrid;
    /**
     * Pixel sizes read from dimens in showStationLines and used to work out how many line cells
     * fit in one row of lineGrid.
     */
    private int lineWidth, lineSpacing;
    //----- INCLUDE : LIST-RESULT
    private LinearLayout listLayout;
    private View listInclude;
    private TextView searchResultTitle, resultCount;
    private ListView searchResultList;
    //----- INCLUDE : ERROR-RELOAD CONTENT
    private View errorContent;
    private TextView errorMessage;
    private Button retryButton;
    private RelativeLayout mainMapLayout;

    // Marker & Adapter
    private MarkerInfoWindowAdapter2 infoWindowAdapter;
    private StationAdapter stationAdapter;
    private LineInfoAdapter2 lineAdapter;
    /**
     * Maps each station marker to a StationView_Bean that holds its balloon view and its station,
     * and maps red pins to null. The same map object is handed to MarkerInfoWindowAdapter2, so the
     * adapter sees entries added later.
     */
    private HashMap<Marker, StationView_Bean> stationMarkers;
    // Map
    private double searchRadius = 1200; // 조회반경(m)
    private FragmentManager fragmentManager;
    /**
     * Bundle keys written in onSaveInstanceState.
     */
    private final String keyActivityAlive = "key_activity_alive";
    private final String keyShowInfoWindow = "key_show_info_window";
    private final String keyIsZooming = "key_is_zooming";
    private final String keyPreviousZoomLevel = "key_previousZoomLevel";
    /**
     * Zoom used by every moveCameraTo call and the fallback for previousZoomLevel when no saved
     * value exists.
     */
    private final float defaultZoom = 15.0f;
    /**
     * Center of the last search that was actually started; null before the first one.
     */
    private LatLng currentLocation;
    /**
     * Set false in onDestroy. locationHandler checks it, so a location result that arrives after
     * destruction neither moves the camera nor opens a dialog.
     */
    private boolean isAlive = false;
    /**
     * Mirrors the tapped marker's info-window flag and is cleared whenever the line card is hidden
     * by a map click or a new search.
     */
    private boolean infoWindowShown = false;
    /**
     * While true, onUserMapInteraction ignores map touches.
     */
    private boolean zooming = false;
    private float previousZoomLevel = defaultZoom;
    /**
     * One-shot flag: the next onUserMapInteraction only clears it and returns.
     */
    private boolean skipCameraChange = false;
    private boolean locationRequested = false;
    // GoogleAnalytics
    private Tracker tracker;
    // Activity & Common
    private AppCompatActivity activity;
    /**
     * Shared helper for pixel conversion, search-distance maths, label building, bean conversion
     * and starting other screens.
     */
    private NavigationHelper searchNavigator;
    private CommonUtils validator;
    private UiHelper messageHelper;
    private PrefsStore preferences;
    private BusDataQuery busDataQuery;
    // AsyncTask
    private NearbyStationsTask nearbyTask;
    private StationLinesTask lineTask;
    // Google place API - Autocomplete
    private PlaceAutocompleteAdapter suggestionAdapter;
    // Dialog
    private Dialog loadingDialog;


    /**
     * The order matters: apiClient must exist before the suggestion adapter and the toolbar
     * builder take it, the toolbar must be built and added before setSupportActionBar uses its
     * Toolbar, and stationMarkers must exist before any marker is added.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The client is only built here; onStart connects it.
        apiClient = new GoogleApiClient.Builder(this).addApi(Places.GEO_DATA_API).addOnConnectionFailedListener(this).build();
        setContentView(R.layout.act_search_around_toolbar);

        // Obtain the shared Tracker instance.
        Application application = getApplication();
        // The cast requires the application class to be My_Application.
        tracker = ((My_Application) application).getTracker();

        activity = this;
        validator = CommonUtils.getInstance();
        searchNavigator = new NavigationHelper();
        messageHelper = new UiHelper(activity);
        busDataQuery = BusDataQuery.getInstance(activity);
        preferences = new PrefsStore();

        drawerLayout = findViewById(R.id.drawer_layout);

        // Set up the PlaceAutocompleteAdapter
        suggestionAdapter = new PlaceAutocompleteAdapter(this, R.layout.list_row_search_places, apiClient,
                MapConstants.cityBounds, null);
        AppLog.logDebug(TAG, ">>>>>>>>>>>>>>>>>>>>> getActionBarHandler : mAdapter > " + suggestionAdapter);
        // Create the builder and bind custom adapter
        toolbarController = new SearchToolbarBuilder(this, apiClient, suggestionAdapter, placeSelectionListener, 2);
        toolbarController.enableAutoComplete();
        toolbarController.setMatchMode(SearchToolbarView.MatchType.CONTAINS);
        // Create toolbar search view
        searchToolbar = toolbarController.build();
        // The saved search text and its visibility use the same keys that onSaveInstanceState
        // writes.
        if (searchToolbar instanceof SearchToolbarView) {
            searchView = (SearchToolbarView) searchToolbar;
            searchView.setActivity(this); // Set onActivityResult to handle voice intent results

            if (savedInstanceState != null) {
                searchView.setConstraint(savedInstanceState.getString("ToolbarSearchConstraint"));
                if (savedInstanceState.getBoolean("ToolbarSearchIsShown")) {
                    searchView.showSearch();
                }
            }
        }

        mainFrame = findViewById(R.id.main_layout);
        // The toolbar view is added to the main frame before its Toolbar becomes the support
        // action bar.
        mainFrame.addView(searchToolbar);

        // Find and set Toolbar
        setSupportActionBar(searchToolbar.getToolbar());
        // Enable the Up button
        ActionBar ab = getSupportActionBar();
        // The plain menu icon; updateHomeIndicator may swap it for a badge drawable on each
        // resume.
        ab.setHomeAsUpIndicator(R.drawable.ic_action_menu);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle(R.string.nav_title_around);

        navigationView = findViewById(R.id.act_around_nav_view);
        // The drawer menu is wired only when the layout contains the navigation view.
        if (navigationView != null) {
            setupNavigation(navigationView);
        }

        // The toggle is bound to the search toolbar; its two overrides only call super.
        drawerToggle = new ActionBarDrawerToggle(activity, drawerLayout, searchToolbar.getToolbar(),
                R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }
        };
        drawerLayout.addDrawerListener(drawerToggle);
        // Draws the indicator to match the drawer's current open or closed state.
        drawerToggle.syncState();

        mainMapLayout = findViewById(R.id.layout_main_map);
        mapWrapper = findViewById(R.id.layout_map_wrapper);

        myLocationCard = findViewById(R.id.card_view_my_loc);
        lineInfoCard = findViewById(R.id.card_view_line_info);
        stationNameView = findViewById(R.id.tv_st_name);
        lineGrid = findViewById(R.id.grid_view);

        listLayout = findViewById(R.id.layout_list);

        // List
        listInclude = findViewById(R.id.include_layout_list);
        // The list title is set from code, not from the layout.
        searchResultTitle = listInclude.findViewById(R.id.tv_search_result_title);
        searchResultTitle.setText("검색 정류소 : ");
        resultCount = listInclude.findViewById(R.id.tv_result_cnt);
        searchResultList = listInclude.findViewById(R.id.lv_search_result);
        // Error Content
        errorContent = listInclude.findViewById(R.id.include_layout_error_content);
        // The error views sit inside the list include, so error messages and the retry button
        // appear in the list area, not over the map.
        errorMessage = errorContent.findViewById(R.id.tv_error_msg);
        retryButton = errorContent.findViewById(R.id.btn_reload);

        fragmentManager = getSupportFragmentManager();
        // Created before any marker can be added.
        stationMarkers = new HashMap<>();

        // 인스턴스 상태 복구
        if (savedInstanceState != null) {
            // After a restart, the alive flag and the zoom come from the keys written in
            // onSaveInstanceState.
            isAlive = savedInstanceState.getBoolean(keyActivityAlive);
            previousZoomLevel = savedInstanceState.getFloat(keyPreviousZoomLevel, defaultZoom);
        } else {
            // A fresh start marks the activity alive and uses the default zoom.
            isAlive = true;
            previousZoomLevel = defaultZoom;
        }

        // Google API 연결 오류 해결 상태
        resolvingError = savedInstanceState != null && savedInstanceState.getBoolean("resolving_error", false);

        // Google Maps Handle Initialize
        try {
            // Prepares the Maps classes such as BitmapDescriptorFactory before they are used; a
            // failure is only logged.
            MapsInitializer.initialize(getApplicationContext());
        } catch (Exception e) {
            AppLog.logException(TAG, "MapsInitializer.initialize Error", e);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with disconnect in onStop, so the client is connected only while the activity is
        // visible.
        apiClient.connect();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // A non-zero value from getResultCount is used as a view id to look up; zero falls back to
        // the builder's own view.
        int resultId = toolbarController.getResultCount();
        if (resultId != 0) {
            searchButton = findViewById(resultId);
        } else {
            searchButton = toolbarController.getView();
        }

        // The lookup can return null, so the listener is attached only when a view was found.
        if (searchButton != null) {
            searchButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    toggleSearchView();
                }
            });
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the search visibility and text under the keys that onCreate reads back.
        if (searchToolbar instanceof SearchToolbarView) {
            final SearchToolbarView searchToolbar = (SearchToolbarView) this.searchToolbar;
            outState.putBoolean("ToolbarSearchIsShown", searchToolbar.isSearchVisible());
            outState.putString("ToolbarSearchConstraint", searchToolbar.getConstraint());
        }
        outState.putBoolean("resolving_error", resolvingError);
        outState.putBoolean(keyActivityAlive, isAlive);
        outState.putBoolean(keyShowInfoWindow, infoWindowShown);
        outState.putBoolean(keyIsZooming, zooming);
        outState.putFloat(keyPreviousZoomLevel, previousZoomLevel);
        // The values are put into outState before the super call.
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sends one screen-view hit on every resume.
        if (tracker != null) {
            tracker.setScreenName(TAG);
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }

        if (navigationView != null) {
            // Runs on every resume so that the badge follows the current new-notice flag.
            updateHomeIndicator();
        }

        // initialize the map when the activity is resumed.
        initMapFragment();
    }

    @Override
    protected void onStop() {
        // Disconnects before super.onStop, matching connect in onStart.
        apiClient.disconnect();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Cleared first so that locationHandler drops location results that are still pending.
        isAlive = false;
        // Only a task whose status is not FINISHED is cancelled; cancel(true) also interrupts a
        // running worker.
        if (nearbyTask != null && nearbyTask.getStatus() != AsyncTask.Status.FINISHED) {
            this.nearbyTask.cancel(true);
        }
        if (lineTask != null && lineTask.getStatus() != AsyncTask.Status.FINISHED) {
            this.lineTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 12345 is forwarded to the search view for its voice results; the end of a
        // connection-error resolution clears the flag and connects again once it succeeded.
        if (requestCode == 12345) {
            ((SearchToolbarView) searchToolbar).handleActivityResult(requestCode, resultCode, data);
        } else if (requestCode == REQUEST_RESOLVE_ERROR) {
            resolvingError = false;
            if (resultCode == RESULT_OK) apiClient.connect();
        }
    }

    private void initMapFragment() {
        // Runs on every resume but only acts while no map is set.
        if (googleMap == null) {
            mapFragment = (TouchableMapFragment) fragmentManager.findFragmentById(R.id.map_fragment_around);
            // getMap's result is assigned at once, and getMapAsync then calls onMapReady, which
            // configures the map and shows the first location.
            googleMap = mapFragment.getMap();

            mapFragment.getMapAsync(this);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // A null map skips the whole setup and only shows a toast.
        if (googleMap != null) {
            this.googleMap = googleMap;

            final float bottomHeight = 59.0f;

            // Reserves 59 dp, converted to pixels with dpToPx, at the bottom of the wrapper.
            mapWrapper.init(this.googleMap, searchNavigator.dpToPx(activity, bottomHeight));

            // The built-in controls are disabled; myLocationCard provides its own location button.
            googleMap.getUiSettings().setZoomControlsEnabled(false);
            googleMap.getUiSettings().setMapToolbarEnabled(false);
            googleMap.getUiSettings().setCompassEnabled(false);
            googleMap.getUiSettings().setRotateGesturesEnabled(false);
            googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            // A map click hides the line card.
            googleMap.setOnMapClickListener(this);

            // Runs after the map is set, so moveCameraTo does not hit its null-map return.
            showInitialLocation();

        } else {
            messageHelper.showCenteredToast(activity, "GooglePlay Services Not Available", Toast.LENGTH_SHORT);
        }
    }

    /**
     * A saved point counts as unset when either coordinate is exactly 0. For example, a saved
     * latitude of 0 sends the camera to MapConstants.cityCenter. In both cases there is no pin,
     * but a search runs.
     */
    private void showInitialLocation() {
        GeoPoint favLoc = preferences.getStationLocation(activity);
        LatLng prevLoc = new LatLng(favLoc.getLatitude(), favLoc.getLongitude());
        if (prevLoc.latitude != 0 && prevLoc.longitude != 0) {
            moveCameraTo(false, prevLoc, "최근위치");
        } else {
            moveCameraTo(false, MapConstants.cityCenter, "광주광역시");
        }

        // The location button is wired only once the map is ready.
        setupMyLocationClick();
    }

    private void setupMyLocationClick() {
        myLocationCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkLocationSetting();
            }
        });
    }

    private void checkLocationSetting() {
        // Only the exact value "Y", compared ignoring case, skips the consent dialog; "N" or any
        // other value opens consent dialog 11 again.
        final String geoLocationShown = preferences.getGeolocationShown(activity);
        if (geoLocationShown.equalsIgnoreCase("Y")) {
            requestLocationPermission();
        } else {
            showPermissionDialog(11);
        }
    }

    /**
     * On API 23 and later the fine-location permission is checked at runtime. Request code 11 is
     * used when a rationale should be shown and 10 otherwise, and both reach
     * onRequestPermissionsResult. Older versions grant the permission at install time, so the
     * lookup starts directly.
     */
    private void requestLocationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 위치정보 권한 확인
            int permissionCheck = ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.ACCESS_FINE_LOCATION);

            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                        Manifest.permission.ACCESS_FINE_LOCATION)) {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            11);
                } else {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            10);
                }
            } else {
                startLocationLookup();
            }
        } else {
            startLocationLookup();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 10 shows a granted toast before the lookup, while code 11 starts the lookup
        // silently. In both cases a denial only shows a toast.
        if (requestCode == 10) {
            // An empty grantResults array, which an interrupted request returns, counts as a
            // denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(activity, "권한 사용이 허용되었습니다.", Toast.LENGTH_SHORT).show();
                startLocationLookup();
            } else {
                Toast.makeText(activity, "권한 사용 동의 후 이용 가능합니다.", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 11) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startLocationLookup();
            } else {
                Toast.makeText(activity, "권한 사용 동의 후 이용 가능합니다", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Other request codes go to the default handling.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * The action number is also the dialog's request code, so the button callbacks below receive
     * the same value. Dialog 10 reports a failed lookup and offers retry, settings and cancel, and
     * dialog 11 asks for consent.
     */
    private void showPermissionDialog(int action) {
        switch (action) {
            case 10:
                MaterialDialog.createBuilder(activity, getSupportFragmentManager()).setTitle("안내").setMessage(
                        "현재 위치를 찾을수 없습니다.\n\n『위치 정보 사용 환경』을 확인 후 다시 시도해 주십시요.").setCancelable(true)
                        .setPositiveButtonText("다시 시도").setNeutralButtonText(
                        "설정변경").setNegativeButtonText("취소").setRequestCode(10).show();
                break;
            case 11:
                MaterialDialog.createBuilder(activity, getSupportFragmentManager()).setTitle("위치 정보 사용 동의").setMessage(
                        "『" + getResources().getString(R.string.app_name) + "』에서\n현재 위치 정보를 사용하고자 합니다.")
                        .setCancelable(true).setPositiveButtonText("동의").setNegativeButtonText("동의 안함")
                        .setRequestCode(11).show();
                break;
        }
    }

    @Override
    public void onPositiveButtonClicked(int action) {
        // Retry on dialog 10 runs the whole check again from the consent flag; agreeing on dialog
        // 11 stores "Y" and goes on to the permission check.
        switch (action) {
            case 10:
                checkLocationSetting();
                break;
            case 11:
                preferences.setGeolocationShown(activity, "Y");
                requestLocationPermission();
                break;
        }
    }

    @Override
    public void onNegativeButtonClicked(int action) {
        // Declining stores "N", so the next tap on the location button shows the consent dialog
        // again. The negative button of dialog 10 only closes it.
        switch (action) {
            case 11:
                preferences.setGeolocationShown(activity, "N");
                break;
        }
    }

    @Override
    public void onNeutralButtonClicked(int action) {
        // The neutral button exists only on dialog 10 and opens the system location-source
        // settings.
        switch (action) {
            case 10:
                Intent gpsOptions = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                if (gpsOptions != null) {
                    gpsOptions.addCategory(Intent.CATEGORY_DEFAULT);
                    activity.startActivity(gpsOptions);
                }
                break;
        }
    }

    private void startLocationLookup() {
        // The loading dialog is shown before the request and stays open until locationHandler
        // dismisses it, unless the request could not be started.
        showLoadingDialog();

        final LocationFinder locationFinder = new LocationFinder();
        final boolean requested = locationFinder.requestLocation(activity, locationCallback);
        // When requestLocation returns false, the dialog is closed at once and the failure dialog
        // 10 is shown.
        if (!requested) {
            dismissLoadingDialog();
            showPermissionDialog(10);
        }
    }

    /**
     * Packs the result into a Bundle and posts it to locationHandler, which was created with the
     * activity on the main thread, so the camera and dialog work runs there.
     */
    public LocationFinder.LocationCallback locationCallback = new LocationFinder.LocationCallback() {
        @Override
		public void onLocation(Location location) {
            Bundle bundle = new Bundle();
            if (location != null) {
                double[] locArray = new double[2];
                locArray[0] = location.getLatitude();
                locArray[1] = location.getLongitude();

                // These keys and result strings must match the ones read in locationHandler.
                bundle.putString("location_find_result", "location_success");
                bundle.putDoubleArray("key_location_value", locArray);
            } else {
                bundle.putString("location_find_result", "location_error");
            }

            Message msg = locationHandler.obtainMessage();
            msg.setData(bundle);
            locationHandler.sendMessage(msg);
        }
    };

    /**
     * GPS LocationHandler
     */
    @SuppressWarnings("unused")
    private Handler locationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each message carries the result string and, on success, a two-element array of
            // latitude and longitude.
            final Bundle data = msg.getData();
            final String action = data.getString("location_find_result");

            // The loading dialog is dismissed before the alive check, so it closes even when the
            // result is then dropped.
            dismissLoadingDialog();

            if (!isAlive) {
                return;
            }

            if (action.equals("location_success")) {
                final double[] loc = data.getDoubleArray("key_location_value");
                final double lat = loc[0];
                final double lng = loc[1];
                // A fix with either coordinate exactly 0 counts as a failure and opens dialog 10;
                // a valid fix gets a pin and a search.
                if (lat != 0 && lng != 0) {
                    moveCameraTo(true, new LatLng(lat, lng), "현재위치");
                } else {
                    showPermissionDialog(10);
                }
            } else if (action.equals("location_error")) {
                // Error and unknown result strings are handled the same way as a zero fix.
                showPermissionDialog(10);
            } else {
                showPermissionDialog(10);
            }
        }
    };

    /**
     * Moves to loc and runs a full refresh there: it clears the map, resets the radius, animates
     * to loc at defaultZoom, adds an optional red pin titled msg, searches and saves loc.
     */
    private void moveCameraTo(boolean hasMarker, LatLng loc, String msg) {
        if (googleMap == null) {
            return;
        }

        // Removes the old markers and pins before the new search adds its own.
        googleMap.clear();
        // Every explicit move resets the search radius to 1200 m. Radius changes made by
        // onUserMapInteraction only last until the next selected place, location or retry.
        searchRadius = 1200;

        // Exceptions from the camera animation or the pin are swallowed, so the search and the
        // save still run.
        try {
            final CameraPosition position = new CameraPosition.Builder().target(loc).zoom(defaultZoom).build();
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(position));
            if (hasMarker) {
                final MarkerOptions options = new MarkerOptions();
                options.position(loc);
                options.title(msg);
                options.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin_red));
                final Marker marker = googleMap.addMarker(options);
                // Registers the pin in stationMarkers.
                addMarkerBalloon(marker);
            }
        } catch (Exception ignored) {
        }

        // Also records loc as currentLocation for later drag checks.
        searchNearbyStations(loc);

        // The saved point is what showInitialLocation and the retry button use later.
        preferences.saveStationLocation(activity, new GeoPoint(loc.latitude, loc.longitude));
    }

    /**
     * The pin is registered with a null bean, so onMarkerClick hides the line card for it and
     * onInfoWindowClick ignores it.
     */
    private void addMarkerBalloon(Marker marker) {
        // 마커 풍선 표시(지점, PART)
        final ViewGroup infoWindow = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.balloon_station_info,
                null);
        TextView titleUi = infoWindow.findViewById(R.id.tv_name);
        TextView snippetUi = infoWindow.findViewById(R.id.tv_next_name);

        final String title = marker.getTitle(); // 지점(구간) 명 가져오기
        if (validator.isNotNullOrEmpty(title)) {
            titleUi.setVisibility(View.VISIBLE);
            titleUi.setText(title);
        } else {
            titleUi.setVisibility(View.GONE);
        }
        final String snippet = marker.getSnippet(); // 방향정보 가져오기
        if (validator.isNotNullOrEmpty(snippet)) {
            snippetUi.setVisibility(View.VISIBLE);
            snippetUi.setText(snippet);
        } else {
            snippetUi.setVisibility(View.GONE);
        }

        // infoWindow 유지용 tag db 추가.
        stationMarkers.put(marker, null);
    }

    /**
     * Used after a drag: unlike moveCameraTo it keeps the recalculated radius and neither moves
     * the camera, adds a pin nor saves the point.
     */
    private void refreshAt(LatLng loc) {
        if (googleMap == null) {
            return;
        }

        // Clears the old markers before the new search adds its own.
        googleMap.clear(); // 지도 마커 clear().

        searchNearbyStations(loc);
    }

    /**
     * Starts a new task for getting the nearby stations from the API
     */
    private void searchNearbyStations(LatLng loc) {
        // A null or zero coordinate returns before currentLocation changes, so no search starts
        // and the previous center is kept.
        if (loc == null)
            return;

        final double latitude = loc.latitude;
        final double longitude = loc.longitude;
        AppLog.logDebug(TAG, "" + latitude + " / " + longitude);
        if (latitude == 0 || longitude == 0) {
            return;
        }

        // The line card refers to markers that are about to be replaced, so it is hidden.
        if (infoWindowShown) {
            lineInfoCard.setVisibility(View.GONE);
            infoWindowShown = false;
        }

        // currentLocation is the center of the last search actually started. onUserMapInteraction compares
        // the new map center against it.
        this.currentLocation = loc;

        // Start task
        this.nearbyTask = new NearbyStationsTask(activity, true);
        // The true flag is passed as showLoading. The Double pair becomes params in doWork, with
        // latitude first and longitude second.
        this.nearbyTask.execute(new Double[]{latitude, longitude});
    }

    /**
     * Runs the nearby-station query: doWork fetches, onResult hands the list to the activity, and
     * onAfterCancel reports null so that the failure state and the retry button appear.
     */
    private class NearbyStationsTask extends LoadingTask {
        public NearbyStationsTask(Activity activity, boolean showLoading) {
            super(activity, showLoading);
        }

        /**
         * onBeforeRun forwards here and this calls the base onBeforeRun, so the base setup still
         * runs.
         */
        protected void preExecute(Activity context) {
            super.onBeforeRun(context);
        }

        @Override
		protected Object doWork(Context context, Object... params) {
            return fetchNearbyStations((Activity) context, (Double[]) params);
        }

        /**
         * Returns null without querying when the task is already cancelled, which onStationsLoaded
         * treats as a failure.
         */
        protected ArrayList<StationInfo_Bean> fetchNearbyStations(Activity context, Double... args) {
            final double lat = args[0];
            final double lon = args[1];

            ArrayList<StationInfo_Bean> results = null;
            if (!isCancelled()) {
                // Uses the radius value at the moment the task runs, not at the moment it was
                // created.
                results = busDataQuery.getNearbyStations(lat, lon, searchRadius);
            }
            return results;
        }

        @Override
		protected void onResult(Context context, Object result) {
            // The result is the list returned by fetchNearbyStations, or null.
            onStationsLoaded((Activity) context, (ArrayList<StationInfo_Bean>) result);
        }

        protected void onStationsLoaded(Activity context, ArrayList<StationInfo_Bean> results) {
            Act_Search_Around_ToolBar.this.onStationsLoaded(results);
        }

        @Override
		protected void onBeforeRun(Context context) {
            preExecute((Activity) context);
        }

        @Override
		protected void onAfterCancel(Context context) {
            onStationsFailed((Activity) context);
        }

        /**
         * Reports the cancellation as a null result before the base cancel handling runs.
         */
        protected void onStationsFailed(Activity context) {
            Act_Search_Around_ToolBar.this.onStationsLoaded(null);
            super.onAfterCancel(context);
        }
    }

    /**
     * Three cases: a non-collection result such as null shows a failure with retry, an empty list
     * shows "no results" without retry, and a non-empty list gets markers, list rows and a hidden
     * error view. The first two cases also set the count to 0.
     */
    private void onStationsLoaded(ArrayList<StationInfo_Bean> stations) {
        // 응답결과가 올바른 ArrayList 이면...
        if (validator.isCollection(stations)) {
            if (validator.isNotEmptyCollection(stations)) {
                addStationMarkers(stations); // API응답결과 실제 결과가 있으면 마커 표시

                populateStationList(stations);

                showErrorState(false, false, null);
            } else {
                // API응답결과가 0개 경우 에러 메시지 표시. '검색결과가 없습니다.'
                showErrorState(true, false, "검색 결과가 없습니다.");

                resultCount.setText("0");
            }
        } else {
            // API응답 결과가 올바르지 않은 ArrayList 인경우 hasAjaxError 명시
            if (mainMapLayout != null && mainMapLayout.isShown()) {
                // The failure toast appears only while the map layout is on screen; the list area
                // shows the error view.
                messageHelper.showToast(activity, "검색에 실패하였습니다.", Toast.LENGTH_SHORT);
            }
            showErrorState(true, true, "검색에 실패하였습니다.");

            resultCount.setText("0");
        }
    }

    /**
     * Adds one blue marker per station that has both coordinates, then rebuilds the info-window
     * adapter over stationMarkers and sets the marker listeners.
     */
    private void addStationMarkers(ArrayList<StationInfo_Bean> stations) {
        if (googleMap == null) {
            return;
        }
        // Add new markers to the map...
        int size = stations.size();

        for (int i = 0; i < size; i++) {
            final StationInfo_Bean station = stations.get(i);

            // Stations that are null or lack either coordinate string are skipped without a
            // marker.
            if (station != null && validator.isNotNullOrEmpty(station.getLatitude()) && validator
                    .isNotNullOrEmpty(station.getLongitude())) {
                final double lati = Double.parseDouble(station.getLatitude().trim());
                final double longi = Double.parseDouble(station.getLongitude().trim());
                AppLog.logDebug(TAG, "latLngs.add(new LatLng(" + lati + "," + longi + "));");

                // A failure while adding one marker skips only that station.
                try {
                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.position(new LatLng(lati, longi));
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_busstop_blue));
                    Marker marker = googleMap.addMarker(markerOptions);
                    // Attaches the station's balloon view and data to the new marker.
                    showStationMarker(marker, station);
                } catch (Exception ignored) {
                }
            }
        }
        // Created after the loop so that it wraps the map with every new entry.
        infoWindowAdapter = new MarkerInfoWindowAdapter2(mapWrapper, stationMarkers);
        googleMap.setInfoWindowAdapter(infoWindowAdapter);

        googleMap.setOnInfoWindowClickListener(this);
        googleMap.setOnMapClickListener(this);
        googleMap.setOnMarkerClickListener(this);
    }

    /**
     * Adds the list view and handlers.
     *
     * @param stations 정류소 목록
     */
    private void populateStationList(ArrayList<StationInfo_Bean> stations) {
        // Fill list of nearby stations

        final int size = stations.size();
        // The count is shown before sorting; sorting does not change it.
        resultCount.setText(String.valueOf(size));

        // Sorts the same list in place. addStationMarkers has already run, so the markers were
        // added in the order received while the rows follow stationOrderComparator.
        Collections.sort(stations, NavigationHelper.stationOrderComparator);

        // Assign the new data to the adapter and notify of changes.
        // This will allow the list view to be updated.
        stationAdapter = new StationAdapter(activity, R.layout.list_row_around_station, stations);
        // A new adapter is set on every search.
        searchResultList.setAdapter(stationAdapter);

        // 검색결과 아이템 선택이벤트 ListView에 Adapter 설정
        searchResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // A tapped row becomes a station search bean and opens the arrival screen; a null
                // bean does nothing.
                StationInfo_Bean station = (StationInfo_Bean) parent.getItemAtPosition(position);
                if (station != null) {
                    Search_Bean sb = searchNavigator.toStationSearchBean(station);
                    if (sb != null) {
                        openRouteResult(sb);
                    }
                }
            }
        });

        stationAdapter.notifyDataSetChanged();
    }

    // 지도 클릭 시 노선 정보 카드 숨김
    @Override
    public void onMapClick(LatLng latLng) {
        // Hides the line card only when it was marked as shown.
        if (infoWindowShown) {
            lineInfoCard.setVisibility(View.GONE);
            infoWindowShown = false;
        }
    }

    //Handling click event to Marker
    @Override
    public boolean onMarkerClick(Marker marker) {

        // infoWindowShown takes the marker's own flag. Lines are loaded only when it is true and
        // the marker maps to a bean with station info. Otherwise the line card is hidden.
        infoWindowShown = marker.isInfoWindowShown();
        if (infoWindowShown) {
            final StationView_Bean stationView = stationMarkers.get(marker);
            if (stationView != null) {
                StationInfo_Bean station = stationView.getStationInfo();
                if (station != null) {
                    loadStationLines(station);
                } else {
                    lineInfoCard.setVisibility(View.GONE);
                }
            } else {
                lineInfoCard.setVisibility(View.GONE);
            }
        }
        // Returning false keeps the map's default marker-click behavior, which centers the marker
        // and opens its info window.
        return false;
    }

    @Override
    public void onUserMapInteraction() {
        // Touches are ignored while zooming is set or before a map exists.
        if (zooming || googleMap == null) {
            return;
        }

        // Consumes a single pending skip.
        if (skipCameraChange) {
            skipCameraChange = false;
            return;
        }

        // check for any drag of the map center
        final LatLng loc = googleMap.getCameraPosition().target;
        if (loc != null) {

            // recalculate the search distance for the new center
            searchRadius = searchNavigator.calcSearchDistance(googleMap, searchRadius);

            // Searches at the new center when no search has run yet or when isWithinSearchDistance
            // returns true for the old center and the new one.
            if (currentLocation == null || searchNavigator.isWithinSearchDistance(searchRadius, currentLocation,
                    loc)) {
                refreshAt(loc);
            }
        }
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // Pins map to null and are ignored; a station marker opens the arrival screen for its
        // station.
        StationView_Bean stationView = stationMarkers.get(marker);
        if (stationView != null) {
            StationInfo_Bean station = stationView.getStationInfo();
            if (station != null) {
                openRouteResult(searchNavigator.toStationSearchBean(station));
            }
        }
    }

    /**
     * Builds the balloon view for one station marker and stores it, together with the station, in
     * stationMarkers for MarkerInfoWindowAdapter2.
     */
    private void showStationMarker(Marker mark, StationInfo_Bean stationInfo) {
        // 마커 풍선 표시.
        final ViewGroup infoWindow = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.balloon_station_info,
                null);

        // 윈도우뷰의 사이즈를 구글맵의 마커 인포윈도우 사이즈에 맞게.
        infoWindow.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        final TextView nameUi = infoWindow.findViewById(R.id.tv_name); // 정류소 명

        final TextView arsidUi = infoWindow.findViewById(R.id.tv_st_arsid); // ARS
        // ID
        final TextView nextNameUi = infoWindow.findViewById(R.id.tv_next_name); // 방향

        String title = stationInfo.getBusStopName();
        // A missing name is replaced by a fixed placeholder text, so the title row is always
        // filled.
        nameUi.setText(validator.isNotNullOrEmpty(title) ? title : "정보 없음"); // 정류소명 설정

        String arsId = stationInfo.getArsId(); // ARS ID
        // A present ARS id is shown in parentheses; otherwise its text is cleared and the view is
        // hidden.
        if (validator.isNotNullOrEmpty(arsId)) {
            arsidUi.setText("(" + arsId + ")");
            arsidUi.setVisibility(View.VISIBLE);
        } else {
            arsidUi.setText("");
            arsidUi.setVisibility(View.GONE);
        }

        final String snippet = stationInfo.getNextBusStop(); // 방향정보
        if (validator.isNotNullOrEmpty(snippet)) {
            // The next stop is shown as a direction label built by buildDirectionLabel; without
            // one, the row is hidden.
            nextNameUi.setText(searchNavigator.buildDirectionLabel(snippet));
            nextNameUi.setVisibility(View.VISIBLE);
        } else {
            nextNameUi.setVisibility(View.GONE);
        }

        if (stationInfo != null) {
            stationMarkers.put(mark, new StationView_Bean(infoWindow, stationInfo));
        }
    }

    private void loadStationLines(StationInfo_Bean stationInfo) {
        final String busStopId = stationInfo.getBusStopId();
        // Lines are fetched by busstop id. A station without a busstop id only hides the line
        // card.
        if (validator.isNotNullOrEmpty(busStopId)) {
            // for the selected station, start a new task to load its bus lines
            lineTask = new StationLinesTask(activity, false, stationInfo);
            // The busstop id is the single parameter, and the false flag is passed as showLoading.
            // The station object goes into the task so that the card title can use it later.
            lineTask.execute(new String[]{busStopId});
        } else {
            lineInfoCard.setVisibility(View.GONE);
        }
    }

    /**
     * Mirrors NearbyStationsTask for one station's bus lines and keeps that station so the result
     * can be labelled with it.
     */
    private class StationLinesTask extends LoadingTask {
        private StationInfo_Bean stationInfo;

        public StationLinesTask(Activity activity, boolean showLoading, StationInfo_Bean stationInfo) {
            super(activity, showLoading);
            this.stationInfo = stationInfo;
        }

        protected void preExecute(Activity context) {
            super.onBeforeRun(context);
        }

        @Override
		protected Object doWork(Context context, Object... params) {
            return fetchStationLines((Activity) context, (String[]) params);
        }

        protected ArrayList<LineInfo_Bean> fetchStationLines(Activity context, String... params) {
            // params[0] is the busstop id passed by loadStationLines.
            final String area = params[0];

            ArrayList<LineInfo_Bean> results = null;
            if (!isCancelled()) {
                // A cancelled task returns null, which hides the line card.
                results = busDataQuery.getLineInfosByCode(area);
            }
            return results;
        }

        @Override
		protected void onResult(Context context, Object result) {
            onLinesLoaded((Activity) context, (ArrayList<LineInfo_Bean>) result);
        }

        protected void onLinesLoaded(Activity context, ArrayList<LineInfo_Bean> lines) {
            // Passes the station given at construction, so the card is labelled with the station
            // that was tapped.
            onStationLinesLoaded(lines, this.stationInfo);
        }

        @Override
		protected void onBeforeRun(Context context) {
            preExecute((Activity) context);
        }

        @Override
		protected void onAfterCancel(Context context) {
            onLinesFailed((Activity) context);
        }

        /**
         * A cancellation counts as an empty result and hides the line card.
         */
        protected void onLinesFailed(Activity context) {
            onStationLinesLoaded(null, this.stationInfo);
            super.onAfterCancel(context);
        }
    }

    /**
     * stationInfoWindow에 버스 목록 리스트 표시
     */
    private void onStationLinesLoaded(ArrayList<LineInfo_Bean> lines, StationInfo_Bean stationInfo) {
        // 응답결과가 올바른 리스트 이고 0개 이상인 경우...
        if (validator.hasItems(lines)) {
            // Any null or empty result hides the card instead of showing an empty grid.
            showStationLines(lines, stationInfo);
        } else {
            lineInfoCard.setVisibility(View.GONE);
        }
    }

    private void showStationLines(ArrayList<LineInfo_Bean> lines, StationInfo_Bean stationInfo) {
        // The sizes are read again on every call.
        lineWidth = getResources().getDimensionPixelSize(R.dimen.station_arrival_line_width_size);
        lineSpacing = getResources().getDimensionPixelSize(R.dimen.station_arrival_line_spacing);

        // A new adapter is created for each tapped station.
        lineAdapter = new LineInfoAdapter2(activity, R.layout.list_row_station_arrival_line, lines);
        lineGrid.setAdapter(lineAdapter);
        // This listener fires on layout passes of the grid while the adapter's column count
        // is still 0. The first pass where the grid has a real width stores the column count and
        // removes the listener. A pass with width 0 gives 0 columns, so nothing is stored and the
        // next pass tries again.
        lineGrid.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (lineAdapter.getColumnCount() == 0) {
                    // The width and the cell size are ints, so the division is already integer.
                    // For example, a 650 px grid with 100 px cells and 20 px spacing gives 650 /
                    // 120 = 5 columns.
                    int numColumns = (int) Math.floor(lineGrid.getWidth() / (lineWidth + lineSpacing));
                    if (numColumns > 0) {
                        lineAdapter.setColumnCount(numColumns);
                        lineGrid.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            }
        });

        lineGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // A tapped line becomes a line search bean and opens the up/down station screen; a
                // null bean does nothing.
                LineInfo_Bean line = (LineInfo_Bean) parent.getItemAtPosition(position);
                if (line != null) {
                    Search_Bean sb = searchNavigator.toLineSearchBean(line);
                    if (sb != null) {
                        openStationResult(sb);
                    }
                }
            }
        });

        lineAdapter.notifyDataSetChanged();

        String title = stationInfo.getBusStopName();
        if (validator.isNotNullOrEmpty(title)) {
            // The station name becomes the card title via buildSectionLabel with a 1.1 scale;
            // without a name, the title view is hidden.
            stationNameView.setText(searchNavigator.buildSectionLabel(title, 1.1f));
            stationNameView.setVisibility(View.VISIBLE);
        } else {
            stationNameView.setVisibility(View.GONE);
        }

        // The card is made visible only after the grid and the title are filled.
        lineInfoCard.setVisibility(View.VISIBLE);
    }

    private void openStationResult(Search_Bean sb) {
        // A null bean does nothing.
        if (sb != null) {
            searchNavigator.startLineStationUpDownActivity(activity, sb);
        }
    }

    // 현재 위치에서의 주변 정류소 검색시
    private void openRouteResult(Search_Bean sb) {
        // A null bean does nothing.
        if (sb != null) {
            searchNavigator.startArrivalStationActivity(activity, sb);
        }
    }

    /**
     * 목록보기,지도보기 뷰 전환 표시
     */
    private void setListVisible(boolean listVisible) {
        // Exactly one of the list and the map is visible after each call.
        if (listVisible) { // 목록보기 터치링
            listLayout.setVisibility(View.VISIBLE);
            mainMapLayout.setVisibility(View.GONE);
        } else {
            mainMapLayout.setVisibility(View.VISIBLE);
            listLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 에러메시지, 재조회 버튼 표시
     */
    private void showErrorState(boolean hasAjaxError, boolean enableReload, String msg) {
        // With an error, the error view replaces the result list, and the retry button appears
        // only when enableReload is set. A null or empty msg keeps the text already shown.
        if (hasAjaxError) {
            errorContent.setVisibility(View.VISIBLE);
            searchResultList.setVisibility(View.GONE);

            if (enableReload) {
                retryButton.setVisibility(View.VISIBLE);
                // The listener is set again on each error; it reads the saved location at the time
                // of the tap.
                setupRetryClick();
            } else {
                retryButton.setVisibility(View.GONE);
            }
        } else {
            errorContent.setVisibility(View.GONE);
            searchResultList.setVisibility(View.VISIBLE);
        }
        if (validator.isNotNullOrEmpty(msg)) {
            errorMessage.setText(msg);
        }
    }

    private void setupRetryClick() {
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry moves to the saved point, which resets the radius and searches again. With
                // no saved point (a zero coordinate) it starts the device-location flow instead.
                final GeoPoint favLoc = preferences.getStationLocation(activity);
                LatLng prevLoc = new LatLng(favLoc.getLatitude(), favLoc.getLongitude());
                if (prevLoc.latitude != 0 && prevLoc.longitude != 0) {
                    moveCameraTo(false, prevLoc, "최근위치");
                } else {
                    checkLocationSetting();
                }
            }
        });
    }

    /**
     * Dialog를 초기화한다.
     */
    private void showLoadingDialog() {
        // Builds a new translucent, title-less dialog each time and replaces the previous
        // reference. Because it is cancelable, Back closes it without stopping the lookup.
        View customView = getLayoutInflater().inflate(R.layout.progress_av_loading, null);
        TextView message = customView.findViewById(R.id.tv_message);
        message.setText(activity.getResources().getString(R.string.str_search_loc_loading));
        message.setVisibility(View.VISIBLE);

        loadingDialog = new Dialog(this, android.R.style.Theme_Translucent);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(customView);
        loadingDialog.setCancelable(true);
        loadingDialog.show();
    }

    private void dismissLoadingDialog() {
        // Closes the dialog through a Handler message, so the dismissal runs later on the thread
        // that created dismissHandler.
        dismissHandler.sendEmptyMessage(0);
    }

    private Handler dismissHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Does nothing when no dialog exists or it is already closed.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    };

    /**
     * 메뉴 초기화
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu
        getMenuInflater().inflate(R.menu.menu_act_search_around_toolbar, menu);

        // Returning true shows the inflated menu.
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Each preparation flips the list toggle: checked means the map is shown with the list
        // icon, and unchecked means the list is shown with the map icon. onBackPressed uses
        // invalidateOptionsMenu to trigger this flip and return from the list to the map.
        final MenuItem item = menu.findItem(R.id.toggle_list);
        if (item.isChecked()) {
            item.setIcon(R.drawable.ic_action_map);
            item.setChecked(false);
            setListVisible(true);
        } else {
            item.setIcon(R.drawable.ic_action_list);
            item.setChecked(true);
            setListVisible(false);
        }
        super.onPrepareOptionsMenu(menu);
        return true;
    }

    /**
     * 메뉴 클릭 이벤트 처리
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = true;

        int itemId = item.getItemId();
        // Home opens the drawer, the toggle switches between map and list in the same way as
        // onPrepareOptionsMenu, and search opens the search view. Other items go to the default
        // handling.
        if (itemId == android.R.id.home) {
            drawerLayout.openDrawer(Gravity.START);
        } else if (itemId == R.id.toggle_list) {
            if (item.isChecked()) {
                item.setIcon(R.drawable.ic_action_map);
                item.setChecked(false);
                setListVisible(true);
            } else {
                item.setIcon(R.drawable.ic_action_list);
                item.setChecked(true);
                setListVisible(false);
            }
        } else if (itemId == R.id.action_search) {
            toggleSearchView();
        } else {
            retVal = super.onOptionsItemSelected(item);
        }
        return retVal;
    }

    @Override
    public void onBackPressed() {
        // Back closes, in order, an open drawer, a visible search and then the list view, and
        // finishes the activity only when none of them is showing.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawers();
        } else if (searchView.isSearchVisible()) {
            searchView.hideSearch();
        } else if (listLayout.isShown()) {
            invalidateOptionsMenu();
        } else {
            // finish activity
            finish();
        }
    }

    private void toggleSearchView() {
        // Only ever shows the search view; it never hides it.
        if (searchToolbar instanceof SearchToolbarView) {
            ((SearchToolbarView) searchToolbar).showSearch();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        AppLog.logInfo("AAA", "onConnectionFailed: ConnectionResult.getErrorCode() = " + connectionResult.getErrorCode());
        // Acts only when no resolution is already in progress. A resolvable error starts the
        // resolution activity, whose result reaches onActivityResult under REQUEST_RESOLVE_ERROR;
        // if sending its intent fails, the client simply connects again. Otherwise the error
        // dialog is shown and the flag stays set until clearResolvingError.
        if (!resolvingError) {
            if (connectionResult.hasResolution()) {
                try {
                    resolvingError = true;
                    connectionResult.startResolutionForResult(this, REQUEST_RESOLVE_ERROR);
                } catch (IntentSender.SendIntentException e) {
                    apiClient.connect();
                }
            } else {
                showGoogleErrorDialog(connectionResult.getErrorCode());
                resolvingError = true;
            }
        }
    }

    /* Creates a dialog for an error message */
    private void showGoogleErrorDialog(int errorCode) {
        // The error code travels in the fragment arguments, so onCreateDialog can still read it
        // after the fragment is recreated.
        ErrorDialogFragment dialogFragment = new ErrorDialogFragment();
        // Pass the error that should be displayed
        Bundle args = new Bundle();
        args.putInt(ErrorDialogFragment.DIALOG_ERROR, errorCode);
        dialogFragment.setArguments(args);
        dialogFragment.show(getSupportFragmentManager(), "errordialog");
    }

    /* Called from ErrorDialogFragment when the dialog is dismissed. */
    public void clearResolvingError() {
        // Called when the error dialog is dismissed, so a later connection failure is handled
        // again.
        resolvingError = false;
    }

    private void setupNavigation(NavigationView navigationView) {
        Menu menu = navigationView.getMenu();
        // Marks the drawer menu item at index 3 as checked.
        MenuItem item = menu.getItem(3);
        item.setChecked(true);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(final MenuItem menuItem) {
                // Home finishes the activity. The station, line and transfer searches open their
                // screen and finish this one, while notice, feedback and app info leave it in the
                // back stack.
                switch (menuItem.getItemId()) {
                    case R.id.nav_home:
                        finish();
                        break;
                    case R.id.nav_search_station:
                        searchNavigator.startSearchStationLineActivity(activity, 0);
                        finish();
                        break;
                    case R.id.nav_search_line:
                        searchNavigator.startSearchStationLineActivity(activity, 1);
                        finish();
                        break;
                    case R.id.nav_rotate:
                        searchNavigator.startSearchTransferRouteActivity(activity);
                        finish();
                        break;
                    case R.id.nav_sub_notice:
                        searchNavigator.startNoticeActivity(activity);
                        break;
                    case R.id.nav_sub_message:
                        searchNavigator.sendFeedbackEmail(activity);
                        break;
                    case R.id.nav_sub_info:
                        searchNavigator.startAppInformationActivity(activity);
                        break;
                    default:
                        break;
                }
                // The drawer closes after every selection, and returning true marks the item as
                // handled.
                drawerLayout.closeDrawers();
                return true;
            }
        });
    }

    private void updateHomeIndicator() {
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            // Reads the new-notice flag from My_Application and shows either a badge icon and
            // marked notice item or the plain menu icon.
            final boolean newNotice = My_Application.isNewNotice();
            AppLog.logDebug(TAG, "changeHomeAsUpIndicator >>>>>> " + newNotice);
            if (newNotice) {
                ab.setHomeAsUpIndicator(messageHelper.createBadgeDrawable(true));
                messageHelper.updateNoticeMenuItem(navigationView, true);
            } else {
                ab.setHomeAsUpIndicator(R.drawable.ic_action_menu);
                messageHelper.updateNoticeMenuItem(navigationView, false);
            }
        }
    }

    /* A fragment to display an error dialog */
    public static class ErrorDialogFragment extends DialogFragment {
        // Argument keys
        public static final String DIALOG_ERROR = "dialog_error";

        /**
         * An empty public constructor lets the framework recreate the fragment from its arguments.
         */
        public ErrorDialogFragment() {
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Get the error code and retrieve the appropriate dialog
            int errorCode = this.getArguments().getInt(DIALOG_ERROR);
            // The dialog uses REQUEST_RESOLVE_ERROR, the same code that onActivityResult checks.
            return GoogleApiAvailability.getInstance().getErrorDialog(
                    this.getActivity(), errorCode, REQUEST_RESOLVE_ERROR);
        }

        /**
         * Tells the host activity that the error dialog is gone so it can react to the next
         * connection failure.
         */
        @Override
        public void onDismiss(DialogInterface dialog) {
            ((Act_Search_Around_ToolBar) getActivity()).clearResolvingError();
        }
    }

    /**
     * Request code for Google API error resolution, shared by onConnectionFailed, onActivityResult
     * and ErrorDialogFragment.
     */
    private static final int REQUEST_RESOLVE_ERROR = 1001;
    /**
     * Saved as "resolving_error" and restored in onCreate, so a resolution still in progress is
     * not started twice after a restart.
     */
    private boolean resolvingError = false;

}
