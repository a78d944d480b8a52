/*
 * Keeps per-report visit statistics in the single_visitstat SQLite table and reads them back as
 * lists of VisitStatModel. Both the constructor and find create the table through createTable when
 * isTableExists() reports it missing, and createTable runs the same CREATE TABLE statement as
 * onCreate. onUpgrade drops and recreates the table, so every stored row is discarded. No method
 * here writes rows.
 */
package com.ralvaria.xinxiao.db.report;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralvaria.xinxiao.db.DBBaseHelper;
import com.ralvaria.xinxiao.model.report.VisitStatModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 单个报告的访问统计
 */
public class DBSingleVisitStat extends DBBaseHelper {

    /**
     * Creates the table as soon as the helper is built, so the first query does not depend on
     * find's own existence check.
     */
    public DBSingleVisitStat(Context context) {
        super(context, "single_visitstat");
        if (!isTableExists()) {
            createTable();
        }
    }

    public void onCreate(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ");
        sb.append(tableName);
        sb.append("(rptid VARCHAR(20) NOT NULL, ");
        sb.append("rpttime BIGINT  NOT NULL, ");
        sb.append("count INTEGER  NOT NULL, ");
        sb.append("avatar  VARCHAR(128) NOT NULL, ");
        sb.append("name VARCHAR(20)  NOT NULL, ");
        sb.append("vmobile  VARCHAR(12) NOT NULL, ");
        // The composite key allows one row per report and visitor mobile, so a repeat visit by the
        // same mobile to the same report must update that row, because a second insert fails on
        // the key.
        sb.append("PRIMARY KEY (rptid,vmobile))");

        String sql = sb.toString();
        db.execSQL(sql);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        StringBuilder sb = new StringBuilder();
        sb.append("DROP TABLE IF EXISTS ");
        sb.append(tableName);
        String sql = sb.toString();
        db.execSQL(sql);
        onCreate(db);
    }

    /**
     * Copies each column of every row whose rptid matches into a VisitStatModel. It returns null
     * rather than an empty list both when rptId is null and when no row matches, so callers must
     * check for null.
     */
    public List<VisitStatModel> find(String rptId) {
        if (rptId != null) {
            if (!isTableExists()) {
                createTable();
            }
            List<VisitStatModel> ret = null;
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.query(tableName, null, "rptid=?", new String[] {
                rptId
            }, null, null, null);
            while (cursor.moveToNext()) {
                // The list is created only on the first row, which is why a report with zero
                // visits yields null.
                if (ret == null) {
                    ret = new ArrayList<VisitStatModel>();
                }
                VisitStatModel info = new VisitStatModel();
                String stringData = cursor.getString(cursor.getColumnIndex("rptid"));
                info.setRptId(stringData);
                long longData = cursor.getLong(cursor.getColumnIndex("rpttime"));
                info.setRptTime(longData);
                int intData = cursor.getInt(cursor.getColumnIndex("count"));
                info.setCount(intData);
                stringData = cursor.getString(cursor.getColumnIndex("avatar"));
                info.setAvatar(stringData);
                stringData = cursor.getString(cursor.getColumnIndex("name"));
                info.setName(stringData);
                stringData = cursor.getString(cursor.getColumnIndex("vmobile"));
                info.setVmobile(stringData);
                ret.add(info);
            }
            cursor.close();
            return ret;
        }
        return null;
    }

    /**
     * Runs onCreate's plain CREATE TABLE, which has no IF NOT EXISTS. It may only be called after
     * isTableExists() has returned false; on an existing table execSQL throws.
     */
    private void createTable() {
        SQLiteDatabase db = this.getWritableDatabase();
        onCreate(db);
    }
}
