// Stand-in for the C208 oximeter SDK's device record (com.belsavex.c208blelibrary, vendor library): the oximeter's MAC address.
package com.belsavex.c208blelibrary.Device;

public class C208Device {
	private String deviceMacAddress = "";

	public String getDeviceMacAddress() {
		return deviceMacAddress;
	}

	public void setDeviceMacAddress(String deviceMacAddress) {
		this.deviceMacAddress = deviceMacAddress;
	}
}
