// Stand-in for the app's backend server: HTTP on loopback, reached through the JVM's proxy setting.
package standin.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Answers the app's calls to its fixed hosts. A handler is registered under the path after
 * "/Services/" (e.g. "UserAndValidCodeService/LoginExt"), or for other paths under the path
 * after the leading "/" (e.g. "QRCode.ashx"); the host and port of the request are ignored.
 */
public class BackendServer {
	private static final String SERVICES = "/Services/";

	private final HttpServer http;
	private final File reportsDir;
	private final State state = new State();
	private final Map<String, Handler> handlers = new HashMap<String, Handler>();

	private BackendServer(HttpServer http, File reportsDir) {
		this.http = http;
		this.reportsDir = reportsDir;
	}

	/** Starts the stand-in on 127.0.0.1:port (0: any free port); reportsDir may be null. */
	public static BackendServer start(int port, File reportsDir) {
		HttpServer http;
		try {
			http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		} catch (IOException e) {
			throw new IllegalStateException("cannot listen on port " + port, e);
		}
		final BackendServer server = new BackendServer(http, reportsDir);
		AccountService.register(server);
		ReportService.register(server);
		UserService.register(server);
		FriendService.register(server);
		DoctorService.register(server);
		DeviceService.register(server);
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				server.serve(ex);
			}
		});
		http.start();
		return server;
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		DeviceService.stop(this);
		http.stop(0);
	}

	/** Points every http:// call of this JVM at this server. */
	public void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(getPort()));
	}

	public synchronized void register(String service, Handler h) {
		handlers.put(service, h);
	}

	public State state() {
		return state;
	}

	/** The last code the stand-in SMS gateway sent to this mobile, as its log shows it. */
	public String lastSmsCode(String mobile) {
		return state.lastSmsCode(mobile);
	}

	/** The folder of report documents, or null when none was given or it does not exist. */
	public File reportsDir() {
		return reportsDir != null && reportsDir.isDirectory() ? reportsDir : null;
	}

	/** {"code":0,"result":result} */
	public static JsonObject ok(JsonElement result) {
		JsonObject o = ok();
		o.add("result", result);
		return o;
	}

	/** {"code":0} */
	public static JsonObject ok() {
		JsonObject o = new JsonObject();
		o.addProperty("code", 0);
		return o;
	}

	/** {"code":1,"error":error} */
	public static JsonObject fail(int error) {
		JsonObject o = new JsonObject();
		o.addProperty("code", 1);
		o.addProperty("error", error);
		return o;
	}

	private void serve(HttpExchange ex) throws IOException {
		Response res;
		try {
			Request req = new Request(ex.getRequestMethod(), ex.getRequestURI(), ex.getRequestHeaders(),
					readAll(ex.getRequestBody()), state);
			String key = req.path.startsWith(SERVICES) ? req.path.substring(SERVICES.length()) : req.path.substring(1);
			Handler h;
			synchronized (this) {
				h = handlers.get(key);
			}
			if (h == null) {
				res = Response.json(404, fail(404));
			} else {
				res = Response.of(h.handle(req));
			}
			System.out.println(req.method + " " + req.path + " -> " + res.status);
		} catch (Exception e) {
			System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " -> 500 " + e);
			e.printStackTrace();
			res = Response.json(500, fail(500));
		}
		ex.getResponseHeaders().set("Content-Type", res.contentType);
		for (Map.Entry<String, String> h : res.headers.entrySet()) {
			ex.getResponseHeaders().set(h.getKey(), h.getValue());
		}
		ex.sendResponseHeaders(res.status, res.body.length == 0 ? -1 : res.body.length);
		OutputStream out = ex.getResponseBody();
		out.write(res.body);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		int n;
		while ((n = in.read(chunk)) > 0) {
			buf.write(chunk, 0, n);
		}
		return buf.toByteArray();
	}

	/**
	 * Arguments: port (0: any free port), reports folder (optional), list of boxes (optional, see
	 * DeviceService.loadBoxes). Prints the port and runs until killed.
	 */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		File reports = args.length > 1 ? new File(args[1]) : null;
		BackendServer server = start(port, reports);
		if (args.length > 2) {
			DeviceService.loadBoxes(server, new File(args[2]));
		}
		System.out.println("Backend stand-in listening on 127.0.0.1:" + server.getPort());
	}
}
