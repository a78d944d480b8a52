/*
 * Holds an off-bed summary: start and end time, the number of off-bed events and the total off-bed
 * time. parseJson reads all four from result.offbedreport and returns null if any of them is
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
 * 离床上报
 */
public class OutBedReportModel extends BaseModel{
	/*
	 * 开始时间
	 */
	private long starttime=0;
	/*
	 * 结束时间
	 */
	private long endtime=0;
	/*
	 * 离床总次数
	 */
	private int offbedcounts=0;
	/*
	 * 离床总时长
	 */
	private int totaltime = 0;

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
	public int getOffbedcounts() {
		return offbedcounts;
	}
	public void setOffbedcounts(int offbedcounts) {
		this.offbedcounts = offbedcounts;
	}
	public int getTotaltime() {
		return totaltime;
	}
	public void setTotaltime(int totaltime) {
		this.totaltime = totaltime;
	}
    /**
     * Column keys equal the field names, plus rptid and rpttime, with values written as held.
     */
    public ContentValues getMaps(String rptId,long rptTime){
    	ContentValues cv=new ContentValues();
    	cv.put("rptid",rptId);
    	cv.put("rpttime",rptTime);
    	cv.put("starttime",starttime);
    	cv.put("endtime",endtime);
    	cv.put("offbedcounts",offbedcounts);
    	cv.put("totaltime",totaltime);
    	return cv;
    }
	/**
	 * Each key is looked up by name. A failure at any step returns null rather than a model with
	 * some fields left at 0.
	 */
	public static OutBedReportModel parseJson(String jsonStr) {
    	OutBedReportModel model=null;
    	try {
    		model=new OutBedReportModel();
    		JSONTokener jsonParser = new JSONTokener(jsonStr);
    		JSONObject root = (JSONObject) jsonParser.nextValue();
    		JSONObject retObj=root.getJSONObject("result").getJSONObject("offbedreport");
    		// Times use getLong so that long values fit. offbedcounts and totaltime use getInt,
    		// which truncates a fractional number.
    		long time=retObj.getLong("starttime");
    		model.setStarttime(time);
    		time=retObj.getLong("endtime");
    		model.setEndtime(time);
    		int value=retObj.getInt("offbedcounts");
    		model.setOffbedcounts(value);
    		value=retObj.getInt("totaltime");
    		model.setTotaltime(value);
		} catch (Exception e) {
			LogPrinter.print("OutBedReportInfo parseJson exp:",e);
			model=null;
		}
	    return model;
	}
}
