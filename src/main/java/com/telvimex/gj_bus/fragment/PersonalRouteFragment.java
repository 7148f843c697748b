package com.telvimex.gj_bus.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.telvimex.gj_bus.Bean.ArrivalInfo_Item_Bean;
import com.telvimex.gj_bus.Bean.ArrivalResult_Bean;
import com.telvimex.gj_bus.Bean.Personal_Route_Title_Bean;
import com.telvimex.gj_bus.Bean.Search_Bean;
import com.telvimex.gj_bus.R;
import com.telvimex.gj_bus.parser.ArrivalXmlParser;
import com.telvimex.util.AppLog;
import com.telvimex.util.CommonUtils;
import com.telvimex.util.LoadingTask;
import com.telvimex.util.NavigationHelper;
import com.telvimex.util.UiHelper;

import java.util.ArrayList;

/**
 * Shows live arrivals for a saved route, one tab per Search_Bean. All tabs share one arrival card,
 * which is rebound on each tab change. The first request fills the first slot, and its result
 * starts a second request for the bus after it.
 */
public class PersonalRouteFragment extends Fragment implements TabHost.OnTabChangeListener {

	/**
	 * The keys must match the ones read in onCreateView. The data travels in the arguments Bundle,
	 * so it is restored when the fragment is recreated.
	 */
	public static PersonalRouteFragment newInstance(Personal_Route_Title_Bean route, ArrayList<Search_Bean> items) {
		PersonalRouteFragment fragment = new PersonalRouteFragment();
		Bundle args = new Bundle();
		args.putParcelable("key_personal_title", route);
		args.putParcelableArrayList("key_search_items", items);
		fragment.setArguments(args);
		return fragment;
	}

	// ================== 멤버 변수 ==================
	private Activity activity;                          // 현재 Activity 참조
	private CommonUtils checker;                        // 문자열 및 유틸 클래스
	private UiHelper lineColors;               // 노선 색상/아이콘 헬퍼
	private NavigationHelper routeHelper;      // 이동 및 공통 로직 헬퍼

	private View rootView;                              // 최상단 Fragment 루트 View
	private LinearLayout contentLayout;                 // 컨텐츠가 들어가는 레이아웃
	private Button editButton;                          // 편집 버튼
	private TabHost tabHost;                            // 탭 구성을 위한 TabHost
	private ImageView registerButton;                   // 정보 등록 버튼

	private View arrivalView;                           // 도착 정보 View 전체 컨테이너
	private LinearLayout titleLayout;                   // 노선 타이틀 레이아웃
	private TextView titleText;                         // 노선명
	private TextView subtitleText;                      // 서브 노선명

	private FrameLayout firstView;                      // 첫 번째 도착 bus View 컨테이너
	private LinearLayout firstInfo;                     // 현재 도착 bus 정보 레이아웃
	private TextView firstMinutes;                      // 첫 번째 도착 시간(분)
	private TextView firstStation;                      // 현재 도착 bus 위치
	private TextView firstStationNum;                   // 현재 도착 bus 정류장 정보
	private TextView firstNotice;                       // 현재 도착 bus 없음 메시지

	private FrameLayout secondView;                     // 두 번째 도착 bus View 컨테이너
	private LinearLayout secondInfo;                    // 다음 도착 bus 정보 레이아웃
	private TextView secondMinutes;                     // 두 번째 도착 시간(분)
	private TextView secondStation;                     // 다음 도착 bus 위치
	private TextView secondStationNum;                  // 다음 도착 bus 정류장 정보
	private TextView secondNotice;                      // 다음 bus 없음 메시지
	private TextView refreshTime;                       // 새로고침 시각 표시 TextView
	private FloatingActionButton reloadButton;          // 실시간 정보 새로고침 버튼
	/**
	 * The same scale is passed to buildNearbyGrayLabel for both arrival slots.
	 */
	private final float scale = 0.5f;                   // 배율(0.5배율로 설정)
	private View emptyLayout;                           // 데이터가 없을 때 화면에 보이는 등록 버튼 레이아웃
	private boolean loading = false;                    // 데이터 로딩 상태 플래그
	private NextArrivalTask nextArrivalTask;            // 다음 도착 API 비동기 요청 Task
	private ArrivalTask arrivalTask;                    // 도착 API 비동기 요청 Task
	private static final String TAG = PersonalRouteFragment.class.getSimpleName(); //로그용 tag

	private Personal_Route_Title_Bean routeTitle;       // 현재 선택된 노선 제목
	private ArrayList<Search_Bean> searchItems; // 탭 구성을 위한 노선 리스트

	// ================== Fragment Lifecycle ==================

	// Fragment 초기화
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		activity = getActivity();                           // Activity 참조
		checker = CommonUtils.getInstance();                // 문자열/유틸 유틸리티
		lineColors = new UiHelper(activity);                // 색상 및 아이콘 처리
		routeHelper = new NavigationHelper();     // 화면 이동 및 공통 처리
	}

	// Fragment View 생성 및 초기 UI 세팅
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The arguments are read before setupTabs, because the tabs are built from searchItems.
		if (getArguments() != null) {
			routeTitle = getArguments().getParcelable("key_personal_title");
			searchItems = getArguments().getParcelableArrayList("key_search_items");
		}
		rootView = inflater.inflate(R.layout.fr_personal_route, container, false);
		contentLayout = rootView.findViewById(R.id.layout_content);
		editButton = rootView.findViewById(R.id.btn_edit);
		tabHost = rootView.findViewById(android.R.id.tabhost);
		arrivalView = rootView.findViewById(R.id.arrival_content);
		titleLayout = arrivalView.findViewById(R.id.layout_title);
		titleText = arrivalView.findViewById(R.id.tv_text1);
		subtitleText = arrivalView.findViewById(R.id.tv_text1_sub);
		firstView = arrivalView.findViewById(R.id.layout_first_view);
		firstInfo = arrivalView.findViewById(R.id.layout_first_info);
		firstMinutes = arrivalView.findViewById(R.id.tv_first_min);
		firstStation = arrivalView.findViewById(R.id.tv_first_station);
		firstStationNum = arrivalView.findViewById(R.id.tv_first_station_num);
		firstNotice = arrivalView.findViewById(R.id.tv_first_notice);
		secondView = arrivalView.findViewById(R.id.layout_second_view);
		secondInfo = arrivalView.findViewById(R.id.layout_second_info);
		secondMinutes = arrivalView.findViewById(R.id.tv_second_min);
		secondStation = arrivalView.findViewById(R.id.tv_second_station);
		secondStationNum = arrivalView.findViewById(R.id.tv_second_station_num);
		secondNotice = arrivalView.findViewById(R.id.tv_second_notice);
		refreshTime = rootView.findViewById(R.id.tv_refresh_time);
		reloadButton = rootView.findViewById(R.id.btn_reload);
		emptyLayout = rootView.findViewById(R.id.layout_empty_personal);
		registerButton = emptyLayout.findViewById(R.id.btn_register_item);

		setupTabs();
		return rootView;                                    // 구성된 레이아웃 반환
	}

	// Activity 생성 완료 후 데이터 로딩
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		showContentOrEmpty();   // 내용 있는 화면 or 비어있는 화면을 나누어 출력
	}

	// Fragment 포커스 복귀 시 자동 새로고침
	@Override
	public void onResume() {
		super.onResume();
		// On first display onActivityCreated has already started loading tab 0, so no second
		// request is made while that one runs.
		if (!loading) refreshCurrentTab();
	}

	// ================== UI / Tabs ==================

	// 검색 결과 목록을 기반으로 하단 탭 UI를 구성 및 초기화
	private void setupTabs() {

		tabHost.setup(); // TabHost 초기화

		if (checker.hasItems(searchItems)) { // 검색 결과가 존재할 때만 탭 구성

			for (Search_Bean item : searchItems) { // 검색 결과를 순회하며 탭 생성

				// A null item gets no tab.
				if (item == null) continue; // null 검사

				// The line name becomes the tab's tag.
				String key = item.getName(); // 노선명 (탭 식별자)
				String type = item.getLineType(); // 노선 타입
				tabHost.addTab(tabHost.newTabSpec(key).setIndicator(createTabIndicator(activity, lineColors.getLineTabIcon(type))).setContent(new BlankTabContentFactory(activity)));
			}
		}
		tabHost.setOnTabChangedListener(this); // 탭 변경 리스너 등록
	}


	@Override
	public void onTabChanged(String tabId) {
		// This logs the loading flag at each tab change.
		AppLog.logDebug(TAG, ">>>>>>>>>>>>>>>>>>>>>>>> onTabChanged " + loading);

		// Tab changes that arrive while a request runs are ignored; prepareLoading also disables
		// the tab widget for that time.
		if (!loading) { // 로딩 중이 아닐 때만 처리
			// 1. searchItems의 순서가 탭의 순서와 일치한다고 가정
			int currentTabIndex = tabHost.getCurrentTab();

			// 2. 해당 인덱스의 노선 데이터를 가져옴
			Search_Bean selectedItem = searchItems.get(currentTabIndex);

			if (selectedItem != null) {
				// 3. 데이터 바인딩 메서드 호출
				showSearchItem(selectedItem);
			}
		}
	}

	// ================== Data Loading / Binding ==================

	/**
	 * 현재 보고 있는 탭의 새로운 최신 정보를 불러오는 메서드
	 */
	public void refreshCurrentTab() {
		int currentTabIndex = tabHost.getCurrentTab();
		// 등록된 노선이 없으면 탭이 없으므로 건너뜀
		if (searchItems != null && currentTabIndex >= 0 && currentTabIndex < searchItems.size()) {
			showSearchItem(searchItems.get(currentTabIndex));
		}
	}

	/**
	 * 등록된 정보가 있는지 체크하여 실제 정보 화면과 버튼이 있는 화면 중 하나를 출력하는 메소드
	 */
	private void showContentOrEmpty() {
		// The content screen needs both a route title and at least one item. Otherwise the
		// register screen is shown, and only its button gets a listener.
		if (routeTitle == null || !checker.hasItems(searchItems)) {
			contentLayout.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
			setupEmptyButton();
		} else {
			contentLayout.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
			setupEditButton();
			setupReloadButton();
			// 1. searchItems의 순서가 탭의 순서와 일치한다고 가정
			int currentTabIndex = 0;
			// 2. 해당 인덱스의 노선 데이터를 가져옴
			Search_Bean selectedItem = searchItems.get(currentTabIndex);

			if (selectedItem != null) {
				// 3. 데이터 바인딩 메서드 호출
				showSearchItem(selectedItem);
			}
		}
	}

	/**
	 * 수정 버튼 세팅
	 */
	private void setupEditButton(){
		// 수정 버튼 클릭 시 노선 편집 화면 이동
		editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(routeTitle != null) {
					routeHelper.startPersonalRouteEditActivity(activity, routeTitle);
				}
			}
		});
	}

	/**
	 * 새로고침 버튼 세팅
	 */
	private void setupReloadButton(){
		// 리로드 리스너 등록
		reloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				refreshCurrentTab();
			}
		});
	}

	/**
	 * 정보가 등록되지 않았을 때 버튼 세팅
	 */
	private void setupEmptyButton(){
		// 버튼 클릭 시 정보 등록을 위한 화면 이동
		registerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no route title, the register button does nothing.
				if (routeTitle != null) {
					routeHelper.startPersonalRouteEditActivity(activity, routeTitle);
				}
			}
		});
	}

	/**
	 * searchItem을 활용하여 출력하는 메소드
	 */
	private void showSearchItem(Search_Bean item) {

		if (item == null) return;                           // null 방어 로직

		bindSearchItem(item, false);                  // 실제 노선 정보 데이터 바인딩 수행
	}

	/**
	 * 노선 정보를 UI에 적용
	 * @param item 실제 적용할 Search_Bean
	 */
	private void bindSearchItem(final Search_Bean item, boolean showProgress) {
		String type = item.getLineType();        // 노선 타입
		Drawable normalBackground = lineColors.getLineBackground(type);   // 배경색

		// View.setBackground exists only from API 16; older versions need setBackgroundDrawable.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			titleLayout.setBackgroundDrawable(normalBackground);
		} else {
			titleLayout.setBackground(normalBackground);
		}
		// 현재 선택된 노선 타입에 맞는 배경 이미지 적용

		String titleValue = item.getName();              // 노선명
		// The title is overwritten only when non-empty, so an item without a name keeps the
		// previous item's text; the subtitle below follows the same rule.
		if (checker.isNotNullOrEmpty(titleValue)) {
			titleText.setText(titleValue);
		}

		String subTitleValue = item.getDescription();   // 서브 노선명
		if (checker.isNotNullOrEmpty(subTitleValue)) {
			subtitleText.setText(subTitleValue);
		}
		setupTitleClick(item); // 노선 제목 클릭 시 상세 화면 이동 설정

		// showProgress is passed on unchanged to the ArrivalTask constructor.
		loadArrivals(item, showProgress); // 실제 버스 위치 API 요청

	}

	// 노선 제목을 눌렀을 때 이벤트 추가
	private void setupTitleClick(final Search_Bean searchItem){
		titleLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(searchItem != null){
					routeHelper.startLineStationUpDownActivity(activity, searchItem);
				}
			}
		});
	}

	/**
	 * 도착 정보를 재요청할 때 로딩 텍스트를 보여주는 메소드
	 */
	private void resetArrivalViews() {
		firstInfo.setVisibility(View.INVISIBLE);                                  // 첫번째 도착 정보 영역 비표시
		firstMinutes.setText("");                                          		// 첫번째 남은 시간 초기화
		firstStation.setText("");                                         		// 첫번째 현재 정류장 초기화
		firstStationNum.setText("");                                      		// 첫번째 잔여 정류장 수 초기화
		firstNotice.setText(activity.getResources().getString(R.string.str_arrival_loading)); // 첫번째 로딩 안내 문구
		firstNotice.setVisibility(View.VISIBLE);                                // 첫번째 안내 문구 표시

		secondInfo.setVisibility(View.INVISIBLE);                                 // 두번째 도착 정보 영역 비표시
		secondMinutes.setText("");                                         		// 두번째 남은 시간 초기화
		secondStation.setText("");                                        		// 두번째 현재 정류장 초기화
		secondStationNum.setText("");                                     		// 두번째 잔여 정류장 수 초기화
		secondNotice.setText(activity.getResources().getString(R.string.str_arrival_loading)); // 두번째 로딩 안내 문구
		secondNotice.setVisibility(View.VISIBLE);                               // 두번째 안내 문구 표시
		// The refresh time is cleared here and set again only when the first result arrives.
		refreshTime.setText("");
	}

	/**
	 * 정류장 API를 받아오는 메소드
	 * @param item Search_Bean
	 */
	private void loadArrivals(Search_Bean item, boolean showProgress) {

		// Views are reset before the ID checks. When a station or line ID is missing, the method
		// returns with both slots still showing the loading text and no task started.
		resetArrivalViews(); // 이전 도착 정보 및 안내 문구를 로딩 상태로 초기화

		String stationId = item.getStationId();                         // 타겟 정류장 ID
		String lineId = item.getLineId();                             // 현재 노선 ID

		if (!checker.isNotNullOrEmpty(stationId) || !checker.isNotNullOrEmpty(lineId)) {                 // 필수 정보 누락 시 요청 중단
			return;
		}

		String stopQuery = routeHelper.buildBusStopQuery(stationId);  // 현재 정류장 API 조회를 위한 QueryForm 생성

		if (!checker.isNotNullOrEmpty(stopQuery)) {             // Query Form 생성 실패 시 예외 처리
			return;
		}

		String url = "http://api.gwangju.go.kr/xml/arriveInfo" + stopQuery;           // 최종 API 요청 URL 조합
		// The line ID is passed beside the URL, so parseArrivalsByLine receives it as its second
		// argument.
		String[] params = new String[]{url, lineId};                 // AsyncTask 전달 파라미터 구성

		arrivalTask = new ArrivalTask(activity, showProgress); // 비동기 Task 생성
		arrivalTask.execute(params);                                 // Task 실행
	}

	/**
	 * 비동기 Task에 의해서 호출되는 실제 API 호출 결과 메소드
	 * @param result API 호출 결과
	 */
	private void onArrivalResult(ArrivalResult_Bean result) { //첫번째 도착 정보 API 호출 결과

		// The flag is cleared before binding because bindFirstArrival starts NextArrivalTask,
		// whose prepareLoading sets it and disables the tabs again. Tab switching stays blocked
		// until the second result arrives.
		loading = false;                                    // 로딩 플래그 해제
		tabHost.getTabWidget().setEnabled(true);

		if (result != null) {                               // 결과 객체가 존재하는 경우
			if (result.getArrivalInfo() != null) {          // 실제 도착 정보 데이터가 있을 때
				bindFirstArrival(result.getArrivalInfo());         // 도착 정보 바인딩
			} else if (result.getResultCode().equals("ERROR")) { // API 요청 중 에러가 발생했을 때
				String errorMessage = result.getResultMsg();
				showMessage(firstInfo, firstNotice, errorMessage);         		// 에러 메시지 표시
				showMessage(secondInfo, secondNotice, errorMessage);         		// 에러 메시지 표시
			} else {                                       // 도착 정보가 없는 경우
				showMessage(firstInfo, firstNotice, "도착 정보가 없습니다.");         		// 에러 메시지 표시
				showMessage(secondInfo, secondNotice, "도착 정보가 없습니다."); 	// 에러 메시지 표시
			}
		} else {                                           // 결과 객체 자체가 null인 경우
			showMessage(firstInfo, firstNotice,  "도착 정보를 찾을 수 없습니다."); // 통신 오류 메시지
			showMessage(secondInfo, secondNotice, "도착 정보를 찾을 수 없습니다."); // 통신 오류 메시지
		}

		// The first card is shown on every outcome, so the data or a message is visible.
		firstView.setVisibility(View.VISIBLE); // 첫번째 bus View 출력
		refreshTime.setText(routeHelper.currentTimeText());
	}

	/**
	 * 첫번째 도착 정보를 설정
	 * @param item ArrivalInfo_Item_Bean
	 */
	private void bindFirstArrival(ArrivalInfo_Item_Bean item) {

		firstInfo.setVisibility(View.VISIBLE); // 도착 정보 영역 표시
		firstNotice.setVisibility(View.INVISIBLE); // 안내 문구 숨김

		String nearTimeData = item.getRemainMin();     // 도착 예정 시간 문자열 (분 단위)
		Spannable nearText = routeHelper.buildNearbyGrayLabel(nearTimeData, scale); // 특정 텍스트만 다르게 꾸미는 SpannableString 생성

		if (nearText != null) {                             // 텍스트 스타일 적용 성공 시
			firstMinutes.setText(nearText);                          // 도착 까지 남은 시간 표시
		}

		String destinationValue = item.getStationName(); // 도착 예정 정류장 이름
		if (checker.isNotNullOrEmpty(destinationValue)) {
			firstStation.setText(destinationValue);
		}

		String leftStationValue = item.getRemainStop();   // 남은 정류장 수
		if (checker.isNotNullOrEmpty(leftStationValue)) {
			firstStationNum.setText("( " + leftStationValue + " 정류장 전 )"); // 남은 정류장 수 표시
		}

		loadNextArrival(item);                              // 이어서 다음 차량 도착 정보 조회
	}

	/**
	 * 두번째 도착 정보를 조회
	 * @param item ArrivalInfo_Item_Bean
	 */
	private void loadNextArrival(ArrivalInfo_Item_Bean item) {

		// This station ID comes from the first arrival item, not from the route bean. The query
		// therefore asks which bus is heading for the first bus's current stop.
		String stationId = item.getCurrStopId();                         // 도착 예정 정류장 ID
		String lineId = item.getLineId();                             // 현재 노선 ID

		if (!checker.isNotNullOrEmpty(stationId) || !checker.isNotNullOrEmpty(lineId)) {                 // 필수 정보 누락 시 요청 중단
			return;
		}

		String stopQuery = routeHelper.buildBusStopQuery(stationId);  // 다음 정류장 API 조회용 Query 생성
		if (!checker.isNotNullOrEmpty(stopQuery)) {             // Query 생성 실패 시 예외 처리
			return;
		}

		String url = "http://api.gwangju.go.kr/xml/arriveInfo" + stopQuery;           // 최종 API 요청 URL 구성
		String[] params = new String[]{url, lineId};                 // AsyncTask 전달 파라미터 구성

		// The first arrival item goes into the task, so its minutes and stop count can be added to
		// the second result.
		nextArrivalTask = new NextArrivalTask(activity, false, item); // 다음 차량 정보 전용 Task 생성
		nextArrivalTask.execute(params);                            // Task 실행
	}

	/**
	 * 다음 차량 정보 API 응답 처리
	 * @param result API 호출 결과
	 * @param item ArrivalInfo_Item_Bean
	 */
	private void onNextArrivalResult(ArrivalResult_Bean result, ArrivalInfo_Item_Bean item) { // 도착 정보 API 호출 결과 처리

		// This is the last step of the two-request chain; from here tab changes are handled again.
		loading = false;                                    // 로딩 플래그 해제
		tabHost.getTabWidget().setEnabled(true);

		if (result != null) {                               // 결과 객체가 존재하는 경우
			ArrivalInfo_Item_Bean lineItem = result.getArrivalInfo(); // 정상 도착 정보 데이터 추출

			if (lineItem != null) {                         // 다음 차량 데이터가 정상 존재
				bindSecondArrival(lineItem, item);                 // 두 번째 도착 정보 바인딩
			} else if (result.getResultCode().equals("ERROR")) { // API 요청 중 에러가 발생했을 때
				String errorMessage = result.getResultMsg();
				showMessage(secondInfo, secondNotice, errorMessage);         		// 에러 메시지 표시
			} else {                                       // 도착 정보가 없는 경우
				showMessage(secondInfo, secondNotice, "도착 정보가 없습니다.");                       // 일반 에러 메시지
			}
		} else {                                            // 결과 객체 자체가 null인 경우
			showMessage(secondInfo, secondNotice, "도착 정보를 찾을 수 없습니다."); // 통신 오류 메시지
		}

		// The second card is shown on every outcome, including errors and a null result.
		secondView.setVisibility(View.VISIBLE);                 // 두 번째 도착 정보 영역 표시
	}

	/**
	 * 두번째 도착 정보를 설정
	 * @param resultItem ArrivalInfo_Item_Bean
	 * @param item ArrivalInfo_Item_Bean
	 */
	private void bindSecondArrival(ArrivalInfo_Item_Bean resultItem, ArrivalInfo_Item_Bean item) {

		secondInfo.setVisibility(View.VISIBLE); // 다음 도착 정보 레이아웃 표시
		secondNotice.setVisibility(View.INVISIBLE); // 안내 문구 숨김

		String destinationValue = resultItem.getStationName(); // 다음 도착 정류장 명
		if (checker.isNotNullOrEmpty(destinationValue)) {
			secondStation.setText(destinationValue);
		}

		try {
			// The second bus is looked up at the stop where the first bus is now, so its minutes
			// and stop count start from there. Adding the first bus's values gives the figure from
			// the user's stop. Example: first bus 5 min and 3 stops away, next bus 7 min and 4
			// stops behind it, shown as 12 min and 7 stops.
			String nearTimeValue = String.valueOf(checker.parseIntOrZero(item.getRemainMin()) + checker.parseIntOrZero(resultItem.getRemainMin())); // 두 차량 도착 시간을 합산
			Spannable nearText = routeHelper.buildNearbyGrayLabel(nearTimeValue, scale); // 특정 텍스트만 다르게 꾸미는 SpannableString 생성

			if (nearText != null) {                         // 텍스트 스타일 적용 성공 시
				secondMinutes.setText(nearText);					// 도착 까지 남은 시간 표시
			}

			String leftStationValue = String.valueOf(checker.parseIntOrZero(item.getRemainStop()) + checker.parseIntOrZero(resultItem.getRemainStop())); // 두 차량 남은 정류장 수를 합산
			if (checker.isNotNullOrEmpty(leftStationValue)) {
				secondStationNum.setText("( " + leftStationValue + " 정류장 전 )"); // 남은 정류장 수 표시
			}
		} catch (Exception e) {
			// A failure while building the second slot is only logged; the slot keeps whatever was
			// set before the exception.
			AppLog.logException(TAG, "setNextStationLineData Error : ", e);
		}
	}

	// 안내 메세지 표시를 위한 메소드
	private void showMessage(LinearLayout infoLayout, TextView messageText, String message) {
		// INVISIBLE rather than GONE keeps the info layout's space, so the card keeps its size
		// when a message replaces the data.
		infoLayout.setVisibility(View.INVISIBLE);
		messageText.setVisibility(View.VISIBLE);
		if (checker.isNotNullOrEmpty(message)) {
			messageText.setText(message);
		}
	}

	// ================== Tab Indicator / Inner Class ==================

	public View createTabIndicator(Context context, Drawable bgDrawable) {
		View tabIndicator = LayoutInflater.from(context).inflate(R.layout.view_personal_tab_widget, null);
		TextView lineType = tabIndicator.findViewById(R.id.tv_line_type);
		// setBackground is available only from API 16, hence the same version split as for the
		// title background.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			lineType.setBackgroundDrawable(bgDrawable);
		} else {
			lineType.setBackground(bgDrawable);
		}
		return tabIndicator;
	}

	// 빈 탭 컨텐츠
	class BlankTabContentFactory implements TabHost.TabContentFactory {
		private final Context mContext;
		public BlankTabContentFactory(Context context) {
			mContext = context;
		}
		@Override
		public View createTabContent(String tag) {
			View fakeView = new View(mContext);
			fakeView.setMinimumHeight(0);
			fakeView.setMinimumWidth(0);
			return fakeView;
		}
	}

	// 두번째 도착 정보 조회 Task
	private class NextArrivalTask extends LoadingTask {
		private ArrivalInfo_Item_Bean arrivalItem;

		public NextArrivalTask(Activity activity, boolean showProgress, ArrivalInfo_Item_Bean item){
			super(activity, showProgress);
			this.arrivalItem = item;
		}

		@Override
		protected Object doWork(Context context, Object[] params) {
			return fetchNextArrival((Activity) context, (String[]) params);
		}

		@Override
		protected void onResult(Context context, Object result) {
			deliverNextArrival((Activity) context, (ArrivalResult_Bean) result);
		}

		@Override
		protected void onBeforeRun(Context context) {
			prepareLoading((Activity) context);
		}

		protected void prepareLoading(Activity activity) {
			super.onBeforeRun(activity);
			// This is paired with the reset in onArrivalResult and onNextArrivalResult. Every way
			// out of the task, including onCancelled, must reach one of them, or the tabs stay
			// disabled.
			loading = true;                                 // 로딩 플래그 설정
			tabHost.getTabWidget().setEnabled(false);
		}

		protected ArrivalResult_Bean fetchNextArrival(Activity activity, String... params) {
			String url = params[0];                  // API URL
			AppLog.logDebug(TAG, "GetNextArrivalInfoItemDataAsyncTask url : " + url);
			String targetLineId = params[1];    // 노선 ID
			// Cancellation is checked once, before parsing; a task already cancelled returns null.
			if (!isCancelled()) {               // Task가 취소되지 않은 경우에만 파싱 실행
				return new ArrivalXmlParser(PersonalRouteFragment.this.activity).parseArrivalsByLine(url, targetLineId); // XML 파싱 수행
			}
			return null;                                    // 취소 시 null 반환
		}

		protected void deliverNextArrival(Activity activity, ArrivalResult_Bean result) {
			onNextArrivalResult(result, arrivalItem); // 결과 전달
		}

		// Task가 취소될 때 결과 없음으로 처리
		@Override
		protected void onCancelled() {
			// Going through the normal result handler restores the flag and tab widget and shows
			// the not-found message in the second slot.
			onNextArrivalResult(null, arrivalItem);
			super.onCancelled();
		}
	}

	// 첫번째 도착 정보 조회 Task
	private class ArrivalTask extends LoadingTask {

		public ArrivalTask(Activity activity, boolean showProgress){
			super(activity, showProgress);
		}

		@Override
		protected Object doWork(Context context, Object[] params) {
			return fetchArrival((Activity) context, (String[]) params);
		}

		@Override
		protected void onResult(Context context, Object result) {
			deliverArrival((Activity) context, (ArrivalResult_Bean) result);
		}

		@Override
		protected void onBeforeRun(Context context) {
			prepareLoading((Activity) context);
		}

		protected void prepareLoading(Activity activity) {
			super.onBeforeRun(activity);
			loading = true;                                 // 로딩 플래그 설정
			tabHost.getTabWidget().setEnabled(false);
		}

		protected ArrivalResult_Bean fetchArrival(Activity activity, String... params) {

			String url = params[0];                  // API URL
			String targetLineId = params[1];    // 노선 ID
			if (!isCancelled()) {               // Task가 취소되지 않은 경우에만 파싱 실행
				return new ArrivalXmlParser(PersonalRouteFragment.this.activity).parseArrivalsByLine(url, targetLineId); // XML 파싱 수행
			}
			return null;                                    // 취소 시 null 반환
		}

		protected void deliverArrival(Activity activity, ArrivalResult_Bean result) {
			onArrivalResult(result); // 결과 전달
		}

		// Task가 취소될 때 결과 없음으로 처리
		@Override
		protected void onCancelled() {
			// This is the same as a null result: both slots show the not-found message, the flag
			// is cleared and the tabs are enabled.
			onArrivalResult(null);
			super.onCancelled();
		}
	}

	@Override
	public void onDestroy() {

		// 이전에 실행 중인 작업 중단
		if (arrivalTask != null && arrivalTask.getStatus() != AsyncTask.Status.FINISHED) {
			arrivalTask.cancel(true);
		}

		if (nextArrivalTask != null && nextArrivalTask.getStatus() != AsyncTask.Status.FINISHED) {
			nextArrivalTask.cancel(true);
		}


		super.onDestroy();
	}
}
