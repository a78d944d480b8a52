package com.ralvaria.xinxiao.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list of the first report tab (ReportFragment), which ScreenShot.shoot renders; a plain ListView.
 */
public class AutoListView extends ListView {

	public AutoListView(Context context) {
		super(context);
	}

	public AutoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
