/*
 * Stores readings in a SQLite table through DBBaseHelper, creating the table at construction and
 * before each query whenever isTableExists reports it missing. Each row keeps a numeric type, two
 * text values and an integer item3. add inserts one or many ContentValues, and find returns all
 * rows of one type as DeviceDataInfo, largest item3 first.
 */
package com.ralvaria.xinxiao.otherdevice.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ralvaria.xinxiao.db.DBBaseHelper;
import com.ralvaria.xinxiao.otherdevice.DeviceDataInfo;

import java.util.ArrayList;
import java.util.List;

public class DBOtherDevice extends DBBaseHelper {

	public DBOtherDevice(Context context){
		super(context,"dbother_device_data_new");
		if(!isTableExists() ){
			createTable();
		}
	}
	
	private void createTable(){
		SQLiteDatabase db = getWritableDatabase();
		
		onCreate(db);
		
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		// item3 is an INTEGER so that find can sort on it numerically; the adapter reads it back
		// as epoch milliseconds.
		String sql = "CREATE TABLE " + tableName + 
					 "(type BIGINT NOT NULL, " +  
					 "item0Str   VARCHAR(128), " + 
					 "item1Str   VARCHAR(128), " +  
					 "item3   INTEGER "+
					 ")";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade discards all stored rows and recreates an empty table.
		String sql = "DROP TABLE IF EXISTS " + tableName;
		db.execSQL(sql);
		onCreate(db);
	}

	public void add(List<ContentValues> source){
		
		SQLiteDatabase db = getReadableDatabase();
		
		for(ContentValues info:source){
			// Each insert has its own try block, so a row that throws is skipped and the rest are
			// still written; SQLiteDatabase.insert itself signals failure by returning -1.
			try{
				long rowCount  = db.insert(tableName, "type", info);
				Log.i("ddd", "rowCount=" + rowCount);
			}catch(Exception ex){
				
			}
		}
	
	}
	
	public void add(ContentValues source){
		
		SQLiteDatabase db = getReadableDatabase();
		
		long rowCount  = db.insert(tableName, "type", source);
		Log.i("ddd", "rowCount=" + rowCount);
	
	}
	
	public List<DeviceDataInfo> find(int type){
		
		if(!isTableExists() ){
			createTable();
		}
		
		
		SQLiteDatabase db = getReadableDatabase();
		List<DeviceDataInfo> result = new ArrayList<DeviceDataInfo>();
		// type is bound as a query parameter, and rows come back sorted by item3 in descending
		// order.
		Cursor cursor = db.rawQuery("SELECT* FROM " + tableName + " WHERE "+ "type"
				+" = ? order by "+"item3"+" desc", new String[]{String.valueOf(type)});
		while(cursor.moveToNext()){			
			DeviceDataInfo ret = new DeviceDataInfo();
			int typeValue = cursor.getInt(cursor.getColumnIndex("type"));
			ret.type = typeValue;
			
			String strValue = cursor.getString(cursor.getColumnIndex("item0Str"));
			ret.item0Str = strValue;
			
			strValue = cursor.getString(cursor.getColumnIndex("item1Str"));
			ret.item1Str = strValue;
			
			long l = cursor.getLong(cursor.getColumnIndex("item3"));
			
			// item3 becomes its decimal string, for example 1500000000000 becomes "1500000000000",
			// which the adapter parses back with Long.parseLong.
			ret.item3 = String.valueOf(l);
			result.add(ret);
		}
		cursor.close();
		return result;
	}
}
