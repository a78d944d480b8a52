/*
 * Keeps a local index of reports in db_latestrptidlist, each row holding a report ID, its creation
 * time, a start and end time, the report type, the user's mobile and an alert status. find returns
 * every row for one type and mobile, newest first. The table is created on demand and rebuilt
 * empty on upgrade.
 */
package com.ralvaria.xinxiao.db.report;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralvaria.xinxiao.db.DBBaseHelper;
import com.ralvaria.xinxiao.model.doctor.Doctor_RptListModel;

import java.util.ArrayList;
import java.util.List;

public class DBLatestRptIdList extends DBBaseHelper {
	
	public DBLatestRptIdList(Context ctx) {
		super(ctx, "db_latestrptidlist");
		
		if (!isTableExists()) {
			createTable();
		}
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// rptid alone is the key, so one report ID can appear in only one row, whatever its type
		// or mobile.
		String sql = "CREATE TABLE " + tableName + "("						
				+ "rptid VARCHAR(20) PRIMARY KEY, " 				// 报告ID
				+ "rpttime BIGINT  NOT NULL, "						// 报告产生时间 
				+ "starttime BIGINT  NOT NULL, "					// 起始时间
				+ "endtime  BIGINT NOT NULL, "						// 终了时间	
				+ "reportType  VARCHAR(32) NOT NULL, "				// 报告类型 
				+ "mobile  VARCHAR(12) NOT NULL, "					// 用户手机 	
				+ "alert  INTEGER NOT NULL"							// 报警状态	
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
	 * 获得最晚的列表
	 * @param reportType
	 * @param mobile
	 * @return
	 */
	public List<Doctor_RptListModel> find(String reportType, String mobile)
	{
		// A null argument yields null, while a valid pair with no rows yields an empty list, so
		// callers must handle both.
		if (reportType==null || mobile==null) {
			return null;
		}
		
		if (!isTableExists()) {
			createTable();
		}
		
		List<Doctor_RptListModel> list = new ArrayList<Doctor_RptListModel>();
		
		SQLiteDatabase db = this.getReadableDatabase();
		// Rows are sorted by rpttime descending, so index 0 is the latest report. For example,
		// stored times 300, 100 and 200 come back as 300, 200, 100.
		Cursor cs = db.query(tableName, null, 
						"reportType=? and mobile=?", new String[] { reportType, mobile }, null, null, "rpttime desc");
		
		while (cs.moveToNext())
		{
			Doctor_RptListModel model = new Doctor_RptListModel();
			
			String str = cs.getString(cs.getColumnIndex("rptid"));
			model.setRptId(str);
			
			long lval = cs.getLong(cs.getColumnIndex("rpttime"));
			model.setRptTime(lval);
			
			lval = cs.getLong(cs.getColumnIndex("starttime"));
			model.setStartTime(lval);
			
			lval = cs.getLong(cs.getColumnIndex("endtime"));
			model.setEndTime(lval);			
			
			str = cs.getString(cs.getColumnIndex("reportType"));
			model.setReportType(str);
			
			int ival = cs.getInt(cs.getColumnIndex("alert"));
			model.setAlert(ival);	
			
			str = cs.getString(cs.getColumnIndex("mobile"));
			model.setMobile(str);
			
			list.add(model);
		}
		
		cs.close();
		
		return list;
	}
	
	private void createTable() {
		SQLiteDatabase db = this.getWritableDatabase();
		onCreate(db);
	}
}
