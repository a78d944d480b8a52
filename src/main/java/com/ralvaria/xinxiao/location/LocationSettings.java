/*
 * Static checks on the platform LocationManager: whether the device has a GPS provider at all, and
 * whether GPS is switched on.
 */
package com.ralvaria.xinxiao.location;

import android.content.Context;
import android.location.LocationManager;
import android.location.LocationProvider;

public class LocationSettings {

    /**
     * 确定是否设备支持GPS
     * 
     * @param context
     * @return
     */
	public final static boolean hasGpsProvider(Context context) {
        boolean ret = false;
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		LocationProvider gpsProvider = locationManager
				.getProvider(LocationManager.GPS_PROVIDER);
		// A non-null provider means GPS is present, even if it is switched off.
		if (gpsProvider != null) {
			ret = true;
		}
		return ret;
	}
	
	/**
	 * 确定GPS定位是否开启
	 * 
	 * @param context
	 * @return
	 */
	public final static boolean IsGpsProviderOpen(Context context) {
		boolean ret = false;
		try {
			LocationManager locationManager = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);
			ret = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch(Exception e) {}
		return ret;
	}
}
