package com.ralvaria.xinxiao.friend;

/**
 * 一周访客统计中的一位访客：名称、访问次数、头像地址和手机号
 */
public class FriendVisitItemInfo {
	private String title = null;
	private String count = null;
	private String imgurl = null;
	private String mobile = null;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}
