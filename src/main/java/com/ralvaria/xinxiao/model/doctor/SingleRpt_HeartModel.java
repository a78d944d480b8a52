/*
 * Holds one heart-rate report and moves it between JSON, an in-memory model and a flat
 * ContentValues row. The report has summary figures, chart alarm and normal limits, Y-axis values
 * and labels, and one trend series. parseJson reads the payload under "result" and
 * parseBluetoothJson reads it under "r1002"."result"; both fill the model through its setters, and
 * getMaps turns it into columns named after the fields. Trend points are held both as delimited
 * strings (pointXs/pointYs) and as dataList. setXDataList and setYDataList store the strings and
 * rebuild dataList once both are present, while getXDataList and getYDataList return the stored
 * strings first.
 */
package com.ralvaria.xinxiao.model.doctor;

import android.content.ContentValues;
import android.util.Log;

import com.ralvaria.xinxiao.comm.LineDataInfo;
import com.ralvaria.xinxiao.model.BaseModel;
import com.ralvaria.xinxiao.util.LogPrinter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * rptTime, written by getMaps, comes from BaseModel rather than this class.
 */
public class SingleRpt_HeartModel extends BaseModel {
	/**
	 * 开始时间
	 */
	private long starttime;
	/**
	 * 结束时间
	 */
	private long endtime;
	/**
	 * 平均心率
	 */
	private int average = 0;
	/**
	 * 基准心率
	 */
	private int benchmark = 0;
	/**
	 * The five day/night benchmark fields are read from JSON keys of the same names and stored
	 * under those names by getMaps.
	 */
	private int daycurbenchmark = 0;
	private int daybenchmark = 0;
	private int daylongterm = 0;
	private int nightcurbenchmark = 0;
	private int nightlongterm = 0;
	/**
	 * 超过xx次偏快
	 */
	private int fastCount = 0;
	/**
	 * 超过xx次偏慢
	 */
	private int slowCount = 0;
	/**
	 * 最高心率变异值
	 */
	private int maxPauseT = 0;
	/**
	 * 最短心率变异值
	 */
	private int minPauseT = 0;
	/**
	 * 标准差
	 */
	private int sdnn = 0;
	/**
	 * sdnni, sdann, rmssd and pnn50 (like sdnn) are only filled through their setters; neither
	 * parser reads them, but getMaps always writes them.
	 */
	private int sdnni = 0;
	private int sdann = 0;
	private int rmssd = 0;
	private int pnn50 = 0;
	/**
	 * 最低警告值
	 */
	private int minWarnV = 52;
	/**
	 * 最小正常值区间
	 */
	private int minNormalV = 58;
	/**
	 * 最大正常值区间
	 */
	private int maxNormalV = 88;
	/**
	 * 最大警告值
	 */
	private int maxWarnV = 94;
	/**
	 * Y轴刻度值
	 */
	private int vauleUnitYs[] = null;
	/**
	 * Y轴标签
	 */
	private List<String> titleYs = null;
	/**
	 * 趋势数据列表
	 */
	private List<List<LineDataInfo>> dataList = null;
	/**
	 * 心电图点描述
	 */
	private String comment = null;
	 /**
     * 心电图点打标
     */
	private String remark = null;
	/**
	 * 心电图点建议
	 */
	private String advice = null;
	/**
	 * 数据点的x坐标
	 */
	private String pointXs = null;
	/**
	 * 数据点的y坐标
	 */
	private String pointYs = null;

	/**
	 * 获取开始时间
	 * 
	 * @return
	 */
	public long getStarttime() {
		return starttime;
	}

	/**
	 * 设置开始时间
	 * 
	 * @param starttime
	 */
	public void setStarttime(long starttime) {
		this.starttime = starttime;
	}

	/**
	 * 获取结束时间
	 * 
	 * @return
	 */
	public long getEndtime() {
		return endtime;
	}

	/**
	 * 设置结束时间
	 * 
	 * @param endtime
	 */
	public void setEndtime(long endtime) {
		this.endtime = endtime;
	}

	/**
	 * 获取平均心率
	 * 
	 * @return
	 */
	public int getAverage() {
		return average;
	}

	/**
	 * 设置平均心率
	 * 
	 * @param average
	 */
	public void setAverage(int average) {
		this.average = average;
	}

	/**
	 * 获取基准心率
	 * 
	 * @return
	 */
	public int getBenchmark() {
		return benchmark;
	}

	/**
	 * 设置基准心率
	 * 
	 * @param benchmark
	 */
	public void setBenchmark(int benchmark) {
		this.benchmark = benchmark;
	}

	/**
	 * 获取超过xx次偏快
	 * 
	 * @return
	 */
	public int getFastCount() {
		return fastCount;
	}

	/**
	 * 设置超过xx次偏快
	 * 
	 * @param fastCount
	 */
	public void setFastCount(int fastCount) {
		this.fastCount = fastCount;
	}

	/**
	 * 获取超过xx次偏慢
	 * 
	 * @return
	 */
	public int getSlowCount() {
		return slowCount;
	}

	/**
	 * 设置超过xx次偏慢
	 * 
	 * @param slowCount
	 */
	public void setSlowCount(int slowCount) {
		this.slowCount = slowCount;
	}

	/**
	 * 获取最长pauseT
	 * 
	 * @return
	 */
	public int getMaxPauseT() {
		return maxPauseT;
	}

	/**
	 * 设置最长pauseT
	 * 
	 * @param maxPauseT
	 */
	public void setMaxPauseT(int maxPauseT) {
		this.maxPauseT = maxPauseT;
	}

	/**
	 * 获取最短pauseT
	 * 
	 * @return
	 */
	public int getMinPauseT() {
		return minPauseT;
	}

	/**
	 * 设置最短pauseT
	 * 
	 * @param minPauseT
	 */
	public void setMinPauseT(int minPauseT) {
		this.minPauseT = minPauseT;
	}

	/**
	 * 获取标准差
	 * 
	 * @return
	 */
	public int getSdnn() {
		return sdnn;
	}

	/**
	 * 设置标准差
	 * 
	 * @param sdnn
	 */
	public void setSdnn(int sdnn) {
		this.sdnn = sdnn;
	}

	public int getSdnni() {
		return sdnni;
	}

	public void setSdnni(int sdnni) {
		this.sdnni = sdnni;
	}

	public int getSdann() {
		return sdann;
	}

	public void setSdann(int sdann) {
		this.sdann = sdann;
	}

	public int getRmssd() {
		return rmssd;
	}

	public void setRmssd(int rmssd) {
		this.rmssd = rmssd;
	}

	public int getPnn50() {
		return pnn50;
	}

	public void setPnn50(int pnn50) {
		this.pnn50 = pnn50;
	}

	/**
	 * 获取最低警告值
	 * 
	 * @return
	 */
	public int getMinWarnV() {
		return minWarnV;
	}

	/**
	 * 设置最低警告值
	 * 
	 * @param minWarnV
	 */
	public void setMinWarnV(int minWarnV) {
		this.minWarnV = minWarnV;
	}

	/**
	 * 获取最小正常值区间
	 * 
	 * @return
	 */
	public int getMinNormalV() {
		return minNormalV;
	}

	/**
	 * 设置最小正常值区间
	 * 
	 * @param minNormalV
	 */
	public void setMinNormalV(int minNormalV) {
		this.minNormalV = minNormalV;
	}

	/**
	 * 获取最大正常值区间
	 * 
	 * @return
	 */
	public int getMaxNormalV() {
		return maxNormalV;
	}

	/**
	 * 设置最大正常值区间
	 * 
	 * @param maxNormalV
	 */
	public void setMaxNormalV(int maxNormalV) {
		this.maxNormalV = maxNormalV;
	}

	/**
	 * 获取最大警告值
	 * 
	 * @return
	 */
	public int getMaxWarnV() {
		return maxWarnV;
	}

	/**
	 * 设置最大警告值
	 * 
	 * @param maxWarnV
	 */
	public void setMaxWarnV(int maxWarnV) {
		this.maxWarnV = maxWarnV;
	}

	/**
	 * 获取y值
	 * 
	 * @return
	 */
	public int[] getVauleUnitYs() {
		return vauleUnitYs;
	}

	public int getDaycurbenchmark() {
		return daycurbenchmark;
	}

	public void setDaycurbenchmark(int daycurbenchmark) {
		this.daycurbenchmark = daycurbenchmark;
	}

	public int getDaybenchmark() {
		return daybenchmark;
	}

	public void setDaybenchmark(int daybenchmark) {
		this.daybenchmark = daybenchmark;
	}

	public int getDaylongterm() {
		return daylongterm;
	}

	public void setDaylongterm(int daylongterm) {
		this.daylongterm = daylongterm;
	}

	public int getNightcurbenchmark() {
		return nightcurbenchmark;
	}

	public void setNightcurbenchmark(int nightcurbenchmark) {
		this.nightcurbenchmark = nightcurbenchmark;
	}

	public int getNightlongterm() {
		return nightlongterm;
	}

	public void setNightlongterm(int nightlongterm) {
		this.nightlongterm = nightlongterm;
	}

	/**
	 * Joins the Y-axis values with commas, so {40, 60, 80} gives "40,60,80" and an empty array
	 * gives "". vauleUnitYs must have been set first, because the loop reads its length; getMaps
	 * relies on this.
	 */
	public String getVauleUnitYsString() {
		String ret = "";
		for (int i = 0; i < vauleUnitYs.length; i++) {
			if (i == 0)
				ret = String.valueOf(vauleUnitYs[i]);
			else
				ret += "," + String.valueOf(vauleUnitYs[i]);
		}
		return ret;
	}

	/**
	 * 设置y值
	 * 
	 * @param vauleUnitYs
	 */
	public void setVauleUnitYs(int[] vauleUnitYs) {
		this.vauleUnitYs = vauleUnitYs;
	}

	/**
	 * 设置y值
	 * 
	 * @param values
	 */
	public void setVauleUnitYs(String values) {
		// Reverses getVauleUnitYsString: "40,60,80" becomes {40, 60, 80}. The array is allocated
		// before parsing, so a non-numeric entry stops the loop and is only logged. Earlier slots
		// keep their parsed values and the rest stay 0.
		try {
			String list[] = values.split(",");
			this.vauleUnitYs = new int[list.length];
			for (int i = 0; i < list.length; i++) {
				vauleUnitYs[i] = Integer.parseInt(list[i]);
			}
		} catch (Exception e) {
			LogPrinter.print("setVauleUnitYs exp:", e);
		}
	}

	/**
	 * 获取Y轴名称列表
	 * 
	 * @return
	 */
	public List<String> getTitleYs() {
		return titleYs;
	}

	/**
	 * Comma-joins the labels in list order; titleYs must be non-null, as getMaps calls this
	 * unconditionally.
	 */
	public String getTitleYsString() {
		String ret = "";
		for (int i = 0; i < titleYs.size(); i++) {
			if (i == 0)
				ret = titleYs.get(i);
			else
				ret += "," + titleYs.get(i);
		}
		return ret;
	}

	/**
	 * 设置Y轴名称列表
	 * 
	 * @param titleYs
	 */
	public void setTitleYs(List<String> titleYs) {
		this.titleYs = titleYs;
	}

	/**
	 * 设置Y轴名称列表
	 * 
	 * @param values
	 */
	public void setTitleYs(String values) {
		// Labels are split on commas, so a label that contains a comma comes back as two. An empty
		// string yields one empty label, because String.split returns [""].
		try {
			String list[] = values.split(",");
			this.titleYs = new ArrayList<String>();
			for (int i = 0; i < list.length; i++) {
				titleYs.add(list[i]);
			}
		} catch (Exception e) {
			LogPrinter.print("setTitleYs exp:", e);
		}
	}

	/**
	 * 获取趋势数据列表
	 * 
	 * @return
	 */
	public List<List<LineDataInfo>> getDataList() {
		return dataList;
	}

	/**
	 * 获取趋势数据列表x数据列表
	 * 
	 * @return
	 */
	public String getXDataList() {
		// The stored string wins, so once setXDataList has run, later setDataList(List) calls do
		// not change what is returned here or saved by getMaps. Otherwise series are joined with
		// "-" and points with ",": ticks [[1,2],[3]] give "1,2-3".
		String ret;
		if (pointXs != null)
			ret = pointXs;
		else {
			ret = "";
			for (int i = 0; i < dataList.size(); i++) {
				if (i > 0)
					ret += "-";
				for (int j = 0; j < dataList.get(i).size(); j++) {
					if (j == 0)
						ret += String.valueOf(dataList.get(i).get(j).tick);
					else
						ret += "," + String.valueOf(dataList.get(i).get(j).tick);
				}
			}
		}
		return ret;
	}

	/**
	 * 获取趋势数据列表y数据列表
	 * 
	 * @return
	 */
	public String getYDataList() {
		// Same layout as getXDataList but built from each point's score, e.g. [[70,72],[68]] gives
		// "70,72-68".
		String ret;
		if (pointYs != null)
			ret = pointYs;
		else {
			ret = "";
			for (int i = 0; i < dataList.size(); i++) {
				if (i > 0)
					ret += "-";
				for (int j = 0; j < dataList.get(i).size(); j++) {
					if (j == 0)
						ret += String.valueOf(dataList.get(i).get(j).score);
					else
						ret += "," + String.valueOf(dataList.get(i).get(j).score);
				}
			}
		}
		return ret;
	}

	/**
	 * 设置趋势数据列表
	 * 
	 * @param dataList
	 */
	public void setDataList(List<List<LineDataInfo>> dataList) {
		this.dataList = dataList;
	}

	/**
	 * 设置趋势数据列表
	 * 
	 * @param xs
	 */
	public void setXDataList(String xs) {
		// Either setter may run first; whichever one completes the pair triggers the rebuild of
		// dataList from both strings.
		pointXs = xs;
		if (pointYs != null)
			setDataList();
	}

	/**
	 * 设置趋势数据列表
	 * 
	 * @param ys
	 */
	public void setYDataList(String ys) {
		pointYs = ys;
		if (pointXs != null)
			setDataList();
	}

	/**
	 * The X string drives the shape: it is split into series on "-" and into points on ",", and
	 * each Y entry at the same position is paired with it. For example, "100,200" and "70,72" give
	 * one series: (100,70), (200,72). If the Y side has fewer series or points, or an entry does
	 * not parse, the exception is only logged. dataList then keeps the series completed before
	 * that point.
	 */
	private void setDataList() {
		try {
			String tmpXs[] = pointXs.split("-");
			String tmpYs[] = pointYs.split("-");
			this.dataList = new ArrayList<List<LineDataInfo>>();
			for (int i = 0; i < tmpXs.length; i++) {
				String listXs[] = tmpXs[i].split(",");
				String listYs[] = tmpYs[i].split(",");
				List<LineDataInfo> curItems = new ArrayList<LineDataInfo>();
				for (int j = 0; j < listXs.length; j++) {
					LineDataInfo info = new LineDataInfo();
					info.tick = Long.parseLong(listXs[j]);
					info.score = Integer.parseInt(listYs[j]);
					curItems.add(info);
				}

				dataList.add(curItems);

			}
		} catch (Exception e) {
			LogPrinter.print("setDataList exp:", e);
		}
	}

	/**
	 * 获取综合点打标述
	 * 
	 * @return
	 */
	public String getComment() {
		return comment;
	}

	/**
	 * 设置综合点打标述
	 * 
	 * @param comment
	 */
	public void setComment(String comment) {
		this.comment = comment;
	}

	 /**
     * 心电图点打标
     * 
     * @return
     */
	public String getRemark() {
        return remark;
    }

    /**
     * 心电图点打标
     * 
     * @param remark
     */
    public void setRemark(String remark) {
        this.remark = remark;
    }

	/**
	 * 设置建议
	 * 
	 * @param advice
	 */
	public void setAdvice(String advice) {
		this.advice = advice;
	}

	/**
	 * Precondition: vauleUnitYs and titleYs must be set, and either both point strings or dataList
	 * must be present, since the getters below dereference them. The locals pointXs/pointYs shadow
	 * the fields but hold the same strings when those are set.
	 */
	public ContentValues getMaps(String rptId) {
		ContentValues cv = new ContentValues();
		cv.put("rptid", rptId);
		cv.put("rpttime", rptTime);
		cv.put("starttime", starttime);
		cv.put("endtime", endtime);
		cv.put("average", average);
		cv.put("benchmark", benchmark);
		cv.put("daycurbenchmark", daycurbenchmark);
		cv.put("daylongterm", daylongterm);
		cv.put("daybenchmark", daybenchmark);
		cv.put("nightcurbenchmark", nightcurbenchmark);
		cv.put("nightlongterm", nightlongterm);
		cv.put("fastCount", fastCount);
		cv.put("slowCount", slowCount);
		cv.put("maxPauseT", maxPauseT);
		cv.put("minPauseT", minPauseT);
		cv.put("sdnn", sdnn);
		cv.put("sdnni", sdnni);
		cv.put("sdann", sdann);
		cv.put("rmssd", rmssd);
		cv.put("pnn50", pnn50);
		cv.put("minWarnV", minWarnV);
		cv.put("minNormalV", minNormalV);
		cv.put("maxNormalV", maxNormalV);
		cv.put("maxWarnV", maxWarnV);
		cv.put("vauleUnitYs", getVauleUnitYsString());
		cv.put("titleYs", getTitleYsString());
		// Stored in the "-" and "," layout, which setXDataList/setYDataList can read back to
		// rebuild dataList.
		String pointXs = getXDataList();
		cv.put("pointXs", pointXs);
		String pointYs = getYDataList();
		cv.put("pointYs", pointYs);
		cv.put("comment", comment);
		cv.put("remark", remark);
		cv.put("advice", advice);

		return cv;
	}

	/**
	 * Json数据解析
	 * 
	 * @param jsonStr
	 * @return SingleRptHeartModel
	 */
	public static SingleRpt_HeartModel parseJson(String jsonStr) {
		// Any failure outside the inner try blocks leaves info set to null, including a missing
		// result/heartbeat object, a missing starttime, endtime, average or benchmark, a missing
		// trendList, or a required trend key. A non-object top-level value also fails the cast.
		SingleRpt_HeartModel info = null;
		try {
			info = new SingleRpt_HeartModel();
			// 解析字符串
			JSONTokener jsonParser = new JSONTokener(jsonStr);
			// 此时还未读出任何json字符串，直接使用nextValue直接读出JSONObject对象
			JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
			// 获取result
			JSONObject strObj = jsonObj.getJSONObject("result");
			// 获取heartbeat对象
			JSONObject retObj = strObj.getJSONObject("heartbeat");
			long l = retObj.getLong("starttime");
			info.setStarttime(l);
			l = retObj.getLong("endtime");
			info.setEndtime(l);
			int v = retObj.getInt("average");
			info.setAverage(v);
			v = retObj.getInt("benchmark");
			info.setBenchmark(v);
			// These six keys share one try block, so the first missing key skips every later one
			// in the block. For example, without "daycurbenchmark" the method also ignores
			// "hrvhigher", leaving maxPauseT at 0.
			try {
				v = retObj.getInt("daycurbenchmark");
				info.setDaycurbenchmark(v);
				v = retObj.getInt("daylongterm");
				info.setDaylongterm(v);
				v = retObj.getInt("daybenchmark");
				info.setDaybenchmark(v);
				v = retObj.getInt("nightcurbenchmark");
				info.setNightcurbenchmark(v);
				v = retObj.getInt("nightlongterm");
				info.setNightlongterm(v);
				// The JSON names map to other fields: hrvhigher fills maxPauseT, hrvlower fills
				// minPauseT, higher fills fastCount and lower fills slowCount.
				v = retObj.getInt("hrvhigher");
				info.setMaxPauseT(v);
			} catch (Exception e) {
			}
			try {
				v = retObj.getInt("hrvlower");
				info.setMinPauseT(v);
			} catch (Exception e) {
			}
			try {
				v = retObj.getInt("higher");
				info.setFastCount(v);
			} catch (Exception e) {
			}
			try {
				v = retObj.getInt("lower");
				info.setSlowCount(v);
			} catch (Exception e) {
			}
			try {
				String str = retObj.getString("advice");
				info.setAdvice(str);
			} catch (Exception e) {
			}
			// 获取trendList
			JSONArray array = strObj.getJSONArray("trendList");
			// The break at the end means at most the first trendList element is read. An empty
			// trendList leaves the axes and points null and the limits at their defaults of 52,
			// 58, 88 and 94.
			for (int j = 0; j < array.length(); j++) {
				JSONObject trendObj = null;
				// A trendList element may be an array, in which case its first object is used, or
				// an object, used directly.
				try {
					JSONArray readArray = array.getJSONArray(j);
					trendObj = readArray.getJSONObject(0);
				} catch (Exception e) {
					trendObj = array.getJSONObject(j);
				}

				JSONArray ylblArray = trendObj.getJSONArray("ylabels");
				List<String> ylabels = new ArrayList<String>();
				// Labels are stored in reverse JSON order, e.g. ["a","b","c"] becomes [c, b, a].
				for (int yl = ylblArray.length() - 1; yl >= 0; yl--) {
					ylabels.add(ylblArray.getString(yl));
				}
				info.setTitleYs(ylabels);
				// 获取yvalue
				JSONArray ylvArray = trendObj.getJSONArray("yvalue");
				int[] yvalue = new int[ylvArray.length()];
				for (int yl = 0; yl < ylvArray.length(); yl++) {
					// The values are reversed the same way as the labels, so index i of each still
					// refers to the same tick: [50,70,90] becomes {90, 70, 50}.
					yvalue[ylvArray.length() - yl - 1] = ylvArray.getInt(yl);
				}
				info.setVauleUnitYs(yvalue);
				v = trendObj.getInt("minalert");
				info.setMinWarnV(v);
				v = trendObj.getInt("maxalert");
				info.setMaxWarnV(v);
				// The min normal bound is taken from "normalend" and the max from "normalstart",
				// exactly as written here.
				v = trendObj.getInt("normalend");
				info.setMinNormalV(v);
				v = trendObj.getInt("normalstart");
				info.setMaxNormalV(v);
				try {
					String str = trendObj.getString("comments");
					info.setComment(str);
				} catch (Exception e) {
				}
				try {
                    String str = trendObj.getString("remark");
                    info.setRemark(str);
                } catch (Exception e) {
                }
				// The x values are joined with commas only, so the trend becomes a single series
				// in dataList. On a fresh model pointYs is still null, so the rebuild waits for
				// setYDataList below.
				JSONArray xArray = trendObj.getJSONArray("xdatas");
				String str = "";
				for (int i = 0; i < xArray.length(); i++) {
					if (i == 0)
						str = xArray.getString(i);
					else
						str += "," + xArray.getString(i);
				}
				info.setXDataList(str);
				JSONArray yArray = trendObj.getJSONArray("ydatas");
				str = "";
				for (int i = 0; i < yArray.length(); i++) {
					if (i == 0)
						str = yArray.getString(i);
					else
						str += "," + yArray.getString(i);
				}
				// This second call completes the pair and builds dataList. If ydatas has fewer
				// entries than xdatas, that rebuild only logs, and parseJson still returns the
				// model.
				info.setYDataList(str);
				// 只解析第一条趋势数据
				break;
			}
		} catch (Exception e) {
			LogPrinter.print("SingleRpt_HeartModel parseJson exp:", e);
			info = null;
		}
		return info;
	}

	/**
	 * Same result as parseJson, but the payload sits under "r1002". Here the five day/night
	 * benchmark keys are required, so any one missing makes the method return null. The four
	 * counts are read separately and set to 0 when a key is absent.
	 */
	public static SingleRpt_HeartModel parseBluetoothJson(String jsonStr) {
		SingleRpt_HeartModel info = null;
		try {
			info = new SingleRpt_HeartModel();
			// 解析字符串
			JSONTokener jsonParser = new JSONTokener(jsonStr);
			// 此时还未读出任何json字符串，直接使用nextValue直接读出JSONObject对象
			JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
			// 获取result
			JSONObject r1002Obj = jsonObj.getJSONObject("r1002");
			JSONObject strObj = r1002Obj.getJSONObject("result");
			// 获取heartbeat对象
			JSONObject retObj = strObj.getJSONObject("heartbeat");
			long l = retObj.getLong("starttime");
			info.setStarttime(l);
			l = retObj.getLong("endtime");
			info.setEndtime(l);
			int v = retObj.getInt("average");
			info.setAverage(v);
			v = retObj.getInt("benchmark");
			info.setBenchmark(v);
			v = retObj.getInt("daycurbenchmark");
			info.setDaycurbenchmark(v);
			v = retObj.getInt("daylongterm");
			info.setDaylongterm(v);
			v = retObj.getInt("daybenchmark");
			info.setDaybenchmark(v);
			v = retObj.getInt("nightcurbenchmark");
			info.setNightcurbenchmark(v);
			v = retObj.getInt("nightlongterm");
			info.setNightlongterm(v);
			// Each optional key has its own try block, so one missing key does not affect the
			// others, unlike the grouped block in parseJson.
			try {
				v = retObj.getInt("hrvhigher");
				info.setMaxPauseT(v);
			} catch (Exception e) {
				info.setMaxPauseT(0);
			}
			try {
				v = retObj.getInt("hrvlower");
				info.setMinPauseT(v);
			} catch (Exception e) {
				info.setMinPauseT(0);
			}
			try {
				v = retObj.getInt("higher");
				info.setFastCount(v);
			} catch (Exception e) {
				info.setFastCount(0);
			}
			try {
				v = retObj.getInt("lower");
				info.setSlowCount(v);
			} catch (Exception e) {
				info.setSlowCount(0);
			}
			try {
				String str = retObj.getString("advice");
				info.setAdvice(str);
			} catch (Exception e) {
			}
			// 获取trendList
			JSONArray array = strObj.getJSONArray("trendList");
			// Trend parsing matches parseJson: only the first element is read, and labels and
			// values are stored in reverse order.
			for (int j = 0; j < array.length(); j++) {
				JSONObject trendObj = null;
				try {
					JSONArray readArray = array.getJSONArray(j);
					trendObj = readArray.getJSONObject(0);
				} catch (Exception e) {
					trendObj = array.getJSONObject(j);
				}

				JSONArray ylblArray = trendObj.getJSONArray("ylabels");
				List<String> ylabels = new ArrayList<String>();
				for (int yl = ylblArray.length() - 1; yl >= 0; yl--) {
					ylabels.add(ylblArray.getString(yl));
				}
				info.setTitleYs(ylabels);
				// 获取yvalue
				JSONArray ylvArray = trendObj.getJSONArray("yvalue");
				int[] yvalue = new int[ylvArray.length()];
				for (int yl = 0; yl < ylvArray.length(); yl++) {
					yvalue[ylvArray.length() - yl - 1] = ylvArray.getInt(yl);
				}
				info.setVauleUnitYs(yvalue);
				v = trendObj.getInt("minalert");
				info.setMinWarnV(v);
				v = trendObj.getInt("maxalert");
				info.setMaxWarnV(v);
				// As in parseJson, "normalend" fills the min normal bound and "normalstart" the
				// max.
				v = trendObj.getInt("normalend");
				info.setMinNormalV(v);
				v = trendObj.getInt("normalstart");
				info.setMaxNormalV(v);
				try {
					String str = trendObj.getString("comments");
					info.setComment(str);
				} catch (Exception e) {
				}
				try {
                    String str = trendObj.getString("remark");
                    info.setRemark(str);
                } catch (Exception e) {
                }
				JSONArray xArray = trendObj.getJSONArray("xdatas");
				String str = "";
				for (int i = 0; i < xArray.length(); i++) {
					if (i == 0)
						str = xArray.getString(i);
					else
						str += "," + xArray.getString(i);
				}
				// The single comma-joined x series waits here for the y string; setYDataList below
				// triggers the dataList rebuild.
				info.setXDataList(str);
				JSONArray yArray = trendObj.getJSONArray("ydatas");
				str = "";
				for (int i = 0; i < yArray.length(); i++) {
					if (i == 0)
						str = yArray.getString(i);
					else
						str += "," + yArray.getString(i);
				}
				info.setYDataList(str);
				// 只解析第一条趋势数据
				break;
			}
		} catch (Exception e) {
			// Every failure is reported three ways (stack trace, Android log, LogPrinter), and
			// then null is returned.
			e.printStackTrace();
			Log.e("SingleRpt_HeartModel parseJson exp:", e.getMessage());
			LogPrinter.print("SingleRpt_HeartModel parseJson exp:", e);
			info = null;
		}
		return info;
	}
}
