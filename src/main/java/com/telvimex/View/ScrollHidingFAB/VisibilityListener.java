/*
 * Callback told when a ScrollHidingFab shows or hides itself because of scrolling.
 */
package com.telvimex.View.ScrollHidingFAB;

public interface VisibilityListener {

    void onShow();
    void onHide();
}
