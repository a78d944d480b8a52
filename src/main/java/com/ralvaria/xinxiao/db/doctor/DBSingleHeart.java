/*
 * Stores one heart report per report id in the single_heart_new table and reads it back as a
 * SingleRpt_HeartModel. A row carries average, benchmark and count values, the sdnn, sdann, rmssd
 * and pnn50 integers, and four threshold bounds. It also holds day and night benchmark values,
 * text notes, and the X and Y chart series as strings. The constructor and find create the table
 * when it is missing, and onCreate holds the only column list. onUpgrade drops and rebuilds the
 * table, so saved heart reports do not survive a version change.
 */
package com.ralvaria.xinxiao.db.doctor;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralvaria.xinxiao.db.DBBaseHelper;
import com.ralvaria.xinxiao.model.doctor.SingleRpt_HeartModel;

/**
 * 数据库保存单个心综合数据
 */
public class DBSingleHeart extends DBBaseHelper{

	public DBSingleHeart(Context context) {
		// Once the constructor has run, the table normally exists, so a later find on this
		// instance skips creation.
		super(context, "single_heart_new");
		if (!isTableExists()) {
			createTable();
		}
	}
	
	//第一次建数据库时  建表
    @Override
    public void onCreate(SQLiteDatabase db) { 
		// Every column except comment, remark and advice is NOT NULL. The bounds minWarnV,
		// minNormalV, maxNormalV and maxWarnV are stored as four separate integers rather than one
		// range value.
		String sql = "CREATE TABLE "+ tableName + "(rptid VARCHAR(20) PRIMARY KEY, " + 
				"rpttime BIGINT  NOT NULL, "+
				"starttime BIGINT  NOT NULL, "+
				"endtime  BIGINT NOT NULL, "+
				"average  INTEGER NOT NULL, "+
				"benchmark  INTEGER NOT NULL, "+
				"fastCount  INTEGER NOT NULL, "+
				"slowCount  INTEGER NOT NULL, "+
				"maxPauseT  INTEGER NOT NULL, "+
				"minPauseT  INTEGER NOT NULL, "+
				"sdnn  INTEGER NOT NULL, "+
				"sdnni  INTEGER NOT NULL, "+
				"sdann  INTEGER NOT NULL, "+
				"rmssd  INTEGER NOT NULL, "+
				"pnn50  INTEGER NOT NULL, "+
				"minWarnV    INTEGER NOT NULL, "+   
				"minNormalV  INTEGER NOT NULL, "+  
				"maxNormalV  INTEGER NOT NULL, "+  
				"maxWarnV    INTEGER NOT NULL, "+  
				"daycurbenchmark   INTEGER NOT NULL, "+
				"daylongterm   INTEGER NOT NULL, "+
				"daybenchmark   INTEGER NOT NULL, "+
				"nightcurbenchmark   INTEGER NOT NULL, "+
				"nightlongterm   INTEGER NOT NULL, "+
				"vauleUnitYs  VARCHAR(128) NOT NULL, "+
				"titleYs   VARCHAR(128) NOT NULL, "+
				"comment   VARCHAR(128), "+
				"remark    VARCHAR(128), "+
				"advice    VARCHAR(512), "+
				"pointXs   VARCHAR(11000) NOT NULL, "+  
				"pointYs   VARCHAR(7000) NOT NULL)";  

		db.execSQL(sql);
    }

    @Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		//升级版本时直接删表，再重建表
		String sql = "DROP TABLE IF EXISTS "+tableName;
		// Dropping first lets onCreate issue a plain CREATE TABLE without a conflict; no rows are
		// migrated.
		db.execSQL(sql);
		onCreate(db);
	}
    
  
	/**
	 * Returns null for a null id or when no row has that id. Otherwise it returns a model filled
	 * from the one matching row.
	 */
	public SingleRpt_HeartModel find(String rptId){
		SingleRpt_HeartModel ret = null;
		
		if(rptId != null){
			if(!isTableExists()){
				createTable();
			}

			SQLiteDatabase db = this.getReadableDatabase();
			// A null column list selects all columns, so each field below is located by name
			// rather than by position.
			Cursor cursor = db.query(tableName, null, "rptid=?", new String[]{rptId}, null, null, null);
			if(cursor.moveToNext()){
				ret = new SingleRpt_HeartModel();
				String value = null;
				long longValue = 0L;
				int intValue = 0;
				 value = cursor.getString(cursor.getColumnIndex("rptid"));
				 ret.setRptId(value);
				 // The three time columns are BIGINT and are read with getLong. Reading them with
				 // getInt would cut off values beyond the int range.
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
				 // These fields are read in a different order from the CREATE statement. Order
				 // does not matter, because each one is looked up by column name.
				 intValue = cursor.getInt(cursor.getColumnIndex("sdnn"));
				 ret.setSdnn(intValue);
				 intValue = cursor.getInt(cursor.getColumnIndex("sdnni"));
				 ret.setSdnni(intValue);
				 intValue = cursor.getInt(cursor.getColumnIndex("sdann"));
				 ret.setSdann(intValue);
				 intValue = cursor.getInt(cursor.getColumnIndex("rmssd"));
				 ret.setRmssd(intValue);
				 intValue = cursor.getInt(cursor.getColumnIndex("pnn50"));
				 ret.setPnn50(intValue);
				 intValue = cursor.getInt(cursor.getColumnIndex("daycurbenchmark"));
				 ret.setDaycurbenchmark(intValue);
				 intValue = cursor.getInt(cursor.getColumnIndex("daylongterm"));
				 ret.setDaylongterm(intValue);
				 intValue = cursor.getInt(cursor.getColumnIndex("daybenchmark"));
				 ret.setDaybenchmark(intValue);
				 intValue = cursor.getInt(cursor.getColumnIndex("nightcurbenchmark"));
				 ret.setNightcurbenchmark(intValue);
				 intValue = cursor.getInt(cursor.getColumnIndex("nightlongterm"));
				 ret.setNightlongterm(intValue);
				 // The four threshold bounds are copied one by one; no check that minWarnV is at
				 // most minNormalV happens here.
				 intValue = cursor.getInt(cursor.getColumnIndex("minWarnV"));
				 ret.setMinWarnV(intValue);
				 intValue = cursor.getInt(cursor.getColumnIndex("minNormalV"));
				 ret.setMinNormalV(intValue);
				 intValue = cursor.getInt(cursor.getColumnIndex("maxNormalV"));
				 ret.setMaxNormalV(intValue);
				 intValue = cursor.getInt(cursor.getColumnIndex("maxWarnV"));
				 ret.setMaxWarnV(intValue);
				 value = cursor.getString(cursor.getColumnIndex("vauleUnitYs"));
				 ret.setVauleUnitYs(value);
				 value = cursor.getString(cursor.getColumnIndex("titleYs"));
				 ret.setTitleYs(value);
				 // pointXs and pointYs go to setXDataList and setYDataList as raw strings, without
				 // being split into points here.
				 value = cursor.getString(cursor.getColumnIndex("pointXs"));
				 ret.setXDataList(value);
				 value = cursor.getString(cursor.getColumnIndex("pointYs"));
				 ret.setYDataList(value);
				 value = cursor.getString(cursor.getColumnIndex("comment"));
				 ret.setComment(value);
				 value = cursor.getString(cursor.getColumnIndex("remark"));
				 ret.setRemark(value);
				 value = cursor.getString(cursor.getColumnIndex("advice"));
				 ret.setAdvice(value);
			}
			// Closed whether or not a row was found.
			cursor.close();
		}
		return ret;
	}
	
	//创建表
	private void createTable(){
		// Reuses onCreate so the constructor and find create the same schema.
		SQLiteDatabase db = this.getWritableDatabase();
		onCreate(db);
	}
}
