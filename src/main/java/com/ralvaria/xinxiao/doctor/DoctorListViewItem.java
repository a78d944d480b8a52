/*
 * A mutable holder for the data of one list row: a style value, an image as either an int id or a
 * URL string, scores, four numbered groups of alert, angle, colour and current-angle values, title
 * texts, chart axis and line data, sleep time and duration, and two groups of six boolean flags.
 * Most int and long fields start at -1 and object fields at null, and no setter validates its
 * input. Beyond the getters and setters, only getBodyStatus and getSleepBehavior compute anything:
 * each turns one flag group into a comma-separated index string.
 */
package com.ralvaria.xinxiao.doctor;

import com.ralvaria.xinxiao.comm.LineDataInfo;
import com.ralvaria.xinxiao.report.ReportListViewItem;
import com.ralvaria.xinxiao.report.ReportVisitItemInfo;

import java.util.List;

public class DoctorListViewItem {
	
	/**
	 * 显示的样式
	 */
	private int style;
	
	
	/**
	 * 头像
	 */
	private int imageId = -1;
	
	/**
	 * 头像
	 */
	private String imageUrl = null;
	
	/**
	 * Starts at 0, unlike most int fields here, which start at -1.
	 */
	private int startLen = 0;
	
	/**
	 * 评分
	 */
	private int score = -1;
	
	private int preScore = -1;
	
	private int healthRate = -1;
	
	/**
	 * The fields numbered 1 to 4 in the orAlert, orAngle, orColor and orCurAngle groups are stored
	 * independently, and nothing in this class links values with the same number or checks their
	 * ranges.
	 */
	private boolean orAlert1 = false;
	
	private boolean orAlert2 = false;
	
	private boolean orAlert3 = false;
	
	private boolean orAlert4 = false;
	
	/**
	 * Angle values are plain ints with no bounds check, so any value a caller sets is kept as is.
	 */
	private int orAngle1 = -1;
	
	private int orAngle2 = -1;
	
	private int orAngle3 = -1;
	
	private int orAngle4 = -1;
	
	private int orColor1 = -1;
	
	private int orColor2 = -1;
	
	private int orColor3 = -1;
	
	private int orColor4 = -1;
	
	private int orCurAngle1 = -1;
	
	private int orCurAngle2 = -1;
	
	private int orCurAngle3 = -1;
	
	private int orCurAngle4 = -1;
	
	/**
	 * 标题
	 */
	private String title = null;
	
	/**
	 * 子标题
	 */
	private String subTitle = null;
	
	/**
	 * 按钮
	 */
	private String btnTitle = null;
	
	
	/**
	 * 空白高度
	 */
	private int noneHeight = -1;
	
	/**
	 * 子报告列表
	 */
	private List<ReportListViewItem> subs = null;
	
	/**
	 * 就寝/醒来时间
	 */
	private String sleepTime = null;
	
	/**
	 * 时长（小时）
	 */
	private int durHour = -1;
	
	/**
	 * 时长（分钟）
	 */
	private int durMin = -1;
	
	
	/**
	 * 评分颜色
	 */
	private int scoreColor = -1;
	
	/**
	 * 是否展开子报告
	 */
	private boolean isExp = false;
	
	/**
	 * 子报告父ID
	 */
	private int parentID = -1;
	
	/**
	 * 纵坐标标题
	 */
	private List<String> titleYs = null;
	
	
	/**
	 * 横坐标标题
	 */
	private List<String> titleXs = null;
	
	/**
	 * 横坐标刻度
	 */
	private List<String> unitXs = null;
	
	/**
	 * 曲线数据
	 */
	private List<LineDataInfo> lineDataList = null;
	
	/**
	 * 左Y单位
	 */
	private String unitY1 = null;
	
	/**
	 * 右Y单位
	 */
	private String unitY2 = null;
	
	/**
	 * x轴的起始时间戳
	 */
	private long startTickOfX = -1;
	
	/**
	 * x轴的结束时间戳
	 */
	private long endTickOfX = -1;
	
	
	/**
	 * 晨起自觉
	 */
	private int feelSleep = 0;
	
	/**
	 * 舒适
	 */
	private boolean goodFeel = false;
	
	/**
	 * 胸闷
	 */
	private boolean breastFeel = false;
	
	/**
	 * 头昏
	 */
	private boolean headFeel = false;
	
	/**
	 * 乏力
	 */
	private boolean weakFeel = false;
	
	/**
	 * 多梦
	 */
	private boolean sleepFeel = false;
	
	/**
	 * 健忘
	 */
	private boolean lossFeel = false;
	
	/**
	 * 运动
	 */
	private boolean sportBehaior = false;
	
	/**
	 * 情绪
	 */
	private boolean emottonBehaior = false;
	
	/**
	 * 酒
	 */
	private boolean wineBehaior = false;
	
	/**
	 * 咖啡
	 */
	private boolean coffeBehaior = false;
	
	/**
	 * 漏服药
	 */
	private boolean missBehaior = false;
	
	/**
	 * 改药
	 */
	private boolean changeBehaior = false;
	
	/**
	 * 回访记录列表
	 */
	private List<ReportVisitItemInfo> visits = null;
	
	/**
	 * Holds a string id that this class only stores and returns; it starts as null.
	 */
	private String cid = null;
	
	
	
	


	/**
	 * style has no initializer, so it reads 0 until set, whereas imageId, score and similar fields
	 * read -1.
	 */
	public int getStyle() {
		return style;
	}

	public void setStyle(int style) {
		this.style = style;
	}

	public int getImageId() {
		return imageId;
	}

	public void setImageId(int imageId) {
		this.imageId = imageId;
	}
	
	
	/**
	 * imageId and imageUrl are kept separately, so both can be set at once; this class does not
	 * choose between them.
	 */
	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public int getStartLen() {
		return startLen;
	}

	public void setStartLen(int startLen) {
		this.startLen = startLen;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}
	
	public int getPreScore() {
		return preScore;
	}

	public void setPreScore(int preScore) {
		this.preScore = preScore;
	}

	public int getHealthRate() {
		return healthRate;
	}

	public void setHealthRate(int healthRate) {
		this.healthRate = healthRate;
	}

	public boolean isOrAlert1() {
		return orAlert1;
	}

	public void setOrAlert1(boolean orAlert1) {
		this.orAlert1 = orAlert1;
	}

	public boolean isOrAlert2() {
		return orAlert2;
	}

	public void setOrAlert2(boolean orAlert2) {
		this.orAlert2 = orAlert2;
	}

	public boolean isOrAlert3() {
		return orAlert3;
	}

	public void setOrAlert3(boolean orAlert3) {
		this.orAlert3 = orAlert3;
	}

	public boolean isOrAlert4() {
		return orAlert4;
	}

	public void setOrAlert4(boolean orAlert4) {
		this.orAlert4 = orAlert4;
	}

	public int getOrAngle1() {
		return orAngle1;
	}

	public void setOrAngle1(int orAngle1) {
		this.orAngle1 = orAngle1;
	}

	public int getOrAngle2() {
		return orAngle2;
	}

	public void setOrAngle2(int orAngle2) {
		this.orAngle2 = orAngle2;
	}

	public int getOrAngle3() {
		return orAngle3;
	}

	public void setOrAngle3(int orAngle3) {
		this.orAngle3 = orAngle3;
	}

	public int getOrAngle4() {
		return orAngle4;
	}

	public void setOrAngle4(int orAngle4) {
		this.orAngle4 = orAngle4;
	}

	public int getOrColor1() {
		return orColor1;
	}

	public void setOrColor1(int orColor1) {
		this.orColor1 = orColor1;
	}

	public int getOrColor2() {
		return orColor2;
	}

	public void setOrColor2(int orColor2) {
		this.orColor2 = orColor2;
	}

	public int getOrColor3() {
		return orColor3;
	}

	public void setOrColor3(int orColor3) {
		this.orColor3 = orColor3;
	}

	public int getOrColor4() {
		return orColor4;
	}

	public void setOrColor4(int orColor4) {
		this.orColor4 = orColor4;
	}

	public int getOrCurAngle1() {
		return orCurAngle1;
	}

	public void setOrCurAngle1(int orCurAngle1) {
		this.orCurAngle1 = orCurAngle1;
	}

	public int getOrCurAngle2() {
		return orCurAngle2;
	}

	public void setOrCurAngle2(int orCurAngle2) {
		this.orCurAngle2 = orCurAngle2;
	}

	public int getOrCurAngle3() {
		return orCurAngle3;
	}

	public void setOrCurAngle3(int orCurAngle3) {
		this.orCurAngle3 = orCurAngle3;
	}

	public int getOrCurAngle4() {
		return orCurAngle4;
	}

	public void setOrCurAngle4(int orCurAngle4) {
		this.orCurAngle4 = orCurAngle4;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public String getBtnTitle() {
		return btnTitle;
	}

	public void setBtnTitle(String btnTitle) {
		this.btnTitle = btnTitle;
	}

	public int getNoneHeight() {
		return noneHeight;
	}

	public void setNoneHeight(int noneHeight) {
		this.noneHeight = noneHeight;
	}

	/**
	 * Returns the stored list reference itself, so changes made through it also change this item's
	 * sub-report list.
	 */
	public List<ReportListViewItem> getSubs() {
		return subs;
	}

	/**
	 * Keeps the caller's list object rather than a copy, so later changes by the caller show up
	 * here.
	 */
	public void setSubs(List<ReportListViewItem> subs) {
		this.subs = subs;
	}
	
	public String getSleepTime() {
		return sleepTime;
	}

	public void setSleepTime(String sleepTime) {
		this.sleepTime = sleepTime;
	}
	
	public int getDurHour() {
		return durHour;
	}

	public void setDurHour(int durHour) {
		this.durHour = durHour;
	}

	public int getDurMin() {
		return durMin;
	}

	public void setDurMin(int durMin) {
		this.durMin = durMin;
	}
	
	public int getScoreColor() {
		return scoreColor;
	}

	public void setScoreColor(int scoreColor) {
		this.scoreColor = scoreColor;
	}

	/**
	 * Follows the bean convention for a boolean named isExp: the getter is isExp() and the setter
	 * is setExp(), not setIsExp().
	 */
	public boolean isExp() {
		return isExp;
	}

	public void setExp(boolean isExp) {
		this.isExp = isExp;
	}

	public int getParentID() {
		return parentID;
	}

	public void setParentID(int parentID) {
		this.parentID = parentID;
	}

	/**
	 * The axis title, tick and line-data lists below are shared by reference like subs, and any of
	 * them may be null when never set.
	 */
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

	/**
	 * startTickOfX and endTickOfX are set separately with no check that end is not before start;
	 * both read -1 until set.
	 */
	public long getStartTickOfX() {
		return startTickOfX;
	}

	public void setStartTickOfX(long startTickOfX) {
		this.startTickOfX = startTickOfX;
	}

	public long getEndTickOfX() {
		return endTickOfX;
	}

	public void setEndTickOfX(long endTickOfX) {
		this.endTickOfX = endTickOfX;
	}
	
	/**
	 * feelSleep defaults to 0 rather than -1, so an unset value cannot be told apart from an
	 * explicit 0.
	 */
	public int getFeelSleep() {
		return feelSleep;
	}

	public void setFeelSleep(int feelSleep) {
		this.feelSleep = feelSleep;
	}

	/**
	 * The six feel flags, in declaration order goodFeel through lossFeel, map to indices 0 to 5 in
	 * getBodyStatus.
	 */
	public boolean isGoodFeel() {
		return goodFeel;
	}

	public void setGoodFeel(boolean goodFeel) {
		this.goodFeel = goodFeel;
	}

	public boolean isBreastFeel() {
		return breastFeel;
	}

	public void setBreastFeel(boolean breastFeel) {
		this.breastFeel = breastFeel;
	}

	public boolean isHeadFeel() {
		return headFeel;
	}

	public void setHeadFeel(boolean headFeel) {
		this.headFeel = headFeel;
	}

	public boolean isWeakFeel() {
		return weakFeel;
	}

	public void setWeakFeel(boolean weakFeel) {
		this.weakFeel = weakFeel;
	}

	public boolean isSleepFeel() {
		return sleepFeel;
	}

	public void setSleepFeel(boolean sleepFeel) {
		this.sleepFeel = sleepFeel;
	}

	public boolean isLossFeel() {
		return lossFeel;
	}

	public void setLossFeel(boolean lossFeel) {
		this.lossFeel = lossFeel;
	}

	/**
	 * The six behaviour flags, in declaration order sportBehaior through changeBehaior, map to
	 * indices 0 to 5 in getSleepBehavior.
	 */
	public boolean isSportBehaior() {
		return sportBehaior;
	}

	public void setSportBehaior(boolean sportBehaior) {
		this.sportBehaior = sportBehaior;
	}

	public boolean isEmottonBehaior() {
		return emottonBehaior;
	}

	public void setEmottonBehaior(boolean emottonBehaior) {
		this.emottonBehaior = emottonBehaior;
	}

	public boolean isWineBehaior() {
		return wineBehaior;
	}

	public void setWineBehaior(boolean wineBehaior) {
		this.wineBehaior = wineBehaior;
	}

	public boolean isCoffeBehaior() {
		return coffeBehaior;
	}

	public void setCoffeBehaior(boolean coffeBehaior) {
		this.coffeBehaior = coffeBehaior;
	}

	public boolean isMissBehaior() {
		return missBehaior;
	}

	public void setMissBehaior(boolean missBehaior) {
		this.missBehaior = missBehaior;
	}

	public boolean isChangeBehaior() {
		return changeBehaior;
	}

	public void setChangeBehaior(boolean changeBehaior) {
		this.changeBehaior = changeBehaior;
	}
	
	/**
	 * The visit list is stored and returned by reference, with null as its initial value.
	 */
	public List<ReportVisitItemInfo> getVisits() {
		return visits;
	}

	public void setVisits(List<ReportVisitItemInfo> visits) {
		this.visits = visits;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	/**
	 * 已选身体状况的序号（0~5），以逗号分隔
	 */
	public String getBodyStatus() {
		// Starts empty, so when none of the six flags is set the method returns an empty string,
		// never null.
		String ret = "";
		// isF stays true until the first index is written: the first set flag assigns its index
		// alone, and each later one adds a comma before its index, so the result never has a
		// leading or trailing comma.
		boolean isF = true;
		// The flags are checked in fixed ascending index order, so the output is always sorted;
		// for example, with breastFeel and weakFeel set, ret becomes "1" and then "1,3".
		if(goodFeel) {
			if(isF) {
				ret = String.valueOf(0);
				isF = false;
			} else {
				ret = ret + "," + String.valueOf(0);
			}
		}
		
		// A set breastFeel writes index 1; if goodFeel was also set, the result so far is "0,1".
		if(breastFeel) {
			if(isF) {
				ret = String.valueOf(1);
				isF = false;
			} else {
				ret = ret + "," + String.valueOf(1);
			}
		}
		
		if(headFeel) {
			if(isF) {
				ret = String.valueOf(2);
				isF = false;
			} else {
				ret = ret + "," + String.valueOf(2);
			}
		}
		
		if(weakFeel) {
			if(isF) {
				ret = String.valueOf(3);
				isF = false;
			} else {
				ret = ret + "," + String.valueOf(3);
			}
		}
		
		if(sleepFeel) {
			if(isF) {
				ret = String.valueOf(4);
				isF = false;
			} else {
				ret = ret + "," + String.valueOf(4);
			}
		}
		
		// lossFeel is checked last as index 5; with all six flags set the full result is
		// "0,1,2,3,4,5".
		if(lossFeel) {
			if(isF) {
				ret = String.valueOf(5);
				isF = false;
			} else {
				ret = ret + "," + String.valueOf(5);
			}
		}
		
		// Returns the joined indices with no spaces; the result is rebuilt from the current flags
		// on each call.
		return ret;
	}
	
	
	/**
	 * 已选睡前行为的序号（0~5），以逗号分隔
	 */
	public String getSleepBehavior() {
		// Uses the same first-item logic as getBodyStatus, with an empty string when no behaviour
		// flag is set.
		String ret = "";
		boolean isF = true;
		// Flags are tested in ascending index order; for example, wineBehaior, coffeBehaior and
		// changeBehaior set give "2", then "2,3", then "2,3,5".
		if(sportBehaior) {
			if(isF) {
				ret = String.valueOf(0);
				isF = false;
			} else {
				ret = ret + "," + String.valueOf(0);
			}
		}
		
		if(emottonBehaior) {
			if(isF) {
				ret = String.valueOf(1);
				isF = false;
			} else {
				ret = ret + "," + String.valueOf(1);
			}
		}
		
		if(wineBehaior) {
			if(isF) {
				ret = String.valueOf(2);
				isF = false;
			} else {
				ret = ret + "," + String.valueOf(2);
			}
		}
		
		if(coffeBehaior) {
			if(isF) {
				ret = String.valueOf(3);
				isF = false;
			} else {
				ret = ret + "," + String.valueOf(3);
			}
		}
		
		// missBehaior writes index 4, placed after any 0 to 3 already added and before 5.
		if(missBehaior) {
			if(isF) {
				ret = String.valueOf(4);
				isF = false;
			} else {
				ret = ret + "," + String.valueOf(4);
			}
		}
		
		if(changeBehaior) {
			if(isF) {
				ret = String.valueOf(5);
				isF = false;
			} else {
				ret = ret + "," + String.valueOf(5);
			}
		}
		
		// Returns the comma-joined behaviour indices, computed fresh from the flags on each call.
		return ret;
	}
}
