// Stand-in for the xUtils 2 HTTP client: the request methods.
package com.lidroid.xutils.http.client;

public class HttpRequest {
	public enum HttpMethod {
		GET, POST
	}
}
