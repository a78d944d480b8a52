/*
 * Caches the general summary of each weekly report, one row per rptid. A row holds the time range,
 * the overall scores, a score/notify/color triple for each of heartbeat, breath, off-bed, sleep
 * and HRV, and free-text advice. find looks up a report by id, and getPre finds the most recent
 * report stored before a given time. Both map the row into a GeneralModel through the same
 * column-by-column copy. Both create the table on demand, and onUpgrade drops it, discarding all
 * cached summaries.
 */
package com.ralvaria.xinxiao.db.doctor;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralvaria.xinxiao.db.DBBaseHelper;
import com.ralvaria.xinxiao.model.report.GeneralModel;

public class DBWeekHomeGeneral extends DBBaseHelper {

	public DBWeekHomeGeneral(Context context) {
		super(context, "week_general_new");
		// The guard is needed because onCreate issues a plain CREATE TABLE, which fails if the
		// table already exists.
		if(!isTableExists()){
			createTable();
		}
	}
	
	@Override 
	public void onCreate(SQLiteDatabase db) {
		// Every column except advice is NOT NULL, so an insert must supply all score, notify and
		// color values, while advice may be NULL. Column order here does not matter to the readers
		// below, which look each column up by name.
		String text = "CREATE TABLE " + tableName + "(" +
                "rptid VARCHAR(20) PRIMARY KEY, " +
                "rpttime BIGINT  NOT NULL, " +                
                "starttime BIGINT  NOT NULL, " +
                "endtime  BIGINT NOT NULL, " +
                "lastscore INTEGER  NOT NULL, " +
                "totalscore INTEGER  NOT NULL, " +
                "beaten  INTEGER NOT NULL, " +
                "heartbeatscore  INTEGER NOT NULL, " +
                "heartbeatnotify  INTEGER NOT NULL, " +
                "heartbeatcolor  INTEGER NOT NULL, " +
                "breathscore  INTEGER NOT NULL, " +
                "breathnotify  INTEGER NOT NULL, " +
                "breathcolor  INTEGER NOT NULL, " +
                "offbedscore  INTEGER NOT NULL, " +
                "offbednotify  INTEGER NOT NULL, " +
                "offbedcolor  INTEGER NOT NULL, " +
                "sleepscore  INTEGER NOT NULL, " +
                "sleepnotify  INTEGER NOT NULL, " +
                "sleepcolor  INTEGER NOT NULL, " +
                "advice VARCHAR(1024), " +
                "hrvscore  INTEGER NOT NULL, " +
                "hrvnotify  INTEGER NOT NULL, " +
                "hrvcolor  INTEGER NOT NULL" +
                ")";
        db.execSQL(text);
	}
	
	@Override 
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { 
		// Dropping and recreating means any schema version change loses every cached summary until
		// new rows are written.
		String text = "DROP TABLE IF EXISTS " + tableName;
        db.execSQL(text);
        onCreate(db);
	}
	
	/**
	 * Returns the latest report whose rpttime is strictly earlier than rptTime, or null if there
	 * is none. With rows at rpttime 100, 200 and 300, getPre(300) returns the 200 row and
	 * getPre(100) returns null. The search covers every row in the table, with no filter on any
	 * other column.
	 */
	public GeneralModel getPre(long rptTime){
		
		// getPre takes a primitive long, so unlike find it has no null check; it only makes sure
		// the table exists before querying.
		if(!isTableExists()){
			createTable();
		}
		
		// info stays null unless a row is found, which is how both an empty table and no earlier
		// report are reported.
		GeneralModel info = null;
		SQLiteDatabase db = getReadableDatabase();
        // rptTime is bound as text, but rpttime has INTEGER affinity from its BIGINT type. SQLite
        // therefore converts the argument to a number, and the comparison is numeric rather than
        // lexical.
        Cursor cursor = db.query(
        		tableName, 
        		null, 
        		"rpttime<?", 
        		new String[]{String.valueOf(rptTime)}, 
        		null, 
        		null, 
        		"rpttime desc");
        
        // moveToFirst reads only the top row of the descending order, which is the closest earlier
        // report; the remaining rows are ignored.
        if (cursor.moveToFirst()) {
        	
        	info = new GeneralModel();
        	
        	String string = cursor.getString(cursor.getColumnIndex("rptid"));
            info.setRptId(string);
        	
        	long long_value = cursor.getLong(cursor.getColumnIndex("rpttime"));
            info.setRptTime(long_value);
         
            long_value = cursor.getLong(cursor.getColumnIndex("starttime"));
            info.setStarttime(long_value);

            long_value = cursor.getLong(cursor.getColumnIndex("endtime"));
            info.setEndtime(long_value);
	        	
            int int_value = cursor.getInt(cursor.getColumnIndex("lastscore"));
            info.setLastscore(int_value);        
            
            int_value = cursor.getInt(cursor.getColumnIndex("totalscore"));
            info.setTotalscore(int_value);         	

            int_value = cursor.getInt(cursor.getColumnIndex("beaten"));
            info.setBeaten(int_value);
            
            /***Heart Beat Monitor***/
            
            int_value = cursor.getInt(cursor.getColumnIndex("heartbeatscore"));
            info.setHeartbeatscore(int_value);  
            
            int_value = cursor.getInt(cursor.getColumnIndex("heartbeatnotify"));
            info.setHeartbeatnotify(int_value);  
            
            int_value = cursor.getInt(cursor.getColumnIndex("heartbeatcolor"));
            info.setHeartbeatcolor(int_value);  
            

            /***Breath***/
            
            int_value = cursor.getInt(cursor.getColumnIndex("breathscore"));
            info.setBreathscore(int_value);  
            
            int_value = cursor.getInt(cursor.getColumnIndex("breathnotify"));
            info.setBreathnotify(int_value);   
            
            int_value = cursor.getInt(cursor.getColumnIndex("breathcolor"));
            info.setBreathcolor(int_value);  
            

            /**Off Bed**/
            
            int_value = cursor.getInt(cursor.getColumnIndex("offbedscore"));
            info.setOffbedscore(int_value);  
            
            int_value = cursor.getInt(cursor.getColumnIndex("offbednotify"));
            info.setOffbednotify(int_value);  
            
            int_value = cursor.getInt(cursor.getColumnIndex("offbedcolor"));
            info.setOffbedcolor(int_value);  
            

            /**User's Sleep**/
            
            int_value = cursor.getInt(cursor.getColumnIndex("sleepscore"));
            info.setSleepscore(int_value);  
            
            int_value = cursor.getInt(cursor.getColumnIndex("sleepnotify"));
            info.setSleepnotify(int_value);   
            
            int_value = cursor.getInt(cursor.getColumnIndex("sleepcolor"));
            info.setSleepcolor(int_value);  
            
            
            /**advice**/
            
            string = cursor.getString(cursor.getColumnIndex("advice"));
            info.setAdvice(string);
            
            
            /**HRV**/
            
            int_value = cursor.getInt(cursor.getColumnIndex("hrvscore"));
            info.setHrvscore(int_value);  
            
            int_value = cursor.getInt(cursor.getColumnIndex("hrvnotify"));
            info.setHrvnotify(int_value);   
            
            int_value = cursor.getInt(cursor.getColumnIndex("hrvcolor"));
            info.setHrvcolor(int_value);  
            
        }
        cursor.close();
		
		return info;
	}
	
	/**
	 * Looks up one summary by report id and returns null when rptId is null or no row matches. The
	 * mapping below repeats getPre's line for line, so a column added in onCreate must be read in
	 * both methods.
	 */
	public GeneralModel find(String rptId){
		
		if(rptId == null){
			return null;
		}
		
		if(!isTableExists()){
			createTable();
		}
		
		GeneralModel info = null;
		SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(
        		tableName, 
        		null, 
        		"rptid=?", 
        		new String[]{rptId}, 
        		null, 
        		null, 
        		null);
        
        // rptid is the primary key, so at most one row matches and moveToNext lands on it.
        if (cursor.moveToNext()) {
        	
        	info = new GeneralModel();
        	
        	String string = cursor.getString(cursor.getColumnIndex("rptid"));
            info.setRptId(string);
        	
        	long long_value = cursor.getLong(cursor.getColumnIndex("rpttime"));
            info.setRptTime(long_value);
         
            long_value = cursor.getLong(cursor.getColumnIndex("starttime"));
            info.setStarttime(long_value);

            long_value = cursor.getLong(cursor.getColumnIndex("endtime"));
            info.setEndtime(long_value);
	        	
            int int_value = cursor.getInt(cursor.getColumnIndex("lastscore"));
            info.setLastscore(int_value);        
            
            int_value = cursor.getInt(cursor.getColumnIndex("totalscore"));
            info.setTotalscore(int_value);         	

            int_value = cursor.getInt(cursor.getColumnIndex("beaten"));
            info.setBeaten(int_value);
            
            /***Heart Beat Monitor***/
            
            int_value = cursor.getInt(cursor.getColumnIndex("heartbeatscore"));
            info.setHeartbeatscore(int_value);  
            
            int_value = cursor.getInt(cursor.getColumnIndex("heartbeatnotify"));
            info.setHeartbeatnotify(int_value);  
            
            int_value = cursor.getInt(cursor.getColumnIndex("heartbeatcolor"));
            info.setHeartbeatcolor(int_value);  
            

            /***Breath***/
            
            int_value = cursor.getInt(cursor.getColumnIndex("breathscore"));
            info.setBreathscore(int_value);  
            
            int_value = cursor.getInt(cursor.getColumnIndex("breathnotify"));
            info.setBreathnotify(int_value);   
            
            int_value = cursor.getInt(cursor.getColumnIndex("breathcolor"));
            info.setBreathcolor(int_value);  
            

            /**Off Bed**/
            
            int_value = cursor.getInt(cursor.getColumnIndex("offbedscore"));
            info.setOffbedscore(int_value);  
            
            int_value = cursor.getInt(cursor.getColumnIndex("offbednotify"));
            info.setOffbednotify(int_value);  
            
            int_value = cursor.getInt(cursor.getColumnIndex("offbedcolor"));
            info.setOffbedcolor(int_value);  
            

            /**User's Sleep**/
            
            int_value = cursor.getInt(cursor.getColumnIndex("sleepscore"));
            info.setSleepscore(int_value);  
            
            int_value = cursor.getInt(cursor.getColumnIndex("sleepnotify"));
            info.setSleepnotify(int_value);   
            
            int_value = cursor.getInt(cursor.getColumnIndex("sleepcolor"));
            info.setSleepcolor(int_value);  
            
            
            /**advice**/
            
            string = cursor.getString(cursor.getColumnIndex("advice"));
            info.setAdvice(string);
            
            
            /**HRV**/
            
            int_value = cursor.getInt(cursor.getColumnIndex("hrvscore"));
            info.setHrvscore(int_value);  
            
            int_value = cursor.getInt(cursor.getColumnIndex("hrvnotify"));
            info.setHrvnotify(int_value);   
            
            int_value = cursor.getInt(cursor.getColumnIndex("hrvcolor"));
            info.setHrvcolor(int_value);  
            
        }
        // The cursor is closed before returning; the model already holds every value that was
        // read.
        cursor.close();
		
		return info;
	}
	
	/**
	 * Calls onCreate directly, since SQLiteOpenHelper only runs it when the database itself is
	 * new. Callers check isTableExists first.
	 */
	private void createTable(){		
		SQLiteDatabase db = getWritableDatabase();
        onCreate(db);
	}

}
