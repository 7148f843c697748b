/*
 * Collects settings for a search toolbar and turns them into a SearchToolbarView. The constructor
 * fixes the context, Google API client, places adapter, place listener and suggestion threshold,
 * and sets the other options to their defaults. The chainable setters change options afterwards.
 * build() creates a new view and passes every stored option to it in a single setData call, so
 * settings must be applied before build() is called.
 */
package com.telvimex.View.SearchToolbar.builder;

import android.content.Context;
import android.view.View;

import com.google.android.gms.common.api.GoogleApiClient;
import com.telvimex.View.SearchToolbar.View.SearchToolbarBase;
import com.telvimex.View.SearchToolbar.View.SearchToolbarView;
import com.telvimex.View.SearchToolbar.listener.PlaceSelectionListener;
import com.telvimex.View.SearchToolbar.listener.SearchTextListener;
import com.telvimex.gj_bus.adapter.PlaceAutocompleteAdapter;
import com.telvimex.util.AppLog;

public class SearchToolbarBuilder {

    private static String LOG_TAG = "ActionBarSearchHandler";
    private final Context context;
    private GoogleApiClient apiClient;
    private PlaceAutocompleteAdapter placesAdapter;
    private boolean autoComplete;
    private boolean dynamicAutoComplete;
    private int resultCount;
    private int threshold;
    private SearchToolbarView.MatchType matchMode;
    private SearchTextListener resultListener;
    private PlaceSelectionListener placeListener;
    private View anchorView;

    /**
     * Defaults are autocomplete off, dynamic autocomplete off, STARTS_WITH matching and
     * resultCount 0. threshold is the number of typed characters from which suggestions are shown.
     */
    public SearchToolbarBuilder(Context context, GoogleApiClient googleApiClient, PlaceAutocompleteAdapter placesAdapter, PlaceSelectionListener listener, int threshold) {
        this.context = context;
        apiClient = googleApiClient;
        this.placesAdapter = placesAdapter;
        placeListener = listener;

        autoComplete = false;
        dynamicAutoComplete = false;
        this.threshold = threshold;
        matchMode = SearchToolbarView.MatchType.STARTS_WITH;
        resultCount = 0;
    }

    /**
     * Each call creates a separate SearchToolbarView from the current field values. Calling a
     * setter after build() does not change views that were already returned, because setData
     * received the values as they were at build time.
     */
    public SearchToolbarBase build() {
        AppLog.logDebug(LOG_TAG, "ActionBarSearchHandler Toolbar build()   >>>>>>>>>>>>>>>>>>");
        SearchToolbarView view = new SearchToolbarView(context);
        view.setData(apiClient, placesAdapter, autoComplete, dynamicAutoComplete, matchMode, threshold, placeListener, resultListener);
        return view;
    }

    /**
     * Returns this so calls can be chained, for example new
     * SearchToolbarBuilder(...).enableAutoComplete().setMatchMode(mode).build().
     */
    public SearchToolbarBuilder enableAutoComplete() {
        autoComplete = true;
        return this;
    }

    /**
     * Replaces the STARTS_WITH default from the constructor. The value is stored as given,
     * including null, and is forwarded unchanged by build().
     */
    public SearchToolbarBuilder setMatchMode(SearchToolbarView.MatchType matchMode) {
        this.matchMode = matchMode;
        return this;
    }

    public int getResultCount() {
        return resultCount;
    }

    public View getView() {
        return anchorView;
    }
}
