/*
 * Holder of a tick with maximum and minimum integer scores, all zero by default.
 */
package com.ralvaria.xinxiao.comm;

public class WeekBreathDataInfo {
	public long tick = 0;
	public int maxScore = 0;
	public int minScore = 0;

}
