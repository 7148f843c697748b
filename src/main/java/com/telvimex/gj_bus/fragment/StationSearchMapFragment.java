/*
 * Lets the user pick a bus station from a map. The map opens on the last saved position, or on a
 * city center if none is saved. A background task fetches the stations near that point, and each
 * station becomes a marker with its own balloon. Tapping a balloon, or its select button, hands
 * the station to the host activity through OnStationSelectedListener. The place search bar, the
 * current-location card and the user's own panning all recenter the map and search again.
 * apiClient is built in onActivityCreated, connected in onStart and disconnected in onStop, and
 * the map is requested in onResume.
 */
package com.telvimex.gj_bus.fragment;

import android.Manifest;
import android.app.Activity;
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
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.telvimex.GoogleMap_v2.InfoWindowElemTouchListener;
import com.telvimex.GoogleMap_v2.MapWrapperLayout;
import com.telvimex.GoogleMap_v2.TouchableMapFragment;
import com.telvimex.GoogleMap_v2.TouchableWrapper;
import com.telvimex.gj_bus.Activitys.Act_Personal_Item_Find;
import com.telvimex.gj_bus.Bean.GeoPoint;
import com.telvimex.gj_bus.Bean.StationInfo_Bean;
import com.telvimex.gj_bus.PrefsStore;
import com.telvimex.gj_bus.MapConstants;
import com.telvimex.gj_bus.R;
import com.telvimex.gj_bus.adapter.PlaceAutocompleteAdapter;
import com.telvimex.util.AppLog;
import com.telvimex.util.BusDataQuery;
import com.telvimex.util.CommonUtils;
import com.telvimex.util.LoadingTask;
import com.telvimex.util.LocationFinder;
import com.telvimex.util.NavigationHelper;
import com.telvimex.util.UiHelper;
import com.telvimex.View.Material_Dialogs.callback.DialogCallback;
import com.telvimex.View.Material_Dialogs.dialog.MaterialDialog;
import com.telvimex.View.PlaceSearchBar.ActivityResultHandler;
import com.telvimex.View.PlaceSearchBar.OnPlaceSelectedListener;
import com.telvimex.View.PlaceSearchBar.PlaceSearchBarBuilder;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 지도에서 정류장 검색
 *
 */

public class StationSearchMapFragment extends Fragment implements
		GoogleMap.OnInfoWindowClickListener,
		GoogleMap.OnMapClickListener,
		GoogleMap.OnMarkerClickListener,
		OnMapReadyCallback,
		TouchableWrapper.MapTouchListener, // 지도 터치 후 처리용 Custom
		DialogCallback,
		GoogleApiClient.OnConnectionFailedListener
{

	private static final String TAG = StationSearchMapFragment.class.getSimpleName();
	/**
	 * Host activity, cast in onActivityCreated. It is used for inflating views, showing dialogs
	 * and reading preferences, so it is null before that callback.
	 */
	private Act_Personal_Item_Find activity;

	private TouchableMapFragment mapFragment;
	/**
	 * Null until initMap or onMapReady sets it. Most map operations below return early or do
	 * nothing while it is null.
	 */
	private GoogleMap googleMap;
	/**
	 * Built with the Places GEO_DATA_API in onActivityCreated, which the framework runs before
	 * onStart calls connect(). The autocomplete adapter and the place-details request both use it.
	 */
	private GoogleApiClient apiClient;

	// View 모듈
	private View rootView;
    private RelativeLayout mainMapLayout;
	private MapWrapperLayout mapWrapper;
	private CardView myLocationCard;
    private FrameLayout searchBarContainer;
    /**
     * Builder for the place search bar. It shares apiClient and placesAdapter, and reports picks
     * to placeSelectListener.
     */
    private PlaceSearchBarBuilder searchBar;
    /**
     * Search bar view added to searchBarContainer. Its constraint text is saved and restored with
     * the instance state.
     */
    private ActivityResultHandler searchBarView;

	// Utility 객체
	private UiHelper toaster;			// Toaster 메세지 Helper
	private NavigationHelper mapUtils;	// Map에 필요한 Helper
	private CommonUtils validator;		// 입력값 검사 Helper
	private BusDataQuery stationApi;	// 버스데이터 API
	private PrefsStore prefs;				// 프리퍼런스 저장

	// Nearby Stations 검색
	private LatLng lastSearchLatLng;
	/**
	 * Most recently started nearby-station task. onDestroy cancels it if it has not finished.
	 */
	private NearbySearchTask nearbyTask;	// 주변 정류장(Nearby Stations) 검색 Task

	// 관련변수 설정
	private final String keyActivityAlive = "key_activity_alive";
	/**
	 * Bundle keys used by onSaveInstanceState; onActivityCreated reads activityAlive and
	 * previousZoomLevel back.
	 */
	private final String keyShowInfoWindow = "key_show_info_window";
	private final String keyIsZooming = "key_is_zooming";
	private final String keyPreviousZoomLevel = "key_previousZoomLevel";
	/**
	 * Zoom applied by showLocation on every recenter.
	 */
	private final float defaultZoom = 15.0f;
	/**
	 * Starts at 1200 and is set back to 1200 by showLocation. onUserMapInteraction recalculates it
	 * from the current map, and fetchStations reads whatever value it holds when the query runs.
	 */
	private double searchRadius = 1200;		// 주변 정류장 검색 반경
	/**
	 * True on a fresh creation, restored from state otherwise, and set false in onDestroy.
	 * locationHandler drops location results while it is false.
	 */
	private boolean activityAlive = false;
	/**
	 * Set in onMarkerClick from the marker's info-window state. Cleared by a map click and by each
	 * new search.
	 */
	private boolean showInfoWindow = false;
	/**
	 * While true, onUserMapInteraction does not search again.
	 */
	private boolean isZooming = false;
	private float previousZoomLevel = 15.0f;
	/**
	 * When true, the next user map interaction is consumed without searching, and the flag is
	 * cleared.
	 */
	private boolean skipCameraUpdate = false;
	private FragmentManager childFragmentManager;
	/**
	 * Static, so the static nested ErrorDialogFragment can clear it when its dialog closes. While
	 * it is true, onConnectionFailed ignores further failures.
	 */
	private static boolean resolvingError = false;

	// 지도 정보창(말풍선)
	private BalloonInfoAdapter balloonAdapter;
	/**
	 * Marker to balloon data. Station markers map to a holder; the location pin maps to null, so
	 * it gets the default contents and no selection callback.
	 */
	private HashMap<Marker, StationMarkerHolder> markerInfoMap;
	// 말풍선 버튼 터치
	private InfoWindowElemTouchListener balloonTouchListener = null;

    // GooglePlaceAutocomplete
	private PlaceAutocompleteAdapter placesAdapter;
	/**
	 * Ignores a null prediction or an empty place id. Otherwise it requests the place details
	 * asynchronously, and they arrive in placeDetailsCallback.
	 */
	private OnPlaceSelectedListener placeSelectListener = new OnPlaceSelectedListener() {
        @Override
        public void onPlaceSelected(AutocompletePrediction place) {
            if (place != null) {
                String placeId = place.getPlaceId();
                if (validator.isNotNullOrEmpty(placeId)) {
                    Places.GeoDataApi.getPlaceById(apiClient, placeId).setResultCallback(placeDetailsCallback);
                }
            }
        }
	};
	/**
	 * Releases the buffer on every path. On success, the first place is read before release
	 * because the Place is backed by the buffer. The map then recenters with a pin titled with the
	 * place name.
	 */
	private ResultCallback<PlaceBuffer> placeDetailsCallback = new ResultCallback<PlaceBuffer>() {
		@Override
		public void onResult(PlaceBuffer places) {
			if (!places.getStatus().isSuccess()) {
				places.release();
				return;
			} else if (places != null) {
                // Assumes a successful result holds at least one place.
                Place place = places.get(0);
                showLocation(true, place.getLatLng(), place.getName().toString());

				places.release();
			}
		}
	};

    /*=============================================================================================
     // Android LifeCycle
     *=============================================================================================*/

    public interface OnStationSelectedListener {
        /**
         * Implemented by the host activity. It receives the station picked from a balloon or from
         * its select button.
         */
        public void onMapStationSelected(StationInfo_Bean station);
    }
    /**
     * Public no-argument constructor, so the framework can recreate the fragment.
     */
    public StationSearchMapFragment() {}
	/**
	 * Runs before onActivityCreated. Without the listener cast here, notifyStationSelected would
	 * never reach the host.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// This makes sure that the container activity has implemented the callback interface.
		// If not, it throws an exception
		try {
            listener = (OnStationSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnStationMapItemSelectedListener");
		}
	}
    /**
     * Factory with no arguments; all setup happens in the lifecycle callbacks.
     */
    public static StationSearchMapFragment newInstance() {
        return new StationSearchMapFragment();
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public void onStart() {
		super.onStart();
		// apiClient already exists here, because it was built in onActivityCreated.
		apiClient.connect();
	}
	@Override
	public void onStop() {
		// Disconnects before super.onStop, mirroring connect in onStart.
		apiClient.disconnect();
		super.onStop();
	}
	@Override
	public void onResume()
	{
        super.onResume();
		// Runs on every resume. initMap only asks for the map again while googleMap is still null.
		initMap();
	}
	@Override
	public void onDestroy() {
		activityAlive = false;
		// cancel(true) may interrupt a running query. Through onAfterCancel, a cancelled task
		// still reports a null list to onStationsLoaded.
		if (nearbyTask != null && nearbyTask.getStatus() != AsyncTask.Status.FINISHED) {
			nearbyTask.cancel(true);
		}
		super.onDestroy();
	}

    @Override public void onAttach(Context context) {
        super.onAttach(context);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only inflates and looks up views here. The map, search bar and clients are set up in
		// onActivityCreated, once the activity exists.
		rootView = inflater.inflate(R.layout.fr_search_station_map, container, false);
		mainMapLayout = rootView.findViewById(R.id.layout_main_map);
		mapWrapper = rootView.findViewById(R.id.layout_map_wrapper);
		myLocationCard = rootView.findViewById(R.id.card_view_my_loc);
        searchBarContainer = rootView.findViewById(R.id.layout_search_bar);
		return rootView;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Order matters here. apiClient must be built before the autocomplete adapter and the
		// search bar, which both receive it. markerInfoMap must exist before any marker is added.
		super.onActivityCreated(savedInstanceState);
		apiClient = new GoogleApiClient.Builder(getContext())
				.addApi(Places.GEO_DATA_API)
				.addOnConnectionFailedListener(this)
				.build();

		activity = (Act_Personal_Item_Find) getActivity();
		validator = CommonUtils.getInstance();
		mapUtils = new NavigationHelper();
		toaster = new UiHelper(activity);
		stationApi = BusDataQuery.getInstance(activity);
        prefs = new PrefsStore();

		// Autocomplete suggestions are biased to MapConstants.cityBounds, and no filter is given.
		placesAdapter = new PlaceAutocompleteAdapter(activity, R.layout.list_row_search_places, apiClient, MapConstants.cityBounds, null);
		searchBar = new PlaceSearchBarBuilder(activity, apiClient, placesAdapter, placeSelectListener , 2);
        searchBar.initialize();
		searchBar.setMatchMode(ActivityResultHandler.MatchMode.CONTAINS);
		searchBarView = searchBar.getSearchView();
        searchBarView.setActivity(activity);
        searchBarContainer.addView(searchBarView);
        searchBarView.setupView();

		childFragmentManager = getChildFragmentManager();
		// After a recreation the child map fragment is reused. A new one is created and committed
		// only when none is attached to R.id.layout_map.
		mapFragment = (TouchableMapFragment) childFragmentManager.findFragmentById(R.id.layout_map);
		if (mapFragment == null) {
			mapFragment = TouchableMapFragment.newInstance(this);
			childFragmentManager.beginTransaction().replace(R.id.layout_map, mapFragment).commit();
		}
		// Created once per activity creation. googleMap.clear() removes markers but leaves this
		// map as it is.
		markerInfoMap = new HashMap<>();

		// 지금 액티비티가 제거된상태면 상태 복구
		if (savedInstanceState != null) {
			activityAlive = savedInstanceState.getBoolean(keyActivityAlive);
			previousZoomLevel = savedInstanceState.getFloat(keyPreviousZoomLevel, 15f);
			searchBarView.setConstraint(savedInstanceState.getString("SearchConstraint"));
		} else {
			activityAlive = true;
			previousZoomLevel = 15.0f;
		}
		// False on a fresh start. On restore it keeps a pending resolution from triggering a
		// second resolution attempt.
		resolvingError = savedInstanceState != null && savedInstanceState.getBoolean("resolving_error", false);

		// Initializes the Maps SDK so BitmapDescriptorFactory can be used. A failure is only
		// logged.
		try {
			MapsInitializer.initialize(activity.getApplicationContext());
		} catch (Exception x) {
			AppLog.logException(TAG, "MapsInitializer.initialize Error", x);
		}
	}

    /**
     * Returns null before onActivityCreated has run.
     */
    public ActivityResultHandler getSearchBarView() {
        return searchBarView;
    }

    /*=============================================================================================
     // 지도 초기화 및 설정
     *=============================================================================================*/

	private void initMap() {
		// Called on every resume; getMapAsync is requested until onMapReady has handed a map over,
		// also while getMap() still returns null.
		if (googleMap == null) {
			googleMap = mapFragment.getMap();
			mapFragment.getMapAsync(this);
		}
	}

	@Override
	public void onMapReady(GoogleMap gmap) {
		// A null map ends with a toast, and no listeners or markers are set up.
		if (gmap != null) {
			googleMap = gmap;

			//커스텀 말풍선 레이아웃
			mapWrapper.init(googleMap, mapUtils.dpToPx(activity,58f + 1f));

			// Built-in controls are turned off. The my-location button is replaced by
			// myLocationCard.
			googleMap.getUiSettings().setZoomControlsEnabled(false);
			googleMap.getUiSettings().setMapToolbarEnabled(false);
			googleMap.getUiSettings().setCompassEnabled(false);
			googleMap.getUiSettings().setRotateGesturesEnabled(false);
			googleMap.getUiSettings().setMyLocationButtonEnabled(false);

			// Marker-click and info-window listeners are attached later, in addStationMarkers,
			// once there are station markers.
			googleMap.setOnMapClickListener(this);		// 지도 클릭 리스너
			if (googleMap != null) {
				// Recenters on the saved or default location and wires the current-location card.
				moveToLastLocation();
			}
		}
		else {
			toaster.showToast(activity, "GooglePlay Services Not Available", Toast.LENGTH_SHORT);
		}
	}



	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Dereferences searchBarView, so it must only run after onActivityCreated has created it.
		outState.putString("SearchConstraint", searchBarView.getConstraint());
		outState.putBoolean("resolving_error", resolvingError);
		outState.putBoolean(keyActivityAlive, activityAlive);
		outState.putBoolean(keyShowInfoWindow, showInfoWindow);
		outState.putBoolean(keyIsZooming, isZooming);
		outState.putFloat(keyPreviousZoomLevel, previousZoomLevel);

		super.onSaveInstanceState(outState);
	}

	/*=============================================================================================
	 // 클래스 Implements
     *=============================================================================================*/

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Google Play Services 연결 오류 처리 (이미 처리 중이면 무시)
        if (!resolvingError) {
            // A resolvable error starts the resolution activity with request code 1001, the same
            // code the error dialog uses. If that intent fails to send, it reconnects.
            if (connectionResult.hasResolution()) {
                try {
                    resolvingError = true;
                    connectionResult.startResolutionForResult(getActivity(), 1001);
                } catch (IntentSender.SendIntentException e) {
                    // 해결 인텐트 전송 실패 시 다시 연결 시도
                    apiClient.connect();
                }
            } else {
                // 해결할 수 없는 오류는 오류 다이얼로그로 알림
                showErrorDialog(connectionResult.getErrorCode());
                // Set after showing the dialog. ErrorDialogFragment.onDismiss clears it again.
                resolvingError = true;
            }
        }
    }
	@Override
	public boolean onMarkerClick(Marker marker) {
		// Records whether the balloon was already open before this tap. Returning false keeps the
		// map's default action, which centers on the marker and opens its info window.
		showInfoWindow = marker.isInfoWindowShown();
		return false;
	}
	/**
	 * Trace: skipCameraUpdate true consumes this call. With no earlier search, the camera target
	 * is searched at once. Otherwise the radius is recomputed and isWithinSearchDistance decides
	 * whether to search.
	 */
	@Override
	public void onUserMapInteraction() {
		// 사용자의 지도 조작 후 주변 정류장 재검색
		if (!isZooming) {
			if (googleMap != null) {
				if (skipCameraUpdate) {
					skipCameraUpdate = false;
					return;
				}
				LatLng latlng = googleMap.getCameraPosition().target;
				if (latlng != null) {

					// The previous radius is passed in along with the current map. The result is
					// what the next background query uses.
					searchRadius = mapUtils.calcSearchDistance(googleMap, searchRadius);

					// 마지막 검색 위치에서 충분히 벗어난 경우에만 정류장 재검색
					if (lastSearchLatLng != null) {
						if (mapUtils.isWithinSearchDistance(searchRadius, lastSearchLatLng, latlng)) {
							searchAt(latlng);
						}
					}
					else {
						// The first interaction after no search at all always searches.
						searchAt(latlng);
					}
				}
			}
		}
	}
	@Override
	public void onInfoWindowClick(final Marker marker) {
		// Only station markers have a holder. The location pin maps to null, so tapping its window
		// reports nothing.
		StationMarkerHolder markerHolder = markerInfoMap.get(marker);
		if (markerHolder != null) {
			notifyStationSelected(markerHolder.getStation());
		}
	}
	/**
	 * Ties a station to its inflated balloon layout and the touch listener of its select button.
	 */
	private class StationMarkerHolder {
		private ViewGroup layout;
		private StationInfo_Bean station;
		private InfoWindowElemTouchListener touchListener;
		public StationMarkerHolder(ViewGroup layout, StationInfo_Bean station, InfoWindowElemTouchListener touchListener) {
			this.layout = layout;
			this.station = station;
			this.touchListener = touchListener;
		}
		public ViewGroup getLayout() {
			return this.layout;
		}
		public StationInfo_Bean getStation() {
			return this.station;
		}
	}
	/**
	 * Builds one balloon per station and stores it in markerInfoMap. BalloonInfoAdapter returns
	 * that layout when the marker's window opens.
	 */
	private void addSelectedStationMarker(Marker marker, final StationInfo_Bean station) {
		ViewGroup layout = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.balloon_selected_station_info, null);
		TextView tvName = layout.findViewById(R.id.tv_name);
		TextView tvArsId = layout.findViewById(R.id.tv_st_arsid);
		TextView tvNextName = layout.findViewById(R.id.tv_next_name);
		Button btnSelect = layout.findViewById(R.id.btn_station_select);

		// 정류장 정보 설정
		String stName = station.getBusStopName();
		// An empty or null name shows the fallback text instead.
		tvName.setText(!validator.isNotNullOrEmpty(stName) ? "정보 없음" : stName);
		String stArsId = station.getArsId();
		// A non-empty id such as "12345" shows as "(12345)". An empty one hides the view.
		if(validator.isNotNullOrEmpty(stArsId)) {
			tvArsId.setText("(" + stArsId + ")");
			tvArsId.setVisibility(View.VISIBLE);
		} else {
			tvArsId.setText("");
			tvArsId.setVisibility(View.GONE);
		}
		String stNextName = station.getNextBusStop();
		if (validator.isNotNullOrEmpty(stNextName)){
			// The next-stop row is shown only when a next stop is known, with its text built by
			// buildDirectionLabel.
			tvNextName.setText(mapUtils.buildDirectionLabel(stNextName));
			tvNextName.setVisibility(View.VISIBLE);
		} else
			tvNextName.setVisibility(View.GONE);

		// 터치리스너 설정
		balloonTouchListener = new InfoWindowElemTouchListener(btnSelect,
				getResources().getDrawable(R.drawable.round_rect_balloon_btn_default),
				getResources().getDrawable(R.drawable.round_rect_balloon_btn_press)
		) {
			// Fires only after InfoWindowElemTouchListener confirms a click on the select button,
			// and reports this station.
			@Override protected void onClickConfirmed(View v, Marker clickedMarker) {
				notifyStationSelected(station);
			}
		};
		// Info windows are drawn as images, so a plain click listener on the button would never
		// fire. MapWrapperLayout forwards touches to this listener instead.
		btnSelect.setOnTouchListener(balloonTouchListener);
		// Binds the listener to its marker, so the wrapper can match a touch to the right balloon.
		balloonTouchListener.setMarker(marker);


		// 터치 이벤트위해 리스너 연결 및 Map<마커, 정거장&버튼뷰> 연결
		if (station != null) {
			// The holder keeps the station with its layout, so onInfoWindowClick and the adapter
			// can find both from the marker.
			markerInfoMap.put(marker, new StationMarkerHolder(layout, station, balloonTouchListener));
		}
	}

	/*=============================================================================================
	 // 이전에 저장되었던 장소와 주변 정류장 띠우기
     *=============================================================================================*/

	private void moveToLastLocation() {
        // A stored coordinate of 0 counts as "no saved location". For example, latitude 0 with
        // longitude 127 still falls back to MapConstants.cityCenter, because the test requires
        // both to be non-zero. Neither branch drops a pin, since fromDevice is false.
        GeoPoint lastPos = prefs.getStationLocation(activity);
		LatLng lastLatLng = new LatLng(lastPos.getLatitude(), lastPos.getLongitude());

		AppLog.logDebug(TAG, " >> " + lastLatLng.latitude + " / " +lastLatLng.longitude);

		// 저장된 최근 위치가 있으면 그곳으로, 없으면 기본 위치로 이동
		if(lastLatLng.latitude != 0 && lastLatLng.longitude != 0) {
			showLocation(false, lastLatLng, "최근위치");
		} else {
			showLocation(false, MapConstants.cityCenter, "광주광역시");
		}

		// 현재위치 버튼
		setupMyLocationButton();
	}
	/**
	 * The click handler is set once the map is ready, so the card does nothing before that.
	 */
	private void setupMyLocationButton() {
		myLocationCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onMyLocationClicked();
			}
		});
	}
	/**
	 * Only a stored "Y" skips the consent dialog. Any other value, including "N" after a refusal,
	 * shows dialog 13 again.
	 */
	private void onMyLocationClicked() {
		// 위치 정보 사용 동의 여부 확인
		if (prefs.getGeolocationShown(activity).equalsIgnoreCase("Y")) {
			requestLocationPermission();
		}
		else {
			showLocationDialog(13);
		}
	}
	/**
	 * Asks for the permission with request code 13 when a rationale should be shown, otherwise
	 * with 12. If the permission is already granted, or on releases before M, it looks up the
	 * location directly.
	 */
	private void requestLocationPermission() {
		// 1. 마쉬멜로 이상 부터 어플 위치정보 권한 명시적으로 받아야함.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// 1-1) 권한이 아직 허용되지 않은 경우
			if (activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
					!= PackageManager.PERMISSION_GRANTED) {
				// 1-2) 이전에 거절한 적이 있는 경우
				if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
					requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
							13);
				} else {
					requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
							12);
				}
			} else {
				findCurrentLocation();
			}
		}
		// 2. 마쉬멜로 미만에서는 설치 시 권한이 부여되므로 바로 접근하면 됨.
		else {
			findCurrentLocation();
		}
	}
	/**
	 * An empty grantResults, for example from a cancelled request, counts as a denial. Code 12
	 * shows a "granted" toast before looking up the location; code 13 looks it up without a toast.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 12: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Toast.makeText(activity, "권한 사용이 허용되었습니다.", Toast.LENGTH_SHORT).show();
					findCurrentLocation();
				} else {
					Toast.makeText(activity, "권한 사용 동의 후 이용 가능합니다.", Toast.LENGTH_SHORT).show();
				}
				break;
			}
			case 13: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					findCurrentLocation();
				} else {
					Toast.makeText(activity, "권한 사용 동의 후 이용 가능합니다", Toast.LENGTH_SHORT).show();
				}
				break;
			}
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
	/**
	 * The type codes match showLocationDialog. Retry on 12 goes through the consent check again.
	 * Agreeing on 13 stores "Y" first, so later taps skip the consent dialog.
	 */
	@Override
	public void onPositiveButtonClicked(int type) {
		switch (type) {
			case 12:
				onMyLocationClicked();
				break;
			case 13:
				prefs.setGeolocationShown(activity, "Y");
				requestLocationPermission();
				break;
			default:
				break;
		}
	}
	/**
	 * Refusing consent stores "N". The next tap on the card shows the consent dialog again.
	 */
	@Override
	public void onNegativeButtonClicked(int type) {
		switch (type) {
			/* 접근권한 거부 */
			case 13:
				prefs.setGeolocationShown(activity, "N");
				break;
		}
	}
	/**
	 * Only dialog 12 has a neutral button. It opens the system location-source settings.
	 */
	@Override
	public void onNeutralButtonClicked(int type) {
		switch (type) {
			case 12:
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				if (intent != null) {
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					activity.startActivity(intent);
				}
				break;
		}
	}

	/*=============================================================================================
	 // 현재 위치 정보 요청
     *=============================================================================================*/

	private void findCurrentLocation() {
		// (1) 위치 찾는동안 로딩 다이얼로그 표시
		if (rootView.isShown()) {
			// The loading dialog appears only while the fragment's view is on screen.
			showLoadingDialog();
		}

		// (2) 위치 정보 찾기 -> 실패 시 위치정보 안내 Dialog
		if (!new LocationFinder().requestLocation(activity, locationListener)) {
			// A false return means the lookup could not start. The loading dialog is closed and
			// the retry/settings dialog is shown.
			dismissLoadingDialog();
			showLocationDialog(12);
		}
	}
	/**
	 * Packs the result into a Bundle and posts it to locationHandler, so the map and dialog work
	 * runs on that handler's thread. A null location is sent as "location_error".
	 */
	public LocationFinder.LocationCallback locationListener = new LocationFinder.LocationCallback() {
		@Override
		public void onLocation(Location location) {

			Bundle bundle = new Bundle();
			if (location != null) {
				double[] myLocInfo = new double[]{location.getLatitude(), location.getLongitude()};
				bundle.putString("location_find_result", "location_success");
				bundle.putDoubleArray("key_location_value", myLocInfo);
			}
			else {
				bundle.putString("location_find_result", "location_error");
			}
			Message msg = locationHandler.obtainMessage();
			msg.setData(bundle);
			locationHandler.sendMessage(msg);
		}
	};
	/**
	 * Always closes the loading dialog first. When the fragment is not alive, the result is
	 * dropped. A success with a zero coordinate is handled like a failure and shows dialog 12.
	 */
	private Handler locationHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 2. 현재위치 반환 성공/실패 처리
			Bundle bundle = msg.getData();
			String curLocStatus = bundle.getString("location_find_result");
			dismissLoadingDialog();
			if (activityAlive) {

				if(curLocStatus.equals("location_success")) {

					double[] myLocInfo = bundle.getDoubleArray("key_location_value");
					double latitude = myLocInfo[0];
					double longitude = myLocInfo[1];
					if (latitude != 0 && longitude != 0) {
						LatLng nowLatlng = new LatLng(myLocInfo[0], myLocInfo[1]);
						showLocation(true, nowLatlng, "현재위치");
					} else {
						showLocationDialog(12);
					}
				}
				else if(curLocStatus.equals("location_error")) {
					showLocationDialog(12);
					// 2-2) 실패 처리
				}
				else {
					showLocationDialog(12);
				}
			}
		}
	};

	/**
	 * The type code is also the request code and target code, so the user's choice comes back
	 * through onPositiveButtonClicked, onNegativeButtonClicked and onNeutralButtonClicked with the same value. Codes
	 * other than 12 and 13 show nothing.
	 */
	private void showLocationDialog(final int typeCode) {
		switch (typeCode) {
			case 12: // 현재 위치를 찾지 못한 경우 -> 재시도 또는 설정으로
				// The dialog is hosted by the activity's fragment manager. setTargetFragment with
				// the same code routes its buttons back to this fragment's DialogCallback methods.
				MaterialDialog.createBuilder(activity, activity.getSupportFragmentManager())
						.setTitle("안내")
						.setMessage("현재 위치를 찾을수 없습니다.\n\n『위치 정보 환경』을 확인 후 다시 시도해 주십시요.")
						.setCancelable(true)
						.setPositiveButtonText("다시 시도")
						.setNegativeButtonText("취소")
						.setNeutralButtonText("설정변경")
						.setTargetFragment(this, 12)
						.setRequestCode(12)
						.show();
				break;

			case 13: // 위치 정보 사용 동의 요청
				// This dialog has no neutral button, so only positive and negative results arrive
				// for code 13.
				MaterialDialog.createBuilder(activity, activity.getSupportFragmentManager())
						.setTitle("위치 정보 사용 동의")
						.setMessage("『" + getResources().getString(R.string.app_name) + "』에서\n현재 위치 정보를 사용하고자 합니다.")
						.setCancelable(true)
						.setPositiveButtonText("동의")
						.setNegativeButtonText("동의 안함")
						.setTargetFragment(this, 13)
						.setRequestCode(13)
						.show();
				break;
		}
	}

	/*=============================================================================================
     // 지정 위치 표시 및 주변 정류장 검색
	 *=============================================================================================*/

	private void showLocation(boolean fromDevice, LatLng latlng, String markerTitle) {
		// Clears every marker, resets the radius to 1200, animates to the point at defaultZoom,
		// and adds a red pin only when fromDevice is true. It then searches around the point and
		// saves it as the next start location.
		if (googleMap != null) {

			googleMap.clear();

			// 탐색할 반경 초기화 -> 확대,이동에 따라 조정될 값 default로 변경
			searchRadius = 1200;

			// Map exceptions from the camera or marker steps are swallowed, so the search and the
			// save below still run.
			try {

				CameraPosition cameraPosition = new CameraPosition.Builder()
						.target(latlng)				// 좌표 설정 (중앙)
						.zoom(defaultZoom)
						.build();

				googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

				if (fromDevice) {
					MarkerOptions options = new MarkerOptions();
					options.position(latlng);
					options.title(markerTitle);
					options.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin_red));
					// The pin gets a null holder in markerInfoMap, so it keeps the default info
					// window.
					prepareInfoWindow(googleMap.addMarker(options));
				}
			} catch (Exception e) {
				// intermittent map buggy exceptions can be ignored
			}
			startNearbySearch(latlng);
            prefs.saveStationLocation(activity, new GeoPoint(latlng.latitude, latlng.longitude));
		}
	}
	/**
	 * Fills the name from the marker title and the next-stop row from the snippet, hiding empty
	 * ones. It then registers the marker with no holder.
	 */
	private void prepareInfoWindow(Marker marker) {
		ViewGroup layout = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.balloon_station_info, null);
		TextView tvName = layout.findViewById(R.id.tv_name);
		TextView tvNextName = layout.findViewById(R.id.tv_next_name);

		String mpName = marker.getTitle();
		if (validator.isNotNullOrEmpty(mpName)) {
			tvName.setVisibility(View.VISIBLE);
			tvName.setText(mpName);
		} else
			tvName.setVisibility(View.GONE);

		String nearStName = marker.getSnippet();
		if (validator.isNotNullOrEmpty(nearStName)) {
			tvNextName.setVisibility(View.VISIBLE);
			tvNextName.setText(nearStName);
		} else
			tvNextName.setVisibility(View.GONE);

		markerInfoMap.put(marker, null);
	}

	// 	search at a coordinate
	private void searchAt(LatLng latlng){
		// Clears the pin and the old station markers before the new results arrive.
		if(googleMap!=null){
			googleMap.clear();
			startNearbySearch(latlng);
		}
	}
	//	search nearby
	private void startNearbySearch(LatLng latlng){
		// A null point, or one with either coordinate 0, starts nothing and leaves
		// lastSearchLatLng as it was. Otherwise the point is recorded before the task runs, so it
		// is the reference for the next distance check.
		if(latlng==null){return;}
		double latitude = latlng.latitude;
		double longitude = latlng.longitude;
		if(latitude!=0 && longitude!=0){
			if(showInfoWindow){
				showInfoWindow = false;
			}
			lastSearchLatLng = latlng;
            nearbyTask = new NearbySearchTask(this.getActivity(), true);
            nearbyTask.execute(new Double[]{latitude, longitude});
		}
	}
	//	컨트롤 돌아오면, 정류장 데이터 표시
	private void onStationsLoaded(ArrayList<StationInfo_Bean> stations)
	{
		// A list that fails isCollection gives the failure toast only while the map layout is on
		// screen. A valid but empty list adds no markers and shows no message.
		if(!validator.isCollection(stations))
		{/* 정류장 검색 실패 Toast 처리 */
			if(mainMapLayout!=null && mainMapLayout.isShown())
				toaster.showCenteredToast(activity, "검색에 실패하였습니다.", Toast.LENGTH_SHORT);
		}
		else if (validator.hasItems(stations))
		{
			addStationMarkers(stations);
		}
	}
	// Show markers on google maps
	private void addStationMarkers(ArrayList<StationInfo_Bean> stations) {
		// Stations without both coordinates are skipped. The coordinate strings are trimmed before
		// parsing, so " 35.1 " parses as 35.1.
		if (googleMap == null)
			return;
		int size = stations.size();
		for (int i = 0; i < size; i++) {
            StationInfo_Bean station = stations.get(i);
			if (station != null && validator.isNotNullOrEmpty(station.getLatitude()) && validator.isNotNullOrEmpty(station.getLongitude())) {
				LatLng latlng = new LatLng(
						Double.parseDouble(station.getLatitude().trim()),	// lat
						Double.parseDouble(station.getLongitude().trim()) );	// lng
				try {
					MarkerOptions options = new MarkerOptions();
					options.position(latlng);
					options.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_busstop_blue));
					addSelectedStationMarker(googleMap.addMarker(options), station);

				} catch (Exception e) {
					// intermittent map buggy exceptions can be ignored
				}
			}

		}
		// 지도 말풍선 뷰 연결
		balloonAdapter = new BalloonInfoAdapter(mapWrapper, markerInfoMap);
		googleMap.setInfoWindowAdapter(balloonAdapter);

		// 지도 리스너 연결
		googleMap.setOnInfoWindowClickListener(this);	// 말풍선 클릭 리스너
		googleMap.setOnMapClickListener(this);		// 지도 일반 클릭 리스너
		googleMap.setOnMarkerClickListener(this);			// 마커 클릭 리스너
	}
	/**
	 * Returning null from getInfoWindow keeps the map's default frame and asks getInfoContents for
	 * the inside. A null from getInfoContents falls back to the default title and snippet.
	 */
	private class BalloonInfoAdapter implements GoogleMap.InfoWindowAdapter {
		private MapWrapperLayout mapWrapper;
		private HashMap<Marker, StationMarkerHolder> markerInfo;

		public BalloonInfoAdapter(MapWrapperLayout wrapper, HashMap<Marker, StationMarkerHolder> markerInfo) {
			this.mapWrapper = wrapper;
			this.markerInfo = markerInfo;
		}

		@Override
		public View getInfoWindow(Marker marker) {
			return null;
		}
		@Override
		public View getInfoContents(Marker marker) {
			View layout = null;
			StationMarkerHolder holder = markerInfo.get(marker);
			if (holder != null) {
				layout = holder.getLayout();
				if (layout != null) {
					// Registers the open balloon with the wrapper, so touches on it reach the
					// button's listener.
					mapWrapper.setMarkerWithInfoWindow(marker, layout);
					// the map wrapper has a way of applying touch event to
					// marker info windows to help us with onClick on the info window.
					// Otherwise, the map fragment takes all touch events.
				}
			}
			return layout;
		}
	}
	// 지도 클릭 이벤트
	@Override
	public void onMapClick(LatLng point) {
		// Any tap on empty map clears the flag recorded in onMarkerClick.
		if (showInfoWindow)
			showInfoWindow = false;
	}

	/**
	 * Public and static, so the framework can recreate it. The error code travels in the
	 * "dialog_error" argument, and the Play services error dialog uses request code 1001.
	 */
	public static class ErrorDialogFragment extends DialogFragment {
		// 오류 다이얼로그를 표시하기 위한 다이얼로그 프래그먼트

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			Bundle args = getArguments();
			int errorCode = args.getInt("dialog_error");
			return GoogleApiAvailability.getInstance().getErrorDialog(getActivity(), errorCode, 1001);
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			// Clearing the flag lets the next connection failure be handled again.
			resolvingError = false;
			dialog.dismiss();
		}
	}
	/**
	 * Shown through the activity's fragment manager with the tag "errordialog".
	 */
	private void showErrorDialog(int errorCode) {
		// 다이얼로그 프래그먼트를 사용하여 오류 다이얼로그를 표시합니다.
		ErrorDialogFragment dialogFragment = new ErrorDialogFragment();
		// 오류 코드를 프래그먼트로 전달합니다.
		Bundle args = new Bundle();
		args.putInt("dialog_error", errorCode);
		dialogFragment.setArguments(args);
		dialogFragment.show(activity.getSupportFragmentManager(), "errordialog");
	}

	/**
	 * Closes progressDialog only if it exists and is showing, so extra dismiss requests do
	 * nothing.
	 */
	private Handler dismissHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	};

	// 로딩 다이얼로그
	private Dialog progressDialog;
	/**
	 * Each call builds a new cancelable dialog and replaces the progressDialog reference.
	 */
	private void showLoadingDialog() {
		View progressView = activity.getLayoutInflater().inflate(R.layout.progress_av_loading, null);
		TextView txtMessage = progressView.findViewById(R.id.tv_message);
		txtMessage.setText(activity.getResources().getString(R.string.str_search_loc_loading));
		txtMessage.setVisibility(View.VISIBLE);

		progressDialog = new Dialog(activity, android.R.style.Theme_Translucent);
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressDialog.setContentView(progressView);
		progressDialog.setCancelable(true);
		progressDialog.show();
	}
	/**
	 * Dismissal goes through a message, so it happens on dismissHandler's thread after the current
	 * callback returns, not inside this call.
	 */
	private void dismissLoadingDialog() {
		dismissHandler.sendEmptyMessage(0);
	}

	private OnStationSelectedListener listener;
	/**
	 * Does nothing for a null station or when no listener was attached.
	 */
	private void notifyStationSelected(StationInfo_Bean station) {
		if (station != null && listener != null) {
			listener.onMapStationSelected(station);
		}
	}

	/**
	 * 주변 정류장(Nearby Stations) 검색 Task 클래스
	 */
    private class NearbySearchTask extends LoadingTask {
        /**
         * Routes the LoadingTask hooks to the helpers below. The flag passed as true asks
         * LoadingTask to show its dialog.
         */
        public NearbySearchTask(Activity activity, boolean showDialog) {
            super(activity, showDialog);
        }
		@Override
		protected Object doWork(Context context, Object[] params) {
            return fetchStations((Activity) context, (Double[]) params);
        }
		@Override
		protected void onResult(Context context, Object data) {
			deliverStations((Activity) context, (ArrayList) data);
		}
		@Override
		protected void onBeforeRun(Context context) {
            beforeSearch((Activity) context);
		}
		@Override
		protected void onAfterCancel(Context context) {
			afterSearch((Activity) context);
		}

		/* 검색 시작 전 처리 */
		protected void beforeSearch(Activity activity) {
			// Keeps LoadingTask's default pre-run behavior.
			super.onBeforeRun(activity);
		}

		/* 주변 정류장 검색 수행 */
        protected ArrayList<StationInfo_Bean> fetchStations(Activity activity, Double... params) {
			double latitude = params[0];
			double longitude = params[1];
            // Returns null when the task is already cancelled. The query uses the searchRadius
            // value current at that moment, not the one current when the task started.
            return !isCancelled() ? stationApi.getNearbyStations(latitude, longitude, searchRadius) : null;
		}

		/* 반환된 검색 결과 처리 */
        protected void deliverStations(Activity activity, ArrayList<StationInfo_Bean> stations) {
			onStationsLoaded(stations);
		}

		protected void afterSearch(Activity activity) {
            onStationsLoaded(null);
			// Reports a null list first, then runs LoadingTask's own cancel handling.
			super.onAfterCancel(activity);
		}
	}
}
