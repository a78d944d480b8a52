package com.ralvaria.xinxiao.report;

/**
 * One visitor of a report for the visitors strip: name, visit count, avatar URL and mobile.
 */
public class ReportVisitItemInfo {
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
