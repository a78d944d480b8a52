/*
 * Posts name/value pairs as a JSON body through xUtils HttpUtils and sorts each reply into success
 * or failure for one registered listener; it also offers a static connectivity check. send builds
 * the JSON with SendJsonUtil, adds a sessionId header and posts without blocking. The callback
 * then checks the body, parses it and calls the listener with the request URL, so one listener can
 * tell replies apart.
 */
package com.ralvaria.xinxiao.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;
import org.json.JSONTokener;

public class HttpUtil {

	private static final String TAG = "HttpUtil ";
	/**
	 * Only one listener is held. The callbacks read this field when the reply arrives, so a
	 * listener set after send but before the reply is the one that hears it.
	 */
	public HttpResponseListener onListener = null;

	public interface HttpResponseListener {
		public void onSuccess(String curUrl, String result);
		public void onFailure(String curUrl, int returnCode, String msg);
	}

	public void addHttpResponseListener(HttpResponseListener listener) {
		onListener = listener;
	}

	/**
	 * Posts the pairs as a JSON body and reports the result to the listener.
	 * @param paris
	 * @param sessionId
	 * @param url
	 */
	public void send(List<NameValuePair> paris, String sessionId, String url) {
		String postStr = SendJsonUtil.getJsonString(paris);
		LogPrinter.print(TAG + "send:" + postStr);

		// Copied into a final local because the anonymous callback can only capture final locals.
		final String curUrl = url;
		RequestParams params = new RequestParams();
		try {
			params.setHeader("sessionId", sessionId);
			params.setContentType("application/json");
			params.setBodyEntity(new StringEntity(postStr, "UTF-8"));
		} catch (Exception e) {
			LogPrinter.print(TAG + "send exception:", e);
		}

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				LogPrinter.print(TAG + "send onFailure:" + msg);
				// 4000 marks a transport failure. An empty body gives 4001 and an unparsable reply
				// gives 4002 below.
				if(onListener != null) { onListener.onFailure(curUrl, 4000, msg); };
			}

			@Override
			public void onSuccess(ResponseInfo<String> rspInfo) {
				LogPrinter.print("getReportId_http return>>" + rspInfo.result);
				if(!ValueCheck.isNotEmpty(rspInfo.result)) {
					LogPrinter.print(TAG + "send onSuccess, but response data is empty.");
					if(onListener != null) { onListener.onFailure(curUrl, 4001, "网络返回空数据"); };
					return;
				}
				
				try {
					JSONTokener jsonParser = new JSONTokener(rspInfo.result);
					JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
					// A reply that is not a JSON object, or one missing "code", throws and is
					// reported as 4002.
					int code = jsonObj.getInt("code");
					if(code == 0) {
						if(onListener != null) { onListener.onSuccess(curUrl, rspInfo.result); };
					} else {
						// The server's "error" value becomes returnCode. If it is absent, getInt
						// throws and the caller gets 4002 instead.
						int error = jsonObj.getInt("error");
						LogPrinter.print("HttpUtil return error data:" + error);
						if(onListener != null) { onListener.onFailure(curUrl, error, "网络返回失败"); };
					}
				} catch(Exception e) {
					LogPrinter.print(TAG + "send onSuccess, return json is error.", e);
					if(onListener != null) { onListener.onFailure(curUrl, 4002, "网络返回数据Json解析失败"); };
				}
			}
		});
	}
	
	public static boolean isNetworkAvailable(Context context) {
	    ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    if (cm != null) {
	        NetworkInfo info = cm.getActiveNetworkInfo();
	        // True only when an active network exists and reports both connected and the CONNECTED
	        // state; a null ConnectivityManager gives false.
	        if (info != null && info.isConnected() && info.getState() == NetworkInfo.State.CONNECTED) {
	            return true;
	        }
	    }
	    return false;
	}
}
