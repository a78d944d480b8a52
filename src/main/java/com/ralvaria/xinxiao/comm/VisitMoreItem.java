package com.ralvaria.xinxiao.comm;

import com.ralvaria.xinxiao.util.TimeUtil;

/**
 * 访问记录"更多"区块中的一个访客：名称、被访问报告的时间、手机号和头像地址
 */
public class VisitMoreItem {
	private String name = null;
	private long time = 0;
	private String mobile = null;
	private String image = null;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The day of the visited report (time in seconds), as the text shown under the avatar.
	 */
	public String getTime() {
		return TimeUtil.getDateFormat(time * 1000L, "MM-dd");
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
