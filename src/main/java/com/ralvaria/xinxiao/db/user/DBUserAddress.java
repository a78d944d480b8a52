/*
 * Holds a user's delivery addresses in user_address, with any number of rows per mobile, and reads
 * them back as a list of UserAddressModel. Each row gets an autoincrement _id and also carries sn
 * and a defaultAddr flag as integers. The constructor and find create the table through
 * createTable when isTableExists() reports it missing. onUpgrade drops and recreates the table,
 * deleting every address. No method here writes rows.
 */
package com.ralvaria.xinxiao.db.user;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralvaria.xinxiao.db.DBBaseHelper;
import com.ralvaria.xinxiao.model.user.UserAddressModel;

import java.util.ArrayList;
import java.util.List;

public class DBUserAddress extends DBBaseHelper {

    public DBUserAddress(Context context) {
        super(context, "user_address");
        if (!isTableExists()) {
            createTable();
        }
    }

    public void onCreate(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ");
        sb.append(tableName);
        // _id is the only unique key. The schema itself does not stop duplicate addresses for one
        // mobile or several rows flagged defaultAddr, so which row is the default depends on
        // whoever writes the rows.
        sb.append("(_id INTEGER PRIMARY KEY autoincrement, ");
        sb.append("sn  INTEGER      NOT NULL, ");
        sb.append("mobile VARCHAR(12)  NOT NULL, ");
        sb.append("name   VARCHAR(20)  NOT NULL, ");
        sb.append("phone  VARCHAR(12)  NOT NULL, ");
        sb.append("province VARCHAR(64) NOT NULL, ");//省
        sb.append("city   VARCHAR(64)   NOT NULL, ");//市
        sb.append("area   VARCHAR(64)   NOT NULL, ");//区县
        sb.append("addr   VARCHAR(128)  NOT NULL, ");
        sb.append("defaultAddr  INT     NOT NULL)");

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
     * Collects every address for the mobile in value, in the order the query returns them because
     * there is no ORDER BY. Each row's columns, including _id and sn, are copied into a
     * UserAddressModel. It returns null when value is null or the mobile has no address, never an
     * empty list.
     */
    public List<UserAddressModel> find(String value) {
        if (value != null) {
            if (!isTableExists()) {
                createTable();
            }
            List<UserAddressModel> ret = null;
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.query(tableName, null, "mobile=?", new String[] {
                value
            }, null, null, null);
            while (cursor.moveToNext()) {
                // The list is created only on the first row, so a mobile with no addresses gives
                // null.
                if (ret == null) {
                    ret = new ArrayList<UserAddressModel>();
                }
                UserAddressModel info = new UserAddressModel();
                String stringData = cursor.getString(cursor.getColumnIndex("mobile"));
                info.setMobile(stringData);
                stringData = cursor.getString(cursor.getColumnIndex("name"));
                info.setName(stringData);
                stringData = cursor.getString(cursor.getColumnIndex("phone"));
                info.setPhone(stringData);
                stringData = cursor.getString(cursor.getColumnIndex("province"));
                info.setProvince(stringData);
                stringData = cursor.getString(cursor.getColumnIndex("city"));
                info.setCity(stringData);
                stringData = cursor.getString(cursor.getColumnIndex("area"));
                info.setArea(stringData);
                stringData = cursor.getString(cursor.getColumnIndex("addr"));
                info.setAddr(stringData);
                int intData = cursor.getInt(cursor.getColumnIndex("defaultAddr"));
                info.setDefaultAddr(intData);
                intData = cursor.getInt(cursor.getColumnIndex("sn"));
                info.setSn(intData);
                intData = cursor.getInt(cursor.getColumnIndex("_id"));
                info.set_id(intData);
                ret.add(info);
            }
            cursor.close();
            return ret;
        }
        return null;
    }

    /**
     * Runs onCreate's CREATE TABLE, which has no IF NOT EXISTS, so it is only called after
     * isTableExists() has returned false.
     */
    private void createTable() {
        SQLiteDatabase db = this.getWritableDatabase();
        onCreate(db);
    }
}
