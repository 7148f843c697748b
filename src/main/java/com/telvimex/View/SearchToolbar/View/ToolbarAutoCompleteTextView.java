/*
 * Overrides the drop-down methods of AutoCompleteTextView so that, once a ListView is set,
 * filtering results toggle that list's visibility instead of opening a popup; with no list every
 * override falls back to the base class. Two flags shape filtering: autoCompletionEnabled can veto
 * it in enoughToFilter, and autoCompletionDynamic sends every text change to the
 * SearchTextListener.
 */
package com.telvimex.View.SearchToolbar.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.telvimex.View.SearchToolbar.listener.SearchDismissListener;
import com.telvimex.View.SearchToolbar.listener.SearchTextListener;

/**
 * An AutoCompleteTextView that can show its suggestions in a ListView of the layout instead of a
 * popup, pass each typed text to a SearchTextListener (dynamic mode), and report the back key,
 * which closes the keyboard, to a SearchDismissListener.
 */
public class ToolbarAutoCompleteTextView extends AutoCompleteTextView {

	/**
	 * Starts on, so the base threshold alone decides until this is turned off.
	 */
	private boolean autoCompletionEnabled = true;
	private boolean autoCompletionDynamic;
	private ListView listView;
	private SearchTextListener searchListener;
	private SearchDismissListener keyboardListener;

	public ToolbarAutoCompleteTextView(Context context) {
		super(context);
	}

	public ToolbarAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ToolbarAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setAutoCompletionEnabled(boolean enabled) {
		autoCompletionEnabled = enabled;
	}

	public void setAutoCompletionDynamic(boolean dynamic) {
		autoCompletionDynamic = dynamic;
	}

	/**
	 * Suggestions are shown in this list, which is made visible and hidden in place of the popup.
	 */
	public void setListView(ListView listView) {
		this.listView = listView;
	}

	public void setOnSearchDynamicListener(SearchTextListener listener) {
		searchListener = listener;
	}

	public void setOnKeyboardListener(SearchDismissListener listener) {
		keyboardListener = listener;
	}

	/**
	 * A suggestion was picked from the list: the list closes.
	 */
	public void onSuggestionSelected() {
		dismissDropDown();
	}

	@Override
	public boolean enoughToFilter() {
		// The base class checks this before filtering, so false here stops suggestions at any
		// length; with threshold 2 and the flag on, "a" gives false and "ab" gives true.
		return autoCompletionEnabled && super.enoughToFilter();
	}

	@Override
	public void showDropDown() {
		if (listView == null) {
			super.showDropDown();
			return;
		}
		// Setting the adapter only when it differs keeps the list's scroll position when results
		// refresh.
		if (listView.getAdapter() != getAdapter()) {
			listView.setAdapter(getAdapter());
		}
		listView.setVisibility(VISIBLE);
	}

	@Override
	public void dismissDropDown() {
		if (listView == null) {
			super.dismissDropDown();
			return;
		}
		listView.setVisibility(GONE);
	}

	/**
	 * With a list, the results show as soon as they come; only a popup needs the window focus.
	 */
	@Override
	public void onFilterComplete(int count) {
		if (listView == null) {
			super.onFilterComplete(count);
		} else if (count > 0 && enoughToFilter()) {
			showDropDown();
		} else {
			dismissDropDown();
		}
	}

	@Override
	public boolean isPopupShowing() {
		return listView != null ? listView.getVisibility() == VISIBLE : super.isPopupShowing();
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		if (autoCompletionDynamic && searchListener != null) {
			// The second argument is always null from here.
			searchListener.onSearchResult(text.toString(), null);
		}
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// Only the key's release is taken, and only with a listener set; otherwise the base class
		// handles back as usual.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && keyboardListener != null) {
			keyboardListener.dismiss();
			return true;
		}
		return super.onKeyPreIme(keyCode, event);
	}
}
