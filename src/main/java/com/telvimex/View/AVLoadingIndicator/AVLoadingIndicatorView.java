/*
 * Draws three dots across its width whose radii swell and shrink in a wave driven by one repeating
 * animator. The animator runs only while the view is attached and shown. Attachment, detachment
 * and visibility changes all go through updateAnimation, which starts or cancels it. Each frame
 * stores the phase and invalidates, and onDraw reads that phase to size every dot.
 */
package com.telvimex.View.AVLoadingIndicator;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * A loading indicator: three dots that grow and shrink one after another while the view is
 * shown. The dots take the theme's colorAccent.
 */
public class AVLoadingIndicatorView extends View {

	private static final int DOT_COUNT = 3;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
	/**
	 * Fraction of the current cycle, from 0 to 1, written on every animator frame and read by
	 * onDraw.
	 */
	private float phase;

	public AVLoadingIndicatorView(Context context) {
		this(context, null);
	}

	public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedValue value = new TypedValue();
		// The attribute counts only if it resolves to a plain colour value; a colour state list or
		// any other type falls back to grey.
		boolean hasAccent = context.getTheme().resolveAttribute(android.support.v7.appcompat.R.attr.colorAccent, value, true)
				&& value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT;
		paint.setColor(hasAccent ? value.data : 0xFF9E9E9E);

		// One full wave every 750 ms, repeating until cancelled.
		animator.setDuration(750);
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.setInterpolator(new LinearInterpolator());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				phase = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for 48dp wide and a third of that tall, which gives each dot a square cell; the
		// measure specs can override both.
		int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48f, getResources().getDisplayMetrics());
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size / 3, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float step = getWidth() / (float) DOT_COUNT;
		// The radius fits the smaller of cell width and view height, so dots neither overlap nor
		// clip.
		float maxRadius = Math.min(step, getHeight()) / 2;
		for (int i = 0; i < DOT_COUNT; i++) {
			// Each dot runs a third of a cycle behind the previous one.
			double angle = 2 * Math.PI * (phase - i / (float) DOT_COUNT);
			// Scale runs from 0.4 to 1.0 and is full when the angle is 0. With phase 0 the first
			// dot is full size; the second is at angle -2π/3, where cos is -0.5, giving 0.4 + 0.6
			// * 0.25 = 0.55.
			float scale = 0.4f + 0.6f * (float) (0.5 + 0.5 * Math.cos(angle));
			canvas.drawCircle(step * i + step / 2, getHeight() / 2f, maxRadius * scale, paint);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		updateAnimation();
	}

	@Override
	protected void onDetachedFromWindow() {
		animator.cancel();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		updateAnimation();
	}

	private void updateAnimation() {
		if (animator == null) {
			// onVisibilityChanged can come from the super constructor, before the field is set.
			return;
		}
		// isShown requires this view and all its ancestors to be visible; a missing window token
		// means the view is detached.
		if (isShown() && getWindowToken() != null) {
			// An animator already running is left alone, so repeated visibility calls don't reset
			// the wave.
			if (!animator.isStarted()) {
				animator.start();
			}
		} else {
			animator.cancel();
		}
	}
}
