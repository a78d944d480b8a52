/*
 * Unwraps server JSON replies and builds request parameter maps. getParams(url) creates a map with
 * is4App=Y and, in debug mode, stores that same map in the static debugMap under the url. getData
 * later looks up that entry to print the request next to the response, then returns the inner
 * "resultMap" object only for a good reply, or null otherwise.
 */
package fay.frame.fast;

import fay.frame.fast.callback.AjaxStatus;
import fay.frame.service.S;
import fay.frame.tools.Debug;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FHelper {

	/**
	 * Copied once when the class initializes, so a later change to S.AppService.ifDebug does not
	 * affect this class.
	 */
	public static boolean ifDebug = S.AppService.ifDebug;
	public final static HashMap<String, HashMap<String, String>> debugMap = new HashMap<String, HashMap<String, String>>();

	public static JSONObject getData(String url, JSONObject json, AjaxStatus status) {
		if (ifDebug) {
			Debug.out("______________________________________________________________");
			Debug.out(url);
			Debug.out(String.valueOf(debugMap.get(url)));
			Debug.out(status.getCode());
			Debug.out(json);
		}

		JSONObject resultMap = null;

		if (status.getCode() == 200) {
			try {
				resultMap = json.getJSONObject("resultMap");

				// An AICODE of 0 or less counts as failure. A reply missing "resultMap" or
				// "AICODE" throws JSONException, which is caught below, so both cases yield null.
				if (resultMap.getInt("AICODE") < 1) {
					resultMap = null;
				}
			} catch (JSONException e) {
				resultMap = null;
				Debug.out("ERR: 数据解析错误");
				Debug.out(e);
			}

		} else if (ifDebug) {
			Debug.out("ERR: COCOFrame框架解析异常 " + status.getCode());
		}

		return resultMap;
	}

	public static HashMap<String, String> getParams() {
		return getParams(null);
	}

	/**
	 * @param url
	 *            增加url，在debug的时候可以直接查看url全路径，方便调试，没有添加参数作用
	 */
	public static HashMap<String, String> getParams(String url) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("is4App", "Y");

		if (ifDebug) {
			// Stores the same map object, so parameters the caller adds afterwards still show when
			// getData prints it. The no-argument overload stores it under a null key, and a
			// repeated url replaces the older entry.
			debugMap.put(url, params);
		}
		return params;
	}

}
