/*
 * One reading row: three display strings and a device type.
 */
package com.ralvaria.xinxiao.otherdevice;

public class DeviceDataInfo {
	
	 public DeviceDataInfo(){};
	/**
	 * 项目0还是字符串
	 */
	public String item0Str;
	/**
	 * 项目1还是字符串
	 */
	public String item1Str;
	/**
	 * 时间
	 */
	public String item3;
	/**
	 * 类型 0 血压仪
	 *     1 体重仪
	 *     
	 */
	public int type;
	
	@Override
	public String toString() {

		// Joins the three strings without separators; String.concat throws if any of them is null.
		String str = "";
		str = str.concat(item0Str);
		str = str.concat(item1Str);
		str = str.concat(item3);
		return str;
	}

}
