/*
 * Caches general report rows, one per rptid, in a SQLite table and rebuilds GeneralModel objects
 * from them. The constructor and both lookups create the table when isTableExists() reports it
 * missing, through createTable(), which runs onCreate on a writable handle. getPre picks the
 * newest row before a given time, and find picks the row with an exact rptid. Both copy the
 * columns into the model in the same way and close the cursor before returning.
 */
package com.ralvaria.xinxiao.db.doctor;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralvaria.xinxiao.db.DBBaseHelper;
import com.ralvaria.xinxiao.model.report.GeneralModel;

public class DBQuarterHomeGeneral extends DBBaseHelper {

	/**
	 * Passes the fixed table name to DBBaseHelper, then creates the table at once if it is absent.
	 */
	public DBQuarterHomeGeneral(Context context) {
		super(context, "quarter_general_new");
		if (!isTableExists()) {
			createTable();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every column except advice is NOT NULL, so an insert must supply all the score, notify
		// and color values; advice may stay NULL, and getString then yields null for it. rptid is
		// the primary key, so a second row with the same id is rejected.
		String sql = "CREATE TABLE " + tableName
				+ "(rptid VARCHAR(20) PRIMARY KEY, "
				+ "rpttime BIGINT  NOT NULL, "
				+ "starttime BIGINT  NOT NULL, "
				+ "endtime  BIGINT NOT NULL, "
				+ "lastscore INTEGER  NOT NULL, "
				+ "totalscore INTEGER  NOT NULL, "
				+ "beaten  INTEGER NOT NULL, "
				+ "heartbeatscore  INTEGER NOT NULL, " 
				+ "heartbeatnotify  INTEGER NOT NULL, " 
				+ "heartbeatcolor  INTEGER NOT NULL, " 
				+ "breathscore  INTEGER NOT NULL, "
				+ "breathnotify  INTEGER NOT NULL, "
				+ "breathcolor  INTEGER NOT NULL, " 
				+ "offbedscore  INTEGER NOT NULL, " 
				+ "offbednotify  INTEGER NOT NULL, "
				+ "offbedcolor  INTEGER NOT NULL, " 
				+ "sleepscore  INTEGER NOT NULL, " 
				+ "sleepnotify  INTEGER NOT NULL, " 
				+ "sleepcolor  INTEGER NOT NULL, " 
				+ "hrvscore  INTEGER NOT NULL, " 
				+ "hrvnotify  INTEGER NOT NULL, " 
				+ "hrvcolor  INTEGER NOT NULL, " 
				+ "advice VARCHAR(1024)" + ")";

		// The statement has no IF NOT EXISTS clause, so it fails if the table is already there;
		// that is why every caller checks isTableExists() first.
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table and recreates it empty, discarding every cached
		// report.
		String sql = "DROP TABLE IF EXISTS " + tableName;
		db.execSQL(sql);
		onCreate(db);
	}
	
	/**
	 * Returns the most recent report whose rpttime is strictly earlier than preTime, or null if
	 * there is none. Example: with stored rpttimes 100, 200 and 300 and preTime 300, the filter
	 * keeps 100 and 200, the descending order puts 200 first, and that row is returned; an equal
	 * time never matches.
	 */
	public GeneralModel getPre(long preTime){
		if (!isTableExists()) {
			createTable();
		}
		GeneralModel ret =null;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(tableName,null, "rpttime<?", new String[] { String.valueOf(preTime)}, null, null, "rpttime desc");
		// moveToFirst is false on an empty result, which leaves ret null. Only the first, newest
		// row is read.
		if (cursor.moveToFirst()) {
			ret =new GeneralModel();
			
			String str=null;
			long l=0;
			int iv=0;
			
			str = cursor.getString(cursor.getColumnIndex("rptid"));ret.setRptId(str);
			l = cursor.getLong(cursor.getColumnIndex("rpttime"));ret.setRptTime(l);
			l = cursor.getLong(cursor.getColumnIndex("starttime"));ret.setStarttime(l);
			l = cursor.getLong(cursor.getColumnIndex("endtime"));ret.setEndtime(l);
			iv = cursor.getInt(cursor.getColumnIndex("lastscore"));ret.setLastscore(iv);
			iv = cursor.getInt(cursor.getColumnIndex("totalscore"));ret.setTotalscore(iv);
			iv = cursor.getInt(cursor.getColumnIndex("beaten"));ret.setBeaten(iv);
			iv = cursor.getInt(cursor.getColumnIndex("heartbeatscore"));ret.setHeartbeatscore(iv);
			iv = cursor.getInt(cursor.getColumnIndex("heartbeatnotify"));ret.setHeartbeatnotify(iv);
			iv = cursor.getInt(cursor.getColumnIndex("heartbeatcolor"));ret.setHeartbeatcolor(iv);
			iv = cursor.getInt(cursor.getColumnIndex("breathscore"));ret.setBreathscore(iv);
			iv = cursor.getInt(cursor.getColumnIndex("breathnotify"));ret.setBreathnotify(iv);
			iv = cursor.getInt(cursor.getColumnIndex("breathcolor"));ret.setBreathcolor(iv);
			iv = cursor.getInt(cursor.getColumnIndex("offbedscore"));ret.setOffbedscore(iv);
			iv = cursor.getInt(cursor.getColumnIndex("offbednotify"));ret.setOffbednotify(iv);
			iv = cursor.getInt(cursor.getColumnIndex("offbedcolor"));ret.setOffbedcolor(iv);
			iv = cursor.getInt(cursor.getColumnIndex("sleepscore"));ret.setSleepscore(iv);
			iv = cursor.getInt(cursor.getColumnIndex("sleepnotify"));ret.setSleepnotify(iv);
			iv = cursor.getInt(cursor.getColumnIndex("sleepcolor"));ret.setSleepcolor(iv);
			
			// Any exception while reading the three hrv columns is caught and dropped. Those
			// fields keep whatever a new GeneralModel starts with, while advice is still read and
			// the model is still returned.
			try{
				iv = cursor.getInt(cursor.getColumnIndex("hrvscore"));ret.setHrvscore(iv);
				iv = cursor.getInt(cursor.getColumnIndex("hrvnotify"));ret.setHrvnotify(iv);
				iv = cursor.getInt(cursor.getColumnIndex("hrvcolor"));ret.setHrvcolor(iv);
			}catch(Exception ex){}
			
			str = cursor.getString(cursor.getColumnIndex("advice"));ret.setAdvice(str);
		}
		cursor.close();
		return ret;
	}

	/**
	 * rptid is the primary key, so at most one row matches. A null rptId returns null without
	 * opening the database.
	 */
	public GeneralModel find(String rptId) {
		GeneralModel ret = null;
		if(rptId!=null){
			if (!isTableExists()) {
				createTable();
			}
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cursor = db.query(tableName, null,"rptid=?", new String[] { rptId }, null, null, null);
			// On a fresh cursor, moveToNext lands on the first row, so it acts as moveToFirst
			// here; false means the report is unknown.
			if (cursor.moveToNext()) {
				ret =new GeneralModel();
				
				String str=null;
				long l=0;
				int iv=0;
				
				str = cursor.getString(cursor.getColumnIndex("rptid"));ret.setRptId(str);
				l = cursor.getLong(cursor.getColumnIndex("rpttime"));ret.setRptTime(l);
				l = cursor.getLong(cursor.getColumnIndex("starttime"));ret.setStarttime(l);
				l = cursor.getLong(cursor.getColumnIndex("endtime"));ret.setEndtime(l);
				iv = cursor.getInt(cursor.getColumnIndex("lastscore"));ret.setLastscore(iv);
				iv = cursor.getInt(cursor.getColumnIndex("totalscore"));ret.setTotalscore(iv);
				iv = cursor.getInt(cursor.getColumnIndex("beaten"));ret.setBeaten(iv);
				iv = cursor.getInt(cursor.getColumnIndex("heartbeatscore"));ret.setHeartbeatscore(iv);
				iv = cursor.getInt(cursor.getColumnIndex("heartbeatnotify"));ret.setHeartbeatnotify(iv);
				iv = cursor.getInt(cursor.getColumnIndex("heartbeatcolor"));ret.setHeartbeatcolor(iv);
				iv = cursor.getInt(cursor.getColumnIndex("breathscore"));ret.setBreathscore(iv);
				iv = cursor.getInt(cursor.getColumnIndex("breathnotify"));ret.setBreathnotify(iv);
				iv = cursor.getInt(cursor.getColumnIndex("breathcolor"));ret.setBreathcolor(iv);
				iv = cursor.getInt(cursor.getColumnIndex("offbedscore"));ret.setOffbedscore(iv);
				iv = cursor.getInt(cursor.getColumnIndex("offbednotify"));ret.setOffbednotify(iv);
				iv = cursor.getInt(cursor.getColumnIndex("offbedcolor"));ret.setOffbedcolor(iv);
				iv = cursor.getInt(cursor.getColumnIndex("sleepscore"));ret.setSleepscore(iv);
				iv = cursor.getInt(cursor.getColumnIndex("sleepnotify"));ret.setSleepnotify(iv);
				iv = cursor.getInt(cursor.getColumnIndex("sleepcolor"));ret.setSleepcolor(iv);
				
				try{
					iv = cursor.getInt(cursor.getColumnIndex("hrvscore"));ret.setHrvscore(iv);
					iv = cursor.getInt(cursor.getColumnIndex("hrvnotify"));ret.setHrvnotify(iv);
					iv = cursor.getInt(cursor.getColumnIndex("hrvcolor"));ret.setHrvcolor(iv);
				}catch(Exception ex){}
				
				str = cursor.getString(cursor.getColumnIndex("advice"));ret.setAdvice(str);
			}
			cursor.close();
		}
		return ret;
	}

	/**
	 * Callers must first see isTableExists() return false, since the CREATE TABLE in onCreate has
	 * no existence guard.
	 */
	private void createTable() {
		SQLiteDatabase db = this.getWritableDatabase();
		onCreate(db);
	}
}
