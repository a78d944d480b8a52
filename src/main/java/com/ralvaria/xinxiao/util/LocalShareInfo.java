/*
 * Reads and writes app settings in the private SharedPreferences file "uuid": session id, login
 * details, location, display toggles and hint texts. Getters swallow any exception and return
 * their default (null, 0 or "101"), so callers see an absent value rather than an error. Setters
 * write with commit, which writes synchronously. saveHintInfo fills the same file from an asset so
 * that getHintInfo can later look texts up by key.
 */
package com.ralvaria.xinxiao.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Iterator;

import org.json.JSONObject;

public class LocalShareInfo {
    
    public static String getSessionId(Context context) {
        String ret = null;
        try {
            SharedPreferences share = context.getSharedPreferences("uuid", Context.MODE_PRIVATE);
            // Null until a value is stored under "sessionid"; a read failure also gives null.
            ret = share.getString("sessionid", null);
        } catch(Exception e) {};
        return ret;
    }
    
    public static int getLightSwitch(Context context) {
        int ret = 0;
        try {
            SharedPreferences share = context.getSharedPreferences("uuid", Context.MODE_PRIVATE);
            ret = share.getInt("lightswitch", 0);
        } catch(Exception e) {};
        return ret;
    }
    
    public static int getInfoTxtValue(Context context) {
        int ret = 0;
        try {
            SharedPreferences share = context.getSharedPreferences("uuid", Context.MODE_PRIVATE);
            ret = share.getInt("infotxt", 0);
        } catch(Exception e) {};
        return ret;
    }
    
    public static void saveInfoTxtValue(int v, Context context) {
        SharedPreferences share = context.getSharedPreferences("uuid", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        // Unlike the other setters this one has no try block, so a failing call throws to the
        // caller; commit's boolean result is ignored.
        editor.putInt("infotxt", v);
        editor.commit();
    }
    
    public static int getDevInfoTxtShow(Context context) {
        int ret = 0;
        try {
            SharedPreferences share = context.getSharedPreferences("uuid", Context.MODE_PRIVATE);
            ret = share.getInt("devinfotxtshow", 0);
        } catch(Exception e) {};
        return ret;
    }
    
    public static int getMonitorInfoTxtShow(Context context) {
        int ret = 0;
        try {
            SharedPreferences share = context.getSharedPreferences("uuid", Context.MODE_PRIVATE);
            ret = share.getInt("moninfotxtshow", 0);
        } catch(Exception e) {};
        return ret;
    }
    
    public static void saveDevInfoTxtShow(Context context, int value) {
        try {
        SharedPreferences share = context.getSharedPreferences("uuid", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        // Any exception is swallowed, so a failed save is silent and the old value stays.
        editor.putInt("devinfotxtshow", value);
        editor.commit();
        } catch(Exception e) {};
    }
    
    public static void saveMonitorInfoTxtShow(Context context, int value) {
        try {
        SharedPreferences share = context.getSharedPreferences("uuid", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putInt("moninfotxtshow", value);
        editor.commit();
        } catch(Exception e) {};
    }
    
    public static String getInitInstall(Context context) {
        String ret = null;
        try {
            SharedPreferences share = context.getSharedPreferences("uuid", Context.MODE_PRIVATE);
            ret = share.getString("hasinstall", null);
        } catch(Exception e) {};
        return ret;
    }
    
    public static String getMobile(Context context) {
        String ret = null;
        try {
            SharedPreferences share = context.getSharedPreferences("uuid", Context.MODE_PRIVATE);
            ret = share.getString("phone", null);
        } catch(Exception e) {}
        return ret;
    }
    
    public static String getPassword(Context context) {
        String ret = null;
        try {
            SharedPreferences share = context.getSharedPreferences("uuid", Context.MODE_PRIVATE);
            ret = share.getString("psw", null);
        } catch(Exception e) {};
        return ret;
    }
    
    public static String getLongitude(Context context) {
        String ret = null;
        try {
            SharedPreferences share = context.getSharedPreferences("uuid", Context.MODE_PRIVATE);
            ret = share.getString("longitude", null);
        } catch(Exception e) {};
        return ret;
    }
    
    public static String getLatitude(Context context) {
        String ret = null;
        try {
            SharedPreferences share = context.getSharedPreferences("uuid", Context.MODE_PRIVATE);
            ret = share.getString("latitude", null);
        } catch(Exception e) {};
        return ret;
    }
    
    public static String getBluetoothMac(Context context) {
        String ret = null;
        try {
            SharedPreferences share = context.getSharedPreferences("uuid", Context.MODE_PRIVATE);
            ret = share.getString("bluetooth_mac", null);
            // A missing key gives null, so toUpperCase throws, the catch swallows it and null is
            // returned. A stored "aa:bb" comes back as "AA:BB".
            ret = ret.toUpperCase();
        } catch(Exception e) {};
        return ret;
    }
    
    public static String getNetworkType(Context context) {
        String ret = "101";
        try {
            SharedPreferences share = context.getSharedPreferences("uuid", Context.MODE_PRIVATE);
            // "101" is returned both when the key is absent and, through the initial value, when
            // reading fails; a stored value is upper-cased.
            ret = share.getString("networktype", "101");
            ret = ret.toUpperCase();
        } catch(Exception e) {};
        return ret;
    }
    
    public static String getHintInfo(Context context, String key) {
        String ret = null;
        try {
            SharedPreferences share = context.getSharedPreferences("uuid", Context.MODE_PRIVATE);
            // The key is chosen by the caller, so any entry in the file can be read here,
            // including the ones saveHintInfo wrote. A key that holds an int makes getString throw
            // ClassCastException, which is swallowed, and null is returned.
            ret = share.getString(key, null);
        } catch(Exception e) {};
        return ret;
    }
    
    /**
     * Stores the explanation texts and HRV alarm settings that ship in assets/hintinfo.json under
     * their keys, where getHintInfo reads them. An alarm setting is kept as its JSON text.
     */
    public static void saveHintInfo(Context context) {
        try {
            InputStream in = context.getAssets().open("hintinfo.json");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Copies the asset in 4 KB chunks until read returns -1, so the whole file is held in
            // memory before parsing.
            for (int n = in.read(buf); n > 0; n = in.read(buf)) {
                out.write(buf, 0, n);
            }
            in.close();
            // An invalid JSON file throws here, before any editor exists, so nothing is written.
            JSONObject hints = new JSONObject(out.toString("UTF-8"));
            SharedPreferences.Editor editor = context.getSharedPreferences("uuid", Context.MODE_PRIVATE).edit();
            Iterator<String> keys = hints.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // toString keeps a string value as it is and turns a nested object or a number
                // into its JSON text. For example, {"a":1} is stored as the string {"a":1}.
                editor.putString(key, hints.get(key).toString());
            }
            // All keys land in one commit, so a failure before this line discards every put.
            editor.commit();
        } catch(Exception e) {
            LogPrinter.print("saveHintInfo exception:", e);
        }
    }
}
