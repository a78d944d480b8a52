/*
 * Stores weekly heart reports in an SQLite table keyed by report ID, and reads one back as a
 * WeekRpt_HeartModel. Each row holds three chart sections, prefixed base, max and abn. base and
 * abn share one shape: axis titles, axis values, X and Y point lists, a title, two Y labels and a
 * comment. max adds a second Y series, a remark and a normal start and end. The constructor and
 * find create the table only when isTableExists reports it missing, and find is the only read
 * path.
 */
package com.ralvaria.xinxiao.db.doctor;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralvaria.xinxiao.db.DBBaseHelper;
import com.ralvaria.xinxiao.model.doctor.WeekRpt_HeartModel;

public class DBWeekHeart extends DBBaseHelper {

    /**
     * 周报心跳报告数据库构造函数。
     *
     * @param context 上下文
     */
    public DBWeekHeart(Context context) {
        super(context, "week_heart");

        // Runs on every construction, so the table exists before any find on this instance.
        if (!isTableExists()) {
            createTable();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column names must match the strings in find exactly, since getColumnIndex returns -1 for
        // an unknown name. baseComment, maxComment, maxRemark and abnComment are the only columns
        // that may be NULL. The base and max columns are defined the same way as in the weekly
        // breath table.
        String s = "CREATE TABLE " + super.tableName + "("
                + "rptid VARCHAR(20) PRIMARY KEY, "
                + "rpttime BIGINT  NOT NULL, "

                + "baseTitleYs   VARCHAR(128) NOT NULL, "
                + "baseTitleXs   VARCHAR(128) NOT NULL, "
                + "baseValueXs   VARCHAR(128) NOT NULL, "
                + "basePointXs   VARCHAR(320) NOT NULL, "
                + "basePointYs   VARCHAR(320) NOT NULL, "
                + "baseTitle     VARCHAR(64) NOT NULL, "
                + "baseY1        VARCHAR(32) NOT NULL, "
                + "baseY2        VARCHAR(16) NOT NULL, "
                + "baseComment   VARCHAR(256), "

                + "maxTitleYs    VARCHAR(128) NOT NULL, "
                + "maxTitleXs    VARCHAR(128) NOT NULL, "
                + "maxValueXs    VARCHAR(128) NOT NULL, "
                + "maxPointXs    VARCHAR(256) NOT NULL, "
                + "maxPointYsU   VARCHAR(256) NOT NULL, "
                + "maxPointYsD   VARCHAR(256) NOT NULL, "
                + "maxTitle      VARCHAR(64) NOT NULL, "
                + "maxY1         VARCHAR(32) NOT NULL, "
                + "maxY2         VARCHAR(16) NOT NULL, "
                + "maxComment    VARCHAR(256), "
                + "maxRemark     VARCHAR(64), "
                + "maxNormalStart INTEGER NOT NULL, "
                + "maxNormalEnd   INTEGER NOT NULL, "


                + "abnTitleYs    VARCHAR(128) NOT NULL, "
                + "abnTitleXs    VARCHAR(128) NOT NULL, "
                + "abnValueXs    VARCHAR(128) NOT NULL, "
                + "abnPointXs    VARCHAR(320) NOT NULL, "
                + "abnPointYs    VARCHAR(320) NOT NULL, "
                + "abnTitle      VARCHAR(64) NOT NULL, "
                + "abnY1         VARCHAR(32) NOT NULL, "
                + "abnY2         VARCHAR(16) NOT NULL, "
                + "abnComment    VARCHAR(256))";
        db.execSQL(s);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Drops the table and rebuilds it empty, discarding all weekly heart reports whenever
        // onUpgrade runs.
        String s = "DROP TABLE IF EXISTS " + tableName;
        db.execSQL(s);
        onCreate(db);
    }

    /**
     * 根据报告ID查询数据库中周报心跳报告数据信息。
     *
     * @param rptId 报告ID
     * @return 周报心跳报告数据信息数据模型
     */
    public WeekRpt_HeartModel find(String rptId) {

        if (null == rptId) {
            return null;
        }

        // Rechecked on each call. A missing table is created empty, so the query then finds
        // nothing and returns null.
        if (!isTableExists()) {
            createTable();
        }

        WeekRpt_HeartModel weekHeartModel = null;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(super.tableName, null, "rptid=?", new String[]{rptId}, null, null, null);

        // rptid is the primary key, so at most one row matches; otherwise the method returns null.
        if (cursor.moveToNext()) {
            weekHeartModel = new WeekRpt_HeartModel();

            String str = cursor.getString(cursor.getColumnIndex("rptid"));
            weekHeartModel.setRptId(str);

            long time = cursor.getLong(cursor.getColumnIndex("rpttime"));
            weekHeartModel.setRptTime(time);

            str = cursor.getString(cursor.getColumnIndex("baseTitleYs"));
            weekHeartModel.setBaseTitleYs(str);

            str = cursor.getString(cursor.getColumnIndex("baseTitleXs"));
            weekHeartModel.setBaseTitleXs(str);

            str = cursor.getString(cursor.getColumnIndex("baseValueXs"));
            weekHeartModel.setBaseValueXs(str);

            // Column and setter names differ here: basePointXs and basePointYs feed
            // setBaseXDataList and setBaseYDataList. The same pattern holds for the max and abn
            // point columns, so renaming either side means changing both.
            str = cursor.getString(cursor.getColumnIndex("basePointXs"));
            weekHeartModel.setBaseXDataList(str);

            str = cursor.getString(cursor.getColumnIndex("basePointYs"));
            weekHeartModel.setBaseYDataList(str);

            str = cursor.getString(cursor.getColumnIndex("baseTitle"));
            weekHeartModel.setBaseTitle(str);

            str = cursor.getString(cursor.getColumnIndex("baseY1"));
            weekHeartModel.setBaseY1(str);

            str = cursor.getString(cursor.getColumnIndex("baseY2"));
            weekHeartModel.setBaseY2(str);

            str = cursor.getString(cursor.getColumnIndex("baseComment"));
            weekHeartModel.setBaseComment(str);


            str = cursor.getString(cursor.getColumnIndex("maxTitleYs"));
            weekHeartModel.setMaxTitleYs(str);

            str = cursor.getString(cursor.getColumnIndex("maxTitleXs"));
            weekHeartModel.setMaxTitleXs(str);

            str = cursor.getString(cursor.getColumnIndex("maxValueXs"));
            weekHeartModel.setMaxValueXs(str);

            str = cursor.getString(cursor.getColumnIndex("maxPointXs"));
            weekHeartModel.setMaxXDataList(str);

            // maxPointYsU and maxPointYsD are two separate Y series. They feed setMaxUYDataList
            // and setMaxDYDataList respectively.
            str = cursor.getString(cursor.getColumnIndex("maxPointYsU"));
            weekHeartModel.setMaxUYDataList(str);

            str = cursor.getString(cursor.getColumnIndex("maxPointYsD"));
            weekHeartModel.setMaxDYDataList(str);

            str = cursor.getString(cursor.getColumnIndex("maxTitle"));
            weekHeartModel.setMaxTitle(str);

            str = cursor.getString(cursor.getColumnIndex("maxY1"));
            weekHeartModel.setMaxY1(str);

            str = cursor.getString(cursor.getColumnIndex("maxY2"));
            weekHeartModel.setMaxY2(str);

            str = cursor.getString(cursor.getColumnIndex("maxComment"));
            weekHeartModel.setMaxComment(str);

            str = cursor.getString(cursor.getColumnIndex("maxRemark"));
            weekHeartModel.setMaxRemark(str);

            // maxNormalStart and maxNormalEnd are the INTEGER columns in this table and are read
            // with getInt. Every other column except rpttime is text.
            int value = cursor.getInt(cursor.getColumnIndex("maxNormalStart"));
            weekHeartModel.setMaxNormalStart(value);

            value = cursor.getInt(cursor.getColumnIndex("maxNormalEnd"));
            weekHeartModel.setMaxNormalEnd(value);


            // The abn section mirrors the base section column for column: titles, values, X and Y
            // points, a title, two Y labels and a nullable comment.
            str = cursor.getString(cursor.getColumnIndex("abnTitleYs"));
            weekHeartModel.setAbnTitleYs(str);

            str = cursor.getString(cursor.getColumnIndex("abnTitleXs"));
            weekHeartModel.setAbnTitleXs(str);

            str = cursor.getString(cursor.getColumnIndex("abnValueXs"));
            weekHeartModel.setAbnValueXs(str);

            str = cursor.getString(cursor.getColumnIndex("abnPointXs"));
            weekHeartModel.setAbnXDataList(str);

            str = cursor.getString(cursor.getColumnIndex("abnPointYs"));
            weekHeartModel.setAbnYDataList(str);

            str = cursor.getString(cursor.getColumnIndex("abnTitle"));
            weekHeartModel.setAbnTitle(str);

            str = cursor.getString(cursor.getColumnIndex("abnY1"));
            weekHeartModel.setAbnY1(str);

            str = cursor.getString(cursor.getColumnIndex("abnY2"));
            weekHeartModel.setAbnY2(str);

            str = cursor.getString(cursor.getColumnIndex("abnComment"));
            weekHeartModel.setAbnComment(str);
        }

        // Closed whether or not a row was found.
        cursor.close();
        return weekHeartModel;
    }

    /**
     * 私有函数，用于创建周报心跳报告数据表。
     */
    private void createTable() {
        // onCreate uses a plain CREATE TABLE, so this must only run when the table is absent,
        // which both callers check first.
        SQLiteDatabase db = getWritableDatabase();
        onCreate(db);
    }
}
