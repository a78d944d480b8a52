/*
 * Stores the index of weekly reports, one row per rptid with its time range, report type, mobile
 * number and alert value. getItem fetches a single entry by id. find lists every entry for one
 * report type and mobile, newest first by rpttime. Both create the table on demand and map rows
 * into Doctor_RptListModel the same way. onUpgrade drops the table, and the whole index with it.
 */
package com.ralvaria.xinxiao.db.doctor;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralvaria.xinxiao.db.DBBaseHelper;
import com.ralvaria.xinxiao.model.doctor.Doctor_RptListModel;

import java.util.ArrayList;
import java.util.List;

public class DBWeekRptIdList extends DBBaseHelper {

	public DBWeekRptIdList(Context context) {
		super(context, "db_weekrptidlist");
		
		if(!isTableExists()){
			createTable();
		}
	}
	
	@Override 
	public void onCreate(SQLiteDatabase db) {
		// rptid is the primary key, so the same report cannot be indexed twice, even under a
		// different reportType or mobile.
		String text = "CREATE TABLE " + tableName + "(" +
                "rptid VARCHAR(20) PRIMARY KEY, " +
                "rpttime BIGINT  NOT NULL, " +                
                "starttime BIGINT  NOT NULL, " +
                "endtime  BIGINT NOT NULL, " +
                "reportType  VARCHAR(32) NOT NULL, " +
                "mobile  VARCHAR(12) NOT NULL, " +
                "alert  INTEGER NOT NULL" +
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
	 * Returns null for a null rptId or when the id is absent. With rptid unique, at most one row
	 * is read.
	 */
	public Doctor_RptListModel getItem(String rptId){
		if(rptId == null){
			return null;
		}
		
		if(!isTableExists()){
			createTable();
		}
		Doctor_RptListModel info = null;
		SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(
        		tableName, 
        		null, 
        		"rptid=?", 
        		new String[]{rptId}, 
        		null, 
        		null, 
        		"rpttime desc");
        
        if (cursor.moveToNext()) {
        	
        	info = new Doctor_RptListModel();
        	
        	String string = cursor.getString(cursor.getColumnIndex("rptid"));
            info.setRptId(string);
        	
        	long long_value = cursor.getLong(cursor.getColumnIndex("rpttime"));
            info.setRptTime(long_value);
	         
            long_value = cursor.getLong(cursor.getColumnIndex("starttime"));
            info.setStartTime(long_value);

            long_value = cursor.getLong(cursor.getColumnIndex("endtime"));
            info.setEndTime(long_value);
	         
            string = cursor.getString(cursor.getColumnIndex("reportType"));
            info.setReportType(string);
	        	
            int int_value = cursor.getInt(cursor.getColumnIndex("alert"));
            info.setAlert(int_value);        
            
            string = cursor.getString(cursor.getColumnIndex("mobile"));
            info.setMobile(string);    
	         
        }
        cursor.close();
		
		return info;
	}
	
	/**
	 * Returns null only when either argument is null. Otherwise it always returns a list, which is
	 * empty when nothing matches, unlike the list finders in DBWeekHomeComments and
	 * DBWeekHomeVisitStat, which return null for no rows.
	 */
	public List<Doctor_RptListModel> find(String reportType , String mobile){
		if(reportType == null || mobile == null){
			return null;
		}
		
		if(!isTableExists()){
			createTable();
		}
		List<Doctor_RptListModel> rptList = new ArrayList<Doctor_RptListModel>();
		SQLiteDatabase db = getReadableDatabase();
        // Both filters are bound as parameters, and rpttime desc puts the most recent report at
        // index 0. For example, rows stored at 100, 300 and 200 come back as 300, 200, 100.
        Cursor cursor = db.query(
        		tableName, 
        		null, 
        		"reportType=? and mobile=?", 
        		new String[]{reportType , mobile}, 
        		null, 
        		null, 
        		"rpttime desc");
        
        // This mapping matches getItem's, so a new column must be read in both places.
        while (cursor.moveToNext()) {
        	
        	Doctor_RptListModel info = new Doctor_RptListModel();
        	
        	String string = cursor.getString(cursor.getColumnIndex("rptid"));
            info.setRptId(string);
        	
        	long long_value = cursor.getLong(cursor.getColumnIndex("rpttime"));
            info.setRptTime(long_value);
	         
            long_value = cursor.getLong(cursor.getColumnIndex("starttime"));
            info.setStartTime(long_value);

            long_value = cursor.getLong(cursor.getColumnIndex("endtime"));
            info.setEndTime(long_value);
	         
            string = cursor.getString(cursor.getColumnIndex("reportType"));
            info.setReportType(string);
	        	
            int int_value = cursor.getInt(cursor.getColumnIndex("alert"));
            info.setAlert(int_value);        
            
            string = cursor.getString(cursor.getColumnIndex("mobile"));
            info.setMobile(string);  
            
            rptList.add(info);
        }
        cursor.close();
		
		return rptList;
	}
	
	/**
	 * onCreate is called directly because SQLiteOpenHelper runs it only when the database file is
	 * new.
	 */
	private void createTable(){		
		SQLiteDatabase db = getWritableDatabase();
        onCreate(db);
	}

}
