/*
 * Caches visit statistics for a weekly report, one row per visitor mobile number within a report.
 * The constructor and find create the table when it is missing. find collects every row for a
 * report id into a list of VisitStatModel. onUpgrade drops the table along with all cached rows.
 */
package com.ralvaria.xinxiao.db.doctor;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralvaria.xinxiao.db.DBBaseHelper;
import com.ralvaria.xinxiao.model.report.VisitStatModel;

import java.util.ArrayList;
import java.util.List;

public class DBWeekHomeVisitStat extends DBBaseHelper {

	public DBWeekHomeVisitStat(Context context) {
		super(context, "week_visitstat");
		
		if(!isTableExists()){
			createTable();
		}
	}
	
	@Override 
	public void onCreate(SQLiteDatabase db) {
		// The composite key (rptid, vmobile) allows one count per visitor per report; a second row
		// for the same pair violates the key.
		String text = "CREATE TABLE " + tableName + "(" +
                "rptid VARCHAR(20) NOT NULL, " +
                "rpttime BIGINT  NOT NULL, " +                
                "count INTEGER  NOT NULL, " +
                "avatar  VARCHAR(128) NOT NULL, " +
                "name VARCHAR(20)  NOT NULL, " +
                "vmobile  VARCHAR(12) NOT NULL, " +
                "PRIMARY KEY (rptid,vmobile)" +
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
	 * Returns null, not an empty list, when rptId is null or no rows match, because the list is
	 * only built on the first row.
	 */
	public List<VisitStatModel> find(String rptId){
		if(rptId == null){
			return null;
		}
		
		if(!isTableExists()){
			createTable();
		}
		
		List<VisitStatModel> vsList = null;
		SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(
        		tableName, 
        		null, 
        		"rptid=?", 
        		new String[]{rptId}, 
        		null, 
        		null, 
        		null);
        
        // No orderBy is given, so the list order is whatever SQLite returns.
        while (cursor.moveToNext()) {
        	
        	if(vsList == null){
        		vsList = new ArrayList<VisitStatModel>();
        	}
        	
        	VisitStatModel info = new VisitStatModel();
        	
        	String string = cursor.getString(cursor.getColumnIndex("rptid"));
            info.setRptId(string);
            
            long long_value = cursor.getLong(cursor.getColumnIndex("rpttime"));
            info.setRptTime(long_value);
	         
            int int_value = cursor.getInt(cursor.getColumnIndex("count"));
            info.setCount(int_value);
	        	
            string = cursor.getString(cursor.getColumnIndex("avatar"));
            info.setAvatar(string);    

            string = cursor.getString(cursor.getColumnIndex("name"));
            info.setName(string);	           
            
            string = cursor.getString(cursor.getColumnIndex("vmobile"));
            info.setVmobile(string);
	            
            vsList.add(info);	   
        }
        cursor.close();
		
		return vsList;
	}
	
	
	/**
	 * onCreate is called directly because SQLiteOpenHelper runs it only for a new database.
	 */
	private void createTable(){		
		SQLiteDatabase db = getWritableDatabase();
        onCreate(db);
	}

}
