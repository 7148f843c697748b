/*
 * Lets the user pick a bus stop from a list fragment or a map fragment and return it to the
 * calling screen. In transfer mode the stop is returned at once. Otherwise the lines for the
 * stop's busstop id are loaded on a background task and shown in a single-choice line dialog,
 * followed by a confirmation dialog. The result is a Search_Bean built from the chosen stop and
 * line. The station, line and callPage fields carry the selection between these steps and are kept
 * across recreation, while dialog results come back through callbacks keyed by request codes 10
 * (line list) and 20 (confirmation).
 */
package com.telvimex.gj_bus.Activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.telvimex.View.Material_Dialogs.callback.DialogCallback;
import com.telvimex.View.PlaceSearchBar.ActivityResultHandler;
import com.telvimex.util.BusDataQuery;
import com.telvimex.util.CommonUtils;
import com.telvimex.util.LoadingTask;
import com.telvimex.util.NavigationHelper;
import com.telvimex.gj_bus.Bean.LineInfo_Bean;
import com.telvimex.gj_bus.Bean.Search_Bean;
import com.telvimex.gj_bus.Bean.StationInfo_Bean;
import com.telvimex.gj_bus.My_Application;
import com.telvimex.gj_bus.R;
import com.telvimex.gj_bus.fragment.ConfirmDialog;
import com.telvimex.gj_bus.fragment.ListSelectDialog;
import com.telvimex.gj_bus.fragment.SearchStationFragment;
import com.telvimex.gj_bus.fragment.StationSearchMapFragment;
import com.telvimex.gj_bus.callback.LineInfoCallback;

import java.util.ArrayList;

/**
 * Serves as the listener for both station fragments, for the dialog button callbacks and for the
 * line chosen in the list dialog, so every selection path ends up back in this activity's fields.
 */
public class Act_Personal_Item_Find extends AppCompatActivity implements DialogCallback, StationSearchMapFragment.OnStationSelectedListener, SearchStationFragment.OnStationSelectedListener, LineInfoCallback {
    private static final String TAG = Act_Personal_Item_Find.class.getSimpleName();
    /**
     * Holds this activity and is used as the context for the repository, the loading task and both
     * dialogs.
     */
    private AppCompatActivity activity;

    private CommonUtils validator;
    private NavigationHelper lineHelper;
    private BusDataQuery lineRepository;

    /**
     * Holds the intent extra "search_station_call_page_key" or its saved copy; the value
     * "call_page_transfer" (any case) makes a stop selection return immediately, and any other
     * value, including null, goes through the line lookup.
     */
    private String callPage;

    /**
     * Set only by a stop selection that has a non-empty busstop id; it is saved and restored with
     * the activity.
     */
    private StationInfo_Bean station;
    /**
     * Set only from the line dialog, and only when the chosen line has a non-empty id; it also
     * preselects that line when the dialog is reopened.
     */
    private LineInfo_Bean line;

    private FragmentManager fragmentManager;

    private FrameLayout listContainer;
    private FrameLayout mapContainer;
    private SearchStationFragment listFragment;
    private StationSearchMapFragment mapFragment;

    /**
     * Holds the most recently started lookup, so onDestroy can cancel it if it is still running.
     */
    private LineLoadTask loadTask;

    private Tracker tracker;

    @Override
    protected void onResume() {
        super.onResume();

        /*화면 이동시마다, 추적 측정값 전송*/
        if (tracker != null) {
            // Sends a screen view named after this class on every resume, not just on creation;
            // the whole step is skipped when the application returns no tracker.
            tracker.setScreenName(TAG);
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }// end if;
    }// end onResume()

    @Override
    protected void onDestroy() {
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            // Cancelling lets queryLines skip the repository query through its isCancelled check
            // if the query has not started yet.
            loadTask.cancel(true);
        }// end if;

        super.onDestroy();
    }// end onDestroy();

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This layout may lack either container, which is why both are null-checked below and why
        // the list/map toggle assumes both are present.
        setContentView(R.layout.act_personal_add);

        /*Tracker 초기화*/
        tracker = ((My_Application)getApplication()).getTracker();

        activity = this;

        validator = CommonUtils.getInstance();
        lineHelper = new NavigationHelper();
        lineRepository = BusDataQuery.getInstance(activity);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.page_name_station);

        listContainer = findViewById(R.id.layout_list);
        mapContainer = findViewById(R.id.layout_map);

        fragmentManager = getSupportFragmentManager();

        // Fragments are added only on a fresh start, because after recreation the fragment manager
        // restores the ones that were already added; adding them again would stack duplicates in
        // the same container.
        if (listContainer != null) {
            if (savedInstanceState == null) {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                listFragment = SearchStationFragment.newInstance("personal");
                fragmentTransaction.add(R.id.layout_list, listFragment);

                fragmentTransaction.commit();
            }// end if;
        }// end if;

        if (mapContainer != null) {
            if (savedInstanceState == null) {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                mapFragment = StationSearchMapFragment.newInstance();
                fragmentTransaction.add(R.id.layout_map, mapFragment);

                fragmentTransaction.commit();
            }// end if;
        }// end if;

        // After recreation the chosen station, line and call page come from the saved state
        // instead of the intent extras, and the map fragment is the one the manager restored.
        if (savedInstanceState != null) {
            mapFragment = (StationSearchMapFragment) fragmentManager.findFragmentById(R.id.layout_map);
            station = savedInstanceState.getParcelable("key_station_info_value");
            line = savedInstanceState.getParcelable("key_line_info_value");
            callPage = savedInstanceState.getString("key_call_page_save");

        }else {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                String value = extras.getString("search_station_call_page_key");
                // Only a non-empty value is kept, so a missing or blank extra leaves callPage null
                // and every selection goes to the line lookup.
                if (validator.isNotNullOrEmpty(value)) {
                    callPage = value;
                }// end if;
            }// end if;
        }// end if;
    }// end onCreate();

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones read back in onCreate, or the selection is lost on
        // rotation.
        outState.putParcelable("key_station_info_value", station);
        outState.putParcelable("key_line_info_value", line);
        outState.putString("key_call_page_save", callPage);

        super.onSaveInstanceState(outState);
    }// end onSaveInstanceState();

    @Override
    @SuppressWarnings("ConstantConditions")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results with the voice request code are handled; they are passed on to
        // the map fragment's search bar, and all other results are dropped.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                /*지도 화면 검색창의 결과 전달*/
                case ActivityResultHandler.VOICE_REQUEST_CODE: {
                    ActivityResultHandler searchBarView = mapFragment.getSearchBarView();
                    if (searchBarView != null) {
                        searchBarView.onActivityResult(requestCode, resultCode, data);
                    }// end if;

                    break;
                }// case;
            }// end switch;
        }// end if;
    }// end onActivityResult();

    @Override
    public void onStationSelected(StationInfo_Bean station) {
        if (station == null) {
            return;
        }// end if;

        // A station without a busstop id is ignored, because the busstop id is the key for the
        // line lookup and is copied into the result.
        if (!validator.isNotNullOrEmpty(station.getBusStopId())) {
            return;
        }// end if;

        this.station = station;

        if ("call_page_transfer".equalsIgnoreCase(callPage)){
            returnStationForTransfer();
        }else {
            loadLines(station);
        }// end if;
    }// end onStationSelected();

    @Override
    public void onMapStationSelected(StationInfo_Bean station) {
        if (station == null) {
            return;
        }// end if;

        if (!validator.isNotNullOrEmpty(station.getBusStopId())) {
            return;
        }// end if;

        this.station = station;

        if ("call_page_transfer".equalsIgnoreCase(callPage)){
            returnStationForTransfer();
        }else {
            loadLines(station);
        }// end if;
    }// end onMapStationSelected();


    /**
     * Returns the stop under "key_transfer_item_return_value" with RESULT_OK and closes the
     * screen; if no stop is set, nothing happens and the activity stays open.
     */
    private void returnStationForTransfer() {

        if (station != null) {
            Intent intent = new Intent();
            intent.putExtra("key_transfer_item_return_value", station);

            setResult(Activity.RESULT_OK, intent);
            finish();
        }// end if;
    }// end returnStationForTransfer();


    private void loadLines(StationInfo_Bean station) {
        String busStopId = station.getBusStopId();
        if (!validator.isNotNullOrEmpty(busStopId)) {
            return;
        }// end if;

        // Each call starts a new task that shows the loading indicator and replaces the stored
        // reference, with the busstop id as its only parameter; for example "X" arrives as
        // params[0] in queryLines.
        loadTask = new LineLoadTask(activity, true);
        loadTask.execute(new String[]{busStopId});
    }// end loadLines();

    private void onLinesLoaded(ArrayList<LineInfo_Bean> items) {
        // A lookup that finds no lines opens no dialog and gives the user no message.
        if (validator.hasItems(items)) {
            showLineDialog(items);
        }// end if;
    }// end onLinesLoaded();

    private void showLineDialog(ArrayList<LineInfo_Bean> items) {
        if (!validator.hasItems(items)) {
            return;
        }// end if;

        // The previously chosen line's id, or an empty string on the first pass, is given to
        // indexOfLineId to work out which row starts selected.
        String lineId = line != null ? line.getLineId() : "";
        int selectedIndex = lineHelper.indexOfLineId(items, lineId);

        // Request code 10 is how onLineInfo recognises the row picked in this dialog.
        ListSelectDialog.create(activity, getSupportFragmentManager())
                .setTitle("노선 선택")
                .setItems(items)
                .setCancelable(true)

                .setPositiveButtonText("확인")

                .setNegativeButtonText(android.R.string.cancel)
                .setRequestCode(10)
                .setSelectedIndex(selectedIndex)
                .setChoiceMode(ListView.CHOICE_MODE_SINGLE)

                .show();
    }// end showLineDialog();

    private void showConfirmDialog() {
        // Shows the chosen stop and line for a final check; request code 20 sends the positive
        // button to onPositiveButtonClicked.
        ConfirmDialog.create(activity, getSupportFragmentManager())
                .setTitle("안내")
                .setMessage("아래 내용을 등록하시겠습니까?")

                .setStation(station)
                .setLine(line)
                .setCancelable(true)

                .setPositiveButtonText("등록하기")

                .setNegativeButtonText(android.R.string.cancel)
                .setRequestCode(20)

                .show();
    }// end showConfirmDialog();

    /**
     * Both arguments must be non-null. onPositiveButtonClicked checks this before calling.
     */
    private Search_Bean buildSearchBean(StationInfo_Bean station, LineInfo_Bean line) {
        Search_Bean item = new Search_Bean();
        // The fixed type "sb" and line type "b" mark the item as a stop-plus-bus-line entry for
        // whatever reads the returned bean.
        item.setType("sb");
        item.setStationId(station.getBusStopId());
        item.setStationName(station.getBusStopName());
        item.setLineId(line.getLineId());
        item.setName(line.getLineName());
        // The terminal shown is always the down-direction name of the line, whichever direction
        // the stop is on.
        item.setLineTerminal(line.getDirDownName());
        item.setDescription(station.getNextBusStop());

        String value = station.getLocType();
        // A missing location type is stored as "0"; for example, a locType of null or "" gives loc
        // "0", while "1" is kept as "1".
        if (!validator.isNotNullOrEmpty(value)) {
            value = "0";
        }// end if;

        item.setLoc(value);
        item.setLineType("b");
        return item;
    }// end buildSearchBean();


    @SuppressWarnings("ConstantConditions")
    @Override
    public void onLineInfo(LineInfo_Bean item, int position, int requestCode) {
        // Only request code 10 is handled. A null line, or one with an empty id, is ignored and
        // leaves the earlier line in place.
        switch (requestCode) {
            case 10: {
                if (item != null && validator.isNotNullOrEmpty(item.getLineId())) {
                    line = item;
                    showConfirmDialog();
                }// end if;

                break;
            }// case;
        }// end switch;
    }// end onLineInfo();

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onPositiveButtonClicked(int requestCode) {
        // Only request code 20 is handled. It returns the built Search_Bean under
        // "key_personal_item_return_value" with RESULT_OK and finishes, provided both a stop and a
        // line are set.
        switch (requestCode) {
            case 20: {
                if (station != null && line != null) {
                    Search_Bean item = buildSearchBean(station, line);

                    Intent intent = new Intent();
                    intent.putExtra("key_personal_item_return_value", item);

                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }// end if;

                break;
            }// case;
        }// end switch;
    }// end onPositiveButtonClicked();

    @Override
    public void onDialogCancelled(int requestCode) {

    }// end onDialogCancelled();

    @Override
    public void onNeutralButtonClicked(int requestCode) {

    }// end onNeutralButtonClicked();

    /**
     * Exactly one of the two containers is visible at a time; both must exist in the layout, or
     * this step fails.
     */
    private void setListVisible(boolean listVisible) {
        if (listVisible) {
            listContainer.setVisibility(View.VISIBLE);
            mapContainer.setVisibility(View.GONE);

        } else {
            listContainer.setVisibility(View.GONE);
            mapContainer.setVisibility(View.VISIBLE);
        }// end if;
    }// end setListVisible();

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_act_personal_item_find, menu);
        return super.onCreateOptionsMenu(menu);
    }// end onCreateOptionsMenu();

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Each time the menu is prepared, the toggle is flipped exactly as a tap would flip it: a
        // checked item becomes unchecked and shows the map, and an unchecked one becomes checked
        // and shows the list.
        MenuItem menuItem = menu.findItem(R.id.edit_toggle);

        if (menuItem.isChecked()) {
            menuItem.setIcon(R.drawable.ic_action_search_text);
            menuItem.setChecked(false);

            setListVisible(false);

        } else {
            menuItem.setIcon(R.drawable.ic_action_map_search);
            menuItem.setChecked(true);

            setListVisible(true);
        }// end if;

        return super.onPrepareOptionsMenu(menu);
    }// end onPrepareOptionsMenu();

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            case android.R.id.home: {
                // Finishing here sets no result, so the caller receives the default cancelled
                // result.
                finish();

                break;
            }// case;

            case R.id.edit_toggle: {
                // Checked means the list is showing; the icon set here is the one for the view the
                // next tap switches to.
                if (item.isChecked()) {
                    item.setIcon(R.drawable.ic_action_search_text);
                    item.setChecked(false);

                    setListVisible(false);

                } else {
                    item.setIcon(R.drawable.ic_action_map_search);
                    item.setChecked(true);

                    setListVisible(true);
                }// end if;

                break;
            }// case;

            default: {
                result = super.onOptionsItemSelected(item);
                break;
            }// default;
        }// end switch;

        return result;
    }// end onOptionsItemSelected();

    /**
     * Adapts LoadingTask's hooks to the outer activity: the work step queries the repository by
     * busstop id, the result step hands lines to onLinesLoaded, and the cancel step clears them.
     */
    private class LineLoadTask extends LoadingTask {

        @Override
        protected Object doWork(Context context, Object[] params) {
            // The parameters arrive as the String array built in loadLines, holding a single
            // busstop id.
            return queryLines((Activity) context, (String[])params);
        }

        @Override
        protected void onResult(Context context, Object data) {
            deliverLines((Activity)context, (ArrayList<LineInfo_Bean>)data);
        }

        @Override
        protected void onBeforeRun(Context context) {
            // Delegates to preExecute, which calls the base onBeforeRun so the base class's setup
            // still runs.
            preExecute((Activity)context);
        }

        @Override
        protected void onAfterCancel(Context context) {
            clearLines((Activity)context);
        }

        public LineLoadTask(Activity context, boolean showLoading) {
            super(context, showLoading);
        }

        protected void preExecute(Activity context) {
            super.onBeforeRun(context);
        }

        protected ArrayList<LineInfo_Bean> queryLines(Activity context, String... params) {
            String busStopId = params[0];
            // Returns null without querying if the task was cancelled before the work step
            // started.
            return !isCancelled() ? lineRepository.getLineInfosByCode(busStopId) : null;
        }

        protected void deliverLines(Activity context, ArrayList<LineInfo_Bean> items) {
            onLinesLoaded(items);
        }

        protected void clearLines(Activity context) {
            // Reports a null list to onLinesLoaded and then runs the base class's cancel handling.
            onLinesLoaded(null);
            super.onAfterCancel(context);
        }


    }// end Class;
}// end Act_Personal_Item_Find();
