/*
 * Stores one breathing report per report id in the single_breath table and rebuilds it as a
 * SingleRpt_BreathModel. Each row holds summary counts and range bounds as integers, text notes,
 * and the chart data as two long strings of X and Y points. The constructor and find both call
 * createTable when isTableExists reports the table missing. onUpgrade replaces the table
 * wholesale, which discards saved reports.
 */
package com.ralvaria.xinxiao.db.doctor;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralvaria.xinxiao.db.DBBaseHelper;
import com.ralvaria.xinxiao.model.doctor.SingleRpt_BreathModel;

/**
 * 数据库保存单个呼吸信息
 */
public class DBSingleBreath extends DBBaseHelper {

	public DBSingleBreath(Context context) {
		super(context, "single_breath");
		if (!isTableExists()) {
			createTable();
		}
	}

	// 第一次建数据库时 建表
	@Override
	public void onCreate(SQLiteDatabase db) {
		// comment, remark, advice and abnPoints are declared without NOT NULL, so find can pass
		// null through for them. pointXs and pointYs are declared large so that a whole point
		// series fits as text.
		String sql = "CREATE TABLE " + tableName
				+ "(rptid VARCHAR(20) PRIMARY KEY, " +
				"rpttime BIGINT  NOT NULL, "+
				"starttime BIGINT  NOT NULL, "+
				"endtime  BIGINT NOT NULL, "+
				"average  INTEGER NOT NULL, "+
				"benchmark  INTEGER NOT NULL, "+
				"fastCount  INTEGER NOT NULL, "+
				"slowCount  INTEGER NOT NULL, "+
				"maxPauseT  INTEGER NOT NULL, "+
				"minPauseT  INTEGER NOT NULL, "+
				"pauseCount INTEGER NOT NULL, "+
				"minNormalV  INTEGER NOT NULL, "+
				"maxNormalV  INTEGER NOT NULL, "+
				"vauleUnitYs  VARCHAR(128) NOT NULL, "+
				"titleYs   VARCHAR(128) NOT NULL, "+
				"comment   VARCHAR(128), "+
				"remark    VARCHAR(128), "+
				"advice    VARCHAR(512), "+
				"abnPoints VARCHAR(1024), "+
				"pointXs   VARCHAR(11000) NOT NULL, "+  
				"pointYs   VARCHAR(7000) NOT NULL)";

		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 升级版本时直接删表，再重建表
		String sql = "DROP TABLE IF EXISTS " + tableName;
		// Dropping before onCreate keeps the CREATE TABLE from failing on an existing table.
		db.execSQL(sql);
		onCreate(db);
	}


	/**
	 * Returns null for a null or unknown id. Otherwise it returns one model filled from the single
	 * matching row, since rptid is the primary key.
	 */
	public SingleRpt_BreathModel find(String rptId) {
		SingleRpt_BreathModel ret = null;

		if (rptId != null) {
			// Checked on every call so the query below never hits a missing table.
			if (!isTableExists()) {
				createTable();
			}

			SQLiteDatabase db = this.getReadableDatabase();
			// A null column list selects every column, so each value is then found by name with
			// getColumnIndex.
			Cursor cursor = db.query(tableName, null, "rptid=?", new String[] {rptId}, null, null, null);
			if (cursor.moveToNext()) {
				ret = new SingleRpt_BreathModel();
				String value = null;
				long longValue = 0L;
				int intValue = 0;
				 value = cursor.getString(cursor.getColumnIndex("rptid"));
				 ret.setRptId(value);
				 longValue = cursor.getLong(cursor.getColumnIndex("rpttime"));
				 ret.setRptTime(longValue);
				 longValue = cursor.getLong(cursor.getColumnIndex("starttime"));
				 ret.setStarttime(longValue);
				 longValue = cursor.getLong(cursor.getColumnIndex("endtime"));
				 ret.setEndtime(longValue);
				 intValue = cursor.getInt(cursor.getColumnIndex("average"));
				 ret.setAverage(intValue);
				 intValue = cursor.getInt(cursor.getColumnIndex("benchmark"));
				 ret.setBenchmark(intValue);
				 intValue = cursor.getInt(cursor.getColumnIndex("fastCount"));
				 ret.setFastCount(intValue);
				 intValue = cursor.getInt(cursor.getColumnIndex("slowCount"));
				 ret.setSlowCount(intValue);
				 intValue = cursor.getInt(cursor.getColumnIndex("maxPauseT"));
				 ret.setMaxPauseT(intValue);
				 intValue = cursor.getInt(cursor.getColumnIndex("minPauseT"));
				 ret.setMinPauseT(intValue);
				 intValue = cursor.getInt(cursor.getColumnIndex("pauseCount"));
				 ret.setPauseCount(intValue);
				 intValue = cursor.getInt(cursor.getColumnIndex("minNormalV"));
				 ret.setMinNormalV(intValue);
				 intValue = cursor.getInt(cursor.getColumnIndex("maxNormalV"));
				 ret.setMaxNormalV(intValue);
				 value = cursor.getString(cursor.getColumnIndex("vauleUnitYs"));
				 ret.setVauleUnitYs(value);
				 value = cursor.getString(cursor.getColumnIndex("titleYs"));
				 ret.setTitleYs(value);
				 value = cursor.getString(cursor.getColumnIndex("pointXs"));
				 // pointXs and pointYs are handed over as raw strings to setXDataList and
				 // setYDataList; this method does not split them into points.
				 ret.setXDataList(value);
				 value = cursor.getString(cursor.getColumnIndex("pointYs"));
				 ret.setYDataList(value);
				 value = cursor.getString(cursor.getColumnIndex("comment"));
				 ret.setComment(value);
				 value = cursor.getString(cursor.getColumnIndex("remark"));
				 ret.setRemark(value);
				 value = cursor.getString(cursor.getColumnIndex("advice"));
				 ret.setAdvice(value);
				 value = cursor.getString(cursor.getColumnIndex("abnPoints"));
				 // abnPoints may be NULL in the table, in which case the model receives null.
				 ret.setAbnPoints(value);
			}
			// Closed whether or not a row was found.
			cursor.close();
		}
		return ret;
	}

	// 创建表
	private void createTable() {
		// A writable handle is needed because creating a table changes the schema.
		SQLiteDatabase db = this.getWritableDatabase();
		onCreate(db);
	}


}
