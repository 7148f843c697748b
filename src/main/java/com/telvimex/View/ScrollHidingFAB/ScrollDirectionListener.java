/*
 * Turns list scroll callbacks into hide and show calls. It compares each callback's first visible
 * position and first child top with the values saved from the previous callback. Subclasses supply
 * hide and show. setListView must be called first so the child top can be read; without a list
 * view every top reads as 0.
 */
package com.telvimex.View.ScrollHidingFAB;

import android.widget.AbsListView;

/**
 * Listens to the scrolling of an {@link AbsListView}, recording the last
 * first visible item and first child top, indicating whether the user is
 * scrolling up or down.
 */
abstract class ScrollDirectionListener implements AbsListView.OnScrollListener {
    private int scrollThreshold;
    private AbsListView listView;

    private int lastFirstVisibleItem;
    private int lastTop;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {}

    @Override
    public void onScroll(
            AbsListView view,
            int firstVisibleItem,
            int visibleItemCount,
            int totalItemCount) {
        // An empty list gives no direction, so the saved position and top are left as they were.
        if (totalItemCount == 0) {
            return;
        }
        // When the same item is still first, direction comes from its top. For example, lastTop
        // 100 and newTop 60 give a delta of 40; if that is above scrollThreshold, the child moved
        // up as the list scrolled down, so hide. A smaller move triggers nothing, but lastTop
        // still updates.
        if (isSameFirstVisibleItem(firstVisibleItem)) {
            int newTop = getFirstChildTop();
            boolean isSignificantDelta = Math.abs(lastTop - newTop) > scrollThreshold;
            if (isSignificantDelta) {
                if (lastTop > newTop) {
                    hide();
                } else {
                    show();
                }
            }
            lastTop = newTop;
        } else {
            // A new first item decides direction by position alone: moving from item 2 to item 3
            // hides, and moving from 3 to 2 shows.
            if (firstVisibleItem > lastFirstVisibleItem) {
                hide();
            } else {
                show();
            }
            lastTop = getFirstChildTop();
            lastFirstVisibleItem = firstVisibleItem;
        }
    }

    public void setListView(AbsListView listView) {
        this.listView = listView;
    }

    private boolean isSameFirstVisibleItem(int newFirstVisibleItem) {
        return newFirstVisibleItem == lastFirstVisibleItem;
    }

    private int getFirstChildTop() {
        if (listView != null && listView.getChildAt(0) != null) {
            return listView.getChildAt(0).getTop();
        }
        return 0;
    }

    abstract void hide();

    abstract void show();
}
