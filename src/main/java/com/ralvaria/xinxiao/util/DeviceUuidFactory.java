/*
 * Returns one random UUID per install: made on the first call, saved in a private prefs file and
 * read back on later calls, so it lasts until the app's data is cleared.
 */
package com.ralvaria.xinxiao.util;

import java.util.UUID;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A stable id of this device: made once and kept in the app's prefs.
 */
public class DeviceUuidFactory {
	private static final String PREFS_FILE = "device_id";
	private static final String PREFS_DEVICE_ID = "device_id";
	private final Context context;

	public DeviceUuidFactory(Context context) {
		this.context = context;
	}

	public String getDeviceUuid() {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		String id = prefs.getString(PREFS_DEVICE_ID, null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			// commit writes at once, so the id is stored before it is returned.
			prefs.edit().putString(PREFS_DEVICE_ID, id).commit();
		}
		return id;
	}
}
