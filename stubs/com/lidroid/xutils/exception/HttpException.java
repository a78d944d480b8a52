// Stand-in for the xUtils 2 HTTP client: a failed request.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
	private static final long serialVersionUID = 1L;

	public HttpException(String message) {
		super(message);
	}
}
