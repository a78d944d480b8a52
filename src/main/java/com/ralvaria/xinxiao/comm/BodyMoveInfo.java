package com.ralvaria.xinxiao.comm;

/**
 * One out-of-bed interval, ticks in seconds.
 */
public class BodyMoveInfo {
	private long startTick = 0;
	private long endTick = 0;

	public long getStartTick() {
		return startTick;
	}

	public void setStartTick(long startTick) {
		this.startTick = startTick;
	}

	public long getEndTick() {
		return endTick;
	}

	public void setEndTick(long endTick) {
		this.endTick = endTick;
	}

	/** The length in seconds. */
	public long getDiv() {
		return endTick - startTick;
	}

	/** The length in minutes. */
	public float getMinute() {
		return (float) getDiv() / 60;
	}

	/** The length as "m分s秒". */
	public String getDurationString() {
		long div = getDiv();
		return (div / 60) + "分" + (div % 60) + "秒";
	}
}
