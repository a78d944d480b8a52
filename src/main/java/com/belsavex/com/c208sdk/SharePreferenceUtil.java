package com.belsavex.com.c208sdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the demo's small settings (String, Integer, Boolean, Float, Long) in SharedPreferences.
 */
public class SharePreferenceUtil {
	private static final String FILE_NAME = "c208sdk";

	/**
	 * Stores the value under its own type; other objects are stored as their text.
	 */
	public static void put(Context context, String key, Object value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
		if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else {
			editor.putString(key, value == null ? null : value.toString());
		}
		editor.commit();
	}

	/**
	 * The stored value, read with the type of the default value.
	 */
	public static Object get(Context context, String key, Object defaultObject) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		if (defaultObject instanceof Integer) {
			return sp.getInt(key, (Integer) defaultObject);
		} else if (defaultObject instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defaultObject);
		} else if (defaultObject instanceof Float) {
			return sp.getFloat(key, (Float) defaultObject);
		} else if (defaultObject instanceof Long) {
			return sp.getLong(key, (Long) defaultObject);
		}
		return sp.getString(key, defaultObject == null ? null : defaultObject.toString());
	}
}
