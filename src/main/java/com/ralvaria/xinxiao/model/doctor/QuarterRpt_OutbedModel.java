package com.ralvaria.xinxiao.model.doctor;

import android.content.ContentValues;

import com.ralvaria.xinxiao.comm.LineDataInfo;
import com.ralvaria.xinxiao.model.BaseModel;
import com.ralvaria.xinxiao.util.LogPrinter;
import com.ralvaria.xinxiao.util.TimeUtil;
import com.ralvaria.xinxiao.util.ValueCheck;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 离床类季度报告: the out-of-bed count (upper) and duration (lower) per week over the year,
 * the same double trend as the pause part of QuarterRpt_BreathModel.
 */
public class QuarterRpt_OutbedModel extends BaseModel {

	// 左侧 - 指标一离床次数坐标值
	private List<String> pauseULTitleYs = null;

	// 左侧 - 指标二离床时长坐标值
	private List<String> pauseDLTitleYs = null;

	// 横坐标 - 标题
	private List<String> pauseTitleXs = null;

	// 查询开始时间
	private long pauseStartTick = 0;

	// 查询结束时间
	private long pauseEndTick = 0;

	// 离床标题
	private String pauseTitle = null;

	// 第一行价面 - 第一项
	private String pauseULY1 = null;

	// 第一行价面 - 第二项
	private String pauseULY2 = null;

	// 第二行价面 - 第一项
	private String pauseDLY1 = null;

	// 第二行价面 - 第二项
	private String pauseDLY2 = null;

	// 离床评论
	private String pauseComment = null;

	// 离床次数统计
	private List<LineDataInfo> pauseULDataList = null;

	// 离床时长统计
	private List<LineDataInfo> pauseDLDataList = null;

	// raw point strings "tick-score|tick-score" as last passed to the String setters
	private String pauseULPoints = null;
	private String pauseDLPoints = null;

	public QuarterRpt_OutbedModel() {
	}

	public List<String> getPauseTitleXs() {
		return pauseTitleXs;
	}

	public void setPauseTitleXs(List<String> pauseTitleXs) {
		this.pauseTitleXs = pauseTitleXs;
	}

	public String getPauseTitleXsString() {
		return join(pauseTitleXs);
	}

	public void setPauseTitleXs(String values) {
		try {
			pauseTitleXs = split(values);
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

	public List<String> getPauseTitleULYs() {
		return pauseULTitleYs;
	}

	public void setPauseTitleULYs(List<String> titleYs) {
		this.pauseULTitleYs = titleYs;
	}

	public String getPauseTitleULYsString() {
		return join(pauseULTitleYs);
	}

	public void setPauseTitleULYs(String values) {
		try {
			pauseULTitleYs = split(values);
		} catch (Exception e) {
			LogPrinter.print("pauseULTitleYs exp:", e);
		}
	}

	public List<String> getPauseTitleDLYs() {
		return pauseDLTitleYs;
	}

	public void setPauseTitleDLYs(List<String> titleYs) {
		this.pauseDLTitleYs = titleYs;
	}

	public String getPauseTitleDLYsString() {
		return join(pauseDLTitleYs);
	}

	public void setPauseTitleDLYs(String values) {
		try {
			pauseDLTitleYs = split(values);
		} catch (Exception e) {
			LogPrinter.print("pauseDLTitleYs exp:", e);
		}
	}

	/**
	 * Start of the year of the first upper point, else of the current year.
	 */
	public long getPauseYearStartTick() {
		try {
			return TimeUtil.getYearStartTick(pauseULDataList.get(0).tick);
		} catch (Exception e) {
			return yearStart(TimeUtil.getCurrentYear());
		}
	}

	/**
	 * End of the year of the first upper point, else of the current year.
	 */
	public long getPauseYearEndTick() {
		try {
			return TimeUtil.getYearEndTick(pauseULDataList.get(0).tick);
		} catch (Exception e) {
			return yearStart(TimeUtil.getCurrentYear() + 1);
		}
	}

	private static long yearStart(int year) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, 0);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis() / 1000;
	}

	public List<LineDataInfo> getPauseULDataList() {
		return pauseULDataList;
	}

	public void setPauseULDataList(List<LineDataInfo> dataList) {
		this.pauseULDataList = dataList;
	}

	public void setPauseULDataList(String xs) {
		pauseULPoints = xs;
		try {
			pauseULDataList = parsePoints(xs);
		} catch (Exception e) {
			LogPrinter.print("setPauseULDataList exp:", e);
		}
	}

	public String getPauseULDataListString() {
		return pauseULPoints != null ? pauseULPoints : pointsString(pauseULDataList);
	}

	public List<LineDataInfo> getPauseDLDataList() {
		return pauseDLDataList;
	}

	public void setPauseDLDataList(List<LineDataInfo> dataList) {
		this.pauseDLDataList = dataList;
	}

	public void setPauseDLDataList(String xs) {
		pauseDLPoints = xs;
		try {
			pauseDLDataList = parsePoints(xs);
		} catch (Exception e) {
			LogPrinter.print("setPauseDLDataList exp:", e);
		}
	}

	public String getPauseDLDataListString() {
		return pauseDLPoints != null ? pauseDLPoints : pointsString(pauseDLDataList);
	}

	private static String join(List<String> list) {
		String ret = "";
		for (int i = 0; i < list.size(); i++) {
			if (i == 0) {
				ret = String.valueOf(list.get(i));
			} else {
				ret += "," + String.valueOf(list.get(i));
			}
		}
		return ret;
	}

	private static List<String> split(String values) {
		String[] list = values.split(",");
		List<String> ret = new ArrayList<String>();
		for (int i = 0; i < list.length; i++) {
			ret.add(list[i]);
		}
		return ret;
	}

	// "tick-score|tick-score"
	private static List<LineDataInfo> parsePoints(String xs) {
		String[] tmpItems = xs.split("\\|");
		List<LineDataInfo> ret = new ArrayList<LineDataInfo>();
		for (int i = 0; i < tmpItems.length; i++) {
			LineDataInfo info = new LineDataInfo();
			String[] item = tmpItems[i].split("-");
			info.tick = Long.parseLong(item[0]);
			info.score = Integer.parseInt(item[1]);
			ret.add(info);
		}
		return ret;
	}

	private static String pointsString(List<LineDataInfo> list) {
		String ret = "";
		for (int i = 0; i < list.size(); i++) {
			if (i > 0) {
				ret += "|";
			}
			ret += String.valueOf(list.get(i).tick);
			ret += "-" + String.valueOf(list.get(i).score);
		}
		return ret;
	}

	public ContentValues getMaps(String rptId) {
		ContentValues cv = new ContentValues();
		cv.put("rptid", rptId);
		cv.put("rpttime", rptTime);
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
		cv.put("pauseULPoints", getPauseULDataListString());
		cv.put("pauseDLPoints", getPauseDLDataListString());
		return cv;
	}

	/**
	 * Reads the double-trend entry of result.trendList (the one carrying "ydatastop"; each entry an
	 * object or an array whose first item is the object), with the keys of the breath pause trend.
	 * Returns null when there is none or a required key is missing.
	 */
	public static QuarterRpt_OutbedModel parseJson(String jsonStr) {
		try {
			JSONTokener tokener = new JSONTokener(jsonStr);
			JSONObject jsonObj = (JSONObject) tokener.nextValue();
			JSONObject strObj = jsonObj.getJSONObject("result");
			JSONArray array = strObj.getJSONArray("trendList");
			for (int i = 0; i < array.length(); i++) {
				JSONArray entry = array.optJSONArray(i);
				JSONObject itemObj = entry != null ? entry.getJSONObject(0) : array.getJSONObject(i);
				if (itemObj.has("ydatastop")) {
					return parseItem(itemObj);
				}
			}
		} catch (Exception e) {
			LogPrinter.print("QuarterRpt_OutbedModel parseJson exp:", e);
		}
		return null;
	}

	private static QuarterRpt_OutbedModel parseItem(JSONObject itemObj) throws Exception {
		QuarterRpt_OutbedModel info = new QuarterRpt_OutbedModel();
		JSONArray ylblArray = itemObj.getJSONArray("ylabelstop");
		List<String> ylabels = new ArrayList<String>();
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

		// 横坐标的时间区间, extended to the latest data date
		JSONArray xvArray = itemObj.getJSONArray("xvalue");
		long startTick = 0;
		long endTick = 0;
		for (int j = 0; j < xvArray.length(); j++) {
			if (j == 0) {
				startTick = xvArray.getLong(j);
			}
			endTick = xvArray.getLong(j);
		}
		JSONArray xArray = itemObj.getJSONArray("xdatas");
		JSONArray ytopArray = itemObj.getJSONArray("ydatastop");
		JSONArray ybutArray = itemObj.getJSONArray("ydatasbottom");
		List<LineDataInfo> ulDatas = new ArrayList<LineDataInfo>();
		List<LineDataInfo> dlDatas = new ArrayList<LineDataInfo>();
		for (int j = 0; j < xArray.length(); j++) {
			long tick = xArray.getLong(j);
			if (tick > endTick) {
				endTick = tick;
			}
			LineDataInfo info_ul = new LineDataInfo();
			info_ul.tick = tick;
			info_ul.score = ytopArray.getInt(j);
			ulDatas.add(info_ul);

			LineDataInfo info_dl = new LineDataInfo();
			info_dl.tick = tick;
			info_dl.score = ybutArray.getInt(j);
			dlDatas.add(info_dl);
		}
		info.setPauseStartTick(startTick);
		info.setPauseEndTick(endTick);
		info.setPauseULDataList(ulDatas);
		info.setPauseDLDataList(dlDatas);

		String text = itemObj.has("Title") ? itemObj.getString("Title") : itemObj.getString("Titie");
		info.setPauseTitle(!ValueCheck.isNull(text) ? text : "离床次数及时长统计");
		text = itemObj.getString("ytitletop");
		info.setPauseULY1(!ValueCheck.isNull(text) ? text : "每周的累计总次数");
		text = itemObj.getString("yunittop");
		info.setPauseULY2(!ValueCheck.isNull(text) ? text : "（次）");
		text = itemObj.getString("ytitlebottom");
		info.setPauseDLY1(!ValueCheck.isNull(text) ? text : "每周的累计总时长");
		text = itemObj.getString("yunitbottom");
		info.setPauseDLY2(!ValueCheck.isNull(text) ? text : "（秒）");
		info.setPauseComment(itemObj.getString("comments"));
		return info;
	}
}
