/*
 * Holds the data for one trend line chart (axis labels, x values, plotted points, titles, time
 * span) and moves it between a JSON response, comma-joined strings and ContentValues. parseJson
 * reads the first item of result.trendList into a new instance through the setters. getMaps
 * flattens the instance into one row with each list joined by commas. The string setters do the
 * reverse, splitting comma-joined text back into lists. Points come from two raw strings,
 * basePointXs and basePointYs, and become LineDataInfo entries only once both have been set.
 */
package com.ralvaria.xinxiao.model.doctor;

import android.content.ContentValues;

import com.ralvaria.xinxiao.comm.LineDataInfo;
import com.ralvaria.xinxiao.model.BaseModel;
import com.ralvaria.xinxiao.util.LogPrinter;
import com.ralvaria.xinxiao.util.TimeUtil;
import com.ralvaria.xinxiao.util.ValueCheck;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Quarter_HomeTrendChart extends BaseModel {

	private List<String> baseTitleYs=null;		//定义左边Y轴底部刻度标题，从低到高排
	private List<String> baseTitleXs=null;		//定义下面X轴底部刻度标题，从左到右排
	private List<String> baseValueXs=null;		//定义下面X轴对应的VALUE列表标题，从左到右排
	private List<LineDataInfo> baseDataList=null;	//数据
	private String baseTitle=null;		//Title	
	private String baseY1=null;		//YTitle
	private String baseY2=null;		//Yunit
	/**
	 * Raw comma-joined point ticks, kept as given so getBaseXDataList can return them unchanged.
	 */
	private String basePointXs=null;
	private String basePointYs=null;
	private long   startTick=0;
	private long   endTick=0;
	
	public List<String> getBaseTitleYs() {
		return baseTitleYs;
	}
	public void setBaseTitleYs(List<String> baseTitleYs) {
		this.baseTitleYs = baseTitleYs;
	}
	/**
	 * Joins the labels with commas, for example [60, 80, 100] gives "60,80,100"; an empty list
	 * gives "", and a null list throws NullPointerException.
	 */
	public String getBaseTitleYsString(){
		String ret="";
		for(int i=0;i<baseTitleYs.size();i++){
			if(i==0){
				ret=String.valueOf(baseTitleYs.get(i));
			}else{
				ret=ret+","+String.valueOf(baseTitleYs.get(i));
			}
		}
		return ret;
	}
	
	/**
	 * Splits on commas. String.split drops trailing empty parts, so "a,b," gives [a, b], and ""
	 * gives one empty label. A null argument is caught and logged, and the old list is kept.
	 */
	public void setBaseTitleYs(String values) {
		try {
			String[] list = values.split(",");
			baseTitleYs = new ArrayList<String>();
			for (int i = 0; i < list.length; i++) {
				baseTitleYs.add(list[i]);
			}
		} catch (Exception e) {
			LogPrinter.print("setBaseTitleYs exp:",e);
		}
	}
	public List<String> getBaseTitleXs() {
		return baseTitleXs;
	}
	public void setBaseTitleXs(List<String> baseTitleXs) {
		this.baseTitleXs = baseTitleXs;
	}
	public String getBaseTitleXsString(){
		String ret="";
		for(int i=0;i<baseTitleXs.size();i++){
			if(i==0){
				ret=String.valueOf(baseTitleXs.get(i));
			}else{
				ret=ret+","+String.valueOf(baseTitleXs.get(i));
			}
		}
		return ret;
	}

	public void setBaseTitleXs(String values) {
		try {
			String[] list = values.split(",");
			baseTitleXs = new ArrayList<String>();
			for (int i = 0; i < list.length; i++) {
				baseTitleXs.add(list[i]);
			}
		} catch (Exception e) {
			LogPrinter.print("setBaseTitleXs exp:",e);
		}
	}

	public List<String> getBaseValueXs() {
		return baseValueXs;
	}
	public void setBaseValueXs(List<String> baseValueXs) {
		this.baseValueXs = baseValueXs;
	}
	public String getBaseValueXsString(){
		String ret="";
		for(int i=0;i<baseValueXs.size();i++){
			if(i==0){
				ret=String.valueOf(baseValueXs.get(i));
			}else{
				ret=ret+","+String.valueOf(baseValueXs.get(i));
			}
		}
		return ret;
	}
	public void setBaseValueXs(String values) {
		try {
			String[] list = values.split(",");
			baseValueXs = new ArrayList<String>();
			for (int i = 0; i < list.length; i++) {
				baseValueXs.add(list[i]);
			}
		} catch (Exception e) {
			LogPrinter.print("setBaseValueXs exp:",e);
		}
	}
	public List<LineDataInfo> getBaseDataList() {
		return baseDataList;
	}
	public void setBaseDataList(List<LineDataInfo> baseDataList) {
		this.baseDataList = baseDataList;
	}
	/**
	 * The setters for X and Y may be called in either order; whichever comes second builds
	 * baseDataList. A later call to either rebuilds it from both raw strings.
	 */
	public void setBaseXDataList(String xs){
		basePointXs=xs;
		if(basePointYs!=null){
			setBaseDataList();
		}
	}
	public void setBaseYDataList(String ys){
		basePointYs=ys;
		if(basePointXs!=null){
			setBaseDataList();
		}
	}
	/**
	 * Pairs the X and Y strings by position. For example, "1000,2000" and "80,90" give (tick 1000,
	 * score 80) and (tick 2000, score 90). The list is replaced before the loop. If Y is shorter
	 * than X or a value does not parse, the exception is logged and only the entries added so far
	 * remain.
	 */
	private void setBaseDataList(){
		try{
			String[] tmpXs=basePointXs.split(",");
			String[] tmpYs=basePointYs.split(",");
			
			baseDataList=new ArrayList<LineDataInfo>();
			for(int i=0;i<tmpXs.length;i++){
				LineDataInfo info=new LineDataInfo();
				// Ticks are parsed as long and scores as int. parseJson fills Y with long values,
				// so a Y value outside int range fails here.
				info.tick=Long.parseLong(tmpXs[i]);
				info.score=Integer.parseInt(tmpYs[i]);
				 baseDataList.add(info);
			}
			 
		}catch(Exception e){
			LogPrinter.print("setBaseDataList exp:",e);
		}
	}
	/**
	 * Returns the raw X string when one was set. Otherwise it joins the ticks of a list given
	 * through setBaseDataList(List). If both are null, it throws NullPointerException.
	 */
	public String getBaseXDataList(){
		String ret="";
		if(basePointXs!=null){
			ret=basePointXs;
		}else{
			for(int i=0;i<baseDataList.size();i++){
				if(i==0){
					ret=String.valueOf(baseDataList.get(i).tick);
				}else{
					ret=ret+","+String.valueOf(baseDataList.get(i).tick);
				}
			}
		}
		return ret;
	}
	public String getBaseYDataList(){
		String ret="";
		
		if(basePointYs!=null){
			ret=basePointYs;
		}else{
			for(int i=0;i<baseDataList.size();i++){
				if(i==0){
					ret=String.valueOf(baseDataList.get(i).score);
				}else{
					ret=ret+","+String.valueOf(baseDataList.get(i).score);
				}
			}
		}
		return ret;
	}
	
	public String getBaseTitle() {
		return baseTitle;
	}
	public void setBaseTitle(String baseTitle) {
		this.baseTitle = baseTitle;
	}
	public String getBaseY1() {
		return baseY1;
	}
	public void setBaseY1(String baseY1) {
		this.baseY1 = baseY1;
	}
	public String getBaseY2() {
		return baseY2;
	}
	public void setBaseY2(String baseY2) {
		this.baseY2 = baseY2;
	}
	public long getStartTick() {
		return startTick;
	}
	public void setStartTick(long startTick) {
		this.startTick = startTick;
	}
	public long getEndTick() {
		return endTick;
	}
	public void setEndTick(long endTick) {
		this.endTick = endTick;
	}
	/**
	 * Builds one row keyed by column name. rptTime is not declared in this class and is used as it
	 * stands. The string getters need their lists to be set, or a NullPointerException is thrown.
	 */
	public ContentValues getMaps(String rptId) {
		ContentValues cv = new ContentValues();
		cv.put("rptid", rptId);
		cv.put("rpttime", rptTime);
		cv.put("baseTitleYs", getBaseTitleYsString());
		cv.put("baseTitleXs", getBaseTitleXsString());
		cv.put("baseValueXs", getBaseValueXsString());
		cv.put("basePointXs", getBaseXDataList());
		cv.put("basePointYs", getBaseYDataList());
		cv.put("baseTitle", baseTitle);
		cv.put("baseY1", baseY1);
		cv.put("baseY2", baseY2);
		cv.put("startTick", startTick);
		cv.put("endTick", endTick);
		return cv;
	}
	
	/**
	 * Any missing key, wrong type or bad structure is caught and logged, and the method returns
	 * null. If trendList is empty, the result is an instance whose fields are all unset.
	 */
	public static Quarter_HomeTrendChart parseJson(String jsonStr) {
		try {
			Quarter_HomeTrendChart info = new Quarter_HomeTrendChart();

			JSONTokener jsonParser = new JSONTokener(jsonStr);
			// 此时还未读取任何json文本，直接读取就是一个JSONObject对象
			// 如果此时的读取顺序不对，会报错
			// 要想获得里面的东西，就要一层层地剥开
			JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
			JSONObject strObj = jsonObj.getJSONObject("result");
			JSONArray array = strObj.getJSONArray("trendList");

			// 只处理第一个子节点
			for (int i = 0; i < array.length(); i++) {
				// 获得子节点
				JSONObject itemObj = array.getJSONObject(i);
				
				JSONArray ylblArray = itemObj.getJSONArray("ylabels");
				List<String> ylabels = new ArrayList<String>();
				// Reads the y labels from last to first, so that baseTitleYs runs from low to
				// high. For example, JSON ["100","80","60"] is stored as 60,80,100.
				for (int index = ylblArray.length()-1; index >= 0; index--) {
					ylabels.add(ylblArray.getString(index));
				}
				info.setBaseTitleYs(ylabels);
				
				JSONArray xlblArray = itemObj.getJSONArray("xlabels");
				List<String> xlabels = new ArrayList<String>();
				for (int index = 0; index < xlblArray.length(); index++) {
					xlabels.add(xlblArray.getString(index));
				}
				info.setBaseTitleXs(xlabels);
				
				JSONArray xvArray = itemObj.getJSONArray("xvalue");
				List<String> xvs = new ArrayList<String>();
				for (int index = 0; index < xvArray.length(); index++) {
					// Each x value must be a number. It is read as long and stored as its decimal
					// text.
					xvs.add(String.valueOf(xvArray.getLong(index)));
				}
				info.setBaseValueXs(xvs);
				
				long  startTick=0,endTick=0;
				JSONArray xArray = itemObj.getJSONArray("xdatas");
				String str="";
				for(int xi=0;xi<xArray.length();xi++){
					if(xi==0){
						str=String.valueOf(xArray.getLong(xi));
						// Only the first xdatas value sets the start and end ticks, through
						// TimeUtil. If xdatas is empty, both ticks stay 0.
						startTick=TimeUtil.getYearStartTick(xArray.getLong(xi));
						endTick=TimeUtil.getYearEndTick(xArray.getLong(xi));
					}else{
						str=str+","+String.valueOf(xArray.getLong(xi));
					}
				}
				// X is set before Y, so the call at 295 is the one that builds baseDataList.
				info.setBaseXDataList(str);
				
				JSONArray yArray = itemObj.getJSONArray("ydatas");
				str="";
				for(int yi=0;yi<yArray.length();yi++){
					if(yi==0){
						str=String.valueOf(yArray.getLong(yi));
					}else{
						str=str+","+String.valueOf(yArray.getLong(yi));
					}
				}
				info.setBaseYDataList(str);
				
				// getString throws if the key is missing, so only a value that is present but that
				// ValueCheck.isNull accepts falls back to the default text.
				str = itemObj.getString("Title");
				if(!ValueCheck.isNull(str)){
					info.setBaseTitle(str);
				}else{
					info.setBaseTitle("健康指数变化趋势图");
				}
				
				str = itemObj.getString("ytitle");
				if(!ValueCheck.isNull(str)){
					info.setBaseY1(str);
				}else{
					info.setBaseY1("每周的平均健康指数值");
				}
				
				str = itemObj.getString("yunit");
				if(!ValueCheck.isNull(str)){
					info.setBaseY2(str);
				}else{
					info.setBaseY2("(分)");
				}
				info.setStartTick(startTick);
				info.setEndTick(endTick);
			
				// The loop stops after the first trendList item, so any later items are ignored.
				break;
				
			}
			return info;
		} catch (Exception e) {
			LogPrinter.print("Quarter_HomeTrendChart parseJson exp:",e);
		}
		return null;
	}


}
