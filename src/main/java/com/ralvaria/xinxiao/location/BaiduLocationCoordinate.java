/*
 * Wraps a Baidu LocationClient so that each fix the SDK reports is copied into a LocationInfo and
 * handed to one registered OnLocationChangeListener. Callers set the listener first and then call
 * start, which registers the inner listener, applies the options from initBDLocationClient, starts
 * the client and asks for a first fix. stop halts the client and unregisters that listener. The
 * fix's radius becomes the accuracy, and the time of receipt, not the fix's own time, becomes the
 * timestamp.
 */
package com.ralvaria.xinxiao.location;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class BaiduLocationCoordinate {
	private OnLocationChangeListener onLocationChangeListener;

	private final LocationClient bdLocationClient;
	private CELocationListenner ceLocationListenner = null;
	
	private class CELocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Null fixes are dropped. Fixes are still printed when no listener is set, but nothing
			// is forwarded.
			if(location != null) {
				System.out.println("Baidu Location:" + location.getLatitude() + " " + location.getLongitude() + " " 
						+ location.getRadius() + " " + location.getSpeed() );
				if(onLocationChangeListener != null) {
					LocationInfo locationInfo = new LocationInfo();
					// This receipt time is what LocationBindService compares against its 3-second
					// freshness window.
					locationInfo.setTimeMillis(System.currentTimeMillis());
					locationInfo.setLatitude(location.getLatitude());
					locationInfo.setLongitude(location.getLongitude());
					locationInfo.setAccuracy(location.getRadius());
					locationInfo.setSpeed(location.getSpeed());
					onLocationChangeListener.onLocationCallBack(locationInfo);
				}
			}
		}

		@Override
		public void onReceivePoi(BDLocation location) {
		}
		
	}
	public BaiduLocationCoordinate(Context context) {
		bdLocationClient = new LocationClient(context);
	}
	
	public void setOnLocationCallBackListener(OnLocationChangeListener onLocationChangeListener) {
		this.onLocationChangeListener = onLocationChangeListener;
	}
	
	public void start() {
		ceLocationListenner = new CELocationListenner();
		bdLocationClient.registerLocationListener(ceLocationListenner);
		// Options are set after registration and before start, so the first session already uses
		// them.
		initBDLocationClient();
		bdLocationClient.start();
		if (null != bdLocationClient && bdLocationClient.isStarted()) {
			bdLocationClient.requestLocation();
		}
	}
	
	public void stop() {
		if(bdLocationClient != null) {
			bdLocationClient.stop();
			bdLocationClient.unRegisterLocationListener(ceLocationListenner);
		}
	}
	
	public void initBDLocationClient() {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("gcj02");
		option.setServiceName("com.baidu.location.service_v2.9");
		// Requests a fix every 2000 ms, with GPS on, the cache disabled and coordinates in gcj02.
		option.setScanSpan(2000);
		option.disableCache(true);
		option.setPoiExtraInfo(false);
		option.setPoiNumber(10);
		bdLocationClient.setLocOption(option);
	}
}
