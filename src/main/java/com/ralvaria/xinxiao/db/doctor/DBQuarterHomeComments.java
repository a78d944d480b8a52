/*
 * Keeps the comments attached to quarter reports in a SQLite table and returns every comment for
 * one report id as a list of CommentModel. The table is created on demand when the helper is built
 * and again before each lookup. find turns each matching row into one model.
 */
package com.ralvaria.xinxiao.db.doctor;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralvaria.xinxiao.db.DBBaseHelper;
import com.ralvaria.xinxiao.model.report.CommentModel;

import java.util.ArrayList;
import java.util.List;

public class DBQuarterHomeComments extends DBBaseHelper {
	public DBQuarterHomeComments(Context context) {
		super(context, "quarter_comment");

		if (!isTableExists()) {
			createTable();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The key is the pair (rptid, time), so one report can hold many comments, but two
		// comments on the same report with the same time value collide. avatar is the only
		// nullable column.
		String sql = "CREATE TABLE " + tableName + "("
				+ "rptid VARCHAR(20) NOT NULL, "
				+ "rpttime BIGINT  NOT NULL, "
				+ "time BIGINT  NOT NULL, "
				+ "cid  VARCHAR(12) NOT NULL, " + "user VARCHAR(20)  NOT NULL, "
				+ "avatar VARCHAR(128), " + "vmobile VARCHAR(12)  NOT NULL, "
				+ "content VARCHAR(256)  NOT NULL, "
				+ "toid VARCHAR(20)  NOT NULL, "
				+ "toname VARCHAR(20)  NOT NULL, "
				+ "tomobile VARCHAR(12)  NOT NULL, " + "isread  INTEGER NOT NULL, "
				+ "PRIMARY KEY (rptid,time)" + ")";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A version change drops all stored comments and rebuilds the table empty.
		String sql = "DROP TABLE IF EXISTS " + tableName;
		db.execSQL(sql);
		onCreate(db);
	}

	/**
	 * Returns null, not an empty list, both for a null rptId and when nothing matches, so callers
	 * must test for null before iterating.
	 */
	public List<CommentModel> find(String rptId) {
		List<CommentModel> ret = null;

		if (null != rptId) {
			if (!isTableExists()) {
				createTable();
			}

			SQLiteDatabase db = getReadableDatabase();
			// No orderBy is passed, so list order is whatever order SQLite returns the rows in.
			Cursor cursor = db.query(tableName, null, "rptid=?",
					new String[] { rptId }, null, null, null);

			while (cursor.moveToNext()) {
				// The list is created only on the first row, which is what leaves ret null when
				// the cursor is empty.
				if (null == ret) {
					ret = new ArrayList<CommentModel>();
				}
				CommentModel info = new CommentModel();				
				String value;
				long longValue;
				int intValue;
				value = cursor.getString(cursor.getColumnIndex("rptid")); // 报告id
				info.setRptId(value);
				
				longValue = cursor.getLong(cursor.getColumnIndex("rpttime")); // 报告时间
				info.setRptTime(longValue);
				
				longValue = cursor.getLong(cursor.getColumnIndex("time"));
				info.setTime(longValue);
				
				value = cursor.getString(cursor.getColumnIndex("cid"));
				info.setCid(value);
				
				value = cursor.getString(cursor.getColumnIndex("user"));
				info.setUser(value);
				
				// avatar may be NULL, in which case getString hands null to the model.
				value = cursor.getString(cursor.getColumnIndex("avatar")); 
				info.setAvatar(value);

				value = cursor.getString(cursor.getColumnIndex("vmobile"));
				info.setVmobile(value);
				
				value = cursor.getString(cursor.getColumnIndex("content"));
				info.setContent(value);
				
				value = cursor.getString(cursor.getColumnIndex("toid"));
				info.setToid(value);
					
				value = cursor.getString(cursor.getColumnIndex("toname"));
				info.setToname(value);
				value = cursor.getString(cursor.getColumnIndex("tomobile")); 
				info.setTomobile(value);
				// isread is stored as an INTEGER and passed through unchanged.
				intValue = cursor.getInt(cursor.getColumnIndex("isread"));
				info.setIsread(intValue);
				

				ret.add(info);
				
			}
			// Closed after the loop whether it ran zero or many times.
			cursor.close();
		}

		return ret;
	}

	private void createTable() {
		SQLiteDatabase db = this.getWritableDatabase();
		this.onCreate(db);
	}
}
