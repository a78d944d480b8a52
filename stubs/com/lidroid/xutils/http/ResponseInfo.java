// Stand-in for the xUtils 2 HTTP client: the answer handed to onSuccess.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
