/*
 * Weekly variant of HrvChartView, which sets a point click offset of 20 in every constructor and
 * returns false so that centre X data is not shown.
 */
package com.ralvaria.xinxiao.view;

import android.content.Context;
import android.util.AttributeSet;

public class HrvChartViewWeek extends HrvChartView{

	public HrvChartViewWeek(Context context) {
		super(context);
		setPointClickOffset(20);
	}

	public HrvChartViewWeek(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setPointClickOffset(20);
	}

	public HrvChartViewWeek(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		setPointClickOffset(20);
	}

	@Override
	protected boolean getIsShowCenterXData() {
		return false;
	}

}
