package com.ralvaria.xinxiao.device;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.ralvaria.xinxiao.util.LogPrinter;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's own WiFi scan (WifiManager): the networks around, as the box's 3001 list shows them.
 */
public class WifiControl {
	private WifiManager wifiManager = null;

	public WifiControl(Context context) {
		wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * Starts a new scan and returns the networks of the latest results, one per SSID.
	 * encry is 1 for a WEP/WPA network, isconn 1 for the network the phone is on.
	 */
	public List<DeviceWifiInfo> getWifiList() {
		List<DeviceWifiInfo> list = new ArrayList<DeviceWifiInfo>();
		if (wifiManager == null) {
			return list;
		}
		try {
			wifiManager.startScan();
		} catch (Exception ex) {
			LogPrinter.print("WifiControl startScan exception:", ex);
		}
		String curSsid = null;
		try {
			WifiInfo info = wifiManager.getConnectionInfo();
			if (info != null && info.getSSID() != null) {
				curSsid = info.getSSID().replace("\"", "");
			}
		} catch (Exception ex) {
			LogPrinter.print("WifiControl getConnectionInfo exception:", ex);
		}
		List<ScanResult> results = wifiManager.getScanResults();
		if (results == null) {
			return list;
		}
		for (ScanResult result : results) {
			if (result.SSID == null || result.SSID.length() == 0) {
				continue;
			}
			boolean found = false;
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getSsid().equals(result.SSID)) {
					found = true;
					break;
				}
			}
			if (found) {
				continue;
			}
			DeviceWifiInfo wifi = new DeviceWifiInfo();
			wifi.setSsid(result.SSID);
			wifi.setMac(result.BSSID == null ? "" : result.BSSID);
			String cap = result.capabilities == null ? "" : result.capabilities;
			wifi.setEncry((cap.contains("WEP") || cap.contains("WPA") || cap.contains("PSK") || cap.contains("EAP")) ? 1 : 0);
			wifi.setIsconn(result.SSID.equals(curSsid) ? 1 : 0);
			list.add(wifi);
		}
		return list;
	}
}
