/*
 * Holds one breath report: start and end times, average and benchmark rates, fast, slow and pause
 * counts, pause lengths, a normal band, chart axis labels and values, trend points, texts and
 * abnormal points. One of the two static parsers fills it from JSON: either the root holds
 * "result", or "result" sits under "r1003". getMaps flattens it into ContentValues, joining arrays
 * and point series into strings. The string setters rebuild those values. The trend series is
 * rebuilt only once both the x and y strings have been set, in either order.
 */
package com.ralvaria.xinxiao.model.doctor;

import android.content.ContentValues;

import com.ralvaria.xinxiao.comm.LineDataInfo;
import com.ralvaria.xinxiao.model.BaseModel;
import com.ralvaria.xinxiao.util.LogPrinter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SingleRpt_BreathModel extends BaseModel{
	//呼吸类型
	private long starttime = 0;//开始时间	√
	private long endtime = 0;//结束时间	√

	private int average = 0;//平均呼吸频率	√ 
	private int benchmark = 0;//基准频率	√ 
	private int fastCount = 0;//快呼吸	√ 
	private int slowCount = 0;//慢呼吸	√ 
	private int maxPauseT = 0;//最长暂停
	private int minPauseT = 0;//最短暂停
	private int pauseCount = 0;//暂停次数	√ 
	
	/**
	 * Default normal band, used unless a parser overwrites it from the first trend entry.
	 */
	private int minNormalV = 58;
	private int maxNormalV = 88;
	
	/**
	 * Axis values, stored in reverse of their JSON order by the parsers so they line up with
	 * titleYs.
	 */
	private int[] vauleUnitYs = null;
	private List<String> titleYs = null;
	
	/**
	 * Each inner list is one segment of points; in string form segments are joined by "-" and
	 * points by ",".
	 */
	private List<List<LineDataInfo>> dataList = null;
	
	private String comment = null;//注释	√ 
	private String remark = null;//备注
	private String advice = null;//呼吸训练建议	√ 
	
	/**
	 * Format read by getAbnPointList: "tick:score" pairs joined by commas.
	 */
	private String abnPoints = null;
	/**
	 * Once pointXs or pointYs is set, its getter returns it as given instead of rebuilding it from
	 * dataList.
	 */
	private String pointXs = null;
	private String pointYs = null;

	
	public SingleRpt_BreathModel(){

	}

	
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
	public int getFastCount() {
		return fastCount;
	}
	public void setFastCount(int fastCount) {
		this.fastCount = fastCount;
	}
	public int getSlowCount() {
		return slowCount;
	}
	public void setSlowCount(int slowCount) {
		this.slowCount = slowCount;
	}
	public int getMaxPauseT() {
		return maxPauseT;
	}
	public void setMaxPauseT(int maxPauseT) {
		this.maxPauseT = maxPauseT;
	}
	public int getMinPauseT() {
		return minPauseT;
	}
	public void setMinPauseT(int minPauseT) {
		this.minPauseT = minPauseT;
	}
	public int getPauseCount() {
		return pauseCount;
	}
	public void setPauseCount(int pauseCount) {
		this.pauseCount = pauseCount;
	}
	public int getMinNormalV() {
		return minNormalV;
	}
	public void setMinNormalV(int minNormalV) {
		this.minNormalV = minNormalV;
	}
	public int getMaxNormalV() {
		return maxNormalV;
	}
	public void setMaxNormalV(int maxNormalV) {
		this.maxNormalV = maxNormalV;
	}
	public int[] getVauleUnitYs() {
		return vauleUnitYs;
	}
	/**
	 * Joins with commas, e.g. {60,80,100} gives "60,80,100"; an empty array gives "". vauleUnitYs
	 * must be set first, since getMaps calls this.
	 */
	public String getVauleUnitYsString() {
		String ret = "";
		for(int i = 0; i < vauleUnitYs.length; i++)
		{
			if(i == 0)
			{
				ret = String.valueOf(vauleUnitYs[i]);
			}
			else
			{
				ret += "," + String.valueOf(vauleUnitYs[i]);
			}
		}
		return ret;
	}
	public void setVauleUnitYs(int[] vauleUnitYs) {
		this.vauleUnitYs = vauleUnitYs;
	}
	/**
	 * Inverse of getVauleUnitYsString. A bad entry is logged and the array keeps its slots: "60,x"
	 * leaves {60,0}.
	 */
	public void setVauleUnitYs(String values) {
		try
		{
			String[] list = values.split(",");
			vauleUnitYs = new int[list.length];
			for(int i = 0; i < list.length; i++)
			{
				vauleUnitYs[i] = Integer.parseInt(list[i]);
			}
		}
		catch(Exception e)
		{
			LogPrinter.print("setVauleUnitYs exp:", e);
		}
	}
	public List<String> getTitleYs() {
		return titleYs;
	}
	/**
	 * titleYs must be set first, since getMaps calls this.
	 */
	public String getTitleYsString() {
		String ret = "";
		for(int i = 0; i < titleYs.size(); i++)
		{
			if(i == 0)
			{
				ret = titleYs.get(i);
			}
			else
			{
				ret += "," + titleYs.get(i);
			}
		}
		return ret;
	}
	public void setTitleYs(List<String> titleYs) {
		this.titleYs = titleYs;
	}
	/**
	 * An empty string still yields one empty title, because splitting "" gives one element.
	 */
	public void setTitleYs(String values) {
		try
		{
			String[] list = values.split(",");
			titleYs = new ArrayList<String>();
			for(int i = 0; i < list.length; i++)
			{
				titleYs.add(list[i]);
			}
		}
		catch(Exception e)
		{
			LogPrinter.print("setTitleYs exp:", e);
		}
	}
	public List<List<LineDataInfo>> getDataList() {
		return dataList;
	}
	/**
	 * Rebuilt form, e.g. segments [(1,70),(2,72)] and [(5,60)] give "1,2-5". pointXs or dataList
	 * must be set.
	 */
	public String getXDataList() {		
		String ret;	
		if(pointXs != null)	
		{
			ret = pointXs;
		}
		else
		{
			ret = "";
			for(int i = 0; i < dataList.size(); i++)
			{
				if(i > 0)
				{
					ret += "-";
				}
				
				for(int j = 0; j < dataList.get(i).size(); j++)
				{
					if(j == 0)
					{
						ret += String.valueOf(dataList.get(i).get(j).tick);
					}
					else
					{
						ret += "," + String.valueOf(dataList.get(i).get(j).tick);
					}
				}
			}
		}
		return ret;
	}
	public String getYDataList() {		
		String ret;	
		if(pointYs != null)	
		{
			ret = pointYs;	
		}
		else
		{
			ret = "";
			for(int i = 0; i < dataList.size(); i++)
			{
				if(i > 0)
				{
					ret += "-";
				}
				
				for(int j = 0; j < dataList.get(i).size(); j++)
				{
					if(j == 0)
					{
						ret += String.valueOf(dataList.get(i).get(j).score);
					}
					else
					{
						ret += "," + String.valueOf(dataList.get(i).get(j).score);
					}
				}
			}
		}
		return ret;
	}
	public void setDataList(List<List<LineDataInfo>> dataList) {
		this.dataList = dataList;
	}
	/**
	 * This setter and setYDataList rebuild dataList only once the other string is present, so
	 * their call order does not matter.
	 */
	public void setXDataList(String xs) {
		pointXs = xs;
		if(pointYs != null)
		{
			setDataList();
		}
	}
	public void setYDataList(String ys) {
		pointYs = ys;
		if(pointXs != null)
		{
			setDataList();
		}
	}
	/**
	 * The segment count comes from the x string. For "1,2-5" and "70,72-60" this yields
	 * [(1,70),(2,72)],[(5,60)]. Too few y values, or a non-numeric value, is logged and keeps the
	 * segments built so far.
	 */
	private void setDataList() {
		try
		{
			String[] tmpXs = pointXs.split("-");
			String[] tmpYs = pointYs.split("-");
			dataList = new ArrayList<List<LineDataInfo>>();
			for(int i = 0; i < tmpXs.length; i++)
			{
				String[] listXs = tmpXs[i].split(",");
				String[] listYs = tmpYs[i].split(",");
				List<LineDataInfo> curItems = new ArrayList<LineDataInfo>();
				for(int j = 0; j < listXs.length; j++)
				{
					LineDataInfo info = new LineDataInfo();
					info.tick = Long.parseLong(listXs[j]);
					info.score = Integer.parseInt(listYs[j]);
					curItems.add(info);
				}
				dataList.add(curItems);
			}
		}
		catch(Exception e)
		{
			LogPrinter.print("setDataList exp:", e);
		}
	}
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getAdvice() {
		return advice;
	}
	public void setAdvice(String advice) {
		this.advice = advice;
	}
	public String getAbnPoints() {
		return abnPoints;
	}
	/**
	 * Parses "100:3,200:5" into two points. A null abnPoints is caught and logged. An empty result
	 * returns null rather than an empty list, while points parsed before a bad entry are kept.
	 */
	public List<LineDataInfo> getAbnPointList() {
		List<LineDataInfo> ret = new ArrayList<LineDataInfo>();
		try
		{
			String[] points = abnPoints.split(",");
			for(int i = 0; i < points.length; i++)
			{
				String[] tmpV = points[i].split(":");
				LineDataInfo info = new LineDataInfo();
				info.tick = Long.parseLong(tmpV[0]);
				info.score = Integer.parseInt(tmpV[1]);
				ret.add(info);
			}
		}
		catch(Exception e)
		{
			LogPrinter.print("getAbnPointList exp:", e);
		}
		if(ret.size() <= 0)
		{
			ret = null;
		}
		return ret;
	}
	public void setAbnPoints(String abnPoints) {
		this.abnPoints = abnPoints;
	}

	/**
	 * rptTime comes from BaseModel. Needs vauleUnitYs and titleYs, and pointXs or dataList, to be
	 * set, since the string getters read them.
	 */
	public ContentValues getMaps(String rptId) {
		ContentValues cv = new ContentValues();
		cv.put("rptid", rptId);
		cv.put("rpttime", rptTime);
		cv.put("starttime", starttime);
		cv.put("endtime", endtime);
		cv.put("average", average);
		cv.put("benchmark", benchmark);
		cv.put("fastCount", fastCount);
		cv.put("slowCount", slowCount);
		cv.put("maxPauseT", maxPauseT);
		cv.put("minPauseT", minPauseT);
		cv.put("pauseCount", pauseCount);
		cv.put("minNormalV", minNormalV);
		cv.put("maxNormalV", maxNormalV);	
		cv.put("vauleUnitYs", getVauleUnitYsString());	
		cv.put("titleYs", getTitleYsString());	
		cv.put("pointXs", getXDataList());	
		cv.put("pointYs", getYDataList());	
		cv.put("comment", comment);
		cv.put("remark", remark);	
		cv.put("advice", advice);
		cv.put("abnPoints", abnPoints);	

		return cv;
	}
	
	/**
	 * Expects "result" holding a "breath" object and a "trendList" array. A missing required field
	 * makes the outer catch return null, so callers get either a filled model or null.
	 */
	public static SingleRpt_BreathModel parseJson(String jsonStr) {
		
		SingleRpt_BreathModel info = null;
		
		try
		{
			info = new SingleRpt_BreathModel();
			
			JSONTokener jsonParser = new JSONTokener(jsonStr);
			JSONObject jsonObj = (JSONObject)jsonParser.nextValue();	 

			JSONObject strObj = jsonObj.getJSONObject("result");
			JSONObject retObj = strObj.getJSONObject("breath");
			
			long l = 0;
			int v = 0;
			String str;
			
			l = retObj.getLong("reporttime");
			info.setRptTime(l);

			l = retObj.getLong("starttime");
			info.setStarttime(l);	
			
			l = retObj.getLong("endtime");
			info.setEndtime(l);	

			v = retObj.getInt("average");
			info.setAverage(v);	

			v = retObj.getInt("benchmark");
			info.setBenchmark(v);	

			// "avgpause" fills the maximum pause when present, else "longest"; if both are absent
			// the outer catch returns null.
			try
			{
				v = retObj.getInt("avgpause");						
				info.setMaxPauseT(v);	
			}
			catch(Exception e)
			{
				v = retObj.getInt("longest");						
				info.setMaxPauseT(v);	
			}

			v = retObj.getInt("shortest");						
			info.setMinPauseT(v);	

			v = retObj.getInt("pause");						
			info.setPauseCount(v);	

			v = retObj.getInt("higher");						
			info.setFastCount(v);	
			
			v = retObj.getInt("lower");				
			info.setSlowCount(v);	
			
			// Advice is optional; without it the field stays null.
			try
			{
				str = retObj.getString("advice");									
				info.setAdvice(str);	
			}
			catch(Exception e)
			{
				
			}
			
			// only the first trend entry is used
			JSONArray array = strObj.getJSONArray("trendList");
			// With an empty trendList the loop is skipped, and the model keeps the default band
			// and has no chart or trend data.
			for(int j = 0; j < array.length(); j++)
			{
				JSONObject trendObj = (JSONObject)array.getJSONObject(j);	

				JSONArray ylblArray = trendObj.getJSONArray("ylabels");
				List<String> ylabels = new ArrayList<String>();					
				// Labels are read back to front, e.g. ["a","b","c"] becomes [c,b,a].
				for(int yl = ylblArray.length() - 1; yl >= 0; yl--)
				{
					ylabels.add(ylblArray.getString(yl));
				}
				info.setTitleYs(ylabels);	
				
				JSONArray ylvArray = trendObj.getJSONArray("yvalue");
				int[] yvalue = new int[ylvArray.length()];					
				// Fills from the end so values follow the same reversed order as the labels.
				for(int yl = 0; yl < ylvArray.length(); yl++)
				{
					yvalue[ylvArray.length() - yl - 1] = ylvArray.getInt(yl);
				}
				info.setVauleUnitYs(yvalue);	

				v = trendObj.getInt("normalend");						
				info.setMinNormalV(v);	
				
				v = trendObj.getInt("normalstart");						
				info.setMaxNormalV(v);	
				
				// Comments and remark share one try, so a missing "comments" also leaves remark
				// unset.
				try
				{
					str = trendObj.getString("comments");					
					info.setComment(str);	
					
					str = trendObj.getString("remark");					
					info.setRemark(str);	
				}
				catch(Exception e)
				{
					
				}
				
				// Elements are joined with commas. setDataList splits on "-" first, so the points
				// form a single segment unless the elements themselves contain "-".
				JSONArray xArray = trendObj.getJSONArray("xdatas");		            
				str = "";
				for(int i = 0; i < xArray.length(); i++)
				{							
					if(i == 0)
					{
						str = xArray.getString(i);
					}
					else
					{
						str += "," + xArray.getString(i);
					}
				}
				info.setXDataList(str);	
				
				JSONArray yArray = trendObj.getJSONArray("ydatas");		            
				str = "";
				for(int i = 0; i < yArray.length(); i++)
				{							
					if(i == 0)
					{
						str = yArray.getString(i);
					}
					else
					{
						str += "," + yArray.getString(i);
					}
				}
				// The x string is already set, so this call rebuilds dataList.
				info.setYDataList(str);	

				// Optional, and a blank value leaves abnPoints null. This try returns in both
				// branches, which ends the loop after the first entry.
				try
				{
					str = trendObj.getString("exceptions");	
					if(str != null && !str.trim().equals(""))
					{
						info.setAbnPoints(str);	
					}
					return info;
				}
				catch(Exception e)
				{
					e.printStackTrace();
					return info;
				}
			}
		}
		catch(Exception e)
		{
			LogPrinter.print("SingleRpt_BreathModel parseJson exp:", e);
			
			info = null;
		}
		
		return info;
		
	}

	
	/**
	 * Same reading as parseJson, except that "result" is nested one level deeper, under "r1003";
	 * failures are logged under parseJson's message.
	 */
	public static SingleRpt_BreathModel parseBluetoothJson(String jsonStr) {
		
		SingleRpt_BreathModel info = null;
		
		try
		{
			info = new SingleRpt_BreathModel();
			
			JSONTokener jsonParser = new JSONTokener(jsonStr);
			JSONObject jsonObj = (JSONObject)jsonParser.nextValue();	 

			JSONObject r1003Obj = jsonObj.getJSONObject("r1003");
			JSONObject strObj = r1003Obj.getJSONObject("result");
			JSONObject retObj = strObj.getJSONObject("breath");
			
			long l = 0;
			int v = 0;
			String str;
			
			l = retObj.getLong("reporttime");
			info.setRptTime(l);

			l = retObj.getLong("starttime");
			info.setStarttime(l);	
			
			l = retObj.getLong("endtime");
			info.setEndtime(l);	

			v = retObj.getInt("average");
			info.setAverage(v);	

			v = retObj.getInt("benchmark");
			info.setBenchmark(v);	

			// Same fallback as in parseJson: "avgpause", then "longest".
			try
			{
				v = retObj.getInt("avgpause");						
				info.setMaxPauseT(v);	
			}
			catch(Exception e)
			{
				v = retObj.getInt("longest");						
				info.setMaxPauseT(v);	
			}

			v = retObj.getInt("shortest");						
			info.setMinPauseT(v);	

			v = retObj.getInt("pause");						
			info.setPauseCount(v);	

			v = retObj.getInt("higher");						
			info.setFastCount(v);	
			
			v = retObj.getInt("lower");				
			info.setSlowCount(v);	
			
			try
			{
				str = retObj.getString("advice");									
				info.setAdvice(str);	
			}
			catch(Exception e)
			{
				
			}
			
			// only the first trend entry is used
			JSONArray array = strObj.getJSONArray("trendList");
			// With an empty trendList the model keeps its defaults and has no chart data.
			for(int j = 0; j < array.length(); j++)
			{
				JSONObject trendObj = (JSONObject)array.getJSONObject(j);	

				JSONArray ylblArray = trendObj.getJSONArray("ylabels");
				List<String> ylabels = new ArrayList<String>();					
				// Labels and values are reversed together, as in parseJson.
				for(int yl = ylblArray.length() - 1; yl >= 0; yl--)
				{
					ylabels.add(ylblArray.getString(yl));
				}
				info.setTitleYs(ylabels);	
				
				JSONArray ylvArray = trendObj.getJSONArray("yvalue");
				int[] yvalue = new int[ylvArray.length()];					
				for(int yl = 0; yl < ylvArray.length(); yl++)
				{
					yvalue[ylvArray.length() - yl - 1] = ylvArray.getInt(yl);
				}
				info.setVauleUnitYs(yvalue);	

				v = trendObj.getInt("normalend");						
				info.setMinNormalV(v);	
				
				v = trendObj.getInt("normalstart");						
				info.setMaxNormalV(v);	
				
				try
				{
					str = trendObj.getString("comments");					
					info.setComment(str);	
					
					str = trendObj.getString("remark");					
					info.setRemark(str);	
				}
				catch(Exception e)
				{
					
				}
				
				JSONArray xArray = trendObj.getJSONArray("xdatas");		            
				str = "";
				for(int i = 0; i < xArray.length(); i++)
				{							
					if(i == 0)
					{
						str = xArray.getString(i);
					}
					else
					{
						str += "," + xArray.getString(i);
					}
				}
				info.setXDataList(str);	
				
				JSONArray yArray = trendObj.getJSONArray("ydatas");		            
				str = "";
				for(int i = 0; i < yArray.length(); i++)
				{							
					if(i == 0)
					{
						str = yArray.getString(i);
					}
					else
					{
						str += "," + yArray.getString(i);
					}
				}
				info.setYDataList(str);	

				// Returns after the first entry whether or not "exceptions" is present.
				try
				{
					str = trendObj.getString("exceptions");	
					if(str != null && !str.trim().equals(""))
					{
						info.setAbnPoints(str);	
					}
					return info;
				}
				catch(Exception e)
				{
					e.printStackTrace();
					return info;
				}
			}
		}
		catch(Exception e)
		{
			LogPrinter.print("SingleRpt_BreathModel parseJson exp:", e);
			
			info = null;
		}
		
		return info;
		
	}

}
