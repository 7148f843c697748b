/*
 * Shows the stations of one line in a list whose rows use a color derived from the line kind. The
 * caller builds the whole arguments bundle, with the station list and line kind under fixed keys.
 * onActivityCreated reads that bundle and, only when the list has items, builds the adapter and
 * attaches the row click handler. A tapped station is handed to the listener set through
 * setClickListener, and nothing happens while no listener is set.
 */
package com.telvimex.gj_bus.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telvimex.gj_bus.Bean.LineStationLocItem_Bean;
import com.telvimex.gj_bus.R;
import com.telvimex.gj_bus.adapter.LineStationAdapter;
import com.telvimex.util.CommonUtils;
import com.telvimex.util.UiHelper;

import java.util.ArrayList;

public class LineStationListFragment extends Fragment {

    private static final String TAG = LineStationListFragment.class.getSimpleName();
    private Activity activity;
    private View rootView;
    private ListView listView;
    private CommonUtils validator;
    private LineStationAdapter adapter;
    /**
     * Turns the line kind string from the arguments into the color passed to the adapter.
     */
    private UiHelper lineKindHelper;
    /**
     * Each instance has its own listener, set by the pager that shows it.
     */
    private OnStationClickListener clickListener;

    public interface OnStationClickListener {
        void onStationClick(LineStationLocItem_Bean station);
    }

    public LineStationListFragment() {
    }

    /**
     * The bundle must hold the station list under "line_station_list_key" and the kind under
     * "line_kind_key", since these are the only keys read.
     */
    public static LineStationListFragment newInstance(Bundle args) {
        LineStationListFragment fragment = new LineStationListFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fr_line_station_list, container, false);

        listView = rootView.findViewById(R.id.list_view);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        activity = getActivity();
        validator = CommonUtils.getInstance();
        lineKindHelper = new UiHelper(activity);

        // Arguments are read here, after onCreateView has found the list view that showStations
        // fills.
        Bundle args = getArguments();

        if (args != null) {
            ArrayList<LineStationLocItem_Bean> stationList = args.getParcelableArrayList("line_station_list_key");
            String lineKind = args.getString("line_kind_key");

            // Without items, showStations is skipped, so the list gets no adapter and no click
            // handler.
            if (validator.hasItems(stationList)) {
                showStations(stationList, lineKind);
            }
        }
    }

    private void showStations(ArrayList<LineStationLocItem_Bean> stationList, String lineKind) {

        // The color is resolved once and given to the adapter for all rows.
        int lineKindColor = lineKindHelper.getLineColor(lineKind);

        adapter = new LineStationAdapter(activity, R.layout.list_row_line_station, stationList, lineKindColor);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View itemView, int itemPosition, long itemId) {

                LineStationLocItem_Bean stationLoc = (LineStationLocItem_Bean) adapterView.getItemAtPosition(itemPosition);

                // The listener field is read at tap time, so one set after the list was shown is
                // still used.
                if (clickListener != null)
                    clickListener.onStationClick(stationLoc);
            }
        });

        adapter.notifyDataSetChanged();
    }

    /**
     * This can be called before or after the stations are shown, because the click handler reads
     * the field only when a row is tapped.
     */
    public void setClickListener(OnStationClickListener listener) {
        clickListener = listener;
    }
}
