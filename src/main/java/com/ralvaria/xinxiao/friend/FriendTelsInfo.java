/*
 * Holds one phone contact for the follow and invite list, with no logic of its own.
 */
package com.ralvaria.xinxiao.friend;

/**
 * 通讯录中的一个联系人：名称、号码，以及关注/邀请状态
 * (0 无，1 已关注或已是粉丝，2 本次已发送请求)
 */
public class FriendTelsInfo {
	private String name = null;
	private String mobile = null;
	/**
	 * Starts at 0 until a caller sets another state.
	 */
	private int isFriend = 0;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public int getIsFriend() {
		return isFriend;
	}

	public void setIsFriend(int isFriend) {
		this.isFriend = isFriend;
	}
}
