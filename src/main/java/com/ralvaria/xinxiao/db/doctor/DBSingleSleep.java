/*
 * Stores single sleep reports in an SQLite table keyed by report ID, and rebuilds a
 * SingleRpt_SleepModel from one row. It overrides isTableExists so that the check also demands the
 * full column set. Its createTable drops any old table before recreating it. As a result, a table
 * left with too few columns is replaced, losing its rows, rather than used. The constructor and
 * find both run this check before touching the table.
 */
package com.ralvaria.xinxiao.db.doctor;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralvaria.xinxiao.db.DBBaseHelper;
import com.ralvaria.xinxiao.model.doctor.SingleRpt_SleepModel;

public class DBSingleSleep extends DBBaseHelper {

    /**
     * 单次睡眠报告数据库构造函数。
     *
     * @param context 上下文
     */
    public DBSingleSleep(Context context) {
        super(context, "single_sleep");

        // Because isTableExists is overridden, this call already applies the column-count rule, so
        // a short table is dropped and recreated at construction.
        if (!isTableExists()) {
            createTable();
        }
    }

    @Override
    public boolean isTableExists() {

        SQLiteDatabase db = getReadableDatabase();

        String sql = "select DISTINCT tbl_name from sqlite_master where tbl_name = '" + super.tableName + "'";//判断表是否存在
        Cursor cursor = null;

        boolean columnNumRight = false;

        try {
            cursor = db.rawQuery(sql, null);
            // A missing table gives a count of 0, which leaves columnNumRight false.
            if (cursor != null && cursor.getCount() > 0) {
                // 表存在时检查表的列数是否完整
                Cursor columns = db.rawQuery("select * from " + super.tableName + " limit 0", null);
                // 20 is the number of columns onCreate defines, so adding a column there means
                // raising this threshold too. The limit 0 query returns no rows but still reports
                // the column count. Example: a table with 18 columns gives 18 >= 20, which is
                // false, so the method returns false and callers drop and recreate the table. A
                // table with 20 columns returns true.
                columnNumRight = columns.getColumnCount() >= 20;
                columns.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            // The exception is rethrown after logging, so callers see the failure instead of a
            // false result.
            throw e;
        }

        // Runs on the normal path; the exception path closes the cursor in the catch block, since
        // the exception may come after the cursor was opened.
        if(cursor != null && !cursor.isClosed())
        {
            cursor.close();
        }

        // True only when the table exists and has at least 20 columns.
        return columnNumRight;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Defines exactly 20 columns, the count that isTableExists compares against. Rem,
        // ShallowRatio, DeepRatio and RemRatio are mixed-case, and find reads them by those exact
        // names. advice is the only nullable column.
        String s = "CREATE TABLE " + super.tableName + "("
                + "rptid VARCHAR(20) PRIMARY KEY, "
                + "rpttime BIGINT  NOT NULL, "
                + "starttime BIGINT  NOT NULL, "
                + "endtime  BIGINT NOT NULL, "
                + "inSleepTime  BIGINT NOT NULL, "
                + "outbedTime   BIGINT NOT NULL, "
                + "deep       INTEGER NOT NULL, "
                + "shallow    INTEGER NOT NULL, "
                + "Rem    INTEGER NOT NULL, "
                + "sleeptime  INTEGER NOT NULL, "
                + "move       INTEGER NOT NULL, "
                + "sleepcount INTEGER NOT NULL, "
                + "advice     VARCHAR(512), "
                + "itemSticks VARCHAR(1024) NOT NULL, "
                + "itemEticks VARCHAR(1024) NOT NULL, "
                + "itemTypes  VARCHAR(256)  NOT NULL, "
                + "ShallowRatio DOUBLE NOT NULL, "
                + "DeepRatio DOUBLE NOT NULL, "
                + "RemRatio DOUBLE NOT NULL, "
                + "totalTime INTEGER NOT NULL)";
        db.execSQL(s);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Drops the table and rebuilds it empty, discarding all stored sleep reports whenever
        // onUpgrade runs.
        String s = "DROP TABLE IF EXISTS " + tableName;
        db.execSQL(s);
        onCreate(db);
    }

    /**
     * 根据报告ID查询数据库中单次睡眠报告数据信息。
     *
     * @param rptId 报告ID
     * @return 单次睡眠报告数据信息数据模型
     */
    public SingleRpt_SleepModel find(String rptId) {

        if (null == rptId) {
            return null;
        }

        // With the overridden check, a table missing columns is also replaced here. find then
        // returns null for any ID.
        if (!isTableExists()) {
            createTable();
        }

        SingleRpt_SleepModel sleepRptModel = null;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(super.tableName, null, "rptid=?", new String[]{rptId}, null, null, null);

        // At most one row can match, since rptid is the primary key; no match leaves the result
        // null.
        if (cursor.moveToNext()) {
            sleepRptModel = new SingleRpt_SleepModel();

            String str = cursor.getString(cursor.getColumnIndex("rptid"));
            sleepRptModel.setRptId(str);
            long time = cursor.getLong(cursor.getColumnIndex("rpttime"));
            sleepRptModel.setRptTime(time);

            time = cursor.getLong(cursor.getColumnIndex("starttime"));
            sleepRptModel.setStarttime(time);

            time = cursor.getLong(cursor.getColumnIndex("endtime"));
            sleepRptModel.setEndtime(time);

            time = cursor.getLong(cursor.getColumnIndex("inSleepTime"));
            sleepRptModel.setInSleepTime(time);

            time = cursor.getLong(cursor.getColumnIndex("outbedTime"));
            sleepRptModel.setOutbedTime(time);


            int value = cursor.getInt(cursor.getColumnIndex("deep"));
            sleepRptModel.setDeep(value);

            value = cursor.getInt(cursor.getColumnIndex("shallow"));
            sleepRptModel.setShallow(value);

            value = cursor.getInt(cursor.getColumnIndex("sleeptime"));
            sleepRptModel.setSleeptime(value);

            value = cursor.getInt(cursor.getColumnIndex("move"));
            sleepRptModel.setMove(value);

            value = cursor.getInt(cursor.getColumnIndex("sleepcount"));
            sleepRptModel.setSleepcount(value);

            value = cursor.getInt(cursor.getColumnIndex("totalTime"));
            sleepRptModel.setTotalTime(value);

            value = cursor.getInt(cursor.getColumnIndex("Rem"));
            sleepRptModel.setRem(value);

            // The three ratio columns are DOUBLE and are read with getDouble. The counts above
            // them are INTEGER and are read with getInt.
            double ratio = cursor.getDouble(cursor.getColumnIndex("DeepRatio"));
            sleepRptModel.setDeepRatio(ratio);
            ratio = cursor.getDouble(cursor.getColumnIndex("ShallowRatio"));
            sleepRptModel.setShallowRatio(ratio);
            ratio = cursor.getDouble(cursor.getColumnIndex("RemRatio"));
            sleepRptModel.setRemRatio(ratio);


            str = cursor.getString(cursor.getColumnIndex("advice"));
            sleepRptModel.setAdvice(str);

            // The itemSticks, itemEticks and itemTypes strings are passed to the model's list
            // setters as stored.
            str = cursor.getString(cursor.getColumnIndex("itemSticks"));
            sleepRptModel.setStickDataList(str);
            str = cursor.getString(cursor.getColumnIndex("itemEticks"));
            sleepRptModel.setEtickDataList(str);
            str = cursor.getString(cursor.getColumnIndex("itemTypes"));
            sleepRptModel.setTypeDataList(str);
        }

        cursor.close();
        return sleepRptModel;
    }

    /*
     * 私有函数，删除并重新创建单次睡眠报告数据表。
     */
    private void createTable() {
        SQLiteDatabase db = getWritableDatabase();
        // Dropping first lets this run whether the table is absent or present with too few
        // columns. onCreate alone would fail on an existing table.
        String s = "DROP TABLE IF EXISTS " + tableName;
        db.execSQL(s);
        onCreate(db);
    }
}
