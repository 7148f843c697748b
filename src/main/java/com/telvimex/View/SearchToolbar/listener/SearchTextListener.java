/*
 * Callback that reports a search query string together with its SearchSuggestion.
 */
package com.telvimex.View.SearchToolbar.listener;

public interface SearchTextListener {
    void onSearchResult(String query, SearchSuggestion suggestion);
}
