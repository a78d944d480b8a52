/*
 * Stores single out-of-bed reports in one SQLite table keyed by report ID, and reads one back as a
 * SingleRpt_OutbedModel. The constructor and find both check isTableExists first. They call
 * createTable only when that check reports false, because onCreate issues a plain CREATE TABLE.
 * find is the only read path here; no code in this class writes rows.
 */
package com.ralvaria.xinxiao.db.doctor;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralvaria.xinxiao.db.DBBaseHelper;
import com.ralvaria.xinxiao.model.doctor.SingleRpt_OutbedModel;

public class DBSingleOutbed extends DBBaseHelper {

    /**
     * 单次离床报告数据库构造函数。
     * @param context 上下文
     */
    public DBSingleOutbed(Context context) {
        super(context, "single_outbed");

        // Runs on every construction, so the table is built on first use even if the database file
        // already existed without it.
        if (!isTableExists()) {
            createTable();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Column names here must match the strings read in find exactly, since find looks each one
        // up by name. pointXs and pointYs are required text columns that are passed to the model
        // as they are stored. comment and advice are the only columns that may be NULL.
        String s = "CREATE TABLE " + super.tableName + "("
                + "rptid VARCHAR(20) PRIMARY KEY, "
                + "rpttime BIGINT  NOT NULL, "
                + "starttime BIGINT  NOT NULL, "
                + "endtime  BIGINT NOT NULL, "
                + "outbedCount  INTEGER NOT NULL, "
                + "totalTime  INTEGER NOT NULL, "
                + "comment   VARCHAR(128), "
                + "advice    VARCHAR(512), "
                + "pointXs   VARCHAR(11000) NOT NULL, "
                + "pointYs   VARCHAR(7000) NOT NULL)";

        db.execSQL(s);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Drops the table and rebuilds it empty, so all stored out-of-bed reports are discarded
        // whenever onUpgrade runs.
        String s = "DROP TABLE IF EXISTS " + tableName;
        db.execSQL(s);
        onCreate(db);
    }

    /**
     * 根据报告ID查询数据库中单次离床报告数据信息。
     * @param rptId 报告ID
     * @return 单次离床报告数据信息数据模型
     */
    public SingleRpt_OutbedModel find(String rptId) {

        if (null == rptId) {
            return null;
        }

        // Rechecked on every call so the query never runs against a missing table. A table created
        // here is empty, so the query then finds nothing and the method returns null.
        if (!isTableExists()) {
            createTable();
        }

        SingleRpt_OutbedModel outbedRptModel = null;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(super.tableName, null, "rptid=?", new String[]{rptId}, null, null, null);

        // rptid is the primary key, so at most one row matches; no match leaves the result null.
        // The nullable comment and advice columns come back as null strings.
        if (cursor.moveToNext()) {
            outbedRptModel = new SingleRpt_OutbedModel();

            String str = cursor.getString(cursor.getColumnIndex("rptid"));
            outbedRptModel.setRptId(str);
            long time = cursor.getLong(cursor.getColumnIndex("rpttime"));
            outbedRptModel.setRptTime(time);

            time = cursor.getLong(cursor.getColumnIndex("starttime"));
            outbedRptModel.setStarttime(time);

            time = cursor.getLong(cursor.getColumnIndex("endtime"));
            outbedRptModel.setEndtime(time);

            int value = cursor.getInt(cursor.getColumnIndex("outbedCount"));
            outbedRptModel.setOutbedCount(value);

            value = cursor.getInt(cursor.getColumnIndex("totalTime"));
            outbedRptModel.setTotalTime(value);

            str = cursor.getString(cursor.getColumnIndex("pointXs"));
            outbedRptModel.setXDataList(str);
            str = cursor.getString(cursor.getColumnIndex("pointYs"));
            outbedRptModel.setYDataList(str);
            str = cursor.getString(cursor.getColumnIndex("comment"));
            outbedRptModel.setComment(str);
            str = cursor.getString(cursor.getColumnIndex("advice"));
            outbedRptModel.setAdvice(str);
        }

        cursor.close();
        return outbedRptModel;
    }

    /*
     * 私有函数，创建单次离床报告数据表。
     */
    private void createTable() {
        // onCreate has no IF NOT EXISTS clause, so this must only run when the table is absent,
        // which both callers check first.
        SQLiteDatabase db = getWritableDatabase();
        onCreate(db);
    }
}
