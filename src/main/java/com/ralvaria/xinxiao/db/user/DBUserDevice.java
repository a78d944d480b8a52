/*
 * Records devices bound to a user in user_device, one row per rptid, holding the owner's mobile, a
 * mac, an optional device name and a type that defaults to 1. find lists a mobile's devices as
 * UserDeviceModel objects. update passes a ContentValues change to a new UpdateThread, which calls
 * updateDB off the caller's thread. The constructor and find create the table through createTable
 * when it is missing, and onUpgrade drops and recreates it.
 */
package com.ralvaria.xinxiao.db.user;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralvaria.xinxiao.db.DBBaseHelper;
import com.ralvaria.xinxiao.model.user.UserDeviceModel;
import com.ralvaria.xinxiao.util.LogPrinter;

import java.util.ArrayList;
import java.util.List;

public class DBUserDevice extends DBBaseHelper {

    public DBUserDevice(Context context) {
        super(context, "user_device");
        if (!isTableExists()) {
            createTable();
        }
    }

    public void onCreate(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ");
        sb.append(tableName);
        // rptid is the primary key and mobile is not unique, so one mobile can own many rows.
        sb.append("(rptid VARCHAR(20) PRIMARY KEY, ");
        sb.append("mobile VARCHAR(12) NOT NULL, ");
        sb.append("mac VARCHAR(32) NOT NULL, ");
        sb.append("device VARCHAR(64),");
        sb.append("type INT NOT NULL DEFAULT(1))");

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
     * Returns every device row for mobile, or null when none match. mobile goes into the selection
     * arguments without a null check, so callers pass a non-null value.
     */
    public List<UserDeviceModel> find(String mobile) {
        if (!isTableExists()) {
            createTable();
        }
        List<UserDeviceModel> ret = null;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(tableName, null, "mobile=?", new String[] {
            mobile
        }, null, null, null);
        while (cursor.moveToNext()) {
            if (ret == null) {
                ret = new ArrayList<UserDeviceModel>();
            }
            UserDeviceModel info = new UserDeviceModel();
            String stringData = cursor.getString(cursor.getColumnIndex("rptid"));
            info.setRptId(stringData);
            stringData = cursor.getString(cursor.getColumnIndex("mobile"));
            info.setMobile(stringData);
            stringData = cursor.getString(cursor.getColumnIndex("mac"));
            info.setMac(stringData);
            stringData = cursor.getString(cursor.getColumnIndex("device"));
            info.setDevice(stringData);
            cursor.getInt(cursor.getColumnIndex("type"));
            ret.add(info);
        }
        cursor.close();
        return ret;
    }

    /**
     * Runs onCreate's CREATE TABLE, which has no IF NOT EXISTS, so it is only called after
     * isTableExists() has returned false.
     */
    private void createTable() {
        SQLiteDatabase db = this.getWritableDatabase();
        onCreate(db);
    }

    /**
     * Because mobile is not unique here, mobile=? changes every device row of that user at once.
     * For example, a user with three devices and a cv of {device=X} gets all three rows set to X.
     * Exceptions are caught and only logged.
     */
    public void updateDB(String value, ContentValues cv) {
        String whereStr = "mobile=?";
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.update(tableName, cv, whereStr, new String[] {
                value
            });
        } catch (Exception e) {
            LogPrinter.print("update:" + value + " exp:", e);
        }
    }

    private class UpdateThread extends Thread {
        ContentValues info;

        String mobile;

        /**
         * Stores references to cv and the mobile. The worker thread reads them later, so callers
         * must leave cv unchanged after calling update.
         */
        public void setData(ContentValues cv, String value) {
            info = cv;
            mobile = value;
        }

        @Override
        public void run() {
            updateDB(mobile, info);
        }
    }

    /**
     * Starts a new thread for each call and returns at once, so concurrent updates for the same
     * mobile may land in any order.
     */
    public void update(ContentValues info, String mobile) {
        UpdateThread thread = new UpdateThread();
        thread.setData(info, mobile);
        thread.start();
    }
}
