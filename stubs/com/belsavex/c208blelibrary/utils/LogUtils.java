// Stand-in for the C208 oximeter SDK's logger (com.belsavex.c208blelibrary, vendor library).
package com.belsavex.c208blelibrary.utils;

import android.util.Log;

public class LogUtils {
	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}
}
