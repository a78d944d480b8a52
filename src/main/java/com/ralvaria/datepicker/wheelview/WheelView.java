/*
 * Makes WheelBase show views supplied by a WheelViewAdapter: each row gets the adapter's view for
 * its index, measured and laid out to the row's bounds, then drawn. A DataSetObserver is
 * registered with the current adapter. When the data changes, it drops the cached views and item
 * height, then lets WheelBase clamp the index and lay out again. The listener lists are copied
 * before each notification, so a callback may add or remove listeners.
 */
package com.ralvaria.datepicker.wheelview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.ralvaria.datepicker.WheelBase;
import com.ralvaria.datepicker.wheelview.adapter.WheelViewAdapter;
import com.ralvaria.xinxiao.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel whose items are views made by a WheelViewAdapter.
 */
public class WheelView extends WheelBase {

	private WheelViewAdapter viewAdapter = null;
	private final List<View> itemViews = new ArrayList<View>();
	/**
	 * 0 means not yet measured; the next getItemHeight call measures again.
	 */
	private int itemHeight = 0;
	/**
	 * Number of rows drawn so far in the current pass; it chooses each row's slot in itemViews.
	 */
	private int drawSlot = 0;

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// The cached views and height belong to the old items, so they are dropped.
			itemViews.clear();
			itemHeight = 0;
			onItemsChanged();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public WheelView(Context context) {
		this(context, null, 0);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setWheelDrawables(getResources().getDrawable(R.drawable.wheel_bg), getResources().getDrawable(R.drawable.wheel_val));
	}

	/**
	 * Replaces the items; the current index is kept, held inside the new item count.
	 */
	public void setViewAdapter(WheelViewAdapter adapter) {
		// Unregistering the old adapter stops its changes from resetting this wheel.
		if (viewAdapter != null) {
			viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		viewAdapter = adapter;
		if (viewAdapter != null) {
			viewAdapter.registerDataSetObserver(dataObserver);
		}
		// Called directly so the caches are reset and the index is clamped even when the adapter
		// is null, which gives 0 items.
		dataObserver.onChanged();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void removeChangingListener(OnWheelChangedListener listener) {
		changingListeners.remove(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void removeScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.remove(listener);
	}

	@Override
	protected int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	/** The taller of 40dp and the first item's own height. */
	@Override
	protected int getItemHeight() {
		// The height is measured only once per adapter change: if item 0 measures 52px at density
		// 1, the height is 52; if it measures 30px, the height is 40.
		if (itemHeight == 0) {
			itemHeight = super.getItemHeight();
			if (getItemsCount() > 0) {
				View view = viewAdapter.getItem(0, null, null);
				if (view != null) {
					view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
					itemHeight = Math.max(itemHeight, view.getMeasuredHeight());
				}
			}
		}
		return itemHeight;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Each row drawn reuses its own item view.
		drawSlot = 0;
		super.onDraw(canvas);
	}

	@Override
	protected void drawItem(Canvas canvas, int index, Rect bounds, boolean current) {
		// Each row position keeps the view it used last frame, so the adapter can reuse it even
		// when the index shown there has changed. The list is padded with nulls so get(slot) is
		// always in range.
		int slot = drawSlot++;
		while (itemViews.size() <= slot) {
			itemViews.add(null);
		}
		View view = viewAdapter.getItem(index, itemViews.get(slot), null);
		// Rows for which the adapter returns no view are left empty.
		if (view == null) {
			return;
		}
		itemViews.set(slot, view);
		// The view is sized exactly to the row and laid out at 0,0; translating the canvas to the
		// row's top-left puts it in place.
		view.measure(MeasureSpec.makeMeasureSpec(bounds.width(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(bounds.height(), MeasureSpec.EXACTLY));
		view.layout(0, 0, bounds.width(), bounds.height());
		canvas.save();
		canvas.translate(bounds.left, bounds.top);
		view.draw(canvas);
		canvas.restore();
	}

	@Override
	protected void notifyChanged(int oldValue, int newValue) {
		// The list is copied so listeners can change it while being notified.
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	@Override
	protected void notifyScrollingStarted() {
		for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
			listener.onScrollingStarted(this);
		}
	}

	@Override
	protected void notifyScrollingFinished() {
		for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
			listener.onScrollingFinished(this);
		}
	}
}
