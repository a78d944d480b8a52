/*
 * Holds one HRV trend chart: y-axis labels, y-axis tick values, series of (tick, score) points, a
 * normal range and alert bounds. Data comes either from a JSON object through parseJson or from
 * the string setters, which parse the x and y point strings into series once both are present.
 * getMaps turns the model back into ContentValues for storage, and the point strings it writes
 * come from the raw strings when they are held.
 */
package com.ralvaria.xinxiao.model.doctor;

import android.content.ContentValues;

import com.ralvaria.xinxiao.comm.LineDataInfoHrv;
import com.ralvaria.xinxiao.model.BaseModel;
import com.ralvaria.xinxiao.util.LogPrinter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SingleRpt_HrvModel extends BaseModel {
	private List<String> titleYs=null;
	private float[] vauleUnitYs=null;
	
	/**以逗号隔开，每组数据以-隔开*/
	private List<List<LineDataInfoHrv>> dataList=null;
	/**
	 * Raw point strings as received; getXDataList and getYDataList return these unchanged instead
	 * of rebuilding from dataList.
	 */
	private String pointXs=null;
	private String pointYs=null;
	private long normalstart;
	private long normalend;
	private long maxalert;
	private long minalert;
	
	/**
	 * Parsing waits until the y string is also set, so the two setters may be called in either
	 * order; setting one again re-parses with the other's stored value.
	 */
	public void setXDataList(String xdatas)
	{
		pointXs=xdatas;
		if(pointYs!=null)
			setDataList();
	}
	public void setYDataList(String ydatas)
	{
		pointYs=ydatas;
		if(pointXs!=null)
			setDataList();
	}
	/**
	 * Splits both strings on "-" into series and each series on "," into points, pairing entries
	 * by index: x "1,2-3" with y "5,6-7" gives [[(1,5),(2,6)],[(3,7)]]. A bad number, or a y
	 * string with fewer series or points than x, throws; the exception is only logged, and
	 * dataList keeps whatever series were added before the failure.
	 */
	private void setDataList()
	{
		try
		{
			String[] tmpXs=pointXs.split("-");
			String[] tmpYs=pointYs.split("-");
			dataList=new ArrayList<List<LineDataInfoHrv>>();
			for(int i=0;i<tmpXs.length;i++)
			{
				String[] listXs=tmpXs[i].split(",");
				String[] listYs=tmpYs[i].split(",");
				
				List<LineDataInfoHrv> curItems=new ArrayList<LineDataInfoHrv>();
				for(int j=0;j<listXs.length;j++)
				{
					LineDataInfoHrv info=new LineDataInfoHrv();
					info.tick=Long.parseLong(listXs[j]);
					info.score=Float.parseFloat(listYs[j]);
					curItems.add(info);
				}
				
				dataList.add(curItems);
			}
		}catch(Exception exp)
		{
			LogPrinter.print("setDataList exp:",exp);
		}
	}
	
	public long getMaxalert() {
		return maxalert;
	}
	public void setMaxalert(long maxalert) {
		this.maxalert = maxalert;
	}
	public long getMinalert() {
		return minalert;
	}
	public void setMinalert(long minalert) {
		this.minalert = minalert;
	}
	public float[] getVauleUnitYs() {
		return vauleUnitYs;
	}
	public long getNormalstart() {
		return normalstart;
	}
	public void setNormalstart(long normalstart) {
		this.normalstart = normalstart;
	}
	public long getNormalend() {
		return normalend;
	}
	public void setNormalend(long normalend) {
		this.normalend = normalend;
	}
	public void setVauleUnitYs(float[] vauleUnitYs) {
		this.vauleUnitYs = vauleUnitYs;
	}
	/**
	 * Parses comma-separated floats, so "0,50,100" gives {0,50,100}. If an entry fails to parse,
	 * the new array stays in place with later slots left at zero.
	 */
	public void setVauleUnitYs(String vauleUnitYs) {
		try{
			String[] arrs=vauleUnitYs.split(",");
			this.vauleUnitYs = new float[arrs.length];
			for(int i=0;i<arrs.length;i++)
				this.vauleUnitYs[i]=Float.parseFloat(arrs[i]);
		}catch(Exception exp)
		{
			LogPrinter.print("setVauleUnitYs exp:",exp);
		}
	}
	public List<String> getTitleYs() {
		return titleYs;
	}
	public void setTitleYs(List<String> titleYs) {
		this.titleYs = titleYs;
	}
	public void setTitleYs(String titleYs) {
		try{
			String[] list=titleYs.split(",");
			this.titleYs = new ArrayList<String>();
			for(int i=0;i<list.length;i++)
				this.titleYs.add(list[i]);
		}catch(Exception exp)
		{
			LogPrinter.print("setTitleYs exp:",exp);
		}
	}
	
	public List<List<LineDataInfoHrv>> getDataList() {
		return dataList;
	}
	
	/**
	 * Only the setter assigns modelType; neither parseJson nor getMaps touches it.
	 */
	public static enum ModelType{
		HEARTLOAD
		, LFHF
		, SDNN
		, HEARTRATE
		, HEARTAVG, ULF, VLF
	}
	
	private ModelType modelType;
	public ModelType getModelType() {
		return modelType;
	}
	public void setModelType(ModelType modelType) {
		this.modelType = modelType;
	}
	
	/**
	 * Joins the tick values with commas; an empty array yields "".
	 */
	public String getVauleUnitYsString() {
		String ret="";
		for(int i=0;i<vauleUnitYs.length;i++)
		{
			if(i==0)
			{
				ret=String.valueOf(vauleUnitYs[i]);
			}else{
				ret+=","+vauleUnitYs[i];
			}
		}
		
		return ret;
	}
	
	public String getTitleYsString() {
		String ret="";
		for(int i=0;i<titleYs.size();i++)
		{
			if(i==0)
			{
				ret=titleYs.get(i);
			}else{
				ret+=","+titleYs.get(i);
			}
		}
		
		return ret;
	}
	/**
	 * Without a raw string, ticks are joined with commas, and "-" is appended before each series
	 * after the first.
	 */
	public String getXDataList()
	{
		if(pointXs!=null)
			return pointXs;
		
		String ret="";
		for(int i=0;i<dataList.size();i++)
		{
			if(i>0)
			{
				ret+="-";
			}
			
			for(int j=0;j<dataList.get(i).size();j++)
			{
				if(i==0&&j==0)
				{
					ret=String.valueOf(dataList.get(i).get(j).tick);
				}else{
					ret+=","+String.valueOf(dataList.get(i).get(j).tick);
				}
			}
		}
		return ret;
	}
	public String getYDataList()
	{
		if(pointYs!=null)
			return pointYs;
		
		String ret="";
		for(int i=0;i<dataList.size();i++)
		{
			if(i>0)
			{
				ret+="-";
			}
			
			for(int j=0;j<dataList.get(i).size();j++)
			{
				if(i==0&&j==0)
				{
					ret=String.valueOf(dataList.get(i).get(j).score);
				}else{
					ret+=","+String.valueOf(dataList.get(i).get(j).score);
				}
			}
		}
		return ret;
	}
	/**
	 * Only rptid, the normal range, the axis data and the points are written; the alert bounds and
	 * model type are left out.
	 */
	public ContentValues getMaps(String rptid)
	{
		ContentValues cv = new ContentValues();
		cv.put("rptid", rptid);
		cv.put("normalstart",normalstart);
		cv.put("normalend",normalend);
		
		cv.put("vauleUnitYs",getVauleUnitYsString());
		cv.put("titleYs",getTitleYsString());
		cv.put("pointXs",getXDataList());
		cv.put("pointYs",getYDataList());
		return cv;
	}
	
	public static SingleRpt_HrvModel parseJson(JSONObject jsonStr) throws JSONException
	{
		SingleRpt_HrvModel info=new SingleRpt_HrvModel();
		fillFromJson(info, jsonStr);
		return info;
	}
	
	private static void fillFromJson(SingleRpt_HrvModel info,JSONObject trendObj) throws JSONException
	{

		// Labels are stored in reverse JSON order: ["a","b","c"] becomes [c,b,a].
		JSONArray ylblArray = trendObj.getJSONArray("ylabels");
		List<String> ylabels = new ArrayList<String>();
		for(int i=ylblArray.length()-1;i>=0;i--){
			ylabels.add(ylblArray.getString(i));
		}
		info.setTitleYs(ylabels);

		JSONArray ylvArray = trendObj.getJSONArray("yvalue");
		// Values are reversed the same way, so [0,50,100] becomes {100,50,0} and stays aligned
		// with the reversed labels.
		float[] yvalue = new float[ylvArray.length()];
		for(int i=0;i<ylvArray.length();i++){
			yvalue[ylvArray.length()-i-1] = (float) ylvArray.getDouble(i);
		}
		info.setVauleUnitYs(yvalue);

		// The xdatas entries are joined with commas into one string before being handed to the
		// string setter.
		JSONArray xArray = trendObj.getJSONArray("xdatas");
		String values="";
		for(int i=0;i<xArray.length();i++){
			if(i==0)
			{
				values=xArray.getString(i);
			}else
			{
				values+=","+xArray.getString(i);
			}
		}
		info.setXDataList(values);
		
		JSONArray yArray = trendObj.getJSONArray("ydatas");
		values="";
		for(int i=0;i<yArray.length();i++){
			if(i==0)
			{
				values=yArray.getString(i);
			}else
			{
				values+=","+yArray.getString(i);
			}
		}
		// Setting y after x is what triggers parsing into dataList here.
		info.setYDataList(values);
		
		// Each bound is read with getInt and widened to long; a missing key throws JSONException.
		long n = trendObj.getInt("normalstart");
		info.setNormalstart(n);
		n = trendObj.getInt("normalend");
		info.setNormalend(n);
		n = trendObj.getInt("maxalert");
		info.setMaxalert(n);
		n = trendObj.getInt("minalert");
		info.setMinalert(n);
	}
}
