/*
 * Base for report models, holding the report's unique ID and creation time, which stay null and 0
 * until assigned.
 */
package com.ralvaria.xinxiao.model;

public class BaseModel {
	/**
	 * 报告的唯一ID
	 */
	public String rptId = null;
	
	/**
	 * 报告的创建的时间
	 */
	public long rptTime = 0;
	
	
	public String getRptId() {
		return rptId;
	}

	public void setRptId(String rptId) {
		this.rptId = rptId;
	}

	public long getRptTime() {
		return rptTime;
	}

	public void setRptTime(long rptTime) {
		this.rptTime = rptTime;
	}

	public BaseModel() {
		
	}
}
