/*
 * Stores one profile row per mobile number in user_info and maps it to UserModel. find reads a
 * single profile. update passes a ContentValues change to a new UpdateThread that calls updateDB,
 * so the write happens off the caller's thread, finishes later and returns no result. The
 * constructor and find create the table through createTable when isTableExists() reports it
 * missing. onUpgrade drops and recreates the table, which deletes every stored profile.
 */
package com.ralvaria.xinxiao.db.user;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralvaria.xinxiao.db.DBBaseHelper;
import com.ralvaria.xinxiao.model.user.UserModel;
import com.ralvaria.xinxiao.util.LogPrinter;

public class DBUser extends DBBaseHelper {

    public DBUser(Context context) {
        super(context, "user_info");
        if (!isTableExists()) {
            createTable();
        }
    }

    public void onCreate(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ");
        sb.append(tableName);
        // mobile is the primary key, so each number has at most one profile and updateDB's
        // mobile=? matches at most one row.
        sb.append("(mobile VARCHAR(12) PRIMARY KEY, ");
        sb.append("nick VARCHAR(20), ");
        sb.append("sex INT NOT NULL, ");
        sb.append("birth VARCHAR(12) NOT NULL, ");
        sb.append("height INT  NOT NULL, ");
        sb.append("weight INT  NOT NULL, ");
        sb.append("history VARCHAR(40)  NOT NULL, ");
        sb.append("other VARCHAR(40), ");
        sb.append("provice VARCHAR(12), ");
        sb.append("city VARCHAR(12), ");
        sb.append("district VARCHAR(40), ");
        sb.append("address VARCHAR(128), ");
        sb.append("scancode VARCHAR(256), ");
        sb.append("icon VARCHAR(256))");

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
     * Looks up the profile for mobile and copies all fourteen columns into a new UserModel,
     * returning null when no row matches. There is no null check on mobile before it goes into the
     * selection arguments, so callers pass a non-null value.
     */
    public UserModel find(String mobile) {
        if (!isTableExists()) {
            createTable();
        }
        UserModel ret = null;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(tableName, null, "mobile=?", new String[] {
            mobile
        }, null, null, null);
        // A single moveToNext is enough because the primary key allows at most one matching row.
        if (cursor.moveToNext()) {
            if (ret == null) {
                ret = new UserModel();
            }
            String stringData = cursor.getString(cursor.getColumnIndex("mobile"));
            ret.setMobile(stringData);
            stringData = cursor.getString(cursor.getColumnIndex("nick"));
            ret.setNick(stringData);
            int intData = cursor.getInt(cursor.getColumnIndex("sex"));
            ret.setSex(intData);
            stringData = cursor.getString(cursor.getColumnIndex("birth"));
            ret.setBirth(stringData);
            intData = cursor.getInt(cursor.getColumnIndex("height"));
            ret.setHeight(intData);
            intData = cursor.getInt(cursor.getColumnIndex("weight"));
            ret.setWeight(intData);
            stringData = cursor.getString(cursor.getColumnIndex("history"));
            ret.setHistory(stringData);
            // From here on the columns are nullable in the schema, so these getString calls can
            // return null; sex, birth, height, weight and history are declared NOT NULL.
            stringData = cursor.getString(cursor.getColumnIndex("other"));
            ret.setOther(stringData);
            stringData = cursor.getString(cursor.getColumnIndex("provice"));
            ret.setProvice(stringData);
            stringData = cursor.getString(cursor.getColumnIndex("city"));
            ret.setCity(stringData);
            stringData = cursor.getString(cursor.getColumnIndex("district"));
            ret.setDistrict(stringData);
            stringData = cursor.getString(cursor.getColumnIndex("address"));
            ret.setAddress(stringData);
            stringData = cursor.getString(cursor.getColumnIndex("scancode"));
            ret.setScancode(stringData);
            stringData = cursor.getString(cursor.getColumnIndex("icon"));
            ret.setIcon(stringData);
        }
        cursor.close();
        return ret;
    }

    private void createTable() {
        SQLiteDatabase db = this.getWritableDatabase();
        onCreate(db);
    }

    /**
     * Applies cv to the row whose mobile equals value, on the calling thread. Any exception, such
     * as a column in cv that the table lacks, is caught and only logged, so the caller cannot tell
     * whether the row changed. An unknown mobile updates zero rows without error.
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

    /**
     * Carries updateDB's arguments to a worker thread. Each update call starts a new one, so two
     * quick updates to the same mobile have no guaranteed order.
     */
    private class UpdateThread extends Thread {
        ContentValues info;

        String mobile;

        /**
         * Stores references, not copies. Callers must not change cv after calling update, because
         * the thread reads it later.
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
     * The parameter order is ContentValues first, then the mobile, which is the reverse of
     * updateDB(value, cv). The method returns as soon as the thread has started.
     */
    public void update(ContentValues info, String value) {
        UpdateThread thread = new UpdateThread();
        thread.setData(info, value);
        thread.start();
    }
}
