// Stand-in for the relay server that carries a box's live values to a friend's app (TCP on loopback).
package standin.server;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Frames both ways: byte 0x00, 4-byte little-endian (payload length + 1), UTF-8 JSON, byte 0xFF.
 * tcp_login ({"data":{"loginId","password"}}, checked against the account's MD5 password) answers
 * {"cmdId":"tcp_login","data":{"status":1|0,"sessionId"}}; tcp_getdata of a logged-in client answers the
 * next line of the watched user's box readings ("status pluse breath bodyMove") as
 * {"cmdId":"tcp_getdata","data":{...}}; the relay sends {"cmdId":"tcp_ka"} heartbeats and takes the
 * client's "heart" answers. Frames go out one at a time, a little apart (the app reads one frame a read).
 */
public class Relay {
	private static final int HEARTBEAT = 10000;
	private static final int GAP = 50;

	private final ServerSocket server;
	private final State state;
	private final List<Socket> clients = new ArrayList<Socket>();
	private volatile boolean running = true;
	/** Messages the relay took, in order (for a reader of its log). */
	public final List<JsonObject> received = new ArrayList<JsonObject>();

	private Relay(ServerSocket server, State state) {
		this.server = server;
		this.state = state;
	}

	static Relay start(BackendServer s) {
		try {
			final Relay relay = new Relay(new ServerSocket(0, 10, InetAddress.getLoopbackAddress()), s.state());
			Thread accept = new Thread(new Runnable() {
				@Override
				public void run() {
					relay.acceptLoop();
				}
			}, "relay-accept");
			accept.setDaemon(true);
			accept.start();
			return relay;
		} catch (IOException e) {
			throw new IllegalStateException("relay cannot listen", e);
		}
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void stop() {
		running = false;
		try {
			server.close();
		} catch (IOException e) {
		}
		dropClients();
	}

	/** Closes every client connection (as when the relay restarts). */
	public void dropClients() {
		synchronized (clients) {
			for (Socket c : clients) {
				try {
					c.close();
				} catch (IOException e) {
				}
			}
			clients.clear();
		}
	}

	private void acceptLoop() {
		while (running) {
			try {
				final Socket client = server.accept();
				synchronized (clients) {
					clients.add(client);
				}
				Thread t = new Thread(new Runnable() {
					@Override
					public void run() {
						serve(client);
					}
				}, "relay-client");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	/** One client: its session, the watched box's next reading, a heartbeat now and then. */
	private void serve(final Socket client) {
		String session = null;
		int next = 0;
		long lastBeat = System.currentTimeMillis();
		try {
			client.setSoTimeout(1000);
			InputStream in = client.getInputStream();
			OutputStream out = client.getOutputStream();
			while (running && !client.isClosed()) {
				JsonObject msg;
				try {
					msg = readFrame(in);
				} catch (java.net.SocketTimeoutException e) {
					msg = null;
				}
				if (System.currentTimeMillis() - lastBeat > HEARTBEAT) {
					lastBeat = System.currentTimeMillis();
					JsonObject ka = new JsonObject();
					ka.addProperty("cmdId", "tcp_ka");
					writeFrame(out, ka);
				}
				if (msg == null) {
					continue;
				}
				synchronized (received) {
					received.add(msg);
				}
				String cmdId = msg.has("cmdId") ? msg.get("cmdId").getAsString() : "";
				if ("tcp_login".equals(cmdId)) {
					JsonObject data = msg.getAsJsonObject("data");
					boolean ok = false;
					synchronized (state) {
						State.Account a = state.account(data.get("loginId").getAsString());
						ok = a != null && a.psw.equalsIgnoreCase(data.get("password").getAsString());
					}
					session = ok ? UUID.randomUUID().toString().replace("-", "") : null;
					JsonObject reply = new JsonObject();
					reply.addProperty("cmdId", "tcp_login");
					JsonObject rd = new JsonObject();
					rd.addProperty("status", ok ? 1 : 0);
					if (ok) {
						rd.addProperty("sessionId", session);
					}
					reply.add("data", rd);
					writeFrame(out, reply);
				} else if ("tcp_getdata".equals(cmdId)) {
					if (session == null || !msg.has("sessionId") || !session.equals(msg.get("sessionId").getAsString())) {
						continue;
					}
					String mobile = msg.getAsJsonObject("data").get("mobile").getAsString();
					int[] reading = reading(mobile, next++);
					if (reading == null) {
						continue;
					}
					JsonObject reply = new JsonObject();
					reply.addProperty("cmdId", "tcp_getdata");
					JsonObject rd = new JsonObject();
					rd.addProperty("status", reading[0]);
					rd.addProperty("pluse", reading[1]);
					rd.addProperty("breath", reading[2]);
					rd.addProperty("bodyMove", reading[3]);
					reply.add("data", rd);
					writeFrame(out, reply);
				}
			}
		} catch (IOException e) {
			// the client went away
		} finally {
			try {
				client.close();
			} catch (IOException e) {
			}
		}
	}

	/** The n-th reading (cycling) of the user's box, or null when the box is offline or has none. */
	private int[] reading(String mobile, int n) {
		File file;
		synchronized (state) {
			DeviceService.Box box = DeviceService.boxOf(state, mobile);
			if (box == null || !box.online || box.readings == null) {
				return null;
			}
			file = box.readings;
		}
		List<int[]> lines = new ArrayList<int[]>();
		try {
			BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
			try {
				String line;
				while ((line = r.readLine()) != null) {
					String[] p = line.trim().split("\\s+");
					if (p.length == 4 && !p[0].startsWith("#")) {
						lines.add(new int[] { Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]),
								Integer.parseInt(p[3]) });
					}
				}
			} finally {
				r.close();
			}
		} catch (IOException e) {
			return null;
		}
		return lines.isEmpty() ? null : lines.get(n % lines.size());
	}

	/** Reads one frame; null at a frame it cannot take. Throws at the end of the stream. */
	static JsonObject readFrame(InputStream in) throws IOException {
		int b;
		do {
			b = in.read();
			if (b < 0) {
				throw new IOException("closed");
			}
		} while (b != 0);
		int len = 0;
		for (int i = 0; i < 4; i++) {
			int v = in.read();
			if (v < 0) {
				throw new IOException("closed");
			}
			len |= v << (8 * i);
		}
		ByteArrayOutputStream payload = new ByteArrayOutputStream();
		for (int i = 0; i < len - 1; i++) {
			int v = in.read();
			if (v < 0) {
				throw new IOException("closed");
			}
			payload.write(v);
		}
		if (in.read() != 0xFF) {
			return null;
		}
		try {
			return JsonParser.parseString(new String(payload.toByteArray(), StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** A frame of the JSON; padded with spaces so that no byte of its length field is 0xFF. */
	static byte[] frame(JsonObject json) {
		String text = json.toString();
		byte[] body = text.getBytes(StandardCharsets.UTF_8);
		while (hasFF(body.length + 1)) {
			text = text + " ";
			body = text.getBytes(StandardCharsets.UTF_8);
		}
		int n = body.length + 1;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0);
		out.write(n & 0xFF);
		out.write((n >> 8) & 0xFF);
		out.write((n >> 16) & 0xFF);
		out.write((n >> 24) & 0xFF);
		out.write(body, 0, body.length);
		out.write(0xFF);
		return out.toByteArray();
	}

	private static boolean hasFF(int n) {
		for (int i = 0; i < 4; i++) {
			if (((n >> (8 * i)) & 0xFF) == 0xFF) {
				return true;
			}
		}
		return false;
	}

	private static void writeFrame(OutputStream out, JsonObject json) throws IOException {
		synchronized (out) {
			out.write(frame(json));
			out.flush();
			try {
				Thread.sleep(GAP);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}
}
