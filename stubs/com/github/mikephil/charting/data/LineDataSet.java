// Stand-in for MPAndroidChart 2.x LineDataSet: the entries of one line, its colour, line width and circle size.
// The other style setters are accepted and not drawn.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet {
	private final List<Entry> mYVals;
	private String mLabel;
	private int mColor = Color.rgb(140, 234, 255);
	private float mLineWidth = 1f;
	private float mCircleSize = 4f;

	public LineDataSet(List<Entry> yVals, String label) {
		mYVals = yVals == null ? new ArrayList<Entry>() : yVals;
		mLabel = label;
	}

	public List<Entry> getYVals() {
		return mYVals;
	}

	public String getLabel() {
		return mLabel;
	}

	public void addEntry(Entry e) {
		if (e != null) {
			mYVals.add(e);
		}
	}

	/** Removes the entry at the given x index; false when there is none. */
	public boolean removeEntry(int xIndex) {
		for (int i = 0; i < mYVals.size(); i++) {
			if (mYVals.get(i).getXIndex() == xIndex) {
				mYVals.remove(i);
				return true;
			}
		}
		return false;
	}

	public void setColor(int color) {
		mColor = color;
	}

	public int getColor() {
		return mColor;
	}

	public void setCircleColor(int color) {
	}

	public void setLineWidth(float width) {
		mLineWidth = width;
	}

	public float getLineWidth() {
		return mLineWidth;
	}

	public void setCircleSize(float size) {
		mCircleSize = size;
	}

	public float getCircleSize() {
		return mCircleSize;
	}

	public void setDrawCircleHole(boolean enabled) {
	}

	public void setValueTextSize(float size) {
	}

	public void setFillAlpha(int alpha) {
	}

	public void setFillColor(int color) {
	}
}
