/*
 * Logging helpers that write at info level with the tag "my". Every path checks
 * S.AppService.ifDebug at call time, either directly or by passing through out(String), so nothing
 * is logged when the flag is false.
 */
package fay.frame.tools;

import android.util.Log;

import fay.frame.service.S;

/**
 * 一个调试输出的类，在发布时把 得值调为false,即可停止了所有的调试。
 */
public class Debug {

	public static void out(int msg) {
		if (S.AppService.ifDebug) {
			Log.i("my", ("" + msg));
		}
	}

	/**
	 * 输出调试信息
	 * 
	 * @param Class
	 *            调用的类
	 * @param msg
	 *            调试信息
	 */
	public static void out(Class Class, int msg) {
		out(Class.getName() + "|" + msg);
	}

	/**
	 * 输出调试信息
	 * 
	 * @param objectClass
	 *            调用的对象
	 * @param msg
	 *            调试信息
	 */
	public static void out(Object objectClass, Object msg) {
		if (S.AppService.ifDebug) {
			// Prefixes the message with the runtime class name of the first argument, giving text
			// such as "com.x.Foo====>message".
			out(objectClass.getClass().getName() + "====>" + msg.toString());
		}
	}

	public static void out(Object msg) {
		if (S.AppService.ifDebug) {
			if (msg == null) {
				msg = "null";
			}
			Log.i("my", "" + msg.toString());
		}
	}

	public static void out(String msg) {
		if (S.AppService.ifDebug) {
			if (msg == null) {
				msg = "null";
			}
			Log.i("my", msg);
		}
	}

	public static void out(String[] msg) {
		if (S.AppService.ifDebug) {
			int i = 0;
			for (String s : msg) {
				// Each element gets its index, for example {"a","b"} logs "array0: a" and "array1:
				// b".
				Log.i("my", "array" + i + ": " + s);
				i++;
			}
		}
	}

	public static void outErr(Object msg) {
		// Only adds a visible prefix; the output still goes through out(String) and its debug
		// check.
		out("■■■■■■■■■■" + msg);
	}
}
