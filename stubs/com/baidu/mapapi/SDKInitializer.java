// Stand-in for the Baidu map SDK's SDKInitializer: keeps the application context the geocoder stand-in needs.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	private static Context appContext = null;

	public static void initialize(Context context) {
		if (context != null) {
			appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		}
	}

	/** The context given to initialize, or null before it. */
	public static Context getContext() {
		return appContext;
	}
}
