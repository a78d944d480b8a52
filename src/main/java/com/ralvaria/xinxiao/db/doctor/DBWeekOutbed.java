/*
 * Caches the weekly out-of-bed chart for a report, one row per rptid, holding axis titles, values,
 * points and an optional comment as strings. The constructor and find create the table on demand.
 * find reads the matching row into a WeekRpt_OutbedModel, or returns null. onUpgrade drops the
 * table with its cached rows.
 */
package com.ralvaria.xinxiao.db.doctor;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralvaria.xinxiao.db.DBBaseHelper;
import com.ralvaria.xinxiao.model.doctor.WeekRpt_OutbedModel;

public class DBWeekOutbed extends DBBaseHelper {

	public DBWeekOutbed(Context context) {
		super(context, "week_outbed");
		
		if(!isTableExists()){
			createTable();
		}
	}
	
	@Override 
	public void onCreate(SQLiteDatabase db) {
		// pauseComment is the only nullable column. pausePoints has the largest declared size,
		// though SQLite does not enforce VARCHAR lengths.
		String text = "CREATE TABLE " + tableName + "(" +
                "rptid VARCHAR(20) PRIMARY KEY, " +
                "rpttime BIGINT  NOT NULL, " +
                "pauseTitleXs  VARCHAR(128) NOT NULL, " +
                "pauseValueXs  VARCHAR(128) NOT NULL, " +
                "pausePoints   VARCHAR(1024) NOT NULL, " +
                "pauseTitle    VARCHAR(64) NOT NULL, " +
                "pauseY1       VARCHAR(32) NOT NULL, " +
                "pauseY2       VARCHAR(16) NOT NULL, " +
                "pauseComment  VARCHAR(256)" +
                ")";
        db.execSQL(text);
	}
	
	@Override 
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { 
		String text = "DROP TABLE IF EXISTS " + tableName;
        db.execSQL(text);
        onCreate(db);
	}
	
	/**
	 * Returns null for a null rptId or when no row matches. Because rptid is the primary key, at
	 * most one row is read.
	 */
	public WeekRpt_OutbedModel find(String rptId){
		if(rptId == null){
			return null;
		}
		
		if(!isTableExists()){
			createTable();
		}
		
		WeekRpt_OutbedModel info = null;
		SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(
        		tableName, 
        		null, 
        		"rptid=?", 
        		new String[]{rptId}, 
        		null, 
        		null, 
        		null);
        
        if (cursor.moveToNext()) {
        	
        	info = new WeekRpt_OutbedModel();
        	
        	String string = cursor.getString(cursor.getColumnIndex("rptid"));
            info.setRptId(string);
        	
        	long long_value = cursor.getLong(cursor.getColumnIndex("rpttime"));
            info.setRptTime(long_value);
	         
            string = cursor.getString(cursor.getColumnIndex("pauseTitleXs"));
            info.setPauseTitleXs(string);	         

            string = cursor.getString(cursor.getColumnIndex("pauseValueXs"));
            info.setPauseValueXs(string);	            

            // The pausePoints column feeds setPauseDataList, so keep this pairing when renaming
            // either side.
            string = cursor.getString(cursor.getColumnIndex("pausePoints"));
            info.setPauseDataList(string);	          
            
            string = cursor.getString(cursor.getColumnIndex("pauseTitle"));
            info.setPauseTitle(string);	           

            string = cursor.getString(cursor.getColumnIndex("pauseY1"));
            info.setPauseY1(string);	          
            
            string = cursor.getString(cursor.getColumnIndex("pauseY2"));
            info.setPauseY2(string);	            
            
            // pauseComment may be stored as NULL, so the model can receive null here.
            string = cursor.getString(cursor.getColumnIndex("pauseComment"));
            info.setPauseComment(string);	           
        }
        cursor.close();
		
		return info;
	}
	
	/**
	 * onCreate is called directly since SQLiteOpenHelper only runs it for a new database. Callers
	 * check isTableExists first because the CREATE has no IF NOT EXISTS.
	 */
	private void createTable(){		
		SQLiteDatabase db = getWritableDatabase();
        onCreate(db);
	}

}
