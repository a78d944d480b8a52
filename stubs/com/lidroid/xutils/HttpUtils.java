// Stand-in for the xUtils 2 HTTP client: real HTTP through HttpURLConnection, callbacks on the main thread.
package com.lidroid.xutils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

/**
 * Unlike xUtils, send returns no cancellable handler, starts a new thread for each call, never
 * calls onStart or onLoading, and always hands back the body as a UTF-8 String; a non-2xx status
 * fails with only a message, not a status code.
 */
public class HttpUtils {
	private static final int TIMEOUT = 15000;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public <T> void send(final HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<T> callBack) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final String body = execute(method, url, params);
					mainHandler.post(new Runnable() {
						@SuppressWarnings("unchecked")
						@Override
						public void run() {
							callBack.onSuccess(new ResponseInfo<T>((T) body));
						}
					});
				} catch (final HttpException e) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(e, e.getMessage());
						}
					});
				}
			}
		}).start();
	}

	private String execute(HttpMethod method, String url, RequestParams params) throws HttpException {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod(method.name());
			if (params != null) {
				for (Map.Entry<String, String> header : params.getHeaders().entrySet()) {
					conn.setRequestProperty(header.getKey(), header.getValue());
				}
				if (params.getContentType() != null) {
					conn.setRequestProperty("Content-Type", params.getContentType());
				}
				if (params.getBodyEntity() != null) {
					conn.setDoOutput(true);
					OutputStream out = conn.getOutputStream();
					params.getBodyEntity().writeTo(out);
					out.close();
				}
			}
			int status = conn.getResponseCode();
			if (status < 200 || status >= 300) {
				throw new HttpException(status + " " + conn.getResponseMessage());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			int n;
			while ((n = in.read(chunk)) > 0) {
				buf.write(chunk, 0, n);
			}
			in.close();
			return buf.toString("UTF-8");
		} catch (HttpException e) {
			throw e;
		} catch (Exception e) {
			throw new HttpException(String.valueOf(e));
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
