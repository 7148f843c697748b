/*
 * Supplies a ViewPager as the pulled view; the header, pull and refresh all come from
 * PullToRefreshBase.
 */
package com.telvimex.View.PullToRefresh;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.telvimex.gj_bus.R;

/**
 * A ViewPager that is refreshed by pulling it down.
 */
public class PullToRefreshViewPager extends PullToRefreshBase<ViewPager> {

	public PullToRefreshViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ViewPager createRefreshableView(Context context, AttributeSet attrs) {
		// Made without attrs, so attributes given to this layout are not passed on to the pager.
		ViewPager viewPager = new ViewPager(context);
		// A fragment pager adapter puts its pages in the pager by this id.
		viewPager.setId(R.id.viewpager);
		return viewPager;
	}
}
