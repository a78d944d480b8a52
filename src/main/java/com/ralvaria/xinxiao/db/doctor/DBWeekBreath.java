/*
 * Stores weekly breath reports in an SQLite table keyed by report ID, and reads one back as a
 * WeekRpt_BreathModel. Each row holds three chart sections, prefixed base, max and pause. Each
 * section has axis titles, axis values, point data, a title, two Y labels and a comment; max also
 * carries a remark and a normal start and end. The constructor and find create the table only when
 * isTableExists reports it missing, and find is the only read path.
 */
package com.ralvaria.xinxiao.db.doctor;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralvaria.xinxiao.db.DBBaseHelper;
import com.ralvaria.xinxiao.model.doctor.WeekRpt_BreathModel;

public class DBWeekBreath extends DBBaseHelper {

    /**
     * 周报呼吸数据库构造函数。
     * @param context 上下文
     */
    public DBWeekBreath(Context context) {
        super(context, "week_breath");

        // Runs on every construction, so the table exists before any find on this instance.
        if (!isTableExists()) {
            createTable();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Column names must match the strings in find exactly, since getColumnIndex returns -1 for
        // an unknown name. baseComment, maxComment, maxRemark and pauseComment are the only
        // columns that may be NULL. The max section has two Y point columns. The pause section has
        // a single points column and no Y axis titles.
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

                + "pauseTitleXs  VARCHAR(128) NOT NULL, "
                + "pauseValueXs  VARCHAR(128) NOT NULL, "
                + "pausePoints   VARCHAR(1024) NOT NULL, "
                + "pauseTitle    VARCHAR(64) NOT NULL, "
                + "pauseY1       VARCHAR(32) NOT NULL, "
                + "pauseY2       VARCHAR(16) NOT NULL, "
                + "pauseComment  VARCHAR(256))";
        db.execSQL(s);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Drops the table and rebuilds it empty, discarding all weekly breath reports whenever
        // onUpgrade runs.
        String s = "DROP TABLE IF EXISTS " + tableName;
        db.execSQL(s);
        onCreate(db);
    }

    /**
     * 根据报告ID查询数据库中周报呼吸报告数据信息。
     * @param rptId 报告ID
     * @return 周报呼吸报告数据信息数据模型
     */
    public WeekRpt_BreathModel find(String rptId) {

        if (null == rptId) {
            return null;
        }

        // Rechecked on each call. A missing table is created empty, so the query then finds
        // nothing and returns null.
        if (!isTableExists()) {
            createTable();
        }

        WeekRpt_BreathModel weekBreathModel = null;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(super.tableName, null, "rptid=?", new String[]{rptId}, null, null, null);

        // rptid is the primary key, so at most one row matches; otherwise the method returns null.
        if (cursor.moveToNext()) {
            weekBreathModel = new WeekRpt_BreathModel();

            String str = cursor.getString(cursor.getColumnIndex("rptid"));
            weekBreathModel.setRptId(str);

            long time = cursor.getLong(cursor.getColumnIndex("rpttime"));
            weekBreathModel.setRptTime(time);

            str = cursor.getString(cursor.getColumnIndex("baseTitleYs"));
            weekBreathModel.setBaseTitleYs(str);

            str = cursor.getString(cursor.getColumnIndex("baseTitleXs"));
            weekBreathModel.setBaseTitleXs(str);

            str = cursor.getString(cursor.getColumnIndex("baseValueXs"));
            weekBreathModel.setBaseValueXs(str);

            // Column and setter names differ from here on: basePointXs and basePointYs feed
            // setBaseXDataList and setBaseYDataList. Renaming either side means changing both.
            str = cursor.getString(cursor.getColumnIndex("basePointXs"));
            weekBreathModel.setBaseXDataList(str);

            str = cursor.getString(cursor.getColumnIndex("basePointYs"));
            weekBreathModel.setBaseYDataList(str);

            str = cursor.getString(cursor.getColumnIndex("baseTitle"));
            weekBreathModel.setBaseTitle(str);

            str = cursor.getString(cursor.getColumnIndex("baseY1"));
            weekBreathModel.setBaseY1(str);

            str = cursor.getString(cursor.getColumnIndex("baseY2"));
            weekBreathModel.setBaseY2(str);

            str = cursor.getString(cursor.getColumnIndex("baseComment"));
            weekBreathModel.setBaseComment(str);


            str = cursor.getString(cursor.getColumnIndex("maxTitleYs"));
            weekBreathModel.setMaxTitleYs(str);

            str = cursor.getString(cursor.getColumnIndex("maxTitleXs"));
            weekBreathModel.setMaxTitleXs(str);

            str = cursor.getString(cursor.getColumnIndex("maxValueXs"));
            weekBreathModel.setMaxValueXs(str);

            str = cursor.getString(cursor.getColumnIndex("maxPointXs"));
            weekBreathModel.setMaxXDataList(str);

            // maxPointYsU and maxPointYsD are two separate Y series. They feed setMaxUYDataList
            // and setMaxDYDataList respectively.
            str = cursor.getString(cursor.getColumnIndex("maxPointYsU"));
            weekBreathModel.setMaxUYDataList(str);

            str = cursor.getString(cursor.getColumnIndex("maxPointYsD"));
            weekBreathModel.setMaxDYDataList(str);

            str = cursor.getString(cursor.getColumnIndex("maxTitle"));
            weekBreathModel.setMaxTitle(str);

            str = cursor.getString(cursor.getColumnIndex("maxY1"));
            weekBreathModel.setMaxY1(str);

            str = cursor.getString(cursor.getColumnIndex("maxY2"));
            weekBreathModel.setMaxY2(str);

            str = cursor.getString(cursor.getColumnIndex("maxComment"));
            weekBreathModel.setMaxComment(str);

            str = cursor.getString(cursor.getColumnIndex("maxRemark"));
            weekBreathModel.setMaxRemark(str);

            // maxNormalStart and maxNormalEnd are the INTEGER columns in this table and are read
            // with getInt. Every other column except rpttime is text.
            int value = cursor.getInt(cursor.getColumnIndex("maxNormalStart"));
            weekBreathModel.setMaxNormalStart(value);

            value = cursor.getInt(cursor.getColumnIndex("maxNormalEnd"));
            weekBreathModel.setMaxNormalEnd(value);

            str = cursor.getString(cursor.getColumnIndex("pauseTitleXs"));
            weekBreathModel.setPauseTitleXs(str);

            str = cursor.getString(cursor.getColumnIndex("pauseValueXs"));
            weekBreathModel.setPauseValueXs(str);

            // The pause section keeps all its points in the one pausePoints column, unlike the
            // separate X and Y columns of the other sections.
            str = cursor.getString(cursor.getColumnIndex("pausePoints"));
            weekBreathModel.setPauseDataList(str);

            str = cursor.getString(cursor.getColumnIndex("pauseTitle"));
            weekBreathModel.setPauseTitle(str);

            str = cursor.getString(cursor.getColumnIndex("pauseY1"));
            weekBreathModel.setPauseY1(str);

            str = cursor.getString(cursor.getColumnIndex("pauseY2"));
            weekBreathModel.setPauseY2(str);

            str = cursor.getString(cursor.getColumnIndex("pauseComment"));
            weekBreathModel.setPauseComment(str);
        }

        // Closed whether or not a row was found.
        cursor.close();
        return weekBreathModel;
    }

    /**
     * 私有函数，用于创建周报呼吸报告数据表。
     */
    private void createTable() {
        // onCreate uses a plain CREATE TABLE, so this must only run when the table is absent,
        // which both callers check first.
        SQLiteDatabase db = getWritableDatabase();
        onCreate(db);
    }
}
