/*
 * Holds a sleep summary: start and end time, deep, shallow and total sleep time, movement time and
 * sleep count. parseJson reads all seven values from result.sleepreport and returns null if any is
 * missing or not numeric. getMaps writes them, with the given rptId and rptTime, as ContentValues
 * for one row.
 */
package com.ralvaria.xinxiao.model.report;

import android.content.ContentValues;

import com.ralvaria.xinxiao.model.BaseModel;
import com.ralvaria.xinxiao.util.LogPrinter;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 睡眠上报
 */
public class SleepReportModel extends BaseModel{
	/*
	 * 开始时间
	 */
	private long starttime=0;
	/*
	 * 结束时间
	 */
	private long endtime=0;
	/*
	 * 深睡时长
	 */
	private int deep=0;
	/*
	 * 浅睡时长
	 */
	private int shallow=0;
	/*
	 * 睡眠时长
	 */
	private int sleeptime=0;
	/*
	 * 体动时长
	 */
	private int move=0;
	/*
	 * 睡眠总次数
	 */
	private int sleepcount=0;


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
	public int getDeep() {
		return deep;
	}
	public void setDeep(int deep) {
		this.deep = deep;
	}
	public int getShallow() {
		return shallow;
	}
	public void setShallow(int shallow) {
		this.shallow = shallow;
	}
	public int getSleeptime() {
		return sleeptime;
	}
	public void setSleeptime(int sleeptime) {
		this.sleeptime = sleeptime;
	}
	public int getMove() {
		return move;
	}
	public void setMove(int move) {
		this.move = move;
	}
	public int getSleepcount() {
		return sleepcount;
	}
	public void setSleepcount(int sleepcount) {
		this.sleepcount = sleepcount;
	}
	/**
	 * Values are written as held under keys equal to the field names. No check ties deep, shallow
	 * and move to sleeptime.
	 */
	public ContentValues getMaps(String rptId,long rptTime){
    	ContentValues cv=new ContentValues();
    	cv.put("rptid",rptId);
    	cv.put("rpttime",rptTime);
    	cv.put("starttime",starttime);
    	cv.put("endtime",endtime);
    	cv.put("deep",deep);
    	cv.put("shallow",shallow);
    	cv.put("sleeptime",sleeptime);
    	cv.put("move",move);
    	cv.put("sleepcount",sleepcount);
    	return cv;
    }
	/**
	 * All seven keys are required and read in one try. The first missing or non-numeric value
	 * throws, and the catch replaces the half-filled model with null.
	 */
	public static SleepReportModel parseJson(String jsonStr) {
    	SleepReportModel model=null;
    	try {
    		model=new SleepReportModel();
    		JSONTokener jsonParser = new JSONTokener(jsonStr);
    		// The cast throws for a top-level array or scalar, and the catch turns that into null
    		// as well.
    		JSONObject root = (JSONObject) jsonParser.nextValue();
    		JSONObject retObj=root.getJSONObject("result").getJSONObject("sleepreport");
    		long time=retObj.getLong("starttime");
    		model.setStarttime(time);
    		time=retObj.getLong("endtime");
    		model.setEndtime(time);
    		// getInt accepts numeric strings and truncates fractions, so a duration of 120.5 is
    		// stored as 120.
    		int value=retObj.getInt("deep");
    		model.setDeep(value);
    		value=retObj.getInt("shallow");
    		model.setShallow(value);
    		value=retObj.getInt("sleeptime");
    		model.setSleeptime(value);
    		value=retObj.getInt("move");
    		model.setMove(value);
    		value=retObj.getInt("sleepcount");
    		model.setSleepcount(value);
		} catch (Exception e) {
			// The cause is logged here because the caller only sees null.
			LogPrinter.print("HeartBeatReportInfo parseJson exp:",e);
			model=null;
		}
	    return model;
	}
}
