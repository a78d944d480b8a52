/*
 * Holds one heartbeat detail section: the time span, heartbeat and HRV averages, a benchmark,
 * higher and lower counts for both heartbeat and HRV, and day and night benchmark and long-term
 * values. parseJson fills every field from result.heartbeatreport in a JSON text and returns null
 * if any key is missing or not numeric. getMaps turns a model plus the given rptId and rptTime
 * into ContentValues keyed by column name, for storing as one row.
 */
package com.ralvaria.xinxiao.model.report;

import android.content.ContentValues;

import com.ralvaria.xinxiao.model.BaseModel;
import com.ralvaria.xinxiao.util.LogPrinter;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 心跳详情
 */
public class HeartBeatReportModel extends BaseModel{
	/*
	 * 开始时间
	 */
	private long starttime=0;
	/*
	 * 结束时间
	 */
	private long endtime=0;
	/*
	 * 心跳平均值
	 */
	private int average = 0;
	/*
	 * Hrv平均值
	 */
	private int hrvaverage = 0;
	/*
	 * 用户分组基准值
	 */
	private int benchmark = 0;
	/*
	 * 低警心跳次数
	 */
	private int higher = 0;
	/*
	 * 容易心跳次数
	 */
	private int lower = 0;
	/*
	 * 低警心跳HRV次数
	 */
	private int hrvhigher = 0;
	/*
	 * 容易心跳HRV次数
	 */
	private int hrvlower = 0;
	/*
	 * 白天当前基准值
	 */
	private int daycurbenchmark = 0;
	/*
	 * 白天个人基准值
	 */
	private int daybenchmark = 0;
	/*
	 * 白天个人长期值
	 */
	private int daylongterm = 0;
	/*
	 * 晚上当前基准值
	 */
	private int nightcurbenchmark = 0;
	/*
	 * 晚上个人长期值
	 */
	private int nightlongterm = 0;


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
	public int getHrvaverage() {
		return hrvaverage;
	}
	public void setHrvaverage(int hrvaverage) {
		this.hrvaverage = hrvaverage;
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
	public int getHrvhigher() {
		return hrvhigher;
	}
	public void setHrvhigher(int hrvhigher) {
		this.hrvhigher = hrvhigher;
	}
	public int getHrvlower() {
		return hrvlower;
	}
	public void setHrvlower(int hrvlower) {
		this.hrvlower = hrvlower;
	}
	public int getDaycurbenchmark() {
		return daycurbenchmark;
	}
	public void setDaycurbenchmark(int daycurbenchmark) {
		this.daycurbenchmark = daycurbenchmark;
	}
	public int getDaybenchmark() {
		return daybenchmark;
	}
	public void setDaybenchmark(int daybenchmark) {
		this.daybenchmark = daybenchmark;
	}
	public int getDaylongterm() {
		return daylongterm;
	}
	public void setDaylongterm(int daylongterm) {
		this.daylongterm = daylongterm;
	}
	public int getNightcurbenchmark() {
		return nightcurbenchmark;
	}
	public void setNightcurbenchmark(int nightcurbenchmark) {
		this.nightcurbenchmark = nightcurbenchmark;
	}
	public int getNightlongterm() {
		return nightlongterm;
	}
	public void setNightlongterm(int nightlongterm) {
		this.nightlongterm = nightlongterm;
	}
	/**
	 * Each column key equals its field name, plus rptid and rpttime from the caller. No field is
	 * skipped, so a model built through setters alone still writes 0 for every value it never set.
	 */
	public ContentValues getMaps(String rptId,long rptTime){
    	ContentValues cv=new ContentValues();
    	cv.put("rptid",rptId);
    	cv.put("rpttime",rptTime);
    	cv.put("starttime",starttime);
    	cv.put("endtime",endtime);
    	cv.put("average",average);
    	cv.put("hrvaverage",hrvaverage);
    	cv.put("benchmark",benchmark);
    	cv.put("higher",higher);
    	cv.put("lower",lower);
    	cv.put("hrvhigher",hrvhigher);
    	cv.put("hrvlower",hrvlower);
    	cv.put("daycurbenchmark",daycurbenchmark);
    	cv.put("daylongterm",daylongterm);
    	cv.put("daybenchmark",daybenchmark);
    	cv.put("nightcurbenchmark",nightcurbenchmark);
    	cv.put("nightlongterm",nightlongterm);
    	return cv;
    }
	/**
	 * All fourteen keys are required. The first getLong or getInt that finds a key missing, or a
	 * value that is neither a number nor a numeric string, throws. The catch logs the error and
	 * drops the half-filled model, so callers get a complete model or null.
	 */
	public static HeartBeatReportModel parseJson(String jsonStr) {
    	HeartBeatReportModel model=null;
    	try {
    		model=new HeartBeatReportModel();
    		JSONTokener jsonParser = new JSONTokener(jsonStr);
    		// A top-level array or scalar makes this cast throw, which also ends in null.
    		JSONObject root = (JSONObject) jsonParser.nextValue();
    		JSONObject retObj=root.getJSONObject("result").getJSONObject("heartbeatreport");
    		// The times are read with getLong because they are longs, so values beyond the int
    		// range are kept intact.
    		long time=retObj.getLong("starttime");
    		model.setStarttime(time);
    		time=retObj.getLong("endtime");
    		model.setEndtime(time);
    		// Counts and averages go through getInt, which truncates a fractional value such as
    		// 72.9 to 72 instead of failing.
    		int value=retObj.getInt("average");
    		model.setAverage(value);
    		value=retObj.getInt("hrvaverage");
    		model.setHrvaverage(value);
    		value=retObj.getInt("benchmark");
    		model.setBenchmark(value);
    		value=retObj.getInt("higher");
    		model.setHigher(value);
    		value=retObj.getInt("lower");
    		model.setLower(value);
    		value=retObj.getInt("hrvhigher");
    		model.setHrvhigher(value);
    		value=retObj.getInt("hrvlower");
    		model.setHrvlower(value);
    		value=retObj.getInt("daycurbenchmark");
    		model.setDaycurbenchmark(value);
    		value=retObj.getInt("daylongterm");
    		model.setDaylongterm(value);
    		// Keys are looked up by name, so reading daylongterm before daybenchmark has no effect
    		// on the result.
    		value=retObj.getInt("daybenchmark");
    		model.setDaybenchmark(value);
    		value=retObj.getInt("nightcurbenchmark");
    		model.setNightcurbenchmark(value);
    		value=retObj.getInt("nightlongterm");
    		model.setNightlongterm(value);
    		
		} catch (Exception e) {
			// Logs the cause before returning null, since the caller only receives null.
			LogPrinter.print("HeartBeatReportInfo parseJson exp:",e);
			model=null;
		}
	    return model;
	}
}
