/*
 * Bound service that runs location tracking only while a client is bound: onBind starts listening
 * and onUnbind stops it. Starting creates a BaiduLocationCoordinate and a worker thread with its
 * own Looper, which starts the client and then loops until stopBaiduLocation quits that Looper.
 * Each fix passes through isValidLocation, and only fixes with a positive radius of at most 500
 * and a timestamp under 3 seconds old are stored as the latest location and forwarded to the
 * listener set through the binder. The binder's getLocation returns that latest fix, which is null
 * until a valid one arrives.
 */
package com.ralvaria.xinxiao.location;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

public class LocationBindService extends Service {
	private static final String TAG = "LocationBindService";
	
	// 无效的类型定义
	// 0 有效
	// 1 为空
	// 2 精度无效
	// 3 时间无效
	public static final int INVALID_YPE_NORMAL = 0;
	public static final int INVALID_TYPE_NULL = 1;
	public static final int INVALID_TYPE_ACCURACY = 2;
	public static final int INVALID_TYPE_TIME = 3;
	
	private LocationBindServiceBinder serviceBinder;
	private boolean isNeedLocation = false;
	public static final int NET_LOC_WAIT_TIME = 30;
	
	private LocationInfo location = null;
	private BaiduLocationCoordinate locationCoordinate = null;
	/**
	 * Written on the worker thread and read by stopBaiduLocation on another thread, hence
	 * volatile. It is null while no worker loop runs.
	 */
	private volatile Looper listenLooper = null;
	
	private Context context;
	/**
	 * Upper bound for a fix's accuracy radius in isLocationAccuracyValid.
	 */
	private int taskLocationAccuracy = LocationConst.LOCATION_VALID_ACCURACY;
	private OnLocationChangeListener activityCallBackListener = null;
	
	private OnLocationChangeListener onLocationChangeListener = new OnLocationChangeListener() {
		@Override
		public void onLocationCallBack(LocationInfo locationInfo) {
			// Invalid fixes are dropped silently, and the last valid location stays in place.
			int gpsInvalidType = isValidLocation(locationInfo);
			if(gpsInvalidType == INVALID_YPE_NORMAL) {
				location = locationInfo;// 保存新的位置信息
				if(activityCallBackListener != null) {
					activityCallBackListener.onLocationCallBack(locationInfo);
				}
			}
		}
	};
	
	@Override
	public IBinder onBind(Intent intent) {
		Log.i(TAG, "onBind...");
		// serviceBinder already exists here because onCreate runs before onBind.
		serviceBinder.startLocationListen();
		return serviceBinder;
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		Log.i(TAG, "onUnbind...");
		serviceBinder.stopLocationListen();
		return super.onUnbind(intent);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "onCreate");
		serviceBinder = new LocationBindServiceBinder();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	public class LocationBindServiceBinder extends Binder {
		
		public LocationBindService getService() {
			return LocationBindService.this;
		}
		
		public void setActivityCallBackListener(OnLocationChangeListener onLocationChangeListener) {
			activityCallBackListener = onLocationChangeListener;
		}
		
		public void startLocationListen() {
			Log.i(TAG, "Start GPS location");
			try {
				isNeedLocation = true;
				context = getApplicationContext();
				locationCoordinate = new BaiduLocationCoordinate(context);
				// The client is started from a dedicated thread that prepares its own Looper
				// before starting it.
				Thread listenThread = new Thread(new GetBaiduLocationRunnable(context, locationCoordinate));
				listenThread.start();
			} catch(Exception e) {
				Log.e(TAG, "Start GPS location Error");
			}
		}
		
		public void stopLocationListen() {
			stopBaiduLocation();
		}
		
		public LocationInfo getLocation(){
			return getBaiduLocation();
		}
		
	}
	
	private class GetBaiduLocationRunnable implements Runnable {
		private BaiduLocationCoordinate locationCoordinate;
		
		public GetBaiduLocationRunnable(Context context, BaiduLocationCoordinate locationCoordinate) {
			this.locationCoordinate = locationCoordinate;
		}

		@Override
		public void run() {
			Looper.prepare();
			// Saved before loop() blocks, so that stopBaiduLocation can end this thread by
			// quitting it.
			listenLooper = Looper.myLooper();
			if (locationCoordinate != null) {
				locationCoordinate.setOnLocationCallBackListener(onLocationChangeListener);
				locationCoordinate.start();
			}
			Looper.loop();
		}
		
	}
	
	// 关闭定位功能
	private void stopBaiduLocation() {
		// Stops the client before quitting the looper, and nulls both so that a later start builds
		// new ones.
		if(locationCoordinate != null) {
			locationCoordinate.stop();
			locationCoordinate = null;
		}
		if(listenLooper != null) {
			listenLooper.quit();
			listenLooper = null;
		}
		isNeedLocation = false;
	}
	
	// 取得位置信息
	private LocationInfo getBaiduLocation() {
		return location;
	}
	
	// 有效位置判断
	private int isValidLocation(LocationInfo locationInfo) {
		// A fix that is both inaccurate and stale reports INVALID_TYPE_ACCURACY, because accuracy
		// is checked first.
		int ret = 0;
		if(locationInfo == null) {
			ret = INVALID_TYPE_NULL;
		} else { 
			if(!isLocationAccuracyValid(locationInfo)) {
				ret = INVALID_TYPE_ACCURACY;
			} else if(!isLocationTimeValid(locationInfo)) {
				ret = INVALID_TYPE_TIME;
			}
		}
		return ret;
	}
	
	// 检查精度
	private boolean isLocationAccuracyValid(LocationInfo locationInfo) {
		boolean ret = false;
		if(locationInfo != null) {
			float accuracy = locationInfo.getAccuracy();
			// With the bound of 500, a radius of 35 passes, while 0 or 600 fails.
			if(accuracy > 0 && accuracy <= taskLocationAccuracy) {
				ret = true;
			}
		}
		return ret;
	}
	
	// 检查时效
	private boolean isLocationTimeValid(LocationInfo locationInfo) {
		boolean ret = false;
		if(locationInfo != null) {
			long timeMills = locationInfo.getTimeMillis();
			long nowMills = System.currentTimeMillis();
			// A fix stamped 2500 ms ago passes, one that is 3000 ms old fails, and a zero
			// timestamp always fails.
			if(timeMills > 0 && (nowMills - timeMills < 3 * 1000)) {
				ret = true;
			}
		}
		return ret;
	}
}
