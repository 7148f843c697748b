/*
 * Takes over a gesture only when its ACTION_DOWN lands on a row's drag handle or remove control;
 * every other gesture is left to ListView. onInterceptTouchEvent records the mode of the gesture
 * in dragFrom or removeAt. onTouchEvent then feeds moves to moveDrag and finishes on up or cancel,
 * and both fields are reset at the end of each gesture. The dragged row is only shifted with a
 * translation and never moved in the adapter; reordering is left to the drop listener.
 */
package com.telvimex.View.DragSortListView;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.telvimex.gj_bus.R;

/**
 * A ListView whose rows are reordered by dragging their drag_handle view and removed by tapping
 * their click_remove view. A drag follows the finger, scrolls the list near its edges at the
 * speed of the DragScrollProfile, and on release calls drop(from, to), where to is the row under
 * the finger.
 */
public class DragSortListView extends ListView {

	public interface DropListener {
		void drop(int from, int to);
	}

	/**
	 * Called during a drag each time the row under the finger changes, with the starting row and
	 * the new one.
	 */
	public interface DragListener {
		void drag(int from, int to);
	}

	/**
	 * Called with the adapter position of the row whose remove control went down and was released
	 * over the same row.
	 */
	public interface RemoveListener {
		void remove(int which);
	}

	public interface DragSortListener extends DropListener, DragListener, RemoveListener {
	}

	public interface DragScrollProfile {
		/**
		 * @param w how far into the edge region the finger is, from 0 to 1
		 * @param t milliseconds since the previous scroll step
		 * @return scroll speed in pixels per millisecond
		 */
		float getSpeed(float w, long t);
	}

	private DropListener dropListener;
	private DragListener dragListener;
	private RemoveListener removeListener;
	private DragScrollProfile scrollProfile;
	/**
	 * Only gates starting a drag; remove taps still work when it is false.
	 */
	private boolean dragEnabled = true;

	/**
	 * Adapter position of the dragged row, or INVALID_POSITION when no drag is under way.
	 */
	private int dragFrom = INVALID_POSITION;
	/**
	 * Row last found under the finger; moveDrag updates it and it is what drop receives.
	 */
	private int dragTo = INVALID_POSITION;
	/**
	 * Adapter position of a pending remove tap, or INVALID_POSITION.
	 */
	private int removeAt = INVALID_POSITION;
	/**
	 * Y of the down event; the dragged row is translated by the finger's offset from it.
	 */
	private float downY;
	/**
	 * Time of the previous drag step, used for the elapsed time passed to the scroll profile.
	 */
	private long lastMoveTime;

	public DragSortListView(Context context) {
		super(context);
	}

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDropListener(DropListener listener) {
		dropListener = listener;
	}

	public void setDragListener(DragListener listener) {
		dragListener = listener;
	}

	public void setRemoveListener(RemoveListener listener) {
		removeListener = listener;
	}

	public void setDragScrollProfile(DragScrollProfile profile) {
		scrollProfile = profile;
	}

	public void setDragEnabled(boolean enabled) {
		dragEnabled = enabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// Cleared on every new down so that no state from an earlier gesture carries over.
			dragFrom = INVALID_POSITION;
			removeAt = INVALID_POSITION;
			int position = pointToPosition((int) ev.getX(), (int) ev.getY());
			// pointToPosition gives an adapter position; subtracting the first visible position
			// turns it into a child index.
			View row = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
			// A drag also needs a drop listener; when a touch hits both controls, the handle wins.
			if (row != null && dragEnabled && dropListener != null && isOnView(row, R.id.drag_handle, ev)) {
				dragFrom = position;
				dragTo = position;
				downY = ev.getY();
				lastMoveTime = SystemClock.uptimeMillis();
				// Returning true takes the gesture from the child views, so the rest of it goes to
				// onTouchEvent.
				return true;
			}
			if (row != null && removeListener != null && isOnView(row, R.id.click_remove, ev)) {
				removeAt = position;
				return true;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Nothing was captured, so normal ListView behaviour applies, including scrolling and item
		// clicks.
		if (dragFrom == INVALID_POSITION && removeAt == INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}
		int action = ev.getActionMasked();
		if (removeAt != INVALID_POSITION) {
			// The remove fires only if the finger is released over the same row it went down on.
			if (action == MotionEvent.ACTION_UP && removeListener != null
					&& pointToPosition((int) ev.getX(), (int) ev.getY()) == removeAt) {
				removeListener.remove(removeAt);
			}
		} else if (action == MotionEvent.ACTION_MOVE) {
			moveDrag(ev.getY());
		} else if (action == MotionEvent.ACTION_UP) {
			// The last move is applied first, so dragTo reflects the release point.
			moveDrag(ev.getY());
			endDrag();
			if (dropListener != null) {
				// Called even when dragTo equals dragFrom, e.g. for a drag that ends where it
				// started.
				dropListener.drop(dragFrom, dragTo);
			}
		} else if (action == MotionEvent.ACTION_CANCEL) {
			endDrag();
		}
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			dragFrom = INVALID_POSITION;
			removeAt = INVALID_POSITION;
		}
		// Every event of a captured gesture is consumed.
		return true;
	}

	private void moveDrag(float y) {
		// Null once the dragged row scrolls out of view; no translation is applied then, but
		// dragTo still follows the finger.
		View row = getChildAt(dragFrom - getFirstVisiblePosition());
		if (row != null) {
			row.setTranslationY(y - downY);
		}
		int position = rowAt(y);
		if (position != dragTo) {
			dragTo = position;
			if (dragListener != null) {
				dragListener.drag(dragFrom, dragTo);
			}
		}

		// Near the top or bottom quarter the list scrolls towards that edge.
		long now = SystemClock.uptimeMillis();
		float edge = getHeight() / 4f;
		if (scrollProfile != null && edge > 0) {
			// w is 0 in the middle half and rises toward the edges; e.g. height 800 gives edge
			// 200, and y 50 gives w = (200 - 50) / 200 = 0.75. A finger beyond the view can push w
			// above 1, which is clamped below.
			float w = y < edge ? (edge - y) / edge : y > getHeight() - edge ? (y - (getHeight() - edge)) / edge : 0f;
			if (w > 0f) {
				// Distance is speed times elapsed milliseconds, capped at one view height; e.g.
				// 0.5 px/ms over 16 ms scrolls 8 px, upward near the top.
				int dy = (int) Math.min(getHeight(), scrollProfile.getSpeed(Math.min(w, 1f), now - lastMoveTime) * (now - lastMoveTime));
				smoothScrollBy(y < edge ? -dy : dy, 0);
			}
		}
		lastMoveTime = now;
	}

	/**
	 * The row whose laid-out bounds hold y (the dragged row's offset is ignored); above the first
	 * row the first, below the last row the last.
	 */
	private int rowAt(float y) {
		int count = getChildCount();
		// The last child is never tested, so anything below the second-to-last child's bottom
		// belongs to the last row.
		for (int i = 0; i < count - 1; i++) {
			if (y < getChildAt(i).getBottom()) {
				return getFirstVisiblePosition() + i;
			}
		}
		// With no children, the previous target is kept.
		return count > 0 ? getFirstVisiblePosition() + count - 1 : dragTo;
	}

	private void endDrag() {
		// Every visible child is reset, so whichever view carries the offset is cleared.
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setTranslationY(0f);
		}
	}

	private static boolean isOnView(View row, int id, MotionEvent ev) {
		View view = row.findViewById(id);
		if (view == null || view.getVisibility() != VISIBLE) {
			return false;
		}
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		// Both sides are screen coordinates, so a control nested deep inside the row needs no
		// offset sums.
		float x = ev.getRawX() - location[0];
		float y = ev.getRawY() - location[1];
		return x >= 0 && y >= 0 && x < view.getWidth() && y < view.getHeight();
	}
}
