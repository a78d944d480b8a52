// Stand-in for the xUtils 2 HTTP client: headers, content type and body of a request.
package com.lidroid.xutils.http;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.HttpEntity;

/**
 * Unlike xUtils, this offers no query-string or form body parameters.
 */
public class RequestParams {
	private final Map<String, String> headers = new LinkedHashMap<String, String>();
	private String contentType;
	private HttpEntity bodyEntity;

	public void setHeader(String name, String value) {
		headers.put(name, value);
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public void setBodyEntity(HttpEntity bodyEntity) {
		this.bodyEntity = bodyEntity;
	}

	public Map<String, String> getHeaders() {
		return headers;
	}

	public String getContentType() {
		return contentType;
	}

	public HttpEntity getBodyEntity() {
		return bodyEntity;
	}
}
