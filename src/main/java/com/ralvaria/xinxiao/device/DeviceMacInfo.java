package com.ralvaria.xinxiao.device;

/**
 * A box as the server knows it (QueryBoxMacStatus): MAC, serial number, shown name and bind status
 * (1 free, 2 activated, 3 bound to me, 4 bound to another user).
 */
public class DeviceMacInfo {
	private String addr = null;
	private String sn = null;
	private String name = null;
	private int status = 0;

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
