/*
 * Holds the settings and data for one item of a doctor's weekly report, such as chart series, axis
 * titles and units, sleep-stage rates, layout heights and averaged sleep figures. The class has no
 * logic. Each value is stored by a setter and handed back unchanged by its getter, so whoever
 * fills an item decides what every field means. Two accessor pairs, RemRatio and RemRate, share
 * one field. A few fields are also public, so they can be written directly without their setters.
 */
package com.ralvaria.xinxiao.doctor;

import com.ralvaria.xinxiao.comm.BreathPauseDataInfo;
import com.ralvaria.xinxiao.comm.LineDataInfo;
import com.ralvaria.xinxiao.comm.WeekBreathDataInfo;
import com.ralvaria.xinxiao.view.BarChartView;
import com.ralvaria.xinxiao.view.WeekHRVView;

import java.util.List;

public class DoctorWeek4TViewItem {
	
	private int style;  //样式
	private String title;  //标题
	private List<LineDataInfo> breathList;  //呼吸波形数据列表
	private int bgColor;  //背景颜色
	/**
	 * Unlike the other numeric fields, which start at 0, this one starts at -1, so anything
	 * reading it must cope with that value when no setter has been called.
	 */
	private int noneHeight = -1;  //上下空白高度
	
	/**
	 * Every list field starts as null. No setter copies or checks its argument, so each getter
	 * returns exactly the reference last stored, including null. Changes a caller makes to that
	 * list later are seen through this item.
	 */
	private List<String> titleYs = null; //区域标题
	private List<String> titleXs = null;
	private List<String> unitXs = null; //单位X
	private List<Integer> unitYs = null; //单位Y
	private List<LineDataInfo> lineDataList = null; //线性列表数据
	private String unitY1 = null;  //Y单位
	private String unitY2 = null;  //Y单位
	/**
	 * Defaults to true, the only boolean here, so an item that never calls setLineX reports true
	 * from isLineX.
	 */
	private boolean isLineX = true;
	/**
	 * This field is public and also has accessors. A direct assignment and setBreathPauseList
	 * write the same field, so both paths must be treated as one.
	 */
	public List<BreathPauseDataInfo> breathPauseList = null;  //呼吸暂停数据列表
	private List<WeekBreathDataInfo> weekBreakList = null;  //周呼吸数据列表
	private List<BarChartView.SleepInfo> sleepBarList = null;  //周睡眠节律列表
	private List<WeekHRVView.WeekHrvInfo> hrvList = null;  //周心率变异列表
	private float soberRate;  //清醒占比
	private float shallowRate;  //浅睡占比
	private float depthRate;  //深睡占比

	/**
	 * These three heights are public and also have getters and setters. Any write, direct or
	 * through a setter, is what every later getter returns.
	 */
	public float bPauseHeadHeight;  //呼吸暂停报告头部上边框的高度
	public float bPauseTailHeight;  //呼吸暂停报告尾部上边框的高度
	public float bPauseHeight;  //呼吸暂停报告中间空格的高度
	/**
	 * Backs both getRemRatio/setRemRatio and getRemRate/setRemRate. A value set through either
	 * pair is read back by both; for example, setRemRate(0.2) makes getRemRatio return 0.2.
	 */
	private double  remRatio;//REM占比

	/**
	 * The comment gives this value in minutes. Like the averages below, it starts at 0, so an item
	 * that was never filled reports zeros rather than null.
	 */
	private int averageDuration = 0;//平均人睡时长，精度：分钟
    private int averagePeriod = 0;//平均周期个数

    private int deepsleep=0;//平均深睡时长
    private int shallow=0;//平均浅睡时长
    private int asleep=0;//平均入睡时长
    private int sleepcount=0;//平均入睡次数

    private int rem=0;//rem总次数

    /**
     * The defaults are 68 and 88. Neither setter checks that the minimum stays at or below the
     * maximum, so callers must keep that order themselves.
     */
    private int minNormalV = 68;
    private int maxNormalV =88 ;
    private String remark=null;
	
	public int getStyle() {
		return style;
	}
	public void setStyle(int style) {
		this.style = style;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public List<LineDataInfo> getBreathList() {
		return breathList;
	}
	public void setBreathList(List<LineDataInfo> breathList) {
		this.breathList = breathList;
	}
	public List<String> getTitleYs() {
		return titleYs;
	}
	public void setTitleYs(List<String> titleYs) {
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
	public List<Integer> getUnitYs() {
		return unitYs;
	}
	public void setUnitYs(List<Integer> unitYs) {
		this.unitYs = unitYs;
	}
	public List<LineDataInfo> getLineDataList() {
		return lineDataList;
	}
	public void setLineDataList(List<LineDataInfo> lineDataList) {
		this.lineDataList = lineDataList;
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
	public boolean isLineX() {
		return isLineX;
	}
	public void setLineX(boolean isLineX) {
		this.isLineX = isLineX;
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
		this.noneHeight = noneHeight;
	}
	public List<WeekBreathDataInfo> getWeekBreakList() {
		return weekBreakList;
	}
	public void setWeekBreakList(List<WeekBreathDataInfo> weekBreakList) {
		this.weekBreakList = weekBreakList;
	}
	public List<BreathPauseDataInfo> getBreathPauseList() {
		return breathPauseList;
	}
	public void setBreathPauseList(List<BreathPauseDataInfo> breathPauseList) {
		this.breathPauseList = breathPauseList;
	}
	public float getbPauseHeadHeight() {
		return bPauseHeadHeight;
	}
	public void setbPauseHeadHeight(float bPauseHeadHeight) {
		this.bPauseHeadHeight = bPauseHeadHeight;
	}
	public float getbPauseTailHeight() {
		return bPauseTailHeight;
	}
	public void setbPauseTailHeight(float bPauseTailHeight) {
		this.bPauseTailHeight = bPauseTailHeight;
	}
	public float getbPauseHeight() {
		return bPauseHeight;
	}
	public void setbPauseHeight(float bPauseHeight) {
		this.bPauseHeight = bPauseHeight;
	}
	public List<BarChartView.SleepInfo> getSleepBarList() {
		return sleepBarList;
	}
	public void setSleepBarList(List<BarChartView.SleepInfo> sleepBarList) {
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
	public List<WeekHRVView.WeekHrvInfo> getHrvList() {
		return hrvList;
	}
	public void setHrvList(List<WeekHRVView.WeekHrvInfo> hrvList) {
		this.hrvList = hrvList;
	}

	public int getMinNormalV() {
		return minNormalV;
	}

	/**
	 * Stores the value as given, with no range check against maxNormalV.
	 */
	public void setMinNormalV(int minNormalV) {
		this.minNormalV = minNormalV;
	}

	public int getMaxNormalV() {
		return maxNormalV;
	}

	public void setMaxNormalV(int maxNormalV) {
		this.maxNormalV = maxNormalV;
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
		this.remRatio = remRatio;
	}
	/**
	 * An alias of getRemRatio that reads the same remRatio field.
	 */
	public double getRemRate() {
		return remRatio;
	}
	/**
	 * An alias of setRemRatio. Calling it overwrites the value that getRemRatio returns.
	 */
	public void setRemRate(double remRate) {
		this.remRatio = remRate;
	}
}
