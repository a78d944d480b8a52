package com.ralvaria.xinxiao.comm;

/**
 * Grades of a report's part score (heart, breath, sleep, HRV) against its full mark: the ring's end
 * angle, its colour and whether the alert icon shows.
 */
public class Const {
	/** Above three quarters of the full mark. */
	public static final int COLOR_GOOD = 0x00DD78;
	/** From 65% up to three quarters of the full mark. */
	public static final int COLOR_NORMAL = 0xFFD200;
	/** Below 65% of the full mark. */
	public static final int COLOR_BAD = 0xA62A87;

	private static final int GOOD_PERCENT = 75;
	private static final int NORMAL_PERCENT = 65;

	/** True when the score is not in the good (green) grade. */
	public static boolean isAlert(int score, int full) {
		return getColor(score, full) != COLOR_GOOD;
	}

	/** The ring's end angle, 0..360, in proportion to score / full. */
	public static int getAngle(int score, int full) {
		if (full <= 0 || score <= 0) {
			return 0;
		}
		if (score >= full) {
			return 360;
		}
		return score * 360 / full;
	}

	/** The ring's colour (RGB without alpha) for the score's grade. */
	public static int getColor(int score, int full) {
		if (score * 100 > full * GOOD_PERCENT) {
			return COLOR_GOOD;
		}
		if (score * 100 >= full * NORMAL_PERCENT) {
			return COLOR_NORMAL;
		}
		return COLOR_BAD;
	}
}
