// Stand-in for Baidu Cloud Push's PushManager: a plain stand-in that records whether push work is on; no messages are received.
package com.baidu.android.pushservice;

import android.content.Context;
import android.util.Log;

public class PushManager {
	private static final String TAG = "PushManager";
	private static boolean working = false;
	private static String apiKey = null;

	public static void startWork(Context context, int loginType, String key) {
		working = true;
		apiKey = key;
		Log.i(TAG, "startWork loginType=" + loginType + " apiKey=" + key);
	}

	public static void stopWork(Context context) {
		working = false;
		Log.i(TAG, "stopWork");
	}

	public static boolean isPushEnabled(Context context) {
		return working;
	}
}
