/*
 * Holds the values that one chart item needs; they are filled through setters and read back
 * through getters, with no logic in between. The fields fall into groups: a single-line chart
 * (axis labels, units, line data and an X tick range), a second line set prefixed dl, a breath
 * list, sleep bars with sleep totals and averages, REM figures, and an HRV list with three rate
 * values. Each setter stores the given reference or value as it is, so lists stay shared with the
 * caller and later changes to them show through the getters.
 */
package com.ralvaria.xinxiao.doctor;

import com.ralvaria.xinxiao.comm.LineDataInfo;
import com.ralvaria.xinxiao.comm.WeekBreathDataInfo;
import com.ralvaria.xinxiao.view.QuarterHRVView;
import com.ralvaria.xinxiao.view.WaveChartView;

import java.util.List;

public class DoctorQuarter4TViewItem {
	
	/**
	 * style and bgColor start at 0 and noneHeight at -1; no code in this class reads them, so
	 * their meaning depends on the view that consumes the item.
	 */
	private int style = 0;
	private int bgColor = 0;
	private int noneHeight = -1;
	
	private List<String> titleYs = null;
	private List<String> titleXs = null;
	private List<String> unitXs = null;
	/**
	 * Null until setLineDataList is called, like every list field here, so readers must handle
	 * null.
	 */
	private List<LineDataInfo> lineDataList = null; 
	
	private String title = null;
	private String unitY1 = null;
	private String unitY2 = null;
	
	/**
	 * Both ends of the X range are -1 until set, and no check makes start come before end.
	 */
	private long startTickOfX = -1;
	private long endTickOfX = -1;
	
	/**
	 * Starts as an empty string rather than null, so getRemark returns non-null unless
	 * setRemark(null) is called.
	 */
	private String remark = "";
	/**
	 * The bounds default to 43 and 88 and are set independently of each other, so nothing keeps
	 * min below max.
	 */
	private int minNormalV = 43;
	private int maxNormalV = 88;

	//双线
	private List<String> dlTitleYs = null;
	/**
	 * The second line set mirrors titleYs, unitY1, unitY2 and lineDataList, for charts that draw
	 * two lines.
	 */
	private String dlUnitY1 = null;
	private String dlUnitY2 = null;
	private List<LineDataInfo> dlLineDataList = null;
	
	//呼吸
	private List<WeekBreathDataInfo> breathList = null;
	
	//睡眠
	private List<WaveChartView.SleepInfo> sleepBarList = null;
	/**
	 * The sleep totals and averages all start at 0, so an item that was never filled reads as zero
	 * rather than as missing.
	 */
	private int averageDuration = 0;
	private int averagePeriod = 0;
	private int deepsleep = 0;
	private int shallow = 0;
	private int asleep = 0;
	private int sleepcount = 0;
	
	//REM
	private int rem = 0;
	/**
	 * remRatio is a double while rem is an int, and the class does no conversion between them.
	 */
	private double remRatio = 0;
	
	//hrv
	private List<QuarterHRVView.QuarterHrvInfo> hrvList = null;  
	/**
	 * These three rates are floats left at the Java default of 0.0f until they are set.
	 */
	private float soberRate ;
	private float shallowRate;
	private float depthRate;
	
	public List<String> getTitleYs() {
		return titleYs;
	}

	public void setTitleYs(List<String> titleYs) {
		// The list reference is stored without copying; every list setter below works the same
		// way.
		this.titleYs = titleYs;
	}

	public List<String> getTitleXs() {
		return titleXs;
	}

	public void setTitleXs(List<String> titleXs) {
		this.titleXs = titleXs;
	}

	public List<String> getUnitXs() {
		return unitXs;
	}

	public void setUnitXs(List<String> unitXs) {
		this.unitXs = unitXs;
	}

	public List<LineDataInfo> getLineDataList() {
		return lineDataList;
	}

	public void setLineDataList(List<LineDataInfo> lineDataList) {
		this.lineDataList = lineDataList;
	}

	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUnitY1() {
		return unitY1;
	}

	public void setUnitY1(String unitY1) {
		this.unitY1 = unitY1;
	}

	public String getUnitY2() {
		return unitY2;
	}

	public void setUnitY2(String unitY2) {
		this.unitY2 = unitY2;
	}

	public int getStyle() {
		return style;
	}

	public void setStyle(int style) {
		this.style = style;
	}

	public int getBgColor() {
		return bgColor;
	}

	public void setBgColor(int bgColor) {
		this.bgColor = bgColor;
	}

	public int getNoneHeight() {
		return noneHeight;
	}

	public void setNoneHeight(int noneHeight) {
		// Any int is accepted here, including the -1 default.
		this.noneHeight = noneHeight;
	}

	public long getStartTickOfX() {
		return startTickOfX;
	}

	public void setStartTickOfX(long startTickOfX) {
		// The start value is stored as given; no code here relates it to endTickOfX.
		this.startTickOfX = startTickOfX;
	}

	public long getEndTickOfX() {
		return endTickOfX;
	}

	public void setEndTickOfX(long endTickOfX) {
		this.endTickOfX = endTickOfX;
	}

	public List<WeekBreathDataInfo> getBreathList() {
		return breathList;
	}

	public void setBreathList(List<WeekBreathDataInfo> breathList) {
		this.breathList = breathList;
	}

	public List<String> getDlTitleYs() {
		return dlTitleYs;
	}

	public void setDlTitleYs(List<String> dlTitleYs) {
		this.dlTitleYs = dlTitleYs;
	}

	public String getDlUnitY1() {
		return dlUnitY1;
	}

	public void setDlUnitY1(String dlUnitY1) {
		this.dlUnitY1 = dlUnitY1;
	}

	public String getDlUnitY2() {
		return dlUnitY2;
	}

	public void setDlUnitY2(String dlUnitY2) {
		this.dlUnitY2 = dlUnitY2;
	}

	public List<LineDataInfo> getDlLineDataList() {
		return dlLineDataList;
	}

	public void setDlLineDataList(List<LineDataInfo> dlLineDataList) {
		this.dlLineDataList = dlLineDataList;
	}
	
	public List<WaveChartView.SleepInfo> getSleepBarList() {
		return sleepBarList;
	}

	public void setSleepBarList(List<WaveChartView.SleepInfo> sleepBarList) {
		this.sleepBarList = sleepBarList;
	}

	public float getSoberRate() {
		return soberRate;
	}

	public void setSoberRate(float soberRate) {
		this.soberRate = soberRate;
	}

	public float getShallowRate() {
		return shallowRate;
	}

	public void setShallowRate(float shallowRate) {
		this.shallowRate = shallowRate;
	}

	public float getDepthRate() {
		return depthRate;
	}

	public void setDepthRate(float depthRate) {
		this.depthRate = depthRate;
	}

	public List<QuarterHRVView.QuarterHrvInfo> getHrvList() {
		return hrvList;
	}

	public void setHrvList(List<QuarterHRVView.QuarterHrvInfo> hrvList) {
		this.hrvList = hrvList;
	}

	public int getAverageDuration() {
		return averageDuration;
	}

	public void setAverageDuration(int averageDuration) {
		this.averageDuration = averageDuration;
	}

	public int getAveragePeriod() {
		return averagePeriod;
	}

	public void setAveragePeriod(int averagePeriod) {
		this.averagePeriod = averagePeriod;
	}

	public int getDeepsleep() {
		return deepsleep;
	}

	public void setDeepsleep(int deepsleep) {
		this.deepsleep = deepsleep;
	}

	public int getShallow() {
		return shallow;
	}

	public void setShallow(int shallow) {
		this.shallow = shallow;
	}

	public int getAsleep() {
		return asleep;
	}

	public void setAsleep(int asleep) {
		this.asleep = asleep;
	}

	public int getSleepcount() {
		return sleepcount;
	}

	public void setSleepcount(int sleepcount) {
		this.sleepcount = sleepcount;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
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

	public int getRem() {
		return rem;
	}

	public void setRem(int rem) {
		this.rem = rem;
	}

	public double getRemRatio() {
		return remRatio;
	}

	public void setRemRatio(double remRatio) {
		// The stored ratio is not checked against any range.
		this.remRatio = remRatio;
	}
	
	
}
