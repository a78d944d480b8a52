/*
 * Callback contract through which each accepted location fix is delivered as a LocationInfo.
 */
package com.ralvaria.xinxiao.location;

public interface OnLocationChangeListener {
	public void onLocationCallBack(LocationInfo locationInfo);
}
