/*
 * Caches one weekly sleep report per report ID in the week_sleep table and reads it back into a
 * WeekRpt_SleepModel. The constructor and find both create the table when isTableExists reports it
 * missing, so a lookup never queries an absent table. onCreate holds the only schema. onUpgrade
 * drops the table and rebuilds it empty, so every cached week report is discarded on a version
 * change.
 */
package com.ralvaria.xinxiao.db.doctor;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralvaria.xinxiao.db.DBBaseHelper;
import com.ralvaria.xinxiao.model.doctor.WeekRpt_SleepModel;

public class DBWeekSleep extends DBBaseHelper {
	
	/**
	 * The table name goes to the base helper first, so tableName is already set when createTable
	 * runs onCreate.
	 */
	public DBWeekSleep(Context ctx) {
		super(ctx, "week_sleep");
		
		if (!isTableExists()) {
			createTable();
		}
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every column except comments is NOT NULL, so an insert that omits any chart string,
		// duration, stage count or rate text fails.
		String sql = "CREATE TABLE " + tableName + "("						
				+ "rptid VARCHAR(20) PRIMARY KEY, " 						// 报表ID
				+ "rpttime BIGINT  NOT NULL, "								// 报表时间
				+ "baseTitleYs   VARCHAR(128) NOT NULL, " 					// 周日—周六
				+ "baseTitleXs   VARCHAR(128) NOT NULL, " 					// 时间区间
				+ "baseValueXs   VARCHAR(128) NOT NULL, " 					// 时间区间（数值）
				+ "basePoints    VARCHAR(1024) NOT NULL, " 					// 显示数据
				+ "baseTitle     VARCHAR(64) NOT NULL, " 					// 标题
				+ "baseY1        VARCHAR(32) NOT NULL, " 					// 坐标1
				+ "baseY2        VARCHAR(16) NOT NULL, " 					// 坐标2
				            
				+ "averageDuration  INTEGER NOT NULL, "  					// 平均睡眠时间
				+ "averagePeriod    INTEGER NOT NULL, "  					// 平均入睡时间
				+ "deepsleep        INTEGER NOT NULL, "  					// 深睡
				+ "shallow          INTEGER NOT NULL, "  					// 浅睡
				+ "asleep           INTEGER NOT NULL, "  					// 未睡眠
				+ "sleepcount       INTEGER NOT NULL, "  					// 在床
				
				+ "Rem              INTEGER NOT NULL, " 					// 快速动眼
				+ "remRatio        DOUBLE NOT NULL, " 					// 快速动眼占比
				+ "shallowRate     VARCHAR(12) NOT NULL, " 					// 浅睡占比说明
				+ "deepRate        VARCHAR(12) NOT NULL, " 					// 深睡占比说明
				+ "soberRate       VARCHAR(12) NOT NULL, " 					// 未睡占比说明				
				+ "comments        VARCHAR(256)" 							// 评论
				
				+ ")";
		db.execSQL(sql);		
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The table is dropped rather than altered, so all rows are lost and the table is rebuilt
		// from the current onCreate.
		String sql = "DROP TABLE IF EXISTS " + tableName;
		db.execSQL(sql);
		
		onCreate(db);
	}
	
	/**
	 * Returns null for a null ID or when no row matches. rptid is the primary key, so at most one
	 * row is mapped.
	 */
	public WeekRpt_SleepModel find(String rptid) {
		WeekRpt_SleepModel model = null;
		
		if (rptid == null) {
			return model;
		}
		
		if (!isTableExists()) {
			createTable();
		}
		
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cs = db.query(tableName, null, "rptid=?", new String[] { rptid }, null, null, null);
		
		// A fresh cursor sits before the first row, so moveToNext lands on the single match or
		// returns false on an empty result.
		if (cs.moveToNext()) {
			model = new WeekRpt_SleepModel();
			
			String str = cs.getString(cs.getColumnIndex("rptid"));
			model.setRptId(str);
			
			long lval = cs.getLong(cs.getColumnIndex("rpttime"));
			model.setRptTime(lval);
			
			str = cs.getString(cs.getColumnIndex("baseTitleYs"));
			model.setBaseTitleYs(str);
			
			str = cs.getString(cs.getColumnIndex("baseTitleXs"));
			model.setBaseTitleXs(str);
			
			str = cs.getString(cs.getColumnIndex("baseValueXs"));
			model.setBaseValueXs(str);
			
			// The basePoints column feeds the model's data list setter, so a rename on either side
			// breaks this mapping.
			str = cs.getString(cs.getColumnIndex("basePoints"));
			model.setBaseDataList(str);
			
			str = cs.getString(cs.getColumnIndex("baseTitle"));
			model.setBaseTitle(str);
			
			str = cs.getString(cs.getColumnIndex("baseY1"));
			model.setBaseY1(str);
			
			str = cs.getString(cs.getColumnIndex("baseY2"));
			model.setBaseY2(str);
			
			int ival = cs.getInt(cs.getColumnIndex("averageDuration"));
			model.setAverageDuration(ival);
			
			ival = cs.getInt(cs.getColumnIndex("averagePeriod"));
			model.setAveragePeriod(ival);
			
			ival = cs.getInt(cs.getColumnIndex("deepsleep"));
			model.setDeepsleep(ival);
			
			ival = cs.getInt(cs.getColumnIndex("shallow"));
			model.setShallow(ival);
			
			ival = cs.getInt(cs.getColumnIndex("asleep"));
			model.setAsleep(ival);
			
			ival = cs.getInt(cs.getColumnIndex("sleepcount"));
			model.setSleepcount(ival);
			
			str = cs.getString(cs.getColumnIndex("shallowRate"));
			model.setShallowRate(str);
			
			str = cs.getString(cs.getColumnIndex("deepRate"));
			model.setDeepRate(str);
			
			str = cs.getString(cs.getColumnIndex("soberRate"));
			model.setSoberRate(str);
			
			ival = cs.getInt(cs.getColumnIndex("Rem"));
			model.setRem(ival);
			
			double dval = cs.getDouble(cs.getColumnIndex("remRatio"));
			model.setRemRatio(dval);
			
			str = cs.getString(cs.getColumnIndex("comments"));
			model.setComments(str);
		}
		
		// The cursor is closed on both the match and the no-match path.
		cs.close();
		
		return model;
	}
	
	/**
	 * CREATE TABLE here has no IF NOT EXISTS and would fail on an existing table, which is why
	 * every caller first checks isTableExists.
	 */
	private void createTable() {
		SQLiteDatabase db = this.getWritableDatabase();
		onCreate(db);
	}
}
