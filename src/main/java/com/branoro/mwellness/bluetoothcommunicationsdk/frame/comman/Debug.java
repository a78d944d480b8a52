/*
 * Logs messages at info level under the shared TAG, only while ifDebug is true. The overloads turn
 * ints, objects, class names and string arrays into text, and most of them pass that text to
 * out(String).
 */
package com.branoro.mwellness.bluetoothcommunicationsdk.frame.comman;

import android.util.Log;

/**
 * 调试工具
 */
public class Debug {
	
	//是否打开调试开关
	private static boolean ifDebug = true;
	
	public static String TAG = "ddd";
	/**
	 * 调试输入
	 * @param msg
	 */
	public static void out(int msg) {
		if (ifDebug){
			Log.i(TAG, String.valueOf(msg) );
		}
	}
	public static void out(Object msg) {
		if (ifDebug){
			if (null == msg){
				msg = "null";
			}
			Log.i(TAG, msg.toString());
		}
	}
	/**
	 * 调试输入
	 * @param objectClass
	 * @param msg
	 */
	public static void out(Object objectClass,Object msg) {
		// Logs the runtime class name of objectClass, not its value, then "====>" and msg. A null
		// msg throws NullPointerException from toString.
		if (ifDebug)
			out(objectClass.getClass().getName() +"====>"+msg.toString());
	}
	/**
	 * 调试输入
	 * @param msg
	 */
	public static void out(String msg) {
		if (ifDebug){
			if (null == msg){
				msg = "null";
			}
			Log.i(TAG, msg);
		}
	}
	/**
	 * 调试输入
	 * @param msg
	 */
	public static void out(String[] msg) {
		if (ifDebug){
			String[] array = msg;
			int i =0;
			
			// Logs each element on its own line with its index, e.g. {"a","b"} logs "array0: a"
			// and "array1: b".
			for(String item:array){
				Log.i(TAG, "array"+i+": "+item);
				i++;
			}
		}
	}
	
	/**
	 * 调试输入错误
	 * @param msg
	 */
	public static void outErr(Object msg) {
		// Goes through out(String), so ifDebug silences it too.
		out("■■■■■■■■■■"+msg);
	}


	public static void out(Class clazz,int msg) {
		out(clazz.getName() + "|"+msg);
	}
}
