package com.ralvaria.xinxiao.model.user;

import android.content.ContentValues;

import com.ralvaria.xinxiao.model.BaseModel;

/**
 * 用户绑定的设备（user_device 一行）
 */
public class UserDeviceModel extends BaseModel {

	private String mobile = null;	//所属用户手机号
	private String mac = null;		//设备蓝牙地址
	private String device = null;	//设备备注名
	private int type = 1;			//设备类型

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getDevice() {
		return device;
	}

	public void setDevice(String device) {
		this.device = device;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * The user_device columns. rptid is put only when set, so a row without one is matched on
	 * mobile.
	 */
	public ContentValues getMaps() {
		ContentValues cv = new ContentValues();
		if (rptId != null)
			cv.put("rptid", rptId);
		cv.put("mobile", mobile);
		cv.put("mac", mac);
		cv.put("device", device);
		cv.put("type", type);
		return cv;
	}
}
