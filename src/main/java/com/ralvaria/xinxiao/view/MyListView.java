package com.ralvaria.xinxiao.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The report page's list: the same list as WeekListView (vertical drags stay in the list, sideways
 * ones go to the pager), under the name the daily report page uses.
 */
public class MyListView extends WeekListView {

	public MyListView(Context context) {
		super(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
