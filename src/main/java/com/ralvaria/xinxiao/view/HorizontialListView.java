/*
 * A sideways-scrolling list with no view recycling: when the data changes it makes one child for
 * every adapter row, measures them and lays them out in a row shifted left by mScrollX. A
 * GestureDetector turns drags into offset changes and flings into a Scroller run; each layout pass
 * reads the scroller, clamps the offset, places the children and posts another layout while the
 * fling lasts. Taps are hit-tested against the children and reported through performItemClick.
 */
package com.ralvaria.xinxiao.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import com.ralvaria.xinxiao.comm.OnInterceptTouch;

/**
 * A list that lays its rows out side by side and scrolls sideways (the visitors strip). While it is
 * dragged sideways its parents may not take the touch, and the OnInterceptTouch listener hears
 * true; when the finger lifts, false.
 */
public class HorizontialListView extends AdapterView<ListAdapter> {
	private ListAdapter mAdapter = null;
	/**
	 * Pixels the row strip is shifted left; onLayout keeps it within 0..mMaxX.
	 */
	private int mScrollX = 0;
	/**
	 * Width of the rows plus padding beyond the view's own width, from the last layout; also the
	 * right bound of a fling.
	 */
	private int mMaxX = 0;
	private boolean isScrolling = false;
	/**
	 * Starts true so the first measure builds the children.
	 */
	private boolean isDataChanged = true;
	private Scroller mScroller;
	private GestureDetector mGesture;
	private OnInterceptTouch onInterceptTouch = null;

	private DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Data changed in place: rebuild the rows but keep the scroll position.
			isDataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			// The data is gone, so the strip starts again from the left.
			mScrollX = 0;
			isDataChanged = true;
			requestLayout();
			invalidate();
		}
	};

	private Runnable mFlingStep = new Runnable() {
		@Override
		public void run() {
			// Each layout pass posts this while the scroller runs, so the fling advances one step
			// per posted layout.
			requestLayout();
		}
	};

	public HorizontialListView(Context context) {
		super(context);
		init(context);
	}

	public HorizontialListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Touching down stops a running fling; returning true keeps the detector receiving
				// the rest of the gesture.
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Before a drag starts, a move more vertical than horizontal is left alone so a
				// vertical parent can scroll; once scrolling, every move counts.
				if (!isScrolling && Math.abs(distanceX) < Math.abs(distanceY)) {
					return false;
				}
				setScrolling(true);
				// distanceX is positive when the finger moves left, which raises the offset and
				// moves the rows left.
				mScrollX += (int) distanceX;
				requestLayout();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Velocity is negated for the same reason: a leftward fling has negative velocityX
				// but must raise the offset, bounded to 0..mMaxX.
				mScroller.fling(mScrollX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
				requestLayout();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				Rect rect = new Rect();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					child.getHitRect(rect);
					if (rect.contains((int) e.getX(), (int) e.getY())) {
						// The child index equals the adapter position, since every row has exactly
						// one child in adapter order.
						performItemClick(child, i, mAdapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
	}

	public void setOnInterceptTouch(OnInterceptTouch onInterceptTouch) {
		this.onInterceptTouch = onInterceptTouch;
	}

	private void setScrolling(boolean scrolling) {
		// Only real changes go on, so the parent and the listener hear each start and each end
		// once.
		if (isScrolling == scrolling) {
			return;
		}
		isScrolling = scrolling;
		ViewParent parent = getParent();
		if (parent != null) {
			parent.requestDisallowInterceptTouchEvent(scrolling);
		}
		if (onInterceptTouch != null) {
			onInterceptTouch.onIntercept(scrolling);
		}
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Dropping the old observer stops the old adapter from driving this view.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		mScrollX = 0;
		isDataChanged = true;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	/** Makes one child per row when the data changed. */
	private void fillChildren() {
		if (!isDataChanged) {
			return;
		}
		isDataChanged = false;
		// Every child is rebuilt from scratch with a null convertView; the InLayout forms add and
		// remove without asking for another layout.
		removeAllViewsInLayout();
		if (mAdapter == null) {
			return;
		}
		for (int i = 0; i < mAdapter.getCount(); i++) {
			View child = mAdapter.getView(i, null, this);
			ViewGroup.LayoutParams params = child.getLayoutParams();
			if (params == null) {
				params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			addViewInLayout(child, -1, params, true);
		}
	}

	private void measureRow(View child, int heightMeasureSpec) {
		ViewGroup.LayoutParams params = child.getLayoutParams();
		// A fixed width is used as it is; wrap or match width both measure the row at its natural
		// width.
		int widthSpec = params.width > 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int heightSpec;
		if (params.height > 0) {
			heightSpec = MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY);
		} else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		} else {
			// Without a fixed height a row may be up to the height this view was offered.
			heightSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.AT_MOST);
		}
		child.measure(widthSpec, heightSpec);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		fillChildren();
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			measureRow(child, heightMeasureSpec);
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		// The width is whatever the parent offers; the height is the tallest row plus padding
		// unless the parent fixes or caps it.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = maxHeight + getPaddingTop() + getPaddingBottom();
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			height = MeasureSpec.getSize(heightMeasureSpec);
		} else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
			height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The observer can mark the data changed after the last measure, so the rows are rebuilt
		// here and measured against this view's height.
		if (isDataChanged) {
			fillChildren();
			for (int i = 0; i < getChildCount(); i++) {
				measureRow(getChildAt(i), MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.AT_MOST));
			}
		}
		if (mScroller.computeScrollOffset()) {
			// computeScrollOffset advances the fling and tells whether it is still running.
			mScrollX = mScroller.getCurrX();
		}
		int totalWidth = getPaddingLeft() + getPaddingRight();
		for (int i = 0; i < getChildCount(); i++) {
			totalWidth += getChildAt(i).getMeasuredWidth();
		}
		// E.g. three rows of 120 pixels, no padding, in a 300-pixel view: the total is 360, so the
		// offset can go up to 60.
		mMaxX = Math.max(0, totalWidth - (right - left));
		if (mScrollX < 0) {
			mScrollX = 0;
			// Hitting either edge ends the fling there.
			mScroller.forceFinished(true);
		} else if (mScrollX > mMaxX) {
			mScrollX = mMaxX;
			mScroller.forceFinished(true);
		}
		// Rows go left to right from the padded left edge, all aligned to the top padding.
		int x = getPaddingLeft() - mScrollX;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			child.layout(x, getPaddingTop(), x + w, getPaddingTop() + child.getMeasuredHeight());
			x += w;
		}
		if (!mScroller.isFinished()) {
			post(mFlingStep);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Children see the event first, and the detector sees every event even when a child took
		// it; the result is true if either handled it.
		boolean handled = super.dispatchTouchEvent(ev);
		handled |= mGesture.onTouchEvent(ev);
		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		// Lifting or cancelling ends the drag, releasing the parents and telling the listener
		// false.
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			setScrolling(false);
		}
		return handled;
	}
}
