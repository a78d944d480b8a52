/*
 * Keeps a list of report ids with their time range, type, mobile and alert flag, and returns the
 * ones for a given type and mobile. The table is created through createTable() when
 * isTableExists() reports it missing, at construction and again before each query.
 */
package com.ralvaria.xinxiao.db.doctor;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralvaria.xinxiao.db.DBBaseHelper;
import com.ralvaria.xinxiao.model.doctor.Doctor_RptListModel;

import java.util.ArrayList;
import java.util.List;

public class DBQuarterRptIdList extends DBBaseHelper {

	public DBQuarterRptIdList(Context context) {
		super(context, "db_quarterrptidlist");
		if (!isTableExists()) {
			createTable();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// rptid is the primary key, so an id appears only once, whatever its type or mobile.
		String sql = "CREATE TABLE " + tableName
				+ "(rptid VARCHAR(20) PRIMARY KEY, "
				+ "rpttime BIGINT  NOT NULL, "
				+ "starttime BIGINT  NOT NULL, " 
				+ "endtime  BIGINT NOT NULL, "
				+ "reportType  VARCHAR(32) NOT NULL, "
				+ "mobile  VARCHAR(12) NOT NULL, "
				+ "alert  INTEGER NOT NULL" + ")";

		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String sql = "DROP TABLE IF EXISTS " + tableName;
		db.execSQL(sql);
		onCreate(db);
	}

	/**
	 * Returns null if either argument is null, but an empty list when nothing matches, unlike the
	 * visit-stat lookup. Rows come back newest rpttime first. Example: two rows for the same type
	 * and mobile with rpttime 5 and 9 are returned as 9, then 5.
	 */
	public List<Doctor_RptListModel> find(String reportType, String mobile) {
		if(reportType!=null && mobile !=null ){
			if (!isTableExists()) {
				createTable();
			}
			List<Doctor_RptListModel> ret = new ArrayList<Doctor_RptListModel>();
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cursor = db.query(tableName, null,"reportType=? and mobile=?", new String[] { reportType,mobile }, null, null, "rpttime desc");
			while (cursor.moveToNext()) {
				Doctor_RptListModel info = new Doctor_RptListModel();
				
				String str=null;
				long l=0;
				int iv=0;
				
				str = cursor.getString(cursor.getColumnIndex("rptid"));info.setRptId(str);
				l = cursor.getLong(cursor.getColumnIndex("rpttime"));info.setRptTime(l);
				l = cursor.getLong(cursor.getColumnIndex("starttime"));info.setStartTime(l);
				l = cursor.getLong(cursor.getColumnIndex("endtime"));info.setEndTime(l);
				str = cursor.getString(cursor.getColumnIndex("reportType"));info.setReportType(str);
				iv = cursor.getInt(cursor.getColumnIndex("alert"));info.setAlert(iv);
				str = cursor.getString(cursor.getColumnIndex("mobile"));info.setMobile(str);

				ret.add(info);
			}
			cursor.close();
			return ret;
		}
		return null;
	}

	private void createTable() {
		SQLiteDatabase db = this.getWritableDatabase();
		onCreate(db);
	}
}
