/*
 * A vertical LinearLayout with a zero-height header on top and the subclass's view filling the
 * rest. Each gesture is tested once to decide whether it is a pull; once it is,
 * onInterceptTouchEvent takes the gesture from the children, and onTouchEvent sizes the header
 * from the finger's travel. The refreshing flag set by setRefreshing blocks new pulls until
 * onRefreshComplete clears it.
 */
package com.telvimex.View.PullToRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * Holds a refreshable view under a header. Pulling down while nothing under the finger can
 * scroll up opens the header; releasing it past its full height, or calling setRefreshing(),
 * shows the progress and calls the OnRefreshListener. onRefreshComplete() closes the header.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T refreshableView;
	private final FrameLayout headerLayout;
	private final ProgressBar progressBar;
	/**
	 * 64 dp in pixels: the height the header must reach to refresh, the height it keeps while
	 * refreshing, and half the cap on a pull.
	 */
	private final int headerHeight;
	/**
	 * The platform's minimum travel before a move counts as a drag, so small finger jitter never
	 * starts a pull.
	 */
	private final int touchSlop;
	private OnRefreshListener<T> refreshListener;
	private boolean refreshing;
	private boolean pulling;
	private float startX;
	/**
	 * Where the current gesture went down, in this layout's coordinates; both the pull test and
	 * the header height are measured from here.
	 */
	private float startY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		headerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64f, getResources().getDisplayMetrics());
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		headerLayout = new FrameLayout(context);
		progressBar = new ProgressBar(context);
		progressBar.setIndeterminate(true);
		progressBar.setVisibility(INVISIBLE);
		headerLayout.addView(progressBar, new FrameLayout.LayoutParams(headerHeight / 2, headerHeight / 2, Gravity.CENTER));
		// Height 0 keeps the header closed until a pull or setRefreshing gives it a height.
		addView(headerLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));

		// Called from this constructor, so a subclass's own instance fields are not yet
		// initialised when it runs.
		refreshableView = createRefreshableView(context, attrs);
		// Height 0 with weight 1 gives the view all space below the header, so an opening header
		// pushes it down rather than covering it.
		addView(refreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		refreshListener = listener;
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	public void setRefreshing() {
		// The listener is called synchronously and must call onRefreshComplete later, as nothing
		// else closes the header or clears the flag.
		refreshing = true;
		setHeaderHeight(headerHeight);
		progressBar.setVisibility(VISIBLE);
		if (refreshListener != null) {
			refreshListener.onRefresh(this);
		}
	}

	public void onRefreshComplete() {
		refreshing = false;
		progressBar.setVisibility(INVISIBLE);
		setHeaderHeight(0);
	}

	private void setHeaderHeight(int height) {
		// Clamps to 0 through twice headerHeight: with headerHeight 128 px a 600 px pull asks for
		// 300 and gets 256, and a finger above its start point gives a negative value that becomes
		// 0.
		headerLayout.getLayoutParams().height = Math.max(0, Math.min(height, headerHeight * 2));
		headerLayout.requestLayout();
	}

	/**
	 * Notes where a gesture starts; true once it has become a downward pull.
	 */
	private boolean checkPull(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			startX = ev.getX();
			startY = ev.getY();
			// A new gesture starts unclaimed, so a pull never carries over from the previous one.
			pulling = false;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !pulling) {
			float dy = ev.getY() - startY;
			// A pull needs no refresh running, downward travel beyond the slop, more vertical than
			// horizontal travel, and nothing under the start point able to scroll up. With slop
			// 16, dx 10 and dy 20 counts, while dx 30 and dy 20 does not. The start point is
			// shifted into refreshableView's coordinates for the hit test.
			pulling = !refreshing && dy > touchSlop && dy > Math.abs(ev.getX() - startX)
					&& !canScrollUp(refreshableView, startX - refreshableView.getLeft(), startY - refreshableView.getTop());
		}
		return pulling;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Once this returns true, the children get ACTION_CANCEL and the rest of the gesture comes
		// to onTouchEvent.
		return checkPull(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!checkPull(ev)) {
			// Keeps getting a gesture that no child took, in case it turns into a pull.
			return true;
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				// The header opens at half the finger's travel: 300 px down gives 150 px of
				// header.
				setHeaderHeight((int) ((ev.getY() - startY) / 2));
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Reset on both, so the next gesture must qualify again.
				pulling = false;
				// Only a release at or past the full header height refreshes, and a cancel always
				// closes; with headerHeight 128, a release at 150 refreshes and one at 100 closes.
				if (ev.getActionMasked() == MotionEvent.ACTION_UP && headerLayout.getLayoutParams().height >= headerHeight) {
					setRefreshing();
				} else {
					setHeaderHeight(0);
				}
				break;
		}
		return true;
	}

	/**
	 * Whether the view at (x, y), in view's coordinates, or one of its children there can
	 * still scroll up.
	 */
	private static boolean canScrollUp(View view, float x, float y) {
		// -1 asks whether content is hidden above, that is, whether the view can still scroll
		// toward its top.
		if (view.canScrollVertically(-1)) {
			return true;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			// Adding the group's scroll turns the point into the coordinates its children's bounds
			// use.
			float localX = x + group.getScrollX();
			float localY = y + group.getScrollY();
			// Last child first, the one drawn on top, which is the one the touch reaches; only
			// that child is searched, even if a sibling below it could scroll.
			for (int i = group.getChildCount() - 1; i >= 0; i--) {
				View child = group.getChildAt(i);
				if (child.getVisibility() == VISIBLE && localX >= child.getLeft() && localX < child.getRight()
						&& localY >= child.getTop() && localY < child.getBottom()) {
					return canScrollUp(child, localX - child.getLeft(), localY - child.getTop());
				}
			}
		}
		return false;
	}
}
