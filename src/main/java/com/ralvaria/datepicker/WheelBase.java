/*
 * Scrolling is modelled with two values: currentItem, the index in the middle row, and offset, the
 * pixel shift of all rows, which dragging keeps within half an item height. Finger moves and
 * Scroller frames both go through moveItems, which shifts offset and steps currentItem each time
 * offset passes half an item. When a drag or fling ends, snap() animates offset back to 0.
 * Subclasses learn of index changes only through notifyChanged, and the scrolling flag pairs each
 * notifyScrollingStarted with one notifyScrollingFinished.
 */
package com.ralvaria.datepicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

/**
 * The part both wheel views share: a vertical column of items with the current one in the middle
 * row, moved by dragging, flinging (then snapping to the nearest item) or tapping an item.
 * Subclasses give the item count, draw one item and pass the events on to their own listeners.
 */
public abstract class WheelBase extends View {

	/**
	 * Length in milliseconds of the animation that brings offset back to 0.
	 */
	private static final int SNAP_DURATION = 200;

	/**
	 * Rows the measured height is sized for; setVisibleItems keeps it at least 1.
	 */
	private int visibleItems = 5;
	private int currentItem = 0;
	private boolean cyclic = false;

	/** How far (px) the items are drawn below their resting place while scrolling. */
	private float offset = 0;
	/**
	 * True from notifyScrollingStarted until notifyScrollingFinished, so repeated starts or
	 * finishes are not reported twice.
	 */
	private boolean scrolling = false;
	/**
	 * True while the Scroller runs a snap rather than a fling; computeScroll uses it to decide
	 * whether the end of the animation finishes scrolling or starts a snap.
	 */
	private boolean snapping = false;

	private final Scroller scroller;
	/**
	 * Last Scroller position seen; only the change since the previous frame goes to moveItems, so
	 * it is reset to 0 whenever a fling or snap starts at 0.
	 */
	private int lastScrollY = 0;
	private VelocityTracker velocityTracker = null;
	/**
	 * downY is kept for the touch-slop test, and lastTouchY gives the distance moved since the
	 * previous move event.
	 */
	private float downY = 0;
	private float lastTouchY = 0;
	private boolean dragged = false;
	private final int touchSlop;
	private final int minFlingVelocity;

	private Drawable background = null;
	private Drawable centerBand = null;
	private final Rect itemRect = new Rect();

	public WheelBase(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		scroller = new Scroller(context);
		ViewConfiguration config = ViewConfiguration.get(context);
		touchSlop = config.getScaledTouchSlop();
		minFlingVelocity = config.getScaledMinimumFlingVelocity();
	}

	protected abstract int getItemsCount();

	/** Draws item index inside bounds; current is true for the middle row. */
	protected abstract void drawItem(Canvas canvas, int index, Rect bounds, boolean current);

	protected abstract void notifyChanged(int oldValue, int newValue);

	protected abstract void notifyScrollingStarted();

	protected abstract void notifyScrollingFinished();

	protected int getItemHeight() {
		return dp(40);
	}

	/** The drawable behind all rows and the one behind the middle row. */
	protected void setWheelDrawables(Drawable background, Drawable centerBand) {
		this.background = background;
		this.centerBand = centerBand;
	}

	protected int dp(float value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = Math.max(1, count);
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * A cyclic wheel wraps the index round; any other is held to the first or last item.
	 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		// With no items there is nothing to select, so only the shift is cleared.
		if (count <= 0) {
			offset = 0;
			invalidate();
			return;
		}
		if (cyclic) {
			// The double modulo maps negative indexes into range: with 12 items, -1 gives ((-1 %
			// 12) + 12) % 12 = 11.
			index = ((index % count) + count) % count;
		} else {
			// For example, with 12 items, 15 becomes 11 and -3 becomes 0.
			index = Math.max(0, Math.min(count - 1, index));
		}
		// Clearing offset puts the chosen item exactly in the middle row, so an interrupted drag
		// leaves no partial shift.
		offset = 0;
		changeCurrent(index);
		invalidate();
	}

	/** After the items were replaced: the current index is held inside the new count. */
	protected void onItemsChanged() {
		int count = getItemsCount();
		// For example, if the index was 20 and the new adapter has 12 items, it moves to 11 and
		// listeners are told.
		if (count > 0 && currentItem > count - 1) {
			changeCurrent(count - 1);
		}
		requestLayout();
		invalidate();
	}

	private void changeCurrent(int index) {
		// Setting the same index again reports nothing to listeners.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			notifyChanged(old, index);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			width = dp(80);
		}
		// The natural height is one item height per visible row: 5 rows of 40dp give 200dp, which
		// an AT_MOST limit can shrink.
		int height = getItemHeight() * visibleItems;
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			height = MeasureSpec.getSize(heightMeasureSpec);
		} else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
			height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (background != null) {
			background.setBounds(0, 0, getWidth(), getHeight());
			background.draw(canvas);
		}
		int itemHeight = getItemHeight();
		// The top of the middle row: a 200px view with 40px items gives 80.
		int centerTop = (getHeight() - itemHeight) / 2;
		if (centerBand != null) {
			centerBand.setBounds(0, centerTop, getWidth(), centerTop + itemHeight);
			centerBand.draw(canvas);
		}
		int count = getItemsCount();
		if (count <= 0) {
			return;
		}
		// One extra row is drawn above and below, so rows sliding in during a shift are drawn. For
		// 5 visible items, rows -3 to 3 are drawn, which is seven rows.
		int half = visibleItems / 2 + 1;
		for (int row = -half; row <= half; row++) {
			int index = currentItem + row;
			if (cyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			int top = centerTop + row * itemHeight + Math.round(offset);
			itemRect.set(0, top, getWidth(), top + itemHeight);
			drawItem(canvas, index, itemRect, row == 0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The event is still consumed, so a disabled or empty wheel does not pass touches to views
		// behind it.
		if (!isEnabled() || getItemsCount() <= 0) {
			return true;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A finger going down stops a running fling or snap where it is. Clearing snapping
			// keeps computeScroll from treating that stop as the end of a snap.
			scroller.forceFinished(true);
			snapping = false;
			downY = y;
			lastTouchY = y;
			dragged = false;
			if (getParent() != null) {
				// Stops a scrolling parent from taking over the vertical drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Dragging starts only once the finger has moved more than the touch slop from where
			// it went down; smaller moves still count as a tap.
			if (!dragged && Math.abs(y - downY) > touchSlop) {
				dragged = true;
				startScrolling();
			}
			if (dragged) {
				moveItems(y - lastTouchY);
				lastTouchY = y;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!dragged) {
				onTap(y);
				// A tap that interrupted a fling or snap, and did not jump to another row, leaves
				// scrolling true and a partial offset, so a snap finishes the move.
				if (scrolling) {
					snap();
				}
			} else {
				// The argument 1000 gives the velocity in pixels per second.
				velocityTracker.computeCurrentVelocity(1000);
				int velocity = (int) velocityTracker.getYVelocity();
				if (Math.abs(velocity) > minFlingVelocity) {
					lastScrollY = 0;
					// Only differences between Scroller positions are used, so the fling starts at
					// 0 with very wide bounds, and its stopping point is never set by the bounds.
					scroller.fling(0, 0, 0, velocity, 0, 0, -1000000, 1000000);
					invalidate();
				} else {
					snap();
				}
			}
			velocityTracker.recycle();
			velocityTracker = null;
			break;
		case MotionEvent.ACTION_CANCEL:
			if (scrolling) {
				snap();
			}
			velocityTracker.recycle();
			velocityTracker = null;
			break;
		}
		return true;
	}

	/** A tap on another row moves that item to the middle. */
	private void onTap(float y) {
		int itemHeight = getItemHeight();
		int centerTop = (getHeight() - itemHeight) / 2;
		// The tapped row is counted from the middle row. With centerTop 80 and 40px items, y = 30
		// gives floor(-1.25) = -2, which is two rows above.
		int row = (int) Math.floor((y - centerTop) / itemHeight);
		int count = getItemsCount();
		int index = currentItem + row;
		if (cyclic) {
			index = ((index % count) + count) % count;
		} else if (index < 0 || index >= count) {
			return;
		}
		// A tap on the middle row changes nothing.
		if (row != 0) {
			// The jump is wrapped in a start and finish, so scroll listeners see it as one
			// complete scroll.
			startScrolling();
			setCurrentItem(index);
			finishScrolling();
		}
	}

	/** Moves the items by dy px, passing the middle row on to the next item every item height. */
	private void moveItems(float dy) {
		int itemHeight = getItemHeight();
		int count = getItemsCount();
		offset += dy;
		int index = currentItem;
		// A positive offset means the rows are drawn lower, so the item above moves into the
		// middle. With 40px items and offset 25 (more than 20), the index drops by one and offset
		// becomes -15.
		while (offset > itemHeight / 2f) {
			// At the first item of a non-cyclic wheel, offset is capped at half an item, so the
			// wheel cannot be dragged past its end.
			if (!cyclic && index <= 0) {
				offset = Math.min(offset, itemHeight / 2f);
				break;
			}
			index--;
			offset -= itemHeight;
		}
		while (offset < -itemHeight / 2f) {
			if (!cyclic && index >= count - 1) {
				offset = Math.max(offset, -itemHeight / 2f);
				break;
			}
			index++;
			offset += itemHeight;
		}
		if (cyclic) {
			index = ((index % count) + count) % count;
		}
		changeCurrent(index);
		invalidate();
	}

	private void snap() {
		// The Scroller distance that brings offset to 0: an offset of -12.4 gives dy = 12.
		int dy = -Math.round(offset);
		if (dy == 0) {
			offset = 0;
			finishScrolling();
			return;
		}
		snapping = true;
		lastScrollY = 0;
		scroller.startScroll(0, 0, 0, dy, SNAP_DURATION);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			moveItems(y - lastScrollY);
			lastScrollY = y;
			// The end of a fling starts a snap; the end of a snap finishes scrolling.
			if (scroller.isFinished()) {
				if (snapping) {
					snapping = false;
					// Cleared to remove the remainder left by rounding in snap().
					offset = 0;
					finishScrolling();
				} else {
					snap();
				}
			} else {
				// Asks for another frame while the animation is still running.
				postInvalidate();
			}
		}
	}

	private void startScrolling() {
		if (!scrolling) {
			scrolling = true;
			notifyScrollingStarted();
		}
	}

	private void finishScrolling() {
		invalidate();
		if (scrolling) {
			scrolling = false;
			notifyScrollingFinished();
		}
	}
}
