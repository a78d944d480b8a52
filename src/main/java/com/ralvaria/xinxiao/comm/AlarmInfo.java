package com.ralvaria.xinxiao.comm;

/**
 * One alarm band: the value range [min, max) and the band's rectangle on the chart, which the
 * chart views store while drawing the band.
 */
public class AlarmInfo {
	public float min = 0;
	public float max = 0;

	public float left = 0;
	public float top = 0;
	public float right = 0;
	public float bottom = 0;

}
