/*
 * Plain holder pairing an integer score with a long tick, both zero by default.
 */
package com.ralvaria.xinxiao.comm;

public class LineDataInfo {
	public int score = 0;
	public long tick = 0;

}
