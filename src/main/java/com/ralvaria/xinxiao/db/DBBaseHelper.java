/*
 * Gives per-table access to the single SQLite file xinxiao.db, with each instance bound to one
 * table by name. The lifecycle callbacks are empty, so this class creates and migrates no tables
 * itself. The readable and writable connections are kept in static fields, so every instance,
 * whatever its table, reuses the same open connection. The saveData variants pass rows to a
 * background SaveThread that upserts each row: it calls isFind, then insert or update. saveData
 * returns before any row is written.
 */
package com.ralvaria.xinxiao.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralvaria.xinxiao.util.LogPrinter;

import java.util.ArrayList;
import java.util.List;

public class DBBaseHelper extends SQLiteOpenHelper {
	/**
	 * Every query, insert, update and delete runs against this table name.
	 */
	public String tableName=null;
	/**
	 * Static, so the connection is shared across all instances and tables.
	 */
	private static SQLiteDatabase mReadableDb;
	private static SQLiteDatabase mWritableDb;
	/**
	 * Raising this version calls onUpgrade, which does nothing, so the schema is left unchanged.
	 */
	private static final int DB_VERSION = 11;

	private static final String DB_NAME = "xinxiao.db";

	public DBBaseHelper(Context context, String tableName) {
		super(context, DB_NAME, null, DB_VERSION);
		this.tableName=tableName;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	// 共享同一个已打开的数据库连接
	public SQLiteDatabase getReadableDatabase() {
		// A new connection is opened only when none is cached or the cached one has been closed.
		if (mReadableDb != null && mReadableDb.isOpen()) {
			return mReadableDb;
		} else {
			mReadableDb = super.getReadableDatabase();
			return mReadableDb;
		}
	}

	public SQLiteDatabase getWritableDatabase() {
		if (mWritableDb != null && mWritableDb.isOpen()) {
			return mWritableDb;
		} else {
			mWritableDb = super.getWritableDatabase();
			return mWritableDb;
		}
	}

	public void insert(ContentValues cv) {
		if (cv != null) {
			SQLiteDatabase db = getWritableDatabase();
			db.insert(tableName, null, cv);
		}
	}

	public void insert(List<ContentValues> list) {
		if (list == null) {
			return;
		}

		SQLiteDatabase db = getWritableDatabase();
		int size = list.size();
		// Each row is inserted on its own, with no enclosing transaction.
		for (int i = 0; i < size; i++) {
			db.insert(tableName, null, list.get(i));
		}
	}

	public void delete(final String rptid) {
		SQLiteDatabase db = getWritableDatabase();
		db.delete(tableName, "rptid = ?", new String[] { rptid });
	}

	public void delete(final String key, final String value) {
		SQLiteDatabase db = getWritableDatabase();
		// key is joined into the SQL as a column name; only value is bound as an argument.
		db.delete(tableName, key + "=?", new String[] { value });
	}

	public void deleteByRptTime(final long rpttime) {
		SQLiteDatabase db = getWritableDatabase();
		// The comparison is strict: with rpttime 1000, a row at 999 is deleted and a row at 1000
		// is kept.
		db.delete(tableName, "rpttime < ?", new String[] { String.valueOf(rpttime) });
	}

	public void deleteAll() {
		SQLiteDatabase db = getWritableDatabase();
		db.delete(tableName, null, null);
	}

	public boolean isFind(final String rptid) {
		if (rptid == null)
			return false;
		// Checking first makes a missing table return false instead of failing the query.
		if (!isTableExists())
			return false;
		boolean found = false;
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(tableName, null, "rptid=?", new String[] { rptid }, null, null, null);
		// One matching row is enough; the other rows are never read.
		if (cursor.moveToFirst())
			found = true;
		cursor.close();
		return found;
	}

	public boolean isFind(final String key, final String value) {
		if (key == null || value == null)
			return false;
		if (!isTableExists())
			return false;
		boolean found = false;
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(tableName, null, key + "=?", new String[] { value }, null, null, null);
		if (cursor.moveToFirst())
			found = true;
		cursor.close();
		return found;
	}

	public boolean isFind(final String key1, final String value1, final String key2, final String value2) {
		if (key1 == null || value1 == null)
			return false;
		if (key2 == null || value2 == null)
			return false;
		if (!isTableExists())
			return false;
		boolean found = false;
		SQLiteDatabase db = getReadableDatabase();
		// Only rows where both columns match are counted.
		Cursor cursor = db.query(tableName, null, key1 + "=? and " + key2 + "=?", new String[] { value1, value2 }, null, null, null);
		if (cursor.moveToFirst())
			found = true;
		cursor.close();
		return found;
	}

	public void update(final String mobile, final ContentValues cv) {
		String where = "mobile=?";
		try {
			SQLiteDatabase db = getWritableDatabase();

			// The match column is fixed to mobile; exceptions are logged and swallowed.
			db.update(tableName, cv, where, new String[] { String.valueOf(mobile) });
		} catch (Exception e) {
			LogPrinter.print("update:" + mobile + " exp:", e);
		}
	}

	public void update(final String key, final String value, final ContentValues cv) {
		String where = key + "=?";
		try {
			SQLiteDatabase db = getWritableDatabase();
			db.update(tableName, cv, where, new String[] { String.valueOf(value) });
		} catch (Exception e) {
			LogPrinter.print("update:" + key + ":" + value + " exp:", e);
		}
	}

	public void update(final String key1, final String value1, final String key2, final String value2, final ContentValues cv) {
		String where = key1 + "=? and " + key2 + "=?";
		try {
			SQLiteDatabase db = getWritableDatabase();
			db.update(tableName, cv, where, new String[] { value1, value2 });
		} catch (Exception e) {
			LogPrinter.print("update:" + key1 + ":" + value1 + " " + key2 + ":" + value2 + " exp:", e);
		}
	}

	public boolean isTableExists() {
		boolean ret = false;
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = null;
		try {
			// tableName is placed inside quotes in the SQL, and DISTINCT limits the result to at
			// most one row.
			String sql = "select DISTINCT tbl_name from sqlite_master where tbl_name = '" + tableName + "'";
			cursor = db.rawQuery(sql, null);
			if (cursor != null && cursor.getCount() > 0)
				ret = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The cursor is closed on both the success path and the failure path.
		if (cursor != null && !cursor.isClosed())
			cursor.close();
		return ret;
	}
	
	
	public void saveData(List<ContentValues> list) {
		// Each call starts its own thread, which is not joined.
		SaveThread thread = new SaveThread();
		thread.setDataList(list);
		thread.start();
	}
	
	public void saveData(List<ContentValues> list,String key1, String key2) {
		SaveThread thread = new SaveThread();
		thread.setDataList(list,key1,key2);
		thread.start();
	}

	public void saveData(ContentValues info) {
		SaveThread thread = new SaveThread();
		thread.addDataInfo(info);
		thread.start();
	}
	
	public void saveData(ContentValues info,String key1, String key2) {
		SaveThread thread = new SaveThread();
		thread.addDataInfo(info,key1,key2);
		thread.start();
	}
	

	// 后台插入或更新：有 key1/key2 时按两列匹配，否则依次按 rptid、mobile 匹配
	private class SaveThread extends Thread {
		/**
		 * key1 and key2 stay null unless a two-key variant set them, and that choice selects the
		 * matching mode in run.
		 */
		List<ContentValues> list = null;
		String key1 = null;
		String key2 = null;

		public void setDataList(List<ContentValues> list) {
			this.list = list;
		}

		public void setDataList(List<ContentValues> list, String key1, String key2) {
			this.list = list;
			this.key1 = key1;
			this.key2 = key2;
		}

		public void addDataInfo(ContentValues cv) {
			if (list == null) {
				list = new ArrayList<ContentValues>();
			}
			list.add(cv);
		}

		public void addDataInfo(ContentValues cv, String key1, String key2) {
			if (list == null) {
				list = new ArrayList<ContentValues>();
			}
			list.add(cv);
			this.key1 = key1;
			this.key2 = key2;
		}

		public void run() {
			for (int i = 0; list != null && i < list.size(); i++) {
				try {
					if (key1 != null && key2 != null) {
						try {
							// A row without either key value fails here and is skipped silently.
							String value1 = list.get(i).get(key1).toString();
							String value2 = list.get(i).get(key2).toString();
							if (!isFind(key1, value1,key2,value2)) {
								insert(list.get(i));
							} else {
								update(key1, value1, key2, value2, list.get(i));
							}
						} catch (Exception e) {

						}
					} else {

						// Without two keys, matching uses rptid, then falls back to mobile; a row
						// with neither is dropped.
						String key = "rptid";
						String value =null;
						try {
							 value = list.get(i).get(key).toString();
						} catch (Exception e) {
							
						}
						if (value!=null) {
							if (!isFind(list.get(i).get(key).toString())) {
								insert(list.get(i));
							} else {
								update(key, list.get(i).get(key).toString(), list.get(i));
							}
						} else {
							key = "mobile";
							value=null;
							try {
								 value = list.get(i).get(key).toString();
							} catch (Exception e) {
								e.getMessage();
							}
							if (value != null) {
								if (!isFind(key,value)) {
									insert(list.get(i));
								} else {
									// This overload matches on the mobile column.
									update(value, list.get(i));								
								}	
							}
							
						}

					}
				} catch (Exception e) {
					e.getMessage();
				}
			}
		}
	}
}
