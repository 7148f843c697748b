/*
 * Builds the search bar in code: a white row holding the text field and an action button, with a
 * suggestion list under it that starts hidden. setData stores the adapter, listener and threshold,
 * and setupView then wires them together. The field filters through the adapter and shows its
 * results in the list; a tap on a suggestion closes the list and keyboard and reports the
 * prediction; the button's icon follows whether the field has text. Voice input needs setActivity
 * first, and the host must forward its onActivityResult here.
 */
package com.telvimex.View.PlaceSearchBar;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.speech.RecognizerIntent;
import android.support.v4.view.ViewCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.location.places.AutocompletePrediction;
import com.telvimex.View.SearchToolbar.View.ToolbarAutoCompleteTextView;
import com.telvimex.gj_bus.R;
import com.telvimex.gj_bus.adapter.PlaceAutocompleteAdapter;

import java.util.ArrayList;

/**
 * A place search bar: a text field whose place suggestions open in a list below it, and a button
 * that starts voice input when the field is empty and clears it otherwise. The voice result comes
 * back to the host activity with request code 2345, which hands it to onActivityResult.
 */
public class ActivityResultHandler extends LinearLayout {

	/**
	 * The host's other request codes must differ from this value, or their results would be read
	 * as voice results by onActivityResult.
	 */
	public static final int VOICE_REQUEST_CODE = 2345;

	public enum MatchMode {
		STARTS_WITH,
		CONTAINS
	}

	private final ToolbarAutoCompleteTextView searchInput;
	private final ImageView actionButton;
	private final ListView suggestionList;
	private Activity activity;
	private PlaceAutocompleteAdapter predictionAdapter;
	private OnPlaceSelectedListener placeListener;
	private int threshold;

	public ActivityResultHandler(Context context) {
		this(context, null);
	}

	public ActivityResultHandler(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// 8 dp in pixels for this screen, used for the paddings and, halved, for the bar's
		// elevation; at density 2 it is 16 px and the elevation 8 px.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, getResources().getDisplayMetrics());

		LinearLayout bar = new LinearLayout(context);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		bar.setBackgroundColor(Color.WHITE);
		bar.setPadding(padding, 0, padding, 0);
		ViewCompat.setElevation(bar, padding / 2f);
		searchInput = new ToolbarAutoCompleteTextView(context);
		searchInput.setSingleLine(true);
		searchInput.setHint("장소 검색");
		searchInput.setBackgroundColor(Color.TRANSPARENT);
		// Width 0 with weight 1 lets the field take all the width the button leaves.
		bar.addView(searchInput, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		actionButton = new ImageView(context);
		actionButton.setPadding(padding, padding, padding, padding);
		actionButton.setImageResource(R.drawable.ic_action_mic);
		bar.addView(actionButton, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		addView(bar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		suggestionList = new ListView(context);
		suggestionList.setBackgroundColor(Color.WHITE);
		// Stays hidden until filtering finds results; ToolbarAutoCompleteTextView shows and hides
		// it in place of its popup.
		suggestionList.setVisibility(GONE);
		addView(suggestionList, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Only stores the values; setupView reads them, so it must be called after this. Being
	 * package-private, it is reached through PlaceSearchBarBuilder.
	 */
	void setData(PlaceAutocompleteAdapter adapter, OnPlaceSelectedListener listener, int threshold) {
		this.predictionAdapter = adapter;
		this.placeListener = listener;
		this.threshold = threshold;
	}

	/**
	 * The activity that starts voice input and gets its result.
	 */
	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void setupView() {
		// With fewer typed characters than the threshold, no filtering starts and the list stays
		// hidden.
		searchInput.setThreshold(threshold);
		// Must come before any results arrive, or the field would open its own popup instead of
		// this list.
		searchInput.setListView(suggestionList);
		searchInput.setAdapter(predictionAdapter);
		suggestionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes predictionAdapter because the field puts its own adapter on
				// the list when showing it.
				AutocompletePrediction item = predictionAdapter.getPrediction(position);
				// The pick closes the list but leaves the field's text as it is; the listener gets
				// only the prediction.
				searchInput.onSuggestionSelected();
				hideKeyboard();
				if (placeListener != null) {
					placeListener.onPlaceSelected(item);
				}
			}
		});
		searchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Runs on every change, including setText from voice input, setConstraint or the
				// clear button: cancel icon while there is text, microphone when empty.
				actionButton.setImageResource(s.length() > 0 ? R.drawable.ic_action_cancel : R.drawable.ic_action_mic);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		actionButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// One button does both jobs; clearing fires onTextChanged, which puts the
				// microphone icon back.
				if (TextUtils.isEmpty(searchInput.getText())) {
					startVoiceRecognition();
				} else {
					searchInput.setText("");
				}
			}
		});
	}

	private void startVoiceRecognition() {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "ko-KR");
		try {
			// Needs setActivity to have been called; the result goes to that activity, not to this
			// view.
			activity.startActivityForResult(intent, VOICE_REQUEST_CODE);
		} catch (ActivityNotFoundException e) {
			// No speech recognizer on the device: the button does nothing.
		}
	}

	/**
	 * Puts the first recognised phrase into the field, which then asks for suggestions.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes, a cancelled recognizer or a missing Intent are ignored.
		if (requestCode == VOICE_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
			ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			if (matches != null && matches.size() > 0) {
				searchInput.requestFocus();
				searchInput.setText(matches.get(0));
				// The cursor goes to the end so further typing extends the recognised phrase.
				searchInput.setSelection(searchInput.length());
			}
		}
	}

	public String getConstraint() {
		return searchInput.getText().toString();
	}

	public void setConstraint(String constraint) {
		// Goes through setText, so it filters and updates the icon just as typing does.
		searchInput.setText(constraint);
	}

	private void hideKeyboard() {
		// hideSoftInputFromWindow needs the token of the field's window; the flag 0 asks for no
		// extra behaviour.
		searchInput.clearFocus();
		((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
	}
}
