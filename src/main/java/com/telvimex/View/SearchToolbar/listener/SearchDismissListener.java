/*
 * Callback with one no-argument dismiss() method for closing a search.
 */
package com.telvimex.View.SearchToolbar.listener;

public interface SearchDismissListener {
    void dismiss();
}
