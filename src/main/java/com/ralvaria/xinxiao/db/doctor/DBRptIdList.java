/*
 * Keeps an index of reports in db_rptidlist: one row per report id, with its report time, start
 * and end times, report type, mobile number and alert flag. Rows are read back as
 * Doctor_RptListModel objects. getItem fetches one report by id, while find lists every report for
 * a given type and mobile, newest rpttime first. The constructor and both lookups create the table
 * on demand before querying, and onUpgrade drops and rebuilds it.
 */
package com.ralvaria.xinxiao.db.doctor;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralvaria.xinxiao.db.DBBaseHelper;
import com.ralvaria.xinxiao.model.doctor.Doctor_RptListModel;

import java.util.ArrayList;
import java.util.List;

public class DBRptIdList extends DBBaseHelper {

	public DBRptIdList(Context context) {
		super(context, "db_rptidlist");
		if (!isTableExists()) {
			createTable();
		}
	}

	// 第一次建数据库时 建表
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every column besides rptid is NOT NULL, so an insert must supply all of them. SQLite
		// does not enforce the VARCHAR lengths.
		String sql = "CREATE TABLE " + tableName
				+ "(rptid VARCHAR(20) PRIMARY KEY, " +
				"rpttime BIGINT  NOT NULL, "+
				"starttime BIGINT  NOT NULL, "+
				"endtime  BIGINT NOT NULL, "+
				"reportType  VARCHAR(32) NOT NULL, "+
				"mobile  VARCHAR(12) NOT NULL, "+
				"alert  INTEGER NOT NULL)";
		
		db.execSQL(sql);
	}
	
	/**
	 * Returns null for a null id or when nothing matches. The rpttime ordering changes nothing
	 * here, since rptid is the primary key and at most one row can match.
	 */
	public Doctor_RptListModel getItem(String rptId){
		Doctor_RptListModel info = null;
		String rptid=rptId;
		if(rptid!=null){
			if (!isTableExists()) {
				createTable();
			}

			SQLiteDatabase db = this.getReadableDatabase();

			Cursor cursor = db.query(tableName, null,
					"rptid=?", new String[] {rptid}, null, null, "rpttime desc");

			if (cursor.moveToNext()) {
				info = new Doctor_RptListModel();
				String value = null;
				long longValue = 0L;
				int intValue = 0;
				 value = cursor.getString(cursor.getColumnIndex("rptid"));
				 info.setRptId(value);
				 longValue = cursor.getLong(cursor.getColumnIndex("rpttime"));
				 info.setRptTime(longValue);
				 longValue = cursor.getLong(cursor.getColumnIndex("starttime"));
				 info.setStartTime(longValue);
				 longValue = cursor.getLong(cursor.getColumnIndex("endtime"));
				 info.setEndTime(longValue);
				 value = cursor.getString(cursor.getColumnIndex("reportType"));
				 info.setReportType(value);
				 intValue = cursor.getInt(cursor.getColumnIndex("alert"));
				 info.setAlert(intValue);
				 value = cursor.getString(cursor.getColumnIndex("mobile"));
				 info.setMobile(value);
			}
			cursor.close();
		}
		return info;
	}
	

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 升级版本时直接删表，再重建表
		String sql = "DROP TABLE IF EXISTS " + tableName;
		db.execSQL(sql);
		onCreate(db);
	}
	
	// 按报告类型和手机号查找
	public synchronized List<Doctor_RptListModel> find(String reportType,String mobile) {
		// A null type or mobile yields null, while valid inputs with no matching rows yield an
		// empty list, so callers must handle both. synchronized serializes calls to find on the
		// same instance only.
		List<Doctor_RptListModel> ret = null;
		String report=reportType;
		String pho=mobile;
		if (report != null && pho!=null) {
			if (!isTableExists()) {
				createTable();
			}

			ret = new ArrayList<Doctor_RptListModel>();

			SQLiteDatabase db = this.getReadableDatabase();

			// Both filters must match exactly. For example, rows with rpttime 300, 100 and 200
			// come back in the order 300, 200, 100.
			Cursor cursor = db.query(tableName, null,
					"reportType=? and mobile=?", new String[] {report,pho}, null, null, "rpttime desc");

			while (cursor.moveToNext()) {
				Doctor_RptListModel info = new Doctor_RptListModel();
				String value = null;
				long longValue = 0L;
				int intValue = 0;
				 value = cursor.getString(cursor.getColumnIndex("rptid"));
				 info.setRptId(value);
				 longValue = cursor.getLong(cursor.getColumnIndex("rpttime"));
				 info.setRptTime(longValue);
				 longValue = cursor.getLong(cursor.getColumnIndex("starttime"));
				 info.setStartTime(longValue);
				 longValue = cursor.getLong(cursor.getColumnIndex("endtime"));
				 info.setEndTime(longValue);
				 value = cursor.getString(cursor.getColumnIndex("reportType"));
				 info.setReportType(value);
				 intValue = cursor.getInt(cursor.getColumnIndex("alert"));
				 info.setAlert(intValue);
				 value = cursor.getString(cursor.getColumnIndex("mobile"));
				 info.setMobile(value);
				 
				 // Each row becomes its own model object, so list items share no state.
				 ret.add(info);
			}
			// Closed after the whole result set has been copied into the list.
			cursor.close();
		}
		return ret;
	}

	// 创建表
	private void createTable() {
		// Same creation path as the constructor, so the lookups and the constructor always build
		// identical columns.
		SQLiteDatabase db = this.getWritableDatabase();
		onCreate(db);
	}


}
