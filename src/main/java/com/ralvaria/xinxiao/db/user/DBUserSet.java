/*
 * Keeps one settings row per mobile in user_setting and maps it to UserSetModel. saveData hands a
 * ContentValues to a new SaveThread. That thread looks the mobile up with find and then calls
 * insert or update, both inherited. The result is an insert-or-update that completes after
 * saveData has returned. The constructor and find create the table through createTable when it is
 * missing, and onUpgrade drops and recreates it.
 */
package com.ralvaria.xinxiao.db.user;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralvaria.xinxiao.db.DBBaseHelper;
import com.ralvaria.xinxiao.model.user.UserSetModel;

public class DBUserSet  extends DBBaseHelper{

    public DBUserSet(Context context) {
        super(context, "user_setting");
        if(!isTableExists()){
            createTable();
        }
    }

    public void onCreate(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ");
        sb.append(tableName);
        // With mobile as primary key, find reads at most one row. A second insert for the same
        // mobile would fail on the key, which is why SaveThread checks with find first.
        sb.append("(mobile VARCHAR(12) PRIMARY KEY, ");
        sb.append("lightSwitch INT NOT NULL, ");
        sb.append("fontSize float NOT NULL, ");
        sb.append("urgentUser VARCHAR(20), ");
        sb.append("urgentPhone VARCHAR(20))");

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
     * Returns null when mobile is null or no settings row exists. Otherwise it fills every field,
     * with fontSize read as a float.
     */
    public UserSetModel find(String mobile) {
        if(mobile != null) {
            if(!isTableExists()){
                createTable();
            }
            UserSetModel ret = null;
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.query(
                    tableName, null, "mobile=?", new String[]{mobile},
                    null, null, null);
            if (cursor.moveToNext()) {
                if (ret == null) {
                    ret = new UserSetModel();
                }
                String stringData = cursor.getString(cursor.getColumnIndex("mobile"));
                ret.setMobile(stringData);
                int intData = cursor.getInt(cursor.getColumnIndex("lightSwitch"));
                ret.setLightSwitch(intData);
                float floatData = cursor.getFloat(cursor.getColumnIndex("fontSize"));
                ret.setFontSize(floatData);
                stringData = cursor.getString(cursor.getColumnIndex("urgentUser"));
                ret.setUrgentUser(stringData);
                stringData = cursor.getString(cursor.getColumnIndex("urgentPhone"));
                ret.setUrgentPhone(stringData);
            }
            cursor.close();
            return ret;
        }
        return null;
    }

    private void createTable() {
        SQLiteDatabase db = this.getWritableDatabase();
        onCreate(db);
    }

    /**
     * Runs one save off the caller's thread, using the ContentValues passed in through setData.
     */
    private class SaveThread extends Thread {
        ContentValues cv = null;

        public void setData(ContentValues data) {
            cv = data;
        }

        @Override
        public void run() {
            String mobile = null;
            try{
                // If cv has no mobile entry, cv.get returns null and toString throws. The empty
                // catch then leaves mobile null.
                mobile = cv.get("mobile").toString();
            }catch(Exception ex){
            }
            // find(null) returns null, so a cv without a mobile always goes to insert. An existing
            // row for the mobile is updated by mobile, and a new mobile is inserted.
            UserSetModel model = find(mobile);
            if(model == null){
                insert(cv);
            }else{
                if(mobile != null) {
                    update(mobile, cv);
                }
            }
        }
    }

    /**
     * Overrides DBBaseHelper's saveData. It returns immediately and reports no result, so failures
     * inside the thread are not seen by the caller.
     */
    @Override
    public void saveData(ContentValues data) {
        SaveThread thread = new SaveThread();
        thread.setData(data);
        thread.start();
    }
}
