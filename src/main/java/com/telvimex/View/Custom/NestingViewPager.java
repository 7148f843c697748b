/*
 * Decides, through canScroll, which ViewPager asks before taking a horizontal drag, whether a
 * child pager keeps the swipe.
 */
package com.telvimex.View.Custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ViewPager that leaves a horizontal swipe to an inner ViewPager while that one still has a
 * page in the swipe's direction.
 */
public class NestingViewPager extends ViewPager {

	public NestingViewPager(Context context) {
		super(context);
	}

	public NestingViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		if (v != this && v instanceof ViewPager) {
			ViewPager pager = (ViewPager) v;
			int count = pager.getAdapter() != null ? pager.getAdapter().getCount() : 0;
			// A positive dx is a drag to the right, toward earlier pages, so the inner pager keeps
			// it unless it is on item 0; otherwise it keeps the drag unless it is on its last
			// item. With no adapter the count is 0, so no leftward drag is kept.
			return dx > 0 ? pager.getCurrentItem() > 0 : pager.getCurrentItem() < count - 1;
		}
		return super.canScroll(v, checkV, dx, x, y);
	}
}
