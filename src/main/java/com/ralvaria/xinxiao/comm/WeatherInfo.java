/*
 * Plain holder of weather values, all kept as strings and all null until set.
 */
package com.ralvaria.xinxiao.comm;

public class WeatherInfo {
	public String city = null;
	public String date = null;
	public String currentTemp = null; // 当前温度
	public String currentPM2_5 = null; // 当前空气质量
	public String todayHight = null; // 今日最高温度
	public String todayLow = null; // 今日最低温度
	public String tomorrwoHight = null; // 明日最高温度
	public String tomorrowLow = null; // 明日最低温度
	public String updateTime = null;
	/**
	 * pic and nextpic are stored as strings like every other field here.
	 */
	public String pic = null;
	public String nextpic = null;

}
