package com.ralvaria.xinxiao.util;

import android.app.Activity;
import android.content.res.Resources;

/**
 * The pixels the status bar and the navigation bar take, which the screens subtract from the display height.
 */
public class DisplayMetricsUtil {
	public int getUsedHeight(Activity activity) {
		return getDimen(activity, "status_bar_height") + getDimen(activity, "navigation_bar_height");
	}

	private int getDimen(Activity activity, String name) {
		Resources res = activity.getResources();
		int id = res.getIdentifier(name, "dimen", "android");
		return id > 0 ? res.getDimensionPixelSize(id) : 0;
	}
}
