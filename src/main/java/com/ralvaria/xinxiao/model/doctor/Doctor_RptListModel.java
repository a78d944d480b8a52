/*
 * Report list entry that adds start and end times, type, alert flag and phone number to the base
 * report fields. parseJson builds entries from a JSON string, and getMaps turns one entry into
 * ContentValues keyed by column name. The JSON keys and the column keys must therefore stay in
 * step with the data each side exchanges.
 */
package com.ralvaria.xinxiao.model.doctor;

import android.content.ContentValues;

import com.ralvaria.xinxiao.model.BaseModel;
import com.ralvaria.xinxiao.util.LogPrinter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Doctor_RptListModel extends BaseModel {
	/**
	 * 报告的开始的时间
	 */
	private long startTime = 0;
	
	/**
	 * 报告的结束时间
	 */
	private long endTime = 0;
	
	/**
	 * 报告的类型
	 */
	private String reportType = null;
	
	/**
	 * 这个报告是否包含了异常通知
	 */
	private int alert = 0;
	
	/**
	 * 这个报告对应的手机号
	 */
	private String mobile = "local";
	
	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public String getReportType() {
		return reportType;
	}

	public void setReportType(String reportType) {
		this.reportType = reportType;
	}

	public int getAlert() {
		return alert;
	}

	public void setAlert(int alert) {
		this.alert = alert;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	
	/**
	 * Puts one key per field, including the inherited rptId and rptTime; null strings go in as
	 * null values.
	 */
	public ContentValues getMaps(){
		ContentValues cv = new ContentValues();

		cv.put("rptid", this.rptId);
		cv.put("rpttime", this.rptTime);
		cv.put("starttime", this.startTime);
		cv.put("endtime", this.endTime);
		cv.put("reportType", this.reportType);
		cv.put("alert", this.alert);
		cv.put("mobile", this.mobile);

		return cv;
	}
	
	/**
	 * Expects an object whose "result" array holds items with Id, type, time, from, to and alert,
	 * and each item gets the given mobile. An empty array gives an empty list. Any missing key,
	 * any wrong value type or a root that is not an object throws, and the whole call then returns
	 * null rather than a partial list.
	 */
	public static List<Doctor_RptListModel> parseJson(String json, String mobile){
		List<Doctor_RptListModel> list = null;
		try {
			list = new ArrayList<Doctor_RptListModel>();
			JSONTokener jsonParser = new JSONTokener(json);
			JSONObject person = (JSONObject) jsonParser.nextValue();
			JSONArray jResult = person.getJSONArray("result");
			for (int i = 0; i < jResult.length(); i++) {
				JSONObject item = jResult.getJSONObject(i);
				Doctor_RptListModel info = new Doctor_RptListModel();
				String id = item.getString("Id");
				info.setRptId(id);
				String type = item.getString("type");
				info.setReportType(type);
				// "time" becomes the creation time, while "from" and "to" reuse ts for the start
				// and end times.
				long ts = item.getLong("time");
				info.setRptTime(ts);
				ts = item.getLong("from");
				info.setStartTime(ts);
				ts = item.getLong("to");
				info.setEndTime(ts);
				int ialert = item.getInt("alert");
				info.setAlert(ialert);
				info.setMobile(mobile);
				list.add(info);
			}
		} catch (Exception e) {
			LogPrinter.print("List<Doctor_RptListModel> parseJson exp:", e);
			list = null;
		}
		
		return list;
	}
}
