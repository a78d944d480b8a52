// Stand-in for MPAndroidChart 2.x LineDataSet: the entries of one line and how it is drawn.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet {
	private final List<Entry> mYVals;
	private String mLabel;
	private int mColor = Color.rgb(140, 234, 255);
	private int mCircleColor = Color.rgb(140, 234, 255);
	private float mLineWidth = 1f;
	private float mCircleSize = 4f;
	private boolean mDrawCircleHole = true;
	private float mValueTextSize = 17f;
	private int mFillAlpha = 85;
	private int mFillColor = Color.rgb(140, 234, 255);

	public LineDataSet(List<Entry> yVals, String label) {
		mYVals = yVals == null ? new ArrayList<Entry>() : yVals;
		mLabel = label;
	}

	public List<Entry> getYVals() {
		return mYVals;
	}

	public int getEntryCount() {
		return mYVals.size();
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
		mCircleColor = color;
	}

	public int getCircleColor() {
		return mCircleColor;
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
		mDrawCircleHole = enabled;
	}

	public boolean isDrawCircleHoleEnabled() {
		return mDrawCircleHole;
	}

	public void setValueTextSize(float size) {
		mValueTextSize = size;
	}

	public float getValueTextSize() {
		return mValueTextSize;
	}

	public void setFillAlpha(int alpha) {
		mFillAlpha = alpha;
	}

	public int getFillAlpha() {
		return mFillAlpha;
	}

	public void setFillColor(int color) {
		mFillColor = color;
	}

	public int getFillColor() {
		return mFillColor;
	}
}
