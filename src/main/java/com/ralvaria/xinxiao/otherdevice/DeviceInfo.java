package com.ralvaria.xinxiao.otherdevice;

public class DeviceInfo {
	/**
	 * 设备名称 
	 */
	public String title;
	/**
	 * 0 血压仪 1 体重仪
	 */	
	public int type;
	/**
	 * 血压仪频道名
	 */
	public String channel;
}
