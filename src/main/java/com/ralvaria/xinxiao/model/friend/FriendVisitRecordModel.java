/*
 * Holds one friend visit record and the static helpers that work on lists of such records. The
 * record has a visit time in seconds, the visitor, mobile, avatar, a report type code and a report
 * time. parseJson builds the list from a server reply, and getMaps turns one record into database
 * column values. getWeekVisitStat folds a list into one count per visitor, and getRecordsByDay
 * picks the newest local calendar day of visits before a given time, newest first, using
 * getMinTick for the day boundary. getRptType and getTime(long) format values for display.
 */
package com.ralvaria.xinxiao.model.friend;

import android.content.ContentValues;

import com.ralvaria.xinxiao.model.BaseModel;
import com.ralvaria.xinxiao.util.LogPrinter;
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

public class FriendVisitRecordModel extends BaseModel {
	/**
	 * Visit time in seconds since the epoch; getMinTick multiplies the chosen value by 1000 to
	 * build a Date.
	 */
	private long time = 0;
	private String visitor = null;
	private String mobile = null;
	private String avatar = null;
	private String rtype = null;
	private long rtime = 0;
	
	
	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
	}
	public String getVisitor() {
		return visitor;
	}
	public void setVisitor(String visitor) {
		this.visitor = visitor;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getRtype() {
		return rtype;
	}
	public void setRtype(String rtype) {
		this.rtype = rtype;
	}
	public long getRtime() {
		return rtime;
	}
	public void setRtime(long rtime) {
		this.rtime = rtime;
	}
	
	// 获取一周访问好友统计
	public static List<WeekVisitStatInfo> getWeekVisitStat(List<FriendVisitRecordModel> list) {
		List<WeekVisitStatInfo> ret = new ArrayList<WeekVisitStatInfo>();
		// Entries keep the order in which each visitor first appears, and a null list yields an
		// empty result. Matching is by visitor string only, so avatar and mobile come from that
		// visitor's first record. Example: visitors A, B, A give [A:2, B:1].
		for (int i=0; (list!=null) && (i<list.size()); i++) {
			String name = list.get(i).getVisitor();
			String avatar = list.get(i).getAvatar();
			String mobile = list.get(i).getMobile();
			boolean isF = false;
			// Linear search of the entries built so far, so the whole method is quadratic in the
			// list size.
			for (int j=0; j<ret.size(); j++) {
				if (ret.get(j).visitor.equals(name)) {
					ret.get(j).vcount = ret.get(j).vcount + 1;
					isF = true;
					break;
				}
			}
			if (!isF) {
				WeekVisitStatInfo info = new WeekVisitStatInfo();
				info.vcount = 1;
				info.visitor = name;
				info.avatar = avatar;
				info.mobile = mobile;
				ret.add(info);
			}
		}
		
		return ret;
	}
	
	// 获得在时间戳之前(不包括时间戳)的最新的一天的好友拜访记录
	// startTick: 开始时间戳，为0表示不限
	public static List<FriendVisitRecordModel> getRecordsByDay(long startTick, List<FriendVisitRecordModel> srcList) {
		long maxTick = 0;		// 最新一天的时间戳
		int index = -1;
		// srcList must be non-null; it is read without a check.
		for (int i=0; i<srcList.size(); i++) {
			long tick = srcList.get(i).getTime();
			// maxTick starts at 0, so a record with time 0 or less is never chosen. With startTick
			// 0 the newest record overall wins; otherwise only records strictly before startTick
			// count.
			if (tick>maxTick && (startTick==0||
					(startTick!=0&&tick<startTick))) {
				maxTick = tick;
				index = i;
			}
		}
		
		if (index != -1) {
			// 获取最新的一天的记录
			List<FriendVisitRecordModel> preList = new ArrayList<FriendVisitRecordModel>();
			// The window runs from the start of that record's local day up to maxTick, so for
			// maxTick at 14:35:20 the window starts at 00:00:00.
			long minTick = getMinTick(maxTick);
			// Records later than maxTick on the same day are left out, so startTick stays
			// exclusive here too.
			for (int i=0; i<srcList.size(); i++) {
				long tick = srcList.get(i).getTime();
				if (tick>=minTick&&tick<=maxTick) {
					preList.add(srcList.get(i));
				}
			}
			
			// 按时间降序排序
			List<FriendVisitRecordModel> ret = new ArrayList<FriendVisitRecordModel>();
			// Selection sort: each pass takes the largest remaining time, copies it into a new
			// model and removes it from preList. The returned records are therefore copies, and
			// srcList is left unchanged. Equal times come out in their srcList order, because only
			// a strictly greater time replaces the current pick.
			int loopSize = preList.size();
			for (int j=0; j<loopSize; j++) {
				maxTick = 0;
				index = -1;
				for (int i=0; i<preList.size(); i++) {
					if (i == 0) {
						maxTick = preList.get(i).getTime();
						index = 0;
						continue;
					}
					
					if (preList.get(i).getTime() > maxTick) {
						index = i;
						maxTick = preList.get(i).getTime();
					}
				}
				
				if (index != -1) {
					FriendVisitRecordModel info = new FriendVisitRecordModel();
					info.setTime(preList.get(index).getTime());
					info.setVisitor(preList.get(index).getVisitor());
					info.setAvatar(preList.get(index).getAvatar());
					info.setRtype(preList.get(index).getRtype());
					info.setRtime(preList.get(index).getRtime());
					info.setMobile(preList.get(index).getMobile());
					ret.add(info);
					preList.remove(index);
				}
			}
			
			return ret;
		}
		
		// Returns null, not an empty list, when no record qualifies.
		return null;
	}
	
	private static long getMinTick(long maxTick) {
		try {
			// Times are seconds, so *1000 gives milliseconds; the calendar reads hour, minute and
			// second in the device's default time zone.
			Date curT = new Date(maxTick*1000);
			GregorianCalendar calendar = new GregorianCalendar();
			calendar.setTime(curT);
			
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int min = calendar.get(Calendar.MINUTE);
			int sec = calendar.get(Calendar.SECOND);
			
			// Example: at 14:35:20 local time this subtracts 14*3600 + 35*60 + 20 = 52520 seconds.
			return (maxTick - hour*60*60L - min*60L - sec);
		} catch (Exception e) {
			LogPrinter.print("getMinTick exp:", e);
		}
		// Reached only when the conversion throws; the day window then shrinks to the single
		// instant maxTick.
		return maxTick;
	}
	
	/**
	 * 获得数据参数集合
	 * @return
	 */
	public ContentValues getMaps() {
		ContentValues cv = new ContentValues();
		// Column keys are the field names, and null strings are stored as null values.
		cv.put("time", time);
		cv.put("visitor", visitor);
		cv.put("mobile", mobile);
		cv.put("avatar", avatar);
		cv.put("rtype", rtype);
		cv.put("rtime", rtime);
		
		return cv;
	}
	
	/**
	 * 解析JSON格式字符串
	 * 
	 * @param jsonStr
	 * @return
	 */
	public static List<FriendVisitRecordModel> parseJson(String jsonStr) {
		List<FriendVisitRecordModel> list = new ArrayList<FriendVisitRecordModel>();
		try {
			JSONTokener jsonParser = new JSONTokener(jsonStr);
			// Expects a top-level object whose "result" is an array. A missing key, a wrong type
			// or a non-object top value throws and ends parsing.
			JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
			JSONArray array = jsonObj.getJSONArray("result");
			for (int i = 0; i < array.length(); i++) {
				JSONObject itemObj = array.getJSONObject(i);
				FriendVisitRecordModel info = new FriendVisitRecordModel();
				// Every item must carry all six keys, or getString and getLong throw; items parsed
				// before the failure are still returned.
				long time = itemObj.getLong("time");
				info.setTime(time);
				String str = itemObj.getString("visitor");
				info.setVisitor(str);
				str = itemObj.getString("mobile");
				// When ValueCheck.isNull flags the string, the setter is skipped and the field
				// stays null.
				if(!ValueCheck.isNull(str)) info.setMobile(str);
				str = itemObj.getString("avatar");
				if(!ValueCheck.isNull(str)) info.setAvatar(str);
				str = itemObj.getString("rtype");
				if(!ValueCheck.isNull(str)) info.setRtype(str);
				long rtime = itemObj.getLong("rtime");
				info.setRtime(rtime);
				
				list.add(info);
			}
		} catch (Exception e) {
			LogPrinter.print("FriendVisitRecordModel parseJson exp:", e);
		}
		
		return list;
	}
	
	// 获取报告类型
	public String getRptType(String rtype) {
		// Reads the argument, not the rtype field, and calls equals on it, so the argument must be
		// non-null. Codes not listed fall to the last else branch.
		String type = "单次报告";
		if (rtype.equals("single")) type="单次报告";
		else if (rtype.equals("week")) type="周报告";
		else if (rtype.equals("season")) type="季度报告";
		else if (rtype.equals("realtime")) type="实时监控";
		else if (rtype.equals("year")) type="年度报告";
		else type = "最新报告";
		
		return type;
	}
	
	// 获取时间(时:分)
	public String getTime(long rtime) {
		// Overloads the getter getTime(). The argument is in seconds and is formatted as 24-hour
		// hours and minutes in the default time zone, for example 09:05.
		String rent = "";
		try {
			Date curT = new Date(rtime*1000);
			SimpleDateFormat format = new SimpleDateFormat("HH:mm");
			rent = format.format(curT);
		} catch (Exception e) {
			LogPrinter.print("getCurrentDate exp:", e);
		}
		
		return rent;
	}
	
	/**
	 * One entry of getWeekVisitStat: a visitor, how many records they had, and the avatar and
	 * mobile from their first record.
	 */
	public static class WeekVisitStatInfo {
		public String visitor = null;
		public int vcount = 0;
		public String avatar = null;
		public String mobile = null;
		public WeekVisitStatInfo() {
			
		}
	}
}
