// Stand-in for MPAndroidChart 2.x LineData: the x labels and the line data sets of a chart.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class LineData {
	private final List<String> mXVals;
	private final List<LineDataSet> mDataSets;

	public LineData(List<String> xVals, List<LineDataSet> dataSets) {
		mXVals = xVals == null ? new ArrayList<String>() : xVals;
		mDataSets = dataSets == null ? new ArrayList<LineDataSet>() : dataSets;
	}

	public int getXValCount() {
		return mXVals.size();
	}

	public List<LineDataSet> getDataSets() {
		return mDataSets;
	}

	public int getDataSetCount() {
		return mDataSets.size();
	}

	public LineDataSet getDataSetByIndex(int index) {
		if (index < 0 || index >= mDataSets.size()) {
			return null;
		}
		return mDataSets.get(index);
	}

	/**
	 * Scans every entry on each call, unlike MPAndroidChart, which caches this value and
	 * recomputes it on notifyDataChanged.
	 */
	public float getYMin() {
		float min = Float.MAX_VALUE;
		for (LineDataSet set : mDataSets) {
			for (Entry e : set.getYVals()) {
				min = Math.min(min, e.getVal());
			}
		}
		return min == Float.MAX_VALUE ? 0f : min;
	}

	public float getYMax() {
		float max = -Float.MAX_VALUE;
		for (LineDataSet set : mDataSets) {
			for (Entry e : set.getYVals()) {
				max = Math.max(max, e.getVal());
			}
		}
		return max == -Float.MAX_VALUE ? 0f : max;
	}
}
