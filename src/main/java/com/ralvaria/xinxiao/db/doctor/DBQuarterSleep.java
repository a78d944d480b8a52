/*
 * Stores quarterly sleep report rows in the quarter_sleep table, keyed by report id, and reads one
 * row back into a QuarterRpt_SleepModel. The constructor and find both check isTableExists and
 * call createTable before touching the table, and createTable reuses onCreate. As a result, the
 * CREATE statement in onCreate is the single definition of the columns. onUpgrade drops the table
 * and recreates it, so stored quarterly reports do not survive a schema version change.
 */
package com.ralvaria.xinxiao.db.doctor;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralvaria.xinxiao.db.DBBaseHelper;
import com.ralvaria.xinxiao.model.doctor.QuarterRpt_SleepModel;

/**
 * 数据库保存季度睡眠信息
 */
public class DBQuarterSleep extends DBBaseHelper {

	public DBQuarterSleep(Context context) {
		// This name is the table the class works on; onCreate, onUpgrade and find all refer to it
		// through tableName.
		super(context, "quarter_sleep");
		// Building the table here covers an already-existing database that lacks this table, so a
		// lookup right after construction has a table to query.
		if (!isTableExists()) {
			createTable();
		}
	}

	// 第一次建数据库时 建表
	@Override
	public void onCreate(SQLiteDatabase db) {
		// rptid is the primary key, so each report id holds at most one row. comments is the one
		// column declared without NOT NULL. The chart titles, points and axis labels are stored as
		// plain strings.
		String sql = "CREATE TABLE " + tableName
				+ "(rptid VARCHAR(20) PRIMARY KEY, " +
				"rpttime BIGINT  NOT NULL, "+
				"baseTitleYs   VARCHAR(128) NOT NULL, "+
				"baseTitleXs   VARCHAR(128) NOT NULL, "+
				"baseStartTick BIGINT  NOT NULL, "+
				"baseEndTick   BIGINT  NOT NULL, "+
				"basePoints    VARCHAR(1024) NOT NULL, "+
				"baseTitle     VARCHAR(64) NOT NULL, "+
				"baseY1        VARCHAR(32) NOT NULL, "+
				"baseY2        VARCHAR(16) NOT NULL, "+
				"averageDuration  INTEGER NOT NULL, "+
				"averagePeriod    INTEGER NOT NULL, "+
				"deepsleep        INTEGER NOT NULL, "+
				"shallow          INTEGER NOT NULL, "+
				"asleep           INTEGER NOT NULL, "+
				"sleepcount       INTEGER NOT NULL, "+
				"shallowRate     VARCHAR(12) NOT NULL, "+
				"deepRate        VARCHAR(12) NOT NULL, "+
				"soberRate       VARCHAR(12) NOT NULL, "+
				"comments        VARCHAR(256))";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 升级版本时直接删表，再重建表
		String sql = "DROP TABLE IF EXISTS " + tableName;
		// Dropping first keeps the plain CREATE TABLE in onCreate from failing on an existing
		// table; old rows are not carried over.
		db.execSQL(sql);
		onCreate(db);
	}
	
	/**
	 * Returns null when rptId is null or no row matches. Otherwise it copies the single matching
	 * row, column by column, into a new model.
	 */
	public QuarterRpt_SleepModel find(String rptId) {
		QuarterRpt_SleepModel ret = null;

		if (rptId != null) {
			// Checked on every call so the query never runs against a missing table.
			if (!isTableExists()) {
				createTable();
			}

			SQLiteDatabase db = this.getReadableDatabase();
			// A null column list selects every column, which is why each value below is located by
			// name with getColumnIndex.
			Cursor cursor = db.query(tableName, null, "rptid=?", new String[] {rptId}, null, null, null);
			if (cursor.moveToNext()) {
				ret = new QuarterRpt_SleepModel();
				String value = null;
				long longValue = 0L;
				int intValue = 0;
				 value = cursor.getString(cursor.getColumnIndex("rptid"));
				 ret.setRptId(value);
				 longValue = cursor.getLong(cursor.getColumnIndex("rpttime"));
				 ret.setRptTime(longValue);
				 value = cursor.getString(cursor.getColumnIndex("baseTitleYs"));
				 ret.setBaseTitleYs(value);
				 value = cursor.getString(cursor.getColumnIndex("baseTitleXs"));
				 ret.setBaseTitleXs(value);
				 longValue = cursor.getLong(cursor.getColumnIndex("baseStartTick"));
				 ret.setBaseStartTick(longValue);
				 longValue = cursor.getLong(cursor.getColumnIndex("baseEndTick"));
				 ret.setBaseEndTick(longValue);
				 value = cursor.getString(cursor.getColumnIndex("basePoints"));
				 // The basePoints column feeds setBaseDataList, so a search by column name will
				 // not find the setter.
				 ret.setBaseDataList(value);
				 value = cursor.getString(cursor.getColumnIndex("baseTitle"));
				 ret.setBaseTitle(value);
				 value = cursor.getString(cursor.getColumnIndex("baseY1"));
				 ret.setBaseY1(value);
				 value = cursor.getString(cursor.getColumnIndex("baseY2"));
				 ret.setBaseY2(value);
				 intValue = cursor.getInt(cursor.getColumnIndex("averageDuration"));
				 ret.setAverageDuration(intValue);
				 intValue = cursor.getInt(cursor.getColumnIndex("averagePeriod"));
				 ret.setAveragePeriod(intValue);
				 intValue = cursor.getInt(cursor.getColumnIndex("deepsleep"));
				 ret.setDeepsleep(intValue);
				 intValue = cursor.getInt(cursor.getColumnIndex("shallow"));
				 ret.setShallow(intValue);
				 intValue = cursor.getInt(cursor.getColumnIndex("asleep"));
				 ret.setAsleep(intValue);
				 intValue = cursor.getInt(cursor.getColumnIndex("sleepcount"));
				 ret.setSleepcount(intValue);
				 value = cursor.getString(cursor.getColumnIndex("shallowRate"));
				 ret.setShallowRate(value);
				 value = cursor.getString(cursor.getColumnIndex("deepRate"));
				 ret.setDeepRate(value);
				 value = cursor.getString(cursor.getColumnIndex("soberRate"));
				 ret.setSoberRate(value);
				 value = cursor.getString(cursor.getColumnIndex("comments"));
				 ret.setComments(value);
			}
			// Closed whether or not a row was found.
			cursor.close();
		}
		return ret;
	}

	// 创建表
	private void createTable() {
		// A writable handle is needed because CREATE TABLE changes the schema.
		SQLiteDatabase db = this.getWritableDatabase();
		onCreate(db);
	}


}
