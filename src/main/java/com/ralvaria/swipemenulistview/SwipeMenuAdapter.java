/*
 * Wraps a caller's ListAdapter so that every row comes back inside a SwipeMenuLayout, and reuses
 * that layout when the wrapped adapter recycles the inner view. On each getView the row's menu is
 * bound from the list's current creator, and the row is opened or closed to match the list's open
 * position. All other calls go straight to the wrapped adapter.
 */
package com.ralvaria.swipemenulistview;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * Wraps the caller's adapter: each row view goes into a SwipeMenuLayout whose menu comes from the
 * list's creator as it is when the row is built. Everything else is the caller's adapter.
 */
class SwipeMenuAdapter implements ListAdapter {
	private final ListAdapter adapter;
	private final SwipeMenuListView listView;

	SwipeMenuAdapter(SwipeMenuListView listView, ListAdapter adapter) {
		this.listView = listView;
		this.adapter = adapter;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SwipeMenuLayout layout = null;
		View innerConvert = null;
		// Only a recycled SwipeMenuLayout has an inner view to recycle, so the wrapped adapter is
		// given its own row view as convertView and never the wrapper.
		if (convertView instanceof SwipeMenuLayout) {
			layout = (SwipeMenuLayout) convertView;
			innerConvert = layout.getContentView();
		}
		View content = adapter.getView(position, innerConvert, parent);
		// A new wrapper is needed when there was none, or when the adapter built a fresh view
		// instead of reusing the old content.
		if (layout == null || content != innerConvert) {
			layout = new SwipeMenuLayout(parent.getContext(), content, listView.getMenuClickHandler());
		}
		layout.setPosition(position);
		layout.bindMenu(listView.getMenuCreator(), adapter.getItemViewType(position));
		// The list's open position counts header rows and the adapter position does not: with 2
		// headers, open position 5 matches adapter position 3. Every other row is closed, so a
		// recycled layout never shows a stale open menu.
		if (listView.getOpenPosition() == position + listView.getHeaderViewsCount()) {
			layout.open();
		} else {
			layout.close();
		}
		return layout;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return adapter.areAllItemsEnabled();
	}

	@Override
	public boolean isEnabled(int position) {
		return adapter.isEnabled(position);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		adapter.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		adapter.unregisterDataSetObserver(observer);
	}

	@Override
	public int getCount() {
		return adapter.getCount();
	}

	@Override
	public Object getItem(int position) {
		return adapter.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return adapter.getItemId(position);
	}

	@Override
	public boolean hasStableIds() {
		return adapter.hasStableIds();
	}

	@Override
	public int getItemViewType(int position) {
		return adapter.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount() {
		return adapter.getViewTypeCount();
	}

	@Override
	public boolean isEmpty() {
		return adapter.isEmpty();
	}
}
