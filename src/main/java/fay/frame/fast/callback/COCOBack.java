/*
 * JSON callback that hands the whole response body to cocoBack when the HTTP status is 200 and
 * null otherwise, so subclasses only check for null. getParams(url) records each request map in
 * the static debugMap, and in debug mode getData prints it as a query string that can be pasted
 * after the url.
 */
package fay.frame.fast.callback;

import fay.frame.service.S;
import fay.frame.tools.Debug;

import java.util.HashMap;

import org.json.JSONObject;

public abstract class COCOBack extends AjaxCallback<JSONObject> {

	public static boolean ifDebug = S.AppService.ifDebug;
	public final static HashMap<String, HashMap<String, String>> debugMap = new HashMap<String, HashMap<String, String>>();

	public static JSONObject getData(String url, JSONObject json, AjaxStatus status) {
		if (ifDebug) {
			Debug.out("______________________________________________________________");
			HashMap<String, String> debugParams = debugMap.get(url);
			String pagramStr = debugParams == null ? "" : debugParams.toString();
			// Turns the map's toString into a query string, for example {is4App=Y, page=2} becomes
			// ?is4App=Y&page=2. Parameter order follows HashMap iteration order.
			pagramStr = pagramStr.replace("{", "?").replace("}", "").replace(" ", "").replace(",", "&");
			Debug.out(url + pagramStr);// 可直接复制到浏览器调试
			Debug.out(String.valueOf(debugParams));// 获取传递参数
			Debug.out(status.getCode());
			Debug.out(json);
		}

		JSONObject resultMap = null;

		if (status.getCode() == 200) {
			resultMap = json;
		} else if (ifDebug) {
			Debug.outErr(status.getCode());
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
			debugMap.put(url, params);
		}
		return params;
	}

	@Override
	public void callback(String url, JSONObject json, AjaxStatus status) {
		cocoBack(getData(url, json, status));
	}

	public abstract void cocoBack(JSONObject json);// 只管成功，不管失败，失败时json为null
}
