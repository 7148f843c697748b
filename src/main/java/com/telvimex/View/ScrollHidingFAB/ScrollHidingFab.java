/*
 * A FloatingActionButton that shows or hides itself as an attached list scrolls.
 * attachWithCallbacks builds an inner ScrollDirectionListener subclass and installs it on the
 * list. That listener first forwards every scroll event to an optional caller listener. It then
 * lets the direction logic call the button's own show or hide, followed by an optional
 * VisibilityListener.
 */
package com.telvimex.View.ScrollHidingFAB;

import android.content.Context;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.widget.AbsListView;

/**
 * A {@link FloatingActionButton} that hides itself as the user scrolls down
 * an {@link AbsListView}.
 */
public class ScrollHidingFab extends FloatingActionButton {

    public ScrollHidingFab(Context context) {
        super(context);
    }

    public ScrollHidingFab(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollHidingFab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Same as attachWithCallbacks with no visibility callback and no extra scroll listener.
     */
    public void attachTo(AbsListView listView) {
        attachWithCallbacks(listView, null, null);
    }

    public void attachWithCallbacks(
            AbsListView listView,
            VisibilityListener callback,
            AbsListView.OnScrollListener userScrollListener) {
        FabScrollListener fabScrollListener = new FabScrollListener();
        fabScrollListener.setCallback(callback);
        fabScrollListener.setUserScrollListener(userScrollListener);
        fabScrollListener.setListView(listView);
        // AbsListView keeps a single scroll listener, so this replaces any existing one. A caller
        // who needs scroll events must pass them as userScrollListener so they are forwarded.
        listView.setOnScrollListener(fabScrollListener);
    }

    /**
     * Inner class, so it can reach the enclosing button's show and hide through
     * ScrollHidingFab.this.
     */
    private class FabScrollListener extends ScrollDirectionListener {

        private VisibilityListener callback;
        private AbsListView.OnScrollListener userScrollListener;

        private void setCallback(VisibilityListener callback) {
            this.callback = callback;
        }

        public void setUserScrollListener(AbsListView.OnScrollListener userScrollListener) {
            this.userScrollListener = userScrollListener;
        }

        @Override
        public void show() {
            // The button's visibility changes before the callback is told, so onShow runs after
            // the show call has been issued.
            ScrollHidingFab.this.show();
            if (callback != null) {
                callback.onShow();
            }
        }

        @Override
        public void hide() {
            ScrollHidingFab.this.hide();
            if (callback != null) {
                callback.onHide();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // The caller's listener sees each event before the direction logic runs, so its code
            // executes ahead of any show or hide.
            if (userScrollListener != null) {
                userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
            super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (userScrollListener != null) {
                userScrollListener.onScrollStateChanged(view, scrollState);
            }
            super.onScrollStateChanged(view, scrollState);
        }
    }
}
