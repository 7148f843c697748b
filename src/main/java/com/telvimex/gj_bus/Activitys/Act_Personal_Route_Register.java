/*
 * Builds a personal route from a name of at most five characters and an ordered list of stop
 * items, then stores both. Picked items come back from a picker screen through onActivityResult
 * into addItem. The DragSortListener callbacks reorder or drop items, and renumberItems then
 * rewrites their 1-based positions and points the items field at the adapter's list. updateButtons
 * decides from the item count which of the add button, the list and the confirm button are shown.
 * Confirm starts RouteSaveTask, which inserts the title and then each item under the title's id;
 * onSaveFinished then either returns RESULT_OK and closes or shows a failure toast.
 */
package com.telvimex.gj_bus.Activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.telvimex.View.DragSortListView.DragSortListView;
import com.telvimex.gj_bus.adapter.FavoriteAdapter;
import com.telvimex.gj_bus.Bean.Personal_Route_Item_Bean;
import com.telvimex.gj_bus.Bean.Personal_Route_Title_Bean;
import com.telvimex.gj_bus.Bean.Search_Bean;
import com.telvimex.gj_bus.My_Application;
import com.telvimex.gj_bus.R;
import com.telvimex.util.AppDataManager;
import com.telvimex.util.AppLog;
import com.telvimex.util.CommonUtils;
import com.telvimex.util.LoadingTask;
import com.telvimex.util.NavigationHelper;
import com.telvimex.util.UiHelper;

import java.util.ArrayList;

/**
 * 경로 등록 화면
 *
 */
public class Act_Personal_Route_Register extends AppCompatActivity implements
        DragSortListView.DragSortListener {

    /**
     * Used both as the log tag and as the analytics screen name in onResume.
     */
    private static final String tag = Act_Personal_Route_Register.class.getSimpleName();

    /**
     * Carries the route name through saved state; onSaveInstanceState and doWork copy the current
     * title into it.
     */
    private Personal_Route_Title_Bean titleBean;

    /**
     * Starts as the list handed to the adapter, and renumberItems reassigns it to the adapter's
     * list. The save task iterates this field, so it has to reflect the on-screen order. It is
     * null after a restore when no adapter existed at save time.
     */
    private ArrayList<Search_Bean> items;
    private FavoriteAdapter adapter;

    private TextInputLayout inputLayout;
    private EditText titleInput;
    private ImageView deleteButton;

    private RelativeLayout listLayout;
    private ToggleButton editToggle;
    private DragSortListView listView;

    private LinearLayout addPathLayout;
    private Button confirmButton;

    /**
     * Held so that onDestroy can cancel a save that has not finished.
     */
    private RouteSaveTask saveTask;

    private Tracker tracker;

    private CommonUtils validator;
    private AppDataManager database;

    private AppCompatActivity activity;
    private UiHelper uiHelper;
    private NavigationHelper navigator;

    /**
     * Written by the edit toggle listener and by resetEditMode: false while the toggle is checked,
     * true after it is unchecked.
     */
    private boolean editOff = false;

    @Override
    protected void onResume() {
        super.onResume();

        if (tracker != null) {
            tracker.setScreenName(tag);
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    @Override
    protected void onDestroy() {

        // Cancels with interruption a task that is pending or running. doWork checks isCancelled
        // only once, before the title insert.
        if (saveTask != null && saveTask.getStatus() != AsyncTask.Status.FINISHED) {
            saveTask.cancel(true);
        }

        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_personal_route_register);

        // Obtain the shared Tracker instance.
        My_Application application = (My_Application) getApplication();
        tracker = application.getTracker();

        activity = this;
        validator = CommonUtils.getInstance();
        navigator = new NavigationHelper();
        uiHelper = new UiHelper(activity);
        database = AppDataManager.getInstance(activity);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        // The up arrow is handled in onOptionsItemSelected, where it simply finishes.
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle(R.string.page_name_personal_route_register);

        inputLayout = findViewById(R.id.layout_text_input);
        titleInput = findViewById(R.id.et_title);
        deleteButton = findViewById(R.id.btn_txt_delete);

        listLayout = findViewById(R.id.layout_list);
        editToggle = findViewById(R.id.toggle_edit);
        listView = findViewById(R.id.ds_listview);

        addPathLayout = findViewById(R.id.btn_add_personal_path);
        confirmButton = findViewById(R.id.btn_confirm);

        // Restoring reads the same keys that onSaveInstanceState writes. The items are written only
        // when an adapter exists, so they can come back null; loadItems accepts null.
        if (savedInstanceState != null) {
            // Either value may be null if the keys are absent; setupViews skips a null title bean,
            // and loadItems handles a null list.
            titleBean = savedInstanceState.getParcelable("key_personal_title_value");
            items = savedInstanceState.getParcelableArrayList("key_personal_items_value");
        } else {
            titleBean = new Personal_Route_Title_Bean();
            items = new ArrayList<>();
        }

        // Must run after titleBean and items are assigned, because it fills the input from the one
        // and builds the list from the other.
        setupViews();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // The title is stored with the text typed so far, empty included. The items come from the
        // adapter rather than from the items field, so the saved list keeps the current order and
        // any removals.
        titleBean.setRouteName(titleInput.getText().toString());
        outState.putParcelable("key_personal_title_value", titleBean);

        if (adapter != null) {
            outState.putParcelableArrayList("key_personal_items_value", adapter.getItems());
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        AppLog.logDebug(tag, "requestCode : " + requestCode + " / resultCode : " + resultCode);

        if (requestCode == 200 &&
                resultCode == Activity.RESULT_OK) {

            AppLog.logDebug(tag, "Add Item Selected 후 처리");

            // The picked item comes back under this extra key; if it is missing, the result is
            // null and nothing is added.
            Search_Bean item = data.getParcelableExtra("key_personal_item_return_value");

            if (item != null) {
                AppLog.logDebug(tag, item.getName() + " / " + item.getDescription());

                // addItem works on the adapter, which loadItems creates only when items was
                // non-null.
                addItem(item);
            }
        }
    }

    private void setupViews() {

        // 받은 데이터 처리
        if (titleBean != null) {
            String name = titleBean.getRouteName();
            // If the validator rejects the stored name, the field starts empty instead of
            // receiving the raw value.
            if (!validator.isNotNullOrEmpty(name)) {
                name = "";
            }
            titleInput.setText(name);
        }

        // The text is set above, before setupTitleInput registers its watcher, so a restored name
        // does not run afterTextChanged. The delete button keeps the visibility it had before.
        setupTitleInput();
        setupAddButton();
        setupConfirmButton();

        // 리스트 등 상태들 갱신
        refreshState();
    }

    /**
     * Runs loadItems first and hides the confirm button second. Even when restored items made
     * updateButtons show the button, it stays hidden until updateButtons runs again from addItem
     * or from the edit toggle.
     */
    private void refreshState() {

        // 목록 처리 - 추가된 아이템 처리 결과 반영
        loadItems();
        // 저장 버튼
        setConfirmVisible(false);
    }

    private void setupTitleInput() {

        // 최대 길이 5자로 설정
        InputFilter[] filter = new InputFilter[1];
        // LengthFilter truncates both typed and pasted input to five characters.
        filter[0] = new InputFilter.LengthFilter(5);
        titleInput.setFilters(filter);

        titleInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing through the delete button calls setText(""), which lands here and hides
                // the button again.
                if (s == null || s.length() == 0) {
                    deleteButton.setVisibility(View.GONE);
                } else {
                    deleteButton.setVisibility(View.VISIBLE);
                }
            }
        });

        setupDeleteButton();
    }

    private void setupDeleteButton() {

        // Clears the title and returns focus to the field; the watcher then hides this button.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titleInput.setText("");
                titleInput.requestFocus();
            }
        });
    }

    private void setupAddButton() {
        // The request code passed here has to match the 200 checked in onActivityResult, otherwise
        // the returned item is ignored.
        addPathLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 경로별 정류장 추가 페이지로 이동
                navigator.startPersonalItemFindActivity(
                        activity, "call_page_personal",
                        200);
            }
        });
    }

    /**
     * A null list builds no adapter, and updateButtons(-1) hides the add button, the list and the
     * confirm button. A non-null list, even an empty one, gets an adapter.
     */
    private void loadItems() {

        // 항상 경로 이름을 위해 포커스를 요구함
        titleInput.requestFocus();

        // 데이터 체크하여 없으면 나타내지 않음.
        if (items != null) {
            // setupList runs before updateButtons, so the list view already has its adapter when
            // it is made visible.
            setupList(items);
            updateButtons(items.size());
        } else {
            updateButtons(-1);
        }
    }

    private void setupList(ArrayList<Search_Bean> routeItems) {

        // A new adapter is built on every call, and the drag, drop and remove listeners are
        // attached to it again below.
        adapter = new FavoriteAdapter(activity, R.layout.list_row_favorite, routeItems);

        listView.setDragScrollProfile(dragScrollProfile);
        listView.setAdapter(adapter);
        listView.setDragListener(this);
        listView.setDropListener(this);
        listView.setRemoveListener(this);

        // Registers the toggle listener and forces edit mode off before the first redraw.
        resetEditMode();

        adapter.notifyDataSetChanged();
    }

    private void resetEditMode() {

        editOff = false;

        setupEditToggle();
    }

    private void setupEditToggle() {

        // A checked toggle enables dragging and removal (enterEditMode); an unchecked toggle
        // disables both (exitEditMode). Each path also calls updateButtons with the adapter's
        // count.
        editToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    enterEditMode();
                    editOff = false;
                } else {
                    exitEditMode();
                    editOff = true;
                }
            }
        });
        // The listener fires only if this call changes the checked state, so an already unchecked
        // toggle does not run exitEditMode here.
        editToggle.setChecked(false);
    }

    private void setListLayoutVisible(boolean visible) {
        if (visible) {
            listLayout.setVisibility(View.VISIBLE);
        } else {
            listLayout.setVisibility(View.GONE);
        }
    }

    private void setAddButtonVisible(boolean visible) {
        if (visible) {
            addPathLayout.setVisibility(View.VISIBLE);
        } else {
            addPathLayout.setVisibility(View.GONE);
        }
    }

    private void setConfirmVisible(boolean visible) {
        if (visible) {
            confirmButton.setVisibility(View.VISIBLE);
        } else {
            confirmButton.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true for any non-empty title. An empty title shows a centred toast, refocuses the
     * field and returns false.
     */
    private boolean validateTitle() {

        // Only the length is checked, so a title of spaces passes.
        if (titleInput.getText().toString().length() < 1) {
            uiHelper.showCenteredToast(activity, "경로 이름을 입력해 주십시요.", Toast.LENGTH_SHORT);
            titleInput.requestFocus();
        } else {
            return true;
        }

        return false;
    }

    private void setupConfirmButton() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The title is checked by validateTitle, then by the validator here, and again in
                // saveRoute before a task starts.
                if (validateTitle()) {
                    String title = titleInput.getText().toString();
                    if (validator.isNotNullOrEmpty(title)) {
                        saveRoute(title);
                    }
                }
            }
        });
    }

    private void saveRoute(String title) {

        if (validator.isNotNullOrEmpty(title)) {

            // Each confirm tap creates a new task and overwrites the saveTask reference. The true
            // argument is passed as LoadingTask's showProgress flag.
            saveTask = new RouteSaveTask(activity, true);
            saveTask.execute(title);
        }
    }

    /**
     * Takes the title as its single String parameter and yields a Boolean success flag. onResult
     * and onAfterCancel both report to onSaveFinished.
     */
    private class RouteSaveTask extends LoadingTask<String, Void, Boolean, Activity> {

        public RouteSaveTask(Activity activity, boolean showProgress) {
            super(activity, showProgress);
        }

        @Override
        protected void onBeforeRun(Activity activity) {
            super.onBeforeRun(activity);
        }

        @Override
        protected Boolean doWork(Activity activity, String... params) {

            // Stays false unless the title insert returns a bean with a positive id and the item
            // list has items. With an empty list, the title insert still runs but the result is
            // false.
            Boolean result = false;

            String title = params[0];

            if (!isCancelled()) {

                titleBean.setRouteName(title);

                // 경로 타이틀 정보 저장
                Personal_Route_Title_Bean insertTitle = database.insertPersonalRouteTitle(title);

                if (insertTitle != null) {

                    // Each item row is written under this id. For example, title id 7 with three
                    // items gives three item inserts under 7 and a result of true.
                    long id = insertTitle.getRouteId();

                    // 아이템 정보 저장
                    if (id > 0 && validator.hasItems(items)) {

                        // Iterates the items field, which renumberItems keeps equal to the
                        // adapter's current order and 1-based positions.
                        for (Search_Bean item : items) {
                            Personal_Route_Item_Bean routeItem =
                                    navigator.toPersonalRouteItem(id, item);

                            // An item whose conversion returns null is skipped without changing
                            // the result.
                            if (routeItem != null) {
                                database.insertPersonalRouteItem(routeItem);
                            }
                        }
                        // Set after the loop; the return values of the item inserts are not
                        // checked.
                        result = true;
                    }
                }
            }

            return result;
        }

        @Override
        protected void onResult(Activity activity, Boolean result) {
            // doWork never returns null, so unboxing here is well defined.
            Act_Personal_Route_Register.this.onSaveFinished(result.booleanValue());
        }

        @Override
        protected void onAfterCancel(Activity activity) {
            // A cancelled save is reported like a failed one, with the failure toast.
            Act_Personal_Route_Register.this.onSaveFinished(false);

            super.onAfterCancel(activity);
        }
    }

    /**
     * On success, setResult runs before finish so that the calling screen receives RESULT_OK.
     */
    private void onSaveFinished(boolean isSaved) {

        if (isSaved) {
            uiHelper.showToast(activity, "경로가 추가 되었습니다.", Toast.LENGTH_SHORT);

            // 호출한 곳에서 갱신할 수 있도록 결과 반환
            setResult(RESULT_OK);

            finish();
        } else {
            uiHelper.showToast(activity, "등록에 실패하였습니다.", Toast.LENGTH_SHORT);
        }
    }

    private void addItem(Search_Bean newItem) {

        if (newItem != null) {
            // The list view is refreshed before the count is read for the button states.
            adapter.add(newItem);
            adapter.notifyDataSetChanged();

            // With the new count, the add button hides once three or more items are present. For
            // example, two items plus one gives a size of 3, which hides add.
            updateButtons(adapter.getItems().size());

            renumberItems();
        }
    }

    /**
     * Moves the item at index from to index to. For example, on [A,B,C], drop(0,2) removes A to
     * give [B,C], inserts A at 2 to give [B,C,A], and renumbering sets B=1, C=2, A=3.
     */
    @Override
    public void drop(int from, int to) {

        // Dropping an item back where it started changes nothing and skips renumbering.
        if (from != to) {

            Search_Bean item = adapter.getItem(from);
            adapter.remove(item);
            adapter.insert(item, to);

            renumberItems();
        }
    }

    @Override
    public void drag(int from, int to) {
    }

    @Override
    public void remove(int which) {

        // After the removal, the remaining items are renumbered so their positions stay
        // contiguous.
        Search_Bean item = adapter.getItem(which);
        if (item != null) {
            adapter.remove(adapter.getItem(which));

            renumberItems();
        }
    }

    /**
     * Gives each adapter item a 1-based position in display order, for example [X,Y] gives X=1 and
     * Y=2. The items field is then pointed at the adapter's list so that the save sees the same
     * order.
     */
    private void renumberItems() {

        int size = adapter.getCount();

        for (int i = 0; i < size; i++) {
            adapter.getItem(i).setItemPosition(i + 1);
        }

        // Update
        items = adapter.getItems();
    }

    /**
     * The size selects one of four layouts. A value of -1 (no list) hides everything; 0 shows only
     * add; 1 or 2 shows add, list and confirm; 3 or more shows list and confirm without add.
     */
    private void updateButtons(int size) {

        if (size > 0) {

            if (size >= 3) {
                setAddButtonVisible(false);
            } else {
                setAddButtonVisible(true);
            }
            setListLayoutVisible(true);
            setConfirmVisible(true);

        } else if (size == 0) {
            // 추가 버튼만
            setAddButtonVisible(true);
            setListLayoutVisible(false);
            setConfirmVisible(false);
        } else {
            // 모두 안보이도록 조정
            setAddButtonVisible(false);
            setListLayoutVisible(false);
            setConfirmVisible(false);
        }
    }

    // ============================================================== Edit Mode
    private DragSortListView.DragScrollProfile dragScrollProfile = new DragSortListView.DragScrollProfile() {
        // Above 0.8, the speed is the item count divided by 0.001, so 3 items give 3000. Otherwise
        // it is 10 times the position, so 0.5 gives 5.
        @Override
        public float getSpeed(float position, long time) {

            if (position > 0.8F) {

                return adapter.getCount() / 0.001F;
            } else {
                return 10.0F * position;
            }
        }
    };

    /**
     * Turns on dragging and removal, switches the adapter to edit mode, redraws, and recomputes
     * the button states from the current count.
     */
    private void enterEditMode() {

        AppLog.logDebug(tag, "showEditCheckBox=============>");

        if (listView != null) {
            listView.setDragEnabled(true);
            listView.setRemoveListener(this);
        }
        if (adapter != null) {
            adapter.setEditMode(true);
            // Screen Refresh
            adapter.notifyDataSetChanged();

            updateButtons(adapter.getCount());
        }
    }

    /**
     * Unlike entering edit mode, this detaches the remove listener as well as disabling drag, so
     * rows cannot be removed while edit mode is off.
     */
    private void exitEditMode() {

        if (listView != null) {
            listView.setDragEnabled(false);
            listView.setRemoveListener(null);
        }
        if (adapter != null) {
            adapter.setEditMode(false);
            // Screen Refresh
            adapter.notifyDataSetChanged();
            updateButtons(adapter.getCount());
        }
    }
    // ==============================================================================

    // ==============================================================  Navigation

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes without setting a result; every other item goes to the default handling.
        boolean result = false;

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }
    // =====================================================================
}
