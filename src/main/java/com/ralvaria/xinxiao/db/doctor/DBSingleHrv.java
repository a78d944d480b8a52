/*
 * Caches one Hrv record per report id in the single_Hrv_data_new1 table and rebuilds it as a
 * SingleRpt_HrvModel_Parent. find first fills a model from the scalar columns. Then, if the
 * jsonStr text parses, it replaces that model with the one produced by parseBluetoothJson or
 * parseJson, chosen by whether the text contains r1001. The constructor and find create the table
 * on demand, and onUpgrade drops and recreates it.
 */
package com.ralvaria.xinxiao.db.doctor;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralvaria.xinxiao.db.DBBaseHelper;
import com.ralvaria.xinxiao.model.doctor.SingleRpt_HrvModel_Parent;

public class DBSingleHrv extends DBBaseHelper {
    public DBSingleHrv(Context context) {
        super(context, "single_Hrv_data_new1");
        if (!isTableExists()) {
            createTable();
        }
    }

    // 第一次建数据库时 建表
    @Override
    public void onCreate(SQLiteDatabase db) {
        // LF_HF and DcValue are FLOAT columns read back with getFloat. jsonStr is TEXT and, unlike
        // the other columns besides the key, may be NULL.
        String sql = "CREATE TABLE " + tableName
                + "(rptid VARCHAR(20) PRIMARY KEY, " +
                "heartIndex INTEGER  NOT NULL, " +
                "avgheart INTEGER  NOT NULL, " +
                "LF  INTEGER NOT NULL, " +
                "HF  INTEGER NOT NULL, " +
                "LF_HF  FLOAT NOT NULL, " +
                "DcValue  FLOAT NOT NULL, " +
                "DRsStr  VARCHAR(128) NOT NULL, " +
                "jsonStr   TEXT)";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 升级版本时直接删表，再重建表
        String sql = "DROP TABLE IF EXISTS " + tableName;
        // Dropping first keeps the CREATE TABLE in onCreate from failing; cached records are
        // discarded.
        db.execSQL(sql);
        onCreate(db);
    }

    /**
     * Returns null for a null id or when nothing matches. Otherwise it returns either the
     * column-filled model or the model parsed from jsonStr.
     */
    public SingleRpt_HrvModel_Parent find(String rptId) {
        SingleRpt_HrvModel_Parent ret = null;
        if (rptId != null) {
            if (!isTableExists()) {
                createTable();
            }

            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.query(tableName, null, "rptid=?", new String[]{rptId}, null, null, null);
            if (cursor.moveToNext()) {
                ret = new SingleRpt_HrvModel_Parent();
                String value = null;
                int intValue = 0;

                value = cursor.getString(cursor.getColumnIndex("rptid"));
                ret.setRptId(value);
                intValue = cursor.getInt(cursor.getColumnIndex("heartIndex"));
                ret.setHeartIndex(intValue);
                intValue = cursor.getInt(cursor.getColumnIndex("avgheart"));
                ret.setAvgheart(intValue);
                intValue = cursor.getInt(cursor.getColumnIndex("LF"));
                ret.setLF(intValue);
                intValue = cursor.getInt(cursor.getColumnIndex("HF"));
                ret.setHF(intValue);
                // getFloat is needed because LF_HF and DcValue may hold fractional values that
                // getInt would truncate.
                float floatValue = cursor.getFloat(cursor.getColumnIndex("LF_HF"));
                ret.setLF_HF(floatValue);
                floatValue = cursor.getFloat(cursor.getColumnIndex("DcValue"));
                ret.setDcValue(floatValue);
                // A failure reading DRsStr is absorbed, so the model is still returned with the
                // numeric fields already set.
                try {
                    value = cursor.getString(cursor.getColumnIndex("DRsStr"));
                    ret.setDRsStr(value);
                } catch (Exception e) {

                }

                // 有完整 JSON 时以解析结果替换上面读出的字段
                try {
                    // If jsonStr is NULL, value.contains throws, the catch absorbs it, and the
                    // column-filled model is returned. The same holds when a parser throws,
                    // because ret is only reassigned after a parser returns. If a parser returns
                    // null, find returns null.
                    value = cursor.getString(cursor.getColumnIndex("jsonStr"));
                    // Text containing r1001 anywhere goes to parseBluetoothJson; any other text
                    // goes to parseJson.
                    if (value.contains("r1001")) {
                        ret = SingleRpt_HrvModel_Parent.parseBluetoothJson(value);
                    } else {
                        ret = SingleRpt_HrvModel_Parent.parseJson(value);
                    }

                } catch (Exception e) {

                }


            }
            // Closed whether or not a row was found.
            cursor.close();
        }
        return ret;
    }

    // 创建表
    private void createTable() {
        // A writable handle is needed because creating a table changes the schema.
        SQLiteDatabase db = this.getWritableDatabase();
        onCreate(db);
    }


}
