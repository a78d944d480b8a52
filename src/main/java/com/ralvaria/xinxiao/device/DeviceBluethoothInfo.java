package com.ralvaria.xinxiao.device;

import java.util.List;

/**
 * A box found by the Bluetooth scan: its shown name and its MAC address.
 */
public class DeviceBluethoothInfo {
	private String name = null;
	private String addr = null;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	/**
	 * Adds the box to the list unless a box with the same address is already in it.
	 */
	public static void add2List(List<DeviceBluethoothInfo> list, DeviceBluethoothInfo info) {
		if (list == null || info == null) {
			return;
		}
		for (int i = 0; i < list.size(); i++) {
			String addr = list.get(i).getAddr();
			if (addr != null && addr.equals(info.getAddr())) {
				return;
			}
		}
		list.add(info);
	}
}
