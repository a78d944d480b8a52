// Stand-in for the Baidu location SDK's LocationClient: hands on to Android's LocationManager.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private static final String TAG = "LocationClient";

	private final LocationManager locationManager;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started = false;

	private final LocationListener systemListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			deliver(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public LocationClient(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		synchronized (listeners) {
			if (listener != null && !listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	public void setLocOption(LocationClientOption option) {
		if (option != null) {
			this.option = option;
		}
	}

	/**
	 * Asks LocationManager for fixes from the network provider, and from GPS when the option opens
	 * it, every scan span; they arrive on the calling thread's looper (the main one if it has
	 * none).
	 */
	public void start() {
		if (started || locationManager == null) {
			return;
		}
		started = true;
		Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
		long minTime = option.getScanSpan() >= 1000 ? option.getScanSpan() : 0;
		for (String provider : getProviders()) {
			try {
				if (option.getScanSpan() >= 1000) {
					locationManager.requestLocationUpdates(provider, minTime, 0f, systemListener, looper);
				} else {
					locationManager.requestSingleUpdate(provider, systemListener, looper);
				}
			} catch (SecurityException e) {
				Log.w(TAG, "no location permission for " + provider, e);
			} catch (IllegalArgumentException e) {
				Log.w(TAG, "no location provider " + provider);
			}
		}
	}

	public void stop() {
		if (!started) {
			return;
		}
		started = false;
		if (locationManager != null) {
			locationManager.removeUpdates(systemListener);
		}
	}

	public boolean isStarted() {
		return started;
	}

	/**
	 * Delivers the newest last known fix at once, unless the option disables the cache; later
	 * fixes come from the running updates. Returns 0 when started, 6 otherwise.
	 */
	public int requestLocation() {
		if (!started) {
			return 6;
		}
		if (!option.isCacheDisabled()) {
			Location best = null;
			for (String provider : getProviders()) {
				try {
					Location last = locationManager.getLastKnownLocation(provider);
					if (last != null && (best == null || last.getTime() > best.getTime())) {
						best = last;
					}
				} catch (SecurityException e) {
					Log.w(TAG, "no location permission for " + provider, e);
				} catch (IllegalArgumentException e) {
					Log.w(TAG, "no location provider " + provider);
				}
			}
			if (best != null) {
				deliver(best);
			}
		}
		return 0;
	}

	private List<String> getProviders() {
		List<String> providers = new ArrayList<String>();
		if (option.isOpenGps()) {
			providers.add(LocationManager.GPS_PROVIDER);
		}
		providers.add(LocationManager.NETWORK_PROVIDER);
		return providers;
	}

	private void deliver(Location location) {
		if (location == null) {
			return;
		}
		BDLocation bdLocation = new BDLocation(location);
		List<BDLocationListener> copy;
		synchronized (listeners) {
			copy = new ArrayList<BDLocationListener>(listeners);
		}
		// Only onReceiveLocation is ever called, because this stub has no POI request and never
		// calls onReceivePoi, which the Baidu SDK uses to answer one.
		for (BDLocationListener listener : copy) {
			listener.onReceiveLocation(bdLocation);
		}
	}
}
