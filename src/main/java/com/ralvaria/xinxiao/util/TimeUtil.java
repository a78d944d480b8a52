/*
 * Converts between the current clock, calendar fields, yyyy-MM-dd and yyyy-MM-dd HH:mm strings,
 * and numeric ticks, all in the JVM default time zone and locale. Most methods wrap their work in
 * try/catch, log through LogPrinter and return a fixed fallback instead of throwing: an empty
 * string, 1, null, -1 or the input tick. Day offsets are added as multiples of 86,400,000 ms on
 * epoch milliseconds, not through Calendar.add. The month-grid and year-boundary methods work in
 * Unix seconds. getStartTimeOfCalendar and getEndTimeOfCalendar both use
 * getStartWeekDayOfThisMonth to align a month to whole Sunday-started weeks.
 */
package com.ralvaria.xinxiao.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class TimeUtil {
	/**
	 * Formats the current instant as yyyy-MM-dd and returns an empty string if formatting throws.
	 * Each call builds its own SimpleDateFormat, so no formatter is shared between calls.
	 */
	public static String getCurrentDate() {
		String retStr = "";
		try{
	       Date curT = new Date(System.currentTimeMillis());
	       SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
	       retStr = format.format(curT);
		} catch (Exception e) {
			LogPrinter.print("getCurrentDate exp:", e);
		}
		
		return retStr;
	}
	
	/**
	 * Same as getCurrentDate, with hour and minute added in 24-hour form.
	 */
	public static String getCurrentDateTime() {
		String retStr = "";
		try{
	       Date curT = new Date(System.currentTimeMillis());
	       SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	       retStr = format.format(curT);
		} catch (Exception e) {
			LogPrinter.print("getCurrentDateTime exp:", e);
		}
		
		return retStr;
	}

	public static int getCurrentYear() {
		// Each current-field getter starts from a fixed fallback value, which is returned only if
		// the calendar lookup throws.
		int ret = 2015;
		try {
			Calendar c = Calendar.getInstance();
			ret = c.get(Calendar.YEAR);
		} catch (Exception e) {
			LogPrinter.print("getCurrentYear exp:", e);
		}
		
		return ret;
	}
	
	public static int getCurrentMonth() {
		int ret = 1;
		try {
			Calendar c = Calendar.getInstance();
			// Calendar.MONTH counts from 0, so adding 1 gives 1 to 12.
			ret = c.get(Calendar.MONTH)+1;
		} catch (Exception e) {
			LogPrinter.print("getCurrentMonth exp:", e);
		}
		
		return ret;
	}

	public static int getCurrentDay() {
		int ret = 1;
		try {
			Calendar c = Calendar.getInstance();
			ret = c.get(Calendar.DAY_OF_MONTH);
		} catch (Exception e) {
			LogPrinter.print("getCurrentDay exp:", e);
		}
		
		return ret;
	}
	
	/**
	 * Moves div days forward from year/mon/day, where mon is 1-based. The time of day is never
	 * reset, so the result keeps the current clock time. Casting div to long before multiplying
	 * keeps large offsets from overflowing int. Returns null if anything throws.
	 */
	public static GregorianCalendar getNextDay(int year, int mon, int day, int div) {
		GregorianCalendar retCalendar = null;
		try {
			Calendar c = Calendar.getInstance();
			c.set(Calendar.YEAR, year);
			c.set(Calendar.MONTH, mon-1);
			c.set(Calendar.DAY_OF_MONTH, day);
			
			long preM = c.getTimeInMillis();
			// Whole days are added as fixed 24-hour blocks of milliseconds. Across a
			// daylight-saving change, the local hour of the result therefore shifts.
			long curM = preM + (long)div*24*3600*1000;
			Date curT = new Date(curM);
			
			retCalendar = new GregorianCalendar();
			retCalendar.setTime(curT);
		} catch (Exception e) {
			LogPrinter.print("getNextDay exp:", e);
		}
		return retCalendar;
	}
	
	/**
	 * Subtracts div days instead of adding them. The same rules apply: the current time of day is
	 * kept and null is returned on failure.
	 */
	public static GregorianCalendar getPreDay(int year, int mon, int day, int div) {
		GregorianCalendar retCalendar = null;
		try {
			Calendar c = Calendar.getInstance();
			c.set(Calendar.YEAR, year);
			c.set(Calendar.MONTH, mon-1);
			c.set(Calendar.DAY_OF_MONTH, day);
			
			long preM = c.getTimeInMillis();
			long curM = preM - (long)div*24*3600*1000;
			Date curT = new Date(curM);
			retCalendar = new GregorianCalendar();
			retCalendar.setTime(curT);
		} catch (Exception e) {
			LogPrinter.print("getNextDay exp:", e);
		}
		return retCalendar;
	}
	
	public static int getCurrentWeekIndex() {
		int ret = 1;
		try {
			Calendar c = Calendar.getInstance();
			// WEEK_OF_MONTH depends on the default locale's first day of the week and on its
			// minimal days in the first week.
			ret = c.get(Calendar.WEEK_OF_MONTH);
		} catch (Exception e) {
			LogPrinter.print("getCurrentWeekIndex exp:", e);
		}
		
		return ret;
	}
	
	public static int getCurrentHour() {
		int ret = 8;
		try {
			Calendar c = Calendar.getInstance();
			ret = c.get(Calendar.HOUR_OF_DAY);
		} catch (Exception e) {
			LogPrinter.print("getCurrentHour exp:", e);
		}
		
		return ret;
	}
	
	public static int getCurrentMinute() {
		int ret = 8;
		try {
			Calendar c = Calendar.getInstance();
			ret = c.get(Calendar.MINUTE);
		} catch (Exception e) {
			LogPrinter.print("getCurrentMinute exp:", e);
		}
		
		return ret;
	}

	public static int getCurrentQuarterId() {
		int ret = 1;
		try {
			Calendar c = Calendar.getInstance();
			// MONTH is 0-based here. Months 0 to 2 map to quarter 1, 3 to 5 map to quarter 2, and
			// so on; a MONTH of 4 gives quarter 2.
			int mon = c.get(Calendar.MONTH);
			if(mon < 3) {
				ret = 1;
			}else if(mon < 6) {
				ret = 2;
			}else if(mon < 9) {
				ret = 3;
			}else{
				ret = 4;
			}
		} catch (Exception e) {
			LogPrinter.print("getCurrentQuarterId exp:", e);
		}
		
		return ret;
	}
	
	/**
	 * Returns Calendar.DAY_OF_WEEK, from 1 for Sunday to 7 for Saturday. If the string contains a
	 * colon, it is parsed with yyyy-MM-dd HH:mm; otherwise yyyy-MM-dd is used. Null or unparsable
	 * input is logged and yields 1.
	 */
	public static int getWeekIndex(String dateT) {
		int ret = 1;
		try {
			String[] list = dateT.split(":");
			if(list.length > 1) {
			    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				Date srcDate = format.parse(String.valueOf(dateT));
				GregorianCalendar c = new GregorianCalendar();
				c.setTime(srcDate);
				ret = c.get(Calendar.DAY_OF_WEEK);
			}else{
			    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				Date srcDate = format.parse(String.valueOf(dateT));
				GregorianCalendar c = new GregorianCalendar();
				c.setTime(srcDate);
				ret = c.get(Calendar.DAY_OF_WEEK);
			}

		} catch (Exception e) {
			LogPrinter.print("getWeekIndex: "+dateT+" exp:", e);
		}
		
		return ret;
	}

	/**
	 * Shifts preDate by divDay days; divDay may be negative. The input pattern is chosen by the
	 * presence of a colon, as in getWeekIndex. Both branches format the result with yyyy-MM-dd
	 * HH:mm, so a date-only input comes back with a time, normally 00:00. On failure the method
	 * returns an empty string.
	 */
	public static String getMatchDate(String preDate, int divDay) {
		String ret = "";
		try {
			String[] list = preDate.split(":");
			if(list.length > 1) {
			    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				Date srcDate = format.parse(String.valueOf(preDate));
				long pre = srcDate.getTime();
				long cur = pre+(long)divDay*24*3600*1000;
				Date curT = new Date(cur);
			    SimpleDateFormat curFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				ret = curFmt.format(curT);
			}else{
			    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				Date srcDate = format.parse(String.valueOf(preDate));
				long pre = srcDate.getTime();
				long cur = pre+(long)divDay*24*3600*1000;
				Date curT = new Date(cur);
			    SimpleDateFormat curFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				ret = curFmt.format(curT);
			}

		} catch (Exception e) {
			LogPrinter.print("getMatchDate: "+preDate+" div:"+divDay+" exp:", e);
		}

		return ret;
	}
	
	
	//依据给定日期计算当天已经过了多少岁了
	public static int getYearsOld(String birthday) {
		int ret = 1;
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			Date srcDate = format.parse(String.valueOf(birthday));
			GregorianCalendar c = new GregorianCalendar();
			c.setTime(srcDate);
			int year = c.get(Calendar.YEAR);
			int curYear = Calendar.getInstance().get(Calendar.YEAR);
			// Full years: one less while this year's birthday (month and day) is still to come. For a
			// birthday of 2000-12-31, any date in 2015 before Dec 31 gives 14. A parse failure returns 1.
			ret = curYear - year;
			// Moving the parsed birthday into the current year keeps its month and day at
			// midnight. The before() check is therefore true only while that moment is still ahead
			// of now.
			c.set(Calendar.YEAR, curYear);
			if(Calendar.getInstance().before(c)) {
				ret--;
			}
		} catch (Exception e) {
			LogPrinter.print("getYearsOld "+birthday+" exp:", e);
		}

		return ret;
	}
	
	//依据给定日期计算当天已经过了多少岁了
	public static int getYearsOld(int year) {
		int ret = 1;
		try {
			int curYear = Calendar.getInstance().get(Calendar.YEAR);
			// Only the difference between years is taken; month and day play no part.
			ret = curYear - year;
		} catch (Exception e) {
			LogPrinter.print("getYearsOld "+year+" exp:", e);
		}

		return ret;
	}
	
	/**
	 * getYear, getMonth and getDay each parse yyyy-MM-dd and return 1 on failure. A result of 1
	 * can therefore mean either a real value or a parse error.
	 */
	public static int getYear(String birthday) {
		int ret = 1;
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			Date srcDate = format.parse(String.valueOf(birthday));
			GregorianCalendar c = new GregorianCalendar();
			c.setTime(srcDate);
			ret = c.get(Calendar.YEAR);
		} catch (Exception e) {
			LogPrinter.print("getYear "+birthday+" exp:", e);
		}

		return ret;
	}
	
	public static int getMonth(String birthday) {
		int ret = 1;
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			Date srcDate = format.parse(String.valueOf(birthday));
			GregorianCalendar c = new GregorianCalendar();
			c.setTime(srcDate);
			ret = c.get(Calendar.MONTH)+1;
		} catch (Exception e) {
			LogPrinter.print("getMonth "+birthday+" exp:", e);
		}

		return ret;
	}
	
	public static int getDay(String birthday) {
		int ret = 1;
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			Date srcDate = format.parse(String.valueOf(birthday));
			GregorianCalendar c = new GregorianCalendar();
			c.setTime(srcDate);
			ret = c.get(Calendar.DAY_OF_MONTH);
		} catch (Exception e) {
			LogPrinter.print("getDay "+birthday+" exp:", e);
		}

		return ret;
	}
	
	//得到指定年份月份的查询日历起始的unix时间戳
	public static long getStartTimeOfCalendar(int year, int month) {
		// The month is not zero-padded here; SimpleDateFormat still reads a one-digit month under
		// the MM pattern.
		String startTime = String.valueOf(year)+"-"+String.valueOf(month)+"-01";
		int startWeekDay = getStartWeekDayOfThisMonth(startTime);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		long l = -1;
		try {
			long curTick = format.parse(startTime).getTime();
			// DAY_OF_WEEK is 1 for Sunday, so stepping back startWeekDay-1 days lands on the
			// Sunday on or before the 1st. A 1st falling on a Wednesday (4) steps back 3 days. The
			// result is in seconds, and -1 means the date would not parse.
			long dstTick = curTick + (long)(1-startWeekDay)*24*3600*1000;
			
			Date dstDate = new Date(dstTick);
			GregorianCalendar newCalendar = new GregorianCalendar();
			newCalendar.setTime(dstDate);
			l = newCalendar.getTimeInMillis()/1000;
		} catch (Exception e) {
			System.out.println("输入的日期格式不合理！");
		}
		return l;
	}
	
	//得到指定年份月份的查询日历结束的unix时间戳
	public static long getEndTimeOfCalendar(int year, int month) {
		String startTime = String.valueOf(year)+"-"+String.valueOf(month)+"-01";
		int startWeekDay = getStartWeekDayOfThisMonth(startTime);
		// startDiv counts the days from the 1st to the Sunday after the grid's first row. A 1st on
		// a Sunday gives 7; a 1st on a Saturday gives 1.
		int startDiv = 8-startWeekDay;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		long l = -1;
		try {
			long curTick = format.parse(startTime).getTime();
			// startDiv+28 is the Sunday after five full rows. If that day still falls in the
			// month, a sixth row is needed and the end moves to startDiv+35. Example: with the 1st
			// on a Saturday, startDiv+28 lands on day 30. In a 31-day month that is still the same
			// month, so the end becomes day 37.
			long dstTick = curTick + (long)(startDiv+28)*24*3600*1000;
			
			Date dstDate = new Date(dstTick);
			GregorianCalendar newCalendar = new GregorianCalendar();
			newCalendar.setTime(dstDate);
			int curMon = newCalendar.get(Calendar.MONTH)+1;
			if(month == curMon){
				dstTick = curTick + (long)(startDiv+35)*24*3600*1000;
			}else{
				dstTick = curTick + (long)(startDiv+28)*24*3600*1000;
			}
			dstDate = new Date(dstTick);
			GregorianCalendar endCalendar = new GregorianCalendar();
			endCalendar.setTime(dstDate);
			// The returned value is in seconds: the midnight that starts the Sunday after the
			// grid's last Saturday.
			l = endCalendar.getTimeInMillis()/1000;
		} catch (Exception e) {
			System.out.println("输入的日期格式不合理！");
		}
		return l;
	}
	
	//获得本月第一天的星期
	private static int getStartWeekDayOfThisMonth(String dateT) {
		// Returns 1, the value for Sunday, when the string will not parse. The failure is printed
		// to standard output rather than logged through LogPrinter.
		int ret = 1;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date date = format.parse(dateT);
			GregorianCalendar calendar = new GregorianCalendar();
			calendar.setTime(date);
			ret = calendar.get(Calendar.DAY_OF_WEEK);
		} catch (Exception e) {
			System.out.println("输入的日期格式不合理！");
		}
		return ret;
	}
	
	/**
	 * tick is in milliseconds. Unlike the current-date getters, this returns null rather than an
	 * empty string when the pattern is invalid or formatting throws.
	 */
	public static String getDateFormat(long tick, String formatStr) {
		String retStr = null;
		try{
	       Date curT = new Date(tick);
	       SimpleDateFormat format = new SimpleDateFormat(formatStr);
	       retStr = format.format(curT);
		} catch (Exception e) {
			LogPrinter.print("getDateFormat exp:", e);
		}
		
		return retStr;
	}
	
	/**
	 * Month and day below 10 get a leading zero, so month 3 and day 7 become -03-07. The year is
	 * written as given.
	 */
	public static String getDateFormat(int year, int mon, int day) {
		String ret = String.valueOf(year);
		if(mon < 10) {
			ret+= "-0"+mon;
		}else{
			ret+= "-"+mon;
		}
		
		if(day < 10) {
			ret+= "-0"+day;
		}else{
			ret+= "-"+day;
		}
		
		return ret;
	}
	
	/**
	 * Hour and minute are padded the same way and joined with a space and a colon, so hour 9 and
	 * minute 5 add 09:05. This matches the layout that getWeekIndex and getMatchDate parse.
	 */
	public static String getDateFormat(int year, int mon, int day, int hour, int minute) {
		String ret = String.valueOf(year);
		if(mon < 10) {
			ret+= "-0"+mon;
		}else{
			ret+= "-"+mon;
		}
		
		if(day < 10) {
			ret+= "-0"+day;
		}else{
			ret+= "-"+day;
		}
		
		if(hour < 10) {
			ret+= " 0"+hour;
		}else{
			ret+= " "+hour;
		}
		
		if(minute < 10) {
			ret+= ":0"+minute;
		}else{
			ret+= ":"+minute;
		}
		
		return ret;
	}

	//取得挑选日期的起始时间戳
	public static long getDayStartTick(int year, int mon, int day, int div) {
		GregorianCalendar c = new GregorianCalendar();
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, mon-1);
		c.set(Calendar.DAY_OF_MONTH, day);
		
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		// The tick is in milliseconds, unlike the calendar-range methods, which return seconds.
		// MILLISECOND is set to 0 as well.
		long srcM = c.getTimeInMillis();
		// div may be negative; the offset is counted in fixed 24-hour blocks from local midnight.
		long dstM = srcM + (long)div*24*3600*1000;
		
		Date dstDate = new Date(dstM);
		GregorianCalendar newCalendar = new GregorianCalendar();
		newCalendar.setTime(dstDate);
		return newCalendar.getTimeInMillis();
	}
	
	//获得时间戳所在年的起始时间戳
	public static long getYearStartTick(long tick) {
		long ret = 0;

		try {
			// tick is in Unix seconds and is scaled to milliseconds here. The result is also in
			// seconds: the local midnight that opens that year.
			Date curT = new Date(tick*1000);
		    GregorianCalendar calendar = new GregorianCalendar();
		    calendar.setTime(curT);
		    int year = calendar.get(Calendar.YEAR);
			Calendar c = Calendar.getInstance();
			c.set(Calendar.YEAR, year);
			c.set(Calendar.MONTH, 0);
			c.set(Calendar.DAY_OF_MONTH, 1);
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			ret = (long)(c.getTimeInMillis()/1000);
		} catch (Exception e) {
			// If anything throws, the input tick is returned unchanged.
			ret = tick;
		}

		return ret;
	}
	
	//获得时间戳所在年的结束时间戳
	public static long getYearEndTick(long tick) {
		
		long ret = 0;

		try {
			Date curT = new Date(tick*1000);
		    GregorianCalendar calendar = new GregorianCalendar();
		    calendar.setTime(curT);
		    // Adding 1 to the year makes the result the midnight that opens the next year.
		    // Together with getYearStartTick, this brackets the year as a half-open range.
		    int year = calendar.get(Calendar.YEAR)+1;
			Calendar c = Calendar.getInstance();
			c.set(Calendar.YEAR, year);
			c.set(Calendar.MONTH, 0);
			c.set(Calendar.DAY_OF_MONTH, 1);
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			ret = (long)(c.getTimeInMillis()/1000);
		} catch (Exception e) {
			ret = tick;
		}

		return ret;
	}
	
	/**
	 * Reads the year from the default calendar; it returns 1 only if that lookup throws.
	 */
	public static int getYear() {
		
		Calendar c = Calendar.getInstance();
		int ret = 1;
		try {
			GregorianCalendar gc = new GregorianCalendar();
			gc.setTime(c.getTime());
			ret = c.get(Calendar.YEAR);
		} catch (Exception e) {
			LogPrinter.print("getYear "+ret+" exp:", e);
		}

		return ret;
	}
}
