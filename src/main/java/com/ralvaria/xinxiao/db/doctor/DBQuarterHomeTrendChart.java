/*
 * Caches trend-chart data per report in a SQLite table keyed by rptid and rebuilds a
 * Quarter_HomeTrendChart from a stored row. The constructor and find both create the table when
 * isTableExists() says it is missing, through createTable(), which calls onCreate on a writable
 * handle. find then reads at most one row and closes its cursor.
 */
package com.ralvaria.xinxiao.db.doctor;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralvaria.xinxiao.db.DBBaseHelper;
import com.ralvaria.xinxiao.model.doctor.Quarter_HomeTrendChart;

public class DBQuarterHomeTrendChart extends DBBaseHelper {

	public DBQuarterHomeTrendChart(Context context) {
		super(context, "quarter_hometrendchart");
		if (!isTableExists()) {
			createTable();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// All twelve columns are NOT NULL and rptid is the primary key, so each report has at most
		// one chart row and every field must be supplied on insert.
		String sql = "CREATE TABLE "
				+ tableName
				+ "(rptid VARCHAR(20) PRIMARY KEY, "
				+ "rpttime BIGINT  NOT NULL, "
				+ "baseTitleYs   VARCHAR(128) NOT NULL, "
				+ "baseTitleXs   VARCHAR(128) NOT NULL, "
				+ "baseValueXs   VARCHAR(128) NOT NULL, "
				+ "basePointXs   VARCHAR(320) NOT NULL, "
				+ "basePointYs   VARCHAR(320) NOT NULL, "
				+ "baseTitle     VARCHAR(64) NOT NULL, "
				+ "baseY1        VARCHAR(32) NOT NULL, "
				+ "baseY2        VARCHAR(16) NOT NULL, "
				+ "startTick     BIGINT NOT NULL, "
				+ "endTick       BIGINT NOT NULL" + ")";

		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drops and recreates the table on any version change, so cached charts are lost.
		String sql = "DROP TABLE IF EXISTS " + tableName;
		db.execSQL(sql);
		onCreate(db);
	}

	/**
	 * Returns the chart for an exact rptid, or null when rptId is null or no row matches.
	 * moveToNext on the fresh cursor selects the only possible row.
	 */
	public Quarter_HomeTrendChart find(String rptId) {
		Quarter_HomeTrendChart ret = null;
		if (rptId != null) {
			if (!isTableExists()) {
				createTable();
			}
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cursor = db.query(tableName, null, "rptid=?",
					new String[] { rptId }, null, null, null);
			if (cursor.moveToNext()) {
				ret = new Quarter_HomeTrendChart();

				String str = null;
				long l = 0;

				str = cursor.getString(cursor.getColumnIndex("rptid"));
				ret.setRptId(str);
				l = cursor.getLong(cursor.getColumnIndex("rpttime"));
				ret.setRptTime(l);
				str = cursor.getString(cursor.getColumnIndex("baseTitleYs"));
				ret.setBaseTitleYs(str);
				str = cursor.getString(cursor.getColumnIndex("baseTitleXs"));
				ret.setBaseTitleXs(str);
				str = cursor.getString(cursor.getColumnIndex("baseValueXs"));
				ret.setBaseValueXs(str);
				// Column and setter names differ here: basePointXs feeds setBaseXDataList and
				// basePointYs feeds setBaseYDataList, so a rename must change both sides.
				str = cursor.getString(cursor.getColumnIndex("basePointXs"));
				ret.setBaseXDataList(str);
				str = cursor.getString(cursor.getColumnIndex("basePointYs"));
				ret.setBaseYDataList(str);
				str = cursor.getString(cursor.getColumnIndex("baseTitle"));
				ret.setBaseTitle(str);
				str = cursor.getString(cursor.getColumnIndex("baseY1"));
				ret.setBaseY1(str);
				str = cursor.getString(cursor.getColumnIndex("baseY2"));
				ret.setBaseY2(str);
				l = cursor.getLong(cursor.getColumnIndex("startTick"));
				ret.setStartTick(l);
				l = cursor.getLong(cursor.getColumnIndex("endTick"));
				ret.setEndTick(l);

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
