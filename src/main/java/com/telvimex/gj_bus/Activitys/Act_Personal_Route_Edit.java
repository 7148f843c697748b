/*
 * Lets the user edit one saved personal route: show and rename its title, add stops picked in a
 * search screen, reorder or remove stops in a drag-sort list, and delete the whole route. onCreate
 * resolves the route from saved state or a cloned intent extra, then setupContent wires the
 * buttons and starts loading the route's items. Each store operation runs in a LoadingTask
 * subclass whose result callback hands off to one of the activity's handle or on...Result methods.
 * Rename, add and reorder set the shared changed flag, which becomes RESULT_OK when the user
 * leaves by the confirm button, the up button or back.
 */
package com.telvimex.gj_bus.Activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.telvimex.View.DragSortListView.DragSortListView;
import com.telvimex.View.Material_Dialogs.callback.DialogCallback;
import com.telvimex.View.Material_Dialogs.dialog.MaterialDialog;
import com.telvimex.gj_bus.Bean.Personal_Route_Item_Bean;
import com.telvimex.gj_bus.Bean.Personal_Route_Title_Bean;
import com.telvimex.gj_bus.Bean.Search_Bean;
import com.telvimex.gj_bus.My_Application;
import com.telvimex.gj_bus.R;
import com.telvimex.gj_bus.adapter.FavoriteAdapter;
import com.telvimex.gj_bus.callback.StringCallback;
import com.telvimex.gj_bus.fragment.PromptDialog;
import com.telvimex.util.AppDataManager;
import com.telvimex.util.AppLog;
import com.telvimex.util.BusDataQuery;
import com.telvimex.util.CommonUtils;
import com.telvimex.util.LoadingTask;
import com.telvimex.util.NavigationHelper;
import com.telvimex.util.UiHelper;

import java.util.ArrayList;

/**
 * Acts as its own drag-sort listener (drag, drop, remove), dialog button callback and prompt
 * string callback; dialogs report back with the request codes passed to openDialog.
 */
public class Act_Personal_Route_Edit extends AppCompatActivity implements DragSortListView.DragSortListener, DialogCallback, StringCallback {
    private static final String TAG = Act_Personal_Route_Edit.class.getSimpleName();
    private Tracker analyticsTracker;
    private AppCompatActivity activity;

    private CommonUtils validator;
    private NavigationHelper routeNavigator;
    private UiHelper toaster;
    private AppDataManager routeStore;
    private BusDataQuery busDataQuery;

    private Personal_Route_Title_Bean routeTitle;

    private TextView titleView;
    private ImageView changeTitleButton;
    private RelativeLayout listLayout;
    private ToggleButton editToggle;
    private DragSortListView listView;
    private LinearLayout addButton;
    private Button confirmButton;

    private FavoriteAdapter adapter;

    private LoadItemsTask loadItemsTask;
    private RenameRouteTask renameTask;
    private AddItemTask addItemTask;
    private DeleteRouteTask deleteTask;

    /**
     * True once the stored route has been modified here; it is saved across recreation and read on
     * every exit path to decide whether to call setResult(RESULT_OK).
     */
    private boolean changed = false;
    private boolean pendingFlag = false;
    private boolean dragDisabled = false;

    private DragSortListView.DragScrollProfile dragScrollProfile = new DragSortListView.DragScrollProfile() {
        @Override
        public float getSpeed(float position, long time) {
            // Near the bottom edge (position above 0.8) the speed is the item count divided by
            // 0.001, so 3 items give 3000; elsewhere it grows linearly, so 0.5 gives 5. The
            // adapter is assigned in setupListAdapter before this profile is attached, so it is
            // set by the time the list asks for a speed.
            return (position > 0.8f) ? (adapter.getCount() / 0.001f) : 10 * position;
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        if (analyticsTracker != null) {
            analyticsTracker.setScreenName(TAG);
            analyticsTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    @Override
    protected void onDestroy() {
        // Each unfinished task is cancelled before the activity is torn down, so its cancel path
        // runs instead of its result path; the tasks check isCancelled before they touch the
        // store.
        if (loadItemsTask != null && loadItemsTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadItemsTask.cancel(true);
        }

        if (renameTask != null && renameTask.getStatus() != AsyncTask.Status.FINISHED) {
            renameTask.cancel(true);
        }

        if (addItemTask != null && addItemTask.getStatus() != AsyncTask.Status.FINISHED) {
            addItemTask.cancel(true);
        }

        if (deleteTask != null && deleteTask.getStatus() != AsyncTask.Status.FINISHED) {
            deleteTask.cancel(true);
        }

        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_personal_route_edit);

        // The tracker is fetched once here, and onResume sends a screen view only when it is
        // non-null.
        analyticsTracker = ((My_Application) getApplication()).getTracker();

        this.activity = this;
        this.validator = CommonUtils.getInstance();
        this.routeNavigator = new NavigationHelper();
        this.toaster = new UiHelper(this.activity);
        this.routeStore = AppDataManager.getInstance(this.activity);
        this.busDataQuery = BusDataQuery.getInstance(this.activity);

        // Set view elements
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final ActionBar actionBar = getSupportActionBar();
        // The toolbar was installed just above, so the support action bar is available for the up
        // arrow and title.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.page_name_personal_route_edit);

        this.titleView = findViewById(R.id.tv_title);
        this.changeTitleButton = findViewById(R.id.btn_txt_change);
        this.listLayout = findViewById(R.id.layout_list);
        this.editToggle = findViewById(R.id.toggle_edit);
        this.listView = findViewById(R.id.ds_listview);
        this.addButton = findViewById(R.id.btn_add_personal_path);
        this.confirmButton = findViewById(R.id.btn_confirm);

        // Set necessary objects
        if (savedInstanceState != null) {
            // On recreation the route comes from the saved bundle, which holds any name change
            // applied since the first launch; the intent extra is not read again.
            this.changed = savedInstanceState.getBoolean("key_change_state", false);
            this.routeTitle = savedInstanceState.getParcelable("key_personal_title_value");
        } else {
            Bundle intentExtras = getIntent().getExtras();

            if (intentExtras != null) {
            /* Intent가 존재하면 Intent Data를 반환 한다. */
                Personal_Route_Title_Bean personalRouteValue = intentExtras.getParcelable("key_personal_route_setting_data");

                try {
                    // A copy is edited so that setRouteName after a rename changes this activity's
                    // bean rather than the parcelled extra. If cloning fails, routeTitle stays
                    // null and setupContent shows the error toast and hides the list and add
                    // button.
                    this.routeTitle = (personalRouteValue != null ? (Personal_Route_Title_Bean) personalRouteValue.clone() : null);
                } catch (CloneNotSupportedException e) {
                    AppLog.logException(TAG, "CloneNotSupportedException : ", e);
                }
            }

            this.changed = false;
        }

        this.setupContent();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState, PersistableBundle outPersistentState) {
        // Writes the same two keys that onCreate reads back; the other onSaveInstanceState
        // overload below stores the same values.
        savedInstanceState.putBoolean("key_change_state", changed);
        savedInstanceState.putParcelable("key_personal_title_value", this.routeTitle);

        super.onSaveInstanceState(savedInstanceState, outPersistentState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("key_change_state", changed);
        outState.putParcelable("key_personal_title_value", this.routeTitle);

        super.onSaveInstanceState(outState);
    }

    //region [ Activity callback Methods ]
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLog.logDebug(TAG, "requestCode : " + requestCode + " / resultCode : " + resultCode);

        // Request code 200 is the one setupAddButton passes when it opens the search screen; the
        // chosen stop arrives as a parcelable extra and is inserted through AddItemTask.
        if (requestCode == 200 && resultCode == RESULT_OK) {
            AppLog.logDebug(TAG, "Add Item Selected 후 처리");
            Search_Bean selectedItem = data.getParcelableExtra("key_personal_item_return_value");

            if (selectedItem != null) {
                this.startAddItem(selectedItem);
            }
        }
    }
    //endregion

    private void setupContent() {
        // The add button's listener is attached in both branches, but when the route is missing it
        // is hidden straight after and its click does nothing without routeTitle.
        this.setupAddButton();

        if (this.routeTitle != null) {
            String routeName = this.routeTitle.getRouteName();
            this.titleView.setText(validator.isNotNullOrEmpty(routeName) ? routeName : "");

            // The rename and confirm buttons get their listeners only when a route exists.
            this.setupChangeTitleButton();
            this.setupConfirmButton();

            this.reloadItems();
        } else {
            this.toaster.showToast(this.activity, "경로 정보를 확인 할 수 없습니다.", Toast.LENGTH_SHORT);
            this.setAddButtonVisible(false);
            this.setListVisible(false);

            this.changed = false;
        }
    }

    private void setupConfirmButton() {
        this.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm reports RESULT_OK only if something was saved; clearing the flag before
                // finish matches the up and back handlers.
                if (changed) {
                    AppLog.logDebug(TAG, "Finish >>>>>>>>>>>>>>>>>>> result ok-1");
                    activity.setResult(RESULT_OK);
                }

                changed = false;
                activity.finish();
            }
        });
    }

    //region [ Reload Methods ]
    private void reloadItems() {
        this.startLoadItems(this.routeTitle);
    }
    //endregion


    //region [ UI Methods ]
    //region [ setupAddButton ]: 새로운 경로 아이템 추가를 위한 버튼 비지니스 로직 설정
    private void setupAddButton() {
        this.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (routeTitle != null) {
                    // The search screen is started for a result with request code 200, handled in
                    // onActivityResult.
                    routeNavigator.startPersonalItemFindActivity(activity, "call_page_personal", 200);
                }
            }
        });
    }
    //endregion

    //region [ setupChangeTitleButton ]: 경로 이름 변경 버튼 비지니스 로직 설정
    private void setupChangeTitleButton() {
        this.changeTitleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDialog(10);
            }
        });
    }
    //endregion
    //endregion


    //region [ Dialog Callback Methods ]
    private void openDialog(int id) {
        // The ids double as request codes: 10 returns through onStringResult with the typed name,
        // 44 returns through onPositiveButtonClicked.
        switch (id) {
            case 10: {
                PromptDialog.PromptDialogBuilder builder = PromptDialog.createBuilder(this.activity, getSupportFragmentManager())
                        .setTitle("경로 이름 수정")
                        .setCancelable(true);

                // The prompt is prefilled with the current title text so the user edits the
                // existing name.
                builder
                        .setInputText(this.titleView.getText())
                        .setHint(R.string.str_hint_add_personal_title)
                        .setPositiveButtonText(android.R.string.ok).setNegativeButtonText(android.R.string.cancel)
                        .setRequestCode(id)
                        .show();

                break;
            }

            case 44: {
                MaterialDialog.MaterialDialogBuilder builder = MaterialDialog.createBuilder(this.activity, getSupportFragmentManager())
                        .setTitle("삭제 안내")
                        .setMessage("해당 경로를 삭제하시겠습니까?")
                        .setCancelable(true);

                builder
                        .setPositiveButtonText("삭제하기").setNegativeButtonText("취소")
                        .setRequestCode(id)
                        .show();

                break;
            }

            default:
                break;
        }
    }

    @Override
    public void onStringResult(int id, String input) {
        switch (id) {
            // 경로 이름 수정
            case 10: {
                // An empty or null name starts no task, so the title stays as it was.
                if (validator.isNotNullOrEmpty(input)) {
                    this.startRename(input);
                }

                break;
            }

            default:
                break;
        }
    }

    @Override
    public void onNeutralButtonClicked(int id) {
    }

    @Override
    public void onNegativeButtonClicked(int id) {
    }

    @Override
    public void onPositiveButtonClicked(int id) {
        switch (id) {
            // 삭제
            case 44:
                // Delete is confirmed only by the positive button; cancel and neutral do nothing.
                startDeleteRoute(this.routeTitle);
                break;

            default:
                break;
        }
    }
    //endregion


    //region [ Load Data Methods ]
    //region [ startLoadItems ]: 초기 경로 아이템 정보를 읽어오는 로직 수행
    private void startLoadItems(Personal_Route_Title_Bean titleBean) {
        if (titleBean != null) {
            // The route id is the single parameter; the task turns the stored rows into list items
            // and calls handleLoadedItems with them.
            this.loadItemsTask = new LoadItemsTask(activity, true);
            this.loadItemsTask.execute(new Long[]{titleBean.getRouteId()});
        } else {
            // Reached only with a null route, where the add button is rewired but stays hidden.
            this.setupAddButton();
        }
    }
    //endregion

    //region [ handleLoadedItems ]: 초기 경로 아이템 정보를 읽어오는 로직 수행 후 처리
    private void handleLoadedItems(ArrayList<Search_Bean> routeItems) {
        // Three outcomes: a non-empty list builds the adapter, an empty list maps to count 0, and
        // null (for example from a cancelled load) maps to -1.
        if (this.validator.hasItems(routeItems)) {
            this.setupListAdapter(routeItems);
            this.updateItemCount(routeItems.size());
        } else {
            if (this.validator.isCollection(routeItems)) {
                AppLog.logDebug(TAG, ">>>>>>>> Item Count 0 ");

                this.updateItemCount(0);
            } else {
                AppLog.logDebug(TAG, ">>>>>>>> Item Count Null ");

                this.updateItemCount(-1);
            }
        }
    }

    //region [ updateItemCount ]: 아이템 개수에 따른 Add 버튼, 리스트 영역 표시 설정
    private void updateItemCount(int count) {
        // Examples: 3 or more items hide the add button and show the list; 2 show both; 0 shows
        // only the add button; -1 hides both. A route therefore cannot grow past three stops
        // through the add button.
        if (count > 0) {
            if (count >= 3) {
                AppLog.logDebug(TAG, ">>>>>>>> Item Count >= 3 ");

                this.setAddButtonVisible(false);
            } else {
                AppLog.logDebug(TAG, ">>>>>>>> Item Count < 3 ");

                this.setAddButtonVisible(true);
            }

            this.setListVisible(true);
        } else {
            if (count == 0) {
                this.setAddButtonVisible(true);
                this.setListVisible(false);
            } else {
                this.setAddButtonVisible(false);
                this.setListVisible(false);
            }
        }
    }
    //endregion

    //region [ setAddButtonVisible ]: 경로 아이템 추가 버튼 표시 설정
    private void setAddButtonVisible(boolean isVisible) {
        if (isVisible) {
            this.addButton.setVisibility(View.VISIBLE);
        } else {
            this.addButton.setVisibility(View.GONE);
        }
    }
    //endregion

    //region [ setupListAdapter ]: 경로 아이템 리스트 어댑터 설정
    private void setupListAdapter(ArrayList<Search_Bean> routeItems) {
        // Each load or reload builds a new adapter over the freshly loaded list and reattaches it,
        // so the view always reflects the store after an add.
        this.adapter = new FavoriteAdapter(this.activity, R.layout.list_row_favorite, routeItems);

        this.listView.setDragScrollProfile(this.dragScrollProfile);
        this.listView.setAdapter(this.adapter);
        this.listView.setDragListener(this);
        this.listView.setDropListener(this);
        this.listView.setRemoveListener(this);

        // Edit mode is reset to off, with drag and swipe-remove disabled, every time the list is
        // rebuilt.
        this.setupEditMode();
        this.adapter.notifyDataSetChanged();
    }
    //endregion
    //endregion


    //region [ Rename Methods ]
    //region [ startRename ]: 경로 재설정을 위한 로직 수행
    private void startRename(String newName) {
        // The new name is the task's only parameter; onRenameResult receives it back along with
        // the store's answer.
        this.renameTask = new RenameRouteTask(this.activity, true);
        this.renameTask.execute(new String[]{newName});
    }
    //endregion

    //region [ onRenameResult ]: 경로 재설정 작업후 결과 처리, true 일 경우 타이틀 텍스트 설정 // fasle 의 경우 메시지 출력
    private void onRenameResult(boolean result, String newName) {
        // The TextView and routeTitle, which the saved state keeps, both take the new name.
        if (result) {
            // 변경된 이름 적용
            this.titleView.setText(newName);
            // routeTitle is non-null here because the rename button gets its listener only when a
            // route exists.
            this.routeTitle.setRouteName(newName);
            // 종료 시 RESULT_OK 반환을 위해 true 설정
            this.changed = true;
        } else {
            this.toaster.showToast(this.activity, "등록 실패", Toast.LENGTH_SHORT);
        }
    }
    //endregion
    //endregion

    //region [ Add Methods ]
    //region [ startAddItem ]: 아이템 추가를 위한 로직 수행
    private void startAddItem(Search_Bean selectedItem) {
        if (selectedItem != null) {
            this.addItemTask = new AddItemTask(this.activity, true);
            this.addItemTask.execute(new Search_Bean[]{selectedItem});
        }
    }
    //endregion

    //region [ onAddResult ]: 아이템 추가 작업후 결과 처리, true 일 경우 RE_LOAD 수행 // fasle 의 경우 메시지 출력
    private void onAddResult(boolean result) {
        // On success the list is reloaded from the store rather than patched, so the new stop
        // appears with its stored order.
        if (result) {
            this.toaster.showToast(this.activity, "정류장이 추가 되었습니다.", Toast.LENGTH_SHORT);
            this.reloadItems();
        } else {
            this.toaster.showToast(this.activity, "등록에 실패하였습니다.", Toast.LENGTH_SHORT);
        }

        // 종료 시 RESULT_OK 반환을 위해 true 설정
        this.changed = true;
    }
    //endregion
    //endregion

    //region [ Delete Methods ]
    //region [ startDeleteRoute ]: 경로 삭제를 위한 로직 수행
    private void startDeleteRoute(Personal_Route_Title_Bean titleBean) {
        if (titleBean != null) {
            this.deleteTask = new DeleteRouteTask(this.activity, true);
            // The bean's route id selects which stored route is removed.
            this.deleteTask.execute(new Personal_Route_Title_Bean[]{titleBean});
        }
    }
    //endregion

    //region [ onDeleteResult ]: 경로 삭제 작업후 결과 처리, true 일 경우 RESULT_OK 설정 후 종료 // false 의 경우 메시지 출력
    private void onDeleteResult(boolean result) {
        if (result) {
            // The result is set right here, so the flag is cleared to keep any later exit handler
            // from setting it again.
            this.changed = false;
            // RESULT_OK 설정 후 종료
            setResult(RESULT_OK);
            finish();
        } else {
            this.toaster.showToast(this.activity, "삭제 실패", Toast.LENGTH_SHORT);
        }
    }
    //endregion
    //endregion


    //region [ List Methods ]
    //region [ setListVisible ]: 경로 아이템 리스트 표시 설정
    private void setListVisible(boolean isVisible) {
        if (isVisible) {
            this.listLayout.setVisibility(View.VISIBLE);
        } else {
            this.listLayout.setVisibility(View.GONE);
        }
    }
    //endregion

    //region [ setupEditMode ]: 경로 아이템 리스트 수정 모드 처리 설정
    private void setupEditMode() {
        // The toggle listener is attached after edit mode is switched off, so a list rebuilt while
        // the toggle was checked starts non-editable.
        this.dragDisabled = false;
        this.disableEditing();
        this.setupToggleListener();     // 수정 편의를 위한 토글 리스너 설정
    }
    //endregion

    //region [ setupToggleListener ]: 수정 편의를 위한 토글 리스너 설정
    private void setupToggleListener() {
        this.editToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    enableEditing();
                    dragDisabled = false;
                } else {
                    disableEditing();
                    dragDisabled = true;
                }
            }
        });
        // The listener is attached before this call, so unchecking the toggle here runs
        // disableEditing and sets dragDisabled. CompoundButton calls the listener only when the
        // checked state actually changes; setupEditMode has already turned editing off for the
        // case where the toggle is unchecked.
        this.editToggle.setChecked(false);
    }
    //endregion

    //region [ DragSortListener ] : 리스트의 drag 정렬 처리
    @Override
    public void drop(int from, int to) {
        // Dropping an item where it started does nothing. Otherwise the item is removed and
        // reinserted at the target index, for example [A,B,C] with drop(0,2) becomes [B,C] and
        // then [B,C,A], and all positions are rewritten.
        if (from != to) {
            Search_Bean fromItem = this.adapter.getItem(from);
            this.adapter.remove(fromItem);

            this.adapter.insert(fromItem, to);

            this.saveItemOrder();
        }
    }

    @Override
    public void drag(int from, int to) {

    }

    @Override
    public void remove(int which) {
        // The stored row is deleted first, and the adapter drops the item only if that succeeds,
        // so the list never shows fewer items than the store. This runs only in edit mode, because
        // disableEditing detaches the remove listener.
        Search_Bean item = this.adapter.getItem(which);

        if (item != null) {
            boolean isOK = this.routeStore.deletePersonalRouteItem(item.getId());

            if (isOK) {
                this.adapter.remove(this.adapter.getItem(which));
                this.saveItemOrder();
            }
        }
    }
    //endregion

    //region [ saveItemOrder ]: 리스트 순서 재 저장
    private void saveItemOrder() {
        // Positions are 1-based and follow adapter order, so [B,C,A] stores B=1, C=2, A=3. The
        // loop stops at the first failed update, leaving later rows with their old positions, but
        // changed is set either way.
        int idx = 0;
        int count = this.adapter.getCount();

        for (idx = 0; idx < count; ++idx) {
            Search_Bean item = this.adapter.getItem(idx);
            boolean isOK = this.routeStore.updatePersonalRouteItemPosition(item.getId(), idx + 1);

            if (!isOK) {
                break;
            }
        }

        this.changed = true;
    }
    //endregion

    //region [ enableEditing ]: 리스트 수정 모드 작동
    private void enableEditing() {
        // Turning editing on reattaches this activity as the remove listener and refreshes the add
        // button and list visibility from the current count.
        if (this.listView != null) {
            this.listView.setDragEnabled(true);
            this.listView.setRemoveListener(this);
        }

        if (this.adapter != null) {
            this.adapter.setEditMode(true);
            this.adapter.notifyDataSetChanged();
            updateItemCount(this.adapter.getCount());
        }
    }
    //endregion

    //region [ disableEditing ]: 리스트 수정 모드 중지
    private void disableEditing() {
        // Turning editing off removes the remove listener, so swipe-to-delete cannot fire while
        // the list is only being viewed.
        if (this.listView != null) {
            this.listView.setDragEnabled(false);
            this.listView.setRemoveListener(null);
        }

        if (this.adapter != null) {
            this.adapter.setEditMode(false);
            this.adapter.notifyDataSetChanged();
            updateItemCount(this.adapter.getCount());
        }
    }
    //endregion
    //endregion


    //region [ Option Menu Methods ]
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_act_personal_edit, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isOK = true;

        switch (item.getItemId()) {
            // 앱 네비게이션 버튼 눌린 동작 처리
            case android.R.id.home:
                // The up arrow follows the same exit rule as confirm and back: RESULT_OK only when
                // something changed.
                if (this.changed) {
                    AppLog.logDebug(TAG, "Finish >>>>>>>>>>>>>>>>>>> result ok-1");
                    setResult(RESULT_OK);
                }
                this.changed = false;
                finish();

                break;

            // 삭제 동작 처리
            case R.id.action_delete: {
                // 삭제 팝업 호출
                openDialog(44);
                break;
            }

            default:
                // Other menu ids fall through to the default handling and its return value.
                isOK = super.onOptionsItemSelected(item);
        }

        return isOK;
    }
    //endregion

    //region [ onBackPressed ] : 뒤로가기 키 눌렸을때
    @Override
    public void onBackPressed() {
        // The back key reports RESULT_OK only after a change, then clears the flag before the
        // default back handling finishes the activity.
        if (this.changed) {
            AppLog.logDebug(TAG, "Finish >>>>>>>>>>>>>>>>>>> result ok-1");
            setResult(RESULT_OK);
        }

        this.changed = false;
        super.onBackPressed();
    }
    //endregion


    //region [ LoadItemsTask : 경로 아이템을 읽어오는 작업 ]
    private class LoadItemsTask extends LoadingTask {
        public LoadItemsTask(Activity activity, boolean isShowProgress) {
            super(activity, isShowProgress);
        }

        @Override
        protected void onBeforeRun(Context context) {
            beforeRun((Activity) context);
        }

        protected void beforeRun(Activity activity) {
            super.onBeforeRun(activity);
        }

        @Override
        protected Object doWork(Context context, Object[] parameters) {
            return loadItems((Activity) context, (Long[]) parameters);
        }

        /**
         * Returns null only when cancelled before starting; otherwise it returns a list, empty
         * when the store has no rows or a helper is missing. Rows that toPersonalSearchBean cannot
         * convert are skipped.
         */
        protected ArrayList<Search_Bean> loadItems(Activity activity, Long... params) {
            Long routeId = params[0];
            ArrayList<Search_Bean> items = null;

            if (!isCancelled()) {
                ArrayList<Personal_Route_Item_Bean> itemBeans = routeStore.getPersonalRouteItems(routeId);
                items = new ArrayList<>();

                if (validator.hasItems(itemBeans) && routeNavigator != null && busDataQuery != null) {
                    Search_Bean item = null;

                    for (Personal_Route_Item_Bean itemBean : itemBeans) {
                        item = routeNavigator.toPersonalSearchBean(busDataQuery, itemBean);

                        if (item != null) {
                            items.add(item);
                        }
                    }
                }
            }

            return items;
        }

        @Override
        protected void onResult(Context context, Object result) {
            // The unchecked cast matches what doWork returns through loadItems.
            handleResult((Activity) context, (ArrayList<Search_Bean>) result);
        }

        protected void handleResult(Activity activity, ArrayList<Search_Bean> result) {
            handleLoadedItems(result);
        }

        @Override
        protected void onCancelled() {
            // Cancellation passes null, which handleLoadedItems maps to count -1 and hides both
            // the list and the add button.
            handleLoadedItems(null);

            super.onCancelled();
        }
    }
    //endregion

    //region [ RenameRouteTask : 경로 이름 변경 작업 ]
    private class RenameRouteTask extends LoadingTask {
        /**
         * Kept on the task so both the result path and the cancel path can hand the requested name
         * to onRenameResult.
         */
        private String newName;

        public RenameRouteTask(Activity activity, boolean isShowProgress) {
            super(activity, isShowProgress);
        }

        @Override
        protected void onBeforeRun(Context context) {
            beforeRun((Activity) context);
        }

        protected void beforeRun(Activity activity) {
            super.onBeforeRun(activity);
        }

        @Override
        protected Object doWork(Context context, Object[] parameters) {
            return renameRoute((Activity) context, (String[]) parameters);
        }

        protected Boolean renameRoute(Activity activity, String... params) {
            this.newName = params[0];
            // A cancelled task reports false without touching the store; otherwise the store's own
            // success flag is returned.
            return !isCancelled() ? routeStore.updatePersonalRouteTitle(routeTitle.getRouteId(), this.newName) : false;
        }

        @Override
        protected void onResult(Context context, Object result) {
            handleResult((Activity) context, (Boolean) result);
        }

        protected void handleResult(Activity activity, Boolean result) {
            // The Boolean from renameRoute is unboxed; on true the title text, bean and changed
            // flag are updated.
            onRenameResult(result.booleanValue(), this.newName);
        }

        @Override
        protected void onAfterCancel(Context context) {
            afterCancel((Activity) context);
        }

        protected void afterCancel(Activity activity) {
            // A cancelled rename is reported as a failure, which shows the failure toast and
            // leaves the title unchanged.
            onRenameResult(false, this.newName);
            super.onAfterCancel(activity);
        }
    }
    //endregion

    //region [ AddItemTask : 경로 아이템 추가 작업 ]
    private class AddItemTask extends LoadingTask {
        public AddItemTask(Activity activity, boolean isShowProgress) {
            super(activity, isShowProgress);
        }

        @Override
        protected void onBeforeRun(Context context) {
            beforeRun((Activity) context);
        }

        protected void beforeRun(Activity activity) {
            super.onBeforeRun(activity);
        }

        @Override
        protected Object doWork(Context context, Object[] parameters) {
            return addItem((Activity) context, (Search_Bean[]) parameters);
        }

        /**
         * Builds a stored item for the current route from the chosen stop; if the conversion
         * returns null or the task was cancelled, false is returned and nothing is inserted.
         */
        protected Boolean addItem(Activity activity, Search_Bean... params) {
            Search_Bean newItem = params[0];
            Boolean isOK = false;

            if (!isCancelled()) {
                Personal_Route_Item_Bean toItem = routeNavigator.toPersonalRouteItem(routeTitle.getRouteId(), newItem);

                if (toItem != null) {
                    isOK = routeStore.insertPersonalRouteItem(toItem);
                }
            }

            return isOK;
        }

        @Override
        protected void onResult(Context context, Object result) {
            handleResult((Activity) context, (Boolean) result);
        }

        protected void handleResult(Activity activity, Boolean result) {
            // On success onAddResult reloads the list; on failure it shows a toast.
            onAddResult(result.booleanValue());
        }

        @Override
        protected void onAfterCancel(Context context) {
            afterCancel((Activity) context);
        }

        protected void afterCancel(Activity activity) {
            // Cancellation is reported as a failed add.
            onAddResult(false);
            super.onAfterCancel(activity);
        }
    }
    //endregion

    //region [ DeleteRouteTask : 경로 삭제 작업 ]
    private class DeleteRouteTask extends LoadingTask {
        public DeleteRouteTask(Activity activity, boolean isShowProgress) {
            super(activity, isShowProgress);
        }

        @Override
        protected void onBeforeRun(Context context) {
            beforeRun((Activity) context);
        }

        protected void beforeRun(Activity activity) {
            super.onBeforeRun(activity);
        }

        @Override
        protected Object doWork(Context context, Object[] parameters) {
            return deleteRoute((Activity) context, (Personal_Route_Title_Bean[]) parameters);
        }

        protected Boolean deleteRoute(Activity activity, Personal_Route_Title_Bean... params) {
            Personal_Route_Title_Bean titleBean = params[0];
            // Deletes by the route id of the bean passed in; a cancelled task returns false
            // without touching the store.
            return !isCancelled() ? routeStore.deletePersonalRouteTitle(titleBean.getRouteId()) : false;
        }

        @Override
        protected void onResult(Context context, Object result) {
            handleResult((Activity) context, (Boolean) result);
        }

        protected void handleResult(Activity activity, Boolean result) {
            // A true result finishes the activity with RESULT_OK; false shows the failure toast
            // and keeps the screen open.
            onDeleteResult(result.booleanValue());
        }

        @Override
        protected void onAfterCancel(Context context) {
            afterCancel((Activity) context);
        }

        protected void afterCancel(Activity activity) {
            // Cancellation is reported as a failed delete, so the activity stays open with the
            // failure toast.
            onDeleteResult(false);
            super.onAfterCancel(activity);
        }
    }
    //endregion
}
