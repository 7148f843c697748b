/*
 * Empty type carried with a query to SearchTextListener; it declares no members.
 */
package com.telvimex.View.SearchToolbar.listener;

public interface SearchSuggestion {
}
