/*
 * Changes the view's bottom margin on each frame and requests a layout, so the parent gives the
 * view more or less room instead of the view being scaled. The height used for the whole run is
 * taken once in the constructor, measuring the view against its parent if it was never measured.
 * An expand also sets the starting margin and makes the view visible at construction, so it should
 * be built just before it is started.
 */
package com.telvimex.View.Custom;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Slides a view open (type 0) or shut (type 1) by animating its bottom margin between minus its
 * height and 0. A shut view ends GONE. The view's layout params must have margins.
 */
public class ExpandCollapseAnimation extends Animation {

	public static final int EXPAND = 0;
	public static final int COLLAPSE = 1;

	private final View view;
	private final ViewGroup.MarginLayoutParams params;
	private final int type;
	private final int height;

	public ExpandCollapseAnimation(View view, int duration, int type) {
		this.view = view;
		this.type = type;
		this.params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		setDuration(duration);

		// A view that was never laid out (GONE from the start) is measured here.
		if (view.getMeasuredHeight() == 0 && view.getParent() instanceof View) {
			View parent = (View) view.getParent();
			// Width is exact to the parent's when the parent is laid out; height is exact to a
			// fixed layout height, otherwise at most the parent's height.
			view.measure(View.MeasureSpec.makeMeasureSpec(parent.getWidth(), parent.getWidth() > 0 ? View.MeasureSpec.EXACTLY : View.MeasureSpec.UNSPECIFIED),
					params.height > 0 ? View.MeasureSpec.makeMeasureSpec(params.height, View.MeasureSpec.EXACTLY)
							: View.MeasureSpec.makeMeasureSpec(parent.getHeight(), parent.getHeight() > 0 ? View.MeasureSpec.AT_MOST : View.MeasureSpec.UNSPECIFIED));
		}
		height = view.getMeasuredHeight();

		if (type == EXPAND) {
			// A margin of minus the height cancels the view's height in the layout, so the expand
			// starts from zero room.
			params.bottomMargin = -height;
			view.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		if (interpolatedTime < 1f) {
			// Expand goes from -height to 0, collapse from 0 to -height; e.g. height 200 at time
			// 0.25 gives -150 when expanding and -50 when collapsing.
			params.bottomMargin = type == EXPAND ? -height + (int) (height * interpolatedTime) : -(int) (height * interpolatedTime);
		} else {
			// The margin ends at 0 either way; a collapsed view is GONE, so the zero margin takes
			// no space.
			params.bottomMargin = 0;
			if (type == COLLAPSE) {
				view.setVisibility(View.GONE);
			}
		}
		view.requestLayout();
	}

	@Override
	public boolean willChangeBounds() {
		// Tells the animation system that the view's layout bounds change, not only its drawing.
		return true;
	}
}
