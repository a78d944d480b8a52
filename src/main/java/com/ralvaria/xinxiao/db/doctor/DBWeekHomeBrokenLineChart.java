/*
 * Caches the weekly home broken-line chart of a report in a SQLite table keyed by rptid, one row
 * per report. The constructor and find both create the table when it is missing. find reads the
 * single matching row into a Week_HomeBrokenLineChartModel, and returns null when the id is null
 * or has no row. onUpgrade drops the table, so every cached chart is lost when the schema version
 * changes.
 */
package com.ralvaria.xinxiao.db.doctor;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralvaria.xinxiao.db.DBBaseHelper;
import com.ralvaria.xinxiao.model.doctor.Week_HomeBrokenLineChartModel;

public class DBWeekHomeBrokenLineChart extends DBBaseHelper {

	public DBWeekHomeBrokenLineChart(Context context) {
		super(context, "week_homebrokenlinechart");
		
		// onCreate issues a plain CREATE TABLE with no IF NOT EXISTS, so it would throw on an
		// existing table; this check is what makes construction repeatable.
		if(!isTableExists()){
			createTable();
		}
	}
	
	@Override 
	public void onCreate(SQLiteDatabase db) {
		// SQLite does not enforce the VARCHAR lengths, so these sizes do not truncate values.
		// rptid as PRIMARY KEY allows at most one chart per report.
		String text = "CREATE TABLE " + tableName + "(" +
                "rptid VARCHAR(20) PRIMARY KEY, " +
                "rpttime BIGINT  NOT NULL, " +
                "baseTitleYs   VARCHAR(128) NOT NULL, " +
                "baseTitleXs   VARCHAR(128) NOT NULL, " +
                "baseValueXs   VARCHAR(128) NOT NULL, " +
                "basePointXs   VARCHAR(320) NOT NULL, " +
                "basePointYs   VARCHAR(320) NOT NULL, " +
                "baseTitle     VARCHAR(64) NOT NULL, " +
                "baseY1        VARCHAR(32) NOT NULL, " +
                "baseY2        VARCHAR(16) NOT NULL" +
                ")";
        db.execSQL(text);
	}
	
	@Override 
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { 
		String text = "DROP TABLE IF EXISTS " + tableName;
        db.execSQL(text);
        onCreate(db);
	}
	
	public Week_HomeBrokenLineChartModel find(String rptId){
		if(rptId == null){
			return null;
		}
		
		if(!isTableExists()){
			createTable();
		}
		
		Week_HomeBrokenLineChartModel info = null;
		SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(
        		tableName, 
        		null, 
        		"rptid=?", 
        		new String[]{rptId}, 
        		null, 
        		null, 
        		null);
        
        // Because rptid is the primary key, at most one row can match, and moveToNext on a fresh
        // cursor lands on that first row.
        if (cursor.moveToNext()) {
        	
        	info = new Week_HomeBrokenLineChartModel();
        	
            String string = cursor.getString(cursor.getColumnIndex("rptid"));
            info.setRptId(string);
        	
        	long long_value = cursor.getLong(cursor.getColumnIndex("rpttime"));
            info.setRptTime(long_value);
            
            string = cursor.getString(cursor.getColumnIndex("baseTitleYs"));
            info.setBaseTitleYs(string);	         

            string = cursor.getString(cursor.getColumnIndex("baseTitleXs"));
            info.setBaseTitleXs(string);	            

            string = cursor.getString(cursor.getColumnIndex("baseValueXs"));
            info.setBaseValueXs(string);	          
            
            // The point columns basePointXs and basePointYs feed setBaseXDataList and
            // setBaseYDataList, so renaming either side must keep this pairing.
            string = cursor.getString(cursor.getColumnIndex("basePointXs"));
            info.setBaseXDataList(string);	          
            
            string = cursor.getString(cursor.getColumnIndex("basePointYs"));
            info.setBaseYDataList(string);	           

            string = cursor.getString(cursor.getColumnIndex("baseTitle"));
            info.setBaseTitle(string);	          
            
            string = cursor.getString(cursor.getColumnIndex("baseY1"));
            info.setBaseY1(string);	            
            
            string = cursor.getString(cursor.getColumnIndex("baseY2"));
            info.setBaseY2(string);	           
            	   
        }
        cursor.close();
		
		return info;
	}
	
	/**
	 * SQLiteOpenHelper calls onCreate only when the database file is first made, so this calls it
	 * directly to add the table to an existing database.
	 */
	private void createTable(){		
		SQLiteDatabase db = getWritableDatabase();
        onCreate(db);
	}

}
