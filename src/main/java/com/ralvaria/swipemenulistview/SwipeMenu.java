package com.ralvaria.swipemenulistview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu of one list row: the items a SwipeMenuCreator adds, shown right of the row when it is
 * swiped left.
 */
public class SwipeMenu {
	private Context context;
	private List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();
	private int viewType = 0;

	public SwipeMenu(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public void addMenuItem(SwipeMenuItem item) {
		items.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		return items;
	}

	/** The adapter's view type of the row this menu belongs to. */
	public int getViewType() {
		return viewType;
	}

	void setViewType(int viewType) {
		this.viewType = viewType;
	}
}
