/*
 * Holds the sleep section of a quarterly report. It parses a server JSON reply into chart axis
 * labels, per-day sleep bars, summary counts and pie ratios, and it flattens the same fields into
 * ContentValues for a database row. parseJson walks the first "barlist" entry and sums each item's
 * subitem durations by type. It merges items that end on the same local day, then uses the middle
 * item's end tick to set a whole-year chart range. The bar list round-trips through a "|"/"-"
 * string: setBaseDataList(String) keeps the raw text, and getBaseDataListString returns that text
 * before re-encoding the list. getMaps calls the string getters, so the title lists and bar data
 * must be set before it runs.
 */
package com.ralvaria.xinxiao.model.doctor;

import android.content.ContentValues;

import com.ralvaria.xinxiao.model.BaseModel;
import com.ralvaria.xinxiao.util.LogPrinter;
import com.ralvaria.xinxiao.util.TimeUtil;
import com.ralvaria.xinxiao.util.ValueCheck;
import com.ralvaria.xinxiao.view.WaveChartView.SleepInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 季报 睡眠信息
 * @Description: QuarterRpt_Sleep 
 */
public class QuarterRpt_SleepModel extends BaseModel {
	//【数据】用X轴显示的数据
	private List<String> baseTitleYs = null;	//Y轴刻度显示：0,1,2,3,4,5,6,7,8,9,+ 
	private List<String> baseTitleXs = null;	//X轴刻度显示，空格是两个刻度之间无效的部分（即不显示标题的部分）例如: ,2月,4月,6月,8月,10月,12月 
	/**
	 * Seconds since the epoch, like every tick here; parseJson sets it to the year start of the
	 * middle bar's end tick.
	 */
	private long baseStartTick = 0;
	private long baseEndTick = 0;
	/**
	 * One SleepInfo per local calendar day once parseJson has merged the items; lengths are summed
	 * subitem durations in seconds.
	 */
	private List<SleepInfo> baseDataList = null;
	
	private String baseTitle = null;	//标题   
	private String baseY1 = null;		//左侧Y轴名字：时长 
	private String baseY2 = null;		//右侧Y轴名字：(小时)

	/**
	 * Once set by setBaseDataList(String), getBaseDataListString returns this text.
	 * setBaseDataList(List) does not clear it, so a later list is not re-encoded.
	 */
	private String basePoints = null;	//用于保存时间类型时，存到数据库
	
	private int averageDuration=0;		//日均时长
	private int averagePeriod=0;		//日均次数
	private int deepsleep=0;		//深度睡眠时长
	private int shallow=0;		//浅度睡眠时长
	private int asleep=0;		//清醒时长
	private int sleepcount=0;		//睡眠次数
	private String shallowRate="0";			//浅度睡眠占比
	private String deepRate="0";			//深度睡眠占比
	private String soberRate="0";			//清醒占比

	/**
	 * Average REM time from "avgRemTime"; it stays 0 when parseJson finds no such key.
	 */
	private int rem;
	/**
	 * Percent taken from the pie item named "Rem".
	 */
	private double remRatio;

	private String comments="";			//医生评语
	
	//=======================================================================================================================
	//=======================================================================================================================
	public List<String> getBaseTitleYs() {
		return baseTitleYs;
	}

	public void setBaseTitleYs(List<String> baseTitleYs) {
		this.baseTitleYs = baseTitleYs;
	}
	
	//=======================================================================================================================
	//=======================================================================================================================
	/**
	 * 得到指定时间在年度开始的时间戳
	 * @param tick
	 * @return
	 */
	public static long getBaseYearStartTick(long tick){
		long ret = 0;
		
		try{
			// If TimeUtil throws, the fallback uses midnight on 1 January of the current year, not
			// of the year of tick, in the device time zone. The millisecond result is divided by
			// 1000 to give seconds.
			ret = TimeUtil.getYearStartTick(tick);
		}catch(Exception e){	
			int year  = TimeUtil.getCurrentYear();
			Calendar ca= Calendar.getInstance();
			ca.set(Calendar.YEAR, year);//年
			ca.set(Calendar.MONTH, 0);//月
			ca.set(Calendar.DATE, 1);//日
			ca.set(Calendar.HOUR_OF_DAY, 0);//小时
			ca.set(Calendar.MINUTE, 0);//分
			ca.set(Calendar.SECOND, 0);//秒
			ca.set(Calendar.MILLISECOND, 0);//毫秒			
			ret = ca.getTimeInMillis()/1000;
		}
		
		return ret;
	}
	
	/**
	 * 得到指定时间在年度结束的时间戳
	 * @param tick
	 * @return
	 */
	public static long getBaseYearEndTick(long tick){
		long ret = 0;
		
		try{
			ret = TimeUtil.getYearEndTick(tick);
		}catch(Exception e){	
			int year  = TimeUtil.getCurrentYear();
			Calendar ca= Calendar.getInstance();
			// year+1 makes the fallback end 00:00 on 1 January of the next year, so the range runs
			// to the start of the following year.
			ca.set(Calendar.YEAR, year+1);//年
			ca.set(Calendar.MONTH, 0);//月
			ca.set(Calendar.DATE, 1);//日
			ca.set(Calendar.HOUR_OF_DAY, 0);//小时
			ca.set(Calendar.MINUTE, 0);//分
			ca.set(Calendar.SECOND, 0);//秒
			ca.set(Calendar.MILLISECOND, 0);//毫秒			
			ret = ca.getTimeInMillis()/1000;
		}
		
		return ret;
	}
		
	public List<SleepInfo> getBaseDataList() {
		return baseDataList;
	}
	
	//=======================================================================================================================
	//=======================================================================================================================
	public String getBaseTitleYsString() {
		String ret = "";
		
		// Joins with commas, for example ["0","1","+"] gives "0,1,+". An empty list gives "", and
		// a null list throws NullPointerException.
		for(int i = 0; i < baseTitleYs.size(); i++){
			if(i == 0)
				ret = String.valueOf(baseTitleYs.get(i));
			else
				ret = ret + "," + String.valueOf(baseTitleYs.get(i));
		}
		
		return ret;
	}	
	
	public void setBaseTitleYs(String values) {
		try{
			// If values is null, split throws here before the list is replaced, so the old
			// baseTitleYs stays and the exception is only logged.
			String[] list = values.split(",");
			
			baseTitleYs = new ArrayList<String>();
			
			for(int i = 0; i < list.length; i++){
				baseTitleYs.add(list[i]);
			}
		}catch(Exception e){
			LogPrinter.print("setBaseTitleYs exp:", e);
		}
	}
	
	//=======================================================================================================================
	//=======================================================================================================================
	public List<String> getBaseTitleXs() {
		return baseTitleXs;
	}

	public void setBaseTitleXs(List<String> baseTitleXs) {
		this.baseTitleXs = baseTitleXs;
	}
	
	public String getBaseTitleXsString() {
		String ret = "";
		
		for(int i = 0; i < baseTitleXs.size(); i++){
			if(i == 0)
				ret = String.valueOf(baseTitleXs.get(i));
			else
				ret = ret + "," + String.valueOf(baseTitleXs.get(i));
		}
		
		return ret;
	}
	
	public void setBaseTitleXs(String values) {
		try{
			// split keeps leading empty strings but drops trailing ones. So ",2月,4月" gives ["",
			// "2月", "4月"] and the blank first X label survives the round trip.
			String[] list = values.split(",");
			
			baseTitleXs = new ArrayList<String>();
			
			for(int i = 0; i < list.length; i++){
				baseTitleXs.add(list[i]);
			}
		}catch(Exception e){
			LogPrinter.print("setBaseTitleXs exp:", e);
		}
	}
	
	//=======================================================================================================================
	//=======================================================================================================================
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

	public long getBaseStartTick() {
		return baseStartTick;
	}

	public void setBaseStartTick(long baseStartTick) {
		this.baseStartTick = baseStartTick;
	}

	public long getBaseEndTick() {
		return baseEndTick;
	}

	public void setBaseEndTick(long baseEndTick) {
		this.baseEndTick = baseEndTick;
	}

	public void setBaseDataList(List<SleepInfo> list) {
		baseDataList = list;
	}
	
	public void setBaseDataList(String xs) {
		basePoints = xs;
		
		try{
			// Expected format is records joined by "|", each "start-end-len0-len1-len2[-len3]",
			// for example "100-200-30-40-50-10". A bad record throws, and the catch keeps only the
			// records parsed before it.
			String[] tmpItems = basePoints.split("\\|");
			
			//String[] 是没有add方法，所以采用List暂存下
			baseDataList = new ArrayList<SleepInfo>();			
			for(int i = 0; i < tmpItems.length; i++){
				String[] item = tmpItems[i].split("-");
				SleepInfo info = new SleepInfo();
				
				for(int j = 0; j < item.length; j++){
					// Fields come only from fixed positions, so a record with fewer than five
					// parts throws. An empty string fails here, which leaves baseDataList empty.
					info.startTick = Long.parseLong(item[0]);
					info.endTick = Long.parseLong(item[1]);
					info.len_type0 = Long.parseLong(item[2]);
					info.len_type1 = Long.parseLong(item[3]);
					info.len_type2 = Long.parseLong(item[4]);
					
					// A five-part record leaves len_type3 at its default value.
					if(item.length > 5){
						info.len_type3 = Long.parseLong(item[5]);
					}
				}
				
				baseDataList.add(info);
			}			
		}catch(Exception e){
			LogPrinter.print("setBaseDataList exp:", e);
		}
	}
	
	public String getBaseDataListString() {
		String ret = "";
		
		//直接返回从 setBaseDataList(String) 过来的
		if(basePoints != null)
			return basePoints;
		
		// Always writes all six fields, len_type3 included, so setBaseDataList(String) can read
		// the result back. This throws NullPointerException if no list was ever set.
		for(int i = 0; i < baseDataList.size(); i++){
			if(i > 0)
				ret = ret + "|";
			ret = ret + String.valueOf(baseDataList.get(i).startTick);
			ret = ret + "-" + String.valueOf(baseDataList.get(i).endTick);
			ret = ret + "-" + String.valueOf(baseDataList.get(i).len_type0);
			ret = ret + "-" + String.valueOf(baseDataList.get(i).len_type1);
			ret = ret + "-" + String.valueOf(baseDataList.get(i).len_type2);
			ret = ret + "-" + String.valueOf(baseDataList.get(i).len_type3);
		}

		return ret;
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

	public String getShallowRate() {
		return shallowRate;
	}

	public float getShallowRateFloat() {
		// Float.parseFloat throws NumberFormatException if the stored text is not a number; the
		// default "0" gives 0.0.
		return Float.parseFloat(shallowRate);
	}
	
	public void setShallowRate(String shallowRate) {
		this.shallowRate = shallowRate;
	}

	public String getDeepRate() {
		return deepRate;
	}

	public float getDeepRateFloat() {
		return Float.parseFloat(deepRate);
	}	
	
	public void setDeepRate(String deepRate) {
		this.deepRate = deepRate;
	}
	
	public String getSoberRate() {
		return soberRate;
	}

	public float getSoberRateFloat() {
		return Float.parseFloat(soberRate);
	}	
	
	public void setSoberRate(String soberRate) {
		this.soberRate = soberRate;
	}

	
	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	/**
	 * Keys are column names. rptTime is the inherited field, and the string getters used here
	 * throw if the title lists are still null.
	 */
	public ContentValues getMaps(String rptId){
		ContentValues cv = new ContentValues();
		
		cv.put("rptid", rptId);
		cv.put("rpttime", rptTime);
		cv.put("baseTitleYs", getBaseTitleYsString());
		cv.put("baseTitleXs", getBaseTitleXsString());
		cv.put("baseStartTick", baseStartTick);
		cv.put("baseEndTick", baseEndTick);
		cv.put("basePoints", getBaseDataListString());
		cv.put("baseTitle", baseTitle);
		cv.put("baseY1", baseY1);
		cv.put("baseY2", baseY2);
		cv.put("averageDuration", averageDuration);
		cv.put("averagePeriod", averagePeriod);
		cv.put("deepsleep", deepsleep);
		cv.put("shallow", shallow);
		cv.put("asleep", asleep);
		cv.put("sleepcount", sleepcount);
		cv.put("shallowRate", shallowRate);
		cv.put("deepRate", deepRate);
		cv.put("soberRate", soberRate);
		cv.put("comments", comments);
		
		return cv;
	}
	
	//=====================================================================================================================
	public static QuarterRpt_SleepModel parseJson(String jsonStr){
		try {
			QuarterRpt_SleepModel info = new QuarterRpt_SleepModel();
			
			// Any missing key or wrong type throws a JSONException, which is caught at the end so
			// that the method returns null. Callers must check for null.
			JSONObject jsonObj = (JSONObject)new JSONTokener(jsonStr).nextValue();
			JSONObject strObj = jsonObj.getJSONObject("result");
	
			//Y轴：barlist
			JSONObject barObj = strObj.getJSONArray("barlist").getJSONObject(0);	//只是一个数据集
			
			String str = barObj.getString("title");
			// If ValueCheck reports the title as empty, a built-in default title is used instead.
			if(!ValueCheck.isNull(str))
				info.setBaseTitle(str);
			else
				info.setBaseTitle("睡眠质量分布及时长统计");
			
			int iv = barObj.getInt("averageDuration");
			info.setAverageDuration(iv);
			iv = barObj.getInt("averagePeriod");
			info.setAveragePeriod(iv);
			
			iv = barObj.getInt("deepsleep");
			info.setDeepsleep(iv);
			iv = barObj.getInt("shallow");
			info.setShallow(iv);
			iv = barObj.getInt("asleep");
			info.setAsleep(iv);
			iv = barObj.getInt("sleepcount");
			info.setSleepcount(iv);
			// This has its own try so that a missing avgRemTime leaves rem at 0 without aborting
			// the whole parse.
			try {
				iv = barObj.getInt("avgRemTime");
				info.setRem(iv);
			} catch (Exception e) {
				e.printStackTrace();
			}

			
			//以下，是使用条形图来显示的数据，需要拆解成Y轴以及每块的数值
			JSONArray pauseArray = barObj.getJSONArray("items");
			
			//[{starttime, endtime, subitems:[{type,starttime,endtime },...,{type,starttime,endtime }] }, ...]
			List<SleepInfo> items = new ArrayList<SleepInfo>();
			long firstItemTick = 0;
			for(int i = 0; i < pauseArray.length(); i++){
				JSONObject itemObj = pauseArray.getJSONObject(i);
				SleepInfo item = new SleepInfo();
				
				long lv = itemObj.getLong("starttime");
				item.startTick = lv;
				
				lv = itemObj.getLong("endtime");
				item.endTick = lv;
				
				//记录最后那个节点，用以获取时间相关的信息
				firstItemTick = lv;
				
				//处理数据节点汇总统计
				long len_type0 = 0, len_type1 = 0, len_type2 = 0, len_type3 = 0;
				
				JSONArray subArray = itemObj.getJSONArray("subitems");		
				// Sums each subitem's duration into its type. For example, type 0 from 100 to 400
				// and type 1 from 400 to 500 give len_type0=300 and len_type1=100. Types other
				// than 0 to 3 are ignored.
				for(int k = 0; k < subArray.length(); k++){
					JSONObject subObj = subArray.getJSONObject(k);
					int type = subObj.getInt("type");
					long subStartTick = subObj.getLong("starttime");
					long subEndTick = subObj.getLong("endtime");
					
					if(type == 0){
						len_type0 += (subEndTick - subStartTick);
					}else if(type == 1){
						len_type1 += (subEndTick - subStartTick);
					}else if(type == 2){
						len_type2 += (subEndTick - subStartTick);
					}else if(type == 3){
						len_type3 += (subEndTick - subStartTick);
					}
				}
				
				item.len_type0 = len_type0;
				item.len_type1 = len_type1;
				item.len_type2 = len_type2;
				item.len_type3 = len_type3;
				
				//查看前面项目中是否已经存在同一天的
				int preId = getMergeItemId(items, item.endTick);
				// Items are matched by the local day of endTick. If items ending at 23:00 and at
				// 23:30 on the same day both arrive, the second one's lengths are added into the
				// first. The first item's startTick and endTick are kept.
				if(preId == -1){
					System.out.println("" + item.startTick + " " + item.endTick + " " + len_type0 + " " + len_type1 + " " + len_type2);
					items.add(item);
				}else{
					items.get(preId).len_type0 += item.len_type0; 
					items.get(preId).len_type1 += item.len_type1; 
					items.get(preId).len_type2 += item.len_type2; 
					items.get(preId).len_type3 += item.len_type3; 
					System.out.println("" + items.get(preId).startTick + " " + items.get(preId).endTick + " " + items.get(preId).len_type0 + " " + items.get(preId).len_type1 + " " + items.get(preId).len_type2);
				}
			}
			
			//取中间那项的时间，用以确定所在年度
			try{
				int pos = 0;
				
				// With 5 items pos is 2. With no items, get throws, the exception is swallowed,
				// and firstItemTick stays at 0.
				pos = items.size() / 2;
				
				firstItemTick = items.get(pos).endTick;
			}catch(Exception e){}
			
			info.setBaseDataList(items);
			info.setBaseY1("时长");
			info.setBaseY2("(小时)");
			
			// Axis labels are fixed and do not depend on the JSON. They go through the string
			// setters, so the X list keeps its leading blank.
			info.setBaseTitleYs("0,1,2,3,4,5,6,7,8,9,+");
			
			info.setBaseTitleXs(",2月,4月,6月,8月,10月,12月");
			
			// The chart spans the calendar year that contains the middle bar, so a quarter's bars
			// sit inside a full-year axis.
			info.setBaseStartTick(getBaseYearStartTick(firstItemTick));
			info.setBaseEndTick(getBaseYearEndTick(firstItemTick));
			//==================================================================================
			//[各睡眠类型占比]
			JSONObject pieObj = strObj.getJSONArray("pielist").getJSONObject(0);
			JSONArray pieArray = pieObj.getJSONArray("items");
			
			// Names must match exactly. Unmatched names are skipped, so their rates stay "0". A
			// percent of 35.5 is stored as "35.5", which the Float getters parse back.
			for(int i = 0; i < pieArray.length(); i++){
				JSONObject itemObj = pieArray.getJSONObject(i);
				
				String str1 = itemObj.getString("name");
				double fv = itemObj.getDouble("percent");
				
				if(str1.equals("浅度睡眠"))
					info.setShallowRate(String.valueOf(fv));
				else if(str1.equals("深度睡眠"))
					info.setDeepRate(String.valueOf(fv));
				else if(str1.equals("清醒"))
					info.setSoberRate(String.valueOf(fv));
				else if(str1.equals("Rem")) {
					info.setRemRatio(fv);
				}
			}
	
			// comments is read from the pie object, not the bar object.
			str = pieObj.getString("comments");
			info.setComments(str);

			return info;
		}catch (Exception e){
			LogPrinter.print("QuarterRpt_SleepModel parseJson exp:", e);
		}

		return null;
	}

	/**
	 * Linear scan that returns the first index whose endTick falls on the same local day as tick,
	 * or -1 for a null or empty list. Merging n items therefore costs O(n²) day conversions.
	 */
	private static int getMergeItemId(List<SleepInfo> items, long tick) {
		int ret = -1;
		
		//将时间戳转成当日0点0分0秒
		long preTick = getStartDayTick(tick);
		
		for(int i = 0; items != null && i < items.size(); i++){
			long curTick = getStartDayTick(items.get(i).endTick);
			
			if(preTick == curTick){
				return i;
			}
		}
		
		return ret;
	}

	private static long getStartDayTick(long tick) {
		//将时间戳转成当日0点0分0秒
		Date d = new Date(tick*1000);
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(d);
		gc.set(Calendar.HOUR_OF_DAY, 0);//小时
		gc.set(Calendar.MINUTE, 0);//分
		gc.set(Calendar.SECOND, 0);//秒
		gc.set(Calendar.MILLISECOND, 0);//毫秒

		return gc.getTimeInMillis()/1000;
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
}
