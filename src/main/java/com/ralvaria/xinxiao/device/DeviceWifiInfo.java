package com.ralvaria.xinxiao.device;

/**
 * One WiFi network of the list (JSON keys ssid, mac, encry, isconn, as the 3001 answer has them).
 */
public class DeviceWifiInfo {
	private String ssid = "";
	private String mac = "";
	private int encry = 0;
	private int isconn = 0;

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public int getEncry() {
		return encry;
	}

	public void setEncry(int encry) {
		this.encry = encry;
	}

	public void setIsconn(int isconn) {
		this.isconn = isconn;
	}
}
