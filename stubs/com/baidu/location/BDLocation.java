// Stand-in for the Baidu location SDK's BDLocation: one fix taken from an android.location.Location.
package com.baidu.location;

import android.location.Location;

public class BDLocation {
	private final double latitude;
	private final double longitude;
	private final float radius;
	private final float speed;

	public BDLocation(Location location) {
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		// The SDK's radius is the accuracy circle in metres; 0 when the fix carries none.
		radius = location.hasAccuracy() ? location.getAccuracy() : 0f;
		speed = location.hasSpeed() ? location.getSpeed() : 0f;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}

	public float getSpeed() {
		return speed;
	}
}
