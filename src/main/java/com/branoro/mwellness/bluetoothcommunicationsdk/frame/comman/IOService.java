package com.branoro.mwellness.bluetoothcommunicationsdk.frame.comman;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 数据存储管理器: keeps small text values in SharedPreferences.
 */
public class IOService {
	private static final String SP_NAME = "bluetoothcommunicationsdk";
	private static SharedPreferences sp = null;

	public static void init(Context context) {
		sp = context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	public static void sp_save(String key, String value) {
		if (sp != null) {
			sp.edit().putString(key, value).commit();
		}
	}

	/**
	 * The saved value, or "" when there is none.
	 */
	public static String sp_load(String key) {
		if (sp == null) {
			return "";
		}
		return sp.getString(key, "");
	}
}
