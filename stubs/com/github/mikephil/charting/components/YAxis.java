// Stand-in for MPAndroidChart 2.x YAxis: the value range of the chart (fixed min/max or taken from the data).
package com.github.mikephil.charting.components;

public class YAxis extends ComponentBase {
	private float mAxisMinimum = 0f;
	private float mAxisMaximum = 0f;
	private boolean mCustomMin = false;
	private boolean mCustomMax = false;
	private boolean mStartAtZero = true;
	private int mLimitLines = 0;

	public void removeAllLimitLines() {
		mLimitLines = 0;
	}

	public void setAxisMaxValue(float max) {
		mCustomMax = true;
		mAxisMaximum = max;
	}

	public void setAxisMinValue(float min) {
		mCustomMin = true;
		mAxisMinimum = min;
	}

	public void setStartAtZero(boolean startAtZero) {
		mStartAtZero = startAtZero;
	}

	/** The bottom of the range for data whose smallest value is dataMin. */
	public float getAxisMinimum(float dataMin) {
		if (mCustomMin) {
			return mAxisMinimum;
		}
		return mStartAtZero ? Math.min(0f, dataMin) : dataMin;
	}

	/** The top of the range for data whose largest value is dataMax. */
	public float getAxisMaximum(float dataMax) {
		return mCustomMax ? mAxisMaximum : dataMax;
	}
}
