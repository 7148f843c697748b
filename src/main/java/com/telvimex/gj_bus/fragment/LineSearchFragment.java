package com.telvimex.gj_bus.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvimex.gj_bus.Bean.LineInfo_Bean;
import com.telvimex.gj_bus.Bean.Search_Bean;
import com.telvimex.gj_bus.R;
import com.telvimex.gj_bus.adapter.LineInfoAdapter;
import com.telvimex.util.AppDataManager;
import com.telvimex.util.AppLog;
import com.telvimex.util.BusDataQuery;
import com.telvimex.util.CommonUtils;
import com.telvimex.util.LoadingTask;
import com.telvimex.util.NavigationHelper;
import com.telvimex.util.UiHelper;
import com.telvimex.View.Material_Dialogs.dialog.MaterialDialog;
import com.telvimex.View.Material_Dialogs.callback.DialogCallback;

import java.util.ArrayList;

/**
 * 버스 노선검색 프레그먼트(화면)
 *
 */

public class LineSearchFragment extends Fragment implements DialogCallback {
    private static final String TAG = LineSearchFragment.class.getSimpleName();


    /**
     * Stays null until onActivityCreated runs. Tasks and helpers must not be created before then.
     */
    private FragmentActivity activity;

    // Util
    private CommonUtils validator;
    private NavigationHelper navigator; // sb 변환 클래스
    private UiHelper toastHelper;
    private AppDataManager lineDao; // 최근 검색 노선을 가져온다
    private BusDataQuery searchDao; // 검색 노선을 가져온다

    /**
     * 레이아웃
     */
    private View rootView;
    private EditText searchInput; // 노선명을 검색 입력하는 부분
    private ImageView clearButton; //  입력 삭제 버튼
    // 위젯(최근 검색 노선)
    private LinearLayout recentLayout;
    private TextView recentTitle;
    private TextView recentCount;
    private LinearLayout recentDeleteButton;
    private ListView recentList;
    private LinearLayout recentEmptyLayout; // 최근 검색 노선 없을때

    // 위젯(새 검색 노선)
    private LinearLayout searchResultLayout;
    private TextView searchResultTitle; // 결과 타이틀
    private TextView searchResultCount; // 결과 개수
    private ListView searchResultList;
    private TextView noticeText;

    // 어댑터
    private LineInfoAdapter recentAdapter; // 최근 검색된 뉴선을 보여주는 어댑터
    private LineInfoAdapter searchAdapter; // 새로 검색된 노선을 보여주는 어댑터

    // DB, TASK 관련
    private RecentLoadTask recentLoadTask; // 최근 검색 DB
    private SearchTask searchTask; // 버스 노선 검색 DB
    private SaveRecentTask saveRecentTask; // 최근 검색 버스 노선 추가
    private DeleteRecentTask deleteTask; // 최근 검색 버스 노선 전체 삭제

    /**
     * Fragment instance
     */
    public static LineSearchFragment newInstance() {
        return new LineSearchFragment();
    }

    /**
     * The framework recreates fragments through this no-argument constructor, so it must stay
     * public and empty.
     */
    public LineSearchFragment() {
        // Required empty public constructor
    }

    // 화면이 종료 될때
    @Override
    public void onDestroy() {


        // 실행 중인 AsyncTask를 취소
        if (recentLoadTask != null && recentLoadTask.getStatus() != AsyncTask.Status.FINISHED) {
            // Cancelling makes AsyncTask call onCancelled instead of onPostExecute. RecentLoadTask
            // and SearchTask then redraw their lists as empty, and DeleteRecentTask reports
            // failure. A task that has already finished is skipped.
            recentLoadTask.cancel(true);
        }
        if (searchTask != null && searchTask.getStatus() != AsyncTask.Status.FINISHED) {
            searchTask.cancel(true);
        }
        if (saveRecentTask != null && saveRecentTask.getStatus() != AsyncTask.Status.FINISHED) {
            saveRecentTask.cancel(true);
        }
        if (deleteTask != null && deleteTask.getStatus() != AsyncTask.Status.FINISHED) {
            deleteTask.cancel(true);
        }

        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fr_search_line, container, false);

        // 검색
        searchInput = rootView.findViewById(R.id.et_search); // 입력
        clearButton = rootView.findViewById(R.id.btn_txt_delete); // 삭제 버튼

        // 최근 검색 노선바 하단
        recentLayout = rootView.findViewById(R.id.layout_recently);
        recentTitle = rootView.findViewById(R.id.tv_recently_title);
        recentCount = rootView.findViewById(R.id.tv_recent_cnt);
        recentDeleteButton = rootView.findViewById(R.id.btn_recently_delete);
        recentEmptyLayout = rootView.findViewById(R.id.layout_recently_noti);
        recentList = rootView.findViewById(R.id.lv_recent_result);

        // 검색결과 바
        searchResultLayout = rootView.findViewById(R.id.layout_search_list);
        searchResultTitle = rootView.findViewById(R.id.tv_search_result_title);
        searchResultCount = rootView.findViewById(R.id.tv_result_cnt);
        noticeText = rootView.findViewById(R.id.tv_notice);
        searchResultList = rootView.findViewById(R.id.lv_search_result);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The activity is taken here because the fragment is attached by now. Every helper and
        // task below receives this reference.
        activity = getActivity();
        validator = CommonUtils.getInstance();
        navigator = new NavigationHelper();
        toastHelper = new UiHelper(activity);// 토스트 설정
        // DB
        lineDao = AppDataManager.getInstance(activity);
        searchDao = BusDataQuery.getInstance(activity);
        // The watcher is attached after the views exist. Attaching it does not fire for the
        // initial empty text.
        searchInput.addTextChangedListener(searchWatcher);// 컨트롤러 리스너 붙임

        recentTitle.setText("최근 검색 노선 : ");
        searchResultTitle.setText("검색 노선 : ");

        // The recent list is loaded first with progress shown, and the clear button is wired once
        // per view creation.
        reload();
    }

    private void reload() {
        loadRecent(true);
        setupClearButton();
    }

    /**
     * 최근 검색 노선 레이아웃 표시 : 최근검색버스노선 LinearLayout 표시
     */
    private void showRecentLayout() {
        recentLayout.setVisibility(View.VISIBLE);
        searchResultLayout.setVisibility(View.GONE);
    }

    /**
     * 검색 결과 레이아웃 표시
     */
    private void showSearchLayout() {
        recentLayout.setVisibility(View.GONE);
        searchResultLayout.setVisibility(View.VISIBLE);
    }

    /**
     * EditText x 클리어 버튼
     */
    private void setupClearButton() {
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged with an empty value. That hides this
                // button and switches back to the recent layout, so no extra view handling is
                // needed here.
                searchInput.setText("");
            }
        });
    }

    // ------------------------------------------------- < 최근 검색 불러오는 부분 > ------------------------------------------------

    /**
     * 최근 검색 노선 불러오기
     */
    private void loadRecent(boolean showProgress) {
        recentLoadTask = new RecentLoadTask(activity, showProgress);
        // An AsyncTask instance can run only once, so every load builds a new task. The field
        // keeps only the latest one, and that is the one onDestroy can cancel.
        recentLoadTask.execute(new Void[0]);
    }


    /**
     * 최근 검색 노선에 데이터 뿌리기
     *
     * @param lineInfos
     */
    private void showRecentLines(ArrayList<LineInfo_Bean> lineInfos) {
        showRecentLayout();// 일단 레이아웃 표시
        // Both null and an empty list take the else branch. A failed or cancelled load therefore
        // shows the same "no recent lines" state.
        if (validator.hasItems(lineInfos)) { // 'ListView 최근 검색 라인 있을때'
            toggleVisibility(false, recentEmptyLayout, recentList);// 최근 검색 버스 노선 없을 경우 value 없음 layout 없애고 '최근 검색 버스 노선' Listview 보여줌
            recentAdapter = new LineInfoAdapter(activity, R.layout.list_row_line, lineInfos); // 어댑터 세팅
            recentList.setAdapter(recentAdapter); // 어댑터를 최근 검색 노선 ListView에 붙임
            // 최근 검색 노선 클릭
            recentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    LineInfo_Bean lineInfo = (LineInfo_Bean) parent.getItemAtPosition(position);
                    if (lineInfo != null) {
                        // toLineSearchBean may return null, and then the click does nothing.
                        // Unlike search results, recent entries open without the flag check.
                        Search_Bean sb = navigator.toLineSearchBean(lineInfo); // lineInfo 라는 모델을 sb 라는 모델에 세팅. 따라서 sb 만 이용해도 sb 클래스의 모든 변수 이용가능
                        if (sb != null) {
                            // 상하행 구분하여 노선 화면 오픈
                            openLine(sb);
                        }
                    }
                }
            });

            // For example, 3 stored lines show "3" next to the title.
            final int count = lineInfos.size(); // 최근 검색 노선 갯수
            recentCount.setText(String.valueOf(count));
            // The delete-all button is shown only when there is something to delete. With no
            // items, the else branch hides it.
            recentDeleteButton.setVisibility(View.VISIBLE);// 최근 검색 노선 삭제 버튼 표시
            setupRecentDeleteButton();// 버튼 셋업
            recentAdapter.notifyDataSetChanged();// 어댑터 갱신
        } else {// 'ListView 최근 검색 노선 값 없을때'
            recentCount.setText("0");
            recentDeleteButton.setVisibility(View.GONE);// 최근 검색노선 삭제 버튼 삭제
            toggleVisibility(true, recentEmptyLayout, recentList);// 최근 검색 노선 없을 경우 value 없음 layout 보여줌

        }
    }

    /**
     * 최근검색 버스 노선 리스뷰 전체 삭제 button 클릭
     */
    private void setupRecentDeleteButton() {
        // 클릭 리스너
        recentDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRecentDeleteDialog();
            }
        });
    }


    // ------------------------------------------------------ < 노선 검색 부분 > -----------------------------------------------

    /**
     * 실제 노선 검색
     *
     * @param query
     */
    private void search(String query) {
        // A null or empty query starts no task and leaves the result list as it was.
        if (validator.isNotNullOrEmpty(query)) { // 입력이 널이 아닐경우
            searchTask = new SearchTask(query);
            searchTask.execute(new Void[0]); // 서치 테스크를 tread 로 수행
        }
    }

    /**
     * 검색 결과 표시
     *
     * @param lineInfoList 검색 결과
     */
    private void showSearchResults(ArrayList<LineInfo_Bean> lineInfoList, String query) {
        if (validator.hasItems(lineInfoList)) {
            // 검색결과가 있을때 없다고 표시되는 레이아웃 삭제하고 검색 리스트 보여주기
            toggleVisibility(false, noticeText, searchResultList);
            final int searchCount = lineInfoList.size(); // 검색된 노선 개수
            searchResultCount.setText(String.valueOf(searchCount)); // 검색결과 표시
            // Unlike the recent adapter, this one also receives the query string.
            searchAdapter = new LineInfoAdapter(activity, R.layout.list_row_line, lineInfoList, query);
            searchResultList.setAdapter(searchAdapter); // 어댑터 붙임

            // 새 검색 노선 클릭 이벤트
            searchResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    LineInfo_Bean lineInfo = (LineInfo_Bean) parent.getItemAtPosition(position);
                    if (lineInfo != null) {
                        // The line is stored as recent before the flag check. A line whose route
                        // info is not provided is still saved.
                        saveRecent(lineInfo); // 최근 검색 저장
                        Search_Bean sb = navigator.toLineSearchBean(lineInfo);
                        if (sb != null) {
                            // The line screen opens only when isFlagZero holds for the flag. Any
                            // other flag gives a toast and keeps the current screen.
                            if (navigator.isFlagZero(sb.getFlag())) {
                                // 상하행 구분하여 노선 화면 오픈
                                openLine(sb);
                            } else {
                                toastHelper.showCenteredToast(activity, "해당 노선은 노선정보가 제공되지 않습니다.", Toast.LENGTH_SHORT);
                            }
                        }
                    }
                }
            });

            searchAdapter.notifyDataSetChanged(); // 어댑터 갱신
        } else {
            // The count reads "0" whenever the result is null or empty.
            searchResultCount.setText("0"); // 검색결과 0
            toggleVisibility(true, noticeText, searchResultList); // 검색이 없을덴 아무것도 보여주지 않고 없다는 표시 보여주기
        }
    }

    /**
     * 보이고/안보이고 설정
     *
     * @param noticeView
     * @param resultView
     */
    private void toggleVisibility(boolean visible, View noticeView, ListView resultView) {
        // true shows the notice and hides the list; false does the reverse. Exactly one of the two
        // is ever visible.
        if (visible) {
            noticeView.setVisibility(View.VISIBLE);
            resultView.setVisibility(View.GONE);
        } else {
            noticeView.setVisibility(View.GONE);
            resultView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 노선 화면 오픈
     */
    private void openLine(Search_Bean searchBean) {
        navigator.startLineStationUpDownActivity(activity, searchBean);
        // Clearing the input goes through searchWatcher and returns the screen to the recent list.
        // The list that was last shown is reloaded by SaveRecentTask.
        searchInput.setText(""); // 입력 초기화
    }

    /**
     * 리스너 등록
     */
    private TextWatcher searchWatcher = new TextWatcher() {
        public void afterTextChanged(Editable editable) {
            // 입력 값 없는경우
            if (editable == null || editable.length() == 0) {
                clearButton.setVisibility(View.GONE);// 입력 삭제 버튼 삭제하고
                showRecentLayout(); // 최근 검색버스 노선 검색으로 설정
            } else {
                // 입력된 값이 null 이 아닐 경우
                clearButton.setVisibility(View.VISIBLE); // 입력 삭제버튼 살려주고
                showSearchLayout();// 입력된 값으로 검색하는 부분 Layout 살리고
                // Every text change with a non-empty value starts a new SearchTask on the full
                // text. Earlier tasks are not cancelled here.
                search(searchInput.getText().toString()); // 검색 함수 호출
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };




    // ------------------------------------------------------ < 최근 검색 저장 부분 > -----------------------------------------------
    /**
     * 최근 검색 추가 : 선택한 노선을 최근 검색으로 저장
     */
    private void saveRecent(LineInfo_Bean selectedItem) {
        // The save runs with progressVisible false, so picking a line shows no progress display.
        saveRecentTask = new SaveRecentTask(activity, false);
        saveRecentTask.execute(new LineInfo_Bean[]{selectedItem}); // 이 라인을 데이터베이스에 최근 검색한 라인이라고 저장
    }

    /**
     * 최근 검색 삭제
     */
    private void deleteRecent() {
        // A delete runs without progress display. onDeleteResult then reloads the list with
        // progress.
        deleteTask = new DeleteRecentTask(activity, false);
        deleteTask.execute(new Void[0]);
    }

    /**
     * 최근 검색 삭제 처리
     */
    private void onDeleteResult(boolean result) {
        if (result) {
            toastHelper.showToast(activity, "삭제 완료", Toast.LENGTH_SHORT);
        } else {
            toastHelper.showToast(activity, "삭제 실패", Toast.LENGTH_SHORT);
        }
        // The reload runs on both success and failure, so the list always reflects the DB after a
        // delete attempt.
        loadRecent(true); // 최근 검색 재로드
    }

    /**
     * 최근 검색 버스 노선 리스트 삭제 Dialog 표시(yes or no)
     */
    private void showRecentDeleteDialog() {
        AppLog.logDebug(TAG, "showRecentlyDeleteDialog ");
        // Request code 444 and the target fragment route the button press back to
        // onPositiveButtonClicked. The id there must match this value.
        MaterialDialog.createBuilder(activity, activity.getSupportFragmentManager())
                .setTitle("안내")
                .setMessage( "검색 기록을 삭제하시겠습니까?")
                .setCancelable(true)
                .setPositiveButtonText("삭제하기")
                .setNegativeButtonText("취소")
                .setRequestCode(444)// callback 아이디 를 세팅
                .setTargetFragment(this, 444)
                .show();
    }

    // 다이얼로그 콜백
    @Override
    public void onPositiveButtonClicked(int id) {
        // Only request 444 starts a delete. Other ids are ignored.
        switch (id) {
            case 444:
                deleteRecent();
                break;
        }
    }

    @Override
    public void onNegativeButtonClicked(int id) {
    }

    @Override
    public void onNeutralButtonClicked(int id) {
    }

    /**
     * 최근 검색 노선 불러오기 테스크
     */
    private class RecentLoadTask extends LoadingTask {
        public RecentLoadTask(Activity context, boolean progressVisible) {
            super(context, progressVisible);
        }

        @Override
        protected void onBeforeRun(Context context) {
            // onBeforeRun passes through beforeExecute to LoadingTask's own onBeforeRun.
            // Overriding beforeExecute changes the pre-run step.
            beforeExecute((Activity) context);
        }

        protected void beforeExecute(Activity context) {
            super.onBeforeRun(context);
        }

        @Override
        protected ArrayList<LineInfo_Bean> doWork(Context context, Object[] param) {
            return loadRecentLines((Activity) context, (Void[]) param);
        }


        protected ArrayList<LineInfo_Bean> loadRecentLines(Activity context, Void... params) {
            // Any exception from the DB returns null, which shows as an empty recent list rather
            // than an error.
            if (!isCancelled()) {
                try {
                    return lineDao.getRecentLines();
                } catch (Exception e) {
                    return null;
                }
            }
            return null;
        }

        @Override
        protected void onResult(Context context, Object result) {
            // result 에 loadRecentLines 의 가져온 결과를 넣어서 onRecentLoaded 함수 호출
            // 주의할점은 result 가 null 이라도 CAST 문제없이 진행됨.
            onRecentLoaded((Activity) context, (ArrayList<LineInfo_Bean>) result);
        }


        protected void onRecentLoaded(Activity context, ArrayList<LineInfo_Bean> lineInfos) {
            showRecentLines(lineInfos);
        }

        @Override
        protected void onCancelled() {
            // The empty state is drawn before the base class handles the cancel.
            showRecentLines(null);
            super.onCancelled();
        }
    }

    /**
     * 버스 노선 검색 : 새로 검색하는 노선
     */
    class SearchTask extends AsyncTask {

        private String query;

        SearchTask(String query) {

            this.query = query;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] param) {
            return searchLines((Void[]) param);
        }
        protected ArrayList<LineInfo_Bean> searchLines(Void... param) {
            if (!isCancelled()) {
                return searchDao.getLineInfoList(query);
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            // A null result, or an empty list, shows the notice text and a count of 0.
            onSearchDone((ArrayList<LineInfo_Bean>) result);
        }

        protected void onSearchDone(ArrayList<LineInfo_Bean> lineInfoList) {
            showSearchResults(lineInfoList, query);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // A cancelled search shows the count as 0 with the notice text.
            showSearchResults(null, query);
        }
    }

    /**
     * 최근 검색 추가
     */
    private class SaveRecentTask extends LoadingTask {
        public SaveRecentTask(Activity context, boolean progressVisible) {
            super(context, progressVisible);
        }


        @Override
        protected void onBeforeRun(Context context) {
            beforeExecute((Activity) context);
        }

        protected void beforeExecute(Activity context) {
            super.onBeforeRun(context);
        }

        @Override
        protected Void doWork(Context context, Object[] param) {
            return saveLine((Activity) context, (LineInfo_Bean[]) param);
        }

        protected Void saveLine(Activity context, LineInfo_Bean... param) {
            // Only the first element is used. saveRecent always passes exactly one bean.
            final LineInfo_Bean lineInfo = param[0];
            if (!isCancelled()) {
                lineDao.registerRecentLine(lineInfo);
            }
            return null;
        }

        @Override
        protected void onResult(Context context, Object result) {
            onSaveDone((Activity) context, (Void) result);
        }

        protected void onSaveDone(Activity context, Void result) {
            // After saving, the recent list reloads with progressVisible false. For example,
            // choosing a line from 5 results updates the recent count from 2 to 3 with no progress
            // display.
            loadRecent(false);
        }

        @Override
        protected void onAfterCancel(Context context) {
            super.onAfterCancel(context);
        }
    }

    /**
     * 최근 검색 삭제
     */
    private class DeleteRecentTask extends LoadingTask {
        public DeleteRecentTask(Activity context, boolean progressVisible) {
            super(context, progressVisible);
        }

        @Override
        protected void onBeforeRun(Context context) {
            beforeExecute((Activity) context);
        }

        protected void beforeExecute(Activity context) {
            super.onBeforeRun(context);
        }

        @Override
        protected Boolean doWork(Context context, Object[] param) {
            return deleteAllRecent((Activity) context, (Void[]) param);
        }

        protected Boolean deleteAllRecent(Activity context, Void... param) {
            if (!isCancelled()) {
                // Returns false without touching the DB when the task was already cancelled.
                boolean result = lineDao.deleteAllRecentLines(); // 최근 검색 노선 전체 삭제
                AppLog.logDebug(TAG, "result : " + result);
                return result;
            }
            return false;
        }



        @Override
        protected void onResult(Context context, Object result) {
            onDeleteDone((Activity) context, (Boolean) result);
        }

        protected void onDeleteDone(Activity context, Boolean result) {
            onDeleteResult(result);
        }

        @Override
        protected void onAfterCancel(Context context) {
            // A delete is cancelled only when the screen goes away, so nothing is shown or reloaded.
            super.onAfterCancel(context);
        }
    }
}
