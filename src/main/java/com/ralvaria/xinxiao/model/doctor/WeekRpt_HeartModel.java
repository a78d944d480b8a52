/*
 * Holds a weekly heart report made of three chart sections plus HRV series. The sections are base
 * rate, peak rate range and out-of-range counts. The model is filled either by parseJson from a
 * server reply or by the string setters from stored columns, and getMaps flattens it back into
 * ContentValues. Each label list can be set as a List or as one comma-joined string, and the
 * string getters join it again with commas, so a stored row round-trips through the same split and
 * join. Point series are kept both as raw comma strings and as parsed item lists, and the raw
 * string wins in the getters when it is present.
 */
package com.ralvaria.xinxiao.model.doctor;

import android.content.ContentValues;

import com.ralvaria.xinxiao.comm.LineDataInfo;
import com.ralvaria.xinxiao.comm.WeekBreathDataInfo;
import com.ralvaria.xinxiao.model.BaseModel;
import com.ralvaria.xinxiao.util.LogPrinter;
import com.ralvaria.xinxiao.util.TimeUtil;
import com.ralvaria.xinxiao.util.ValueCheck;
import com.ralvaria.xinxiao.view.WeekHRVView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class WeekRpt_HeartModel extends BaseModel {

	/**
	 * Base-rate chart axes: Y labels (stored in the reversed order parseJson builds), X labels,
	 * and X values as yyyy-MM-dd strings.
	 */
	private List<String> baseTitleYs = null;
	private List<String> baseTitleXs = null;
	private List<String> baseValueXs = null;
	/**
	 * Parsed base points, each pairing a tick from basePointXs with the score at the same index in
	 * basePointYs.
	 */
	private List<LineDataInfo> baseDataList = null;
	private String baseTitle = null;
	private String baseY1 = null;
	private String baseY2 = null;
	private String baseComment = null;
	/**
	 * Raw comma-joined base ticks and scores; a non-null value means the string was set, and the
	 * getters then return it verbatim instead of rebuilding it from baseDataList.
	 */
	private String basePointXs = null;
	private String basePointYs = null;

	private List<String> maxTitleYs = null;
	private List<String> maxTitleXs = null;
	private List<String> maxValueXs = null;
	/**
	 * Peak-rate points, each with a tick and a min/max pair, set either directly from peekpoints
	 * in parseJson or rebuilt from the three raw strings below.
	 */
	private List<WeekBreathDataInfo> maxDataList = null;
	private String maxTitle = null;
	private String maxY1 = null;
	private String maxY2 = null;
	private String maxComment = null;
	private String maxRemark = null;
	private String maxPointXs = null;
	/**
	 * maxPointYsU feeds minScore and maxPointYsD feeds maxScore when the list is rebuilt, so each
	 * getter gives back the same column it came from.
	 */
	private String maxPointYsU = null;
	private String maxPointYsD = null;
	/**
	 * Range bounds read from normalstart/normalend; they stay 0 until set and are written as
	 * integer columns by getMaps.
	 */
	private int maxNormalStart = 0;
	private int maxNormalEnd = 0;

	private List<String> abnTitleYs = null;
	private List<String> abnTitleXs = null;
	private List<String> abnValueXs = null;
	/**
	 * Out-of-range count points, built from abnPointXs and abnPointYs exactly as the base points
	 * are built.
	 */
	private List<LineDataInfo> abnDataList = null;
	private String abnTitle = null;
	private String abnY1 = null;
	private String abnY2 = null;
	private String abnComment = null;
	private String abnPointXs = null;
	private String abnPointYs = null;

	/**
	 * HRV rows; every field of a row keeps the raw token from its comma string and is not parsed
	 * to a number.
	 */
	private List<WeekHRVView.WeekHrvInfo> hrvDataList = null;
	/**
	 * Raw HRV comma strings; the row list is rebuilt only once all six are non-null, and the row
	 * count follows hrvSdnns.
	 */
	private String hrvSdnns = null;
	private String hrvSdnnis = null;
	private String hrvSdanns1 = null;
	private String hrvSdanns2 = null;
	private String hrvRmssds = null;
	private String hrvPnn50s = null;

	/**
	 * @return the baseTitleYs
	 */
	public List<String> getBaseTitleYs() {
		return baseTitleYs;
	}

	/**
	 * @param baseTitleYs
	 *            the baseTitleYs to set
	 */
	public void setBaseTitleYs(List<String> baseTitleYs) {
		this.baseTitleYs = baseTitleYs;
	}
	
	/**
	 * Joins baseTitleYs with commas and no spaces, e.g. ["100","80"] gives "100,80"; an empty list
	 * gives "", and a null list throws NullPointerException, which neither this method nor getMaps
	 * catches.
	 */
	public String getBaseTitleYsString() {
		String ret = "";
		for (int i=0; i<baseTitleYs.size(); i++)
		{
			if (0 == i)
				ret = String.valueOf(baseTitleYs.get(i));
			else
				ret += "," + String.valueOf(baseTitleYs.get(i));
		}
		return ret;
	}
	
	/**
	 * Splits on commas into a new list, so setBaseTitleYs(getBaseTitleYsString()) restores the
	 * list. String.split drops trailing empties: "a,b," gives [a,b], while "" gives one empty
	 * entry. On null input the split throws before the field is assigned, so the old list stays
	 * and the error is only logged.
	 */
	public void setBaseTitleYs(String values) {
		try {
			String[] list = values.split(",");
			this.baseTitleYs = new ArrayList<String>();
			for(int i=0;i<list.length;i++)
			{
				baseTitleYs.add(list[i]);
			}
		}catch (Exception e){
			LogPrinter.print("setBaseTitleYs exp:", e);
		}
	}

	/**
	 * @return the baseTitleXs
	 */
	public List<String> getBaseTitleXs() {
		return baseTitleXs;
	}

	/**
	 * @param baseTitleXs
	 *            the baseTitleXs to set
	 */
	public void setBaseTitleXs(List<String> baseTitleXs) {
		this.baseTitleXs = baseTitleXs;
	}
	
	/**
	 * Same join as getBaseTitleYsString, applied to the X labels.
	 */
	public String getBaseTitleXsString() {
		String ret = "";
		for (int i=0; i<baseTitleXs.size(); i++)
		{
			if (0 == i)
				ret = String.valueOf(baseTitleXs.get(i));
			else
				ret += "," + String.valueOf(baseTitleXs.get(i));
		}
		return ret;
	}
	
	/**
	 * Same split rules as setBaseTitleYs(String), including keeping the old list when the input is
	 * null.
	 */
	public void setBaseTitleXs(String values) {
		try {
			String[] list = values.split(",");
			this.baseTitleXs = new ArrayList<String>();
			for(int i=0;i<list.length;i++)
			{
				baseTitleXs.add(list[i]);
			}
		}catch (Exception e){
			LogPrinter.print("setBaseTitleXs exp:", e);
		}
	}

	/**
	 * @return the baseValueXs
	 */
	public List<String> getBaseValueXs() {
		return baseValueXs;
	}

	/**
	 * @param baseValueXs
	 *            the baseValueXs to set
	 */
	public void setBaseValueXs(List<String> baseValueXs) {
		this.baseValueXs = baseValueXs;
	}
	
	/**
	 * Joins the formatted date strings; with a null list this throws just as the label joins do.
	 */
	public String getBaseValueXsString() {
		String ret = "";
		for (int i=0; i<baseValueXs.size(); i++)
		{
			if (0 == i)
				ret = String.valueOf(baseValueXs.get(i));
			else
				ret += "," + String.valueOf(baseValueXs.get(i));
		}
		return ret;
	}
	
	public void setBaseValueXs(String values) {
		try {
			String[] list = values.split(",");
			this.baseValueXs = new ArrayList<String>();
			for(int i=0;i<list.length;i++)
			{
				baseValueXs.add(list[i]);
			}
		}catch (Exception e){
			LogPrinter.print("setBaseValueXs exp:", e);
		}
	}

	/**
	 * @return the baseDataList
	 */
	public List<LineDataInfo> getBaseDataList() {
		return baseDataList;
	}

	/**
	 * @param baseDataList
	 *            the baseDataList to set
	 */
	public void setBaseDataList(List<LineDataInfo> baseDataList) {
		this.baseDataList = baseDataList;
	}
	
	/**
	 * Stores the raw tick string and rebuilds baseDataList only if the score string is already
	 * present. Calling the two setters in either order gives one build after the second call, and
	 * each later call rebuilds again.
	 */
	public void setBaseXDataList(String xs) {
		basePointXs = xs;
		if (null != basePointYs) {
			setBaseDataList();
		}
	}
	
	/**
	 * Counterpart of setBaseXDataList; whichever of the two strings arrives second triggers the
	 * build.
	 */
	public void setBaseYDataList(String ys) {
		basePointYs = ys;
		if (null != basePointXs) {
			setBaseDataList();
		}
	}
	
	/**
	 * Pairs ticks and scores by index, looping over the tick count. The list is replaced before
	 * parsing, so a bad token leaves only the pairs parsed before it: "1,2" with "70,x" keeps one
	 * item. An empty tick string yields an empty list because "" fails Long.parseLong. Scores past
	 * the tick count are ignored, fewer scores end the loop at the first missing index, and every
	 * score must fit an int.
	 */
	private void setBaseDataList() {
		try {
			String[] tmpXs = basePointXs.split(",");
			String[] tmpYs = basePointYs.split(",");
			this.baseDataList = new ArrayList<LineDataInfo>();
			for(int i=0;i<tmpXs.length;i++)
			{
				LineDataInfo info = new LineDataInfo();
				info.tick = Long.parseLong(tmpXs[i]);
				info.score = Integer.parseInt(tmpYs[i]);
				baseDataList.add(info);
			}
		}catch (Exception e){
			LogPrinter.print("setBaseDataList exp:", e);
		}
	}
	
	/**
	 * Returns the raw tick string when one was set; otherwise it joins the ticks of baseDataList,
	 * which must then be non-null. For two items with ticks 10 and 20 the result is "10,20".
	 */
	public String getBaseXDataList() {
		String ret = "";
		if (null != basePointXs)
			ret = this.basePointXs;
		else
		{
			for (int i=0; i<baseDataList.size(); i++)
			{
				if (0 == i)
					ret = String.valueOf(baseDataList.get(i).tick);
				else
					ret += "," + String.valueOf(baseDataList.get(i).tick);
			}
		}
		return ret;
	}
	
	/**
	 * Makes the same choice as getBaseXDataList, joining the integer scores when basePointYs is
	 * null.
	 */
	public String getBaseYDataList() {
		String ret = "";
		if (null != basePointYs)
			ret = this.basePointYs;
		else
		{
			for (int i=0; i<baseDataList.size(); i++)
			{
				if (0 == i)
					ret = String.valueOf(baseDataList.get(i).score);
				else
					ret += "," + String.valueOf(baseDataList.get(i).score);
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
	 * @param baseTitle
	 *            the baseTitle to set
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
	 * @param baseY1
	 *            the baseY1 to set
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
	 * @param baseY2
	 *            the baseY2 to set
	 */
	public void setBaseY2(String baseY2) {
		this.baseY2 = baseY2;
	}

	/**
	 * @return the baseComment
	 */
	public String getBaseComment() {
		return baseComment;
	}

	/**
	 * @param baseComment
	 *            the baseComment to set
	 */
	public void setBaseComment(String baseComment) {
		this.baseComment = baseComment;
	}

	/**
	 * @return the maxTitleYs
	 */
	public List<String> getMaxTitleYs() {
		return maxTitleYs;
	}

	/**
	 * @param maxTitleYs
	 *            the maxTitleYs to set
	 */
	public void setMaxTitleYs(List<String> maxTitleYs) {
		this.maxTitleYs = maxTitleYs;
	}
	
	/**
	 * The peak-section label helpers follow the base versions exactly: comma join with no spaces,
	 * and a null list throws.
	 */
	public String getMaxTitleYsString() {
		String ret = "";
		for (int i=0; i<maxTitleYs.size(); i++)
		{
			if (0 == i)
				ret = String.valueOf(maxTitleYs.get(i));
			else
				ret += "," + String.valueOf(maxTitleYs.get(i));
		}
		return ret;
	}
	
	/**
	 * Split that drops trailing empties and leaves the field unchanged on null input.
	 */
	public void setMaxTitleYs(String values) {
		try {
			String[] list = values.split(",");
			this.maxTitleYs = new ArrayList<String>();
			for(int i=0;i<list.length;i++)
			{
				maxTitleYs.add(list[i]);
			}
		}catch (Exception e){
			LogPrinter.print("setMaxTitleYs exp:", e);
		}
	}

	/**
	 * @return the maxTitleXs
	 */
	public List<String> getMaxTitleXs() {
		return maxTitleXs;
	}

	/**
	 * @param maxTitleXs
	 *            the maxTitleXs to set
	 */
	public void setMaxTitleXs(List<String> maxTitleXs) {
		this.maxTitleXs = maxTitleXs;
	}
	
	public String getMaxTitleXsString() {
		String ret = "";
		for (int i=0; i<maxTitleXs.size(); i++)
		{
			if (0 == i)
				ret = String.valueOf(maxTitleXs.get(i));
			else
				ret += "," + String.valueOf(maxTitleXs.get(i));
		}
		return ret;
	}
	
	public void setMaxTitleXs(String values) {
		try {
			String[] list = values.split(",");
			this.maxTitleXs = new ArrayList<String>();
			for(int i=0;i<list.length;i++)
			{
				maxTitleXs.add(list[i]);
			}
		}catch (Exception e){
			LogPrinter.print("setMaxTitleXs exp:", e);
		}
	}

	/**
	 * @return the maxValueXs
	 */
	public List<String> getMaxValueXs() {
		return maxValueXs;
	}

	/**
	 * @param maxValueXs
	 *            the maxValueXs to set
	 */
	public void setMaxValueXs(List<String> maxValueXs) {
		this.maxValueXs = maxValueXs;
	}
	
	public String getMaxValueXsString() {
		String ret = "";
		for (int i=0; i<maxValueXs.size(); i++)
		{
			if (0 == i)
				ret = String.valueOf(maxValueXs.get(i));
			else
				ret += "," + String.valueOf(maxValueXs.get(i));
		}
		return ret;
	}
	
	public void setMaxValueXs(String values) {
		try {
			String[] list = values.split(",");
			this.maxValueXs = new ArrayList<String>();
			for(int i=0;i<list.length;i++)
			{
				maxValueXs.add(list[i]);
			}
		}catch (Exception e){
			LogPrinter.print("setMaxValueXs exp:", e);
		}
	}

	/**
	 * @return the maxDataList
	 */
	public List<WeekBreathDataInfo> getMaxDataList() {
		return maxDataList;
	}

	/**
	 * @param maxDataList
	 *            the maxDataList to set
	 */
	public void setMaxDataList(List<WeekBreathDataInfo> maxDataList) {
		this.maxDataList = maxDataList;
	}
	
	/**
	 * Stores the tick string; the peak list is rebuilt only after the tick, upper and lower
	 * strings are all non-null, whatever order they arrive in.
	 */
	public void setMaxXDataList(String xs) {
		maxPointXs = xs;
		if ((null != maxPointYsD) && (null != maxPointYsU)) {
			setMaxDataList();
		}
	}
	
	/**
	 * Holds the string that setMaxDataList reads into minScore.
	 */
	public void setMaxUYDataList(String ys) {
		maxPointYsU = ys;
		if ((null != maxPointYsD) && (null != maxPointXs)) {
			setMaxDataList();
		}
	}
	
	/**
	 * Holds the string that setMaxDataList reads into maxScore.
	 */
	public void setMaxDYDataList(String ys) {
		maxPointYsD = ys;
		if ((null != maxPointYsU) && (null != maxPointXs)) {
			setMaxDataList();
		}
	}
	
	/**
	 * Builds one item per tick, taking the U token as minScore and the D token as maxScore at the
	 * same index. Like setBaseDataList, it keeps only the items parsed before any failing or
	 * missing token and logs the error.
	 */
	private void setMaxDataList() {
		try {
			String[] tmpXs = maxPointXs.split(",");
			String[] tmpYsU = maxPointYsU.split(",");
			String[] tmpYsD = maxPointYsD.split(",");
			this.maxDataList = new ArrayList<WeekBreathDataInfo>();
			for(int i=0;i<tmpXs.length;i++)
			{
				WeekBreathDataInfo info = new WeekBreathDataInfo();
				info.tick = Long.parseLong(tmpXs[i]);
				info.minScore = Integer.parseInt(tmpYsU[i]);
				info.maxScore = Integer.parseInt(tmpYsD[i]);
				maxDataList.add(info);
			}
		}catch (Exception e){
			LogPrinter.print("setMaxDataList exp:", e);
		}
	}
	
	/**
	 * When parseJson filled maxDataList from peekpoints, maxPointXs is still null, so this
	 * rebuilds the tick string from the list; that is the path getMaps takes for a freshly parsed
	 * report.
	 */
	public String getMaxXDataList() {
		String ret = "";
		if (null != maxPointXs)
			ret = this.maxPointXs;
		else
		{
			for (int i=0; i<maxDataList.size(); i++)
			{
				if (0 == i)
					ret = String.valueOf(maxDataList.get(i).tick);
				else
					ret += "," + String.valueOf(maxDataList.get(i).tick);
			}
		}
		return ret;
	}
	
	/**
	 * Joins the minScore values, which parseJson took from each peak's bottom field, so reading
	 * the column back through setMaxUYDataList restores the same field.
	 */
	public String getMaxUYDataList() {
		String ret = "";
		if (null != maxPointYsU)
			ret = this.maxPointYsU;
		else
		{
			for (int i=0; i<maxDataList.size(); i++)
			{
				if (0 == i)
					ret = String.valueOf(maxDataList.get(i).minScore);
				else
					ret += "," + String.valueOf(maxDataList.get(i).minScore);
			}
		}
		return ret;
	}
	
	/**
	 * Joins the maxScore values (the peaks' top fields) when no raw string was set.
	 */
	public String getMaxDYDataList() {
		String ret = "";
		if (null != maxPointYsD)
			ret = this.maxPointYsD;
		else
		{
			for (int i=0; i<maxDataList.size(); i++)
			{
				if (0 == i)
					ret = String.valueOf(maxDataList.get(i).maxScore);
				else
					ret += "," + String.valueOf(maxDataList.get(i).maxScore);
			}
		}
		return ret;
	}

	/**
	 * @return the maxTitle
	 */
	public String getMaxTitle() {
		return maxTitle;
	}

	/**
	 * @param maxTitle
	 *            the maxTitle to set
	 */
	public void setMaxTitle(String maxTitle) {
		this.maxTitle = maxTitle;
	}

	/**
	 * @return the maxY1
	 */
	public String getMaxY1() {
		return maxY1;
	}

	/**
	 * @param maxY1
	 *            the maxY1 to set
	 */
	public void setMaxY1(String maxY1) {
		this.maxY1 = maxY1;
	}

	/**
	 * @return the maxY2
	 */
	public String getMaxY2() {
		return maxY2;
	}

	/**
	 * @param maxY2
	 *            the maxY2 to set
	 */
	public void setMaxY2(String maxY2) {
		this.maxY2 = maxY2;
	}

	/**
	 * @return the maxComment
	 */
	public String getMaxComment() {
		return maxComment;
	}

	/**
	 * @param maxComment
	 *            the maxComment to set
	 */
	public void setMaxComment(String maxComment) {
		this.maxComment = maxComment;
	}

	/**
	 * @return the maxRemark
	 */
	public String getMaxRemark() {
		return maxRemark;
	}

	/**
	 * @param maxRemark
	 *            the maxRemark to set
	 */
	public void setMaxRemark(String maxRemark) {
		this.maxRemark = maxRemark;
	}

	/**
	 * @return the maxNormalStart
	 */
	public int getMaxNormalStart() {
		return maxNormalStart;
	}

	/**
	 * @param maxNormalStart
	 *            the maxNormalStart to set
	 */
	public void setMaxNormalStart(int maxNormalStart) {
		this.maxNormalStart = maxNormalStart;
	}

	/**
	 * @return the maxNormalEnd
	 */
	public int getMaxNormalEnd() {
		return maxNormalEnd;
	}

	/**
	 * @param maxNormalEnd
	 *            the maxNormalEnd to set
	 */
	public void setMaxNormalEnd(int maxNormalEnd) {
		this.maxNormalEnd = maxNormalEnd;
	}

	/**
	 * @return the abnTitleYs
	 */
	public List<String> getAbnTitleYs() {
		return abnTitleYs;
	}

	/**
	 * @param abnTitleYs
	 *            the abnTitleYs to set
	 */
	public void setAbnTitleYs(List<String> abnTitleYs) {
		this.abnTitleYs = abnTitleYs;
	}
	
	/**
	 * The abnormal-section label helpers share the base rules: comma join with no spaces, and a
	 * split that drops trailing empties.
	 */
	public String getAbnTitleYsString() {
		String ret = "";
		for (int i=0; i<abnTitleYs.size(); i++)
		{
			if (0 == i)
				ret = String.valueOf(abnTitleYs.get(i));
			else
				ret += "," + String.valueOf(abnTitleYs.get(i));
		}
		return ret;
	}
	
	/**
	 * On null input the old list stays and the error is only logged.
	 */
	public void setAbnTitleYs(String values) {
		try {
			String[] list = values.split(",");
			this.abnTitleYs = new ArrayList<String>();
			for(int i=0;i<list.length;i++)
			{
				abnTitleYs.add(list[i]);
			}
		}catch (Exception e){
			LogPrinter.print("setAbnTitleYs exp:", e);
		}
	}

	/**
	 * @return the abnTitleXs
	 */
	public List<String> getAbnTitleXs() {
		return abnTitleXs;
	}

	/**
	 * @param abnTitleXs
	 *            the abnTitleXs to set
	 */
	public void setAbnTitleXs(List<String> abnTitleXs) {
		this.abnTitleXs = abnTitleXs;
	}
	
	public String getAbnTitleXsString() {
		String ret = "";
		for (int i=0; i<abnTitleXs.size(); i++)
		{
			if (0 == i)
				ret = String.valueOf(abnTitleXs.get(i));
			else
				ret += "," + String.valueOf(abnTitleXs.get(i));
		}
		return ret;
	}
	
	public void setAbnTitleXs(String values) {
		try {
			String[] list = values.split(",");
			this.abnTitleXs = new ArrayList<String>();
			for(int i=0;i<list.length;i++)
			{
				abnTitleXs.add(list[i]);
			}
		}catch (Exception e){
			LogPrinter.print("setAbnTitleXs exp:", e);
		}
	}

	/**
	 * @return the abnValueXs
	 */
	public List<String> getAbnValueXs() {
		return abnValueXs;
	}

	/**
	 * @param abnValueXs
	 *            the abnValueXs to set
	 */
	public void setAbnValueXs(List<String> abnValueXs) {
		this.abnValueXs = abnValueXs;
	}
	
	public String getAbnValueXsString() {
		String ret = "";
		for (int i=0; i<abnValueXs.size(); i++)
		{
			if (0 == i)
				ret = String.valueOf(abnValueXs.get(i));
			else
				ret += "," + String.valueOf(abnValueXs.get(i));
		}
		return ret;
	}
	
	public void setAbnValueXs(String values) {
		try {
			String[] list = values.split(",");
			this.abnValueXs = new ArrayList<String>();
			for(int i=0;i<list.length;i++)
			{
				abnValueXs.add(list[i]);
			}
		}catch (Exception e){
			LogPrinter.print("setAbnValueXs exp:", e);
		}
	}

	/**
	 * @return the abnDataList
	 */
	public List<LineDataInfo> getAbnDataList() {
		return abnDataList;
	}

	/**
	 * @param abnDataList
	 *            the abnDataList to set
	 */
	public void setAbnDataList(List<LineDataInfo> abnDataList) {
		this.abnDataList = abnDataList;
	}
	
	/**
	 * Same pairing rule as the base section: the second of the two strings to arrive triggers
	 * setAbnDataList.
	 */
	public void setAbnXDataList(String xs) {
		abnPointXs = xs;
		if (null != abnPointYs) {
			setAbnDataList();
		}
	}
	
	public void setAbnYDataList(String ys) {
		abnPointYs = ys;
		if (null != abnPointXs) {
			setAbnDataList();
		}
	}
	
	/**
	 * Mirrors setBaseDataList for the out-of-range counts, including the partial result left by a
	 * bad or missing token.
	 */
	private void setAbnDataList() {
		try {
			String[] tmpXs = abnPointXs.split(",");
			String[] tmpYs = abnPointYs.split(",");
			this.abnDataList = new ArrayList<LineDataInfo>();
			for(int i=0;i<tmpXs.length;i++)
			{
				LineDataInfo info = new LineDataInfo();
				info.tick = Long.parseLong(tmpXs[i]);
				info.score = Integer.parseInt(tmpYs[i]);
				abnDataList.add(info);
			}
		}catch (Exception e){
			LogPrinter.print("setAbnDataList exp:", e);
		}
	}
	
	/**
	 * Returns the raw string when one was set, otherwise the joined ticks of abnDataList.
	 */
	public String getAbnXDataList() {
		String ret = "";
		if (null != abnPointXs)
			ret = this.abnPointXs;
		else
		{
			for (int i=0; i<abnDataList.size(); i++)
			{
				if (0 == i)
					ret = String.valueOf(abnDataList.get(i).tick);
				else
					ret += "," + String.valueOf(abnDataList.get(i).tick);
			}
		}
		return ret;
	}
	
	/**
	 * Returns the raw score string, or otherwise the integer scores of abnDataList joined with
	 * commas.
	 */
	public String getAbnYDataList() {
		String ret = "";
		if (null != abnPointYs)
			ret = this.abnPointYs;
		else
		{
			for (int i=0; i<abnDataList.size(); i++)
			{
				if (0 == i)
					ret = String.valueOf(abnDataList.get(i).score);
				else
					ret += "," + String.valueOf(abnDataList.get(i).score);
			}
		}
		return ret;
	}

	/**
	 * @return the abnTitle
	 */
	public String getAbnTitle() {
		return abnTitle;
	}

	/**
	 * @param abnTitle
	 *            the abnTitle to set
	 */
	public void setAbnTitle(String abnTitle) {
		this.abnTitle = abnTitle;
	}

	/**
	 * @return the abnY1
	 */
	public String getAbnY1() {
		return abnY1;
	}

	/**
	 * @param abnY1
	 *            the abnY1 to set
	 */
	public void setAbnY1(String abnY1) {
		this.abnY1 = abnY1;
	}

	/**
	 * @return the abnY2
	 */
	public String getAbnY2() {
		return abnY2;
	}

	/**
	 * @param abnY2
	 *            the abnY2 to set
	 */
	public void setAbnY2(String abnY2) {
		this.abnY2 = abnY2;
	}

	/**
	 * @return the abnComment
	 */
	public String getAbnComment() {
		return abnComment;
	}

	/**
	 * @param abnComment
	 *            the abnComment to set
	 */
	public void setAbnComment(String abnComment) {
		this.abnComment = abnComment;
	}

	/**
	 * @return the hrvDataList
	 */
	public List<WeekHRVView.WeekHrvInfo> getHrvDataList() {
		return hrvDataList;
	}

	/**
	 * @param hrvDataList
	 *            the hrvDataList to set
	 */
	public void setHrvDataList(List<WeekHRVView.WeekHrvInfo> hrvDataList) {
		this.hrvDataList = hrvDataList;
	}

	/**
	 * Stores the SDNN string and rebuilds the HRV rows once the other five strings are also
	 * non-null. Each of the six setters checks the other five, so the sixth string to arrive
	 * triggers the build and any later call rebuilds.
	 */
	public void setSdnnList(String xs) {
		hrvSdnns = xs;
		if ((null != hrvSdanns1) && (null != hrvSdanns2) && (null != hrvPnn50s) && (null != hrvRmssds) && (null != hrvSdnnis)) {
			setHrvDataList();
		}
	}
	
	public void setSdnniList(String ys) {
		hrvSdnnis = ys;
		if ((null != hrvSdanns1) && (null != hrvSdanns2) && (null != hrvPnn50s) && (null != hrvRmssds) && 	(null != hrvSdnns)) {
			setHrvDataList();
		}
	}
	
	public void setSdann1List(String ys) {
		hrvSdanns1 = ys;
		if ((null != hrvSdnnis) && (null != hrvSdanns2) && (null != hrvPnn50s) && (null != hrvRmssds) && 	(null != hrvSdnns)) {
			setHrvDataList();
		}
	}
	
	public void setSdann2List(String ys) {
		hrvSdanns2 = ys;
		if ((null != hrvSdnnis) && (null != hrvSdanns1) && (null != hrvPnn50s) && (null != hrvRmssds) && 	(null != hrvSdnns)) {
			setHrvDataList();
		}
	}
	
	public void setRmssdList(String ys) {
		hrvRmssds = ys;
		if ((null != hrvSdnnis) && (null != hrvSdanns1) && (null != hrvPnn50s) && (null != hrvSdanns2) && 	(null != hrvSdnns)) {
			setHrvDataList();
		}
	}
	
	public void setPnn50List(String ys) {
		hrvPnn50s = ys;
		if ((null != hrvSdnnis) && (null != hrvSdanns1) && (null != hrvRmssds) && (null != hrvSdanns2) && 	(null != hrvSdnns)) {
			setHrvDataList();
		}
	}
	
	/**
	 * Splits all six strings and builds rows by index over the SDNN count. Tokens are copied as
	 * strings, so no numeric check happens here. A shorter companion string ends the loop at its
	 * last entry, leaving the rows built so far, and the error is logged.
	 */
	private void setHrvDataList() {
		try {
			String[] tmpSdnn = hrvSdnns.split(",");
			String[] tmpSdnni = hrvSdnnis.split(",");
			String[] tmpSdann1 = hrvSdanns1.split(",");
			String[] tmpSdann2 = hrvSdanns2.split(",");
			String[] tmpRmssd = hrvRmssds.split(",");
			String[] tmpPnn50 = hrvPnn50s.split(",");
			this.hrvDataList = new ArrayList<WeekHRVView.WeekHrvInfo>();
			for(int i=0;i<tmpSdnn.length;i++)
			{
				WeekHRVView.WeekHrvInfo info = new WeekHRVView.WeekHrvInfo();
				info.sdnn = tmpSdnn[i];
				info.sdnni = tmpSdnni[i];
				info.sdann1 = tmpSdann1[i];
				info.sdann2 = tmpSdann2[i];
				info.rmssd = tmpRmssd[i];
				info.pnn50 = tmpPnn50[i];
				hrvDataList.add(info);
			}
		}catch (Exception e){
			LogPrinter.print("setHrvDataList exp:", e);
		}
	}
	
	/**
	 * Returns the raw SDNN string when set, otherwise the sdnn fields of hrvDataList joined with
	 * commas; the other five HRV getters work the same way on their own field.
	 */
	public String getSdnnList() {
		String ret = "";
		if (null != hrvSdnns)
			ret = this.hrvSdnns;
		else
		{
			for (int i=0; i<hrvDataList.size(); i++)
			{
				if (0 == i)
					ret = String.valueOf(hrvDataList.get(i).sdnn);
				else
					ret += "," + String.valueOf(hrvDataList.get(i).sdnn);
			}
		}
		return ret;
	}
	
	public String getSdnniList() {
		String ret = "";
		if (null != hrvSdnnis)
			ret = this.hrvSdnnis;
		else
		{
			for (int i=0; i<hrvDataList.size(); i++)
			{
				if (0 == i)
					ret = String.valueOf(hrvDataList.get(i).sdnni);
				else
					ret += "," + String.valueOf(hrvDataList.get(i).sdnni);
			}
		}
		return ret;
	}
	
	public String getSdann1List() {
		String ret = "";
		if (null != hrvSdanns1)
			ret = this.hrvSdanns1;
		else
		{
			for (int i=0; i<hrvDataList.size(); i++)
			{
				if (0 == i)
					ret = String.valueOf(hrvDataList.get(i).sdann1);
				else
					ret += "," + String.valueOf(hrvDataList.get(i).sdann1);
			}
		}
		return ret;
	}
	
	public String getSdann2List() {
		String ret = "";
		if (null != hrvSdanns2)
			ret = this.hrvSdanns2;
		else
		{
			for (int i=0; i<hrvDataList.size(); i++)
			{
				if (0 == i)
					ret = String.valueOf(hrvDataList.get(i).sdann2);
				else
					ret += "," + String.valueOf(hrvDataList.get(i).sdann2);
			}
		}
		return ret;
	}
	
	public String getRmssdList() {
		String ret = "";
		if (null != hrvRmssds)
			ret = this.hrvRmssds;
		else
		{
			for (int i=0; i<hrvDataList.size(); i++)
			{
				if (0 == i)
					ret = String.valueOf(hrvDataList.get(i).rmssd);
				else
					ret += "," + String.valueOf(hrvDataList.get(i).rmssd);
			}
		}
		return ret;
	}
	
	public String getPnn50List() {
		String ret = "";
		if (null != hrvPnn50s)
			ret = this.hrvPnn50s;
		else
		{
			for (int i=0; i<hrvDataList.size(); i++)
			{
				if (0 == i)
					ret = String.valueOf(hrvDataList.get(i).pnn50);
				else
					ret += "," + String.valueOf(hrvDataList.get(i).pnn50);
			}
		}
		return ret;
	}
	
	/**
	 * Flattens the report into column values for rptId. Label lists are joined with commas, and
	 * point series come from the raw strings or the rebuilt lists, so each label list and point
	 * series must have been set in some form or a NullPointerException escapes. Text fields are
	 * put as they stand and may be null. The HRV values are not written here.
	 */
	public ContentValues getMaps(String rptId) {
		ContentValues cv = new ContentValues();
        cv.put("rptid", rptId);
        // rptTime is inherited from BaseModel.
        cv.put("rpttime", rptTime);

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
        // The bounds go in as integers, not strings.
        cv.put("maxNormalStart", maxNormalStart);
        cv.put("maxNormalEnd", maxNormalEnd);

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
	 * Reads result.trendList, an array whose entries are themselves arrays; only the first object
	 * of each entry is used, and its type code picks the section. Unknown codes are skipped, and a
	 * repeated code overwrites the earlier section. Any missing key or wrong type throws
	 * JSONException, which is caught so the whole parse returns null rather than a half-filled
	 * model.
	 */
	public static WeekRpt_HeartModel parseJson(String jsonStr) {
		try {
			WeekRpt_HeartModel info = new WeekRpt_HeartModel();
			JSONTokener jsonParser = new JSONTokener(jsonStr);
			JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
			JSONObject strObj = jsonObj.getJSONObject("result");
			JSONArray array = strObj.getJSONArray("trendList");
			for (int i = 0; i < array.length(); i++) {
				JSONArray parrArray = array.getJSONArray(i);
				JSONObject itemObj = parrArray.getJSONObject(0);
				int type = itemObj.getInt("type");
				// 2201: base heart rate trend
				if (2201 == type)
				{
					// Y labels are added last to first, so ["60","80","100"] is stored as
					// ["100","80","60"].
					JSONArray ylblArray = itemObj.getJSONArray("ylabels");
					List<String> ylabels = new ArrayList<String>();
					for (int yl = ylblArray.length() - 1; yl >= 0; yl--) {
						ylabels.add(ylblArray.getString(yl));
					}
					info.setBaseTitleYs(ylabels);
					
					JSONArray xlblArray = itemObj.getJSONArray("xlabels");
					List<String> xlabels = new ArrayList<String>();
					for (int xl=0; xl<xlblArray.length(); xl++)
					{
						xlabels.add(xlblArray.getString(xl));
					}
					info.setBaseTitleXs(xlabels);
					
					JSONArray xvArray = itemObj.getJSONArray("xvalue");
					List<String> xvs = new ArrayList<String>();
					for (int xv=0; xv<xvArray.length(); xv++)
					{
						// xvalue holds seconds, and multiplying by 1000 gives the milliseconds
						// TimeUtil takes; e.g. 86400 becomes 86400000 before it is formatted as
						// yyyy-MM-dd.
						long date = xvArray.getLong(xv) * 1000;
						String fmtStr = TimeUtil.getDateFormat(date, "yyyy-MM-dd");
						xvs.add(fmtStr);
					}
					info.setBaseValueXs(xvs);
					
					String str;  
					// xdatas is joined into the same comma form the string setters accept, so
					// parsed and stored reports share one build path.
					JSONArray xArray = itemObj.getJSONArray("xdatas");
					str = "";
					// For xdatas [5,6,7] this gives "5,6,7"; an empty array leaves "", which later
					// builds an empty list.
					for (int xi=0; xi<xArray.length(); xi++) {
						if (0 == xi)
							str = String.valueOf(xArray.getLong(xi));
						else
							str += "," + String.valueOf(xArray.getLong(xi));
					}
					info.setBaseXDataList(str);
					
					JSONArray yArray = itemObj.getJSONArray("ydatas");
					str = "";
					// Scores are read as long but parsed as int when the list is built, so a value
					// beyond the int range makes that build stop with a logged error.
					for (int yi=0; yi<yArray.length(); yi++) {
						if (0 == yi)
							str = String.valueOf(yArray.getLong(yi));
						else
							str += "," + String.valueOf(yArray.getLong(yi));
					}
					// This is the second string of the pair, so this call builds baseDataList.
					info.setBaseYDataList(str);

					// getString throws when the key is absent, so the fixed default below applies
					// only when the key exists and ValueCheck.isNull accepts its value.
					str = itemObj.getString("Title");
					if (!ValueCheck.isNull(str))
						info.setBaseTitle(str);
					else
						info.setBaseTitle("周基准心率变化趋势");

					str = itemObj.getString("ytitle");
					if (!ValueCheck.isNull(str))
						info.setBaseY1(str);
					else
						info.setBaseY1("基准心率");

					str = itemObj.getString("yunit");
					if (!ValueCheck.isNull(str))
						info.setBaseY2(str);
					else
						info.setBaseY2("(次/分钟)");

					// Comments have no default and are stored exactly as received.
					str = itemObj.getString("comments");
					info.setBaseComment(str);
				}
				// 2203: count of heart rate out of normal range
				else if (2203 == type)
				{
					// Same steps as the base section, stored in the abnormal fields.
					JSONArray ylblArray = itemObj.getJSONArray("ylabels");
					List<String> ylabels = new ArrayList<String>();
					for (int yl = ylblArray.length() - 1; yl >= 0; yl--) {
						ylabels.add(ylblArray.getString(yl));
					}
					info.setAbnTitleYs(ylabels);
					
					JSONArray xlblArray = itemObj.getJSONArray("xlabels");
					List<String> xlabels = new ArrayList<String>();
					for (int xl=0; xl<xlblArray.length(); xl++)
					{
						xlabels.add(xlblArray.getString(xl));
					}
					info.setAbnTitleXs(xlabels);
					
					JSONArray xvArray = itemObj.getJSONArray("xvalue");
					List<String> xvs = new ArrayList<String>();
					for (int xv=0; xv<xvArray.length(); xv++)
					{
						long date = xvArray.getLong(xv) * 1000;
						String fmtStr = TimeUtil.getDateFormat(date, "yyyy-MM-dd");
						xvs.add(fmtStr);
					}
					info.setAbnValueXs(xvs);
					
					String str;  
					JSONArray xArray = itemObj.getJSONArray("xdatas");
					str = "";
					for (int xi=0; xi<xArray.length(); xi++) {
						if (0 == xi)
							str = String.valueOf(xArray.getLong(xi));
						else
							str += "," + String.valueOf(xArray.getLong(xi));
					}
					info.setAbnXDataList(str);
					
					JSONArray yArray = itemObj.getJSONArray("ydatas");
					str = "";
					for (int yi=0; yi<yArray.length(); yi++) {
						if (0 == yi)
							str = String.valueOf(yArray.getLong(yi));
						else
							str += "," + String.valueOf(yArray.getLong(yi));
					}
					// This second call of the pair builds abnDataList.
					info.setAbnYDataList(str);

					str = itemObj.getString("Title");
					if (!ValueCheck.isNull(str))
						info.setAbnTitle(str);
					else
						info.setAbnTitle("周心率超出正常范围的次数");

					str = itemObj.getString("ytitle");
					if (!ValueCheck.isNull(str))
						info.setAbnY1(str);
					else
						info.setAbnY1("次数");

					str = itemObj.getString("yunit");
					if (!ValueCheck.isNull(str))
						info.setAbnY2(str);
					else
						info.setAbnY2("（次）");

					str = itemObj.getString("comments");
					info.setAbnComment(str);
				}
				// 2202: peak heart rate trend
				else if (2202 == type)
				{
					// Same label and date steps as the other sections; unlike them, the peak
					// points come from peekpoints objects rather than xdatas/ydatas strings.
					JSONArray ylblArray = itemObj.getJSONArray("ylabels");
					List<String> ylabels = new ArrayList<String>();
					for (int yl = ylblArray.length() - 1; yl >= 0; yl--) {
						ylabels.add(ylblArray.getString(yl));
					}
					info.setMaxTitleYs(ylabels);
					
					JSONArray xlblArray = itemObj.getJSONArray("xlabels");
					List<String> xlabels = new ArrayList<String>();
					for (int xl=0; xl<xlblArray.length(); xl++)
					{
						xlabels.add(xlblArray.getString(xl));
					}
					info.setMaxTitleXs(xlabels);
					
					JSONArray xvArray = itemObj.getJSONArray("xvalue");
					List<String> xvs = new ArrayList<String>();
					for (int xv=0; xv<xvArray.length(); xv++)
					{
						long date = xvArray.getLong(xv) * 1000;
						String fmtStr = TimeUtil.getDateFormat(date, "yyyy-MM-dd");
						xvs.add(fmtStr);
					}
					info.setMaxValueXs(xvs);
					
					String str; 
					
					str = itemObj.getString("Title");
					if (!ValueCheck.isNull(str))
						info.setMaxTitle(str);
					else
						info.setMaxTitle("周心率峰值变化趋势");

					str = itemObj.getString("ytitle");
					if (!ValueCheck.isNull(str))
						info.setMaxY1(str);
					else
						info.setMaxY1("心率");

					str = itemObj.getString("yunit");
					if (!ValueCheck.isNull(str))
						info.setMaxY2(str);
					else
						info.setMaxY2("（次/分钟）");

					str = itemObj.getString("comments");
					info.setMaxComment(str);

					// remark is required here too; a missing key fails the whole parse.
					str = itemObj.getString("remark");
					info.setMaxRemark(str);

					// normalstart and normalend are required, and getInt throws, failing the whole
					// parse, when either is missing or cannot be read as an int.
					int iv = itemObj.getInt("normalstart");
					info.setMaxNormalStart(iv);

					iv = itemObj.getInt("normalend");
					info.setMaxNormalEnd(iv);

					// Each peak is an object: date goes to tick, bottom to minScore and top to
					// maxScore. The list is set directly, so the raw max strings stay null and the
					// getters rebuild those strings from this list.
					JSONArray peeks = itemObj.getJSONArray("peekpoints");
					List<WeekBreathDataInfo> peekDatas = new ArrayList<WeekBreathDataInfo>();
					for (int j = 0; j < peeks.length(); j++) {
						JSONObject pitemObj = peeks.getJSONObject(j);
						WeekBreathDataInfo item = new WeekBreathDataInfo();
						// date is stored as read, without the seconds-to-milliseconds scaling
						// applied to xvalue.
						item.tick = pitemObj.getLong("date");
						item.minScore = pitemObj.getInt("bottom");
						item.maxScore = pitemObj.getInt("top");
						peekDatas.add(item);
					}
					info.setMaxDataList(peekDatas);
				}
			}
			// The fields of any section whose code did not appear in trendList stay null.
			return info;
		} catch (Exception e) {
			LogPrinter.print("WeekRpt_HeartModel parseJson exp:", e);
			return null;
		}
	}
}
