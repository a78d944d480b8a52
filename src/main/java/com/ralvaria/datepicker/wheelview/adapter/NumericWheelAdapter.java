package com.ralvaria.datepicker.wheelview.adapter;

import android.content.Context;

/**
 * The numbers from min to max, each written with an optional String.format pattern and followed by
 * the label ("年", "月", ...).
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {

	private final int minValue;
	private final int maxValue;
	private final String format;
	private String label = "";

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		this(context, minValue, maxValue, null);
	}

	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
		super(context);
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	public void setLabel(String label) {
		this.label = label == null ? "" : label;
	}

	@Override
	public int getItemsCount() {
		return Math.max(0, maxValue - minValue + 1);
	}

	@Override
	protected CharSequence getItemText(int index) {
		int value = minValue + index;
		String text = format != null ? String.format(format, value) : Integer.toString(value);
		return text + label;
	}
}
