package com.ralvaria.xinxiao.comm;

/**
 * A day that has a report, for the calendar: month is 1-based; level 0 is a normal day, 1 a day
 * with an alert.
 */
public class ReportDayInfo {
	private int year = 0;
	private int month = 0;
	private int day = 0;
	private int level = 0;

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}
}
