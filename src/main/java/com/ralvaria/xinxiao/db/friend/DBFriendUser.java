/*
 * Stores friends' nickname and icon keyed by mobile number in db_frienduser and looks one up by
 * number. The table is created on demand before queries, and onUpgrade drops it and rebuilds it
 * empty.
 */
package com.ralvaria.xinxiao.db.friend;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralvaria.xinxiao.db.DBBaseHelper;
import com.ralvaria.xinxiao.model.friend.FriendUserModel;

public class DBFriendUser extends DBBaseHelper {
	
	public DBFriendUser(Context ctx) {
		super(ctx, "db_frienduser");
		
		if (!isTableExists()) {
			createTable();
		}
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Only mobile is required, as the primary key; nick and icon may be null.
		String sql = "CREATE TABLE " + tableName + "("						
				+ "mobile VARCHAR(12) PRIMARY KEY, " 						// 手机号
				+ "nick VARCHAR(20), " 										// 昵称
				+ "icon VARCHAR(256)" 										// 头像
				+ ")";
		db.execSQL(sql);				
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String sql = "DROP TABLE IF EXISTS " + tableName;
		db.execSQL(sql);
		
		onCreate(db);
	}
	
	public FriendUserModel find(String mobile) 
	{
		FriendUserModel model = null;
		
		if (!isTableExists()) {
			createTable();
		}
		
		SQLiteDatabase db = this.getReadableDatabase();
		// The match is on the exact mobile string, and because mobile is the primary key at most
		// one row comes back.
		Cursor cs = db.query(tableName, null, "mobile=?", new String[] { mobile }, null, null, null);
		
		int i = 0;		
		if (cs.moveToNext()) {
			if (i == 0) {
				model = new FriendUserModel();
			}
			// If any getter throws, the remaining fields stay unset and the partly filled model is
			// still returned rather than null.
			try {
				String str = cs.getString(cs.getColumnIndex("mobile"));
				model.setMobile(str);			
				str = cs.getString(cs.getColumnIndex("icon"));
				model.setIcon(str);
				str = cs.getString(cs.getColumnIndex("nick"));
				model.setNick(str);
			} catch (Exception e) {}
		}
		
		cs.close();
		
		return model;
	}
	
	private void createTable() {
		SQLiteDatabase db = this.getWritableDatabase();
		onCreate(db);
	}
}
