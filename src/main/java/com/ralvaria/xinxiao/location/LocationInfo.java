/*
 * Carries one position fix as plain values, with no checks on ranges or units.
 */
package com.ralvaria.xinxiao.location;

/**
 * One position fix: where, how accurate (metres), how fast and when it was received.
 */
public class LocationInfo {
	/**
	 * Every field starts at 0, so an instance whose setters were never called reads as a fix at
	 * latitude 0, longitude 0 with time 0.
	 */
	private long timeMillis = 0;
	private double latitude = 0;
	private double longitude = 0;
	private float accuracy = 0;
	private float speed = 0;

	public long getTimeMillis() {
		return timeMillis;
	}

	public void setTimeMillis(long timeMillis) {
		this.timeMillis = timeMillis;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public float getAccuracy() {
		return accuracy;
	}

	public void setAccuracy(float accuracy) {
		this.accuracy = accuracy;
	}

	public float getSpeed() {
		return speed;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}
}
