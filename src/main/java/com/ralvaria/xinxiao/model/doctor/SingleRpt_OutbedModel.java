/*
 * Holds one out-of-bed report: times, out-of-bed count, total time, advice, a comment and a list
 * of BodyMoveInfo intervals. The model is filled either from a JSON reply or from stored
 * comma-separated strings. parseJson reads result.OffbedReports and the first entry of
 * result.barList, while parseBluetoothJson reads the same layout nested under r1004 and tolerates
 * more missing fields. Intervals round-trip through two parallel strings: getMaps joins start and
 * end ticks through getXDataList and getYDataList, and setXDataList and setYDataList rebuild the
 * list once both strings are present, in either order.
 */
package com.ralvaria.xinxiao.model.doctor;

import android.content.ContentValues;

import com.ralvaria.xinxiao.comm.BodyMoveInfo;
import com.ralvaria.xinxiao.model.BaseModel;
import com.ralvaria.xinxiao.util.LogPrinter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SingleRpt_OutbedModel extends BaseModel {
	
	// 起床次数
	private int outbedCount=0;
	
	// 卧床时长
	private int totalTime=0;
	
	// 报告说明
	private String comment=null;
	
	// 建议
	private String advice=null;
	
	// 开始时间
	private long starttime=0;
	// 结束时间
	private long endtime=0;
	
	// 点列表
	private List<BodyMoveInfo> dataList=null;
	/**
	 * Comma-separated start ticks and end ticks as stored; once set, each is returned by its
	 * getter in place of joining dataList.
	 */
	private String pointXs=null;
	private String pointYs=null;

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

	public int getOutbedCount() {
		return outbedCount;
	}

	public void setOutbedCount(int outbedCount) {
		this.outbedCount = outbedCount;
	}

	public int getTotalTime() {
		return totalTime;
	}

	public void setTotalTime(int totalTime) {
		this.totalTime = totalTime;
	}

	public List<BodyMoveInfo> getDataList() {
		return dataList;
	}

	/**
	 * Returns pointXs unchanged if it is set; otherwise joins each entry's start tick with commas,
	 * so ticks 100 and 250 give "100,250". A null or empty list gives "".
	 */
	public String getXDataList() {
		String ret="";
		if(pointXs!=null)
		{
			ret=this.pointXs;
		}
		else if(dataList!=null)
		{
			for(int i=0;i<dataList.size();i++)
			{
				if(i==0)
				{
					ret=String.valueOf(dataList.get(i).getStartTick());
				}
				else
				{
					ret+=","+String.valueOf(dataList.get(i).getStartTick());
				}
			}
		}
		
		return ret;
	}

	/**
	 * Works like getXDataList but for end ticks, taking pointYs first when it is set.
	 */
	public String getYDataList() {
		String ret="";
		if(pointYs!=null)
		{
			ret=this.pointYs;
		}
		else if(dataList!=null)
		{
			for(int i=0;i<dataList.size();i++)
			{
				if(i==0)
				{
					ret=String.valueOf(dataList.get(i).getEndTick());
				}
				else
				{
					ret+=","+String.valueOf(dataList.get(i).getEndTick());
				}
			}
		}
		return ret;
	}

	public void setDataList(List<BodyMoveInfo> dataList) {
		this.dataList = dataList;
	}

	/**
	 * Rebuilds dataList only when the partner string is already present, so the pair may be set in
	 * either order and the second call triggers the parse.
	 */
	public void setXDataList(String xs) {
		this.pointXs = xs;
		
		if(pointYs!=null)
		{
	    	setDataList();
		}
	}

	public void setYDataList(String ys) {
		this.pointYs = ys;
		
		if(pointXs!=null)
		{
	    	setDataList();
		}
	}
	
	/**
	 * Pairs the i-th start tick with the i-th end tick, and the count follows the start string. If
	 * the end string is shorter, or a token is not a long, the exception is logged and dataList
	 * keeps the entries built before it, because the list is assigned before the loop.
	 */
	private void setDataList(){
		
		try{
			String tmpXs[] = pointXs.split(",");
			String tmpYs[] = pointYs.split(",");
			
			dataList=new ArrayList<BodyMoveInfo>();
			for(int i=0;i<tmpXs.length;i++)
			{
				BodyMoveInfo info=new BodyMoveInfo();
				info.setStartTick(Long.parseLong(tmpXs[i]));
				info.setEndTick(Long.parseLong(tmpYs[i]));
				
				dataList.add(info);
			}
		}catch(Exception e){
			LogPrinter.print("setDataList exp:", e);
		}
		
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
	
	public void setAdvice(String advice) {
		this.advice = advice;
	}

	/**
	 * Column names here must match the table that stores the report. Point strings come from the
	 * join getters, so a list set only through setDataList is still written as strings.
	 */
	public ContentValues getMaps(String rptId)
	{
		ContentValues cv=new ContentValues();
		cv.put("rptid", rptId);
		cv.put("rpttime", rptTime);
		cv.put("starttime", starttime);
		cv.put("endtime", endtime);

		cv.put("outbedCount", outbedCount);
		cv.put("totalTime", totalTime);
		cv.put("pointXs", getXDataList());
		cv.put("pointYs", getYDataList());
		cv.put("comment", comment);
		cv.put("advice", advice);
		
		return cv;
	}
	
	
    /**
     * The fields reporttime, starttime, endtime, offbedcounts and totaltime are required: if one
     * is missing, the method returns null. Advice and comment are optional and skipped silently. A
     * top-level value that is not an object fails the cast and also returns null.
     */
    public static SingleRpt_OutbedModel parseJson(String jsonStr) 
    {      
		try
		{
			SingleRpt_OutbedModel info=new SingleRpt_OutbedModel();
			
			JSONTokener jsonParser = new JSONTokener(jsonStr); 
	        JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
			
	        // 结果字串
			JSONObject strObj = jsonObj.getJSONObject("result");
			
			// 基础信息
			JSONObject retObj = strObj.getJSONObject("OffbedReports");
			
			// 报告时间
			long l=retObj.getLong("reporttime");
			info.setRptTime(l);
			
			// 开始时间
			l=retObj.getLong("starttime");
			info.setStarttime(l);
			// 结束时间
			l=retObj.getLong("endtime");
			info.setEndtime(l);
			
			// 起床次数
			int v=retObj.getInt("offbedcounts");
			info.setOutbedCount(v);
			
			// 卧床时长
			v=retObj.getInt("totaltime");
			info.setTotalTime(v);			
			
			// 建议
			try
			{
				String str=retObj.getString("advice");
				info.setAdvice(str);
			}
			catch(Exception e){};
			
			
			// 报告说明
			JSONObject barObj=null;
			try
			{
				// Only the first bar is read, and its comments field becomes the report comment;
				// if barList is absent, barObj stays null.
				barObj=strObj.getJSONArray("barList").getJSONObject(0);
				String str=barObj.getString("comments");
				info.setComment(str);
			}
			catch(Exception e){};
		
			// 点列表
			List<BodyMoveInfo> items=new ArrayList<BodyMoveInfo>();
			try
			{
				// Intervals come from the first item's subitems. A null barObj or an entry missing
				// starttime or endtime stops the loop, keeping the entries added so far, and the
				// list (possibly empty) is still stored.
				JSONArray array = barObj.getJSONArray("items").getJSONObject(0).getJSONArray("subitems");
				
				for(int i=0;i<array.length();i++)
				{	
					JSONObject itemObj = array.getJSONObject(i);
					
					BodyMoveInfo item=new BodyMoveInfo();

					long lv=itemObj.getLong("starttime");
					item.setStartTick(lv);
					lv=itemObj.getLong("endtime");
					item.setEndTick(lv);
					items.add(item);
				}
			}
			catch(Exception e){e.printStackTrace();}
			info.setDataList(items);

			return info;
		}
		catch(Exception ex)
		{
			LogPrinter.print("SingleRpt_OutbedModel parseJson exp:", ex);
		}
	    
		return null;
    }
    
    
    /**
     * Unlike parseJson, each group of fields is caught separately, so a missing field skips only
     * the rest of its group and leaves zero defaults. Only a malformed document, or a missing
     * r1004, result or OffbedReports, returns null. If the point block fails, dataList stays null
     * because setDataList runs inside that try.
     */
    public static SingleRpt_OutbedModel parseBluetoothJson(String jsonStr)
    {
		try
		{
			SingleRpt_OutbedModel info=new SingleRpt_OutbedModel();
			
			JSONTokener jsonParser = new JSONTokener(jsonStr); 
	        JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
			
	        JSONObject strObj = jsonObj.getJSONObject("r1004");
	        // 结果字串
	        strObj = strObj.getJSONObject("result");
			
			// 基础信息
			JSONObject retObj = strObj.getJSONObject("OffbedReports");
			
			// 报告时间
			try
			{
				long l=retObj.getLong("reporttime");
				info.setRptTime(l);
				
				// 开始时间
				l=retObj.getLong("starttime");
				info.setStarttime(l);
				// 结束时间
				l=retObj.getLong("endtime");
				info.setEndtime(l);
				
				// 起床次数
				int v=retObj.getInt("offbedcounts");
				info.setOutbedCount(v);
				
				// 卧床时长
				v=retObj.getInt("totaltime");
				info.setTotalTime(v);		
			}catch(Exception ee){ee.printStackTrace();}
			// 建议
			try
			{
				String str=retObj.getString("advice");
				info.setAdvice(str);
			}
			catch(Exception ee){ee.printStackTrace();};
			
			
			// 报告说明
			JSONObject barObj=null;
			try
			{
				barObj=strObj.getJSONArray("barList").getJSONObject(0);
				String str=barObj.getString("comments");
				info.setComment(str);
			}
			catch(Exception ee){ee.printStackTrace();};
		
			// 点列表
			try
			{
				List<BodyMoveInfo> items=new ArrayList<BodyMoveInfo>();

				JSONArray array = barObj.getJSONArray("items").getJSONObject(0).getJSONArray("subitems");
				
				for(int i=0;i<array.length();i++)
				{	
					JSONObject itemObj = array.getJSONObject(i);
					
					BodyMoveInfo item=new BodyMoveInfo();

					long lv=itemObj.getLong("starttime");
					item.setStartTick(lv);
					lv=itemObj.getLong("endtime");
					item.setEndTick(lv);
					items.add(item);
				}
				info.setDataList(items);
			}
			catch(Exception ee){ee.printStackTrace();}

			return info;
		}
		catch(Exception ex)
		{
			LogPrinter.print("SingleRpt_OutbedModel parseJson exp:", ex);
		}
	    
		return null;
    }
}
