/*
 * Holds the look of one swipe-menu button, which a creator fills in and SwipeMenuLayout turns into
 * a clickable view.
 */
package com.ralvaria.swipemenulistview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

/**
 * One button of a row's swipe menu: a title (may hold "\n") on a background, width in px.
 */
public class SwipeMenuItem {
	private Context context;
	private String title = null;
	/**
	 * Default size, read as sp when the title view is built.
	 */
	private int titleSize = 16;
	private int titleColor = Color.WHITE;
	private Drawable background = null;
	/**
	 * Width in px. SwipeMenuLayout sums the item widths into the menu width, so the default 0
	 * gives a button with no room.
	 */
	private int width = 0;

	public SwipeMenuItem(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/** Text size in sp. */
	public int getTitleSize() {
		return titleSize;
	}

	public void setTitleSize(int titleSize) {
		this.titleSize = titleSize;
	}

	public int getTitleColor() {
		return titleColor;
	}

	public void setTitleColor(int titleColor) {
		this.titleColor = titleColor;
	}

	public Drawable getBackground() {
		return background;
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}
}
