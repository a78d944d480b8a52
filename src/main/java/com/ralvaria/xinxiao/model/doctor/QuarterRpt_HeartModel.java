/*
 * Holds the three heart-rate trend charts of a quarterly report: base rate, weekly peak range and
 * out-of-range counts. It moves them between server JSON, comma-joined strings and a ContentValues
 * row. parseJson fills a fresh model from the "trendList" array, dispatching on each item's
 * integer type code to the matching section's setters. Each section's labels can also be set from
 * comma-joined strings, and its points from separate x and y strings that are zipped into a point
 * list once all of them are present. getMaps flattens every section back into comma-joined
 * strings, preferring the raw point strings over the point lists when both exist.
 */
package com.ralvaria.xinxiao.model.doctor;

import android.content.ContentValues;

import com.ralvaria.xinxiao.comm.LineDataInfo;
import com.ralvaria.xinxiao.comm.WeekBreathDataInfo;
import com.ralvaria.xinxiao.model.BaseModel;
import com.ralvaria.xinxiao.util.LogPrinter;
import com.ralvaria.xinxiao.util.TimeUtil;
import com.ralvaria.xinxiao.util.ValueCheck;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * State is three independent field groups prefixed base, max and abn; nothing ties one group to
 * another, so each can be filled or left null on its own, though getMaps reads all of them.
 */
public class QuarterRpt_HeartModel extends BaseModel
{
	private List<String> baseTitleYs = null;	//基准心率左侧y轴标题
	private List<String> baseTitleXs = null;	//基准心率底端x轴标题
	private List<String> baseValueXs = null;	//基准心率底边x轴值
	private List<LineDataInfo> baseDataList = null;		//基准心率y轴值
	private String baseTitle = null;					//基准心率标题
	private String baseY1 = null;						//基准心率标题下方1
	private String baseY2 = null;						//基准心率标题下方2
	private String baseComment = null;					//基准心率批注
	/**
	 * Raw comma-joined tick string kept alongside baseDataList; while it is non-null,
	 * getBaseXDataList returns it as is and ignores the list.
	 */
	private String basePointXs = null;					//基准心率点x轴值
	private String basePointYs = null;					//基准心率点y轴值
	
	private List<String> maxTitleYs = null;		//心率峰值左侧y轴标题
	private List<String> maxTitleXs = null;		//心率峰值底端x轴标题
	private List<String> maxValueXs = null;		//心率峰值底边x轴值
	/**
	 * Points built either by setMaxDataList from the three point strings or handed in whole by
	 * parseJson through setMaxDataList(List).
	 */
	private List<WeekBreathDataInfo> maxDataList = null;	//心率峰值y轴值
	private String maxTitle = null;						//心率峰值标题
	private String maxY1 = null;						//心率峰值标题下方
	private String maxY2 = null;						//心率峰值单位
	private String maxComment = null;					//心率峰值批注
	private String maxRemark = null;					//心率峰值备注
	private String maxPointXs = null;					//心率峰值点x轴值
	/**
	 * Feeds the minScore field of each point, in setMaxDataList and back out in getMaxUYDataList.
	 */
	private String maxPointYsU = null;					//心率峰值点上方y轴值
	/**
	 * Feeds the maxScore field of each point, in setMaxDataList and back out in getMaxDYDataList.
	 */
	private String maxPointYsD = null;					//心率峰值点下方y轴值
	/**
	 * Default range bounds, kept unless parseJson finds "normalstart" (and, for the end,
	 * "normalend") in the peak item.
	 */
	private int maxStartNormalV = 43;							//心率峰值正常范围开始值
	private int maxEndNormalV = 83;								//心率峰值正常范围结束值
	
	private List<String> abnTitleYs = null;		//心率超出上下限的次数左侧y轴标题
	private List<String> abnTitleXs = null;		//心率超出上下限的次数底端x轴标题
	private List<String> abnValueXs = null;		//心率超出上下限的次数底边x轴值
	private List<LineDataInfo> abnDataList = null;		//心率超出上下限的次数y轴值
	private String abnTitle = null;						//心率超出上下限的次数标题
	private String abnY1 = null;						//心率超出上下限的次数标题下方1
	private String abnY2 = null;						//心率超出上下限的次数标题下方2
	private String abnComment = null;					//心率超出上下限的次数批注
	private String abnPointXs = null;					//心率超出上下限的次数点x轴值
	private String abnPointYs = null;					//心率超出上下限的次数点y轴值
	

	public List<String> getBaseTitleYs()
	{
		return baseTitleYs;
	}

	public void setBaseTitleYs(List<String> baseTitleYs)
	{
		this.baseTitleYs = baseTitleYs;
	}
	
	/**
	 * Joins the list with bare commas, so ["80","60"] gives "80,60"; an empty list gives "" and a
	 * null list throws NullPointerException, which neither this method nor getMaps catches.
	 */
	public String getBaseTitleYsString()
	{
		String ret = "";
		// The first element is written without a leading comma; every later one is prefixed with
		// one.
		for(int i = 0; i < baseTitleYs.size(); i ++)
		{
			if(0 == i)
			{
				ret = String.valueOf(baseTitleYs.get(i));
			}
			else
			{
				ret = ret + "," + String.valueOf(baseTitleYs.get(i));
			}
		}
		
		return ret;
	}

	/**
	 * Inverse of getBaseTitleYsString: "80,60,40" gives three entries. String.split drops trailing
	 * empty pieces, so "a,b," gives two entries, while "" gives one empty entry. A null argument
	 * throws before the field is replaced, so the previous list survives and the error is only
	 * logged.
	 */
	public void setBaseTitleYs(String values)
	{
		try
		{
			String[] list = values.split(",");
			baseTitleYs = new ArrayList<String>();
			for(int i = 0; i < list.length; i ++)
			{
				baseTitleYs.add(list[i]);
			}
		}
		catch(Exception exp)
		{
			LogPrinter.print("setBaseTitleYs exp:", exp);
		}
	}
	
	public List<String> getBaseTitleXs()
	{
		return baseTitleXs;
	}

	public void setBaseTitleXs(List<String> baseTitleXs)
	{
		this.baseTitleXs = baseTitleXs;
	}

	/**
	 * Same comma join as getBaseTitleYsString, applied to the x-axis titles; needs baseTitleXs
	 * non-null.
	 */
	public String getBaseTitleXsString()
	{
		String ret = "";
		for(int i = 0; i < baseTitleXs.size(); i ++)
		{
			if(0 == i)
			{
				ret = String.valueOf(baseTitleXs.get(i));
			}
			else
			{
				ret = ret + "," + String.valueOf(baseTitleXs.get(i));
			}
		}
		
		return ret;
	}

	/**
	 * Same split rules as setBaseTitleYs(String); on a null argument the old list is kept.
	 */
	public void setBaseTitleXs(String values)
	{
		try
		{
			String[] list = values.split(",");
			baseTitleXs = new ArrayList<String>();
			for(int i = 0; i < list.length; i ++)
			{
				baseTitleXs.add(list[i]);
			}
		}
		catch(Exception exp)
		{
			LogPrinter.print("setBaseTitleXs exp:", exp);
		}
	}

	public List<String> getBaseValueXs()
	{
		return baseValueXs;
	}

	public void setBaseValueXs(List<String> baseValueXs)
	{
		this.baseValueXs = baseValueXs;
	}

	/**
	 * Joins the formatted date strings that parseJson put in baseValueXs, so the stored text keeps
	 * the yyyy-MM-dd form.
	 */
	public String getBaseValueXsString()
	{
		String ret = "";
		for(int i = 0; i < baseValueXs.size(); i ++)
		{
			if(0 == i)
			{
				ret = String.valueOf(baseValueXs.get(i));
			}
			else
			{
				ret = ret + "," + String.valueOf(baseValueXs.get(i));
			}
		}
		
		return ret;
	}

	public void setBaseValueXs(String values)
	{
		try
		{
			String[] list = values.split(",");
			baseValueXs = new ArrayList<String>();
			for(int i = 0; i < list.length; i ++)
			{
				baseValueXs.add(list[i]);
			}
		}
		catch(Exception exp)
		{
			LogPrinter.print("setBaseValueXs exp:", exp);
		}
	}

	/**
	 * Uses the first base point's tick, read as seconds like every other tick here. A null or
	 * empty list throws inside the try and drops to the fallback, as does any exception from
	 * TimeUtil.
	 */
	public long getBaseYearStartTick()
	{
		long ret = -1;
		
		try
		{
			long tick = this.baseDataList.get(0).tick;
			ret = (long)TimeUtil.getYearStartTick(tick);
		}
		catch(Exception exp)
		{
			int year = TimeUtil.getCurrentYear();
			
			// Fallback is midnight on 1 January of the current year in the default time zone.
			// Every field below the year is set because Calendar.getInstance starts at the current
			// instant. Dividing by 1000 turns milliseconds into seconds.
			Calendar c = Calendar.getInstance();
			c.set(Calendar.YEAR, year);
			c.set(Calendar.MONTH, Calendar.JANUARY);
			c.set(Calendar.DAY_OF_MONTH, 1);
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			
			ret = c.getTimeInMillis() / 1000;
		}
		
		return ret;
	}
	
	/**
	 * End-of-year counterpart of getBaseYearStartTick, taking the same first-point-or-fallback
	 * route.
	 */
	public long getBaseYearEndTick()
	{
		long ret = -1;
		
		try
		{
			long tick = this.baseDataList.get(0).tick;
			ret = (long)TimeUtil.getYearEndTick(tick);
		}
		catch(Exception exp)
		{
			// The fallback end is the first instant of next year, so for current year Y the range
			// is 1 January Y up to, but not including, 1 January Y+1, both in seconds.
			int year = TimeUtil.getCurrentYear() + 1;
			
			Calendar c = Calendar.getInstance();
			c.set(Calendar.YEAR, year);
			c.set(Calendar.MONTH, Calendar.JANUARY);
			c.set(Calendar.DAY_OF_MONTH, 1);
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			
			ret = c.getTimeInMillis() / 1000;
		}
		
		return ret;
	}

	public List<LineDataInfo> getBaseDataList()
	{
		return baseDataList;
	}

	public void setBaseDataList(List<LineDataInfo> baseDataList)
	{
		this.baseDataList = baseDataList;
	}
	
	/**
	 * The x and y strings may arrive in either order. The list is rebuilt only once both are
	 * non-null, and every later call to either setter rebuilds it against the other's stored
	 * string.
	 */
	public void setBaseXDataList(String xs)
	{
		this.basePointXs = xs;
		if(null != this.basePointYs)
		{
			setBaseDataList();
		}
	}
	
	public void setBaseYDataList(String ys)
	{
		this.basePointYs = ys;
		if(null != this.basePointXs)
		{
			setBaseDataList();
		}
	}
	
	/**
	 * Zips the x and y strings by index into LineDataInfo points. The xs string sets the count, so
	 * surplus y values are ignored. Example: xs "100,200" with ys "60" gives the point (100, 60);
	 * the second index then throws. Because baseDataList was already replaced, it keeps the points
	 * built before a failure, and the error is only logged.
	 */
	private void setBaseDataList()
	{
		try
		{
			String[] tmpXs = this.basePointXs.split(",");
			String[] tmpYs = this.basePointYs.split(",");
			
			baseDataList = new ArrayList<LineDataInfo>();
			for(int i = 0; i < tmpXs.length; i ++)
			{
				LineDataInfo info = new LineDataInfo();
				info.tick = Long.parseLong(tmpXs[i]);
				// Integer.parseInt means a y value outside int range fails here, even though
				// parseJson read it as a long.
				info.score = Integer.parseInt(tmpYs[i]);
				
				baseDataList.add(info);
			}
		}
		catch(Exception exp)
		{
			LogPrinter.print("setBaseDataList exp:", exp);
		}
	}
	
	/**
	 * Returns the stored raw string when present, otherwise rebuilds it from the ticks in
	 * baseDataList; when both are null this throws NullPointerException.
	 */
	public String getBaseXDataList()
	{
		String ret = "";
		if(null != this.basePointXs)
		{
			ret = this.basePointXs;
		}
		else
		{
			for(int i = 0; i < baseDataList.size(); i ++)
			{
				if(0 == i)
				{
					ret = String.valueOf(baseDataList.get(i).tick);
				}
				else
				{
					ret = ret + "," + String.valueOf(baseDataList.get(i).tick);
				}
			}
		}
		
		return ret;
	}
	
	/**
	 * Mirrors getBaseXDataList for the score column, with the same preference for the raw string
	 * and the same failure when both sources are null.
	 */
	public String getBaseYDataList()
	{
		String ret = "";
		if(null != this.basePointYs)
		{
			ret = this.basePointYs;
		}
		else
		{
			for(int i = 0; i < baseDataList.size(); i ++)
			{
				if(0 == i)
				{
					ret = String.valueOf(baseDataList.get(i).score);
				}
				else
				{
					ret = ret + "," + String.valueOf(baseDataList.get(i).score);
				}
			}
		}
		
		return ret;
	}

	public String getBaseTitle()
	{
		return baseTitle;
	}

	public void setBaseTitle(String baseTitle)
	{
		this.baseTitle = baseTitle;
	}

	public String getBaseY1()
	{
		return baseY1;
	}

	public void setBaseY1(String baseY1)
	{
		this.baseY1 = baseY1;
	}

	public String getBaseY2()
	{
		return baseY2;
	}

	public void setBaseY2(String baseY2)
	{
		this.baseY2 = baseY2;
	}
	
	public String getBaseComment()
	{
		return baseComment;
	}

	public void setBaseComment(String baseComment)
	{
		this.baseComment = baseComment;
	}
	
	public List<String> getMaxTitleYs()
	{
		return maxTitleYs;
	}

	public void setMaxTitleYs(List<String> maxTitleYs)
	{
		this.maxTitleYs = maxTitleYs;
	}
	
	/**
	 * Same comma join as getBaseTitleYsString; the list here holds the peak chart's y labels,
	 * already reversed by parseJson.
	 */
	public String getMaxTitleYsString()
	{
		String ret = "";
		for(int i = 0; i < maxTitleYs.size(); i ++)
		{
			if(0 == i)
			{
				ret = String.valueOf(maxTitleYs.get(i));
			}
			else
			{
				ret = ret + "," + String.valueOf(maxTitleYs.get(i));
			}
		}
		
		return ret;
	}

	/**
	 * Same split rules as setBaseTitleYs(String).
	 */
	public void setMaxTitleYs(String values)
	{
		try
		{
			String[] list = values.split(",");
			maxTitleYs = new ArrayList<String>();
			for(int i = 0; i < list.length; i ++)
			{
				maxTitleYs.add(list[i]);
			}
		}
		catch(Exception exp)
		{
			LogPrinter.print("setMaxTitleYs exp:", exp);
		}
	}
	
	public List<String> getMaxTitleXs()
	{
		return maxTitleXs;
	}

	public void setMaxTitleXs(List<String> maxTitleXs)
	{
		this.maxTitleXs = maxTitleXs;
	}

	public String getMaxTitleXsString()
	{
		String ret = "";
		for(int i = 0; i < maxTitleXs.size(); i ++)
		{
			if(0 == i)
			{
				ret = String.valueOf(maxTitleXs.get(i));
			}
			else
			{
				ret = ret + "," + String.valueOf(maxTitleXs.get(i));
			}
		}
		
		return ret;
	}

	public void setMaxTitleXs(String values)
	{
		try
		{
			String[] list = values.split(",");
			maxTitleXs = new ArrayList<String>();
			for(int i = 0; i < list.length; i ++)
			{
				maxTitleXs.add(list[i]);
			}
		}
		catch(Exception exp)
		{
			LogPrinter.print("setMaxTitleXs exp:", exp);
		}
	}

	public List<String> getMaxValueXs()
	{
		return maxValueXs;
	}

	public void setMaxValueXs(List<String> maxValueXs)
	{
		this.maxValueXs = maxValueXs;
	}

	public int getMaxStartNormalV() {
		return maxStartNormalV;
	}

	public void setMaxStartNormalV(int maxStartNormalV) {
		this.maxStartNormalV = maxStartNormalV;
	}

	public int getMaxEndNormalV() {
		return maxEndNormalV;
	}

	public void setMaxEndNormalV(int maxEndNormalV) {
		this.maxEndNormalV = maxEndNormalV;
	}

	/**
	 * Joins the peak chart's formatted dates; throws NullPointerException when maxValueXs was
	 * never set.
	 */
	public String getMaxValueXsString()
	{
		String ret = "";
		for(int i = 0; i < maxValueXs.size(); i ++)
		{
			if(0 == i)
			{
				ret = String.valueOf(maxValueXs.get(i));
			}
			else
			{
				ret = ret + "," + String.valueOf(maxValueXs.get(i));
			}
		}
		
		return ret;
	}

	public void setMaxValueXs(String values)
	{
		try
		{
			String[] list = values.split(",");
			maxValueXs = new ArrayList<String>();
			for(int i = 0; i < list.length; i ++)
			{
				maxValueXs.add(list[i]);
			}
		}
		catch(Exception exp)
		{
			LogPrinter.print("setMaxValueXs exp:", exp);
		}
	}

	/**
	 * Same first-point-or-current-year rule as getBaseYearStartTick, applied to maxDataList.
	 */
	public long getMaxYearStartTick()
	{
		long ret = -1;
		
		try
		{
			long tick = this.maxDataList.get(0).tick;
			ret = (long)TimeUtil.getYearStartTick(tick);
		}
		catch(Exception exp)
		{
			int year = TimeUtil.getCurrentYear();
			
			Calendar c = Calendar.getInstance();
			c.set(Calendar.YEAR, year);
			c.set(Calendar.MONTH, Calendar.JANUARY);
			c.set(Calendar.DAY_OF_MONTH, 1);
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			
			ret = c.getTimeInMillis() / 1000;
		}
		
		return ret;
	}
	
	/**
	 * Same next-year fallback as getBaseYearEndTick, applied to maxDataList.
	 */
	public long getMaxYearEndTick()
	{
		long ret = -1;
		
		try
		{
			long tick = this.maxDataList.get(0).tick;
			ret = (long)TimeUtil.getYearEndTick(tick);
		}
		catch(Exception exp)
		{
			int year = TimeUtil.getCurrentYear() + 1;
			
			Calendar c = Calendar.getInstance();
			c.set(Calendar.YEAR, year);
			c.set(Calendar.MONTH, Calendar.JANUARY);
			c.set(Calendar.DAY_OF_MONTH, 1);
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			
			ret = c.getTimeInMillis() / 1000;
		}
		
		return ret;
	}
	
	public List<WeekBreathDataInfo> getMaxDataList()
	{
		return maxDataList;
	}

	public void setMaxDataList(List<WeekBreathDataInfo> maxDataList)
	{
		this.maxDataList = maxDataList;
	}

	/**
	 * Zipping needs all three strings (x, U and D); whichever two setters run first only store
	 * their string, and the third triggers the build.
	 */
	public void setMaxXDataList(String xs)
	{
		this.maxPointXs = xs;
		if((null != this.maxPointYsD) && (null != this.maxPointYsU))
		{
			setMaxDataList();
		}
	}
	
	public void setMaxUYDataList(String ys)
	{
		this.maxPointYsU = ys;
		if((null != this.maxPointYsD) && (null != this.maxPointXs))
		{
			setMaxDataList();
		}
	}
	
	public void setMaxDYDataList(String ys)
	{
		this.maxPointYsD = ys;
		if((null != this.maxPointYsU) && (null != this.maxPointXs))
		{
			setMaxDataList();
		}
	}
	
	/**
	 * Each WeekBreathDataInfo gets its tick from the x string, minScore from the U string and
	 * maxScore from the D string. The x string sets the count. A shorter U or D string, or a bad
	 * number, stops the loop and leaves the points built so far, and the error is only logged.
	 */
	private void setMaxDataList()
	{
		try
		{
			String[] tmpXs = this.maxPointXs.split(",");
			String[] tmpYsU = this.maxPointYsU.split(",");
			String[] tmpYsD = this.maxPointYsD.split(",");
			
			maxDataList = new ArrayList<WeekBreathDataInfo>();
			for(int i = 0; i < tmpXs.length; i ++)
			{
				WeekBreathDataInfo info = new WeekBreathDataInfo();
				info.tick = Long.parseLong(tmpXs[i]);
				info.minScore = Integer.parseInt(tmpYsU[i]);
				info.maxScore = Integer.parseInt(tmpYsD[i]);
				
				maxDataList.add(info);
			}
		}
		catch(Exception exp)
		{
			LogPrinter.print("setMaxDataList exp:", exp);
		}
	}
	
	/**
	 * parseJson fills this section through setMaxDataList(List) and leaves maxPointXs null, so for
	 * a JSON-sourced model this takes the loop branch over maxDataList.
	 */
	public String getMaxXDataList()
	{
		String ret = "";
		if(null != this.maxPointXs)
		{
			ret = this.maxPointXs;
		}
		else
		{
			for(int i = 0; i < maxDataList.size(); i ++)
			{
				if(0 == i)
				{
					ret = String.valueOf(maxDataList.get(i).tick);
				}
				else
				{
					ret = ret + "," + String.valueOf(maxDataList.get(i).tick);
				}
			}
		}
		
		return ret;
	}
	
	/**
	 * Emits minScore values, which parseJson takes from each peak's "bottom" field.
	 */
	public String getMaxUYDataList()
	{
		String ret = "";
		if(null != this.maxPointYsU)
		{
			ret = this.maxPointYsU;
		}
		else
		{
			for(int i = 0; i < maxDataList.size(); i ++)
			{
				if(0 == i)
				{
					ret = String.valueOf(maxDataList.get(i).minScore);
				}
				else
				{
					ret = ret + "," + String.valueOf(maxDataList.get(i).minScore);
				}
			}
		}
		
		return ret;
	}

	/**
	 * Emits maxScore values, which parseJson takes from each peak's "top" field.
	 */
	public String getMaxDYDataList()
	{
		String ret = "";
		if(null != this.maxPointYsD)
		{
			ret = this.maxPointYsD;
		}
		else
		{
			for(int i = 0; i < maxDataList.size(); i ++)
			{
				if(0 == i)
				{
					ret = String.valueOf(maxDataList.get(i).maxScore);
				}
				else
				{
					ret = ret + "," + String.valueOf(maxDataList.get(i).maxScore);
				}
			}
		}
		
		return ret;
	}

	public String getMaxTitle()
	{
		return maxTitle;
	}

	public void setMaxTitle(String maxTitle)
	{
		this.maxTitle = maxTitle;
	}

	public String getMaxY1()
	{
		return maxY1;
	}

	public void setMaxY1(String maxY1)
	{
		this.maxY1 = maxY1;
	}

	public String getMaxY2()
	{
		return maxY2;
	}

	public void setMaxY2(String maxY2)
	{
		this.maxY2 = maxY2;
	}
	
	public String getMaxComment()
	{
		return maxComment;
	}

	public void setMaxComment(String maxComment)
	{
		this.maxComment = maxComment;
	}
	
	public String getMaxRemark()
	{
		return maxRemark;
	}

	public void setMaxRemark(String maxRemark)
	{
		this.maxRemark = maxRemark;
	}
	
	public List<String> getAbnTitleYs()
	{
		return abnTitleYs;
	}

	public void setAbnTitleYs(List<String> abnTitleYs)
	{
		this.abnTitleYs = abnTitleYs;
	}

	/**
	 * Same comma join as getBaseTitleYsString, for the out-of-range chart's y labels.
	 */
	public String getAbnTitleYsString()
	{
		String ret = "";
		for(int i = 0; i < abnTitleYs.size(); i ++)
		{
			if(0 == i)
			{
				ret = String.valueOf(abnTitleYs.get(i));
			}
			else
			{
				ret = ret + "," + String.valueOf(abnTitleYs.get(i));
			}
		}
		
		return ret;
	}

	/**
	 * Same split rules as setBaseTitleYs(String); on a null argument the old list is kept.
	 */
	public void setAbnTitleYs(String values)
	{
		try
		{
			String[] list = values.split(",");
			abnTitleYs = new ArrayList<String>();
			for(int i = 0; i < list.length; i ++)
			{
				abnTitleYs.add(list[i]);
			}
		}
		catch(Exception exp)
		{
			LogPrinter.print("setAbnTitleYs exp:", exp);
		}
	}

	public List<String> getAbnTitleXs()
	{
		return abnTitleXs;
	}

	public void setAbnTitleXs(List<String> abnTitleXs)
	{
		this.abnTitleXs = abnTitleXs;
	}

	public String getAbnTitleXsString()
	{
		String ret = "";
		for(int i = 0; i < abnTitleXs.size(); i ++)
		{
			if(0 == i)
			{
				ret = String.valueOf(abnTitleXs.get(i));
			}
			else
			{
				ret = ret + "," + String.valueOf(abnTitleXs.get(i));
			}
		}
		
		return ret;
	}

	public void setAbnTitleXs(String values)
	{
		try
		{
			String[] list = values.split(",");
			abnTitleXs = new ArrayList<String>();
			for(int i = 0; i < list.length; i ++)
			{
				abnTitleXs.add(list[i]);
			}
		}
		catch(Exception exp)
		{
			LogPrinter.print("setAbnTitleXs exp:", exp);
		}
	}

	public List<String> getAbnValueXs()
	{
		return abnValueXs;
	}

	public void setAbnValueXs(List<String> abnValueXs)
	{
		this.abnValueXs = abnValueXs;
	}
	
	public String getAbnValueXsString()
	{
		String ret = "";
		for(int i = 0; i < abnValueXs.size(); i ++)
		{
			if(0 == i)
			{
				ret = String.valueOf(abnValueXs.get(i));
			}
			else
			{
				ret = ret + "," + String.valueOf(abnValueXs.get(i));
			}
		}
		
		return ret;
	}

	public void setAbnValueXs(String values)
	{
		try
		{
			String[] list = values.split(",");
			abnValueXs = new ArrayList<String>();
			for(int i = 0; i < list.length; i ++)
			{
				abnValueXs.add(list[i]);
			}
		}
		catch(Exception exp)
		{
			LogPrinter.print("setAbnValueXs exp:", exp);
		}
	}

	/**
	 * Same first-point-or-current-year rule as getBaseYearStartTick, applied to abnDataList.
	 */
	public long getAbnYearStartTick()
	{
		long ret = -1;
		
		try
		{
			long tick = this.abnDataList.get(0).tick;
			ret = (long)TimeUtil.getYearStartTick(tick); 
		}
		catch(Exception exp)
		{
			int year = TimeUtil.getCurrentYear();
			
			Calendar c = Calendar.getInstance();
			c.set(Calendar.YEAR, year);
			c.set(Calendar.MONTH, Calendar.JANUARY);
			c.set(Calendar.DAY_OF_MONTH, 1);
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			
			ret = c.getTimeInMillis() / 1000;
		}
		
		return ret;
	}
	
	/**
	 * Same next-year fallback as getBaseYearEndTick, applied to abnDataList.
	 */
	public long getAbnYearEndTick()
	{
		long ret = -1;
		
		try
		{
			long tick = this.abnDataList.get(0).tick;
			ret = (long)TimeUtil.getYearEndTick(tick); 
		}
		catch(Exception exp)
		{
			int year = TimeUtil.getCurrentYear() + 1;
			
			Calendar c = Calendar.getInstance();
			c.set(Calendar.YEAR, year);
			c.set(Calendar.MONTH, Calendar.JANUARY);
			c.set(Calendar.DAY_OF_MONTH, 1);
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			
			ret = c.getTimeInMillis() / 1000;
		}
		
		return ret;
	}
	
	public List<LineDataInfo> getAbnDataList()
	{
		return abnDataList;
	}

	public void setAbnDataList(List<LineDataInfo> abnDataList)
	{
		this.abnDataList = abnDataList;
	}
	
	/**
	 * Same either-order pairing as setBaseXDataList; the list is built once both abn strings are
	 * non-null.
	 */
	public void setAbnXDataList(String xs)
	{
		this.abnPointXs = xs;
		if(null != this.abnPointYs)
		{
			setAbnDataList();
		}
	}
	
	public void setAbnYDataList(String ys)
	{
		this.abnPointYs = ys;
		if(null != this.abnPointXs)
		{
			setAbnDataList();
		}
	}
	
	/**
	 * Same index zip as setBaseDataList, including the partial list left behind after a failure
	 * and the surplus y values being ignored.
	 */
	private void setAbnDataList()
	{
		try
		{
			String[] tmpXs = this.abnPointXs.split(",");
			String[] tmpYs = this.abnPointYs.split(",");
			
			abnDataList = new ArrayList<LineDataInfo>();
			for(int i = 0; i < tmpXs.length; i ++)
			{
				LineDataInfo info = new LineDataInfo();
				info.tick = Long.parseLong(tmpXs[i]);
				info.score = Integer.parseInt(tmpYs[i]);
				
				abnDataList.add(info);
			}
		}
		catch(Exception exp)
		{
			LogPrinter.print("setAbnDataList exp:", exp);
		}
	}
	
	/**
	 * Raw string first, then the ticks in abnDataList; throws when both are null.
	 */
	public String getAbnXDataList()
	{
		String ret = "";
		if(null != this.abnPointXs)
		{
			ret = this.abnPointXs;
		}
		else
		{
			for(int i = 0; i < abnDataList.size(); i ++)
			{
				if(0 == i)
				{
					ret = String.valueOf(abnDataList.get(i).tick);
				}
				else
				{
					ret = ret + "," + String.valueOf(abnDataList.get(i).tick);
				}
			}
		}
		
		return ret;
	}
	
	public String getAbnYDataList()
	{
		String ret = "";
		if(null != this.abnPointYs)
		{
			ret = this.abnPointYs;
		}
		else
		{
			for(int i = 0; i < abnDataList.size(); i ++)
			{
				if(0 == i)
				{
					ret = String.valueOf(abnDataList.get(i).score);
				}
				else
				{
					ret = ret + "," + String.valueOf(abnDataList.get(i).score);
				}
			}
		}
		
		return ret;
	}

	public String getAbnTitle()
	{
		return abnTitle;
	}

	public void setAbnTitle(String abnTitle)
	{
		this.abnTitle = abnTitle;
	}

	public String getAbnY1()
	{
		return abnY1;
	}

	public void setAbnY1(String abnY1)
	{
		this.abnY1 = abnY1;
	}

	public String getAbnY2()
	{
		return abnY2;
	}

	public void setAbnY2(String abnY2)
	{
		this.abnY2 = abnY2;
	}
	
	public String getAbnComment()
	{
		return abnComment;
	}

	public void setAbnComment(String abnComment)
	{
		this.abnComment = abnComment;
	}
	
	/**
	 * Builds one row keyed by rptId; rptTime is not declared in this class, so it comes from
	 * BaseModel. The label and point columns go through the string getters, so every label list
	 * must be non-null. Each section's points must exist as raw strings or as a list, otherwise
	 * NullPointerException escapes. A model parsed from JSON that lacked one of the three types
	 * therefore fails here. Text columns may be null and are stored as null.
	 */
	public ContentValues getMaps(String rptId)
	{
		ContentValues cv = new ContentValues();
		
		cv.put("rptid", rptId);
		cv.put("rpttime", Long.valueOf(rptTime));
		
		cv.put("baseTitleYs", getBaseTitleYsString());
		cv.put("baseTitleXs", getBaseTitleXsString());
		cv.put("baseValueXs", getBaseValueXsString());
		cv.put("basePointXs", getBaseXDataList());
		cv.put("basePointYs", getBaseYDataList());
		cv.put("baseTitle", baseTitle);
		cv.put("baseY1", baseY1);
		cv.put("baseY2", baseY2);
		cv.put("baseComment", baseComment);
		
		cv.put("maxTitleYs", getMaxTitleYsString());
		cv.put("maxTitleXs", getMaxTitleXsString());
		cv.put("maxValueXs", getMaxValueXsString());
		cv.put("maxPointXs", getMaxXDataList());
		cv.put("maxPointYsU", getMaxUYDataList());
		cv.put("maxPointYsD", getMaxDYDataList());
		cv.put("maxTitle", maxTitle);
		cv.put("maxY1", maxY1);
		cv.put("maxY2", maxY2);
		cv.put("maxComment", maxComment);
		cv.put("maxRemark", maxRemark);
		// The only Integer columns in the row; every other section value is a String.
		cv.put("maxStartNormalV", maxStartNormalV);
		cv.put("maxEndNormalV", maxEndNormalV);
		
		cv.put("abnTitleYs", getAbnTitleYsString());
		cv.put("abnTitleXs", getAbnTitleXsString());
		cv.put("abnValueXs", getAbnValueXsString());
		cv.put("abnPointXs", getAbnXDataList());
		cv.put("abnPointYs", getAbnYDataList());
		cv.put("abnTitle", abnTitle);
		cv.put("abnY1", abnY1);
		cv.put("abnY2", abnY2);
		cv.put("abnComment", abnComment);
		
		return cv;
	}
	
	/**
	 * Returns a fresh model, or null when any exception escapes the inner try blocks, so a partly
	 * filled model is never returned. The expected shape is result.trendList, whose elements are
	 * themselves arrays. Only the first object of each array is read, and its integer "type" picks
	 * the section. A type code missing from the switch is skipped without error, and a repeated
	 * type overwrites the earlier one.
	 */
	public static QuarterRpt_HeartModel parseJson(String jsonStr)
	{
		QuarterRpt_HeartModel info = null;
		
		try
		{
			info = new QuarterRpt_HeartModel();
			
			JSONTokener jsonParser = new JSONTokener(jsonStr);
			JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
			
			JSONObject strObj = jsonObj.getJSONObject("result");
			JSONArray array = strObj.getJSONArray("trendList");
			for(int i = 0; i < array.length(); i ++)
			{
				// A trendList entry that is a bare object or an empty array throws here and makes
				// the whole parse return null.
				JSONObject itemObj = array.getJSONArray(i).getJSONObject(0);
				int type = itemObj.getInt("type");
				switch(type)
				{
				case 2301:	//基准心率
				{
					JSONArray ylblArray = itemObj.getJSONArray("ylabels");
					List<String> ylabels = new ArrayList<String>();
					// The y labels are stored in reverse order, so the JSON ["40","60","80"]
					// becomes ["80","60","40"].
					for(int yl = ylblArray.length() - 1; yl >= 0; yl --)
					{
						ylabels.add(ylblArray.getString(yl));
					}
					info.setBaseTitleYs(ylabels);
					
					JSONArray xlblArray = itemObj.getJSONArray("xlabels");
					List<String> xlabels = new ArrayList<String>();
					for(int yl = 0; yl < xlblArray.length(); yl ++)
					{
						xlabels.add(xlblArray.getString(yl));
					}
					info.setBaseTitleXs(xlabels);
					
					JSONArray xvArray = itemObj.getJSONArray("xvalue");
					List<String> xvs = new ArrayList<String>();
					for(int yl = 0; yl < xvArray.length(); yl ++)
					{
						// xvalue entries are seconds; multiplying by 1000L gives the milliseconds
						// passed to TimeUtil.getDateFormat, which formats them as yyyy-MM-dd text.
						String fmtStr = TimeUtil.getDateFormat(xvArray.getLong(yl) * 1000L, "yyyy-MM-dd");
						xvs.add(fmtStr);
					}
					info.setBaseValueXs(xvs);
					
					// xdatas and ydatas are joined back into comma strings and sent through the
					// string setters. The points are then built by setBaseDataList, and the raw
					// strings stay set for getMaps.
					JSONArray xArray = itemObj.getJSONArray("xdatas");
					String str = "";
					for(int xi = 0; xi < xArray.length(); xi ++)
					{
						if(0 == xi)
						{
							str = String.valueOf(xArray.getLong(xi));
						}
						else
						{
							str = str + "," + String.valueOf(xArray.getLong(xi));
						}
					}
					// At this point the y string is still null on a fresh model, so only the
					// string is stored; the ydatas call below triggers the zip.
					info.setBaseXDataList(str);
					
					// Values are read with getLong, but setBaseDataList parses them with
					// Integer.parseInt; one outside int range is logged there rather than failing
					// this parse.
					JSONArray yArray = itemObj.getJSONArray("ydatas");
					str = "";
					for(int yi = 0; yi < yArray.length(); yi ++)
					{
						if(0 == yi)
						{
							str = String.valueOf(yArray.getLong(yi));
						}
						else
						{
							str = str + "," + String.valueOf(yArray.getLong(yi));
						}
					}
					info.setBaseYDataList(str);
					
					// Title, ytitle and yunit must be present, since getString throws on a missing
					// key and fails the whole parse. When ValueCheck.isNull flags the value, a
					// built-in Chinese default label is used instead.
					str = itemObj.getString("Title");
					if(!ValueCheck.isNull(str)) info.setBaseTitle(str);
					else info.setBaseTitle("周基准心率变化趋势");
					
					str = itemObj.getString("ytitle");
					if(!ValueCheck.isNull(str)) info.setBaseY1(str);
					else info.setBaseY1("基准心率");
					
					str = itemObj.getString("yunit");
					if(!ValueCheck.isNull(str)) info.setBaseY2(str);
					else info.setBaseY2("(次/分钟)");
					
					// For this section "comments" is mandatory and is stored without a default.
					str = itemObj.getString("comments");
					info.setBaseComment(str);
				}
				break;
				
				case 2302:	//心率峰值
				{
					JSONArray ylblArray = itemObj.getJSONArray("ylabels");
					List<String> ylabels = new ArrayList<String>();
					for(int yl = ylblArray.length() - 1; yl >= 0; yl --)
					{
						ylabels.add(ylblArray.getString(yl));
					}
					info.setMaxTitleYs(ylabels);
					
					JSONArray xlblArray = itemObj.getJSONArray("xlabels");
					List<String> xlabels = new ArrayList<String>();
					for(int yl = 0; yl < xlblArray.length(); yl ++)
					{
						xlabels.add(xlblArray.getString(yl));
					}
					info.setMaxTitleXs(xlabels);
					
					JSONArray xvArray = itemObj.getJSONArray("xvalue");
					List<String> xvs = new ArrayList<String>();
					for(int yl = 0; yl < xvArray.length(); yl ++)
					{
						String fmtStr = TimeUtil.getDateFormat(xvArray.getLong(yl) * 1000L, "yyyy-MM-dd");
						xvs.add(fmtStr);
					}
					info.setMaxValueXs(xvs);
					
					// Title and axis texts follow the same required-key and default rules as in
					// the base-rate section.
					String str = itemObj.getString("Title");
					if(!ValueCheck.isNull(str)) info.setMaxTitle(str);
					else info.setMaxTitle("心率峰值变化趋势");
					
					str = itemObj.getString("ytitle");
					if(!ValueCheck.isNull(str)) info.setMaxY1(str);
					else info.setMaxY1("每周最高心率、最低心率");
					
					str = itemObj.getString("yunit");
					if(!ValueCheck.isNull(str)) info.setMaxY2(str);
					else info.setMaxY2("（次/分钟）");
					
					// Unlike the other two sections, comments, remark and the normal range are
					// optional here; a missing key is silently skipped and the field keeps its
					// current value.
					try
					{
						str = itemObj.getString("comments");
						info.setMaxComment(str);
					}
					catch(Exception exp)
					{}
					
					try
					{
						str = itemObj.getString("remark");
						info.setMaxRemark(str);
					}
					catch(Exception exp)
					{}
					
					// normalstart is applied before normalend is read. If only normalstart exists,
					// the start changes and the end keeps its default of 83; if normalstart is
					// missing, neither bound changes.
					try
					{
						int iv = itemObj.getInt("normalstart");
						info.setMaxStartNormalV(iv);
						iv = itemObj.getInt("normalend");
						info.setMaxEndNormalV(iv);
					}
					catch(Exception exp)
					{}
					
					// peekpoints is required. Its points go straight into WeekBreathDataInfo
					// objects: date becomes tick, bottom becomes minScore and top becomes
					// maxScore. No point strings are stored for this section.
					JSONArray peeks = itemObj.getJSONArray("peekpoints");
					List<WeekBreathDataInfo> peekDatas = new ArrayList<WeekBreathDataInfo>();
					for(int j = 0; j < peeks.length(); j ++)
					{
						JSONObject pitemObj = peeks.getJSONObject(j);
						WeekBreathDataInfo item = new WeekBreathDataInfo();
						item.tick = pitemObj.getLong("date");
						item.minScore = pitemObj.getInt("bottom");
						item.maxScore = pitemObj.getInt("top");
						peekDatas.add(item);
					}
					info.setMaxDataList(peekDatas);
				}
				break;
				
				// Same steps and required keys as the base-rate section, with its own default
				// labels, writing to the abn fields.
				case 2303:	//心率超出阈值范围的次数
				{
					JSONArray ylblArray = itemObj.getJSONArray("ylabels");
					List<String> ylabels = new ArrayList<String>();
					for(int yl = ylblArray.length() - 1; yl >= 0; yl --)
					{
						ylabels.add(ylblArray.getString(yl));
					}
					info.setAbnTitleYs(ylabels);
					
					JSONArray xlblArray = itemObj.getJSONArray("xlabels");
					List<String> xlabels = new ArrayList<String>();
					for(int yl = 0; yl < xlblArray.length(); yl ++)
					{
						xlabels.add(xlblArray.getString(yl));
					}
					info.setAbnTitleXs(xlabels);
					
					JSONArray xvArray = itemObj.getJSONArray("xvalue");
					List<String> xvs = new ArrayList<String>();
					for(int yl = 0; yl < xvArray.length(); yl ++)
					{
						String fmtStr = TimeUtil.getDateFormat(xvArray.getLong(yl) * 1000L, "yyyy-MM-dd");
						xvs.add(fmtStr);
					}
					info.setAbnValueXs(xvs);
					
					JSONArray xArray = itemObj.getJSONArray("xdatas");
					String str = "";
					for(int xi = 0; xi < xArray.length(); xi ++)
					{
						if(0 == xi)
						{
							str = String.valueOf(xArray.getLong(xi));
						}
						else
						{
							str = str + "," + String.valueOf(xArray.getLong(xi));
						}
					}
					// As with the base section, the x string is stored first and the ydatas call
					// below completes the pair and builds abnDataList.
					info.setAbnXDataList(str);
					
					JSONArray yArray = itemObj.getJSONArray("ydatas");
					str = "";
					for(int yi = 0; yi < yArray.length(); yi ++)
					{
						if(0 == yi)
						{
							str = String.valueOf(yArray.getLong(yi));
						}
						else
						{
							str = str + "," + String.valueOf(yArray.getLong(yi));
						}
					}
					info.setAbnYDataList(str);
					
					str = itemObj.getString("Title");
					if(!ValueCheck.isNull(str)) info.setAbnTitle(str);
					else info.setAbnTitle("心率超出阈值范围的次数");
					
					str = itemObj.getString("ytitle");
					if(!ValueCheck.isNull(str)) info.setAbnY1(str);
					else info.setAbnY1("每周累计次数");
					
					str = itemObj.getString("yunit");
					if(!ValueCheck.isNull(str)) info.setAbnY2(str);
					else info.setAbnY2("（次）");
					
					str = itemObj.getString("comments");
					info.setAbnComment(str);
				}
				break;
				
				default:
					break;
				}
			}
		}
		catch(Exception exp)
		{
			// Any failure discards the model being built, and callers receive null.
			LogPrinter.print("WeekRpt_HeartModel parseJson exp:", exp);
			info = null;
		}
		
		return info;
	}
}
