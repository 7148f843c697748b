/*
 * Shows a placeholder screen for a personal route that has one button, which opens either the
 * route register screen or the route edit screen. newInstance stores a route title and a mode
 * string in the arguments, and onCreateView reads them back and inflates the layout.
 * onActivityCreated then sets up the activity and navigator and wires the button. The order
 * matters: onCreateView must find the button before setup attaches its listener.
 */
package com.telvimex.gj_bus.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telvimex.gj_bus.Bean.Personal_Route_Title_Bean;
import com.telvimex.gj_bus.R;
import com.telvimex.util.NavigationHelper;

public class EmptyPersonalRouteFragment extends Fragment {

    private static final String TAG = EmptyPersonalRouteFragment.class.getSimpleName();
    private FragmentActivity activity;
    private View rootView;
    private ImageView registerButton;
    private NavigationHelper navigator;
    private Personal_Route_Title_Bean routeTitle;
    /**
     * Read from the arguments in onCreateView. The value "register", in any letter case, selects
     * the register flow, and every other value selects the edit flow.
     */
    private String editMode;

    public EmptyPersonalRouteFragment() {

    }

    /**
     * The keys written here must match the ones onCreateView reads, or both fields stay unset.
     */
    public static EmptyPersonalRouteFragment newInstance(Personal_Route_Title_Bean routeTitle, String editMode) {
        EmptyPersonalRouteFragment fragment = new EmptyPersonalRouteFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_personal_title", routeTitle);
        args.putString("key_edit_mode", editMode);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Arguments are read here, not in onCreate, so both fields are filled again each time the
        // view is rebuilt.
        if (getArguments() != null) {
            this.routeTitle = getArguments().getParcelable("key_personal_title");
            this.editMode = getArguments().getString("key_edit_mode");
        }

        rootView = inflater.inflate(R.layout.layout_empty_personal_route, container, false);

        registerButton = rootView.findViewById(R.id.btn_register_item);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Both values are assigned only after onCreateView has found the button, so the click
        // listener set in setup can use them.
        activity = getActivity();
        navigator = new NavigationHelper();

        setup();
    }

    private void setup() {

        setupRegisterButton();
    }

    private void setupRegisterButton() {

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The comparison ignores case, so "Register" also opens the register screen. The
                // route title is passed only to the edit screen.
                if (editMode.equalsIgnoreCase("register"))
                    navigator.startPersonalRouteRegisterActivity(activity);
                else
                    navigator.startPersonalRouteEditActivity(activity, routeTitle);
            }
        });
    }
}
