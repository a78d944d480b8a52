package com.ralvaria.xinxiao.model.friend;

import android.content.ContentValues;

/**
 * 亲友头像缓存的结构体（db_frienduser 一行）
 */
public class FriendUserModel {

	private String mobile = null;
	private String nick = null;
	private String icon = null;

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	/**
	 * The db_frienduser columns. Fields left null are not put, so a saved row keeps its stored value.
	 */
	public ContentValues getMaps() {
		ContentValues cv = new ContentValues();

		cv.put("mobile", mobile);
		if (nick != null)
			cv.put("nick", nick);
		if (icon != null)
			cv.put("icon", icon);

		return cv;
	}
}
