/*
 * Stores one heart quarter report per report id in a SQLite table and loads it back into a
 * QuarterRpt_HeartModel. Each row carries a base chart, a max chart with upper and lower Y series
 * and a normal-range index pair, and an abn chart built like the base chart. The table is created
 * on demand when the helper is built and again before each lookup. find copies every column onto
 * the model by name.
 */
package com.ralvaria.xinxiao.db.doctor;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralvaria.xinxiao.db.DBBaseHelper;
import com.ralvaria.xinxiao.model.doctor.QuarterRpt_HeartModel;

public class DBQuarterHeart extends DBBaseHelper {
	/**
	 * Uses the quarter_heart table name and makes sure the table exists before any lookup runs.
	 */
	public DBQuarterHeart(Context context) {
		super(context, "quarter_heart");

		if (!isTableExists()) {
			createTable();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The CREATE has no IF NOT EXISTS, which is why every path that reaches it first checks
		// existence or drops the table. rptid is the primary key, so there is one row per report
		// id. baseComment, maxComment, maxRemark and abnComment are the only nullable columns.
		String sql = "CREATE TABLE " + tableName + "("
				+ "rptid VARCHAR(20) PRIMARY KEY, "
				+ "rpttime BIGINT  NOT NULL, "

				+ "baseTitleYs   VARCHAR(128) NOT NULL, "
				+ "baseTitleXs   VARCHAR(128) NOT NULL, "
				+ "baseValueXs   VARCHAR(128) NOT NULL, "
				+ "basePointXs   VARCHAR(320) NOT NULL, "
				+ "basePointYs   VARCHAR(320) NOT NULL, "
				+ "baseTitle     VARCHAR(64) NOT NULL, "
				+ "baseY1        VARCHAR(32) NOT NULL, "
				+ "baseY2        VARCHAR(16) NOT NULL, "
				+ "baseComment   VARCHAR(256), "

				+ "maxTitleYs    VARCHAR(128) NOT NULL, "
				+ "maxTitleXs    VARCHAR(128) NOT NULL, "
				+ "maxValueXs    VARCHAR(128) NOT NULL, "
				+ "maxPointXs    VARCHAR(256) NOT NULL, "
				+ "maxPointYsU   VARCHAR(256) NOT NULL, "
				+ "maxPointYsD   VARCHAR(256) NOT NULL, "
				+ "maxTitle      VARCHAR(64) NOT NULL, "
				+ "maxY1         VARCHAR(32) NOT NULL, "
				+ "maxY2         VARCHAR(16) NOT NULL, "
				+ "maxComment    VARCHAR(256), "
				+ "maxRemark     VARCHAR(64), "
				+ "maxStartNormalV  INTEGER NOT NULL, "
				+ "maxEndNormalV    INTEGER NOT NULL, "

				+ "abnTitleYs    VARCHAR(128) NOT NULL, "
				+ "abnTitleXs    VARCHAR(128) NOT NULL, "
				+ "abnValueXs    VARCHAR(128) NOT NULL, "
				+ "abnPointXs    VARCHAR(320) NOT NULL, "
				+ "abnPointYs    VARCHAR(320) NOT NULL, "
				+ "abnTitle      VARCHAR(64) NOT NULL, "
				+ "abnY1         VARCHAR(32) NOT NULL, "
				+ "abnY2         VARCHAR(16) NOT NULL, "
				+ "abnComment    VARCHAR(256)" + ")";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrading drops the table and recreates it empty, so every stored heart report is lost
		// on a version change.
		String sql = "DROP TABLE IF EXISTS " + tableName;
		db.execSQL(sql);
		onCreate(db);
	}

	/**
	 * Gives null for a null rptId or an unknown id; otherwise gives a model holding every column
	 * of the single row.
	 */
	public QuarterRpt_HeartModel find(String rptId) {
		QuarterRpt_HeartModel ret = null;

		if (null != rptId) {
			// Re-checked here so a lookup against a missing table creates it and returns null
			// instead of failing with no such table.
			if (!isTableExists()) {
				createTable();
			}

			SQLiteDatabase db = getReadableDatabase();
			Cursor cursor = db.query(tableName, null, "rptid=?",
					new String[] { rptId }, null, null, null);

			// At most one row can match the primary key, so an if is used rather than a loop.
			if (cursor.moveToNext()) {
				ret = new QuarterRpt_HeartModel();
				String value;
				long longValue;
				int intValue;

				// Each read goes through getColumnIndex by name; a column renamed in onCreate must
				// also be renamed here, or the lookup gives -1.
				value = cursor.getString(cursor.getColumnIndex("rptid")); // 报告id
				ret.setRptId(value);
				longValue = cursor.getLong(cursor.getColumnIndex("rpttime")); // 报告时间
				ret.setRptTime(longValue);
				
				value = cursor.getString(cursor.getColumnIndex("baseTitleYs")); // base
																				// Y轴字符串
				ret.setBaseTitleYs(value);

				value = cursor.getString(cursor.getColumnIndex("baseTitleXs")); // base
																				// X轴字符串
				ret.setBaseTitleXs(value);

				value = cursor.getString(cursor.getColumnIndex("baseValueXs")); // base
																				// X轴字符串对应坐标值
				ret.setBaseValueXs(value);

				value = cursor.getString(cursor.getColumnIndex("basePointXs")); // base
																				// 散点X坐标集合
				ret.setBaseXDataList(value);

				value = cursor.getString(cursor.getColumnIndex("basePointYs")); // base
																				// 散点Y坐标集合
				ret.setBaseYDataList(value);

				value = cursor.getString(cursor.getColumnIndex("baseTitle")); // base
																				// 标题
				ret.setBaseTitle(value);

				value = cursor.getString(cursor.getColumnIndex("baseY1")); // base
																			// y1
				ret.setBaseY1(value);

				value = cursor.getString(cursor.getColumnIndex("baseY2")); // base
																			// y2
				ret.setBaseY2(value);
				
				value = cursor.getString(cursor.getColumnIndex("baseComment")); // base comment
				ret.setBaseComment(value);

				value = cursor.getString(cursor.getColumnIndex("maxTitleYs")); // max
																				// Y轴字符串
				ret.setMaxTitleYs(value);

				value = cursor.getString(cursor.getColumnIndex("maxTitleXs")); // max
																				// X轴字符串
				ret.setMaxTitleXs(value);

				value = cursor.getString(cursor.getColumnIndex("maxValueXs")); // max
																				// X轴字符串对应坐标值
				ret.setMaxValueXs(value);

				value = cursor.getString(cursor.getColumnIndex("maxPointXs")); // max
																				// 散点X坐标集合
				ret.setMaxXDataList(value);

				value = cursor.getString(cursor.getColumnIndex("maxPointYsU")); // max
																				// 散点上层Y坐标集合
				ret.setMaxUYDataList(value);

				value = cursor.getString(cursor.getColumnIndex("maxPointYsD")); // max
																				// 散点下层Y坐标集合
				ret.setMaxDYDataList(value);

				value = cursor.getString(cursor.getColumnIndex("maxTitle")); // max
																				// 标题
				ret.setMaxTitle(value);

				value = cursor.getString(cursor.getColumnIndex("maxY1")); // max
																			// y1
				ret.setMaxY1(value);

				value = cursor.getString(cursor.getColumnIndex("maxY2")); // max
																			// y2
				ret.setMaxY2(value);

				value = cursor.getString(cursor.getColumnIndex("maxComment")); // max comment
				ret.setMaxComment(value);
				
				value = cursor.getString(cursor.getColumnIndex("maxRemark")); // max remark
				ret.setMaxRemark(value);
				
				// The normal-range start and end indices come from INTEGER columns and go to the
				// model as they are.
				intValue = cursor.getInt(cursor.getColumnIndex("maxStartNormalV")); // 正常范围坐标起始索引
				ret.setMaxStartNormalV(intValue);
				
				intValue = cursor.getInt(cursor.getColumnIndex("maxEndNormalV")); // 正常范围坐标结束索引
				ret.setMaxEndNormalV(intValue);

				// The abn block mirrors the base block column for column: axis titles, axis
				// values, X and Y point lists, title, y1, y2 and a nullable comment.
				value = cursor.getString(cursor.getColumnIndex("abnTitleYs")); // abn
																				// Y轴字符串
				ret.setAbnTitleYs(value);

				value = cursor.getString(cursor.getColumnIndex("abnTitleXs")); // abn
																				// X轴字符串
				ret.setAbnTitleXs(value);

				value = cursor.getString(cursor.getColumnIndex("abnValueXs")); // abn
																				// X轴字符串对应坐标值
				ret.setAbnValueXs(value);

				value = cursor.getString(cursor.getColumnIndex("abnPointXs")); // abn
																				// 散点X坐标集合
				ret.setAbnXDataList(value);

				value = cursor.getString(cursor.getColumnIndex("abnPointYs")); // abn
																				// 散点Y坐标集合
				ret.setAbnYDataList(value);

				value = cursor.getString(cursor.getColumnIndex("abnTitle")); // abn
																				// 标题
				ret.setAbnTitle(value);

				value = cursor.getString(cursor.getColumnIndex("abnY1")); // abn
																			// y1
				ret.setAbnY1(value);

				value = cursor.getString(cursor.getColumnIndex("abnY2")); // abn
																			// y2
				ret.setAbnY2(value);
				
				// abnComment is nullable, so the model may receive null here.
				value = cursor.getString(cursor.getColumnIndex("abnComment")); // abn comment
				ret.setAbnComment(value);
			}
			// The cursor is closed on both the match and no-match paths before the result is
			// returned.
			cursor.close();
		}

		return ret;
	}

	/**
	 * Runs onCreate on the writable database; this is only valid when the table is absent.
	 */
	private void createTable() {
		SQLiteDatabase db = this.getWritableDatabase();
		this.onCreate(db);
	}
}
