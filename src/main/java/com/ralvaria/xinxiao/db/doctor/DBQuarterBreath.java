/*
 * Stores one breathing quarter report per report id in a SQLite table and reads it back into a
 * QuarterRpt_BreathModel. One row holds three chart sections side by side: a base scatter chart, a
 * max chart with upper and lower Y series plus a normal-range index pair, and a pause chart with
 * upper and lower point series bounded by a start and end tick. The constructor and find both
 * create the table through onCreate when the inherited existence check fails. find then copies
 * each column by name onto the matching model setter.
 */
package com.ralvaria.xinxiao.db.doctor;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralvaria.xinxiao.db.DBBaseHelper;
import com.ralvaria.xinxiao.model.doctor.QuarterRpt_BreathModel;

public class DBQuarterBreath extends DBBaseHelper {
	/**
	 * Binds this helper to the quarter_breath table name through the base constructor, then
	 * creates the table at once if it is not there, so the first find does not have to.
	 */
	public DBQuarterBreath(Context context) {
		super(context, "quarter_breath");

		if (!isTableExists()) {
			createTable();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Plain CREATE TABLE with no IF NOT EXISTS, so it fails against an existing table; each
		// call here either follows an isTableExists check or comes right after the DROP in
		// onUpgrade. rptid is the primary key, so each report id has at most one row. Only the
		// three comment columns and maxRemark may be NULL, so an insert must supply every other
		// column.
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

				+ "pauseULTitleYs  VARCHAR(128) NOT NULL, "
				+ "pauseDLTitleYs  VARCHAR(128) NOT NULL, "
				+ "pauseTitleXs    VARCHAR(128) NOT NULL, "
				+ "pauseStartTick  BIGINT  NOT NULL, "
				+ "pauseEndTick    BIGINT  NOT NULL, "
				+ "pauseULPoints   VARCHAR(1024) NOT NULL, "
				+ "pauseDLPoints   VARCHAR(1024) NOT NULL, "
				+ "pauseTitle      VARCHAR(64) NOT NULL, "
				+ "pauseULY1       VARCHAR(32) NOT NULL, "
				+ "pauseULY2       VARCHAR(16) NOT NULL, "
				+ "pauseDLY1       VARCHAR(32) NOT NULL, "
				+ "pauseDLY2       VARCHAR(16) NOT NULL, "
				+ "pauseComment    VARCHAR(256)" + ")";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change discards every stored report: the table is dropped and rebuilt empty,
		// and no rows are carried over.
		String sql = "DROP TABLE IF EXISTS " + tableName;
		db.execSQL(sql);
		onCreate(db);
	}

	/**
	 * Returns null when rptId is null or when no row matches; otherwise returns a model filled
	 * from the one matching row.
	 */
	public QuarterRpt_BreathModel find(String rptId) {
		QuarterRpt_BreathModel ret = null;

		if (null != rptId) {
			// Checked again at query time so that a missing table is created empty, and the query
			// then finds no row instead of failing on an unknown table.
			if (!isTableExists()) {
				createTable();
			}

			SQLiteDatabase db = getReadableDatabase();
			Cursor cursor = db.query(tableName, null, "rptid=?",
					new String[] { rptId }, null, null, null);

			// On a fresh cursor, moveToNext lands on the first row. Because rptid is the primary
			// key there is at most one row, so a single if reads the whole result.
			if (cursor.moveToNext()) {
				ret = new QuarterRpt_BreathModel();
				String value;
				long longValue;
				int intValue;

				// Columns are looked up by name, so their order in the CREATE statement does not
				// matter. Each name here must match the schema exactly, or getColumnIndex gives -1
				// and the read fails.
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
				
				// baseComment may be NULL in the table; getString then returns null and the model
				// receives null.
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
							
				// Both normal-range indices are stored as INTEGER and read with getInt. They are
				// passed through unchanged, with no check that start comes before end.
				intValue = cursor.getInt(cursor.getColumnIndex("maxStartNormalV")); // 正常范围坐标起始索引
				ret.setMaxStartNormalV(intValue);
				
				intValue = cursor.getInt(cursor.getColumnIndex("maxEndNormalV")); // 正常范围坐标结束索引
				ret.setMaxEndNormalV(intValue);
				

				value = cursor.getString(cursor.getColumnIndex("pauseULTitleYs")); // pause上层Y轴字符串
				ret.setPauseTitleULYs(value);

				value = cursor.getString(cursor.getColumnIndex("pauseDLTitleYs")); // pause下层Y轴字符串
				ret.setPauseTitleDLYs(value);
				
				value = cursor.getString(cursor.getColumnIndex("pauseTitleXs")); // pause标题X轴轴字符串
				ret.setPauseTitleXs(value);

				// Both ticks are BIGINT and are read with getLong, so values beyond the int range
				// stay whole.
				longValue = cursor.getLong(cursor.getColumnIndex("pauseStartTick")); // 起始时刻
				ret.setPauseStartTick(longValue);
				
				longValue = cursor.getLong(cursor.getColumnIndex("pauseEndTick")); // 结束时刻
				ret.setPauseEndTick(longValue);

				value = cursor.getString(cursor.getColumnIndex("pauseULPoints")); // pause上层数据集合
				ret.setPauseULDataList(value);

				value = cursor.getString(cursor.getColumnIndex("pauseDLPoints")); // pause下层数据集合
				ret.setPauseDLDataList(value);

				value = cursor.getString(cursor.getColumnIndex("pauseTitle")); // pause标题
				ret.setPauseTitle(value);

				// The UL and DL y1/y2 values are read interleaved rather than in schema order;
				// this has no effect because every read goes by column name.
				value = cursor.getString(cursor.getColumnIndex("pauseULY1")); // pause y1
				ret.setPauseULY1(value);

				value = cursor.getString(cursor.getColumnIndex("pauseDLY1")); // pause y1
				ret.setPauseDLY1(value);
				
				value = cursor.getString(cursor.getColumnIndex("pauseULY2")); // pause y2
				ret.setPauseULY2(value);
				
				value = cursor.getString(cursor.getColumnIndex("pauseDLY2")); // pause y2
				ret.setPauseDLY2(value);
				
				value = cursor.getString(cursor.getColumnIndex("pauseComment")); // pause comment
				ret.setPauseComment(value);
			}
			// Closed whether or not a row was found; the returned model no longer depends on the
			// cursor.
			cursor.close();
		}

		return ret;
	}

	/**
	 * Reuses onCreate on the writable database. Callers must check isTableExists first, because
	 * the CREATE statement fails if the table already exists.
	 */
	private void createTable() {
		SQLiteDatabase db = this.getWritableDatabase();
		this.onCreate(db);
	}
}
