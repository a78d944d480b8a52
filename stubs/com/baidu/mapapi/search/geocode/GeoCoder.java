// Stand-in for the Baidu map SDK's GeoCoder: hands reverse geocoding on to Android's Geocoder and answers on the main thread.
package com.baidu.mapapi.search.geocode;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;
import java.util.Locale;

public class GeoCoder {
	private static final String TAG = "GeoCoder";

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener = null;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	/** Drops the listener, so a lookup still running answers no one. */
	public void destroy() {
		listener = null;
	}

	/**
	 * Looks the point up on a worker thread; the listener gets the address (the geocoder's first
	 * address line, else its parts from province down) or RESULT_NOT_FOUND / NETWORK_ERROR.
	 * Returns false when no point or no SDKInitializer context was given.
	 */
	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		final Context context = SDKInitializer.getContext();
		if (option == null || option.getLocation() == null || context == null) {
			return false;
		}
		final LatLng point = option.getLocation();
		new Thread(new Runnable() {
			@Override
			public void run() {
				SearchResult.ERRORNO error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
				String text = null;
				try {
					Geocoder geocoder = new Geocoder(context, Locale.CHINA);
					List<Address> addresses = geocoder.getFromLocation(point.latitude, point.longitude, 1);
					if (addresses != null && !addresses.isEmpty()) {
						text = toText(addresses.get(0));
						if (text.length() > 0) {
							error = SearchResult.ERRORNO.NO_ERROR;
						}
					}
				} catch (Exception e) {
					Log.w(TAG, "reverse geocode failed", e);
					error = SearchResult.ERRORNO.NETWORK_ERROR;
				}
				final ReverseGeoCodeResult result = new ReverseGeoCodeResult(error, text);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onGetReverseGeoCodeResult(result);
						}
					}
				});
			}
		}).start();
		return true;
	}

	private static String toText(Address address) {
		if (address.getMaxAddressLineIndex() >= 0 && address.getAddressLine(0) != null) {
			return address.getAddressLine(0);
		}
		StringBuilder sb = new StringBuilder();
		String[] parts = { address.getAdminArea(), address.getLocality(), address.getSubLocality(),
				address.getThoroughfare(), address.getSubThoroughfare(), address.getFeatureName() };
		for (String part : parts) {
			if (part != null && sb.indexOf(part) < 0) {
				sb.append(part);
			}
		}
		return sb.toString();
	}
}
