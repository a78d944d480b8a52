/*
 * Caches per-report out-of-bed pause chart data in a SQLite table keyed by rptid and rebuilds a
 * QuarterRpt_OutbedModel from it. The table is created through createTable() whenever
 * isTableExists() reports it missing, both at construction and at each find. find reads at most
 * one row, copies every column into the model and closes the cursor.
 */
package com.ralvaria.xinxiao.db.doctor;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralvaria.xinxiao.db.DBBaseHelper;
import com.ralvaria.xinxiao.model.doctor.QuarterRpt_OutbedModel;

public class DBQuarterOutbed extends DBBaseHelper {

	public DBQuarterOutbed(Context context) {
		super(context, "quarter_outbed");
		if (!isTableExists()) {
			createTable();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The columns come in UL and DL pairs (title, points, Y1, Y2) that share one X title and
		// one tick range. Only pauseComment may be NULL, and rptid as primary key allows one row
		// per report.
		String sql = "CREATE TABLE "
				+ tableName
				+ "(rptid VARCHAR(20) PRIMARY KEY, "
				+ "rpttime BIGINT  NOT NULL, "
				+ "pauseULTitleYs  VARCHAR(128) NOT NULL, "
				+ "pauseDLTitleYs  VARCHAR(128) NOT NULL, "
				+ "pauseTitleXs    VARCHAR(128) NOT NULL, "
				+ "pauseStartTick  BIGINT  NOT NULL, "
				+ "pauseEndTick    BIGINT  NOT NULL, "
				+ "pauseULPoints   VARCHAR(1024) NOT NULL, "
				+ "pauseDLPoints   VARCHAR(1024) NOT NULL, "
				+ "pauseTitle      VARCHAR(64) NOT NULL, "
				+ "pauseULY1       VARCHAR(32) NOT NULL, "
				+ "pauseULY2       VARCHAR(16) NOT NULL, "
				+ "pauseDLY1       VARCHAR(32) NOT NULL, "
				+ "pauseDLY2       VARCHAR(16) NOT NULL, "
				+ "pauseComment    VARCHAR(256)" + ")";

		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change discards the cached rows by dropping and recreating the table.
		String sql = "DROP TABLE IF EXISTS " + tableName;
		db.execSQL(sql);
		onCreate(db);
	}

	/**
	 * Returns null for a null rptId or when no row has that rptid; otherwise it returns one model,
	 * since rptid is unique.
	 */
	public QuarterRpt_OutbedModel find(String rptId) {
		QuarterRpt_OutbedModel ret = null;
		if (rptId != null) {
			if (!isTableExists()) {
				createTable();
			}
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cursor = db.query(tableName, null, "rptid=?",
					new String[] { rptId }, null, null, null);
			if (cursor.moveToNext()) {
				ret = new QuarterRpt_OutbedModel();
				String str = null;
				long l = 0;

				str = cursor.getString(cursor.getColumnIndex("rptid"));
				ret.setRptId(str);
				l = cursor.getLong(cursor.getColumnIndex("rpttime"));
				ret.setRptTime(l);
				// The setter names reorder the parts of the column names (pauseULTitleYs goes into
				// setPauseTitleULYs, pauseULPoints into setPauseULDataList), so match them by
				// column string, not by setter name.
				str = cursor.getString(cursor.getColumnIndex("pauseULTitleYs"));
				ret.setPauseTitleULYs(str);
				str = cursor.getString(cursor.getColumnIndex("pauseDLTitleYs"));
				ret.setPauseTitleDLYs(str);
				str = cursor.getString(cursor.getColumnIndex("pauseTitleXs"));
				ret.setPauseTitleXs(str);
				l = cursor.getLong(cursor.getColumnIndex("pauseStartTick"));
				ret.setPauseStartTick(l);
				l = cursor.getLong(cursor.getColumnIndex("pauseEndTick"));
				ret.setPauseEndTick(l);
				str = cursor.getString(cursor.getColumnIndex("pauseULPoints"));
				ret.setPauseULDataList(str);
				str = cursor.getString(cursor.getColumnIndex("pauseDLPoints"));
				ret.setPauseDLDataList(str);
				str = cursor.getString(cursor.getColumnIndex("pauseTitle"));
				ret.setPauseTitle(str);
				// The Y1 and Y2 values are read with UL and DL interleaved, unlike the column
				// order in onCreate. The order does not matter, because each value is fetched by
				// name.
				str = cursor.getString(cursor.getColumnIndex("pauseULY1"));
				ret.setPauseULY1(str);
				str = cursor.getString(cursor.getColumnIndex("pauseDLY1"));
				ret.setPauseDLY1(str);
				str = cursor.getString(cursor.getColumnIndex("pauseULY2"));
				ret.setPauseULY2(str);
				str = cursor.getString(cursor.getColumnIndex("pauseDLY2"));
				ret.setPauseDLY2(str);
				str = cursor.getString(cursor.getColumnIndex("pauseComment"));
				ret.setPauseComment(str);

			}
			cursor.close();
		}
		return ret;
	}

	private void createTable() {
		SQLiteDatabase db = this.getWritableDatabase();
		onCreate(db);
	}
}
