/*
 * Holds the three chart sections of a breathing report: a point series with its axis labels, a
 * weekly min/max band with a normal range, and two paired pause series sharing one time axis, each
 * with titles, unit lines and comments. parseJson fills a model from a JSON reply, choosing the
 * section by a numeric type. getMaps flattens the same state into ContentValues, turning lists
 * into comma- or pipe-joined text. The String setters and point setters rebuild the lists from
 * that text when a stored row is read back, so each stored format must match what its getter
 * writes. Point series keep both the raw text and the parsed list, and the getters prefer the raw
 * text when it was set.
 */
package com.ralvaria.xinxiao.model.doctor;

import android.content.ContentValues;

import com.ralvaria.xinxiao.comm.LineDataInfo;
import com.ralvaria.xinxiao.comm.WeekBreathDataInfo;
import com.ralvaria.xinxiao.model.BaseModel;
import com.ralvaria.xinxiao.util.LogPrinter;
import com.ralvaria.xinxiao.util.TimeUtil;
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

/**
 * 呼吸类季房报
 * 
 */
public class QuarterRpt_BreathModel extends BaseModel {

	/**
	 * 基准呼吸频率变化趋势
	 */
	// 左侧基准呼吸频率坐标
	private List<String> baseTitleYs = null;

	// 基准呼吸频率横坐标 - 标题
	private List<String> baseTitleXs = null;

	// 基准呼吸频率横坐标 - 标签
	private List<String> baseValueXs = null;

	// 基准呼吸频率数据点
	private List<LineDataInfo> baseDataList = null;

	// 基准呼吸频率点位X值
	private String basePointXs = null;

	// 基准呼吸频率点位Y值
	private String basePointYs = null;

	// 基准呼吸频率标题
	private String baseTitle = null;

	// 基准呼吸频率第一行价面
	private String baseY1 = null;

	// 基准呼吸频率第二行价面
	private String baseY2 = null;

	// 基准呼吸频率评论
	private String baseComment = null;

	/**
	 * 每周呼吸频率峰值变化趋势
	 */
	// 左侧呼吸频率坐标
	private List<String> maxTitleYs = null;

	// 呼吸频率横坐标 - 标题
	private List<String> maxTitleXs = null;

	// 呼吸频率横坐标 - 标签
	private List<String> maxValueXs = null;

	// 每周呼吸频率峰值变化趋势
	private List<WeekBreathDataInfo> maxDataList = null;

	// 呼吸峰值标题
	private String maxTitle = null;

	// 呼吸峰值第一行价面
	private String maxY1 = null;

	// 呼吸峰值第二行价面
	private String maxY2 = null;

	// 呼吸峰值评论
	private String maxComment = null;

	// 呼吸峰值备注
	private String maxRemark = null;

	// 每周呼吸频率峰值点位X值
	private String maxPointXs = null;

	// 每周呼吸频率峰值最小点位Y值
	private String maxPointYsU = null;

	// 每周呼吸频率峰值最大点位Y值
	private String maxPointYsD = null;

	// 呼吸峰值正常范围起始值
	private int maxStartNormalV = 0x2B;

	// 呼吸峰值正常范围结束值
	private int maxEndNormalV = 0x53;

	/**
	 * 呼吸暂停次数及时长变化趋势
	 */
	// 左侧 - 指标一呼吸暂停坐标值
	private List<String> pauseULTitleYs = null;

	// 左侧 - 指标二呼吸暂停坐标值
	private List<String> pauseDLTitleYs = null;

	// 横坐标 - 标题
	private List<String> pauseTitleXs = null;

	// 查询开始时间
	private long pauseStartTick = 0;

	// 查询结束时间
	private long pauseEndTick = 0;

	// 基准呼吸暂停标题
	private String pauseTitle = null;

	// 基准呼吸暂停第一行价面 - 第一项
	private String pauseULY1 = null;

	// 基准呼吸暂停第一行价面 - 第二项
	private String pauseULY2 = null;

	// 基准呼吸暂停第二行价面 - 第一项
	private String pauseDLY1 = null;

	// 基准呼吸暂停第二行价面 - 第二项
	private String pauseDLY2 = null;

	// 呼吸暂停评论
	private String pauseComment = null;

	// 呼吸暂停统计一统计日期信息
	private List<LineDataInfo> pauseULDataList = null;

	// 呼吸暂停统计二统计日期信息
	private List<LineDataInfo> pauseDLDataList = null;

	/**
	 * Raw pipe-joined text for the two pause series, in the form tick-score|tick-score, as last
	 * passed to the String setters. It stays null when the lists were set directly, and the string
	 * getters then rebuild the text from the lists.
	 */
	private String pauseULPoints = null;
	private String pauseDLPoints = null;

	public List<String> getBaseTitleYs() {
		return baseTitleYs;
	}

	public void setBaseTitleYs(List<String> baseTitleYs) {
		this.baseTitleYs = baseTitleYs;
	}

	/**
	 * Joins baseTitleYs with commas and no trailing separator, e.g. ["20","10","0"] gives
	 * "20,10,0" and an empty list gives "". The list must be set before this is called, because
	 * getMaps calls it and the loop reads the field with no null check. String.valueOf turns a
	 * null element into the text null.
	 */
	public String getBaseTitleYsString() {
		String ret = "";
		for (int i = 0; i < baseTitleYs.size(); i++) {
			if (i == 0) {
				ret = String.valueOf(baseTitleYs.get(i));
			} else {
				ret += "," + String.valueOf(baseTitleYs.get(i));
			}
		}
		return ret;
	}

	/**
	 * Inverse of getBaseTitleYsString, used when a stored row is read back. String.split drops
	 * trailing empty pieces, so "a,b," gives two labels, while "" gives one empty label. A null
	 * argument throws inside split before the field is reassigned, so the earlier list is kept and
	 * the exception is only logged.
	 */
	public void setBaseTitleYs(String values) {
		try {
			String[] list = values.split(",");
			baseTitleYs = new ArrayList<String>();
			for (int i = 0; i < list.length; i++) {
				baseTitleYs.add(list[i]);
			}
		} catch (Exception e) {
			LogPrinter.print("setBaseTitleYs exp:", e);
		}
	}

	public List<String> getBaseTitleXs() {
		return baseTitleXs;
	}

	public void setBaseTitleXs(List<String> baseTitleXs) {
		this.baseTitleXs = baseTitleXs;
	}

	/**
	 * Same comma joining as getBaseTitleYsString, applied to the X-axis titles.
	 */
	public String getBaseTitleXsString() {
		String ret = "";
		for (int i = 0; i < baseTitleXs.size(); i++) {
			if (i == 0) {
				ret = String.valueOf(baseTitleXs.get(i));
			} else {
				ret += "," + String.valueOf(baseTitleXs.get(i));
			}
		}
		return ret;
	}

	/**
	 * Same splitting rules as setBaseTitleYs(String): trailing empty pieces are dropped, and the
	 * old list is kept on failure.
	 */
	public void setBaseTitleXs(String values) {
		try {
			String[] list = values.split(",");
			baseTitleXs = new ArrayList<String>();
			for (int i = 0; i < list.length; i++) {
				baseTitleXs.add(list[i]);
			}
		} catch (Exception e) {
			LogPrinter.print("setBaseTitleXs exp:", e);
		}
	}

	public List<String> getBaseValueXs() {
		return baseValueXs;
	}

	public void setBaseValueXs(List<String> baseValueXs) {
		this.baseValueXs = baseValueXs;
	}

	/**
	 * Same comma joining, applied to the X values that parseJson stores as decimal text of longs.
	 */
	public String getBaseValueXsString() {
		String ret = "";
		for (int i = 0; i < baseValueXs.size(); i++) {
			if (i == 0) {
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
			baseValueXs = new ArrayList<String>();
			for (int i = 0; i < list.length; i++) {
				baseValueXs.add(list[i]);
			}
		} catch (Exception e) {
			LogPrinter.print("setBaseValueXs exp:", e);
		}
	}

	/**
	 * Start of the year containing the first base point, as given by TimeUtil.getYearStartTick. A
	 * null or empty baseDataList throws inside the try, and any exception there falls back to
	 * local midnight on January 1 of TimeUtil.getCurrentYear().
	 */
	public long getBaseYearStartTick() {
		long ret = 0;
		try {
			long tick = baseDataList.get(0).tick;
			ret = TimeUtil.getYearStartTick(tick);
		} catch (Exception e) {
			int year = TimeUtil.getCurrentYear();

			// Calendar.getInstance starts at the current moment, so each field below the year is
			// pinned to land on midnight of January 1. The division turns milliseconds into the
			// seconds this method returns.
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.YEAR, year);
			calendar.set(Calendar.MONTH, 0);
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);

			long sysTick = calendar.getTimeInMillis() / 1000;

			ret = sysTick;
		}
		return ret;
	}

	/**
	 * Mirrors getBaseYearStartTick with TimeUtil.getYearEndTick. The fallback is midnight of
	 * January 1 of the next year, so a fallback range runs from the start of year Y to the start
	 * of year Y+1.
	 */
	public long getBaseYearEndTick() {
		long ret = 0;
		try {
			long tick = baseDataList.get(0).tick;
			ret = TimeUtil.getYearEndTick(tick);
		} catch (Exception e) {
			int year = TimeUtil.getCurrentYear() + 1;

			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.YEAR, year);
			calendar.set(Calendar.MONTH, 0);
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);

			long sysTick = calendar.getTimeInMillis() / 1000;

			ret = sysTick;
		}
		return ret;
	}

	public List<LineDataInfo> getBaseDataList() {
		return baseDataList;
	}

	public void setBaseDataList(List<LineDataInfo> baseDataList) {
		this.baseDataList = baseDataList;
	}

	/**
	 * Stores the raw comma-joined ticks. The list is rebuilt only once the Y text is also present,
	 * so the X and Y setters may be called in either order, and whichever comes second triggers
	 * the parse.
	 */
	public void setBaseXDataList(String xs) {
		basePointXs = xs;
		if (basePointYs != null) {
			setBaseDataList();
		}
	}

	/**
	 * Counterpart of setBaseXDataList for the scores; the list is built only if the X text is
	 * already stored.
	 */
	public void setBaseYDataList(String ys) {
		basePointYs = ys;
		if (basePointXs != null) {
			setBaseDataList();
		}
	}

	/**
	 * Pairs the i-th X tick with the i-th Y score, with the loop driven by the X count. Example: X
	 * "100,200" and Y "5,7" give points (100,5) and (200,7). The new list is assigned before the
	 * loop, so a shorter Y text or a non-numeric piece is logged and leaves only the points built
	 * before it; X "100,200" with Y "5" keeps just (100,5). Extra Y values are ignored.
	 */
	private void setBaseDataList() {
		try {
			String[] tmpXs = basePointXs.split(",");
			String[] tmpYs = basePointYs.split(",");

			baseDataList = new ArrayList<LineDataInfo>();
			for (int i = 0; i < tmpXs.length; i++) {
				LineDataInfo info = new LineDataInfo();
				info.tick = Long.parseLong(tmpXs[i]);
				info.score = Integer.parseInt(tmpYs[i]);
				baseDataList.add(info);
			}
		} catch (Exception e) {
			LogPrinter.print("setBaseDataList exp:", e);
		}
	}

	/**
	 * Returns the raw X text when it was set. Otherwise it joins the list ticks, e.g. ticks 100
	 * and 200 give "100,200", and in that case baseDataList must be non-null.
	 */
	public String getBaseXDataList() {
		String ret = "";
		if (basePointXs != null) {
			ret = basePointXs;
		} else {
			for (int i = 0; i < baseDataList.size(); i++) {
				if (i == 0) {
					ret = String.valueOf(baseDataList.get(i).tick);
				} else {
					ret += "," + String.valueOf(baseDataList.get(i).tick);
				}
			}
		}
		return ret;
	}

	/**
	 * Same raw-or-joined rule as getBaseXDataList, applied to the scores.
	 */
	public String getBaseYDataList() {
		String ret = "";
		if (basePointYs != null) {
			ret = basePointYs;
		} else {
			for (int i = 0; i < baseDataList.size(); i++) {
				if (i == 0) {
					ret = String.valueOf(baseDataList.get(i).score);
				} else {
					ret += "," + String.valueOf(baseDataList.get(i).score);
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

	public String getBaseComment() {
		return baseComment;
	}

	public void setBaseComment(String baseComment) {
		this.baseComment = baseComment;
	}

	public List<String> getMaxTitleYs() {
		return maxTitleYs;
	}

	public void setMaxTitleYs(List<String> maxTitleYs) {
		this.maxTitleYs = maxTitleYs;
	}

	/**
	 * Same comma joining as getBaseTitleYsString, for the peak chart's Y labels.
	 */
	public String getMaxTitleYsString() {
		String ret = "";
		for (int i = 0; i < maxTitleYs.size(); i++) {
			if (i == 0) {
				ret = String.valueOf(maxTitleYs.get(i));
			} else {
				ret += "," + String.valueOf(maxTitleYs.get(i));
			}
		}
		return ret;
	}

	/**
	 * Same splitting and failure rules as setBaseTitleYs(String).
	 */
	public void setMaxTitleYs(String values) {
		try {
			String[] list = values.split(",");
			maxTitleYs = new ArrayList<String>();
			for (int i = 0; i < list.length; i++) {
				maxTitleYs.add(list[i]);
			}
		} catch (Exception e) {
			LogPrinter.print("setMaxTitleYs exp:", e);
		}
	}

	public List<String> getMaxTitleXs() {
		return maxTitleXs;
	}

	public void setMaxTitleXs(List<String> maxTitleXs) {
		this.maxTitleXs = maxTitleXs;
	}

	public String getMaxTitleXsString() {
		String ret = "";
		for (int i = 0; i < maxTitleXs.size(); i++) {
			if (i == 0) {
				ret = String.valueOf(maxTitleXs.get(i));
			} else {
				ret += "," + String.valueOf(maxTitleXs.get(i));
			}
		}
		return ret;
	}

	public void setMaxTitleXs(String values) {
		try {
			String[] list = values.split(",");
			maxTitleXs = new ArrayList<String>();
			for (int i = 0; i < list.length; i++) {
				maxTitleXs.add(list[i]);
			}
		} catch (Exception e) {
			LogPrinter.print("setMaxTitleXs exp:", e);
		}
	}

	public List<String> getMaxValueXs() {
		return maxValueXs;
	}

	public void setMaxValueXs(List<String> maxValueXs) {
		this.maxValueXs = maxValueXs;
	}

	public String getMaxValueXsString() {
		String ret = "";
		for (int i = 0; i < maxValueXs.size(); i++) {
			if (i == 0) {
				ret = String.valueOf(maxValueXs.get(i));
			} else {
				ret += "," + String.valueOf(maxValueXs.get(i));
			}
		}
		return ret;
	}

	public void setMaxValueXs(String values) {
		try {
			String[] list = values.split(",");
			maxValueXs = new ArrayList<String>();
			for (int i = 0; i < list.length; i++) {
				maxValueXs.add(list[i]);
			}
		} catch (Exception e) {
			LogPrinter.print("setMaxValueXs exp:", e);
		}
	}

	/**
	 * Same year bounds and fallback as getBaseYearStartTick, but taken from the first weekly peak
	 * entry in maxDataList.
	 */
	public long getMaxYearStartTick() {
		long ret = 0;
		try {
			long tick = maxDataList.get(0).tick;
			ret = TimeUtil.getYearStartTick(tick);
		} catch (Exception e) {
			int year = TimeUtil.getCurrentYear();

			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.YEAR, year);
			calendar.set(Calendar.MONTH, 0);
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);

			long sysTick = calendar.getTimeInMillis() / 1000;

			ret = sysTick;
		}
		return ret;
	}

	/**
	 * Year end for the peak chart, with a fallback of January 1 of the next year.
	 */
	public long getMaxYearEndTick() {
		long ret = 0;
		try {
			long tick = maxDataList.get(0).tick;
			ret = TimeUtil.getYearEndTick(tick);
		} catch (Exception e) {
			int year = TimeUtil.getCurrentYear() + 1;

			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.YEAR, year);
			calendar.set(Calendar.MONTH, 0);
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);

			long sysTick = calendar.getTimeInMillis() / 1000;

			ret = sysTick;
		}
		return ret;
	}

	public List<WeekBreathDataInfo> getMaxDataList() {
		return maxDataList;
	}

	public void setMaxDataList(List<WeekBreathDataInfo> maxDataList) {
		this.maxDataList = maxDataList;
	}

	/**
	 * Stores the raw week ticks. maxDataList is rebuilt only when both Y texts are also present,
	 * so the three setters work in any order and the last one triggers setMaxDataList.
	 */
	public void setMaxXDataList(String xs) {
		maxPointXs = xs;
		if ((maxPointYsD != null) && (maxPointYsU != null)) {
			setMaxDataList();
		}
	}

	public void setMaxUYDataList(String ys) {
		maxPointYsU = ys;
		if ((maxPointYsD != null) && (maxPointXs != null)) {
			setMaxDataList();
		}
	}

	public void setMaxDYDataList(String ys) {
		maxPointYsD = ys;
		if ((maxPointYsU != null) && (maxPointXs != null)) {
			setMaxDataList();
		}
	}

	public int getMaxStartNormalV() {
		return maxStartNormalV;
	}

	public void setMaxStartNormalV(int maxStartNormalV) {
		this.maxStartNormalV = maxStartNormalV;
	}

	public int getMaxEndNormalV() {
		return maxEndNormalV;
	}

	public void setMaxEndNormalV(int maxEndNormalV) {
		this.maxEndNormalV = maxEndNormalV;
	}

	/**
	 * Builds one WeekBreathDataInfo per X tick, taking minScore from the U text and maxScore from
	 * the D text at the same index. Example: X "100", U "12", D "20" gives one entry with tick
	 * 100, min 12 and max 20. As in setBaseDataList, a short Y text or a bad number stops the
	 * loop, is logged, and leaves a partial list.
	 */
	private void setMaxDataList() {
		try {
			String[] tmpXs = maxPointXs.split(",");
			String[] tmpYsU = maxPointYsU.split(",");
			String[] tmpYsD = maxPointYsD.split(",");

			maxDataList = new ArrayList<WeekBreathDataInfo>();
			for (int i = 0; i < tmpXs.length; i++) {
				WeekBreathDataInfo info = new WeekBreathDataInfo();
				info.tick = Long.parseLong(tmpXs[i]);
				info.minScore = Integer.parseInt(tmpYsU[i]);
				info.maxScore = Integer.parseInt(tmpYsD[i]);
				maxDataList.add(info);
			}
		} catch (Exception e) {
			LogPrinter.print("setMaxDataList exp:", e);
		}
	}

	/**
	 * Returns the raw tick text when set. parseJson sets the peak points as a list, so after
	 * parsing the raw texts stay null and the text is joined from maxDataList, which must then be
	 * non-null.
	 */
	public String getMaxXDataList() {
		String ret = "";
		if (maxPointXs != null) {
			ret = maxPointXs;
		} else {
			for (int i = 0; i < maxDataList.size(); i++) {
				if (i == 0) {
					ret = String.valueOf(maxDataList.get(i).tick);
				} else {
					ret += "," + String.valueOf(maxDataList.get(i).tick);
				}
			}
		}
		return ret;
	}

	/**
	 * U carries the minScore values, with the same raw-or-joined rule as getMaxXDataList.
	 */
	public String getMaxUYDataList() {
		String ret = "";
		if (maxPointYsU != null) {
			ret = maxPointYsU;
		} else {
			for (int i = 0; i < maxDataList.size(); i++) {
				if (i == 0) {
					ret = String.valueOf(maxDataList.get(i).minScore);
				} else {
					ret += "," + String.valueOf(maxDataList.get(i).minScore);
				}
			}
		}
		return ret;
	}

	/**
	 * D carries the maxScore values, with the same raw-or-joined rule.
	 */
	public String getMaxDYDataList() {
		String ret = "";
		if (maxPointYsD != null) {
			ret = maxPointYsD;
		} else {
			for (int i = 0; i < maxDataList.size(); i++) {
				if (i == 0) {
					ret = String.valueOf(maxDataList.get(i).maxScore);
				} else {
					ret += "," + String.valueOf(maxDataList.get(i).maxScore);
				}
			}
		}
		return ret;
	}

	public String getMaxTitle() {
		return maxTitle;
	}

	public void setMaxTitle(String maxTitle) {
		this.maxTitle = maxTitle;
	}

	public String getMaxY1() {
		return maxY1;
	}

	public void setMaxY1(String maxY1) {
		this.maxY1 = maxY1;
	}

	public String getMaxY2() {
		return maxY2;
	}

	public void setMaxY2(String maxY2) {
		this.maxY2 = maxY2;
	}

	public String getMaxComment() {
		return maxComment;
	}

	public void setMaxComment(String maxComment) {
		this.maxComment = maxComment;
	}

	public String getMaxRemark() {
		return maxRemark;
	}

	public void setMaxRemark(String maxRemark) {
		this.maxRemark = maxRemark;
	}

	public List<String> getPauseTitleXs() {
		return pauseTitleXs;
	}

	public void setPauseTitleXs(List<String> pauseTitleXs) {
		this.pauseTitleXs = pauseTitleXs;
	}

	/**
	 * Comma joining for the shared X titles of both pause charts; the list must be non-null.
	 */
	public String getPauseTitleXsString() {
		String ret = "";
		for (int i = 0; i < pauseTitleXs.size(); i++) {
			if (i == 0) {
				ret = String.valueOf(pauseTitleXs.get(i));
			} else {
				ret += "," + String.valueOf(pauseTitleXs.get(i));
			}
		}
		return ret;
	}

	public void setPauseTitleXs(String values) {
		try {
			String[] list = values.split(",");
			pauseTitleXs = new ArrayList<String>();
			for (int i = 0; i < list.length; i++) {
				pauseTitleXs.add(list[i]);
			}
		} catch (Exception e) {
			LogPrinter.print("setPauseTitleXs exp:", e);
		}
	}

	public long getPauseStartTick() {
		return pauseStartTick;
	}

	public void setPauseStartTick(long pauseStartTick) {
		this.pauseStartTick = pauseStartTick;
	}

	public long getPauseEndTick() {
		return pauseEndTick;
	}

	public void setPauseEndTick(long pauseEndTick) {
		this.pauseEndTick = pauseEndTick;
	}

	public String getPauseTitle() {
		return pauseTitle;
	}

	public void setPauseTitle(String pauseTitle) {
		this.pauseTitle = pauseTitle;
	}

	public String getPauseULY1() {
		return pauseULY1;
	}

	public void setPauseULY1(String pauseULY1) {
		this.pauseULY1 = pauseULY1;
	}

	public String getPauseULY2() {
		return pauseULY2;
	}

	public void setPauseULY2(String pauseULY2) {
		this.pauseULY2 = pauseULY2;
	}

	public String getPauseDLY1() {
		return pauseDLY1;
	}

	public void setPauseDLY1(String pauseDLY1) {
		this.pauseDLY1 = pauseDLY1;
	}

	public String getPauseDLY2() {
		return pauseDLY2;
	}

	public void setPauseDLY2(String pauseDLY2) {
		this.pauseDLY2 = pauseDLY2;
	}

	public String getPauseComment() {
		return pauseComment;
	}

	public void setPauseComment(String pauseComment) {
		this.pauseComment = pauseComment;
	}

	/**
	 * The accessor pair for the upper pause chart's Y labels; the lower chart's labels have their
	 * own field.
	 */
	public List<String> getPauseTitleULYs() {
		return pauseULTitleYs;
	}

	public void setPauseTitleULYs(List<String> baseTitleYs) {
		this.pauseULTitleYs = baseTitleYs;
	}

	public String getPauseTitleULYsString() {
		String ret = "";
		for (int i = 0; i < pauseULTitleYs.size(); i++) {
			if (i == 0) {
				ret = String.valueOf(pauseULTitleYs.get(i));
			} else {
				ret += "," + String.valueOf(pauseULTitleYs.get(i));
			}
		}
		return ret;
	}

	/**
	 * Same comma splitting as setBaseTitleYs(String). On failure the previous list is kept and the
	 * error is logged.
	 */
	public void setPauseTitleULYs(String values) {
		try {
			String[] list = values.split(",");
			pauseULTitleYs = new ArrayList<String>();
			for (int i = 0; i < list.length; i++) {
				pauseULTitleYs.add(list[i]);
			}
		} catch (Exception e) {
			LogPrinter.print("pauseULTitleYs exp:", e);
		}
	}

	public List<String> getPauseTitleDLYs() {
		return pauseDLTitleYs;
	}

	public void setPauseTitleDLYs(List<String> baseTitleYs) {
		this.pauseDLTitleYs = baseTitleYs;
	}

	public String getPauseTitleDLYsString() {
		String ret = "";
		for (int i = 0; i < pauseDLTitleYs.size(); i++) {
			if (i == 0) {
				ret = String.valueOf(pauseDLTitleYs.get(i));
			} else {
				ret += "," + String.valueOf(pauseDLTitleYs.get(i));
			}
		}
		return ret;
	}

	public void setPauseTitleDLYs(String values) {
		try {
			String[] list = values.split(",");
			pauseDLTitleYs = new ArrayList<String>();
			for (int i = 0; i < list.length; i++) {
				pauseDLTitleYs.add(list[i]);
			}
		} catch (Exception e) {
			LogPrinter.print("pauseDLTitleYs exp:", e);
		}
	}

	/**
	 * Pause year bounds come from the first point of the upper series only, and the lower series
	 * is not consulted. An empty or null upper list falls back to the current calendar year, as in
	 * getBaseYearStartTick.
	 */
	public long getPauseYearStartTick() {
		long ret = 0;
		try {
			long tick = pauseULDataList.get(0).tick;
			ret = TimeUtil.getYearStartTick(tick);
		} catch (Exception e) {
			int year = TimeUtil.getCurrentYear();

			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.YEAR, year);
			calendar.set(Calendar.MONTH, 0);
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);

			long sysTick = calendar.getTimeInMillis() / 1000;

			ret = sysTick;
		}
		return ret;
	}

	/**
	 * Year-end counterpart, again based on the upper series only.
	 */
	public long getPauseYearEndTick() {
		long ret = 0;
		try {
			long tick = pauseULDataList.get(0).tick;
			ret = TimeUtil.getYearEndTick(tick);
		} catch (Exception e) {
			int year = TimeUtil.getCurrentYear() + 1;

			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.YEAR, year);
			calendar.set(Calendar.MONTH, 0);
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);

			long sysTick = calendar.getTimeInMillis() / 1000;

			ret = sysTick;
		}
		return ret;
	}

	public List<LineDataInfo> getPauseULDataList() {
		return pauseULDataList;
	}

	public void setPauseULDataList(List<LineDataInfo> pauseDataList) {
		this.pauseULDataList = pauseDataList;
	}

	/**
	 * Parses tick-score pairs separated by |, which split needs escaped as \\| because its
	 * argument is a regular expression. Example: "1500-3|1600-7" gives (1500,3) and (1600,7). Each
	 * pair is split on -, so the format holds only non-negative values. The raw text is kept even
	 * if parsing fails part way, and the list then holds only the pairs read before the failure.
	 */
	public void setPauseULDataList(String xs) {
		pauseULPoints = xs;
		try {
			String[] tmpItems = pauseULPoints.split("\\|");
			pauseULDataList = new ArrayList<LineDataInfo>();
			for (int i = 0; i < tmpItems.length; i++) {
				LineDataInfo info = new LineDataInfo();
				String[] item = tmpItems[i].split("-");
				info.tick = Long.parseLong(item[0]);
				info.score = Integer.parseInt(item[1]);
				pauseULDataList.add(info);
			}
		} catch (Exception e) {
			LogPrinter.print("setPauseULDataList exp:", e);
		}
	}

	/**
	 * Returns the raw text if a String setter stored it. Otherwise it writes the list in the same
	 * tick-score|tick-score form, with | placed only before the second and later pairs, e.g.
	 * (1500,3),(1600,7) gives "1500-3|1600-7".
	 */
	public String getPauseULDataListString() {
		String ret = "";
		if (pauseULPoints != null) {
			ret = pauseULPoints;
		} else {
			for (int i = 0; i < pauseULDataList.size(); i++) {
				if (i > 0) {
					ret += "|";
				}
				ret += String.valueOf(pauseULDataList.get(i).tick);
				ret += "-" + String.valueOf(pauseULDataList.get(i).score);
			}
		}
		return ret;
	}

	public List<LineDataInfo> getPauseDLDataList() {
		return pauseDLDataList;
	}

	public void setPauseDLDataList(List<LineDataInfo> pauseDataList) {
		this.pauseDLDataList = pauseDataList;
	}

	/**
	 * Same pair format and failure behaviour as setPauseULDataList(String), for the lower series.
	 */
	public void setPauseDLDataList(String xs) {
		pauseDLPoints = xs;
		try {
			String[] tmpItems = pauseDLPoints.split("\\|");
			pauseDLDataList = new ArrayList<LineDataInfo>();
			for (int i = 0; i < tmpItems.length; i++) {
				LineDataInfo info = new LineDataInfo();
				String[] item = tmpItems[i].split("-");
				info.tick = Long.parseLong(item[0]);
				info.score = Integer.parseInt(item[1]);
				pauseDLDataList.add(info);
			}
		} catch (Exception e) {
			LogPrinter.print("setPauseDLDataList exp:", e);
		}
	}

	/**
	 * Lower-series counterpart of getPauseULDataListString, with the same raw-or-rebuilt rule.
	 */
	public String getPauseDLDataListString() {
		String ret = "";
		if (pauseDLPoints != null) {
			ret = pauseDLPoints;
		} else {
			for (int i = 0; i < pauseDLDataList.size(); i++) {
				if (i > 0) {
					ret += "|";
				}
				ret += String.valueOf(pauseDLDataList.get(i).tick);
				ret += "-" + String.valueOf(pauseDLDataList.get(i).score);
			}
		}
		return ret;
	}

	/**
	 * Flattens the model into column values for storage, keyed by field name, plus the report id
	 * and the rptTime inherited from BaseModel. Every list-backed getter called here reads its
	 * list with no null check. All three sections must therefore be filled, either by parseJson
	 * seeing all three types or by the setters, or a NullPointerException reaches the caller. Int
	 * and long fields are stored as numbers, the rest as text.
	 */
	public ContentValues getMaps(String rptId) {
		ContentValues cv = new ContentValues();
		cv.put("rptid", rptId);
		cv.put("rpttime", rptTime);

		// 基准呼吸频率变化趋势
		cv.put("baseTitleYs", getBaseTitleYsString());
		cv.put("baseTitleXs", getBaseTitleXsString());
		cv.put("baseValueXs", getBaseValueXsString());
		cv.put("basePointXs", getBaseXDataList());
		cv.put("basePointYs", getBaseYDataList());
		cv.put("baseTitle", baseTitle);
		cv.put("baseY1", baseY1);
		cv.put("baseY2", baseY2);
		cv.put("baseComment", baseComment);

		// 每周呼吸频率峰值变化趋势
		cv.put("maxTitleYs", getMaxTitleYsString());
		cv.put("maxTitleXs", getMaxTitleXsString());
		cv.put("maxValueXs", getMaxValueXsString());
		// Each point column holds the raw text if one was stored, or else text rebuilt from the
		// list, so a row written here can be read back through the matching String setters.
		cv.put("maxPointXs", getMaxXDataList());
		cv.put("maxPointYsU", getMaxUYDataList());
		cv.put("maxPointYsD", getMaxDYDataList());
		cv.put("maxTitle", maxTitle);
		cv.put("maxY1", maxY1);
		cv.put("maxY2", maxY2);
		cv.put("maxComment", maxComment);
		cv.put("maxRemark", maxRemark);
		cv.put("maxStartNormalV", maxStartNormalV);
		cv.put("maxEndNormalV", maxEndNormalV);

		// 呼吸暂停次数及时长变化趋势
		cv.put("pauseULTitleYs", getPauseTitleULYsString());
		cv.put("pauseDLTitleYs", getPauseTitleDLYsString());
		cv.put("pauseTitleXs", getPauseTitleXsString());
		cv.put("pauseStartTick", pauseStartTick);
		cv.put("pauseEndTick", pauseEndTick);
		cv.put("pauseTitle", pauseTitle);
		cv.put("pauseULY1", pauseULY1);
		cv.put("pauseULY2", pauseULY2);
		cv.put("pauseDLY1", pauseDLY1);
		cv.put("pauseDLY2", pauseDLY2);
		cv.put("pauseComment", pauseComment);
		// Pause points use the pipe-and-dash form instead of separate X and Y comma lists, because
		// each pair carries its own tick.
		cv.put("pauseULPoints", getPauseULDataListString());
		cv.put("pauseDLPoints", getPauseDLDataListString());
		return cv;
	}

	/**
	 * Builds a model from a reply whose result.trendList is an array of arrays. Only the first
	 * object of each inner array is read, and it is dispatched on its type field. An unrecognised
	 * type is skipped, and a type that appears twice overwrites the earlier values. Any exception
	 * outside the inner try blocks, including a missing required key, is logged and yields null,
	 * so callers must handle a null result.
	 */
	public static QuarterRpt_BreathModel parseJson(String jsonStr) {
		try {
			QuarterRpt_BreathModel info = new QuarterRpt_BreathModel();
			JSONTokener tokener = new JSONTokener(jsonStr);

			JSONObject jsonObj = (JSONObject) tokener.nextValue();

			JSONObject strObj = jsonObj.getJSONObject("result");
			JSONArray array = strObj.getJSONArray("trendList");
			for (int i = 0; i < array.length(); i++) {
				JSONObject itemObj = array.getJSONArray(i).getJSONObject(0);

				int type = itemObj.getInt("type");
				if (type == 2311) {
					JSONArray ylblArray = itemObj.getJSONArray("ylabels");
					List<String> ylabels = new ArrayList<String>();
					// The Y labels are copied in reverse, so ["0","10","20"] in the reply becomes
					// ["20","10","0"] in the model.
					for (int j = ylblArray.length() - 1; j >= 0; j--) {
						ylabels.add(ylblArray.getString(j));
					}
					info.setBaseTitleYs(ylabels);

					JSONArray xlblArray = itemObj.getJSONArray("xlabels");
					List<String> xlabels = new ArrayList<String>();
					for (int j = 0; j < xlblArray.length(); j++) {
						xlabels.add(xlblArray.getString(j));
					}
					info.setBaseTitleXs(xlabels);

					JSONArray xvArray = itemObj.getJSONArray("xvalue");
					List<String> xvs = new ArrayList<String>();
					for (int j = 0; j < xvArray.length(); j++) {
						xvs.add(String.valueOf(xvArray.getLong(j)));
					}
					info.setBaseValueXs(xvs);

					// X ticks and Y values are joined into comma text and passed through the point
					// setters instead of being built as a list, so the raw text is kept for
					// getMaps. The second setter call is the one that builds baseDataList.
					JSONArray xArray = itemObj.getJSONArray("xdatas");
					String text = "";
					for (int j = 0; j < xArray.length(); j++) {
						if (j == 0) {
							text = String.valueOf(xArray.getLong(j));
						} else {
							text += "," + String.valueOf(xArray.getLong(j));
						}
					}
					info.setBaseXDataList(text);

					// Y values are read as longs, but setBaseDataList parses them with
					// Integer.parseInt, so a value beyond the int range fails there and is only
					// logged.
					JSONArray yArray = itemObj.getJSONArray("ydatas");
					text = "";
					for (int j = 0; j < yArray.length(); j++) {
						if (j == 0) {
							text = String.valueOf(yArray.getLong(j));
						} else {
							text += "," + String.valueOf(yArray.getLong(j));
						}
					}
					info.setBaseYDataList(text);

					// getString throws on a missing key, which aborts the whole parse and returns
					// null. Only a present value that ValueCheck.isNull flags falls back to the
					// fixed default label.
					text = itemObj.getString("Title");
					if (!ValueCheck.isNull(text)) {
						info.setBaseTitle(text);
					} else {
						info.setBaseTitle("基准呼吸频率变化趋势");
					}

					text = itemObj.getString("ytitle");
					if (!ValueCheck.isNull(text)) {
						info.setBaseY1(text);
					} else {
						info.setBaseY1("季度平均基准呼吸频率");
					}

					text = itemObj.getString("yunit");
					if (!ValueCheck.isNull(text)) {
						info.setBaseY2(text);
					} else {
						info.setBaseY2("(次/分钟)");
					}

					// comments is stored as given, with no default, unlike the labels above.
					text = itemObj.getString("comments");
					info.setBaseComment(text);
				} else if (type == 2312) {
					JSONArray ylblArray = itemObj.getJSONArray("ylabels");
					List<String> ylabels = new ArrayList<String>();
					// Reversed in the same way as the first section's Y labels.
					for (int j = ylblArray.length() - 1; j >= 0; j--) {
						ylabels.add(ylblArray.getString(j));
					}
					info.setMaxTitleYs(ylabels);

					JSONArray xlblArray = itemObj.getJSONArray("xlabels");
					List<String> xlabels = new ArrayList<String>();
					for (int j = 0; j < xlblArray.length(); j++) {
						xlabels.add(xlblArray.getString(j));
					}
					info.setMaxTitleXs(xlabels);

					JSONArray xvArray = itemObj.getJSONArray("xvalue");
					List<String> xvs = new ArrayList<String>();
					for (int j = 0; j < xvArray.length(); j++) {
						xvs.add(String.valueOf(xvArray.getLong(j)));
					}
					info.setMaxValueXs(xvs);

					String text = itemObj.getString("Title");
					if (!ValueCheck.isNull(text)) {
						info.setMaxTitle(text);
					} else {
						info.setMaxTitle("呼吸频率峰值变化趋势");
					}

					text = itemObj.getString("ytitle");
					if (!ValueCheck.isNull(text)) {
						info.setMaxY1(text);
					} else {
						info.setMaxY1("每周呼吸频率");
					}

					text = itemObj.getString("yunit");
					if (!ValueCheck.isNull(text)) {
						info.setMaxY2(text);
					} else {
						info.setMaxY2("（次/分钟）");
					}

					// These optional keys have their own try blocks, so a missing one leaves the
					// field at its current value instead of failing the parse.
					try {
						text = itemObj.getString("comments");
						info.setMaxComment(text);
					} catch (Exception e) {
					}

					try {
						text = itemObj.getString("remark");
						info.setMaxRemark(text);
					} catch (Exception e) {
					}

					// Both bounds share one try: if normalstart is read but normalend is absent,
					// only the start changes and the end keeps its initial value.
					try {
						int iv = itemObj.getInt("normalstart");
						info.setMaxStartNormalV(iv);
						iv = itemObj.getInt("normalend");
						info.setMaxEndNormalV(iv);
					} catch (Exception e) {
					}

					// 峰值
					JSONArray peeks = itemObj.getJSONArray("peekpoints");
					// Peak objects carry date, bottom and top, which map to tick, minScore and
					// maxScore, and the list is set directly. The raw X, U and D texts therefore
					// stay null, and getMaps rebuilds them from this list.
					List<WeekBreathDataInfo> peekDatas = new ArrayList<WeekBreathDataInfo>();
					for (int j = 0; j < peeks.length(); j++) {
						JSONObject pitemObj = peeks.getJSONObject(j);
						WeekBreathDataInfo item = new WeekBreathDataInfo();
						item.tick = pitemObj.getLong("date");
						item.minScore = pitemObj.getInt("bottom");
						item.maxScore = pitemObj.getInt("top");
						peekDatas.add(item);
					}
					info.setMaxDataList(peekDatas);
				} else if (type == 2313) {
					JSONArray ylblArray = itemObj.getJSONArray("ylabelstop");
					List<String> ylabels = new ArrayList<String>();
					// Only the upper Y labels are reversed; ylabelsbottom below keeps the reply
					// order.
					for (int j = ylblArray.length() - 1; j >= 0; j--) {
						ylabels.add(ylblArray.getString(j));
					}
					info.setPauseTitleULYs(ylabels);

					JSONArray ydlArray = itemObj.getJSONArray("ylabelsbottom");
					List<String> ydllabels = new ArrayList<String>();
					for (int j = 0; j < ydlArray.length(); j++) {
						ydllabels.add(ydlArray.getString(j));
					}
					info.setPauseTitleDLYs(ydllabels);

					JSONArray xlblArray = itemObj.getJSONArray("xlabels");
					List<String> xlabels = new ArrayList<String>();
					for (int j = 0; j < xlblArray.length(); j++) {
						xlabels.add(xlblArray.getString(j));
					}
					info.setPauseTitleXs(xlabels);

					// 横坐标的时间区间
					JSONArray xvArray = itemObj.getJSONArray("xvalue");
					List<Long> xvs = new ArrayList<Long>();
					// The start is the first xvalue and the end is the last one; with an empty
					// array both stay 0.
					long startTick = 0;
					long endTick = 0;
					for (int j = 0; j < xvArray.length(); j++) {
						if (j == 0) {
							startTick = xvArray.getLong(j);
						}
						endTick = xvArray.getLong(j);
					}

					// 横坐标日期
					List<Long> xdates = new ArrayList<Long>();
					JSONArray xArray = itemObj.getJSONArray("xdatas");
					for (int j = 0; j < xArray.length(); j++) {
						xdates.add(xArray.getLong(j));
						// The end is then raised to any later xdatas tick. Example: xvalue
						// [100,200,300] and xdatas [150,350] give start 100 and end 350.
						if (xArray.getLong(j) > endTick) {
							endTick = xArray.getLong(j);
						}
					}

					info.setPauseStartTick(startTick);
					info.setPauseEndTick(endTick);

					// 呼吸暂停次数统计
					List<Integer> ytopdates = new ArrayList<Integer>();
					JSONArray ytopArray = itemObj.getJSONArray("ydatastop");
					for (int j = 0; j < ytopArray.length(); j++) {
						ytopdates.add(Integer.valueOf(ytopArray.getInt(j)));
					}

					// 呼吸暂停时长统计
					List<Integer> ybutdates = new ArrayList<Integer>();
					JSONArray ybutArray = itemObj.getJSONArray("ydatasbottom");
					for (int j = 0; j < ybutArray.length(); j++) {
						ybutdates.add(Integer.valueOf(ybutArray.getInt(j)));
					}

					// 上下两组数据点
					List<LineDataInfo> ulDatas = new ArrayList<LineDataInfo>();
					List<LineDataInfo> dlDatas = new ArrayList<LineDataInfo>();
					// Both count arrays are indexed by xdatas position, so ydatastop and
					// ydatasbottom need at least as many entries as xdatas. A shorter one throws,
					// which aborts the parse and returns null, and extra count entries are
					// ignored. The Long and Integer values are unboxed into the point fields.
					for (int j = 0; j < xdates.size(); j++) {
						LineDataInfo info_ul = new LineDataInfo();
						info_ul.tick = xdates.get(j);
						info_ul.score = ytopdates.get(j);
						ulDatas.add(info_ul);

						LineDataInfo info_dl = new LineDataInfo();
						info_dl.tick = xdates.get(j);
						info_dl.score = ybutdates.get(j);
						dlDatas.add(info_dl);
					}
					// The list setters leave pauseULPoints and pauseDLPoints null, so the stored
					// text is later rebuilt from these lists.
					info.setPauseDLDataList(dlDatas);
					info.setPauseULDataList(ulDatas);

					// This section reads its title from the key Titie, and like the other required
					// keys its absence aborts the parse.
					String text = itemObj.getString("Titie");
					if (!ValueCheck.isNull(text)) {
						info.setPauseTitle(text);
					} else {
						info.setPauseTitle("呼吸暂停次数及时长统计");
					}

					text = itemObj.getString("ytitletop");
					if (!ValueCheck.isNull(text)) {
						info.setPauseULY1(text);
					} else {
						info.setPauseULY1("每周的累计总次数");
					}

					text = itemObj.getString("yunittop");
					if (!ValueCheck.isNull(text)) {
						info.setPauseULY2(text);
					} else {
						info.setPauseULY2("（次）");
					}

					text = itemObj.getString("ytitlebottom");
					if (!ValueCheck.isNull(text)) {
						info.setPauseDLY1(text);
					} else {
						info.setPauseDLY1("每周的累计总时长");
					}

					text = itemObj.getString("yunitbottom");
					if (!ValueCheck.isNull(text)) {
						info.setPauseDLY2(text);
					} else {
						info.setPauseDLY2("（次）");
					}

					text = itemObj.getString("comments");
					info.setPauseComment(text);
				}
			}

			return info;
		} catch (Exception e) {
			LogPrinter.print("QuarterRpt_HeartModel parseJson exp:", e);
		}
		return null;
	}

	/**
	 * Returns the seven yyyy-MM-dd dates of the Sunday-to-Saturday week that holds tick, which is
	 * given in seconds. DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so stepping back
	 * curWeekID - 1 whole days reaches Sunday at the same time of day; for a Wednesday (4) that is
	 * three days back. Days are then added as fixed 24-hour steps in milliseconds, and a failure
	 * is logged and returns the dates built so far.
	 */
	@SuppressWarnings("unused")
	private static List<String> calcBarChartValueX(long tick) {
		List<String> ret = new ArrayList<String>();
		try {
			Date curT = new Date(1000L * tick);
			GregorianCalendar calendar = new GregorianCalendar();
			calendar.setTime(curT);
			int curWeekID = calendar.get(Calendar.DAY_OF_WEEK);

			long startTick = (1000L * tick) - (curWeekID - 1) * 24L * 3600L * 1000L;
			for (int i = 0; i < 7; i++) {
				long curTick = startTick + (i * 24L * 3600L * 1000L);
				String dt = FormatTime(curTick);
				ret.add(dt);
			}
		} catch (Exception e) {
			LogPrinter.print("getWeekIndex exp:", e);
		}
		return ret;
	}

	/**
	 * Formats a millisecond timestamp as yyyy-MM-dd in the default time zone. A new
	 * SimpleDateFormat is made on each call, so no formatter state is shared between calls.
	 */
	private static String FormatTime(long tick) {
		String ret = "";
		try {
			Date curT = new Date(tick);
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			ret = format.format(curT);
		} catch (Exception e) {
			LogPrinter.print("FormatTime exp:", e);
		}

		return ret;
	}
}
