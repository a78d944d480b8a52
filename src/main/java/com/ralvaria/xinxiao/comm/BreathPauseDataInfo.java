package com.ralvaria.xinxiao.comm;

import java.util.List;

/**
 * One record of breathing pauses (or out-of-bed times): its span and the pauses in it, ticks in seconds.
 */
public class BreathPauseDataInfo {
	public long startTick = 0;
	public long endTick = 0;
	public List<BreathPauseDataInfo> subs = null;

}
