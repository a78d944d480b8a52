/*
 * Holds the database file name and schema version, along with integer structure codes. The codes
 * run 100 to 111 in sequence, plus 1022. The Javadoc names some of them: day trend, user feeling,
 * visit count and doctor comment contents.
 */
package com.ralvaria.xinxiao.comm;

public class DBConst {
	public static final String DB_NAME = "xinxiao.db";
	public static final int DB_VERSION = 11;

	public static final int STRUCT_GENERAL = 100;
	public static final int STRUCT_HEARTBEAT = 101;
	public static final int STRUCT_BREATH = 102;
	public static final int STRUCT_OFFBED = 103;
	public static final int STRUCT_SLEEP = 104;
	public static final int STRUCT_TREND = 105;
	public static final int STRUCT_PEEKCHART = 106;
	public static final int STRUCT_PIECHART = 107;
	public static final int STRUCT_BARCHART = 108;
	/**
	 * 日趋势图表结构
	 */
	public static final int STRUCT_DTREND = 109;
	/**
	 * 用户感觉内容结构
	 */
	public static final int STRUCT_USERFELL = 110;
	
	/**
	 * 就诊次数内容结构
	 */
	public static final int STRUCT_VISITSTAT = 111;

	/**
	 * 医生评论
	 */
	public static final int STRUCT_COMMENTS = 1022;
}
