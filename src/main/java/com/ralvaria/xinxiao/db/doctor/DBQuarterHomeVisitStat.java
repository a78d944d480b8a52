/*
 * Stores visit statistics for a report, one row per visitor mobile, and returns them as a list of
 * VisitStatModel. The table is created on demand through createTable() whenever isTableExists()
 * reports it missing, at construction and again in find.
 */
package com.ralvaria.xinxiao.db.doctor;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralvaria.xinxiao.db.DBBaseHelper;
import com.ralvaria.xinxiao.model.report.VisitStatModel;

import java.util.ArrayList;
import java.util.List;

public class DBQuarterHomeVisitStat extends DBBaseHelper {

	public DBQuarterHomeVisitStat(Context context) {
		super(context, "quarter_visitstat");
		if (!isTableExists()) {
			createTable();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The composite key (rptid, vmobile) allows many rows per report but only one per vmobile
		// within it.
		String sql = "CREATE TABLE " + tableName + "(" 
				+ "rptid VARCHAR(20) NOT NULL, " 
				+ "rpttime BIGINT  NOT NULL, "
				+ "count INTEGER  NOT NULL, " 
				+ "avatar  VARCHAR(128) NOT NULL, " 
				+ "name VARCHAR(20)  NOT NULL, "
				+ "vmobile  VARCHAR(12) NOT NULL, "
				+ "PRIMARY KEY (rptid,vmobile)" + ")";

		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table, so stored statistics are lost.
		String sql = "DROP TABLE IF EXISTS " + tableName;
		db.execSQL(sql);
		onCreate(db);
	}

	/**
	 * Returns null both for a null rptId and when no row matches, because the list is only created
	 * on the first row. Callers cannot tell these cases apart and must null-check before
	 * iterating. No ORDER BY is given, so the list order is whatever SQLite returns.
	 */
	public List<VisitStatModel> find( String rptId) {
		if(rptId!=null){
			if (!isTableExists()) {
				createTable();
			}
			List<VisitStatModel> ret = null;
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cursor = db.query(tableName, null,"rptid=?", new String[] { rptId }, null, null, null);
			while (cursor.moveToNext()) {
				if (ret == null) {
					ret = new ArrayList<VisitStatModel>();
				}
				VisitStatModel info = new VisitStatModel();
				
				String str=null;
				long l=0;
				int v=0;
				
				str = cursor.getString(cursor.getColumnIndex("rptid"));
				info.setRptId(str);
				l = cursor.getLong(cursor.getColumnIndex("rpttime"));
				info.setRptTime(l);
				
				v = cursor.getInt(cursor.getColumnIndex("count"));
				info.setCount(v);
				
				str = cursor.getString(cursor.getColumnIndex("avatar"));
				info.setAvatar(str);
				
				str = cursor.getString(cursor.getColumnIndex("name"));
				info.setName(str);
				
				str = cursor.getString(cursor.getColumnIndex("vmobile"));
				info.setVmobile(str);
				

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
