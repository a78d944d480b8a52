// Stand-in for BluetoothKit's SearchResult (Android-BluetoothKit): one device seen by the BLE search.
package com.inuker.bluetooth.library.search;

import android.bluetooth.BluetoothDevice;

public class SearchResult {
	public BluetoothDevice device;
	public int rssi;
	public byte[] scanRecord;

	public SearchResult(BluetoothDevice device, int rssi, byte[] scanRecord) {
		this.device = device;
		this.rssi = rssi;
		this.scanRecord = scanRecord;
	}

	/** The advertised name, "" when the device has none. */
	public String getName() {
		String name = null;
		try {
			name = device.getName();
		} catch (SecurityException ex) {
			name = null;
		}
		return name == null ? "" : name;
	}

	public String getAddress() {
		return device.getAddress();
	}

	public int getRssi() {
		return rssi;
	}

	@Override
	public String toString() {
		return getName() + " " + getAddress() + " " + rssi;
	}
}
