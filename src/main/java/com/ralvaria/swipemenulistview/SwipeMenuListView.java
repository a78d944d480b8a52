package com.ralvaria.swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView whose rows open a menu when swiped left. The menu of a row comes from the
 * SwipeMenuCreator when the row is built (callers set it after setAdapter); a click on a menu item
 * calls the OnMenuItemClickListener with the row position and the item index, then closes the menu.
 * A touch elsewhere while a menu is open only closes it. Item clicks and long clicks stay the list's.
 */
public class SwipeMenuListView extends ListView {
	public static interface OnMenuItemClickListener {
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	public static interface OnSwipeListener {
		void onSwipeStart(int position);

		void onSwipeEnd(int position);
	}

	private static final int TOUCH_NONE = 0;
	private static final int TOUCH_SWIPE = 1;
	private static final int TOUCH_SCROLL = 2;
	private static final int TOUCH_CLOSE = 3;

	private SwipeMenuCreator menuCreator = null;
	private OnMenuItemClickListener onMenuItemClickListener = null;
	private OnSwipeListener onSwipeListener = null;

	private int touchSlop;
	private int touchState = TOUCH_NONE;
	private float downX;
	private float downY;
	private int touchPosition = -1;
	private SwipeMenuLayout touchView = null;
	private int startOffset = 0;
	/** The position whose menu is open, -1 when none is. */
	private int openPosition = -1;

	private final SwipeMenuLayout.OnItemClick menuClickHandler = new SwipeMenuLayout.OnItemClick() {
		@Override
		public void onItemClick(SwipeMenuLayout layout, int index) {
			int position = layout.getPosition();
			openPosition = -1;
			layout.close();
			if (onMenuItemClickListener != null) {
				onMenuItemClickListener.onMenuItemClick(position, layout.getMenu(), index);
			}
		}
	};

	public SwipeMenuListView(Context context) {
		super(context);
		init(context);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		openPosition = -1;
		super.setAdapter(adapter == null ? null : new SwipeMenuAdapter(this, adapter));
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.menuCreator = menuCreator;
		openPosition = -1;
		requestLayout();
	}

	SwipeMenuCreator getMenuCreator() {
		return menuCreator;
	}

	SwipeMenuLayout.OnItemClick getMenuClickHandler() {
		return menuClickHandler;
	}

	int getOpenPosition() {
		return openPosition;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
		this.onMenuItemClickListener = onMenuItemClickListener;
	}

	public void setOnSwipeListener(OnSwipeListener onSwipeListener) {
		this.onSwipeListener = onSwipeListener;
	}

	private SwipeMenuLayout rowAt(int position) {
		if (position < 0) {
			return null;
		}
		View child = getChildAt(position - getFirstVisiblePosition());
		return child instanceof SwipeMenuLayout ? (SwipeMenuLayout) child : null;
	}

	private void closeOpenMenu() {
		SwipeMenuLayout open = rowAt(openPosition);
		if (open != null) {
			open.close();
		}
		openPosition = -1;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			touchState = TOUCH_NONE;
			touchPosition = pointToPosition((int) downX, (int) downY);
			touchView = rowAt(touchPosition);
			startOffset = touchView == null ? 0 : touchView.getOffset();
			if (openPosition != -1 && (touchPosition != openPosition || touchView == null
					|| !touchView.isOnMenu(downX - touchView.getLeft()))) {
				// a touch beside the open menu only closes it
				closeOpenMenu();
				touchState = TOUCH_CLOSE;
				return true;
			}
		} else if (touchState == TOUCH_CLOSE) {
			return true;
		}

		if (touchState == TOUCH_NONE && action == MotionEvent.ACTION_MOVE && touchView != null && touchView.hasMenu()) {
			float dx = downX - ev.getX();
			float dy = downY - ev.getY();
			if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
				touchState = TOUCH_SWIPE;
				if (onSwipeListener != null) {
					onSwipeListener.onSwipeStart(touchPosition);
				}
				// the list and the row's views stop tracking this gesture (no click, no scroll)
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
			} else if (Math.abs(dy) > touchSlop) {
				touchState = TOUCH_SCROLL;
			}
		}

		if (touchState == TOUCH_SWIPE) {
			if (action == MotionEvent.ACTION_MOVE) {
				touchView.setOffset(startOffset + (int) (downX - ev.getX()));
			} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				if (touchView.getOffset() * 2 > touchView.getMenuWidth()) {
					touchView.open();
					openPosition = touchPosition;
				} else {
					touchView.close();
					openPosition = -1;
				}
				touchState = TOUCH_NONE;
				if (onSwipeListener != null) {
					onSwipeListener.onSwipeEnd(touchPosition);
				}
			}
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}
}
