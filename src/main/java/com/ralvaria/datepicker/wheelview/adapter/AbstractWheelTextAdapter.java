/*
 * Turns getItemText into row views for the wheel. A convertView that is already a TextView is
 * reused and only its text changes. Styling is applied only when a new TextView is made, so every
 * reused view keeps that style. Observers are stored in a list of their own.
 */
package com.ralvaria.datepicker.wheelview.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the text adapters: each item is a centred TextView showing getItemText(index).
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	protected final Context context;
	/**
	 * Filled by wheels such as WheelView, which registers its DataSetObserver here.
	 */
	private final List<DataSetObserver> observers = new ArrayList<DataSetObserver>();

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
	}

	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// An index out of range gives null, which WheelView draws as an empty row.
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		TextView view;
		// Reusing the view skips the styling below, since the view already has it.
		if (convertView instanceof TextView) {
			view = (TextView) convertView;
		} else {
			view = new TextView(context);
			view.setGravity(Gravity.CENTER);
			view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			view.setTextColor(Color.rgb(0x33, 0x33, 0x33));
			view.setLines(1);
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		view.setText(getItemText(index));
		return view;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		// No view is supplied for empty items.
		return null;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observers.remove(observer);
	}
}
