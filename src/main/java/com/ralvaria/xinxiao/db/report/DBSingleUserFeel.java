/*
 * Stores the user's own sleep rating and two text answers for a single report in single_userfeel,
 * one row per report ID, and reads them back into a UserFeelModel. The table is created when
 * missing and rebuilt empty on upgrade.
 */
package com.ralvaria.xinxiao.db.report;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralvaria.xinxiao.db.DBBaseHelper;
import com.ralvaria.xinxiao.model.report.UserFeelModel;

public class DBSingleUserFeel extends DBBaseHelper {
	
	public DBSingleUserFeel(Context ctx) {
		super(ctx, "single_userfeel");
		
		if (!isTableExists()) {
			createTable();
		}
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// All five columns are NOT NULL, so feedback can only be stored with a rating and both
		// answers present.
		String sql = "CREATE TABLE " + tableName + "("						
				+ "rptid VARCHAR(20) PRIMARY KEY, " 				// 报告ID
				+ "rpttime BIGINT  NOT NULL, "						// 报告产生时间 
				+ "sleep INTEGER  NOT NULL, "						// 用户评分
				+ "status    VARCHAR(20) NOT NULL, "				// 状态回答
				+ "behavior  VARCHAR(20) NOT NULL"					// 行为回答  				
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
	 * Returns null for a null ID or when the report has no stored feedback.
	 */
	public UserFeelModel find(String rptid)
	{
		UserFeelModel model = null;
		
		if (rptid == null) {
			return model;
		}
		
		if (!isTableExists()) {
			createTable();
		}
		
		SQLiteDatabase db=this.getReadableDatabase();
		Cursor cs=db.query(tableName, null, 
						"rptid=?", new String[] { rptid }, 
						null, null, null);
		
		// rptid is the primary key, so the first row is the only possible match.
		if (cs.moveToFirst()) {
			model = new UserFeelModel();
			
			String str = cs.getString(cs.getColumnIndex("rptid"));
			model.setRptId(str);			
			
			long lval = cs.getLong(cs.getColumnIndex("rpttime"));
			model.setRptTime(lval);			
			
			int ival = cs.getInt(cs.getColumnIndex("sleep"));
			model.setSleep(ival);
			
			str = cs.getString(cs.getColumnIndex("status"));
			model.setStatus(str);
			
			str = cs.getString(cs.getColumnIndex("behavior"));
			model.setBehavior(str);
		}
		
		cs.close();
		
		return model;
	}
	
	private void createTable() {
		SQLiteDatabase db = this.getWritableDatabase();
		onCreate(db);
	}
}
