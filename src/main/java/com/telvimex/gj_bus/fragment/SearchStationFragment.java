/*
 * Runs a bus-station search screen that shows either a recent-stations panel or a search-results
 * panel, and the text watcher on the search box switches between them. Each non-empty edit starts
 * a SearchTask. A tapped result is saved as recent through AddStationTask, which then reloads the
 * recent list, and is then either passed to the host listener or opened on the arrival screen,
 * depending on the return type from the arguments or saved state. Clearing history goes through a
 * confirmation dialog whose request code routes back to onPositiveButtonClicked, then
 * ClearHistoryTask, a toast and a reload. Every task is kept in a field so onDestroy can cancel
 * any that are unfinished.
 */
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

import com.telvimex.View.Material_Dialogs.dialog.MaterialDialog;
import com.telvimex.View.Material_Dialogs.callback.DialogCallback;
import com.telvimex.gj_bus.Bean.Search_Bean;
import com.telvimex.gj_bus.Bean.StationInfo_Bean;
import com.telvimex.gj_bus.R;
import com.telvimex.gj_bus.adapter.StationInfoAdapter;
import com.telvimex.util.AppDataManager;
import com.telvimex.util.BusDataQuery;
import com.telvimex.util.CommonUtils;
import com.telvimex.util.LoadingTask;
import com.telvimex.util.NavigationHelper;
import com.telvimex.util.UiHelper;

import java.util.ArrayList;

/**
 * Implements DialogCallback so the history-delete dialog, shown with this fragment as its target,
 * can report its button clicks back here.
 */
public class SearchStationFragment extends Fragment implements DialogCallback {
    private static final String TAG = SearchStationFragment.class.getSimpleName();
    private FragmentActivity mActivity;
    /**
     * Set in onAttach only when the host activity implements the interface; otherwise it stays
     * null, and every use checks for null first.
     */
    OnStationSelectedListener mListener;
    private AppDataManager mAppDataManager;
    private BusDataQuery mBusDataQuery;
    private NavigationHelper mNavigationHelper;
    private CommonUtils mCommonUtils;
    private UiHelper mUiHelper;
    private View mRootView;
    private EditText mSearchEditText;
    private ImageView mClearButton;
    private LinearLayout mRecentLayout;
    private TextView mRecentTitleTextView;
    private TextView mRecentCountTextView;
    private LinearLayout mRecentDeleteButtonLayout;
    private ListView mRecentListView;
    private LinearLayout mRecentNoticeLayout;
    private LinearLayout mSearchLayout;
    private TextView mSearchTitleTextView;
    private TextView mSearchCountTextView;
    private TextView mSearchNoticeTextView;
    private ListView mSearchListView;
    private StationInfoAdapter mRecentAdapter;
    private StationInfoAdapter mSearchAdapter;
    /**
     * "personal" sends a tapped station to mListener, and any other non-empty value opens the
     * arrival screen. If it is null or empty, a tap neither notifies nor navigates, though a
     * search-list tap still saves the station.
     */
    private String mReturnType;
    /**
     * Each start method overwrites its field, so these four hold only the most recent task of each
     * kind, and those are the ones onDestroy can cancel.
     */
    private LoadRecentTask mLoadRecentTask;
    private SearchTask mSearchTask;
    private AddStationTask mAddStationTask;
    private ClearHistoryTask mClearHistoryTask;

    /**
     * A host that does not implement OnStationSelectedListener throws ClassCastException; it is
     * caught here and leaves mListener null.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnStationSelectedListener) activity;
        } catch (ClassCastException e) {
        }
    }

    /**
     * Stores the return type under the same key that onActivityCreated reads and
     * onSaveInstanceState writes, so the three must stay in step.
     */
    public static SearchStationFragment newInstance(String type) {
        SearchStationFragment fragment = new SearchStationFragment();
        Bundle args = new Bundle();
        args.putString("key_item_return_type", type);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Cancels with interruption only the tasks that have not finished, so their callbacks do not
     * update views of a fragment being destroyed.
     */
    @Override
    public void onDestroy() {
        if (mLoadRecentTask != null) {
            if (mLoadRecentTask.getStatus() != AsyncTask.Status.FINISHED) {
                mLoadRecentTask.cancel(true);
            }
        }
        if (mSearchTask != null) {
            if (mSearchTask.getStatus() != AsyncTask.Status.FINISHED) {
                mSearchTask.cancel(true);
            }
        }
        if (mAddStationTask != null) {
            if (mAddStationTask.getStatus() != AsyncTask.Status.FINISHED) {
                mAddStationTask.cancel(true);
            }
        }
        if (mClearHistoryTask != null) {
            if (mClearHistoryTask.getStatus() != AsyncTask.Status.FINISHED) {
                mClearHistoryTask.cancel(true);
            }
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.fr_search_station, container, false);
        // Views are looked up here, while the helpers and listeners are set up in
        // onActivityCreated, which relies on these fields already being assigned.
        mSearchEditText = mRootView.findViewById(R.id.et_search);
        mClearButton = mRootView.findViewById(R.id.btn_txt_delete);

        mRecentLayout = mRootView.findViewById(R.id.layout_recently);
        mRecentTitleTextView = mRootView.findViewById(R.id.tv_recently_title);
        mRecentCountTextView = mRootView.findViewById(R.id.tv_recent_cnt);
        mRecentDeleteButtonLayout = mRootView.findViewById(R.id.btn_recently_delete);
        mRecentNoticeLayout = mRootView.findViewById(R.id.layout_recently_noti);
        mRecentListView = mRootView.findViewById(R.id.lv_recent_result);

        mSearchLayout = mRootView.findViewById(R.id.layout_search_list);
        mSearchTitleTextView = mRootView.findViewById(R.id.tv_search_result_title);
        mSearchCountTextView = mRootView.findViewById(R.id.tv_result_cnt);
        mSearchNoticeTextView = mRootView.findViewById(R.id.tv_notice);
        mSearchListView = mRootView.findViewById(R.id.lv_search_result);

        return mRootView;
    }

    /**
     * Helpers are built here because they need the host activity. The watcher is attached before
     * init, so that later setText("") calls already trigger panel switching.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = getActivity();
        mCommonUtils = CommonUtils.getInstance();
        mNavigationHelper = new NavigationHelper();
        mUiHelper = new UiHelper(mActivity);
        mAppDataManager = AppDataManager.getInstance(mActivity);
        mBusDataQuery = BusDataQuery.getInstance(mActivity);
        mSearchEditText.addTextChangedListener(mTextWatcher);
        mRecentTitleTextView.setText("최근 검색 정류장 : ");
        mSearchTitleTextView.setText("검색 정류장 : ");
        // Saved state wins over arguments. For example, after a rotation the saved "personal" is
        // used even though the arguments also hold it.
        if (savedInstanceState != null) {
            mReturnType = savedInstanceState.getString("key_item_return_type");
        } else {
            Bundle args = getArguments();
            if (args != null) {
                String type = args.getString("key_item_return_type");
                // An empty or null type in the arguments leaves mReturnType null, so a tap on a
                // station neither notifies nor navigates.
                if (mCommonUtils.isNotNullOrEmpty(type)) {
                    mReturnType = type;
                }
            }
        }
        init();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("key_item_return_type", mReturnType);
        super.onSaveInstanceState(outState);
    }

    private void init() {
        // The first load shows LoadingTask's progress indicator, while the reload after a save
        // passes false.
        loadRecent(true);
        setupClearButton();
    }

    /**
     * The two panels are shown one at a time: the recent panel for an empty box and the search
     * panel for typed text.
     */
    private void showRecentPanel() {
        mRecentLayout.setVisibility(View.VISIBLE);
        mSearchLayout.setVisibility(View.GONE);
    }

    private void showSearchPanel() {
        mRecentLayout.setVisibility(View.GONE);
        mSearchLayout.setVisibility(View.VISIBLE);
    }

    private void setupClearButton() {
        mClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchEditText.setText("");
            }
        });
    }

    private void loadRecent(boolean showProgress) {
        mLoadRecentTask = new LoadRecentTask(mActivity, showProgress);
        mLoadRecentTask.execute(new Void[0]);
    }

    /**
     * Also called with null from LoadRecentTask.onCancelled, which takes the empty branch: count
     * "0", delete button hidden, notice shown.
     */
    private void showRecentStations(ArrayList<StationInfo_Bean> stations) {
        showRecentPanel();
        if (mCommonUtils.hasItems(stations)) {
            setResultVisibility(false, mRecentNoticeLayout, mRecentListView);
            // Built with a null last argument where the search list passes the keyword, and a new
            // adapter replaces the old one on each reload.
            mRecentAdapter = new StationInfoAdapter(mActivity, R.layout.list_row_station, stations, null);
            mRecentListView.setAdapter(mRecentAdapter);
            mRecentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    final StationInfo_Bean station = (StationInfo_Bean) parent.getItemAtPosition(position);
                    if (station != null) {
                        // Unlike a search-list tap, a recent-list tap does not save the station
                        // again.
                        if (mCommonUtils.isNotNullOrEmpty(mReturnType)) {
                            if (mReturnType.equals("personal")) {
                                if (mListener != null) {
                                    mListener.onStationSelected(station);
                                }
                            } else {
                                // A null conversion result skips navigation, so the tap does
                                // nothing visible.
                                final Search_Bean searchBean = mNavigationHelper.toStationSearchBean(station);
                                if (searchBean != null) {
                                    openStation(searchBean);
                                }
                            }
                        }
                    }
                }
            });
            mRecentCountTextView.setText(String.valueOf(stations.size()));
            mRecentDeleteButtonLayout.setVisibility(View.VISIBLE);
            // Called on every non-empty load, and each call replaces the previous click listener
            // rather than adding another.
            setupRecentDelete();
            mRecentAdapter.notifyDataSetChanged();
        } else {
            mRecentCountTextView.setText("0");
            mRecentDeleteButtonLayout.setVisibility(View.GONE);
            setResultVisibility(true, mRecentNoticeLayout, mRecentListView);
        }
    }

    private void setupRecentDelete() {
        mRecentDeleteButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showClearDialog();
            }
        });
    }

    /**
     * An empty keyword starts no task, though afterTextChanged only calls this for non-empty text
     * anyway.
     */
    private void startSearch(String keyword) {
        if (mCommonUtils.isNotNullOrEmpty(keyword)) {
            mSearchTask = new SearchTask(keyword);
            mSearchTask.execute();
        }
    }

    /**
     * A null list, either from a cancelled SearchTask or from the query, takes the empty branch
     * and shows the notice with count "0".
     */
    private void showSearchResults(ArrayList<StationInfo_Bean> stations, final String keyword) {
        if (mCommonUtils.hasItems(stations)) {
            setResultVisibility(false, mSearchNoticeTextView, mSearchListView);
            mSearchCountTextView.setText(String.valueOf(stations.size()));
            mSearchAdapter = new StationInfoAdapter(mActivity, R.layout.list_row_station, stations, keyword);
            mSearchListView.setAdapter(mSearchAdapter);
            mSearchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    final StationInfo_Bean station = (StationInfo_Bean) parent.getItemAtPosition(position);
                    if (station != null) {
                        // The save runs asynchronously and is started before navigation, so the
                        // recent list reloads in the background while the next screen opens.
                        addStation(station);
                        if (mCommonUtils.isNotNullOrEmpty(mReturnType)) {
                            if (mReturnType.equals("personal")) {
                                if (mListener != null) {
                                    mListener.onStationSelected(station);
                                }
                            } else {
                                final Search_Bean searchBean = mNavigationHelper.toStationSearchBean(station);
                                if (searchBean != null) {
                                    openStation(searchBean);
                                }
                            }
                        }
                    }
                }
            });
            mSearchAdapter.notifyDataSetChanged();
        } else {
            mSearchCountTextView.setText("0");
            setResultVisibility(true, mSearchNoticeTextView, mSearchListView);
        }
    }

    /**
     * With emptyShow true the notice is shown and the list hidden, otherwise the reverse; the two
     * views are never visible together.
     */
    private void setResultVisibility(boolean emptyShow, View noticeView, ListView listView) {
        if (emptyShow) {
            noticeView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            noticeView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clearing the box fires afterTextChanged, which hides the clear button and returns to the
     * recent panel for when the user comes back.
     */
    private void openStation(Search_Bean searchBean) {
        mNavigationHelper.startArrivalStationActivity(mActivity, searchBean);
        mSearchEditText.setText("");
    }

    /**
     * Runs without a progress indicator, and its result callback triggers a quiet reload of the
     * recent list.
     */
    private void addStation(StationInfo_Bean station) {
        mAddStationTask = new AddStationTask(mActivity, false);
        mAddStationTask.execute(new StationInfo_Bean[]{station});
    }

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // Runs after every edit, including the setText("") calls from the clear button and
        // openStation, which return the screen to the recent panel.
        @Override
        public void afterTextChanged(Editable s) {
            // The clear button is visible only while there is text, so it hides itself once it has
            // emptied the box.
            if (s == null || s.length() == 0) {
                mClearButton.setVisibility(View.GONE);
                showRecentPanel();
            } else {
                mClearButton.setVisibility(View.VISIBLE);
                showSearchPanel();
                // Reads the edit text rather than s, which holds the same content at this point.
                // Typing "ab" starts two searches, one for "a" and one for "ab".
                startSearch(mSearchEditText.getText().toString());
            }
        }
    };

    /**
     * Runs without a progress indicator, and its result or cancel path ends in onHistoryCleared.
     */
    private void startClearHistory() {
        mClearHistoryTask = new ClearHistoryTask(mActivity, false);
        mClearHistoryTask.execute(new Void[0]);
    }

    /**
     * The recent list reloads whether the delete succeeded or not, so the panel always shows what
     * storage now holds.
     */
    private void onHistoryCleared(boolean deleted) {
        if (deleted) {
            mUiHelper.showToast(mActivity, "삭제 완료", Toast.LENGTH_SHORT);
        } else {
            mUiHelper.showToast(mActivity, "삭제 실패", Toast.LENGTH_SHORT);
        }
        loadRecent(true);
    }

    /**
     * Cancelable, so tapping outside or pressing back dismisses the dialog without deleting
     * anything.
     */
    private void showClearDialog() {
        MaterialDialog.MaterialDialogBuilder dialogBuilder = MaterialDialog.createBuilder(mActivity,
                mActivity.getSupportFragmentManager());
        dialogBuilder = dialogBuilder.setTitle("안내")
                .setMessage("검색 기록을 삭제하시겠습니까?").setCancelable(true);
        // Request code 44 must match the case in onPositiveButtonClicked, or the confirmation does
        // nothing.
        dialogBuilder = dialogBuilder.setPositiveButtonText("삭제하기")
                .setNegativeButtonText("취소")
                .setRequestCode(44);
        dialogBuilder.setTargetFragment(this, 44).show();
    }

    /**
     * Only code 44 is handled, and any other request code is ignored.
     */
    @Override
    public void onPositiveButtonClicked(int requestCode) {
        switch (requestCode) {
            case 44: {
                startClearHistory();
                break;
            }
        }
    }

    /**
     * Declining the dialog needs no action, because the history is left as it is.
     */
    @Override
    public void onNegativeButtonClicked(int requestCode) {

    }

    @Override
    public void onNeutralButtonClicked(int requestCode) {

    }

    /**
     * Hosts implement this to receive the station tapped when the return type is "personal".
     */
    public interface OnStationSelectedListener {
        void onStationSelected(StationInfo_Bean stationBean);
    }

    /**
     * A plain AsyncTask with no progress indicator, and it keeps its own keyword so the results
     * are shown with the text that produced them.
     */
    class SearchTask extends AsyncTask<Void, Void, ArrayList<StationInfo_Bean>> {
        private String mKeyword;

        SearchTask(String keyword) {
            mKeyword = keyword;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<StationInfo_Bean> doInBackground(Void... params) {
            ArrayList<StationInfo_Bean> ret = null;
            if (!isCancelled()) {
                ret = mBusDataQuery.getStationInfoList(mKeyword);
            }
            return ret;
        }

        @Override
        protected void onPostExecute(ArrayList<StationInfo_Bean> stations) {
            showSearchResults(stations, mKeyword);
        }

        /**
         * A cancelled search shows the empty-result state for its keyword instead of leaving the
         * previous list on screen.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            showSearchResults(null, mKeyword);
        }
    }

    /**
     * Adapts LoadingTask's Context-based hooks to Activity-typed methods for reading recent
     * stations.
     */
    private class LoadRecentTask extends LoadingTask {

        public LoadRecentTask(Activity activity, boolean showProgress) {
            super(activity, showProgress);
        }

        /**
         * Calls super.onBeforeRun directly. Calling this.onBeforeRun would come back to preExecute
         * and recurse without end, and AddStationTask and ClearHistoryTask use the same pattern.
         */
        protected void preExecute(Activity activity) {
            super.onBeforeRun(activity);
        }

        /**
         * Any exception from storage is swallowed and leaves null, which shows the empty recent
         * panel.
         */
        protected ArrayList<StationInfo_Bean> loadRecentStations(Activity activity, Void... params) {
            ArrayList<StationInfo_Bean> ret = null;
            if (!isCancelled()) {
                try {
                    ret = mAppDataManager.getRecentStations();
                } catch (Exception e) {
                }
            }
            return ret;
        }

        protected void onRecentLoaded(Activity activity, ArrayList<StationInfo_Bean> stations) {
            showRecentStations(stations);
        }

        /**
         * The empty state is drawn before the superclass's cancel handling runs.
         */
        @Override
        protected void onCancelled() {
            showRecentStations(null);
            super.onCancelled();
        }

        @Override
        protected Object doWork(Context context, Object[] params) {
            return loadRecentStations((Activity) context, (Void[]) params);
        }

        @Override
        protected void onResult(Context context, Object object) {
            // An unchecked cast that relies on doWork returning the list from loadRecentStations.
            onRecentLoaded((Activity) context, (ArrayList<StationInfo_Bean>) object);
        }

        @Override
        protected void onBeforeRun(Context context) {
            preExecute((Activity) context);
        }
    }

    /**
     * Saves one station to recent history in the background, then reloads the recent list.
     */
    private class AddStationTask extends LoadingTask {

        public AddStationTask(Activity activity, boolean showProgress) {
            super(activity, showProgress);
        }

        protected void preExecute(Activity activity) {
            super.onBeforeRun(activity);
        }

        protected Void saveStation(Activity activity, StationInfo_Bean... params) {
            // Only the first element is used, and addStation always passes an array with a single
            // station.
            StationInfo_Bean station = params[0];
            if (!isCancelled()) {
                mAppDataManager.registerRecentStation(station);
            }
            return null;
        }

        /**
         * Reloads without a progress indicator, so the recent list updates quietly after a tap.
         */
        protected void onSaved(Activity activity, Void result) {
            loadRecent(false);
        }

        /**
         * Calls the superclass hook directly for the same recursion reason as preExecute.
         */
        protected void afterCancel(Activity activity) {
            super.onAfterCancel(activity);
        }

        @Override
        protected Object doWork(Context context, Object[] params) {
            return saveStation((Activity) context, (StationInfo_Bean[]) params);
        }

        @Override
        protected void onResult(Context context, Object object) {
            onSaved((Activity) context, (Void) object);
        }

        @Override
        protected void onBeforeRun(Context context) {
            preExecute((Activity) context);
        }

        @Override
        protected void onAfterCancel(Context context) {
            afterCancel((Activity) context);
        }

    }

    /**
     * Deletes all recent stations in the background and reports the outcome through
     * onHistoryCleared.
     */
    private class ClearHistoryTask extends LoadingTask {

        public ClearHistoryTask(Activity activity, boolean showProgress) {
            super(activity, showProgress);
        }

        protected void preExecute(Activity activity) {
            super.onBeforeRun(activity);
        }

        /**
         * Returns false when cancelled before starting, which onHistoryCleared reports as a
         * failure toast.
         */
        protected Boolean deleteAll(Activity activity, Void... params) {
            boolean ret = false;
            if (!isCancelled()) {
                ret = mAppDataManager.deleteAllRecentStations();
            }
            return ret;
        }

        /**
         * The Boolean comes from deleteAll, which always returns a boxed value, so unboxing it
         * here has no null case.
         */
        protected void onDeleted(Activity activity, Boolean result) {
            onHistoryCleared(result);
        }

        /**
         * A cancelled clear is reported as a failure and the list still reloads, so the user sees
         * the real state of the history.
         */
        protected void afterCancel(Activity activity) {
            onHistoryCleared(false);
            super.onAfterCancel(activity);
        }

        @Override
        protected Object doWork(Context context, Object[] params) {
            return deleteAll((Activity) context, (Void[]) params);
        }

        @Override
        protected void onResult(Context context, Object object) {
            onDeleted((Activity) context, (Boolean) object);
        }

        /**
         * Routes LoadingTask's pre-run hook through preExecute, which calls the superclass
         * version.
         */
        @Override
        protected void onBeforeRun(Context context) {
            preExecute((Activity) context);
        }

        @Override
        protected void onAfterCancel(Context context) {
            afterCancel((Activity) context);
        }
    }
}
