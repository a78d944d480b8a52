/*
 * Holds one weekly out-of-bed bar chart (axis labels, title, comment and a list of start/end tick
 * intervals with nested sub-intervals) and moves it between a server JSON reply, a flat
 * ContentValues row and back. parseJson builds the model from JSON, and calcBarChartValueX derives
 * the seven x-axis date labels from the first item's start time. getMaps flattens each list into a
 * delimited string, and the String overloads of the setters parse those strings back into lists.
 * The pausePoints field ties the two forms of the interval list together.
 */
package com.ralvaria.xinxiao.model.doctor;

import android.content.ContentValues;

import com.ralvaria.xinxiao.comm.BreathPauseDataInfo;
import com.ralvaria.xinxiao.model.BaseModel;
import com.ralvaria.xinxiao.util.LogPrinter;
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

public class WeekRpt_OutbedModel extends BaseModel {
	private List<String> pauseTitleXs = null;
	private List<String> pauseValueXs = null;
	private String pauseTitle=null;
	private String pauseY1=null;
	private String pauseY2=null;
	private List<BreathPauseDataInfo> pauseDataList=null;
	/**
	 * Raw interval string kept by setPauseDataList(String); while non-null, getPauseDataListString
	 * returns it unchanged instead of rebuilding from pauseDataList.
	 */
	private String pausePoints=null;
	private String pauseComment=null;
	

	
	public List<String> getPauseTitleXs() {
		return pauseTitleXs;
	}
	public void setPauseTitleXs(List<String> pauseTitleXs) {
		this.pauseTitleXs = pauseTitleXs;
	}
	/**
	 * Joins the labels with commas and no trailing separator, e.g. ["a","b"] gives "a,b"; an empty
	 * list gives "".
	 */
	public String getPauseTitleXsString(){
		String ret="";
		for(int i=0;i<this.pauseTitleXs.size();i++){
			if(i==0){
				ret=String.valueOf(pauseTitleXs.get(i));
			}else{
				ret+=","+String.valueOf(pauseTitleXs.get(i));
			}
		}
		return ret;
	}
	/**
	 * Reverse of the String getter; an empty input yields a one-element list holding an empty
	 * string, because split always returns at least one element.
	 */
	public void setPauseTitleXs(String values){
		try{
			String[] list=values.split(",");
			this.pauseTitleXs=new ArrayList<String>();
			for(int i=0;i<list.length;i++){
				this.pauseTitleXs.add(list[i]);
			}
		}catch(Exception e){
			LogPrinter.print("setPauseTitleXs exp:",e);
		}
	}
	public List<String> getPauseValueXs() {
		return pauseValueXs;
	}
	public void setPauseValueXs(List<String> pauseValueXs) {
		this.pauseValueXs = pauseValueXs;
	}
	public String getPauseValueXsString(){
		String ret="";
		for(int i=0;i<this.pauseValueXs.size();i++){
			if(i==0){
				ret=String.valueOf(pauseValueXs.get(i));
			}else{
				ret+=","+String.valueOf(pauseValueXs.get(i));
			}
		}
		return ret;
	}
	public void setPauseValueXs(String values){
		try{
			String[] list=values.split(",");
			this.pauseValueXs=new ArrayList<String>();
			for(int i=0;i<list.length;i++){
				this.pauseValueXs.add(list[i]);
			}
		}catch(Exception e){
			LogPrinter.print("setPauseValueXs exp:",e);
		}
	}
	public String getPauseTitle() {
		return pauseTitle;
	}
	public void setPauseTitle(String pauseTitle) {
		this.pauseTitle = pauseTitle;
	}
	public String getPauseY1() {
		return pauseY1;
	}
	public void setPauseY1(String pauseY1) {
		this.pauseY1 = pauseY1;
	}
	public String getPauseY2() {
		return pauseY2;
	}
	public void setPauseY2(String pauseY2) {
		this.pauseY2 = pauseY2;
	}
	public List<BreathPauseDataInfo> getPauseDataList() {
		return pauseDataList;
	}
	public void setPauseDataList(List<BreathPauseDataInfo> pauseDataList) {
		this.pauseDataList = pauseDataList;
	}
	/**
	 * Parses "start-end-subStart,subEnd-...|start-end..." e.g. "100-200-110,120|300-400" gives two
	 * intervals, the first with one sub-interval 110..120 and the second with none.
	 */
	public void setPauseDataList(String xs) {
		this.pausePoints = xs;
		try{
			String[] tmpItems=this.pausePoints.split("\\|");//每个断点加间隙点组
			this.pauseDataList=new ArrayList<BreathPauseDataInfo>();
			for(int i=0;i<tmpItems.length;i++){
				BreathPauseDataInfo info=new BreathPauseDataInfo();
				String[] item=tmpItems[i].split("-");
				info.startTick=Long.parseLong(item[0]);
				info.endTick=Long.parseLong(item[1]);
				List<BreathPauseDataInfo> subList=new ArrayList<BreathPauseDataInfo>();
				// Fields 0 and 1 are the interval's own bounds, so each later dash-separated field
				// is one comma pair.
				for(int j=2;j<item.length;j++){
					String[] sub=item[j].split(",");
					BreathPauseDataInfo subInfo=new BreathPauseDataInfo();
					subInfo.startTick=Long.parseLong(sub[0]);
					subInfo.endTick=Long.parseLong(sub[1]);
					subList.add(subInfo);
				}
				info.subs=subList;
				this.pauseDataList.add(info);
			}
		}catch(Exception e){
			// The list was created before the loop, so after a parse failure it keeps only the
			// intervals parsed before the bad one.
			LogPrinter.print("setPauseDataList exp:",e);
		}
		
	}
	public String getPauseDataListString() {
		String ret="";
		// Models built by parseJson use the List setter, leave pausePoints null and take the
		// rebuild path below.
		if(this.pausePoints!=null){
			ret=this.pausePoints;
		}else{
			for(int i=0;i<this.pauseDataList.size();i++){
				if(i==0){
					ret=String.valueOf(pauseDataList.get(i).startTick)+"-"+String.valueOf(pauseDataList.get(i).endTick);
				}else{
					ret+="|"+String.valueOf(pauseDataList.get(i).startTick)+"-"+String.valueOf(pauseDataList.get(i).endTick);
				}
				// The null check lets intervals with no subs still serialise as plain "start-end".
				for(int j=0;(pauseDataList.get(i).subs!=null)&&j<pauseDataList.get(i).subs.size();j++){
					ret+="-"+String.valueOf(pauseDataList.get(i).subs.get(j).startTick)+","+String.valueOf(pauseDataList.get(i).subs.get(j).endTick);
				}
			}
		}
		return ret;
	}
	
	
	public String getPauseComment() {
		return pauseComment;
	}
	public void setPauseComment(String pauseComment) {
		this.pauseComment = pauseComment;
	}
	/**
	 * Flattens every list into its delimited string so the row round-trips through the String
	 * setters; rptTime comes from BaseModel.
	 */
	public ContentValues getMaps(String rptId) {
		ContentValues cv=new ContentValues();
		cv.put("rptid", rptId);
		cv.put("rpttime", this.rptTime);
		cv.put("pauseTitleXs",this.getPauseTitleXsString());
		cv.put("pauseValueXs",this.getPauseValueXsString());
		cv.put("pausePoints",this.getPauseDataListString());
		cv.put("pauseTitle", this.pauseTitle);
		cv.put("pauseY1", this.pauseY1);
		cv.put("pauseY2", this.pauseY2);
		cv.put("pauseComment", this.pauseComment);
		return cv;
	}
	/**
	 * Expects result.barList[0] with comments, items, title, and each item with starttime, endtime
	 * and subitems; any missing key or bad type makes this return null.
	 */
	public static WeekRpt_OutbedModel parseJson(String jsonStr){
		try{
			WeekRpt_OutbedModel model=new WeekRpt_OutbedModel();
			JSONTokener jsonParser = new JSONTokener(jsonStr); 
			JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
			JSONObject strObj=jsonObj.getJSONObject("result");
			JSONObject barObj=strObj.getJSONArray("barList").getJSONObject(0);
			String str=barObj.getString("comments");
			model.setPauseComment(str);
			JSONArray pauseArray=barObj.getJSONArray("items");
			List<BreathPauseDataInfo> items=new ArrayList<BreathPauseDataInfo>(); 
			// Stays 0 when items is empty, so the labels then describe the week holding epoch
			// second 0.
			long firstItemTick=0;
			for(int i=0;i<pauseArray.length();i++){
				JSONObject itemObj=pauseArray.getJSONObject(i);
				BreathPauseDataInfo item=new BreathPauseDataInfo();
				long lv=itemObj.getLong("starttime");
				item.startTick=lv;
				if(i==0){
					firstItemTick=lv;
				}
				lv=itemObj.getLong("endtime");
				item.endTick=lv;
				JSONArray subArray=itemObj.getJSONArray("subitems");
				List<BreathPauseDataInfo> subitems=new ArrayList<BreathPauseDataInfo>(); 
				for(int j=0;j<subArray.length();j++){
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
			model.setPauseDataList(items);
			str=barObj.getString("title");
			if(!ValueCheck.isNull(str)){
				model.setPauseTitle(str);
			}else{
				model.setPauseTitle("周离床次数及时长统计");
			}
			model.setPauseY1("次数");
			model.setPauseY2("时长");
			// Fixed Sunday-to-Saturday labels, matching the order calcBarChartValueX produces
			// dates in.
			model.setPauseTitleXs("周日,周一,周二,周三,周四,周五,周六");
			List<String> xvalues=WeekRpt_OutbedModel.calcBarChartValueX(firstItemTick);
			model.setPauseValueXs(xvalues);
			return model;
		}
		catch(Exception e){
			LogPrinter.print("WeekRpt_OutbedModel parseJson exp:",e);
		}
		return null;
	}
	/**
	 * 计算给定时间（秒）所在周从周日到周六每天的日期标签
	 * @param tick
	 * @return
	 */
	private static List<String> calcBarChartValueX(long tick){
		List<String> ret=new ArrayList<String>();
		try{
			// The factor 1000 shows tick is taken as seconds.
			Date curT=new Date(tick*1000);//先换毫秒，格式时再换算
			GregorianCalendar calendar=new GregorianCalendar();
			calendar.setTime(curT);
			int curWeekID=calendar.get(Calendar.DAY_OF_WEEK);  
			// DAY_OF_WEEK runs 1 for Sunday to 7 for Saturday, so a Wednesday tick (4) steps back
			// 3 days to that week's Sunday; time of day is kept, and the date format drops it.
			long startTick=tick*1000-24*3600*1000*(curWeekID-1);
			for(int i=0;i<7;i++){
				long curTick=startTick+24*3600*1000*i;
				String dt=FormatTime(curTick);
				System.out.println("outbed calcBarChartValueX:"+dt);
				ret.add(dt);
			}
			return ret;
		}catch(Exception e){
			LogPrinter.print("getWeekIndex exp:",e);
		}
		return ret;
	}
	/**
	 * Takes milliseconds, unlike calcBarChartValueX, and formats in the default time zone.
	 */
	private static String FormatTime(long tick){
		String ret="";
		try{
			Date curT=new Date(tick);
			SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd");
			ret=format.format(curT);
		}catch(Exception e){
			LogPrinter.print("FormatTime exp:",e);
		}
		return ret;
	}	
}
