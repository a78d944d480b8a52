/*
 * Holds one weekly breathing report in three chart sections: the base breathing rate trend, the
 * peak rate's low/high range per day, and breathing pauses with their sub-intervals. parseJson
 * builds an instance from a server JSON reply. getMaps flattens it into ContentValues, where each
 * list becomes a comma-joined string. The String overloads of the setters rebuild the lists from
 * those stored strings. Point lists that depend on several raw strings are rebuilt only once every
 * partner string is present, so those setters may be called in any order.
 */
package com.ralvaria.xinxiao.model.doctor;

import android.content.ContentValues;

import com.ralvaria.xinxiao.comm.BreathPauseDataInfo;
import com.ralvaria.xinxiao.comm.LineDataInfo;
import com.ralvaria.xinxiao.comm.WeekBreathDataInfo;
import com.ralvaria.xinxiao.model.BaseModel;
import com.ralvaria.xinxiao.util.LogPrinter;
import com.ralvaria.xinxiao.util.TimeUtil;
import com.ralvaria.xinxiao.util.ValueCheck;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The base and peak sections each keep a parsed list plus the raw joined strings it came from. The
 * getters return the raw string when one is held and otherwise rejoin the list, so text read back
 * from storage is written out unchanged.
 */
public class WeekRpt_BreathModel extends BaseModel
{

	//基准呼吸频率
	private List<String> baseTitleYs=null;
	public List<String> getBaseTitleYs() {
		return baseTitleYs;
	}
	public void setBaseTitleYs(List<String> baseTitleYs) {
		this.baseTitleYs = baseTitleYs;
	}
	/**
	 * Joins the labels with commas and no trailing separator, so ["8","12"] gives "8,12" and an
	 * empty list gives "". Throws NullPointerException if the list was never set, and getMaps does
	 * not catch it.
	 */
	public String getBaseTitleYsString() {
		String ret="";
		for(int i=0; i<baseTitleYs.size(); i++)
		{
			if(i==0)
			{
				ret=String.valueOf(baseTitleYs.get(i));
			}
			else
			{
				ret=ret+","+String.valueOf(baseTitleYs.get(i));
			}
		}
		return ret;
	}
	/**
	 * Inverse of getBaseTitleYsString. String.split drops trailing empty strings, so "a,b," gives
	 * [a,b], while "" gives one empty element. On null input split throws before the field is
	 * replaced, so the old list stays and the error is only logged.
	 */
	public void setBaseTitleYs(String values) {
		try {
			String[] list=values.split(",");
			this.baseTitleYs=new ArrayList<String>();
			for(int i=0; i<list.length; i++)
				this.baseTitleYs.add(list[i]);
		} catch (Exception e) {
			LogPrinter.print("setBaseTitleYs exp:", e);
		}
	}
	
	
	
	private List<String> baseTitleXs=null;
	public List<String> getBaseTitleXs() {
		return baseTitleXs;
	}
	public void setBaseTitleXs(List<String> baseTitleXs) {
		this.baseTitleXs = baseTitleXs;
	}
	/**
	 * Same joining rule as getBaseTitleYsString; it needs baseTitleXs to be non-null.
	 */
	public String getBaseTitleXsString() {
		String ret="";
		for(int i=0; i<baseTitleXs.size(); i++)
		{
			if(i==0)
			{
				ret=String.valueOf(baseTitleXs.get(i));
			}
			else
			{
				ret=ret+","+String.valueOf(baseTitleXs.get(i));
			}
		}
		return ret;
	}
	/**
	 * Same splitting rules as setBaseTitleYs(String); null input leaves the previous list in
	 * place.
	 */
	public void setBaseTitleXs(String values) {
		try {
			String[] list=values.split(",");
			this.baseTitleXs=new ArrayList<String>();
			for(int i=0; i<list.length; i++)
				this.baseTitleXs.add(list[i]);
		} catch (Exception e) {
			LogPrinter.print("setBaseTitleXs exp:", e);
		}
	}
	
	
	
	private List<String> baseValueXs=null;
	public List<String> getBaseValueXs() {
		return baseValueXs;
	}
	public void setBaseValueXs(List<String> baseValueXs) {
		this.baseValueXs = baseValueXs;
	}
	/**
	 * Joins the formatted day strings that parseJson stores; it needs baseValueXs to be non-null.
	 */
	public String getBaseValueXsString() {
		String ret="";
		for(int i=0; i<baseValueXs.size(); i++)
		{
			if(i==0)
			{
				ret=String.valueOf(baseValueXs.get(i));
			}
			else
			{
				ret=ret+","+String.valueOf(baseValueXs.get(i));
			}
		}
		return ret;
	}
	/**
	 * Same splitting rules as setBaseTitleYs(String).
	 */
	public void setBaseValueXs(String values) {
		try {
			String[] list=values.split(",");
			this.baseValueXs=new ArrayList<String>();
			for(int i=0; i<list.length; i++)
				this.baseValueXs.add(list[i]);
		} catch (Exception e) {
			LogPrinter.print("setBaseValueXs exp:", e);
		}
	}
	



	//呼吸基准状态的数据
	private List<LineDataInfo> baseDataList=null;
	public List<LineDataInfo> getBaseDataList() {
		return baseDataList;
	}
	public void setBaseDataList(List<LineDataInfo> baseDataList) {
		this.baseDataList = baseDataList;
	}
	/**
	 * Raw comma-joined ticks kept beside baseDataList; it is non-null only when the data came
	 * through setBaseXDataList.
	 */
	private String basePointXs=null;
	public void setBaseXDataList(String xs) {
		// The list is rebuilt only when the Y string is already present, so whichever of the two
		// setters runs second does the parse.
		this.basePointXs=xs;
		if(this.basePointYs!=null)
		{
			setBaseDataList();
		}
	}
	private String basePointYs=null;
	public void setBaseYDataList(String ys) {
		this.basePointYs=ys;
		if(this.basePointXs!=null)
		{
			setBaseDataList();
		}
	}
	/**
	 * Pairs the X and Y strings by index, and the X count sets the length: "100,200" with "7,9"
	 * gives (100,7) and (200,9), and extra Y values are ignored. If Y is shorter, or a value does
	 * not parse as long/int, the exception is logged and the list keeps the points built so far,
	 * because it is assigned before the loop.
	 */
	private void setBaseDataList() {
		try {
			String[] tmpXs=this.basePointXs.split(",");
			String[] tmpYs=this.basePointYs.split(",");
			
			this.baseDataList = new ArrayList<LineDataInfo>();
			for(int i=0; i<tmpXs.length; i++)
			{
				LineDataInfo info = new LineDataInfo();
				info.tick=Long.parseLong(tmpXs[i]);
				info.score=Integer.parseInt(tmpYs[i]);
				this.baseDataList.add(info);
			}
		} catch (Exception e) {
			LogPrinter.print("setBaseDataList exp:", e);
		}
	}
	/**
	 * Prefers the raw string. Without one it rejoins the ticks from baseDataList, which must then
	 * be non-null or a NullPointerException results.
	 */
	public String getBaseXDataList() {
		String ret="";
		if(this.basePointXs!=null)
		{
			ret=this.basePointXs;
		}
		else
		{
			for(int i=0; i<(this.baseDataList).size(); i++)
			{
				if(i==0)
				{
					ret=String.valueOf(this.baseDataList.get(i).tick);
				}
				else
				{
					ret=ret+","+String.valueOf(this.baseDataList.get(i).tick);
				}
			}
		}
		return ret;
	}
	/**
	 * Mirrors getBaseXDataList but for the score field, so the stored X and Y strings stay
	 * index-aligned.
	 */
	public String getBaseYDataList() {
		String ret="";
		if(this.basePointYs!=null)
		{
			ret=this.basePointYs;
		}
		else
		{
			for(int i=0; i<(this.baseDataList).size(); i++)
			{
				if(i==0)
				{
					ret=String.valueOf(this.baseDataList.get(i).score);
				}
				else
				{
					ret=ret+","+String.valueOf(this.baseDataList.get(i).score);
				}
			}
		}
		return ret;
	}
	
	
	private String baseTitle=null;
	public String getBaseTitle() {
		return baseTitle;
	}
	public void setBaseTitle(String baseTitle) {
		this.baseTitle = baseTitle;
	}
	private String baseY1=null;
	public String getBaseY1() {
		return baseY1;
	}
	public void setBaseY1(String baseY1) {
		this.baseY1 = baseY1;
	}
	private String baseY2=null;
	public String getBaseY2() {
		return baseY2;
	}
	public void setBaseY2(String baseY2) {
		this.baseY2 = baseY2;
	}
	private String baseComment=null;
	public String getBaseComment() {
		return baseComment;
	}
	public void setBaseComment(String baseComment) {
		this.baseComment = baseComment;
	}
	
	
	
	//呼吸峰值状态的数据
	private List<String> maxTitleYs=null;
	public List<String> getMaxTitleYs() {
		return maxTitleYs;
	}
	public void setMaxTitleYs(List<String> maxTitleYs) {
		this.maxTitleYs = maxTitleYs;
	}
	/**
	 * Same joining rule as getBaseTitleYsString; it needs maxTitleYs to be non-null.
	 */
	public String getMaxTitleYsString() {
		String ret="";
		for(int i=0; i<maxTitleYs.size(); i++)
		{
			if(i==0)
			{
				ret=String.valueOf(maxTitleYs.get(i));
			}
			else
			{
				ret=ret+","+String.valueOf(maxTitleYs.get(i));
			}
		}
		return ret;
	}
	/**
	 * Same splitting rules as setBaseTitleYs(String).
	 */
	public void setMaxTitleYs(String values) {
		try {
			String[] list=values.split(",");
			this.maxTitleYs=new ArrayList<String>();
			for(int i=0; i<list.length; i++)
				this.maxTitleYs.add(list[i]);
		} catch (Exception e) {
			LogPrinter.print("setMaxTitleYs exp:", e);
		}
	}
	
	
	private List<String> maxTitleXs=null;
	public List<String> getMaxTitleXs() {
		return maxTitleXs;
	}
	public void setMaxTitleXs(List<String> maxTitleXs) {
		this.maxTitleXs = maxTitleXs;
	}
	/**
	 * Same joining rule; it needs maxTitleXs to be non-null.
	 */
	public String getMaxTitleXsString() {
		String ret="";
		for(int i=0; i<maxTitleXs.size(); i++)
		{
			if(i==0)
			{
				ret=String.valueOf(maxTitleXs.get(i));
			}
			else
			{
				ret=ret+","+String.valueOf(maxTitleXs.get(i));
			}
		}
		return ret;
	}
	/**
	 * Same splitting rules as setBaseTitleYs(String).
	 */
	public void setMaxTitleXs(String values) {
		try {
			String[] list=values.split(",");
			this.maxTitleXs=new ArrayList<String>();
			for(int i=0; i<list.length; i++)
				this.maxTitleXs.add(list[i]);
		} catch (Exception e) {
			LogPrinter.print("setMaxTitleXs exp:", e);
		}
	}
	
	
	
	private List<String> maxValueXs=null;
	public List<String> getMaxValueXs() {
		return maxValueXs;
	}
	public void setMaxValueXs(List<String> maxValueXs) {
		this.maxValueXs = maxValueXs;
	}
	/**
	 * Same joining rule; it needs maxValueXs to be non-null.
	 */
	public String getMaxValueXsString() {
		String ret="";
		for(int i=0; i<maxValueXs.size(); i++)
		{
			if(i==0)
			{
				ret=String.valueOf(maxValueXs.get(i));
			}
			else
			{
				ret=ret+","+String.valueOf(maxValueXs.get(i));
			}
		}
		return ret;
	}
	/**
	 * Same splitting rules as setBaseTitleYs(String).
	 */
	public void setMaxValueXs(String values) {
		try {
			String[] list=values.split(",");
			this.maxValueXs=new ArrayList<String>();
			for(int i=0; i<list.length; i++)
				this.maxValueXs.add(list[i]);
		} catch (Exception e) {
			LogPrinter.print("setMaxValueXs exp:", e);
		}
	}
	

	/// 呼吸峰值状态的数据
	private List<WeekBreathDataInfo> maxDataList=null;
	public List<WeekBreathDataInfo> getMaxDataList() {
		return maxDataList;
	}
	public void setMaxDataList(List<WeekBreathDataInfo> maxDataList) {
		this.maxDataList = maxDataList;
	}
	/**
	 * The peak section uses three raw strings: ticks, "U" values read into minScore, and "D"
	 * values read into maxScore.
	 */
	private String maxPointXs;
	public void setMaxXDataList(String xs) {
		this.maxPointXs=xs;
		// Parsing waits until all three strings are set, so the last of the three setters to run
		// triggers it.
		if(this.maxPointYsD!=null && this.maxPointYsU!=null)
		{
			setMaxDataList();
		}
	}
	private String maxPointYsU;
	public void setMaxUYDataList(String ys) {
		this.maxPointYsU=ys;
		if(this.maxPointYsD!=null && this.maxPointXs!=null)
		{
			setMaxDataList();
		}
	}
	private String maxPointYsD;
	public void setMaxDYDataList(String ys) {
		this.maxPointYsD=ys;
		if(this.maxPointYsU!=null && this.maxPointXs!=null)
		{
			setMaxDataList();
		}
	}
	/**
	 * Builds one WeekBreathDataInfo per X entry: "5,6" with U "10,11" and D "20,22" gives
	 * (5,10,20) and (6,11,22). A short U or D string or a bad number is logged, and the points
	 * parsed so far are kept.
	 */
	private void setMaxDataList() {
		try {
			String[] tmpXs=this.maxPointXs.split(",");
			String[] tmpYsU=this.maxPointYsU.split(",");
			String[] tmpYsD=this.maxPointYsD.split(",");
			
			this.maxDataList = new ArrayList<WeekBreathDataInfo>();
			for(int i=0; i<tmpXs.length; i++)
			{
				WeekBreathDataInfo info = new WeekBreathDataInfo();
				info.tick=Long.parseLong(tmpXs[i]);
				info.minScore=Integer.parseInt(tmpYsU[i]);
				info.maxScore=Integer.parseInt(tmpYsD[i]);
				this.maxDataList.add(info);
			}
		} catch (Exception e) {
			LogPrinter.print("setMaxDataList exp:", e);
		}
	}
	/**
	 * parseJson fills maxDataList directly and never sets the raw strings, so for freshly parsed
	 * data this rebuilds the ticks from the list.
	 */
	public String getMaxXDataList() {
		String ret="";
		if(this.maxPointXs!=null)
		{
			ret=this.maxPointXs;
		}
		else
		{
			for(int i=0; i<(this.maxDataList).size(); i++)
			{
				if(i==0)
				{
					ret=String.valueOf(this.maxDataList.get(i).tick);
				}
				else
				{
					ret=ret+","+String.valueOf(this.maxDataList.get(i).tick);
				}
			}
		}
		return ret;
	}
	/**
	 * Writes minScore values under the "U" name, which matches how setMaxDataList reads them back,
	 * so a stored report round-trips consistently.
	 */
	public String getMaxUYDataList() {
		String ret="";
		if(this.maxPointYsU!=null)
		{
			ret=this.maxPointYsU;
		}
		else
		{
			for(int i=0; i<(this.maxDataList).size(); i++)
			{
				if(i==0)
				{
					ret=String.valueOf(this.maxDataList.get(i).minScore);
				}
				else
				{
					ret=ret+","+String.valueOf(this.maxDataList.get(i).minScore);
				}
			}
		}
		return ret;
	}
	/**
	 * Writes maxScore values under the "D" name, paired with setMaxDataList's read of tmpYsD into
	 * maxScore.
	 */
	public String getMaxDYDataList() {
		String ret="";
		if(this.maxPointYsD!=null)
		{
			ret=this.maxPointYsD;
		}
		else
		{
			for(int i=0; i<(this.maxDataList).size(); i++)
			{
				if(i==0)
				{
					ret=String.valueOf(this.maxDataList.get(i).maxScore);
				}
				else
				{
					ret=ret+","+String.valueOf(this.maxDataList.get(i).maxScore);
				}
			}
		}
		return ret;
	}
	
	private String maxTitle=null;
	public String getMaxTitle() {
		return maxTitle;
	}
	public void setMaxTitle(String maxTitle) {
		this.maxTitle = maxTitle;
	}
	private String maxY1=null;
	public String getMaxY1() {
		return maxY1;
	}
	public void setMaxY1(String maxY1) {
		this.maxY1 = maxY1;
	}
	private String maxY2=null;
	public String getMaxY2() {
		return maxY2;
	}
	public void setMaxY2(String maxY2) {
		this.maxY2 = maxY2;
	}
	private String maxComment=null;
	public String getMaxComment() {
		return maxComment;
	}
	public void setMaxComment(String maxComment) {
		this.maxComment = maxComment;
	}
	private String maxRemark=null;
	public String getMaxRemark() {
		return maxRemark;
	}
	public void setMaxRemark(String maxRemark) {
		this.maxRemark = maxRemark;
	}
	/**
	 * Start and end of the normal range from the JSON keys normalstart/normalend; both stay 0
	 * unless a type-2212 trend sets them.
	 */
	private int maxNormalStart=0;
	public int getMaxNormalStart() {
		return maxNormalStart;
	}
	public void setMaxNormalStart(int maxNormalStart) {
		this.maxNormalStart = maxNormalStart;
	}
	private int maxNormalEnd=0;
	public int getMaxNormalEnd() {
		return maxNormalEnd;
	}
	public void setMaxNormalEnd(int maxNormalEnd) {
		this.maxNormalEnd = maxNormalEnd;
	}
	
	
	
	//呼吸暂停数据
	private List<String> pauseTitleXs=null;
	public List<String> getPauseTitleXs() {
		return pauseTitleXs;
	}
	public void setPauseTitleXs(List<String> pauseTitleXs) {
		this.pauseTitleXs = pauseTitleXs;
	}
	/**
	 * Same joining rule; it needs pauseTitleXs to be non-null.
	 */
	public String getPauseTitleXsString() {
		String ret="";
		for(int i=0; i<pauseTitleXs.size(); i++)
		{
			if(i==0)
			{
				ret=String.valueOf(pauseTitleXs.get(i));
			}
			else
			{
				ret=ret+","+String.valueOf(pauseTitleXs.get(i));
			}
		}
		return ret;
	}
	/**
	 * Same splitting rules as setBaseTitleYs(String); parseJson passes the fixed seven weekday
	 * labels here.
	 */
	public void setPauseTitleXs(String values) {
		try {
			String[] list=values.split(",");
			this.pauseTitleXs=new ArrayList<String>();
			for(int i=0; i<list.length; i++)
				this.pauseTitleXs.add(list[i]);
		} catch (Exception e) {
			LogPrinter.print("setPauseTitleXs exp:", e);
		}
	}
	
	
	private List<String> pauseValueXs=null;
	public List<String> getPauseValueXs() {
		return pauseValueXs;
	}
	public void setPauseValueXs(List<String> pauseValueXs) {
		this.pauseValueXs = pauseValueXs;
	}
	/**
	 * Same joining rule; it needs pauseValueXs to be non-null.
	 */
	public String getPauseValueXsString() {
		String ret="";
		for(int i=0; i<pauseValueXs.size(); i++)
		{
			if(i==0)
			{
				ret=String.valueOf(pauseValueXs.get(i));
			}
			else
			{
				ret=ret+","+String.valueOf(pauseValueXs.get(i));
			}
		}
		return ret;
	}
	/**
	 * Same splitting rules as setBaseTitleYs(String).
	 */
	public void setPauseValueXs(String values) {
		try {
			String[] list=values.split(",");
			this.pauseValueXs=new ArrayList<String>();
			for(int i=0; i<list.length; i++)
				this.pauseValueXs.add(list[i]);
		} catch (Exception e) {
			LogPrinter.print("setPauseValueXs exp:", e);
		}
	}
	
	
	
	private String pauseTitle=null;
	public String getPauseTitle() {
		return pauseTitle;
	}
	public void setPauseTitle(String pauseTitle) {
		this.pauseTitle = pauseTitle;
	}
	private String pauseY1=null;
	public String getPauseY1() {
		return pauseY1;
	}
	public void setPauseY1(String pauseY1) {
		this.pauseY1 = pauseY1;
	}
	private String pauseY2=null;
	public String getPauseY2() {
		return pauseY2;
	}
	public void setPauseY2(String pauseY2) {
		this.pauseY2 = pauseY2;
	}
	private List<BreathPauseDataInfo> pauseDataList=null;
	public List<BreathPauseDataInfo> getPauseDataList() {
		return pauseDataList;
	}
	public void setPauseDataList(List<BreathPauseDataInfo> pauseDataList) {
		this.pauseDataList = pauseDataList;
	}
	private String pausePoints=null;
	/**
	 * Unlike the base and peak setters, this parses immediately because all pause data lives in
	 * one string.
	 */
	public void setPauseDataList(String xs) {
		this.pausePoints=xs;
		//格式start-end-subStart,subEnd-...|......
		try {
			// String.split takes a regular expression, so the pipe must be escaped to split on a
			// literal "|".
			String[] tmpItems=pausePoints.split("\\|");
			this.pauseDataList =new ArrayList<BreathPauseDataInfo>();
			// Example: "10-20-11,12-15,16|30-40" gives a pause 10..20 with subs 11..12 and 15..16,
			// then a pause 30..40 with an empty sub list. A missing end field or a bad number
			// stops the loop, and only the entries before it are kept.
			for(int i=0; i<tmpItems.length; i++)
			{
				BreathPauseDataInfo info = new BreathPauseDataInfo();
				String[] item=tmpItems[i].split("-");
				//主帧
				info.startTick=Long.parseLong(item[0]);
				info.endTick=Long.parseLong(item[1]);
				//跟着帧
				List<BreathPauseDataInfo> subList=new ArrayList<BreathPauseDataInfo>();
				// Fields from index 2 onward are sub-intervals, each a "start,end" pair.
				for(int j=2; j<item.length; j++)
				{
					String[] sub=item[j].split(",");
					BreathPauseDataInfo subInfo=new BreathPauseDataInfo();
					subInfo.startTick=Long.parseLong(sub[0]);
					subInfo.endTick=Long.parseLong(sub[1]);
					subList.add(subInfo);
				}
				info.subs=subList;
				this.pauseDataList.add(info);
			}
		} catch (Exception e) {
			LogPrinter.print("setPauseDataList exp:", e);
		}
	}
	/**
	 * With no raw string held, rebuilds the format setPauseDataList(String) reads. A pause (10,20)
	 * with one sub (11,12) followed by a pause (30,40) gives "10-20-11,12|30-40". Null sub lists
	 * are skipped, and pauseDataList itself must be non-null.
	 */
	public String getPauseDataListString() {
		String ret="";
		if(this.pausePoints!=null)
		{
			ret=this.pausePoints;
		}
		else
		{
			for(int i=0; i<pauseDataList.size(); i++)
			{
				if(i==0)
				{
					ret=String.valueOf(pauseDataList.get(i).startTick);
					ret=ret+"-"+String.valueOf(pauseDataList.get(i).endTick);
				}
				else
				{
					ret=ret+"|"+String.valueOf(pauseDataList.get(i).startTick);
					ret=ret+"-"+String.valueOf(pauseDataList.get(i).endTick);
				}
				// The null check sits in the loop condition, so an entry whose subs is null adds
				// only its start-end pair.
				for(int j=0; pauseDataList.get(i).subs!=null && j<(pauseDataList.get(i).subs).size(); j++)
				{
					ret=ret+"-"+String.valueOf((pauseDataList.get(i).subs).get(j).startTick);
					ret=ret+","+String.valueOf((pauseDataList.get(i).subs).get(j).endTick);
				}
			}
		}
		return ret;
	}
	private String pauseComment=null;
	public String getPauseComment() {
		return pauseComment;
	}
	public void setPauseComment(String pauseComment) {
		this.pauseComment = pauseComment;
	}
	
	
	
	public WeekRpt_BreathModel() {
		super();
	}    
	
	/**
	 * Column map for storing a report under rptId. Every list-joining getter it calls throws
	 * NullPointerException if its list was never set. A report that lacks a 2211 or 2212 trend
	 * therefore cannot be stored without setting those lists another way.
	 */
	public ContentValues getMaps(String rptId)
	{
		ContentValues cv = new ContentValues();
		cv.put("rptid", rptId);
		// rptTime is inherited from BaseModel; this class never assigns it.
		cv.put("rpttime", this.rptTime);
		
		//基准呼吸频率
		cv.put("baseTitleYs", this.getBaseTitleYsString());
		cv.put("baseTitleXs", this.getBaseTitleXsString());
		cv.put("baseValueXs", this.getBaseValueXsString());
		cv.put("basePointXs", this.getBaseXDataList());
		cv.put("basePointYs", this.getBaseYDataList());
		cv.put("baseTitle", this.baseTitle);
		cv.put("baseY1", this.baseY1);
		cv.put("baseY2", this.baseY2);
		cv.put("baseComment", this.baseComment);
		
		//呼吸峰值状态数据
		cv.put("maxTitleYs", this.getMaxTitleYsString());
		cv.put("maxTitleXs", this.getMaxTitleXsString());
		cv.put("maxValueXs", this.getMaxValueXsString());
		cv.put("maxPointXs", this.getMaxXDataList());
		cv.put("maxPointYsU", this.getMaxUYDataList());
		cv.put("maxPointYsD", this.getMaxDYDataList());
		cv.put("maxTitle", this.maxTitle);
		cv.put("maxY1", this.maxY1);
		cv.put("maxY2", this.maxY2);
		cv.put("maxComment", this.maxComment);
		cv.put("maxRemark", this.maxRemark);
		cv.put("maxNormalStart", this.maxNormalStart);
		cv.put("maxNormalEnd", this.maxNormalEnd);
		
		//呼吸暂停数据
		cv.put("pauseTitleXs", this.getPauseTitleXsString());
		cv.put("pauseValueXs", this.getPauseValueXsString());
		cv.put("pausePoints", this.getPauseDataListString());
		cv.put("pauseTitle", this.pauseTitle);
		cv.put("pauseY1", this.pauseY1);
		cv.put("pauseY2", this.pauseY2);
		cv.put("pauseComment", this.pauseComment);
		
        return cv;
	}
	
	/**
	 * Walks result.trendList for the base and peak charts, then the first barList entry for
	 * pauses. Any missing key or wrong type makes org.json throw; the exception is logged and null
	 * is returned instead of a partial model. Missing string keys also throw, because getString is
	 * used rather than optString.
	 */
	public static WeekRpt_BreathModel parseJson(String jsonStr)
	{
		try {
			WeekRpt_BreathModel info = new WeekRpt_BreathModel();
			JSONObject jsonObj = (JSONObject) new JSONTokener(jsonStr).nextValue();
			JSONObject strObj=jsonObj.getJSONObject("result");
			//对应周基准呼吸频率、峰值呼吸频率
			JSONArray array=strObj.getJSONArray("trendList");
			for(int i=0; i<array.length(); i++)
			{
				// Each trendList element is itself an array, and only its first object is read.
				JSONObject itemObj=array.getJSONArray(i).getJSONObject(0);
				int type=itemObj.getInt("type");
				// The code treats type 2211 as the base trend and 2212 as the peak trend; any
				// other type is skipped.
				if(type==2211)//周基准呼吸频率
				{
					//纵向的labels
					JSONArray ylblArray=itemObj.getJSONArray("ylabels");
					List<String>ylabels=new ArrayList<String>();
					// The y labels are added in reverse order, so the JSON's last label becomes
					// element 0.
					for(int yl=ylblArray.length()-1; yl>=0; yl--)
						ylabels.add(ylblArray.getString(yl));
					info.setBaseTitleYs(ylabels);
					//横向的labels
					JSONArray xlblArray=itemObj.getJSONArray("xlabels");
					List<String> xlabels=new ArrayList<String>();
					for(int yl=0; yl<xlblArray.length(); yl++)
						xlabels.add(xlblArray.getString(yl));
					info.setBaseTitleXs(xlabels);
					//横向的年月日数据
					JSONArray xvArray=itemObj.getJSONArray("xvalue");
					List<String> xvs=new ArrayList<String>();
					for(int yl=0; yl<xvArray.length(); yl++)
					{
						// xvalue holds seconds; multiplying by 1000 gives the milliseconds
						// TimeUtil.getDateFormat is passed.
						String fmtStr=TimeUtil.getDateFormat(xvArray.getLong(yl)*1000, "yyyy-MM-dd");
						xvs.add(fmtStr);
					}
					info.setBaseValueXs(xvs);
					//基准呼吸频率横向数据信息
					JSONArray xArray=itemObj.getJSONArray("xdatas");
					String str="";
					for(int xi=0; xi<xArray.length(); xi++)
					{
						if(xi==0)
							str=String.valueOf(xArray.getLong(xi));
						else 
							str=str+","+String.valueOf(xArray.getLong(xi));
					}
					// Passing the joined string through setBaseXDataList keeps basePointXs set, so
					// getMaps writes the same text back.
					info.setBaseXDataList(str);
					//基准呼吸频率纵向数据信息
					JSONArray yArray=itemObj.getJSONArray("ydatas");
					str="";
					for(int yi=0; yi<yArray.length(); yi++)
					{
						if(yi==0)
							str=String.valueOf(yArray.getLong(yi));
						else 
							str=str+","+String.valueOf(yArray.getLong(yi));
					}
					// Y values are read as long but re-parsed as int in setBaseDataList, so a
					// value outside the int range is logged there and ends the point list early.
					info.setBaseYDataList(str);
					//基准呼吸频率标题信息
					str=itemObj.getString("Title");
					// The fallback title is used when ValueCheck.isNull rejects the value. The
					// comments field below has no fallback and is stored as given.
					if(!ValueCheck.isNull(str))
						info.setBaseTitle(str);
					else 
						info.setBaseTitle("周基准呼吸频率变化趋势");
					//基准呼吸频率首位信息
					str=itemObj.getString("ytitle");
					if(!ValueCheck.isNull(str))
						info.setBaseY1(str);
					else 
						info.setBaseY1("基准呼吸频率");
					//基准呼吸频率末位信息
					str=itemObj.getString("yunit");
					if(!ValueCheck.isNull(str))
						info.setBaseY2(str);
					else 
						info.setBaseY2("(次/分钟)");
					//基准呼吸频率提示信息
					str=itemObj.getString("comments");
					info.setBaseComment(str);
				}
				else if(type==2212)//周峰值呼吸频率
				{
					//纵向的labels
					JSONArray ylblArray=itemObj.getJSONArray("ylabels");
					List<String>ylabels=new ArrayList<String>();
					for(int yl=ylblArray.length()-1; yl>=0; yl--)
					{
						ylabels.add(ylblArray.getString(yl));
					}
					info.setMaxTitleYs(ylabels);
					//横向的labels
					JSONArray xlblArray=itemObj.getJSONArray("xlabels");
					List<String> xlabels=new ArrayList<String>();
					for(int yl=0; yl<xlblArray.length(); yl++)
					{
						xlabels.add(xlblArray.getString(yl));
					}
					info.setMaxTitleXs(xlabels);
					//横向的年月日数据
					JSONArray xvArray=itemObj.getJSONArray("xvalue");
					List<String> xvs=new ArrayList<String>();
					for(int yl=0; yl<xvArray.length(); yl++)
					{
						String fmtStr=TimeUtil.getDateFormat(xvArray.getLong(yl)*1000, "yyyy-MM-dd");
						xvs.add(fmtStr);
					}
					info.setMaxValueXs(xvs);
					//峰值呼吸频率标题信息
					String str=itemObj.getString("Title");
					if(!ValueCheck.isNull(str))
						info.setMaxTitle(str);
					else 
						info.setMaxTitle("周呼吸频率峰值变化趋势");
					//峰值呼吸频率首位信息
					str=itemObj.getString("ytitle");
					if(!ValueCheck.isNull(str))
						info.setMaxY1(str);
					else 
						info.setMaxY1("呼吸频率");
					//峰值呼吸频率末位信息
					str=itemObj.getString("yunit");
					if(!ValueCheck.isNull(str))
						info.setMaxY2(str);
					else 
						info.setMaxY2("（次/分钟）");
					//峰值呼吸频率提示信息
					str=itemObj.getString("comments");
					info.setMaxComment(str);
					str=itemObj.getString("remark");
					info.setMaxRemark(str);
					
					//正常范围
					int iv=itemObj.getInt("normalstart");
					info.setMaxNormalStart(iv);
					iv=itemObj.getInt("normalend");
					info.setMaxNormalEnd(iv);
					
					//峰值呼吸频率信息
					JSONArray peeks=itemObj.getJSONArray("peekpoints");
					List<WeekBreathDataInfo> peekDatas=new ArrayList<WeekBreathDataInfo>();
					for(int j=0; j<peeks.length(); j++)
					{
						JSONObject pitemObj=peeks.getJSONObject(j);
						WeekBreathDataInfo item=new WeekBreathDataInfo();
						item.tick=pitemObj.getLong("date");
						item.minScore=pitemObj.getInt("bottom");
						item.maxScore=pitemObj.getInt("top");
						peekDatas.add(item);
					}
					info.setMaxDataList(peekDatas);
				}
			}
			
			//对应周呼吸暂停次数及时长统计
			JSONArray barlist=strObj.getJSONArray("barList");
			// Only the first bar chart object is read; further barList entries are ignored.
			JSONObject barObj=barlist.getJSONObject(0);
			String str=barObj.getString("comments");
			info.setPauseComment(str);
			JSONArray pauseArray=barObj.getJSONArray("items");
			List<BreathPauseDataInfo> items=new ArrayList<BreathPauseDataInfo>();
			// Stays 0 when there are no pause items, so the weekday dates are computed from the
			// epoch start.
			long firstItemTick=0;
			for(int i=0; i<pauseArray.length(); i++)
			{
				JSONObject itemObj=pauseArray.getJSONObject(i);
				BreathPauseDataInfo item=new BreathPauseDataInfo();
				long lv=itemObj.getLong("starttime");
				item.startTick=lv;
				if(i==0)
				{
					firstItemTick=lv;
				}
				lv=itemObj.getLong("endtime");
				item.endTick=lv;
				//跟着的items条数未确定，因此使用数组
				JSONArray subArray=itemObj.getJSONArray("subitems");
				List<BreathPauseDataInfo> subitems=new ArrayList<BreathPauseDataInfo>();
				for(int j=0; j<subArray.length(); j++)
				{
					JSONObject subitemObj=subArray.getJSONObject(j);
					BreathPauseDataInfo subitem=new BreathPauseDataInfo();
					lv=subitemObj.getLong("starttime");
					subitem.startTick=lv;
					lv=subitemObj.getLong("endtime");
					subitem.endTick=lv;
					subitems.add(subitem);
				}
				item.subs=subitems;
				items.add(item);
			}
			// pausePoints stays null here, so getPauseDataListString later rebuilds the text from
			// this list.
			info.setPauseDataList(items);
			
			str=barObj.getString("title");
			if(!ValueCheck.isNull(str))
				info.setPauseTitle(str);
			else 
				info.setPauseTitle("周呼吸暂停次数及时长统计");
			// The pause axis names and weekday labels are fixed, not read from the JSON.
			info.setPauseY1("次数");
			info.setPauseY2("时长");
			info.setPauseTitleXs("周日,周一,周二,周三,周四,周五,周六");
			// The seven dates line up with the Sunday-to-Saturday labels set just above.
			List<String> xvalues=calcBarChartValueX(firstItemTick);
			info.setPauseValueXs(xvalues);
			return info;
		} catch (Exception e) {
			LogPrinter.print("WeekRpt_HeartModel parseJson exp:", e);			
		}
		return null;
	}
	
	/**
	 * Takes a time in seconds and returns the seven yyyy-MM-dd dates, Sunday to Saturday, of the
	 * week that contains it, using the default time zone. Any failure is logged and whatever dates
	 * were added so far are returned.
	 */
	private static List<String> calcBarChartValueX(long tick)
	{
		List<String> ret=new ArrayList<String>();
		try {
			Date curT=new Date(tick*1000);
			GregorianCalendar calendar = new GregorianCalendar();
			calendar.setTime(curT);
			// Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday.
			int curWeekID=calendar.get(Calendar.DAY_OF_WEEK);
			
			// Steps back (day - 1) whole days, keeping the time of day. A Wednesday (4) moves back
			// 3 days to its Sunday, and a Sunday (1) does not move.
			long startTick=tick*1000-(curWeekID-1)*24L*3600L*1000L;
			for(int i=0; i<7; i++)
			{
				// Adds fixed 24-hour steps, so i = 0..6 covers Sunday through Saturday.
				long curTick=startTick+i*24L*3600L*1000L;
				String dt=FormatTime(curTick);
				ret.add(dt);
			}
		} catch (Exception e) {
			LogPrinter.print("getWeekIndex exp:", e);
		}
		return ret;
	}
	/**
	 * 格式化时间
	 * @param tick
	 * @return
	 */
	private static String FormatTime(long tick) {
		// Takes milliseconds, not seconds, and returns "" if formatting fails.
		String s = "";
		try {		
			Date curT = new Date(tick);
			// A new SimpleDateFormat is made on each call because that class is not thread-safe;
			// the default time zone applies.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		    s = format.format(curT);
		} catch (Exception e) {
			LogPrinter.print("FormatTime exp:", e);
		}
		return s;
	}	
}
