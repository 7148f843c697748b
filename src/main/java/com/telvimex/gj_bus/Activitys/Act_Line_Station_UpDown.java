/*
 * Shows the stations of one bus line, split by direction, both as a tabbed pager of station lists
 * and as a map with station markers, the route polyline and current bus positions. onCreate takes
 * a Search_Bean from saved state or the launching intent, then loadLineInfo fills the header from
 * the local line database and starts LineInfoTask, whose result flows through onLineInfoLoaded
 * into showLineTabs and addDirectionMarkers. addDirectionMarkers clears the map, adds station
 * markers per direction and then starts PolylineTask and BusLocationTask. Tapping a station marker
 * whose info window is open starts StationArrivalTask for the arrival card, and the favorite
 * checkbox runs the add or delete task. The marker-to-balloon maps, searchBean and
 * isLineInfoLoading are shared by these paths, and onDestroy cancels every unfinished task.
 */
package com.telvimex.gj_bus.Activitys;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.telvimex.View.Material_Dialogs.callback.DialogCallback;
import com.telvimex.View.PullToRefresh.PullToRefreshBase;
import com.telvimex.View.PullToRefresh.PullToRefreshViewPager;
import com.telvimex.gj_bus.Bean.HttpParam;
import com.telvimex.gj_bus.Bean.LineInfo_Bean;
import com.telvimex.gj_bus.Bean.LineInfo_Bean2;
import com.telvimex.gj_bus.Bean.LineList_Bean;
import com.telvimex.gj_bus.Bean.LineStationLocItem_Bean;
import com.telvimex.gj_bus.Bean.LineStation_Bean;
import com.telvimex.gj_bus.Bean.Pair_Bean;
import com.telvimex.gj_bus.Bean.Search_Bean;
import com.telvimex.gj_bus.Bean.StationInfo_Bean;
import com.telvimex.gj_bus.Bean.StationView_Bean;
import com.telvimex.gj_bus.Bean.Station_List_Bean;
import com.telvimex.gj_bus.My_Application;
import com.telvimex.gj_bus.PrefsStore;
import com.telvimex.gj_bus.R;
import com.telvimex.gj_bus.adapter.LineInfoAdapter2;
import com.telvimex.gj_bus.adapter.MarkerInfoWindowAdapter;
import com.telvimex.gj_bus.adapter.MarkerInfoWindowAdapter2;
import com.telvimex.gj_bus.callback.ListenerHub;
import com.telvimex.gj_bus.fragment.LineStationListFragment;
import com.telvimex.gj_bus.parser.LineStationLocParser;
import com.telvimex.gj_bus.parser.PolylineXmlParser;
import com.telvimex.gj_bus.parser.BusLocationXmlParser;
import com.telvimex.util.AppDataManager;
import com.telvimex.util.AppLog;
import com.telvimex.util.BusDataQuery;
import com.telvimex.util.CommonUtils;
import com.telvimex.util.LoadingTask;
import com.telvimex.util.NavigationHelper;
import com.telvimex.util.UiHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * The activity is its own map, dialog and pull-to-refresh listener, so every callback works on the
 * same fields.
 */
public class Act_Line_Station_UpDown extends AppCompatActivity implements com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener,
		com.google.android.gms.maps.GoogleMap.OnMapClickListener, com.google.android.gms.maps.GoogleMap.OnMarkerClickListener, com.google.android.gms.maps.OnMapReadyCallback,
		DialogCallback, PullToRefreshBase.OnRefreshListener<ViewPager> {
	/**
	 * Used both as the analytics screen name in onResume and as the tag for every log call here.
	 */
	private static final String logTag = Act_Line_Station_UpDown.class.getSimpleName();

	private PullToRefreshViewPager pullRefreshPager;
	private ViewPager viewPager;
	private View errorLayout;
	private TextView errorMessage;
	private Button retryButton;

	private RelativeLayout mapLayout;
	private CardView lineInfoCard;
	private TextView stationNameView;
	private GridView arrivalGrid;
	/**
	 * Pixel width of one arrival cell, read from dimens in displayArrivals and used with
	 * arrivalLineSpacing to count grid columns.
	 */
	private int arrivalLineWidth;
	private int arrivalLineSpacing;

	/**
	 * The current line being shown; loadLineInfo replaces it with a bean built from the database
	 * row, onAddResult with the bean returned by the favorite insert, and it is saved across
	 * recreation.
	 */
	private Search_Bean searchBean;

	private FragmentManager fragmentManager;
	private SupportMapFragment mapFragment;
	/**
	 * Stays null until setUpMapIfNeeded or onMapReady supplies the map, which is why every drawing
	 * method checks it first.
	 */
	private com.google.android.gms.maps.GoogleMap googleMap;

	/**
	 * Links each station marker to its inflated balloon view and station info; the info window
	 * adapter renders from it, and marker and info window clicks look markers up here.
	 */
	private HashMap<com.google.android.gms.maps.model.Marker, StationView_Bean> stationBalloons;
	private MarkerInfoWindowAdapter2 stationMarkerOverlay;
	/**
	 * Positions of station markers across all directions, collected so the camera can be fitted
	 * around every stop.
	 */
	private ArrayList<LatLng> stationLatLngs;

	/**
	 * Same marker-to-balloon link as stationBalloons, but for bus position markers.
	 */
	private HashMap<com.google.android.gms.maps.model.Marker, StationView_Bean> busBalloons;
	private MarkerInfoWindowAdapter busMarkerOverlay;

	private LinePagerAdapter pagerAdapter;
	private LineInfoAdapter2 arrivalAdapter;

	/**
	 * The six task fields are kept only so onDestroy can cancel whichever task is still running.
	 */
	private LineInfoTask lineInfoTask;
	private FavoriteAddTask favoriteAddTask;
	private FavoriteDeleteTask favoriteDeleteTask;
	private PolylineTask polylineTask;
	private StationArrivalTask arrivalTask;
	private BusLocationTask busLocationTask;

	private com.google.android.gms.analytics.Tracker tracker;

	private AppCompatActivity activity;
	private CommonUtils validator;
	private NavigationHelper searchHelper;
	private UiHelper messageHelper;
	private AppDataManager favoriteManager;
	private BusDataQuery lineDatabase;
	private PrefsStore screenInfoProvider;
	private Pair_Bean screenInfo;
	private int screenWidth;
	private int screenHeight;

	private View infoLayout;
	private TextView busTypeView;
	private TextView lineNameView;
	private ImageView lineIconView;
	private CheckBox favoriteCheck;
	private TextView firstLastView;
	private FrameLayout listLayout;
	private TabLayout tabLayout;

	/**
	 * Mirror of the stored favorite state; setupFavorite re-reads it and the checkbox click uses
	 * it to choose add or delete.
	 */
	private boolean isFavorite = false;
	// true while the line info task is running; station clicks are ignored meanwhile
	private boolean isLineInfoLoading = false;

	/**
	 * Zoom level used only when the camera centers on a single station.
	 */
	private final float defaultZoom = 15.0f;

	/**
	 * Set from the tapped marker in onMarkerClick; onMapClick hides the arrival card only while it
	 * is true.
	 */
	private boolean showInfoWindow = false;
	/**
	 * Decides whether onPrepareOptionsMenu shows the list/map toggle; it is true only after
	 * station markers were added.
	 */
	private boolean editMenuEnabled = false;
	/**
	 * Index of the direction page last selected; it survives recreation and is reapplied when the
	 * pager is rebuilt.
	 */
	private int selectedIndex = 0;

	/**
	 * Handed to every station list page through LinePagerAdapter; converts the tapped station into
	 * a location search and opens the arrival screen.
	 */
	public LineStationListFragment.OnStationClickListener stationClickListener = new LineStationListFragment.OnStationClickListener() {
		@Override
		public void onStationClick(LineStationLocItem_Bean stationItem) {
			// Clicks are ignored while LineInfoTask is running, because its result rebuilds the
			// pages.
			if (!isLineInfoLoading && stationItem != null) {
				Search_Bean searchItem = searchHelper.toLocationSearchBean(stationItem);

				if (searchItem != null) {
					openSearchResult(searchItem);
				}
			}
		}
	};

	/**
	 * Sends a screen view hit on each resume, then tries again to obtain the map, so a map
	 * fragment that was not ready earlier gets picked up later.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (tracker != null) {
			tracker.setScreenName(logTag);
			tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
		}
		setUpMapIfNeeded();
	}

	/**
	 * Cancels each unfinished task with interruption before the activity goes away; the tasks
	 * report cancellation through their own cancel hooks, which call back into this activity.
	 */
	@Override
	protected void onDestroy() {
		if (lineInfoTask != null && lineInfoTask.getStatus() != AsyncTask.Status.FINISHED) {
			lineInfoTask.cancel(true);
		}
		if (favoriteAddTask != null && favoriteAddTask.getStatus() != AsyncTask.Status.FINISHED) {
			favoriteAddTask.cancel(true);
		}
		if (favoriteDeleteTask != null && favoriteDeleteTask.getStatus() != AsyncTask.Status.FINISHED) {
			favoriteDeleteTask.cancel(true);
		}
		if (polylineTask != null && polylineTask.getStatus() != AsyncTask.Status.FINISHED) {
			polylineTask.cancel(true);
		}
		if (arrivalTask != null && arrivalTask.getStatus() != AsyncTask.Status.FINISHED) {
			arrivalTask.cancel(true);
		}
		if (busLocationTask != null && busLocationTask.getStatus() != AsyncTask.Status.FINISHED) {
			busLocationTask.cancel(true);
		}
		super.onDestroy();
	}

	/**
	 * Views and collections are bound before loadLineInfo runs at the end, because that call
	 * writes into the header views and its task result later fills the pager and map.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_line_station_updown);

		tracker = ((My_Application) getApplication()).getTracker();

		activity = this;
		validator = CommonUtils.getInstance();
		searchHelper = new NavigationHelper();
		messageHelper = new UiHelper(activity);

		favoriteManager = AppDataManager.getInstance(activity);
		lineDatabase = BusDataQuery.getInstance(activity);
		screenInfoProvider = new PrefsStore();
		// The screen size comes back as a Pair_Bean whose start index holds the width and end
		// index the height; zoomToPoints uses both for camera padding.
		screenInfo = screenInfoProvider.getScreenSize(activity);
		screenWidth = screenInfo.getStartIndex();
		screenHeight = screenInfo.getEndIndex();

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		ActionBar actionBar = getSupportActionBar();
		// The toolbar was set as the action bar just above, so getSupportActionBar is expected to
		// return it here.
		actionBar.setDisplayHomeAsUpEnabled(true);

		actionBar.setTitle(R.string.page_name_line_station);

		//Start Subject info layout
		infoLayout = findViewById(R.id.include_info_layout);

		busTypeView = infoLayout.findViewById(R.id.tv_b_type);
		lineNameView = infoLayout.findViewById(R.id.tv_line);
		firstLastView = infoLayout.findViewById(R.id.tv_first_last_station);
		lineIconView = infoLayout.findViewById(R.id.iv_line_info);
		favoriteCheck = infoLayout.findViewById(R.id.ch_favorite);
		// End Subject info layout

		listLayout = findViewById(R.id.layout_list);
		tabLayout = findViewById(R.id.tabs);

		pullRefreshPager = findViewById(R.id.pull_refresh_viewpager);
		pullRefreshPager.setOnRefreshListener(this);

		errorLayout = findViewById(R.id.include_layout_error_content);
		errorMessage = errorLayout.findViewById(R.id.tv_error_msg);
		retryButton = errorLayout.findViewById(R.id.btn_reload);

		mapLayout = findViewById(R.id.layout_map);

		lineInfoCard = findViewById(R.id.card_view_line_info);
		stationNameView = findViewById(R.id.tv_st_name);
		arrivalGrid = findViewById(R.id.grid_view);

		fragmentManager = getSupportFragmentManager();

		// The marker maps and position list are created here once and only cleared on later
		// reloads, so addDirectionMarkers can always call clear on them.
		stationLatLngs = new ArrayList<LatLng>();
		stationBalloons = new HashMap<com.google.android.gms.maps.model.Marker, StationView_Bean>();
		busBalloons = new HashMap<com.google.android.gms.maps.model.Marker, StationView_Bean>();

		// check for saved instance state
		if (savedInstanceState != null) {
			// restore data
			searchBean = savedInstanceState.getParcelable("key_search_bean");
			isLineInfoLoading = false;
			selectedIndex = savedInstanceState.getInt("key_selected_idx", 0);
		} else {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				// The extras bean is cloned so the activity works on its own copy; if cloning
				// fails searchBean stays null and loadLineInfo then does nothing.
				Search_Bean extraBean = extras.getParcelable("search_line_station_data_key");
				try {
					searchBean = (Search_Bean) extraBean.clone();
				} catch (CloneNotSupportedException e) {
					messageHelper.showCenteredToast(activity, "검색 값을 찾을 수 없습니다.", Toast.LENGTH_SHORT);
				}
			} else {
				messageHelper.showCenteredToast(activity, "검색 값을 찾을 수 없습니다.", Toast.LENGTH_SHORT);
			}
			isLineInfoLoading = false;
			selectedIndex = 0;
		}

		// Maps is initialized before any marker icon is built with BitmapDescriptorFactory; a
		// failure is only logged and loading continues.
		try {
			com.google.android.gms.maps.MapsInitializer.initialize(this.getApplicationContext());
		} catch (Exception e) {
			AppLog.logException(logTag, "MapsInitializer.initialize Error", e);
		}

		// Starts the load after all fields are ready.
		loadLineInfo();
	}

	/**
	 * Stores the bean and selected page so onCreate can restore the same line and direction.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// data you wish to save
		savedInstanceState.putParcelable("key_search_bean", searchBean);
		savedInstanceState.putBoolean("key_show_info_window", showInfoWindow);
		savedInstanceState.putInt("key_selected_idx", selectedIndex);

		super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * getMap may still return null, so getMapAsync is also requested; onMapReady then assigns the
	 * map once it exists.
	 */
	private void setUpMapIfNeeded() {
		// Check if we were successful in obtaining the map.
		if (googleMap == null) {
			mapFragment = (SupportMapFragment) fragmentManager.findFragmentById(R.id.map_line_station_map);
			if (mapFragment != null) {
				googleMap = mapFragment.getMap();
				// the map ready callback is linked also while the map is not ready yet
				mapFragment.getMapAsync(this);
			}
		}
	}

	/**
	 * Turns off zoom controls, map toolbar, compass, rotation and the my-location button; a null
	 * map only produces a toast.
	 */
	@Override
	public void onMapReady(com.google.android.gms.maps.GoogleMap map) {
		if (map != null) {
			googleMap = map;
			googleMap.getUiSettings().setZoomControlsEnabled(false);
			googleMap.getUiSettings().setMapToolbarEnabled(false);
			googleMap.getUiSettings().setCompassEnabled(false);
			googleMap.getUiSettings().setRotateGesturesEnabled(false);
			googleMap.getUiSettings().setMyLocationButtonEnabled(false);
		} else {
			messageHelper.showCenteredToast(activity, "GooglePlay Services Not Available", Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Reads the line from the local database to fill the header, then requests the station list. A
	 * null searchBean does nothing at all; an empty line id shows an error without retry; a line
	 * missing from the database hides the header but still loads stations.
	 */
	private void loadLineInfo() {
		if (searchBean != null) {
			String lineId = searchBean.getLineId();
			if (validator.isNotNullOrEmpty(lineId)) {
				LineInfo_Bean lineInfo = lineDatabase.getLineInfo(lineId);
				if (lineInfo != null) {
					// convert line info bean
					searchBean = searchHelper.toLineSearchBean(lineInfo);

					// display line info
					// set color.
					int lineColor = messageHelper.getLineColor(lineInfo.getLineKind());
					// The header background color is picked from the line kind.
					busTypeView.setBackgroundColor(lineColor);

					// set line name.
					String lineName = lineInfo.getLineName();
					if (validator.isNotNullOrEmpty(lineName)) {
						lineNameView.setText(lineName);
					}

					// set first/last station
					String rangeText = searchHelper.buildLineRangeText(lineInfo);
					if (validator.isNotNullOrEmpty(rangeText)) {
						firstLastView.setText(rangeText);
					}

					// Favorite and info button handlers are set only when a database row exists,
					// since both rely on the rebuilt searchBean.
					setupInfoLayout();
				} else {
					// hide info layout.
					infoLayout.setVisibility(View.GONE);
				}
				loadLineStations();
			} else {
				showError(true, false, "노선 정보를 찾을 수 없습니다.");
			}
		}
	}

	/**
	 * Initial load shows a progress dialog; pull-to-refresh calls requestLineInfo without it.
	 */
	private void loadLineStations() {
		if (searchBean != null) {
			requestLineInfo(true);
		}
	}

	private void setupInfoLayout() {
		setupFavorite();
		setupLineInfoButton();
	}

	private void setupLineInfoButton() {
		lineIconView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchHelper.startLineInformationActivity(activity, searchBean);
			}
		});
	}

	/**
	 * Re-reads the favorite state from storage and rebinds the click listener; it runs again after
	 * every add or delete result, so the checkbox always ends on the stored state, even after a
	 * failure.
	 */
	private void setupFavorite() {
		isFavorite = favoriteManager.isRegisteredLineScrap(searchBean.getLineId());

		favoriteCheck.setChecked(isFavorite);

		favoriteCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isFavorite) {
					deleteFavorite(searchBean);
				} else {
					addFavorite(searchBean);
				}
			}
		});
	}

	/**
	 * Builds the two-element parameter array LineInfoTask expects: the line id at index 0 for the
	 * database lookup and the full request address at index 1 for the remote parse. Nothing starts
	 * when the id or query is empty.
	 */
	private void requestLineInfo(boolean withProgress) {
		String lineId = searchBean.getLineId();

		if (validator.isNotNullOrEmpty(lineId)) {
			String lineQuery = searchHelper.buildLineIdQuery(lineId);

			if (validator.isNotNullOrEmpty(lineQuery)) {
				String[] lineParams = new String[]{lineId, "http://api.gwangju.go.kr/xml/busLocationInfo" + lineQuery};

				// A new task is created on each request and replaces the previous reference.
				lineInfoTask = new LineInfoTask(activity, withProgress);
				lineInfoTask.execute(lineParams);
			}
		}
	}

	/**
	 * Clears the loading flag set in LineInfoTask.beforeRun, then shows tabs when a station list
	 * is present. Otherwise a result code of ERROR shows the server message, and any other case
	 * shows a no-result message; a null result shows a failure message. All three error cases
	 * offer retry.
	 */
	private void onLineInfoLoaded(LineInfo_Bean2 parseResult) {
		isLineInfoLoading = false;
		if (parseResult != null) {
			ArrayList<LineStationLocItem_Bean> stations = parseResult.getStations();
			if (validator.isCollection(stations)) {
				showLineTabs(stations);
				pullRefreshPager.setVisibility(View.VISIBLE);
			} else {
				if (parseResult.getResultCode().equals("ERROR")) {
					showError(true, true, parseResult.getResultMsg());
				} else {
					showError(true, true, "검색 결과가 없습니다.");
				}
			}
		} else {
			showError(true, true, "검색에 실패하였습니다.");
		}
	}

	/**
	 * Reloads without a progress dialog; showLineTabs ends the refresh spinner.
	 */
	@Override
	public void onRefresh(PullToRefreshBase<ViewPager> refreshView) {
		requestLineInfo(false);
	}

	/**
	 * Groups stations by route section, keyed by HttpParam with a code and a name; the
	 * LinkedHashMap keeps group order, so tab order matches the grouping order. Each group becomes
	 * one page bundle with the line kind and its station list, and the group name becomes the tab
	 * title.
	 */
	private void showLineTabs(ArrayList<LineStationLocItem_Bean> items) {
		if (items != null) {
			if (validator.isNotEmptyCollection(items)) {
				// split list by direction
				LinkedHashMap<HttpParam, ArrayList<LineStationLocItem_Bean>> splitItems = searchHelper.groupByRouteSection(items);

				if (validator.isNotEmptyMap(splitItems)) {
					// Markers are drawn from the same grouping before the pages are built, so map
					// and tabs show the same directions.
					addDirectionMarkers(splitItems);
					ArrayList<String> titles = new ArrayList<String>();
					ArrayList<Bundle> pageArgs = new ArrayList<Bundle>();

					Bundle pageBundle;
					for (HttpParam route : splitItems.keySet()) {
						pageBundle = new Bundle();
						pageBundle.putString("line_kind_key", searchBean.getLineType());
						pageBundle.putParcelableArrayList("line_station_list_key", splitItems.get(route));

						titles.add(route.getName());
						pageArgs.add(pageBundle);
					}

					if (validator.hasItems(pageArgs)) {
						// set up the line pager and fragments
						pagerAdapter = new LinePagerAdapter(getSupportFragmentManager(), titles, pageArgs, stationClickListener);
						viewPager = pullRefreshPager.getRefreshableView();
						// The offscreen limit equals the page count, so with two directions both
						// list fragments stay alive while swiping.
						viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
						viewPager.setAdapter(pagerAdapter);

						// Hide Indicator
						if (pageArgs.size() == 1) {
							tabLayout.setSelectedTabIndicatorHeight(0);
						}

						tabLayout.setTabMode(TabLayout.MODE_FIXED);
						tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
						tabLayout.setupWithViewPager(viewPager);
						tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
						// The page listener is overridden only to record the selected index for
						// state saving.
						viewPager.setOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout) {
							@Override
							public void onPageSelected(int position) {
								selectedIndex = position;
							}

							@Override
							public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
							}

							@Override
							public void onPageScrollStateChanged(int state) {
							}
						});

						// Reapplies the saved page; after recreation with selectedIndex 1 the
						// second direction opens again.
						viewPager.setCurrentItem(selectedIndex);

						pagerAdapter.notifyDataSetChanged();

					}

				} else {
					// failed load.
					showError(true, true, "검색에 실패하였습니다.");
					disableEditMenu();
				}
			} else {
				showError(true, true, "검색 결과가 없습니다.");
				disableEditMenu();
			}
		} else {
			// failed load.
			showError(true, true, "검색에 실패하였습니다.");
			disableEditMenu();
		}

		// Runs on every outcome, so the pull-to-refresh spinner stops on both success and failure.
		if (pullRefreshPager != null) {
			pullRefreshPager.onRefreshComplete();
		}
	}

	private void openSearchResult(Search_Bean search) {
		searchHelper.startArrivalStationActivity(activity, search);
	}

	// / <summary>
	// / 지도에 경유지 Marker Point 추가
	// / </summary>
	private void addDirectionMarkers(LinkedHashMap<HttpParam, ArrayList<LineStationLocItem_Bean>> routeMap) {
		// The polyline and bus positions are requested once, after the station markers of every
		// direction have been added. A reload first removes what the previous load drew.
		if (validator.isNotEmptyMap(routeMap)) {
			// Clearing the map removes old station markers, bus markers and the polyline together;
			// the three collections are emptied to match.
			if (googleMap != null) googleMap.clear();
			stationLatLngs.clear();
			stationBalloons.clear();
			busBalloons.clear();
			for (HttpParam route : routeMap.keySet()) {
				addStationMarkers(route.getCode(), routeMap.get(route));
			}

			loadPolyline();
			loadBusLocations();
		} else {
			disableEditMenu();
		}
	}

	// / <summary>
	// / 지도에 경유지 Marker Point 추가
	// / </summary>
	private void addStationMarkers(String routeId, ArrayList<LineStationLocItem_Bean> stations) {
		if (validator.isNotEmptyCollection(stations) && googleMap != null) {

			MarkerOptions markerOptions;
			com.google.android.gms.maps.model.Marker marker;
			LineStationLocItem_Bean stationLocItem;
			LatLng latLng;
			double lat;
			double lon;
			int stationCount = stations.size();

			for (int idx = 0; idx < stationCount; idx++) {
				stationLocItem = stations.get(idx);
				// Stations whose latitude or longitude is empty are skipped, so they get no marker
				// and no balloon.
				if (stationLocItem != null && validator.isNotNullOrEmpty(stationLocItem.getLatitude()) && validator.isNotNullOrEmpty(stationLocItem.getLongitude())) {
					lat = Double.parseDouble(stationLocItem.getLatitude().trim());
					lon = Double.parseDouble(stationLocItem.getLongitude().trim());
					latLng = new LatLng(lat, lon);
					try {
						markerOptions = new MarkerOptions();
						markerOptions.position(latLng);

						// The route code matched here gets the green stop icon; every other route
						// code gets the blue one.
						if (routeId.equals("하행")) {
							markerOptions.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.map_busstop_green));
						} else {
							markerOptions.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.map_busstop_blue));
						}

						marker = googleMap.addMarker(markerOptions);

						// The balloon is built from the station converted to a StationInfo_Bean,
						// which click handlers later read back.
						putStationBalloon(marker, searchHelper.toStationInfoBean(stationLocItem));

						stationLatLngs.add(latLng);
					} catch (Exception e) {
					}
				}
			}

			if (validator.isNotEmptyMap(stationBalloons)) {
				stationMarkerOverlay = new MarkerInfoWindowAdapter2(stationBalloons);

				googleMap.setInfoWindowAdapter(stationMarkerOverlay);

				googleMap.setOnInfoWindowClickListener(this);

				googleMap.setOnMapClickListener(this);

				googleMap.setOnMarkerClickListener(this);

				zoomToPoints(stationLatLngs);

				// Shows the list/map toggle once at least one station marker exists.
				enableEditMenu();
			}
		} else {
			disableEditMenu();
		}
	}

	/**
	 * Zoom Map to fit in waypoints
	 */
	private void zoomToPoints(ArrayList<LatLng> waypoints) {
		try {
			if (waypoints.size() == 1) {
				googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLng(waypoints.get(0)));
				googleMap.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.zoomTo(defaultZoom));
			} else {
				LatLngBounds.Builder builder = new LatLngBounds.Builder(); // build latlngbound from all points
				for (LatLng point : waypoints) {
					builder.include(point);
				}
				int paddingZoom = (int) (screenWidth * 0.1); // offset from edges of the map 10% of screen
				googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngBounds(builder.build(), screenWidth, (screenHeight - paddingZoom), paddingZoom));
			}
		} catch (Exception e) {
		}
	}

	// Start Polyline drawing code
	private void loadPolyline() {
		String lineId = searchBean.getLineId();
		if (validator.isNotNullOrEmpty(lineId)) {
			String lineQuery = searchHelper.buildLineIdParam(lineId);
			if (validator.isNotNullOrEmpty(lineQuery)) {
				String polyLineUrl = "http://bus-app.example/app/xml/xml_polyline_info.html" + lineQuery;
				polylineTask = new PolylineTask(activity, false);
				polylineTask.execute(new String[]{polyLineUrl});
			}
		}
	}

	// Draw Polyline
	private void drawPolyline(ArrayList<LatLng> latLngs) {
		if (validator.hasItems(latLngs) && googleMap != null) {
			int lineColor = activity.getResources().getColor(R.color.poly_line_blue);
			PolylineOptions polyLineOptions = new PolylineOptions();
			polyLineOptions.width(3.0f);
			polyLineOptions.color(lineColor);
			polyLineOptions.geodesic(true);

			for (int idx = 0; idx < latLngs.size(); idx++) {
				polyLineOptions.add(latLngs.get(idx));
			}

			googleMap.addPolyline(polyLineOptions); // Drawing polyline in the Google Map
		}
	}

	// End Polyline drawing code

	// Start Bus Locaiton drawing code
	private void loadBusLocations() {
		String lineId = searchBean.getLineId();

		if (validator.isNotNullOrEmpty(lineId)) {
			String lineQuery = searchHelper.buildLineIdParamAlt(lineId);
			if (validator.isNotNullOrEmpty(lineQuery)) {
				String busLocationUrl = "http://bus-app.example/app/json/lineBusLocationList.html" + lineQuery;
				busLocationTask = new BusLocationTask(activity, false);
				busLocationTask.execute(new String[]{busLocationUrl});
			}
		}
	}

	/**
	 * Places one bus icon per position with non-empty coordinates, using the item's station name
	 * as title and its location as snippet, and stores its balloon in busBalloons.
	 */
	private void showBusMarkers(ArrayList<LineStationLocItem_Bean> busItems) {
		if (validator.hasItems(busItems) && googleMap != null) {
			MarkerOptions markerOptions;
			com.google.android.gms.maps.model.Marker marker;
			LineStationLocItem_Bean item;
			LatLng latLng;
			double lat;
			double lon;
			int busCount = busItems.size();
			for (int idx = 0; idx < busCount; idx++) {
				item = busItems.get(idx);
				if (item != null && validator.isNotNullOrEmpty(item.getLatitude()) && validator.isNotNullOrEmpty(item.getLongitude())) {
					lat = Double.parseDouble(item.getLatitude().trim());
					lon = Double.parseDouble(item.getLongitude().trim());
					latLng = new LatLng(lat, lon);
					try {
						markerOptions = new MarkerOptions();
						markerOptions.position(latLng);

						markerOptions.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.bus_marker));

						markerOptions.title(item.getStationName()); // marker title
						markerOptions.snippet(item.getLocation()); // marker snippet

						marker = googleMap.addMarker(markerOptions);

						putBusBalloon(marker, searchHelper.toStationInfoBean(item));
					} catch (Exception e) {
					}
				}
			}

			busMarkerOverlay = new MarkerInfoWindowAdapter(busBalloons);

			googleMap.setInfoWindowAdapter(stationMarkerOverlay);
		}
	}

	// End Bus Locaiton drawing code

	@Override
	public void onMapClick(LatLng latLng) {
		if (showInfoWindow) {
			lineInfoCard.setVisibility(View.GONE);
			showInfoWindow = false;
		}
	}

	@Override
	public boolean onMarkerClick(com.google.android.gms.maps.model.Marker marker) {
		showInfoWindow = marker.isInfoWindowShown();

		if (showInfoWindow) {
			StationView_Bean item = stationBalloons.get(marker);

			if (item != null) {
				StationInfo_Bean stationItem = item.getStationInfo();
				if (stationItem != null) {
					loadStationArrivals(stationItem);
				} else {
					lineInfoCard.setVisibility(View.GONE);
				}
			} else {
				lineInfoCard.setVisibility(View.GONE);
			}
		}
		return false;
	}

	@Override
	public void onInfoWindowClick(com.google.android.gms.maps.model.Marker marker) {
		StationView_Bean item = stationBalloons.get(marker);
		if (item != null) {
			StationInfo_Bean stationInfo = item.getStationInfo();
			if (stationInfo != null) {
				openSearchResult(searchHelper.toStationSearchBean(stationInfo));
			}
		}
	}

	// google map
	private void putStationBalloon(com.google.android.gms.maps.model.Marker marker, StationInfo_Bean stationInfo) {
		ViewGroup balloon = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.balloon_station_info, null);
		balloon.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		TextView nameText = balloon.findViewById(R.id.tv_name);
		TextView arsIdText = balloon.findViewById(R.id.tv_st_arsid);
		TextView nextStationText = balloon.findViewById(R.id.tv_next_name);

		String stationName = stationInfo.getBusStopName();
		nameText.setText(validator.isNotNullOrEmpty(stationName) ? stationName : "정보 없음");
		String arsId = stationInfo.getArsId();
		if (validator.isNotNullOrEmpty(arsId)) {
			arsIdText.setText("(" + arsId + ")");
			arsIdText.setVisibility(View.VISIBLE);
		} else {
			arsIdText.setText("");
			arsIdText.setVisibility(View.GONE);
		}
		String nextStation = stationInfo.getNextBusStop();
		if (validator.isNotNullOrEmpty(nextStation)) {
			nextStationText.setText(searchHelper.buildDirectionLabel(nextStation));
			nextStationText.setVisibility(View.VISIBLE);
		} else {
			nextStationText.setVisibility(View.GONE);
		}

		if (stationInfo != null) {
			stationBalloons.put(marker, new StationView_Bean(balloon, stationInfo));
		}
	}

	/**
	 * Same balloon layout as stations, but the next-stop text is shown as given, without the
	 * direction label.
	 */
	private void putBusBalloon(com.google.android.gms.maps.model.Marker marker, StationInfo_Bean stationInfo) {
		ViewGroup balloon = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.balloon_station_info, null);
		balloon.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		TextView nameText = balloon.findViewById(R.id.tv_name);
		TextView arsIdText = balloon.findViewById(R.id.tv_st_arsid);
		TextView nextStationText = balloon.findViewById(R.id.tv_next_name);

		String stationName = stationInfo.getBusStopName();
		nameText.setText(validator.isNotNullOrEmpty(stationName) ? stationName : "정보 없음");
		String arsId = stationInfo.getArsId();
		if (validator.isNotNullOrEmpty(arsId)) {
			arsIdText.setText("(" + arsId + ")");
			arsIdText.setVisibility(View.VISIBLE);
		} else {
			arsIdText.setText("");
			arsIdText.setVisibility(View.GONE);
		}
		String nextStation = stationInfo.getNextBusStop();
		if (validator.isNotNullOrEmpty(nextStation)) {
			nextStationText.setText(nextStation);
			nextStationText.setVisibility(View.VISIBLE);
		} else {
			nextStationText.setVisibility(View.GONE);
		}

		if (stationInfo != null) {
			busBalloons.put(marker, new StationView_Bean(balloon, stationInfo));
		}
	}

	/**
	 * Arrival lookup needs the stop id; without it the card is hidden instead.
	 */
	private void loadStationArrivals(StationInfo_Bean stationItem) {
		String stationId = stationItem.getBusStopId();

		if (validator.isNotNullOrEmpty(stationId)) {
			arrivalTask = new StationArrivalTask(activity, false, stationItem);
			arrivalTask.execute(new String[]{stationId});
		} else {
			lineInfoCard.setVisibility(View.GONE);
		}
	}

	/**
	 * The card only appears when at least one line passes the station.
	 */
	private void showArrivals(ArrayList<LineInfo_Bean> stationLines, StationInfo_Bean stationItem) {
		if (validator.hasItems(stationLines)) {
			displayArrivals(stationLines, stationItem);
		} else {
			lineInfoCard.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds a new arrival adapter for the station, sets the grid column count after layout,
	 * labels the card with the station name and then shows the card.
	 */
	private void displayArrivals(ArrayList<LineInfo_Bean> stationLines, StationInfo_Bean stationItem) {
		arrivalLineWidth = getResources().getDimensionPixelSize(R.dimen.station_arrival_line_width_size);
		arrivalLineSpacing = getResources().getDimensionPixelSize(R.dimen.station_arrival_line_spacing);

		arrivalAdapter = new LineInfoAdapter2(activity, R.layout.list_row_station_arrival_line, stationLines);

		arrivalGrid.setAdapter(arrivalAdapter);

		// Fired on layout; the column count is set once the grid has a width.
		arrivalGrid.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				if (arrivalAdapter.getColumnCount() == 0) {
					int columnNum = (int) Math.floor(arrivalGrid.getWidth() / (arrivalLineWidth + arrivalLineSpacing));
					if (columnNum > 0) {
						arrivalAdapter.setColumnCount(columnNum);
						arrivalGrid.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
				}
			}
		});
		arrivalAdapter.notifyDataSetChanged();
		String stationName = stationItem.getBusStopName();

		if (validator.isNotNullOrEmpty(stationName)) {
			// The station name is formatted by buildSectionLabel with a 1.1 size factor before
			// display.
			stationNameView.setText(searchHelper.buildSectionLabel(stationName, 1.1f));
			stationNameView.setVisibility(View.VISIBLE);
		} else {
			stationNameView.setVisibility(View.GONE);
		}
		lineInfoCard.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows or hides the error layout, with the retry button only when showRetry is true; the
	 * message text changes only when a non-empty message is given.
	 */
	private void showError(boolean showError, boolean showRetry, String errorMsg) {
		if (showError) {
			errorLayout.setVisibility(View.VISIBLE);

			if (showRetry) {
				retryButton.setVisibility(View.VISIBLE);
				setupRetry();
			} else {
				retryButton.setVisibility(View.GONE);
			}
		} else {
			errorLayout.setVisibility(View.GONE);
		}

		if (validator.isNotNullOrEmpty(errorMsg)) {
			errorMessage.setText(errorMsg);
		}
	}

	/**
	 * Retry repeats the remote request with a progress dialog; the listener is rebound on every
	 * error that offers retry.
	 */
	private void setupRetry() {
		retryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestLineInfo(true);
			}
		});
	}

	//	Start Favorite
	private void deleteFavorite(Search_Bean item) {
		// block clicks while the task runs
		favoriteCheck.setClickable(false);

		favoriteDeleteTask = new FavoriteDeleteTask(activity, true);
		favoriteDeleteTask.execute(new Search_Bean[]{item});
	}

	/**
	 * Re-enables the checkbox, notifies whatever listener ListenerHub currently holds on success,
	 * and then syncs the checkbox with stored state through setupFavorite.
	 */
	private void onDeleteResult(boolean success) {
		favoriteCheck.setClickable(true);

		if (success) {
			if (ListenerHub.getInstance().getListener() != null) {
				ListenerHub.getInstance().getListener().onResult();
			}
		} else {
			messageHelper.showToast(activity, "삭제 실패", Toast.LENGTH_SHORT);
		}

		// set button state
		setupFavorite();
	}

	/**
	 * The checkbox stays unclickable until onAddResult runs, which prevents a second add or delete
	 * while one is in progress.
	 */
	private void addFavorite(Search_Bean item) {
		// block clicks while the task runs
		favoriteCheck.setClickable(false);

		favoriteAddTask = new FavoriteAddTask(activity, true);
		favoriteAddTask.execute(new Search_Bean[]{item});
	}

	/**
	 * A non-null result means the insert worked; the returned bean becomes the current searchBean
	 * before the listener is notified.
	 */
	private void onAddResult(Search_Bean item) {
		favoriteCheck.setClickable(true);

		if (item != null) {
			searchBean = item;
			if (ListenerHub.getInstance().getListener() != null) {
				ListenerHub.getInstance().getListener().onResult();
			}
			messageHelper.showToast(activity, "등록 되었습니다.", Toast.LENGTH_SHORT);
		} else {
			messageHelper.showToast(activity, "등록 실패", Toast.LENGTH_SHORT);
		}

		// set button state
		setupFavorite();
	}

	//	End Favorite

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
	 * invalidateOptionsMenu makes onPrepareOptionsMenu run again, which also flips the list/map
	 * toggle as described there.
	 */
	private void enableEditMenu() {
		editMenuEnabled = true;
		invalidateOptionsMenu();
	}

	private void disableEditMenu() {
		editMenuEnabled = false;
		invalidateOptionsMenu();
	}

	/**
	 * true shows the station list and hides the map; false does the reverse.
	 */
	private void setMapMode(boolean list) {
		if (list) {
			listLayout.setVisibility(View.VISIBLE);
			mapLayout.setVisibility(View.GONE);
		} else {
			listLayout.setVisibility(View.GONE);
			mapLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Relies on onPrepareOptionsMenu flipping the toggle: while the map is visible, rebuilding the
	 * menu switches back to the list; from the list, back closes the screen.
	 */
	@Override
	public void onBackPressed() {
		// on the map, toggling the menu switches back to the list
		if (mapLayout.isShown()) {
			invalidateOptionsMenu();
		} else {
			finish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_act_station_list, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Sets toggle visibility from editMenuEnabled, then flips its state on every pass: an
	 * unchecked item becomes checked with the map-route icon and the list shown, a checked item
	 * becomes unchecked with the list icon and the map shown.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem menuButton = menu.findItem(R.id.edit_toggle);
		if (menuButton != null) {
			// Start Force enable/disable edit menu
			if (editMenuEnabled) {
				menuButton.setVisible(true);
			} else {
				menuButton.setVisible(false);
			}
			// End Force enable/disable edit menu

			if (menuButton.isChecked()) {
				menuButton.setIcon(R.drawable.ic_action_list);
				menuButton.setChecked(false);
				setMapMode(false);
			} else {
				menuButton.setIcon(R.drawable.ic_action_map_route);
				menuButton.setChecked(true);
				setMapMode(true);
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Up finishes the activity; the toggle flips between list and map the same way
	 * onPrepareOptionsMenu does, and other items go to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
			// Respond to the action bar's Up/Home button
			case android.R.id.home:
				finish();
				break;

			case R.id.edit_toggle:
				if (item.isChecked()) {
					item.setIcon(R.drawable.ic_action_list);
					item.setChecked(false);
					setMapMode(false);
				} else {
					item.setIcon(R.drawable.ic_action_map_route);
					item.setChecked(true);
					setMapMode(true);
				}
				break;

			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}
		return handled;
	}

	/**
	 * Pager adapter for the line station lists, one page per direction.
	 */
	public static class LinePagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * Position-to-fragment map for pages that are currently created; filled in getItem and
		 * instantiateItem, emptied in destroyItem.
		 */
		private SparseArray<Fragment> fragments = new SparseArray<Fragment>();

		private ArrayList<String> titles;
		private ArrayList<Bundle> pageArgs;
		private LineStationListFragment.OnStationClickListener selectListener;

		public LinePagerAdapter(FragmentManager fm, ArrayList<String> titles, ArrayList<Bundle> pageArgs, LineStationListFragment.OnStationClickListener selectListener) {
			super(fm);
			this.titles = titles;
			this.pageArgs = pageArgs;
			this.selectListener = selectListener;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			fragments.remove(position);
			super.destroyItem(container, position, object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Fragments restored by the FragmentManager come back through here without getItem, so
			// the click listener is set again on every instantiation.
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			fragments.put(position, fragment);
			((LineStationListFragment) fragment).setClickListener(selectListener);
			return fragment;
		}

		@Override
		public int getCount() {
			return pageArgs.size();
		}

		@Override
		public Fragment getItem(int position) {
			// New pages get their station list from the bundle at the same position.
			LineStationListFragment item = LineStationListFragment.newInstance(pageArgs.get(position));
			item.setClickListener(selectListener);
			fragments.put(position, item);
			return item;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles.get(position);
		}

	}

	// /////////////////////////////////////////////////////
	// Start of FavoriteAddTask
	// /////////////////////////////////////////////////////
	@SuppressWarnings("deprecation")
	private class FavoriteAddTask extends LoadingTask {
		@Override
		protected Object doWork(Context context, Object[] params) {
			return insertInBackground((Activity) context, (Search_Bean[]) params);
		}

		@Override
		protected void onResult(Context context, Object result) {
			handleInsertResult((Activity) context, (Search_Bean) result);
		}

		@Override
		protected void onBeforeRun(Context context) {
			beforeRun((Activity) context);
		}

		@Override
		protected void onAfterCancel(Context context) {
			afterCancel((Activity) context);
		}

		public FavoriteAddTask(Activity activity, boolean withProgress) {
			super(activity, withProgress);
		}

		protected void beforeRun(Activity activity) {
			super.onBeforeRun(activity);
		}

		/**
		 * The insert is skipped when the task is already cancelled, which yields null and a
		 * failure message.
		 */
		protected Search_Bean insertInBackground(Activity activity, Search_Bean... params) {
			Search_Bean item = params[0];

			Search_Bean retItem = null;
			if (!isCancelled()) {
				retItem = favoriteManager.insertFavorite(item);
			}

			return retItem;
		}

		protected void handleInsertResult(Activity activity, Search_Bean result) {
			onAddResult(result);
		}

		protected void afterCancel(Activity activity) {
			onAddResult(null);
			super.onAfterCancel(activity);
		}
	}

	// /////////////////////////////////////////////////////
	// End of FavoriteAddTask
	// /////////////////////////////////////////////////////

	// /////////////////////////////////////////////////////
	// Start of FavoriteDeleteTask
	// /////////////////////////////////////////////////////
	@SuppressWarnings("deprecation")
	private class FavoriteDeleteTask extends LoadingTask {
		@Override
		protected Object doWork(Context context, Object[] params) {
			return deleteInBackground((Activity) context, (Search_Bean[]) params);
		}

		@Override
		protected void onResult(Context context, Object result) {
			handleDeleteResult((Activity) context, (Boolean) result);
		}

		@Override
		protected void onBeforeRun(Context context) {
			beforeRun((Activity) context);
		}

		@Override
		protected void onAfterCancel(Context context) {
			afterCancel((Activity) context);
		}

		public FavoriteDeleteTask(Activity activity, boolean withProgress) {
			super(activity, withProgress);
		}

		protected void beforeRun(Activity activity) {
			super.onBeforeRun(activity);
		}

		/**
		 * Returns false without touching storage when the task was cancelled before the work
		 * started.
		 */
		protected Boolean deleteInBackground(Activity activity, Search_Bean... params) {
			Search_Bean item = params[0];

			boolean retItem = false;
			if (!isCancelled()) {
				retItem = favoriteManager.deleteFavorite(item);
			}

			return retItem;
		}

		protected void handleDeleteResult(Activity activity, Boolean result) {
			onDeleteResult(result);
		}

		protected void afterCancel(Activity activity) {
			onDeleteResult(false);
			super.onAfterCancel(activity);
		}
	}

	// /////////////////////////////////////////////////////
	// End of FavoriteDeleteTask
	// /////////////////////////////////////////////////////

	// /////////////////////////////////////////////////////
	// Start of StationArrivalTask
	// /////////////////////////////////////////////////////
	@SuppressWarnings("deprecation")
	private class StationArrivalTask extends LoadingTask {
		/**
		 * Kept from the constructor because the result callbacks need the station name for the
		 * card label.
		 */
		private StationInfo_Bean stationInfo;

		@Override
		protected Object doWork(Context context, Object[] params) {
			return queryArrivals((Activity) context, (String[]) params);
		}

		@Override
		protected void onResult(Context context, Object result) {
			handleArrivals((Activity) context, (ArrayList<LineInfo_Bean>) result);
		}

		@Override
		protected void onBeforeRun(Context context) {
			beforeRun((Activity) context);
		}

		@Override
		protected void onAfterCancel(Context context) {
			afterCancel((Activity) context);
		}

		public StationArrivalTask(Activity activity, boolean withProgress, StationInfo_Bean stationInfo) {
			super(activity, withProgress);
			this.stationInfo = stationInfo;
		}

		protected void beforeRun(Activity activity) {
			super.onBeforeRun(activity);
		}

		protected ArrayList<LineInfo_Bean> queryArrivals(Activity activity, String... params) {
			// The stop id passed by loadStationArrivals is the database lookup code.
			String stationCode = params[0];

			ArrayList<LineInfo_Bean> retItem = null;
			if (!isCancelled()) {
				// lines passing the station, from the local database
				retItem = lineDatabase.getLineInfosByCode(stationCode);
			}

			return retItem;
		}

		protected void handleArrivals(Activity activity, ArrayList<LineInfo_Bean> result) {
			showArrivals(result, stationInfo);
		}

		protected void afterCancel(Activity activity) {
			showArrivals(null, stationInfo);
			super.onAfterCancel(activity);
		}
	}

	// /////////////////////////////////////////////////////
	// End of StationArrivalTask
	// /////////////////////////////////////////////////////

	// /////////////////////////////////////////////////////
	// Start of BusLocationTask
	// /////////////////////////////////////////////////////
	@SuppressWarnings("deprecation")
	private class BusLocationTask extends LoadingTask {
		@Override
		protected Object doWork(Context context, Object[] params) {
			return fetchBusLocations((Activity) context, (String[]) params);
		}

		@Override
		protected void onResult(Context context, Object result) {
			handleBusLocations((Activity) context, (ArrayList<LineStationLocItem_Bean>) result);
		}

		@Override
		protected void onBeforeRun(Context context) {
			beforeRun((Activity) context);
		}

		public BusLocationTask(Activity activity, boolean withProgress) {
			super(activity, withProgress);
		}

		protected void beforeRun(Activity activity) {
			super.onBeforeRun(activity);
		}

		protected ArrayList<LineStationLocItem_Bean> fetchBusLocations(Activity activity, String... params) {
			String busLocationUrl = params[0];

			AppLog.logDebug(logTag, "GetBusLocationMapDataAsyncTask url : " + busLocationUrl);

			ArrayList<LineStationLocItem_Bean> retItems = null;
			if (!isCancelled()) {
				try {
					// Parse bus locations
					LineStationLocParser xmlParser = new LineStationLocParser();
					retItems = xmlParser.parseLineStationLocs(busLocationUrl);

				} catch (Exception e) {
					AppLog.logException(logTag, "GetBusLocationMapDataAsyncTask : ", e);
				}
			}

			return retItems;
		}

		protected void handleBusLocations(Activity activity, ArrayList<LineStationLocItem_Bean> result) {
			showBusMarkers(result);
		}

		@Override
		protected void onCancelled() {
			// A cancelled task draws nothing, since showBusMarkers ignores a null list.
			showBusMarkers(null);
			super.onCancelled();
		}
	}

	// /////////////////////////////////////////////////////
	// End of BusLocationTask
	// /////////////////////////////////////////////////////

	// /////////////////////////////////////////////////////
	// Start of PolylineTask
	// /////////////////////////////////////////////////////
	@SuppressWarnings("deprecation")
	private class PolylineTask extends LoadingTask {
		@Override
		protected Object doWork(Context context, Object[] params) {
			return fetchPolyline((Activity) context, (String[]) params);
		}

		@Override
		protected void onResult(Context context, Object result) {
			handlePolyline((Activity) context, (ArrayList<LatLng>) result);
		}

		@Override
		protected void onBeforeRun(Context context) {
			beforeRun((Activity) context);
		}

		public PolylineTask(Activity activity, boolean withProgress) {
			super(activity, withProgress);
		}

		protected void beforeRun(Activity activity) {
			super.onBeforeRun(activity);
		}

		protected ArrayList<LatLng> fetchPolyline(Activity activity, String... params) {
			String lineUrl = params[0];
			AppLog.logDebug(logTag, "GetPolyLineInfoDataAsyncTask url : " + lineUrl);

			ArrayList<LatLng> retItems = null;
			if (!isCancelled()) {
				try {
					// Async XML Parsing (PolyLine Info)
					LineList_Bean lineItems = new PolylineXmlParser().parsePolyline(lineUrl);
					if (lineItems != null) {
						ArrayList<LineStation_Bean> lineStations = lineItems.getStations();

						if (validator.isCollection(lineStations)) {
							retItems = new ArrayList<LatLng>();
							double lat = 0.0f;
							double lon = 0.0f;

							for (LineStation_Bean lineStation : lineStations) {
								lat = validator.parseDouble(lineStation.getLatitude());
								lon = validator.parseDouble(lineStation.getLongitude());
								// Points with a zero latitude or longitude are dropped; a point at
								// latitude 35.15 and longitude 0 is left out of the line.
								if (!(lat == 0.0f || lon == 0.0f)) {
									retItems.add(new LatLng(lat, lon));
								}
							}
						}
					}
				} catch (Exception e) {
					AppLog.logException(logTag, "GetPolyLineInfoDataAsyncTask : ", e);
				}
			}

			return retItems;
		}

		protected void handlePolyline(Activity activity, ArrayList<LatLng> result) {
			drawPolyline(result);
		}

		@Override
		protected void onCancelled() {
			drawPolyline(null);
			super.onCancelled();
		}
	}

	// /////////////////////////////////////////////////////
	// End of PolylineTask
	// /////////////////////////////////////////////////////

	// /////////////////////////////////////////////////////
	// Start of LineInfoTask
	// /////////////////////////////////////////////////////
	@SuppressWarnings("deprecation")
	private class LineInfoTask extends LoadingTask {
		@Override
		protected Object doWork(Context context, Object[] params) {
			return fetchLineInfo((Activity) context, (String[]) params);
		}

		@Override
		protected void onResult(Context context, Object result) {
			handleLineInfo((Activity) context, (LineInfo_Bean2) result);
		}

		@Override
		protected void onBeforeRun(Context context) {
			beforeRun((Activity) context);
		}

		public LineInfoTask(Activity activity, boolean withProgress) {
			super(activity, withProgress);
		}

		protected void beforeRun(Activity activity) {
			super.onBeforeRun(activity);
			isLineInfoLoading = true;
		}

		/**
		 * Database stations are required: without them the result is null and the screen shows a
		 * failure. If the remote parse fails, the result is built from the database stations
		 * alone, marked SUCCESS, with the station count as row count, e.g. 42 stations give row
		 * count "42".
		 */
		protected LineInfo_Bean2 fetchLineInfo(Activity activity, String... params) {
			String lineId = params[0];
			String lineUrl = params[1];

			AppLog.logDebug(logTag, "GetLineInfoDataAsyncTask url : " + lineUrl);

			LineInfo_Bean2 retItem = null;
			if (!isCancelled()) {
				ArrayList<LineStationLocItem_Bean> stationItems = lineDatabase.getLineStationLocations(lineId);

				// Async XML Parsing (Station Info)
				BusLocationXmlParser xmlParser = new BusLocationXmlParser();

				// The remote list is parsed even when the database returned no stations; that list
				// is then not used.
				Station_List_Bean list = xmlParser.parseBusLocations(lineUrl);

				if (stationItems != null) {
					if (list != null) {
						retItem = searchHelper.buildStationListResult(stationItems, list);
					} else {
						retItem = new LineInfo_Bean2();
						retItem.setStations(stationItems);
						retItem.setResultCode("SUCCESS");
						retItem.setRowCount(String.valueOf(stationItems.size()));
					}
				}
			}

			return retItem;
		}

		protected void handleLineInfo(Activity activity, LineInfo_Bean2 result) {
			onLineInfoLoaded(result);
		}

		@Override
		protected void onCancelled() {
			// A cancelled load goes through the same path as a failed one, clearing the loading
			// flag and showing the retry error.
			onLineInfoLoaded(null);
			super.onCancelled();
		}
	}

	// /////////////////////////////////////////////////////
	// End of LineInfoTask
	// /////////////////////////////////////////////////////
}
