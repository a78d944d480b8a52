/*
 * Holds one sleep report: stage durations, movement, sleep count, REM and ratio values,
 * fall-asleep and out-of-bed times, advice, and a list of SleepInfo segments, each with a start
 * tick, an end tick and a type. parseJson reads result.sleepReports and the first item of the
 * first bar. parseBluetoothJson reads the same layout under r1005, with lower-case keys for the
 * optional REM and ratio fields. Segments round-trip through three parallel comma-separated
 * strings: getMaps writes them through the three join getters, and the three string setters
 * rebuild the list once all three are present, in any order.
 */
package com.ralvaria.xinxiao.model.doctor;

import android.content.ContentValues;

import com.ralvaria.xinxiao.model.BaseModel;
import com.ralvaria.xinxiao.util.LogPrinter;
import com.ralvaria.xinxiao.view.SleepChartView.SleepInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SingleRpt_SleepModel extends BaseModel {

	// 深睡时间
	private int deep=0;
	// 浅睡时间
	private int shallow=0;
	// 睡眠总时长
	private int sleeptime=0;
	// 体动
	private int move=0;
	// 睡眠次数
	private int sleepcount=0;
	
	// 开始时间
	private long starttime=0;
	// 结束时间
	private long endtime=0;
	// 入睡时间
	private long inSleepTime=-1;
	// 起床时间
	private long outbedTime=-1;
	
	// 点列表
	private List<SleepInfo> dataList=null;
	/**
	 * Stored comma-separated start ticks, end ticks and types; each, once set, is returned by its
	 * getter in place of joining dataList.
	 */
	private String itemSticks=null;
	private String itemEticks=null;
	private String itemTypes=null;
	
	// 建议
	private String advice=null;
	
	// 快速眼动睡眠
	private int rem;
	// 深睡时间比例
	private double deepRatio;
	// 浅睡时间比例
	private double shallowRatio;
	// REM睡眠比例
	private double remRatio;
	// 监测总时长
	private int totalTime;

	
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

	public long getInSleepTime() {
		return inSleepTime;
	}

	public void setInSleepTime(long inSleepTime) {
		this.inSleepTime = inSleepTime;
	}

	public long getOutbedTime() {
		return outbedTime;
	}

	public void setOutbedTime(long outbedTime) {
		this.outbedTime = outbedTime;
	}

	public List<SleepInfo> getDataList() {
		return dataList;
	}

	/**
	 * Returns itemSticks if it is set, otherwise joins each segment's startTick with commas, so
	 * starts 10 and 40 give "10,40". When itemSticks is unset, dataList must be non-null here,
	 * because it is read without a check.
	 */
	public String getStickDataList() {
		String ret="";
		
		if(itemSticks!=null)
		{
			ret=this.itemSticks;
		}
		else
		{
			for(int i=0;i<dataList.size();i++)
			{
				if(i==0)
				{
					ret=String.valueOf(dataList.get(i).startTick);
				}
				else
				{
					ret+=","+String.valueOf(dataList.get(i).startTick);
				}
			}
		}
		
		return ret;
	}

	/**
	 * Works like getStickDataList for end ticks, with the same requirement on dataList when
	 * itemEticks is unset.
	 */
	public String getEtickDataList() {
		String ret="";
		
		if(itemEticks!=null)
		{
			ret=this.itemEticks;
		}
		else
		{
			for(int i=0;i<dataList.size();i++)
			{
				if(i==0)
				{
					ret=String.valueOf(dataList.get(i).endTick);
				}
				else
				{
					ret+=","+String.valueOf(dataList.get(i).endTick);
				}
			}
		}
		return ret;
	}

	/**
	 * Joins segment types the same way, preferring itemTypes when it is set.
	 */
	public String getTypeDataList() {
		String ret="";
		
		if(itemTypes!=null)
		{
			ret=this.itemTypes;
		}
		else
		{
			for(int i=0;i<dataList.size();i++)
			{
				if(i==0)
				{
					ret=String.valueOf(dataList.get(i).type);
				}
				else
				{
					ret+=","+String.valueOf(dataList.get(i).type);
				}
			}
		}
		return ret;
	}

	public void setDataList(List<SleepInfo> dataList) {
		this.dataList = dataList;
	}

	/**
	 * The list is rebuilt only after all three strings are set, so whichever of the three setters
	 * runs last triggers setDataList.
	 */
	public void setStickDataList(String xs) {
		this.itemSticks = xs;
		if(itemEticks!=null && itemTypes!=null)
		{
	    	setDataList();
		}
	}

	public void setEtickDataList(String ys) {
		this.itemEticks = ys;
		if(itemSticks!=null && itemTypes!=null)
		{
	    	setDataList();
		}
	}
	public void setTypeDataList(String ts) {
		this.itemTypes = ts;
		if(itemEticks!=null && itemSticks!=null)
		{
	    	setDataList();
		}
	}
	
	/**
	 * The count follows the start-tick string. A shorter end or type string, or a non-numeric
	 * token, logs the exception and leaves dataList holding the segments parsed before it. For
	 * example, starts "1,5", ends "5,9" and types "2,1" yield the segments (1,5,2) and (5,9,1).
	 */
	private void setDataList(){
		
		try{
			String tmpSticks[] = itemSticks.split(",");
			String tmpEticks[] = itemEticks.split(",");
			String tmpTypes[] = itemTypes.split(",");
			
			dataList=new ArrayList<SleepInfo>();
			for(int i=0;i<tmpSticks.length;i++)
			{
				SleepInfo info=new SleepInfo();
				info.startTick=Long.parseLong(tmpSticks[i]);
				info.endTick=Long.parseLong(tmpEticks[i]);
				info.type=Integer.parseInt(tmpTypes[i]);
				
				dataList.add(info);
			}
		}catch(Exception e){
			LogPrinter.print("setDataList exp:", e);
		}
		
	}

	public void setAdvice(String advice) {
		this.advice = advice;
	}

	/**
	 * Column names must match the stored table, and the REM count goes under "Rem". Ratios and
	 * totalTime are written as they stand, which is 0 when the parsed report lacked them.
	 */
	public ContentValues getMaps(String rptId)
	{
		ContentValues cv=new ContentValues();
		cv.put("rptid", rptId);
		cv.put("rpttime", rptTime);
		cv.put("starttime", starttime);
		cv.put("endtime", endtime);
		cv.put("inSleepTime", inSleepTime);
		cv.put("outbedTime", outbedTime);
		cv.put("deep", deep);
		cv.put("shallow", shallow);
		cv.put("sleeptime", sleeptime);
		cv.put("move", move);
		cv.put("sleepcount", sleepcount);
		cv.put("itemSticks", getStickDataList());
		cv.put("itemEticks", getEtickDataList());
		cv.put("itemTypes", getTypeDataList());
		cv.put("advice", advice);
		cv.put("Rem", rem);
		cv.put("deepRatio", deepRatio);
		cv.put("shallowRatio", shallowRatio);
		cv.put("remRatio", remRatio);
		cv.put("totalTime", totalTime);
		
		return cv;
	}
	
	
    /**
     * The fields reporttime through sleepcount are required: a missing one makes the method return
     * null. Optional keys here are capitalised (Rem, DeepRatio, ShallowRatio, RemRatio), plus
     * totaltime. The items array and its subitems are also required, so any subitem missing
     * starttime, endtime or type makes the whole parse return null rather than keeping a partial
     * list.
     */
    public static SingleRpt_SleepModel parseJson(String jsonStr) 
    {      
		try
		{
			SingleRpt_SleepModel info=new SingleRpt_SleepModel();
			
			JSONTokener jsonParser = new JSONTokener(jsonStr); 
	        JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
			
	        // 结果字串
			JSONObject strObj = jsonObj.getJSONObject("result");
			
			// 基础信息
			JSONObject retObj = strObj.getJSONObject("sleepReports");
			
			// 报告时间
			long l=retObj.getLong("reporttime");
			info.setRptTime(l);
			
			// 开始时间
			l=retObj.getLong("starttime");
			info.setStarttime(l);
			// 结束时间
			l=retObj.getLong("endtime");
			info.setEndtime(l);
			
			// 深睡时间
			int v=retObj.getInt("deep");
			info.setDeep(v);
			
			// 浅睡时间
			v=retObj.getInt("shallow");
			info.setShallow(v);		
			
			// 睡眠总时长
			v=retObj.getInt("sleeptime");
			info.setSleeptime(v);			
			
			// 体动
			v=retObj.getInt("move");
			info.setMove(v);			
			
			// 睡眠次数
			v=retObj.getInt("sleepcount");
			info.setSleepcount(v);			
			
			// 建议
			try
			{
				String str=retObj.getString("advice");
				info.setAdvice(str);
			}
			catch(Exception e){};
			
			try{
				// The has() guards keep absent fields at their defaults. Only a value that is
				// present but of the wrong type throws, and that skips the optional fields after
				// it, because they share one try.
				if(retObj.has("Rem")){
					int rem=retObj.getInt("Rem");
					info.setRem(rem);
				}
				
				if(retObj.has("DeepRatio")){
					double deepRatio=retObj.getDouble("DeepRatio");
					info.setDeepRatio(deepRatio);
				}
				
				if(retObj.has("ShallowRatio")){
					double shallowRatio=retObj.getDouble("ShallowRatio");
					info.setShallowRatio(shallowRatio);
				}
				
				if(retObj.has("RemRatio")){
					double remRatio=retObj.getDouble("RemRatio");
					info.setRemRatio(remRatio);
				}
				
				if(retObj.has("totaltime")){
					int totalTime=retObj.getInt("totaltime");
					info.setTotalTime(totalTime);
				}
			}catch(Exception e){
				
			}
			
			
			// 报告说明
			JSONObject barObj=null;
			try
			{
				// Accepts either spelling of the bar list key, trying barlist first; if neither
				// exists, the fallback throws and the method returns null.
				barObj=strObj.getJSONArray("barlist").getJSONObject(0);
			}
			catch(Exception e)
			{
				barObj=strObj.getJSONArray("barList").getJSONObject(0);
			};

			// 所有点
			JSONObject mainObj=null;
			JSONArray mainArray = barObj.getJSONArray("items");
			
			mainObj=mainArray.getJSONObject(0);
			
			// 点列表
			List<SleepInfo> items=new ArrayList<SleepInfo>();
			
			// 入睡时间与起床时间
			try
			{
				
				// The first item's own starttime and endtime give the fall-asleep and out-of-bed
				// times. If one is missing, it and any field read after it keep their -1 defaults.
				l=mainObj.getLong("starttime");
				info.setInSleepTime(l);
				l=mainObj.getLong("endtime");
				info.setOutbedTime(l);
				
				System.out.println("insleep time:"+info.getInSleepTime()+" inSober time:"+info.getOutbedTime());
			}
			catch(Exception e){};
			
			
			// Each subitem becomes one segment. Unlike the out-of-bed parser, this loop has no
			// separate catch, so one bad entry discards the whole report.
			JSONArray array = mainObj.getJSONArray("subitems");
			
			for(int i=0;i<array.length();i++)
			{	
				JSONObject itemObj = array.getJSONObject(i);
				
				SleepInfo item=new SleepInfo();

				long lv=itemObj.getLong("starttime");
				item.startTick=lv;
				lv=itemObj.getLong("endtime");
				System.out.println("singlesleeprpt one endtime:"+lv);
				item.endTick=lv;
				int t=itemObj.getInt("type");
				item.type=t;
				items.add(item);
			}
			
			info.setDataList(items);
			return info;
		}
		catch(Exception ex)
		{
			LogPrinter.print("SingleRpt_SleepModel parseJson exp:", ex);
		}
	    
		return null;
    }

    /**
     * Works like parseJson but under the r1005 wrapper, with lower-case optional keys (rem,
     * deepRatio, shallowRatio, remRatio). The optional block runs before advice here, which does
     * not change the result, since both are caught on their own.
     */
    public static SingleRpt_SleepModel parseBluetoothJson(String jsonStr) 
    {      
		try
		{
			SingleRpt_SleepModel info=new SingleRpt_SleepModel();
			
			JSONTokener jsonParser = new JSONTokener(jsonStr); 
	        JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
	        JSONObject st = jsonObj.getJSONObject("r1005");
			
	        // 结果字串
			JSONObject strObj = st.getJSONObject("result");
			
			// 基础信息
			JSONObject retObj = strObj.getJSONObject("sleepReports");
			
			// 报告时间
			long l=retObj.getLong("reporttime");
			info.setRptTime(l);
			
			// 开始时间
			l=retObj.getLong("starttime");
			info.setStarttime(l);
			// 结束时间
			l=retObj.getLong("endtime");
			info.setEndtime(l);
			
			// 深睡时间
			int v=retObj.getInt("deep");
			info.setDeep(v);
			
			// 浅睡时间
			v=retObj.getInt("shallow");
			info.setShallow(v);		
			
			// 睡眠总时长
			v=retObj.getInt("sleeptime");
			info.setSleeptime(v);			
			
			// 体动
			v=retObj.getInt("move");
			info.setMove(v);			
			
			// 睡眠次数
			v=retObj.getInt("sleepcount");
			info.setSleepcount(v);			
			
			try{
				if(retObj.has("rem")){
					int rem=retObj.getInt("rem");
					info.setRem(rem);
				}
				
				if(retObj.has("deepRatio")){
					double deepRatio=retObj.getDouble("deepRatio");
					info.setDeepRatio(deepRatio);
				}
				
				if(retObj.has("shallowRatio")){
					double shallowRatio=retObj.getDouble("shallowRatio");
					info.setShallowRatio(shallowRatio);
				}
				
				if(retObj.has("remRatio")){
					double remRatio=retObj.getDouble("remRatio");
					info.setRemRatio(remRatio);
				}
				
				if(retObj.has("totaltime")){
					int totalTime=retObj.getInt("totaltime");
					info.setTotalTime(totalTime);
				}
			}catch(Exception e){
				
			}
			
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
				// The same barlist-then-barList fallback as in parseJson; if neither key exists,
				// the method returns null.
				barObj=strObj.getJSONArray("barlist").getJSONObject(0);
			}
			catch(Exception e)
			{
				barObj=strObj.getJSONArray("barList").getJSONObject(0);
			};

			// 所有点
			JSONObject mainObj=null;
			JSONArray mainArray = barObj.getJSONArray("items");
			
			mainObj=mainArray.getJSONObject(0);
			
			// 点列表
			List<SleepInfo> items=new ArrayList<SleepInfo>();
			
			// 入睡时间与起床时间
			try
			{
				
				l=mainObj.getLong("starttime");
				info.setInSleepTime(l);
				l=mainObj.getLong("endtime");
				info.setOutbedTime(l);
				
			}
			catch(Exception e){};
			
			
			// Subitems are required here too: a missing key or a malformed entry returns null for
			// the whole report.
			JSONArray array = mainObj.getJSONArray("subitems");
			
			for(int i=0;i<array.length();i++)
			{	
				JSONObject itemObj = array.getJSONObject(i);
				
				SleepInfo item=new SleepInfo();

				long lv=itemObj.getLong("starttime");
				item.startTick=lv;
				lv=itemObj.getLong("endtime");
				System.out.println("singlesleeprpt one endtime:"+lv);
				item.endTick=lv;
				int t=itemObj.getInt("type");
				item.type=t;
				items.add(item);
				
			}
			
			info.setDataList(items);
			return info;
		}
		catch(Exception ex)
		{
			LogPrinter.print("SingleRpt_SleepModel parseJson exp:", ex);
		}
	    
		return null;
    }

	public int getRem() {
		return rem;
	}

	public void setRem(int rem) {
		this.rem = rem;
	}

	public double getDeepRatio() {
		return deepRatio;
	}

	public void setDeepRatio(double deepRatio) {
		this.deepRatio = deepRatio;
	}

	public double getShallowRatio() {
		return shallowRatio;
	}

	public void setShallowRatio(double shallowRatio) {
		this.shallowRatio = shallowRatio;
	}

	public double getRemRatio() {
		return remRatio;
	}

	public void setRemRatio(double remRatio) {
		this.remRatio = remRatio;
	}

	public int getTotalTime() {
		return totalTime;
	}

	public void setTotalTime(int totalTime) {
		this.totalTime = totalTime;
	}
}
