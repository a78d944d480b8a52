/*
 * Shared location constants, implicitly static and final; LOCATION_VALID_ACCURACY bounds the fix
 * radius that LocationBindService accepts.
 */
package com.ralvaria.xinxiao.location;

public interface LocationConst {
	public final int PROVIDER_GPS = 0;
	public final int PROVIDER_NETWORK = 1;	
	
	public final int GPS_MIN_TIME = 3;
	public final int NETWORK_MIN_TIME = 2;
	
	public final int LOCATION_VALID_ACCURACY = 500;
	public final int GPS_LOCATION_VALID_TIME = 3;
	public static final int NET_LOCATION_TIMEOUT = 2 * 60;
}
