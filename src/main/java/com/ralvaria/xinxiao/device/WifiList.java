package com.ralvaria.xinxiao.device;

import java.util.List;

/**
 * The WiFi list message (type 3001) that the device screens pass on as JSON.
 */
public class WifiList {
	public int code;
	public int error;
	public int type;
	public List<DeviceWifiInfo> wifis;
}
