/*
 * Base FrameLayout that holds a Toolbar for subclasses to assign and exposes it through
 * getToolbar. The reference stays null until a subclass sets it.
 */
package com.telvimex.View.SearchToolbar.View;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class SearchToolbarBase extends FrameLayout {

    protected Toolbar toolbar;

    public SearchToolbarBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

}
