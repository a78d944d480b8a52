/*
 * Holds the breath figures of one report: start and end times, average, benchmark, higher and
 * lower, longest and shortest, and pause. parseJson fills a model from a server reply. getMaps
 * turns that model into database column values tagged with the report id and time it belongs to.
 */
package com.ralvaria.xinxiao.model.report;

import android.content.ContentValues;

import com.ralvaria.xinxiao.model.BaseModel;
import com.ralvaria.xinxiao.util.LogPrinter;

import org.json.JSONObject;
import org.json.JSONTokener;

public class BreathReportModel extends BaseModel {
	private long starttime = 0;
	private long endtime = 0;
	private int average = 0;
	private int benchmark = 0;
	private int higher = 0;
	private int lower = 0;
	private int longest = 0;
	private int shortest = 0;
	private int pause = 0;
	
	public long getStarttime() {
		return starttime;
	}
	public void setStarttime(long starttime) {
		this.starttime = starttime;
	}
	public long getEndtime() {
		return endtime;
	}
	public void setEndtime(long endtime) {
		this.endtime = endtime;
	}
	public int getAverage() {
		return average;
	}
	public void setAverage(int average) {
		this.average = average;
	}
	public int getBenchmark() {
		return benchmark;
	}
	public void setBenchmark(int benchmark) {
		this.benchmark = benchmark;
	}
	public int getHigher() {
		return higher;
	}
	public void setHigher(int higher) {
		this.higher = higher;
	}
	public int getLower() {
		return lower;
	}
	public void setLower(int lower) {
		this.lower = lower;
	}
	public int getLongest() {
		return longest;
	}
	public void setLongest(int longest) {
		this.longest = longest;
	}
	public int getShortest() {
		return shortest;
	}
	public void setShortest(int shortest) {
		this.shortest = shortest;
	}
	public int getPause() {
		return pause;
	}
	public void setPause(int pause) {
		this.pause = pause;
	}
	
	/**
	 * 获得数据参数集合
	 * @return
	 */
	public ContentValues getMaps(String rptId, long rptTime) {
		// rptId and rptTime come from the caller and are not stored on the model; they tie this
		// row to its report.
		ContentValues cv = new ContentValues();
		cv.put("rptid", rptId);
		cv.put("rpttime", rptTime);
		cv.put("starttime", starttime);
		cv.put("endtime", endtime);
		cv.put("average", average);
		cv.put("benchmark", benchmark);
		cv.put("higher", higher);
		cv.put("lower", lower);
		cv.put("longest", longest);
		cv.put("shortest", shortest);
		cv.put("pause", pause);
		
		return cv;
	}
	
	/**
	 * All-or-nothing parse. The reply must be an object with result.breathreport holding all nine
	 * keys as numbers. Any missing key or wrong type makes the method log the exception and return
	 * null, never a partly filled model.
	 */
	public static BreathReportModel parseJson(String jsonStr) {
		BreathReportModel model = null;
		try {
			// Any exception after this point reaches the catch below, which replaces this object
			// with null.
			model = new BreathReportModel();
			JSONTokener jsonParser = new JSONTokener(jsonStr);
			JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
			JSONObject retObj = jsonObj.getJSONObject("result").getJSONObject("breathreport");
			
			// 起止时间
			long time = retObj.getLong("starttime");
			model.setStarttime(time);
			time = retObj.getLong("endtime");
			model.setEndtime(time);
			
			// 平均呼吸间隔
			int v = retObj.getInt("average");
			model.setAverage(v);
			
			// 恒定性
			v = retObj.getInt("benchmark");
			model.setBenchmark(v);
			
			v = retObj.getInt("higher");
			model.setHigher(v);
			
			v = retObj.getInt("lower");
			model.setLower(v);
			
			// 呼吸范围
			v = retObj.getInt("longest");
			model.setLongest(v);
			
			v = retObj.getInt("shortest");
			model.setShortest(v);
			
			// 呼吸暂停率
			v = retObj.getInt("pause");
			model.setPause(v);
		} catch (Exception e) {
			LogPrinter.print("BreathReportInfo parseJson exp:", e);
			model = null;
		}
		
		return model;
	}
}
