/*
 * Toolbar that swaps an app bar for a search card. The card holds a place-autocomplete input, a
 * suggestion list and one action button that either clears text or starts voice search. The
 * constructor inflates the layout and wires the views. setData then supplies the API client, the
 * prediction adapter and the listeners, but hooks up suggestions only when autoComplete is true.
 * showSearch and hideSearch switch visibility between the app bar and the search layout plus an
 * overlay that closes search when touched, and they show or hide the keyboard. Voice search needs
 * setActivity first, and the host must pass its results to handleActivityResult.
 */
package com.telvimex.View.SearchToolbar.View;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.speech.RecognizerIntent;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.telvimex.util.AppLog;
import com.telvimex.gj_bus.R;
import com.telvimex.gj_bus.adapter.PlaceAutocompleteAdapter;
import com.telvimex.View.SearchToolbar.listener.PlaceSelectionListener;
import com.telvimex.View.SearchToolbar.listener.SearchDismissListener;
import com.telvimex.View.SearchToolbar.listener.SearchTextListener;

import java.util.ArrayList;
import java.util.List;

public class SearchToolbarView extends SearchToolbarBase implements SearchDismissListener {

    private static String LOG_TAG = "ToolbarSearch";

    protected ToolbarAutoCompleteTextView searchInput;
    protected ImageView actionButton;
    protected ImageView backButton;
    protected LinearLayout searchLayout;
    protected ListView suggestionList;
    protected View opticalView;
    protected CardView cardView;

    protected GoogleApiClient apiClient;

    private Intent speechIntent;
    /**
     * True only when some installed activity handles speech recognition. It decides whether empty
     * input shows a microphone or hides the action button.
     */
    private boolean voiceAvailable = false;
    /**
     * Used to launch recognition for a result; it stays null until setActivity is called.
     */
    private Activity activity;

    protected PlaceAutocompleteAdapter predictionAdapter;

    private PlaceSelectionListener placeListener;
    private AppBarLayout appBarLayout;

    public SearchToolbarView(Context context) {
        this(context, null);
    }

    public SearchToolbarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchToolbarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with attachToRoot true makes the layout a child of this view, so every
        // findViewById below searches the inflated content.
        View inflatedContent = inflater.inflate(R.layout.mdl_toolbar_search, this, true);
        appBarLayout = inflatedContent.findViewById(R.id.appbar_layout);
        toolbar = inflatedContent.findViewById(R.id.toolbar);
        opticalView = inflatedContent.findViewById(R.id.optical_view);
        searchLayout = inflatedContent.findViewById(R.id.layout_search);
        cardView = inflatedContent.findViewById(R.id.card_view);
        backButton = inflatedContent.findViewById(R.id.btn_back);
        searchInput = inflatedContent.findViewById(R.id.auto_complete);
        suggestionList = inflatedContent.findViewById(R.id.list_view);
        actionButton = inflatedContent.findViewById(R.id.btn_action);

        // Reset before setupViews, where checkVoiceSupport may set it to true.
        voiceAvailable = false;
        setupOpticalViewTouch();
        setupViews();
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // 12345 matches the request code in startVoiceRecognition, so any other result passed in
        // is ignored.
        if(requestCode == 12345 && resultCode == Activity.RESULT_OK) {
            ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // use the first recognition result, if any
            if (matches != null && matches.size() > 0) {
                searchInput.setText(matches.get(0));
            }
            showKeyboard(searchInput);
            // Puts the cursor after the recognized text so typing continues at the end.
            searchInput.setSelection(searchInput.getText().length());
        }
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The prediction is read before search is hidden and then handed to placeListener.
            // setData registers this click listener only when autoComplete is on, so
            // predictionAdapter is set by then.
            final AutocompletePrediction item = predictionAdapter.getPrediction(position);
            searchInput.onSuggestionSelected();
            hideSearch();
            if(placeListener != null) {
                placeListener.onPlaceSelected(item);
            }
        }
    };

    private void setupOpticalViewTouch() {

        opticalView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideSearch();
                // Returning true consumes the touch, so it never reaches the views under the
                // overlay.
                return true;
            }
        });
    }

    private void setupViews() {
        // Elevation margin
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Converts 5dp to pixels, for example 10 px at density 2.0. The cast requires the
            // card's parent to be a LinearLayout.
            int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, getResources().getDisplayMetrics());
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cardView.getLayoutParams();
            params.setMargins(margin, margin, margin, margin);
            cardView.setLayoutParams(params);
        }

        setupBackButton();
        setupSearchInput();
        setupVoiceSearch();
    }

    public boolean isSearchVisible() {
        return searchLayout.getVisibility() == View.VISIBLE;
    }

    public void showSearch(){
        // INVISIBLE rather than GONE keeps the app bar's space in the layout while the search card
        // covers it.
        appBarLayout.setVisibility(View.INVISIBLE);
        opticalView.setVisibility(View.VISIBLE);
        searchLayout.setVisibility(View.VISIBLE);
        // Without voice, the button stays as it was and appears only once the text watcher sees
        // text.
        if(voiceAvailable) {
            actionButton.setVisibility(View.VISIBLE);
        }
        searchInput.requestFocus();
        showKeyboard(searchInput);
    }

    public void hideSearch(){
        appBarLayout.setVisibility(View.VISIBLE);
        // Text and the action button are left as they are, so the query survives until the next
        // showSearch.
        searchLayout.setVisibility(View.INVISIBLE);
        opticalView.setVisibility(View.INVISIBLE);
        hideKeyboard(searchInput);
    }

    public String getConstraint() {
        return searchInput.getText().toString();
    }

    public void setConstraint(String constraint) {
        searchInput.setText(constraint);
    }

    public enum MatchType {
        STARTS_WITH,
        CONTAINS
    }


    public void setData(GoogleApiClient client, PlaceAutocompleteAdapter adapter, boolean autoComplete, boolean dynamicAutoComplete, SearchToolbarView.MatchType matchType, int threshold, final PlaceSelectionListener listener, final SearchTextListener textListener){
        AppLog.logDebug(LOG_TAG, " ****************************************************  setData");

        apiClient = client;
        predictionAdapter = adapter;
        placeListener = listener;

        if (autoComplete) {
            if (matchType == null) matchType = MatchType.STARTS_WITH;
            suggestionList.setOnItemClickListener(itemClickListener);


            // Touching the list drops the keyboard, but returning false lets the list still scroll
            // and deliver item clicks.
            suggestionList.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideKeyboard(searchInput);
                    return false;
                }
            });

            searchInput.setAutoCompletionEnabled(true);
            searchInput.setAutoCompletionDynamic(dynamicAutoComplete);

            searchInput.setListView(suggestionList);
            searchInput.setAdapter(predictionAdapter);

            searchInput.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.requestFocus();
                }
            });
            searchInput.setThreshold(threshold);

            searchInput.setOnSearchDynamicListener(textListener);

        }
    }

    private void setupBackButton() {
        backButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                hideSearch();
            }

        });
    }

    private void setupSearchInput() {

        // The input reports dismissal through this view's dismiss, which closes the search.
        searchInput.setOnKeyboardListener(this);

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done hides the keyboard only when there is text. Returning true marks every
                // editor action as handled, so the default handling never runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if(!TextUtils.isEmpty(searchInput.getText())){
                        hideKeyboard(v);
                    }
                }

                return true;
            }

        });

        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,int before, int count) {

                // Any text turns the button into a clear button. Empty text shows the microphone
                // when voice works and hides the button otherwise.
                if(!TextUtils.isEmpty(searchInput.getText())) {
                    actionButton.setVisibility(View.VISIBLE);
                    actionButton.setImageResource(R.drawable.ic_action_cancel);

                } else {
                    if(!voiceAvailable) {
                        actionButton.setVisibility(View.INVISIBLE);
                    } else {
                        actionButton.setImageResource(R.drawable.ic_action_mic);
                    }
                }
            }

        });
    }

    private void setupVoiceSearch() {

        checkVoiceSupport();
        // The recognition intent is built once, with a free-form model and a fixed ko-KR language,
        // and reused on every button press.
        speechIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        speechIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        speechIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "ko-KR");

        actionButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Empty input starts voice recognition; otherwise the text is cleared. Clearing
                // also fires the text watcher, which applies the same icon change as the lines
                // below.
                if(TextUtils.isEmpty(searchInput.getText())){
                    startVoiceRecognition();
                } else {
                    searchInput.setText("");
                    if(!voiceAvailable) {
                        actionButton.setVisibility(View.INVISIBLE);
                    } else {
                        actionButton.setImageResource(R.drawable.ic_action_mic);
                    }
                }
            }

        });

    }

    private void checkVoiceSupport() {
        PackageManager packageManager = getContext().getPackageManager();
        List<ResolveInfo> activities = packageManager.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
        // Any activity that resolves the recognition intent is enough to enable voice.
        if (activities.size() != 0) {
            voiceAvailable = true;
        }
    }

    private void startVoiceRecognition() {

        try {
            // Requires setActivity to have been called. Only ActivityNotFoundException is caught,
            // which covers the case where no recognizer is installed.
            activity.startActivityForResult(speechIntent, 12345);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        this.hideSearch();
    }

    private void showKeyboard(final View view) {
        // The keyboard is requested only if the view actually takes focus. SHOW_IMPLICIT marks the
        // request as not explicitly asked for by the user.
        if (view.requestFocus()) {
            ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view,
                    InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private void hideKeyboard(View view) {
        // Focus is dropped first. The keyboard is then hidden through the view's window token, so
        // this must run while the view is attached to a window.
        view.clearFocus();
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

}
