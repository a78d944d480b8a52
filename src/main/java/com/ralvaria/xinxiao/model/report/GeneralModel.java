/*
 * Holds the overall summary of one report: a total score, the previous score, a peer percentage, a
 * |-separated advice text, and a score, notify value and color type for each of heartbeat, breath,
 * off-bed, sleep and HRV. Two static parsers fill it from JSON text: parseJson reads
 * result.geninfo and parseBluetoothJson reads r1001.result.geninfo. Both return null when a
 * required key is missing. getMaps turns the fields, plus the rptId and report time, into
 * ContentValues keyed by column name, ready to store as one row. getAdvices splits the stored
 * advice back into its parts.
 */
package com.ralvaria.xinxiao.model.report;

import android.content.ContentValues;

import com.ralvaria.xinxiao.model.BaseModel;
import com.ralvaria.xinxiao.util.LogPrinter;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 总体情况
 */
public class GeneralModel extends BaseModel {
	/*
	 * 开始时间
	 */
	private long starttime = 0;
	/*
	 * 结束时间
	 */
	private long endtime = 0;
	/*
	 * 上份报告得分
	 */
	private int lastscore = 0;
	/*
	 * 本份报告得分
	 */
	private int totalscore = 0;
	/*
	 * 日常维护指导：用|分隔的多段字符串
	 */
	private String advice = null;
	/*
	 * 同龄人中，超越人数百分比
	 */
	private int beaten = 0;
	/*
	 * 心跳得分
	 */
	private int heartbeatscore = 0;
	/*
	 * 心跳通知包
	 */
	private int heartbeatnotify = 0;
	/*
	 * 心跳颜色类型
	 */
	private int heartbeatcolor = 0;
	/*
	 * 呼吸得分
	 */
	private int breathscore = 0;
	/*
	 * 呼吸通知包
	 */
	private int breathnotify = 0;
	/*
	 * 呼吸颜色类型
	 */
	private int breathcolor = 0;
	/*
	 * 离床得分
	 */
	private int offbedscore = 0;
	/*
	 * 离床通知包
	 */
	private int offbednotify = 0;
	/*
	 * 离床颜色类型
	 */
	private int offbedcolor = 0;
	/*
	 * 睡眠得分
	 */
	private int sleepscore = 0;
	/*
	 * 通知包
	 */
	private int sleepnotify = 0;
	/*
	 * 颜色类型
	 */
	private int sleepcolor = 0;
	/*
	 * hrv得分
	 */
	private int hrvscore = 0;
	/*
	 * hrv通知包
	 */
	private int hrvnotify = 0;
	/*
	 * hrv颜色类型
	 */
	private int hrvcolor = 0;
	
	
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
	public int getLastscore() {
		return lastscore;
	}
	public void setLastscore(int lastscore) {
		this.lastscore = lastscore;
	}
	public int getTotalscore() {
		return totalscore;
	}
	public void setTotalscore(int totalscore) {
		this.totalscore = totalscore;
	}
	/**
	 * Returns the joined advice text as stored. It is null if it was never set, or if
	 * parseBluetoothJson found no advice key.
	 */
	public String getAdvice() {
		return advice;
	}


	public void setAdvice(String advice) {
		this.advice = advice;
	}
	public int getBeaten() {
		return beaten;
	}
	public void setBeaten(int beaten) {
		this.beaten = beaten;
	}
	public int getHeartbeatscore() {
		return heartbeatscore;
	}
	public void setHeartbeatscore(int heartbeatscore) {
		this.heartbeatscore = heartbeatscore;
	}
	public int getHeartbeatnotify() {
		return heartbeatnotify;
	}
	public void setHeartbeatnotify(int heartbeatnotify) {
		this.heartbeatnotify = heartbeatnotify;
	}
	public int getBreathscore() {
		return breathscore;
	}
	public void setBreathscore(int breathscore) {
		this.breathscore = breathscore;
	}
	public int getBreathnotify() {
		return breathnotify;
	}
	public void setBreathnotify(int breathnotify) {
		this.breathnotify = breathnotify;
	}
	public int getOffbedscore() {
		return offbedscore;
	}
	public void setOffbedscore(int offbedscore) {
		this.offbedscore = offbedscore;
	}
	public int getOffbednotify() {
		return offbednotify;
	}
	public void setOffbednotify(int offbednotify) {
		this.offbednotify = offbednotify;
	}
	public int getSleepscore() {
		return sleepscore;
	}
	public void setSleepscore(int sleepscore) {
		this.sleepscore = sleepscore;
	}
	public int getSleepnotify() {
		return sleepnotify;
	}
	public void setSleepnotify(int sleepnotify) {
		this.sleepnotify = sleepnotify;
	}
	
	public int getHeartbeatcolor() {
		return heartbeatcolor;
	}
	public void setHeartbeatcolor(int heartbeatcolor) {
		this.heartbeatcolor = heartbeatcolor;
	}
	public int getBreathcolor() {
		return breathcolor;
	}
	public void setBreathcolor(int breathcolor) {
		this.breathcolor = breathcolor;
	}
	public int getOffbedcolor() {
		return offbedcolor;
	}
	public void setOffbedcolor(int offbedcolor) {
		this.offbedcolor = offbedcolor;
	}
	public int getSleepcolor() {
		return sleepcolor;
	}
	public void setSleepcolor(int sleepcolor) {
		this.sleepcolor = sleepcolor;
	}
	

	
	
	public int getHrvscore() {
		return hrvscore;
	}
	public void setHrvscore(int hrvscore) {
		this.hrvscore = hrvscore;
	}
	public int getHrvnotify() {
		return hrvnotify;
	}
	public void setHrvnotify(int hrvnotify) {
		this.hrvnotify = hrvnotify;
	}
	public int getHrvcolor() {
		return hrvcolor;
	}
	public void setHrvcolor(int colorvalue) {
		this.hrvcolor = colorvalue;
	}
	/**
	 * Splits on a literal | (escaped because split takes a regex), so "a|b|c" gives three parts.
	 * String.split drops trailing empty parts, so "a|b|" gives two. When advice is null, the
	 * NullPointerException is caught and logged and null is returned, so callers must check the
	 * result before iterating.
	 */
	public String[] getAdvices()
	{
		String[] ret=null;
    	try {
    		ret=advice.split("\\|");
    	} catch (Exception e) {
    		LogPrinter.print("GeneralInfo getAdvices exp:",e);
    	}
    	return ret;
	}
    /**
     * Builds one row of column values: the given rptId and rptTime, then every score, notify and
     * color field under a key equal to its field name.
     */
    public ContentValues getMaps(String rptId,long rptTime){
    	ContentValues cv=new ContentValues();
    	cv.put("rptid",rptId);
    	cv.put("rpttime",rptTime);
    	// Neither parser sets starttime or endtime, so these write 0 unless a setter was called
    	// first.
    	cv.put("starttime",starttime);
    	cv.put("endtime",endtime);
    	cv.put("lastscore",lastscore);
    	cv.put("totalscore",totalscore);
    	cv.put("beaten",beaten);
    	cv.put("heartbeatscore",heartbeatscore);
    	cv.put("heartbeatnotify",heartbeatnotify);    	
    	cv.put("heartbeatcolor",heartbeatcolor);
    	cv.put("breathscore",breathscore);
    	cv.put("breathnotify",breathnotify);
    	cv.put("breathcolor",breathcolor);
    	cv.put("offbedscore",offbedscore);
    	cv.put("offbednotify",offbednotify);
    	cv.put("offbedcolor",offbedcolor);
    	cv.put("sleepscore",sleepscore);
    	cv.put("sleepnotify",sleepnotify);  
    	cv.put("sleepcolor",sleepcolor);
    	cv.put("hrvscore",hrvscore);
    	cv.put("hrvnotify",hrvnotify);  
    	cv.put("hrvcolor",hrvcolor);    	
    	// The advice key is added only when advice is non-null, so the map then has no advice
    	// entry at all rather than a null value.
    	if(advice!=null)
    	    cv.put("advice",advice);    	
    	return cv;
    }
    /**
     * Puts the same columns as the two-argument overload. The rpttime value comes from a rptTime
     * name that is neither a parameter here nor a field declared in this class.
     */
    public ContentValues getMaps(String rptId){
    	ContentValues cv=new ContentValues();
    	cv.put("rptid",rptId);
    	cv.put("rpttime",rptTime);
    	cv.put("starttime",starttime);
    	cv.put("endtime",endtime);
    	cv.put("lastscore",lastscore);
    	cv.put("totalscore",totalscore);
    	cv.put("beaten",beaten);
    	cv.put("heartbeatscore",heartbeatscore);
    	cv.put("heartbeatnotify",heartbeatnotify);    	
    	cv.put("heartbeatcolor",heartbeatcolor);
    	cv.put("breathscore",breathscore);
    	cv.put("breathnotify",breathnotify);
    	cv.put("breathcolor",breathcolor);
    	cv.put("offbedscore",offbedscore);
    	cv.put("offbednotify",offbednotify);
    	cv.put("offbedcolor",offbedcolor);
    	cv.put("sleepscore",sleepscore);
    	cv.put("sleepnotify",sleepnotify);  
    	cv.put("sleepcolor",sleepcolor);
    	cv.put("hrvscore",hrvscore);
    	cv.put("hrvnotify",hrvnotify);  
    	cv.put("hrvcolor",hrvcolor);
    	
    	if(advice!=null)
    	    cv.put("advice",advice);
    	
    	return cv;
    }    
	/**
	 * Fills a model from result.geninfo. totalscore, advice and the four heartbeat, breath,
	 * off-bed and sleep groups are required. beaten, lastscore and the three hrv keys are optional
	 * and stay 0 when absent.
	 */
	public static GeneralModel parseJson(String jsonStr) {
		int value;
    	GeneralModel info=null;
    	JSONObject retObj=null;
    	try {
    		info=new GeneralModel();
    		JSONTokener jsonParser = new JSONTokener(jsonStr);
    		// If the text's top-level value is an array or a scalar, this cast throws. The catch
    		// below then turns the result into null.
    		JSONObject root = (JSONObject) jsonParser.nextValue();
    		// getJSONObject throws JSONException when the key is missing or does not hold an
    		// object, ending the parse with null.
    		retObj=root.getJSONObject("result").getJSONObject("geninfo");
    		// getInt accepts a number or a numeric string and drops any fraction, so 85.7 is
    		// stored as 85.
    		value=retObj.getInt("totalscore");
    		info.setTotalscore(value);
    		// advice is required here, unlike in parseBluetoothJson, so a report without it yields
    		// null.
    		String advice=retObj.getString("advice");
    		info.setAdvice(advice);
    		// beaten and lastscore each get their own try, so a missing key is skipped and the
    		// field keeps its default of 0 without failing the parse.
    		try {
    		    value=retObj.getInt("beaten");
    		    info.setBeaten(value);
    		} catch (Exception e) {
			}
    		try {
    			value=retObj.getInt("lastscore");
    		    info.setLastscore(value);
    		} catch (Exception e) {
			}
    		// From here on, any missing or non-numeric key throws and discards everything read so
    		// far.
    		value=retObj.getInt("heartbeatscore");
    		info.setHeartbeatscore(value);
    		value=retObj.getInt("heartbeatnotify");
    		info.setHeartbeatnotify(value);
    		value=retObj.getInt("heartbeatcolor");
    		info.setHeartbeatcolor(value);
    		value=retObj.getInt("breathscore");
    		info.setBreathscore(value);
    		value=retObj.getInt("breathnotify");
    		info.setBreathnotify(value);
    		value=retObj.getInt("breathcolor");
    		info.setBreathcolor(value);
    		value=retObj.getInt("offbedscore");
    		info.setOffbedscore(value);
    		value=retObj.getInt("offbednotify");
    		info.setOffbednotify(value);
    		value=retObj.getInt("offbedcolor");
    		info.setOffbedcolor(value);
    		value=retObj.getInt("sleepscore");
    		info.setSleepscore(value);
    		value=retObj.getInt("sleepnotify");
    		info.setSleepnotify(value);
    		value=retObj.getInt("sleepcolor");
    		info.setSleepcolor(value);
    		
    		
		} catch (Exception e) {
			// The partly filled model is discarded, so callers see either a model with all
			// required fields or null.
			LogPrinter.print("GeneralInfo parseJson exp:",e);
			info=null;
		}
    	// HRV values are read only after the main parse succeeded. In that case retObj is the
    	// geninfo object and is non-null.
    	if(info!=null){
    		// One try covers all three keys. If hrvnotify is missing, hrvscore has already been
    		// set and keeps its value, while hrvnotify and hrvcolor stay 0.
    		try {
				value=retObj.getInt("hrvscore");
				info.setHrvscore(value);
				value=retObj.getInt("hrvnotify");
				info.setHrvnotify(value);
				value=retObj.getInt("hrvcolor");
				info.setHrvcolor(value);
			} catch (Exception e) {
			}
    	}
	    return info;
	}
	//实时报告
	public static GeneralModel parseBluetoothJson(String jsonStr) {
		// Parses a live report the same way as parseJson, but under r1001.result.geninfo. advice
		// is optional here as well.
		int value;
    	GeneralModel info=null;
    	JSONObject retObj=null;
    	try {
    		info=new GeneralModel();
    		JSONTokener jsonParser = new JSONTokener(jsonStr);
    		JSONObject root = (JSONObject) jsonParser.nextValue();
    		retObj=root.getJSONObject("r1001").getJSONObject("result").getJSONObject("geninfo");
    		value=retObj.getInt("totalscore");
    		info.setTotalscore(value);
    		// A missing advice leaves the field null. getAdvices then returns null and getMaps
    		// omits the advice key.
    		try{
        		String advice=retObj.getString("advice");
        		info.setAdvice(advice);
    		}catch(Exception e){
    			
    		}
    		try {
    		    value=retObj.getInt("beaten");
    		    info.setBeaten(value);
    		} catch (Exception e) {
			}
    		try {
    			value=retObj.getInt("lastscore");
    		    info.setLastscore(value);
    		} catch (Exception e) {
			}
    		value=retObj.getInt("heartbeatscore");
    		info.setHeartbeatscore(value);
    		value=retObj.getInt("heartbeatnotify");
    		info.setHeartbeatnotify(value);
    		value=retObj.getInt("heartbeatcolor");
    		info.setHeartbeatcolor(value);
    		value=retObj.getInt("breathscore");
    		info.setBreathscore(value);
    		value=retObj.getInt("breathnotify");
    		info.setBreathnotify(value);
    		value=retObj.getInt("breathcolor");
    		info.setBreathcolor(value);
    		value=retObj.getInt("offbedscore");
    		info.setOffbedscore(value);
    		value=retObj.getInt("offbednotify");
    		info.setOffbednotify(value);
    		value=retObj.getInt("offbedcolor");
    		info.setOffbedcolor(value);
    		value=retObj.getInt("sleepscore");
    		info.setSleepscore(value);
    		value=retObj.getInt("sleepnotify");
    		info.setSleepnotify(value);
    		value=retObj.getInt("sleepcolor");
    		info.setSleepcolor(value);
    		
    		
		} catch (Exception e) {
			LogPrinter.print("GeneralInfo parseJson exp:",e);
			info=null;
		}
    	// Runs without a null check. If the main block failed, either retObj or info is null, and
    	// the resulting NullPointerException is swallowed here, so null is still returned.
    	try {
			value=retObj.getInt("hrvscore");
			info.setHrvscore(value);
			value=retObj.getInt("hrvnotify");
			info.setHrvnotify(value);
			value=retObj.getInt("hrvcolor");
			info.setHrvcolor(value);
		} catch (Exception e) {
		}
	    return info;
	}
	
}
