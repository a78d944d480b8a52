/*
 * Caches the general summary of single reports in single_general_new. Each row holds overall
 * scores plus a score, notice value and color for heartbeat, breathing, getting out of bed, sleep
 * and HRV, with advice text. find fetches one report by ID, and getPre fetches the latest report
 * older than a given time. Both map the same columns in the same order and create the table on
 * demand first; onUpgrade drops it and rebuilds it empty. A new column needs matching changes in
 * onCreate, find and getPre.
 */
package com.ralvaria.xinxiao.db.report;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralvaria.xinxiao.db.DBBaseHelper;
import com.ralvaria.xinxiao.model.report.GeneralModel;

public class DBSingleGeneral extends DBBaseHelper {
	
	public DBSingleGeneral(Context ctx) {
		super(ctx, "single_general_new");
		
		if (!isTableExists()) {
			createTable();
		}
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// All columns except advice are NOT NULL, so a writer must supply every score, notice and
		// color value.
		String sql = "CREATE TABLE " + tableName + "("						
				+ "rptid VARCHAR(20) PRIMARY KEY, " 				// 报告ID
				+ "rpttime BIGINT  NOT NULL, "						// 报告产生时间 
				+ "starttime BIGINT  NOT NULL, "					// 起始时间
				+ "endtime  BIGINT NOT NULL, "						// 终了时间
				
				+ "lastscore INTEGER  NOT NULL, " 					// 前次评分
				+ "totalscore INTEGER  NOT NULL, " 					// 总体评分
				+ "beaten  INTEGER NOT NULL, "						// 击败 	
				
				+ "heartbeatscore  INTEGER NOT NULL, "				// 心跳分数 
				+ "heartbeatnotify  INTEGER NOT NULL, "				// 心跳提醒 
				+ "heartbeatcolor  INTEGER NOT NULL, "				// 心跳提醒色
				
				+ "breathscore  INTEGER NOT NULL, "					// 呼吸分数 
				+ "breathnotify  INTEGER NOT NULL, "				// 呼吸提醒 
				+ "breathcolor  INTEGER NOT NULL, "					// 呼吸提醒色
				
				+ "offbedscore  INTEGER NOT NULL, "					// 起床频次分数
				+ "offbednotify  INTEGER NOT NULL, "				// 起床频次提醒 
				+ "offbedcolor  INTEGER NOT NULL, "					// 起床频次提醒色
				
				+ "sleepscore  INTEGER NOT NULL, "					// 睡眠质量分数
				+ "sleepnotify  INTEGER NOT NULL, "					// 睡眠质量提醒 
				+ "sleepcolor  INTEGER NOT NULL, "					// 睡眠质量提醒色
				
				+ "hrvscore  INTEGER NOT NULL, "					// HRV分数
				+ "hrvnotify  INTEGER NOT NULL, "					// HRV提醒 
				+ "hrvcolor  INTEGER NOT NULL, "					// HRV提醒色
				
				+ "advice VARCHAR(1024)"							// 建议    
				+ ")";
		db.execSQL(sql);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String sql = "DROP TABLE IF EXISTS " + tableName;
		db.execSQL(sql);
		
		onCreate(db);
	}
	
	
	/**
	 * Returns the row with the largest rpttime strictly below curTime across the whole table, with
	 * no filter by user or report type. Returns null when no earlier row exists.
	 */
	public GeneralModel getPre(long curTime)
	{
		GeneralModel model = null;
		
		if (!isTableExists()) {
			createTable();
		}
		
		SQLiteDatabase db=this.getReadableDatabase();
		// The time is bound as text, but because rpttime has integer affinity SQLite compares it
		// numerically. For example, with rows at 100, 200 and 300, a curTime of 300 gives the row
		// at 200, and a curTime of 100 gives null.
		Cursor cs=db.query(tableName, null, 
						"rpttime<?", new String[] { String.valueOf(curTime) }, 
						null, null, "rpttime desc");
		
		// Only the first row of the descending order is read; older reports are ignored.
		if (cs.moveToFirst()) {
			model = new GeneralModel();
			
			String str = cs.getString(cs.getColumnIndex("rptid"));
			model.setRptId(str);			
			
			long lval = cs.getLong(cs.getColumnIndex("rpttime"));
			model.setRptTime(lval);
			
			lval = cs.getLong(cs.getColumnIndex("starttime"));
			model.setStarttime(lval);	
			
			lval = cs.getLong(cs.getColumnIndex("endtime"));
			model.setEndtime(lval);	
			
			int ival = cs.getInt(cs.getColumnIndex("lastscore"));
			model.setLastscore(ival);	
			
			ival = cs.getInt(cs.getColumnIndex("totalscore"));
			model.setTotalscore(ival);
			
			ival = cs.getInt(cs.getColumnIndex("beaten"));
			model.setBeaten(ival);			
			
			ival = cs.getInt(cs.getColumnIndex("heartbeatscore"));
			model.setHeartbeatscore(ival);
			
			ival = cs.getInt(cs.getColumnIndex("heartbeatnotify"));
			model.setHeartbeatnotify(ival);
			
			ival = cs.getInt(cs.getColumnIndex("heartbeatcolor"));
			model.setHeartbeatcolor(ival);			
			
			ival = cs.getInt(cs.getColumnIndex("breathscore"));
			model.setBreathscore(ival);
			
			ival = cs.getInt(cs.getColumnIndex("breathnotify"));
			model.setBreathnotify(ival);
			
			ival = cs.getInt(cs.getColumnIndex("breathcolor"));
			model.setBreathcolor(ival);
			
			ival = cs.getInt(cs.getColumnIndex("offbedscore"));
			model.setOffbedscore(ival);
			
			ival = cs.getInt(cs.getColumnIndex("offbednotify"));
			model.setOffbednotify(ival);
			
			ival = cs.getInt(cs.getColumnIndex("offbedcolor"));
			model.setOffbedcolor(ival);
			
			ival = cs.getInt(cs.getColumnIndex("sleepscore"));
			model.setSleepscore(ival);
			
			ival = cs.getInt(cs.getColumnIndex("sleepnotify"));
			model.setSleepnotify(ival);
			
			ival = cs.getInt(cs.getColumnIndex("sleepcolor"));
			model.setSleepcolor(ival);
			
			// A failure in any of the three HRV reads is swallowed. It skips the HRV setters after
			// it but still reaches advice, so the model comes back with those HRV fields at the
			// model's defaults.
			try {
				ival = cs.getInt(cs.getColumnIndex("hrvscore"));
				model.setHrvscore(ival);
				
				ival = cs.getInt(cs.getColumnIndex("hrvnotify"));
				model.setHrvnotify(ival);
				
				ival = cs.getInt(cs.getColumnIndex("hrvcolor"));
				model.setHrvcolor(ival);				
			} catch (Exception e) {
			}
			// advice is the nullable column, so this may set null.
			str = cs.getString(cs.getColumnIndex("advice"));
			model.setAdvice(str);
		}
		
		cs.close();
		
		return model;
	}
	
	
	/**
	 * Returns null for a null or unknown ID. rptid is the primary key, so at most one row is
	 * mapped.
	 */
	public GeneralModel find(String rptid) {
		GeneralModel model = null;
		
		if (rptid == null) {
			return model;
		}
		
		if (!isTableExists()) {
			createTable();
		}
		
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cs = db.query(tableName, null, "rptid=?", new String[] { rptid }, null, null, null);
		
		// On a fresh cursor, moveToNext behaves like the moveToFirst used in getPre.
		if (cs.moveToNext()) {
			model = new GeneralModel();
			
			String str = cs.getString(cs.getColumnIndex("rptid"));
			model.setRptId(str);			
			
			long lval = cs.getLong(cs.getColumnIndex("rpttime"));
			model.setRptTime(lval);
			
			lval = cs.getLong(cs.getColumnIndex("starttime"));
			model.setStarttime(lval);	
			
			lval = cs.getLong(cs.getColumnIndex("endtime"));
			model.setEndtime(lval);			
			
			int ival = cs.getInt(cs.getColumnIndex("lastscore"));
			model.setLastscore(ival);
			
			ival = cs.getInt(cs.getColumnIndex("totalscore"));
			model.setTotalscore(ival);
			
			ival = cs.getInt(cs.getColumnIndex("beaten"));
			model.setBeaten(ival);
			
			ival = cs.getInt(cs.getColumnIndex("heartbeatscore"));
			model.setHeartbeatscore(ival);
			
			ival = cs.getInt(cs.getColumnIndex("heartbeatnotify"));
			model.setHeartbeatnotify(ival);
			
			ival = cs.getInt(cs.getColumnIndex("heartbeatcolor"));
			model.setHeartbeatcolor(ival);			
			
			ival = cs.getInt(cs.getColumnIndex("breathscore"));
			model.setBreathscore(ival);
			
			ival = cs.getInt(cs.getColumnIndex("breathnotify"));
			model.setBreathnotify(ival);
			
			ival = cs.getInt(cs.getColumnIndex("breathcolor"));
			model.setBreathcolor(ival);				
			
			ival = cs.getInt(cs.getColumnIndex("offbedscore"));
			model.setOffbedscore(ival);
			
			ival = cs.getInt(cs.getColumnIndex("offbednotify"));
			model.setOffbednotify(ival);
			
			ival = cs.getInt(cs.getColumnIndex("offbedcolor"));
			model.setOffbedcolor(ival);
			
			ival = cs.getInt(cs.getColumnIndex("sleepscore"));
			model.setSleepscore(ival);
			
			ival = cs.getInt(cs.getColumnIndex("sleepnotify"));
			model.setSleepnotify(ival);
			
			ival = cs.getInt(cs.getColumnIndex("sleepcolor"));
			model.setSleepcolor(ival);			
			
			// The same swallowed HRV block as in getPre: if the hrvscore read fails, hrvnotify and
			// hrvcolor are not set either.
			try {
				ival = cs.getInt(cs.getColumnIndex("hrvscore"));
				model.setHrvscore(ival);
				
				ival = cs.getInt(cs.getColumnIndex("hrvnotify"));
				model.setHrvnotify(ival);
				
				ival = cs.getInt(cs.getColumnIndex("hrvcolor"));
				model.setHrvcolor(ival);				
			} catch (Exception e) {
			}
			
			str = cs.getString(cs.getColumnIndex("advice"));
			model.setAdvice(str);
		}
		
		cs.close();
		
		return model;
	}
	
	private void createTable() {
		SQLiteDatabase db = this.getWritableDatabase();
		onCreate(db);
	}
}
