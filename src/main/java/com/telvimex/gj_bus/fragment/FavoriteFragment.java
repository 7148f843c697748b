/*
 * Shows the user's saved favorites in a drag-sortable list, switching between list, empty and
 * error layouts. FavoriteLoadTask loads the list from AppDataManager and hands it to
 * showFavorites. A list that fails isCollection shows the error layout with a reload button, an
 * empty list shows the empty layout, and any other list goes to bindList. The edit toggle turns on
 * dragging and removal, and every drop or removal rewrites the stored positions through saveOrder.
 * The fragment also registers with ListenerHub so that onResult reloads the list, and a tap
 * outside edit mode opens a screen chosen by the entry's type.
 */
package com.telvimex.gj_bus.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.telvimex.View.DragSortListView.DragSortListView;
import com.telvimex.gj_bus.Bean.Search_Bean;
import com.telvimex.gj_bus.R;
import com.telvimex.gj_bus.adapter.FavoriteAdapter;
import com.telvimex.gj_bus.callback.ListenerHub;
import com.telvimex.util.AppDataManager;
import com.telvimex.util.AppLog;
import com.telvimex.util.CommonUtils;
import com.telvimex.util.LoadingTask;
import com.telvimex.util.NavigationHelper;

import java.util.ArrayList;

public class FavoriteFragment extends Fragment
        implements DragSortListView.DragSortListener, ListenerHub.ResultListener {

    private static final String TAG = FavoriteFragment.class.getSimpleName();
    private Activity activity;
    private View rootView;
    private RelativeLayout emptyLayout, listLayout;
    private ImageView addButton;
    private ToggleButton editToggle;
    private DragSortListView listView;
    private FavoriteAdapter adapter;
    private CommonUtils validator;
    /**
     * Source of the favorites list and the target of every delete and position update made by this
     * fragment.
     */
    private AppDataManager favoriteDao;
    /**
     * Each call to loadFavorites replaces this with a fresh task.
     */
    private FavoriteLoadTask loadTask;
    private NavigationHelper navigator;
    private LinearLayout errorLayout;
    private TextView errorMessage;
    private Button reloadButton;

    public FavoriteFragment() {
        super();
    }

    @Override
    public Context getContext() {
        return super.getContext();
    }

    /**
     * The arguments bundle stays empty, since this fragment reads no arguments.
     */
    public static FavoriteFragment newInstance() {
        FavoriteFragment fragment = new FavoriteFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fr_favorite, container, false);

        emptyLayout = rootView.findViewById(R.id.layout_empty);
        addButton = rootView.findViewById(R.id.btn_add_favorite);
        listLayout = rootView.findViewById(R.id.layout_list);
        editToggle = rootView.findViewById(R.id.tbtn_edit);
        listView = rootView.findViewById(R.id.ds_listview);
        errorLayout = rootView.findViewById(R.id.layout_error_content);
        errorMessage = rootView.findViewById(R.id.tv_error_msg);
        reloadButton = rootView.findViewById(R.id.btn_reload);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        activity = getActivity();
        validator = CommonUtils.getInstance();
        navigator = new NavigationHelper();
        // This must be set before initialize, because the load task it starts reads favoriteDao.
        favoriteDao = AppDataManager.getInstance(activity);

        initialize();

        // Registering lets the hub call onResult, which reloads the list. The first load has
        // already been started at this point.
        ListenerHub.getInstance().setListener(this);
    }

    private void initialize() {

        // Every load in this class passes false, so no progress indicator is requested.
        loadFavorites(false);

        setupAddButton();
    }

    @Override
    public void onResult() {
        loadFavorites(false);
    }

    private void loadFavorites(boolean showProgress) {

        loadTask = new FavoriteLoadTask(activity, showProgress);
        loadTask.execute();
    }

    private void showFavorites(ArrayList<Search_Bean> favorites) {

        // A null list, which is what doWork returns on an exception or when cancelled, comes
        // through here.
        if (validator.isCollection(favorites)) {

            if (validator.isNotEmptyCollection(favorites)) {
                bindList(favorites);

                // bindList makes the list layout visible, and this call also hides the error and
                // empty layouts.
                showEmptyState(false);
            } else {
                showEmptyState(true);
            }
        } else {
            showErrorState(true, true, "검색에 실패하였습니다.");
        }
    }

    private void setupAddButton() {

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // activity is assigned in onActivityCreated, and taps are ignored while it is
                // still null.
                if (activity != null)
                    navigator.startSearchStationLineActivity(activity, 0);
            }
        });
    }

    /**
     * Hides the error layout and switches between the empty and list layouts.
     */
    private void showEmptyState(boolean showEmpty) {

        errorLayout.setVisibility(View.GONE);
        if (showEmpty) {
            emptyLayout.setVisibility(View.VISIBLE);
            listLayout.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            listLayout.setVisibility(View.VISIBLE);
        }
    }

    private void bindList(ArrayList<Search_Bean> favorites) {

        // When called from showFavorites the list is always non-empty. The else branch detaches
        // the drag listeners, hides the toggle and shows an error without a reload button.
        if (validator.isNotEmptyCollection(favorites)) {

            editToggle.setVisibility(View.VISIBLE);
            listLayout.setVisibility(View.VISIBLE);

            // A new adapter replaces any earlier one on each bind. drop, remove and the scroll
            // profile all read this field.
            adapter = new FavoriteAdapter(activity, R.layout.list_row_favorite, favorites);
            listView.setDragScrollProfile(dragScrollProfile);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // Taps are ignored in edit mode so that dragging or removing rows does not
                    // open another screen.
                    if (adapter.isEditMode()) {
                        return;
                    }

                    try {
                        Search_Bean searchBean = (Search_Bean) parent.getItemAtPosition(position);

                        if (searchBean != null) {
                            openFavorite(searchBean);
                        }
                    } catch (Exception e) {
                        AppLog.logException(TAG, "setFavoriteList Item Click Exception : ", e);
                    }
                }
            });
            // The fragment itself receives the drop and remove callbacks, which keep the database
            // in step with the adapter.
            listView.setDragListener(this);
            listView.setDropListener(this);
            listView.setRemoveListener(this);

            // Although the remove listener was just attached, setupEditMode detaches it again, so
            // every rebind starts with dragging and removal off.
            setupEditMode();

            adapter.notifyDataSetChanged();
        } else {

            listView.setDragListener(null);
            listView.setDropListener(null);
            listView.setRemoveListener(null);

            editToggle.setVisibility(View.GONE);

            showErrorState(true, false, "검색에 실패하였습니다.");
        }
    }

    private void openFavorite(Search_Bean searchBean) {

        AppLog.logDebug(TAG, "setFavoriteList Item Click goNextPage : ");
        // Type codes are compared without regard to case. A type other than "sb", "s" or "b" does
        // nothing on tap.
        String type = searchBean.getType();

        if (type.equalsIgnoreCase("sb")) {

            navigator.startArrivalStationLineActivity(activity, searchBean);

        } else if (type.equalsIgnoreCase("s")) {

            navigator.startArrivalStationActivity(activity, searchBean);

        } else if (type.equalsIgnoreCase("b")) {
            // Line entries open only when isFlagZero accepts searchBean.getFlag(); otherwise a snackbar
            // says no route info is provided.
            if (navigator.isFlagZero(searchBean.getFlag())) {
                navigator.startLineStationUpDownActivity(activity, searchBean);
            }else{
                Snackbar.make(rootView,"해당 노선은 노선정보가 제공되지 않습니다.",Snackbar.LENGTH_SHORT).show();
            }
        }
    }

    private void setupEditMode() {

        // Edit mode is forced off here, because setChecked(false) below fires the listener only if
        // the toggle was checked.
        disableEditMode();

        setupEditToggle();
    }

    private void setupEditToggle() {

        editToggle.setVisibility(View.VISIBLE);
        editToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    enableEditMode();
                } else {
                    disableEditMode();
                }
            }
        });
        // Resets the toggle, for example after a reload that happens while the toggle is still
        // checked.
        editToggle.setChecked(false);
    }

    private void enableEditMode() {

        if (listView != null) {
            listView.setDragEnabled(true);
            // The remove listener is attached only while edit mode is on.
            listView.setRemoveListener(this);
        }

        if (adapter != null) {
            adapter.setEditMode(true);
            adapter.notifyDataSetChanged();
        }
    }

    private void disableEditMode() {

        if (listView != null) {
            listView.setDragEnabled(false);
            listView.setRemoveListener(null);
        }

        if (adapter != null) {
            adapter.setEditMode(false);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void drop(int from, int to) {

        // Dropping a row where it started skips the position rewrite.
        if (from != to) {

            // Example: drop(0, 2) on [A, B, C] removes A, leaving [B, C], then inserts it at index
            // 2, giving [B, C, A]. saveOrder then stores B=2, C=1, A=0.
            Search_Bean item = adapter.getItem(from);

            adapter.remove(item);
            adapter.insert(item, to);

            saveOrder();
        }
    }

    @Override
    public void drag(int from, int to) {

    }

    @Override
    public void remove(int which) {

        Search_Bean item = adapter.getItem(which);

        // The row leaves the adapter only if the database delete succeeds. Otherwise the list is
        // left unchanged.
        if (favoriteDao.deleteFavoriteById(item.getId())) {
            adapter.remove(adapter.getItem(which));

            saveOrder();
        }
    }

    private void saveOrder() {

        // Stored positions run in descending order: the first row gets the highest value.
        int position = adapter.getCount() - 1;

        // With three rows, the positions written are 2, 1 and 0. After the last row is removed the
        // count is 0, position is -1, and the empty layout is shown with edit mode off.
        if (position > -1) {

            for (int i = 0, count = adapter.getCount(); i < count; i++, position--) {

                Search_Bean item = adapter.getItem(i);

                favoriteDao.updateFavoritePosition(item.getId(), position);
            }
        } else {

            showEmptyState(true);

            disableEditMode();
        }
    }

    /**
     * When showError is false, all three layouts are hidden. Every caller in this class passes
     * true.
     */
    private void showErrorState(boolean showError, boolean showReload, String errorMsg) {

        if (showError) {
            errorLayout.setVisibility(View.VISIBLE);
            listLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);

            if (showReload) {
                reloadButton.setVisibility(View.VISIBLE);

                // The click listener is set again each time the error shows, replacing the earlier
                // one.
                setupRetryButton();
            } else {
                reloadButton.setVisibility(View.GONE);
            }

            if (validator.isNotNullOrEmpty(errorMsg)) {
                errorMessage.setText(errorMsg);
                errorMessage.setVisibility(View.VISIBLE);
            } else {
                errorMessage.setVisibility(View.GONE);
            }
        } else {
            errorLayout.setVisibility(View.GONE);
            listLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
        }
    }

    private void setupRetryButton() {

        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                loadFavorites(false);
            }
        });
    }

    private class FavoriteLoadTask extends LoadingTask<Void, Void, ArrayList<Search_Bean>, Activity> {

        public FavoriteLoadTask(@Nullable Activity activity, boolean showProgress) {
            super(activity, showProgress);
        }

        @Override
        protected void onBeforeRun(Activity activity) {
            super.onBeforeRun(activity);
        }

        @Override
        protected ArrayList<Search_Bean> doWork(Activity activity, Void... voids) {

            ArrayList<Search_Bean> favoriteList = null;

            // The result is null if the task was cancelled before this point or if the read threw
            // an exception.
            if (!isCancelled()) {

                try {
                    favoriteList = favoriteDao.getFavoriteList();
                } catch (Exception e) {

                    AppLog.logException(TAG, "GetFavoriteDataAsyncTask : ", e);
                }
            }

            return favoriteList;
        }

        @Override
        protected void onCancelled() {
            // Cancellation passes null, so it is handled the same way as a failed load.
            showFavorites(null);
            super.onCancelled();
        }

        @Override
        protected void onResult(Activity activity, ArrayList<Search_Bean> favoriteList) {
            showFavorites(favoriteList);
        }
    }

    // Scrolls very fast near the edge, otherwise proportionally to the drag distance.
    private DragSortListView.DragScrollProfile dragScrollProfile = new DragSortListView.DragScrollProfile() {
        @Override
        public float getSpeed(float w, long t) {

            // Example: with 5 rows and w = 0.9 the speed is 5 / 0.001 = 5000. With w = 0.5 it is
            // 10 × 0.5 = 5.
            if (w > 0.8f) {
                return adapter.getCount() / 0.001f;
            } else {
                return 10.0f * w;
            }
        }
    };
}
