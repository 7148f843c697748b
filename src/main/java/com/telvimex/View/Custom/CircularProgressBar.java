/*
 * Draws a grey full-circle track, an accent-coloured arc from the top running clockwise over
 * progress/max of it, and the integer percentage centred inside. The drawing area is the largest
 * square that fits inside the padding, centred, and inset by half the stroke so the stroke is not
 * cut at the edges. setMax and setProgress clamp their inputs and invalidate; onDraw reads both
 * fields.
 */
package com.telvimex.View.Custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A progress ring: a grey circle with an arc for progress/max, and the percentage in the middle.
 */
public class CircularProgressBar extends View {

	private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();
	private int max = 100;
	private int progress;

	public CircularProgressBar(Context context) {
		this(context, null);
	}

	public CircularProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The track and the arc share one 6dp stroke width, so the arc lies exactly over the
		// track.
		float stroke = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6f, getResources().getDisplayMetrics());
		trackPaint.setStyle(Paint.Style.STROKE);
		trackPaint.setStrokeWidth(stroke);
		trackPaint.setColor(Color.LTGRAY);
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setStrokeWidth(stroke);
		// Round caps make the arc's ends reach slightly beyond its sweep.
		arcPaint.setStrokeCap(Paint.Cap.ROUND);
		arcPaint.setColor(accentColor(context));
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setColor(Color.DKGRAY);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16f, getResources().getDisplayMetrics()));
	}

	/**
	 * The theme's colorAccent, or a blue if the theme has none.
	 */
	static int accentColor(Context context) {
		TypedValue value = new TypedValue();
		// Only a direct colour value passes the type check; a reference to a colour state list
		// gets the blue fallback.
		if (context.getTheme().resolveAttribute(android.support.v7.appcompat.R.attr.colorAccent, value, true)
				&& value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
			return value.data;
		}
		return 0xFF2196F3;
	}

	public void setMax(int max) {
		// Kept at least 1 so the divisions in onDraw never divide by zero. Progress is not
		// re-clamped here; only setProgress clamps, against the max current at its call.
		this.max = Math.max(1, max);
		invalidate();
	}

	public void setProgress(int progress) {
		// Clamped to 0..max; e.g. with max 50, setProgress(80) stores 50 and setProgress(-3)
		// stores 0.
		this.progress = Math.max(0, Math.min(progress, max));
		invalidate();
	}

	public int getProgress() {
		return progress;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float inset = trackPaint.getStrokeWidth() / 2;
		// The square's side is the smaller inner dimension. E.g. a 200x120 view with 10px padding
		// all round gives size 100, left 10 + (180 - 100) / 2 = 50 and top 10.
		float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
		float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
		bounds.set(left + inset, top + inset, left + size - inset, top + size - inset);

		canvas.drawOval(bounds, trackPaint);
		// Starts at -90 degrees, the top, and sweeps clockwise; 25 of 100 gives 90 degrees.
		// Multiplying by 360f first keeps the sweep in float.
		canvas.drawArc(bounds, -90f, 360f * progress / max, false, arcPaint);
		// Shifts the baseline so the text's middle, halfway between ascent (negative) and descent,
		// sits on the circle's centre.
		float baseline = bounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
		// Integer division rounds down: 2 of 3 shows 66%.
		canvas.drawText(progress * 100 / max + "%", bounds.centerX(), baseline, textPaint);
	}
}
