// Stand-in for the app's backend server: one request as a handler sees it.
package standin.server;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;

public class Request {
	public final String method;
	/** The path, e.g. /Services/UserAndValidCodeService/LoginExt (the host of a proxied URI is dropped). */
	public final String path;
	public final Map<String, String> query = new LinkedHashMap<String, String>();
	public final byte[] body;
	private final Headers headers;
	private final State state;
	private JsonObject json;

	Request(String method, URI uri, Headers headers, byte[] body, State state) {
		this.method = method;
		this.path = uri.getPath() == null ? "/" : uri.getPath();
		this.headers = headers;
		this.body = body;
		this.state = state;
		String raw = uri.getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				if (pair.length() == 0) {
					continue;
				}
				int eq = pair.indexOf('=');
				query.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
			}
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	/** A request header (names are case-insensitive), or null. */
	public String header(String name) {
		return headers.getFirst(name);
	}

	public String bodyText() {
		return new String(body, StandardCharsets.UTF_8);
	}

	/** The body as a JSON object; an empty body gives an empty object. */
	public synchronized JsonObject json() {
		if (json == null) {
			String text = bodyText().trim();
			json = text.length() == 0 ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
		}
		return json;
	}

	/** A field of the JSON body as a string, or "" when it is missing or null. */
	public String field(String name) {
		JsonElement e = json().get(name);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	/** The mobile of the user whose sessionId header this request carries, or null. */
	public String session() {
		return state.mobileOf(header("sessionId"));
	}
}
