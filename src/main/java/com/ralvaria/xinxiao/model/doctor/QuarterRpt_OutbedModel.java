/*
 * Turns the server's quarterly out-of-bed trend JSON into a chart model and back into a database
 * row. parseJson picks the trend entry; parseItem fills the inherited pause fields (labels, time
 * range, upper and lower series, titles); getMaps writes those same fields under pause* column
 * names. Nothing is parsed into the non-pause fields, so only this subset is stored.
 */
package com.ralvaria.xinxiao.model.doctor;

import android.content.ContentValues;

import com.ralvaria.xinxiao.comm.LineDataInfo;
import com.ralvaria.xinxiao.util.LogPrinter;
import com.ralvaria.xinxiao.util.ValueCheck;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 离床类季度报告: the out-of-bed count (upper) and duration (lower) per week over the year,
 * the same double trend as the pause part of QuarterRpt_BreathModel, whose pause members it
 * uses; it keeps only those in its rows.
 */
public class QuarterRpt_OutbedModel extends QuarterRpt_BreathModel {

	public QuarterRpt_OutbedModel() {
	}

	/**
	 * The columns use the pause names because the data lives in the inherited pause fields;
	 * rptTime is inherited too and is not set by parseJson.
	 */
	public ContentValues getMaps(String rptId) {
		ContentValues cv = new ContentValues();
		cv.put("rptid", rptId);
		cv.put("rpttime", rptTime);
		cv.put("pauseULTitleYs", getPauseTitleULYsString());
		cv.put("pauseDLTitleYs", getPauseTitleDLYsString());
		cv.put("pauseTitleXs", getPauseTitleXsString());
		cv.put("pauseStartTick", getPauseStartTick());
		cv.put("pauseEndTick", getPauseEndTick());
		cv.put("pauseTitle", getPauseTitle());
		cv.put("pauseULY1", getPauseULY1());
		cv.put("pauseULY2", getPauseULY2());
		cv.put("pauseDLY1", getPauseDLY1());
		cv.put("pauseDLY2", getPauseDLY2());
		cv.put("pauseComment", getPauseComment());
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
			// The first entry carrying "ydatastop" wins; later ones are ignored.
			for (int i = 0; i < array.length(); i++) {
				JSONArray entry = array.optJSONArray(i);
				// An entry may be wrapped in an array, and then its first element is used; an
				// empty wrapper throws and the whole parse gives null.
				JSONObject itemObj = entry != null ? entry.getJSONObject(0) : array.getJSONObject(i);
				if (itemObj.has("ydatastop")) {
					return parseItem(itemObj);
				}
			}
		} catch (Exception e) {
			// Any missing key or wrong type ends up here, and the method returns null.
			LogPrinter.print("QuarterRpt_OutbedModel parseJson exp:", e);
		}
		return null;
	}

	private static QuarterRpt_OutbedModel parseItem(JSONObject itemObj) throws Exception {
		QuarterRpt_OutbedModel info = new QuarterRpt_OutbedModel();
		JSONArray ylblArray = itemObj.getJSONArray("ylabelstop");
		List<String> ylabels = new ArrayList<String>();
		// The upper y labels are stored in reverse: ["0","5","10"] becomes ["10","5","0"], while
		// the lower ones keep their order.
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
		// startTick is the first xvalue and endTick the last; both stay 0 when xvalue is empty.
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
			// endTick is raised to the latest data tick: xvalue [100, 200] with a point at 250
			// gives the range 100 to 250.
			if (tick > endTick) {
				endTick = tick;
			}
			LineDataInfo info_ul = new LineDataInfo();
			info_ul.tick = tick;
			// Both series are indexed by position in xdatas, so a y array shorter than xdatas
			// throws and parseJson returns null.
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

		// The title may come under "Title" or "Titie"; with neither key, getString throws.
		String text = itemObj.has("Title") ? itemObj.getString("Title") : itemObj.getString("Titie");
		// Each text falls back to a fixed default when ValueCheck.isNull holds for it, but the y
		// title and unit keys must still be present.
		info.setPauseTitle(!ValueCheck.isNull(text) ? text : "离床次数及时长统计");
		text = itemObj.getString("ytitletop");
		info.setPauseULY1(!ValueCheck.isNull(text) ? text : "每周的累计总次数");
		text = itemObj.getString("yunittop");
		info.setPauseULY2(!ValueCheck.isNull(text) ? text : "（次）");
		text = itemObj.getString("ytitlebottom");
		info.setPauseDLY1(!ValueCheck.isNull(text) ? text : "每周的累计总时长");
		text = itemObj.getString("yunitbottom");
		info.setPauseDLY2(!ValueCheck.isNull(text) ? text : "（秒）");
		// The comment text has no default.
		info.setPauseComment(itemObj.getString("comments"));
		return info;
	}
}
