/*
 * Holds one weekly trend chart for the home screen and moves it between three forms: the server's
 * JSON, in-memory lists, and a ContentValues row. parseJson reads the first entry of
 * result.trendList. It fills the label lists and hands the x and y point strings to
 * setBaseXDataList and setBaseYDataList, which build baseDataList once both are present. getMaps
 * flattens everything back to comma-joined strings for storage, and the String overloads of the
 * setters split those strings again when a row is read back.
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

/**
 * 首页显示周趋势数据结构
 */
public class Week_HomeBrokenLineChartModel extends BaseModel {
	private List<String> baseTitleYs = null;        // 反向顺序
	private List<String> baseTitleXs = null;
	private List<String> baseValueXs = null;
	
	/**
	 * Paired points built by setBaseDataList; entry i takes its tick from x entry i and its score
	 * from y entry i.
	 */
	private List<LineDataInfo> baseDataList = null;
	
	private String baseTitle = null;
	private String baseY1 = null;
	private String baseY2 = null;
	/**
	 * Raw comma-separated ticks and scores as last given; when set, the getters return them
	 * unchanged instead of rebuilding them from baseDataList.
	 */
	private String basePointXs = null;
	private String basePointYs = null;

	/**
	 * @return the baseTitleYs
	 */
	public List<String> getBaseTitleYs() {
		return baseTitleYs;
	}

	/**
	 * @param baseTitleYs the baseTitleYs to set
	 */
	public void setBaseTitleYs(List<String> baseTitleYs) {
		this.baseTitleYs = baseTitleYs;
	}
	
	/**
	 * Joins the labels with commas and gives "" for a null or empty list; a null label becomes the
	 * text "null" through String.valueOf.
	 */
	public String getBaseTitleYsString() {
		String ret = "";
		
		for(int i = 0; null != baseTitleYs && i < baseTitleYs.size(); i++) {
			if(i == 0) {
				ret = String.valueOf(baseTitleYs.get(i));
			} else {
				ret += "," + String.valueOf(baseTitleYs.get(i));
			}
		}
		return ret;
	}
	
	/**
	 * Splits a comma-joined string back into a new list. String.split drops trailing empty pieces
	 * and gives one empty piece for "", so an empty list stored as "" comes back as [""], and
	 * "a,b,," comes back as [a, b]. A null argument throws before the field is replaced, so the
	 * old list stays and the error is only logged.
	 */
	public void setBaseTitleYs(String values) {
		try {
			String[] list = values.split(",");
			this.baseTitleYs = new ArrayList<String>();
			for(int i = 0; i < list.length; i++) {
				this.baseTitleYs.add(list[i]);
			}
		} catch(Exception exp) {
			LogPrinter.print("setBaseTitleYs exp:", exp);
		}
	}

	/**
	 * @return the baseTitleXs
	 */
	public List<String> getBaseTitleXs() {
		return baseTitleXs;
	}

	/**
	 * @param baseTitleXs the baseTitleXs to set
	 */
	public void setBaseTitleXs(List<String> baseTitleXs) {
		this.baseTitleXs = baseTitleXs;
	}
	
	public String getBaseTitleXsString() {
		String ret = "";
		
		for(int i = 0; null != baseTitleXs && i < baseTitleXs.size(); i++) {
			if(i == 0) {
				ret = String.valueOf(baseTitleXs.get(i));
			} else {
				ret += "," + String.valueOf(baseTitleXs.get(i));
			}
		}
		return ret;
	}
	
	public void setBaseTitleXs(String values) {
		try {
			String[] list = values.split(",");
			this.baseTitleXs = new ArrayList<String>();
			for(int i = 0; i < list.length; i++) {
				this.baseTitleXs.add(list[i]);
			}
		} catch(Exception exp) {
			LogPrinter.print("setBaseTitleXs exp:", exp);
		}
	}

	/**
	 * @return the baseValueXs
	 */
	public List<String> getBaseValueXs() {
		return baseValueXs;
	}

	/**
	 * @param baseValueXs the baseValueXs to set
	 */
	public void setBaseValueXs(List<String> baseValueXs) {
		this.baseValueXs = baseValueXs;
	}
	
	public String getBaseValueXsString() {
		String ret = "";
		
		for(int i = 0; null != baseValueXs && i < baseValueXs.size(); i++) {
			if(i == 0) {
				ret = String.valueOf(baseValueXs.get(i));
			} else {
				ret += "," + String.valueOf(baseValueXs.get(i));
			}
		}
		return ret;
	}
	
	public void setBaseValueXs(String values) {
		try {
			String[] list = values.split(",");
			this.baseValueXs = new ArrayList<String>();
			for(int i = 0; i < list.length; i++) {
				this.baseValueXs.add(list[i]);
			}
		} catch(Exception exp) {
			LogPrinter.print("setBaseValueXs exp:", exp);
		}
	}

	/**
	 * @return the baseDataList
	 */
	public List<LineDataInfo> getBaseDataList() {
		return baseDataList;
	}

	/**
	 * @param baseDataList the baseDataList to set
	 */
	public void setBaseDataList(List<LineDataInfo> baseDataList) {
		this.baseDataList = baseDataList;
	}
	
	/**
	 * Either point setter may be called first: the list is built only once the other string is
	 * non-null, and every later call to either setter rebuilds it from both strings.
	 */
	public void setBaseXDataList(String xs) {
		this.basePointXs = xs;
		
		if(null != this.basePointYs) {
			setBaseDataList();
		}
	}
	
	public void setBaseYDataList(String ys) {
		this.basePointYs = ys;
		
		if(null != this.basePointXs) {
			setBaseDataList();
		}
	}

	/**
	 * Pairs the strings by index, driven by the x count: xs "10,20" and ys "5,7" give (10,5) and
	 * (20,7), and extra y values are ignored. If ys is shorter or a value fails to parse, the
	 * exception is logged and baseDataList keeps the points added before it, because the new list
	 * is assigned first. Scores go through Integer.parseInt, so a y value outside int range stops
	 * the loop at that point.
	 */
	private void setBaseDataList() {
		try {
			String[] tmpXs = this.basePointXs.split(",");
			String[] tmpYs = this.basePointYs.split(",");
			
			this.baseDataList = new ArrayList<LineDataInfo>();
			LineDataInfo info = null;
			for(int i = 0; i < tmpXs.length; i++) {
				info = new LineDataInfo();
				info.tick = Long.parseLong(tmpXs[i]);
				info.score = Integer.parseInt(tmpYs[i]);
				this.baseDataList.add(info);
			}
		} catch(Exception exp) {
			LogPrinter.print("setBaseDataList exp:", exp);
		}
	}
	
	/**
	 * Returns the raw string when it is set. Otherwise it rebuilds the string from the ticks in
	 * baseDataList, or gives "" when that is not set either.
	 */
	public String getBaseXDataList() {
		String ret = null;
		
		if(null != this.basePointXs) {
			ret = this.basePointXs;
		} else {
			ret = "";

			for(int i = 0; null != this.baseDataList && i < this.baseDataList.size(); i++) {
				if(i == 0) {
					ret = String.valueOf(this.baseDataList.get(i).tick);
				} else {
					ret += "," + String.valueOf(this.baseDataList.get(i).tick);
				}
			}
		}

		return ret;
	}
	
	/**
	 * Mirrors getBaseXDataList for scores: the raw y string wins, otherwise the scores in
	 * baseDataList are joined, otherwise the result is "".
	 */
	public String getBaseYDataList() {
		String ret = null;
		
		if(null != this.basePointYs) {
			ret = this.basePointYs;
		} else {
			ret = "";

			for(int i = 0; null != this.baseDataList && i < this.baseDataList.size(); i++) {
				if(i == 0) {
					ret = String.valueOf(this.baseDataList.get(i).score);
				} else {
					ret += "," + String.valueOf(this.baseDataList.get(i).score);
				}
			}
		}

		return ret;
	}

	/**
	 * @return the baseTitle
	 */
	public String getBaseTitle() {
		return baseTitle;
	}

	/**
	 * @param baseTitle the baseTitle to set
	 */
	public void setBaseTitle(String baseTitle) {
		this.baseTitle = baseTitle;
	}

	/**
	 * @return the baseY1
	 */
	public String getBaseY1() {
		return baseY1;
	}

	/**
	 * @param baseY1 the baseY1 to set
	 */
	public void setBaseY1(String baseY1) {
		this.baseY1 = baseY1;
	}

	/**
	 * @return the baseY2
	 */
	public String getBaseY2() {
		return baseY2;
	}

	/**
	 * @param baseY2 the baseY2 to set
	 */
	public void setBaseY2(String baseY2) {
		this.baseY2 = baseY2;
	}
	
	/**
	 * Builds one storage row keyed by rptId; rptTime is not declared in this class. The two point
	 * columns prefer the raw strings, so a model filled only through setBaseDataList still stores
	 * its points, rebuilt from the list.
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
		
		return cv;
	}

	/**
	 * Returns null when the text is not a JSON object, when result or trendList is absent, or when
	 * any key read with a get method is missing or has the wrong type. An empty trendList gives a
	 * model with every field still null.
	 */
	public static Week_HomeBrokenLineChartModel parseJson(String jsonStr) {
		JSONTokener jsonParser = null;
		
		try {
			Week_HomeBrokenLineChartModel info = new Week_HomeBrokenLineChartModel();
			jsonParser = new JSONTokener(jsonStr);
			
			JSONObject jsonObj = (JSONObject)jsonParser.nextValue();
			JSONObject strObj = jsonObj.getJSONObject("result");
			JSONArray array = strObj.getJSONArray("trendList");
			
			// only the first trend entry is used
			for(int i = 0; i < array.length(); i++) {
				JSONObject itemObj = array.getJSONObject(i);

				JSONArray ylblArray = itemObj.getJSONArray("ylabels");
				List<String> ylabels = new ArrayList<String>();
				// Labels are stored last to first, so JSON ["100","50","0"] becomes [0, 50, 100].
				// This is the reverse order noted on baseTitleYs.
				for(int j = ylblArray.length() - 1; j >= 0; j--) {
					ylabels.add(ylblArray.getString(j));
				}
				info.setBaseTitleYs(ylabels);

				JSONArray xlblArray = itemObj.getJSONArray("xlabels");
				List<String> xlabels = new ArrayList<String>();
				for(int j = 0; j < xlblArray.length(); j++) {
					xlabels.add(xlblArray.getString(j));
				}
				info.setBaseTitleXs(xlabels);
				
				JSONArray xvArray = itemObj.getJSONArray("xvalue");
				List<String> xvs = new ArrayList<String>();
				String fmtStr;
				for(int j = 0; j < xvArray.length(); j++) {
					// xvalue holds seconds, and multiplying by 1000L gives milliseconds before
					// formatting, so 86400 becomes 86400000 and is then formatted with the
					// yyyy-MM-dd pattern.
					fmtStr = TimeUtil.getDateFormat(xvArray.getLong(j) * 1000L, "yyyy-MM-dd");
					xvs.add(fmtStr);
				}
				info.setBaseValueXs(xvs);
				
				// Ticks are rebuilt as a comma string rather than a list so that they go through
				// setBaseXDataList, which keeps the raw string for getMaps.
				JSONArray xArray = itemObj.getJSONArray("xdatas");
				String value = "";
				for(int x = 0; x < xArray.length(); x++) {
					if(x == 0) {
						value = String.valueOf(xArray.getLong(x));
					} else {
						value += "," + String.valueOf(xArray.getLong(x));
					}
				}
				info.setBaseXDataList(value);

				JSONArray yArray = itemObj.getJSONArray("ydatas");
				value = "";
				for(int y = 0; y < yArray.length(); y++) {
					if(y == 0) {
						value = String.valueOf(yArray.getLong(y));
					} else {
						value += "," + String.valueOf(yArray.getLong(y));
					}
				}
				// Setting y after x is what builds baseDataList, because basePointXs is already
				// non-null at this point.
				info.setBaseYDataList(value);
				
				// Title, ytitle and yunit must exist as keys, or getString throws and the whole
				// parse returns null; only a value that ValueCheck.isNull accepts falls back to
				// the built-in text.
				value = itemObj.getString("Title");
				if(!ValueCheck.isNull(value)) {
					info.setBaseTitle(value);
				} else {
					info.setBaseTitle("周健康指数变化趋势");
				}
				
				value = itemObj.getString("ytitle");
				if(!ValueCheck.isNull(value)) {
					info.setBaseY1(value);
				} else {
					info.setBaseY1("指数");
				}

				value = itemObj.getString("yunit");
				if(!ValueCheck.isNull(value)) {
					info.setBaseY2(value);
				} else {
					info.setBaseY2("(分)");
				}

				break;
			}
			
			return info;
		} catch(Exception exp) {
			LogPrinter.print("Week_HomeBrokenLineChartModel parseJson exp:", exp);
		}
		
		return null;
	}
}
