package com.ralvaria.xinxiao.util;

import android.util.Log;

/**
 * Switchable logger over android.util.Log: screens open it in onCreate and close it in onDestroy.
 */
public class LogPrinter {
	private static final String TAG = "xinxiao";
	private static boolean isOpen = true;

	public static void openPrint() {
		isOpen = true;
	}

	public static void closePrint() {
		isOpen = false;
	}

	public static void print(String msg) {
		if (isOpen) {
			Log.d(TAG, String.valueOf(msg));
		}
	}

	public static void print(String msg, Throwable e) {
		if (isOpen) {
			Log.e(TAG, String.valueOf(msg), e);
		}
	}
}
