// Stand-in for the app's backend server: a reply with status, content type and headers.
package standin.server;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.JsonElement;

public class Response {
	public final int status;
	public final String contentType;
	public final byte[] body;
	public final Map<String, String> headers = new LinkedHashMap<String, String>();

	public Response(int status, String contentType, byte[] body) {
		this.status = status;
		this.contentType = contentType;
		this.body = body == null ? new byte[0] : body;
	}

	public static Response bytes(String contentType, byte[] body) {
		return new Response(200, contentType, body);
	}

	public static Response text(int status, String contentType, String body) {
		return new Response(status, contentType, body.getBytes(StandardCharsets.UTF_8));
	}

	public static Response json(int status, JsonElement json) {
		return text(status, "application/json; charset=utf-8", json.toString());
	}

	/** Adds a header (e.g. Location for a redirect) and returns this reply. */
	public Response header(String name, String value) {
		headers.put(name, value);
		return this;
	}

	/** Turns what a handler returned into a reply. */
	static Response of(Object result) {
		if (result == null) {
			return new Response(200, "text/plain; charset=utf-8", null);
		} else if (result instanceof Response) {
			return (Response) result;
		} else if (result instanceof JsonElement) {
			return json(200, (JsonElement) result);
		} else if (result instanceof byte[]) {
			return bytes("application/octet-stream", (byte[]) result);
		}
		return text(200, "text/plain; charset=utf-8", result.toString());
	}
}
