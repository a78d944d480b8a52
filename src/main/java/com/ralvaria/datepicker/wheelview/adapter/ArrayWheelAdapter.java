/*
 * Shows the elements of an array in order, one per row.
 */
package com.ralvaria.datepicker.wheelview.adapter;

import android.content.Context;

/**
 * Items from an array, shown by their toString.
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

	private final T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		super(context);
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items == null ? 0 : items.length;
	}

	@Override
	protected CharSequence getItemText(int index) {
		// getItem checks the index first, so it is always within the array; a null element shows
		// as empty text.
		T item = items[index];
		return item == null ? "" : item.toString();
	}
}
