/*
 * Caches the comments attached to a weekly report, with many rows per report, each told apart by
 * the report id plus its time value. The constructor and find create the table when it is missing.
 * find turns every row with the given rptid into a CommentModel. onUpgrade drops the table, which
 * discards all cached comments.
 */
package com.ralvaria.xinxiao.db.doctor;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralvaria.xinxiao.db.DBBaseHelper;
import com.ralvaria.xinxiao.model.report.CommentModel;

import java.util.ArrayList;
import java.util.List;

public class DBWeekHomeComments extends DBBaseHelper {

	public DBWeekHomeComments(Context context) {
		super(context, "week_comment");
		
		if(!isTableExists()){
			createTable();
		}
	}
	
	@Override 
	public void onCreate(SQLiteDatabase db) {
		// The composite key (rptid, time) lets one report hold many comments, but rejects two
		// comments with the same time. avatar is the only column allowed to be NULL.
		String text = "CREATE TABLE " + tableName + "(" +
                "rptid VARCHAR(20) NOT NULL, " +
                "rpttime BIGINT  NOT NULL, " +     
                "time BIGINT  NOT NULL, " +                
                "cid  VARCHAR(12) NOT NULL, " +
                "user VARCHAR(20)  NOT NULL, " +
                "avatar VARCHAR(128), " + //NULL
                "vmobile VARCHAR(12)  NOT NULL, " +
                "content VARCHAR(256)  NOT NULL, " + 
                "toid VARCHAR(20)  NOT NULL, " +
                "toname VARCHAR(20)  NOT NULL, " + 
                "tomobile VARCHAR(12)  NOT NULL, " +  
                "isread  INTEGER NOT NULL, " +
                "PRIMARY KEY (rptid,time)" +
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
	 * Returns null, not an empty list, both when rptId is null and when no comment matches, so
	 * callers must null-check the result before iterating.
	 */
	public List<CommentModel> find(String rptId){
		if(rptId == null){
			return null;
		}
		
		if(!isTableExists()){
			createTable();
		}
		
		List<CommentModel> vsList = null;
		SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(
        		tableName, 
        		null, 
        		"rptid=?", 
        		new String[]{rptId}, 
        		null, 
        		null, 
        		null);
        
        // The query passes no orderBy, so rows come back in no specified order; sort by time
        // afterwards if display order matters.
        while (cursor.moveToNext()) {
        	
        	// The list is built lazily on the first row, which is why an empty result comes back
        	// as null.
        	if(vsList == null){
        		vsList = new ArrayList<CommentModel>();
        	}
        	
        	CommentModel info = new CommentModel();
        	
        	String string = cursor.getString(cursor.getColumnIndex("rptid"));
            info.setRptId(string);
            
            long long_value = cursor.getLong(cursor.getColumnIndex("rpttime"));
            info.setRptTime(long_value);
            
            long_value = cursor.getLong(cursor.getColumnIndex("time"));
            info.setTime(long_value);
	         
            string = cursor.getString(cursor.getColumnIndex("cid"));
            info.setCid(string);
	        	
            string = cursor.getString(cursor.getColumnIndex("user"));
            info.setUser(string);    

            string = cursor.getString(cursor.getColumnIndex("avatar"));
            info.setAvatar(string);	           
            
            string = cursor.getString(cursor.getColumnIndex("vmobile"));
            info.setVmobile(string);
            
            string = cursor.getString(cursor.getColumnIndex("content"));
            info.setContent(string);	           
            
            string = cursor.getString(cursor.getColumnIndex("toid"));
            info.setToid(string);
            
            string = cursor.getString(cursor.getColumnIndex("toname"));
            info.setToname(string);
            
            string = cursor.getString(cursor.getColumnIndex("tomobile"));
            info.setTomobile(string);
            
            // isread is stored in an INTEGER column and copied as an int, since SQLite has no
            // separate boolean type.
            int int_value = cursor.getInt(cursor.getColumnIndex("isread"));
            info.setIsread(int_value);
            
            vsList.add(info);	   
        }
        cursor.close();
		
		return vsList;
	}
	
	/**
	 * Calls onCreate directly because SQLiteOpenHelper only calls it when the whole database is
	 * new. Callers check isTableExists first, since the CREATE has no IF NOT EXISTS.
	 */
	private void createTable(){		
		SQLiteDatabase db = getWritableDatabase();
        onCreate(db);
	}

}
