package com.ralvaria.xinxiao.comm;

import java.util.ArrayList;

/**
 * The alarm bands of one HRV indicator, as the "red", "gree" and "yellow" arrays of an alarm setting.
 */
public class Alarms {
	public ArrayList<AlarmInfo> red = new ArrayList<AlarmInfo>();
	public ArrayList<AlarmInfo> gree = new ArrayList<AlarmInfo>();
	public ArrayList<AlarmInfo> yellow = new ArrayList<AlarmInfo>();

}
