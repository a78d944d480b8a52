// Stand-in for the app's backend server: the box binding endpoints and the relay's address.
package standin.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * BoxBindCodeInterfaceService(V1): CheckSN, QueryBoxMacStatus, BoxBindCodeInterface, EditBoxName,
 * BoxRemoveRequest; TcpService/GetBoxServerInfo. The boxes it knows come from a list (SN, MAC, and
 * whether the SN-MAC pairing is already known). A box's status for a user: 1 the pairing is not known
 * yet (its SN is needed), 2 free, 3 bound to this user, 4 bound to another. A bound box is the object
 * UserBoxQuery answers in State.Account.boxes. Errors: 2101 unknown SN, 2102 SN and MAC do not match,
 * 2103 already bound, 2005 the box is offline (remove), 2000-2003 for GetBoxServerInfo.
 */
public class DeviceService {
	/** One box of the list. */
	public static class Box {
		public final String sn;
		public final String mac;
		public boolean paired;
		public String owner = null;
		public boolean online = false;
		/** The live readings the relay serves for it, or null. */
		public File readings = null;

		Box(String sn, String mac, boolean paired) {
			this.sn = sn;
			this.mac = mac.toUpperCase();
			this.paired = paired;
		}
	}

	/** The area state: the list of boxes. */
	public static class Boxes {
		final List<Box> list = new ArrayList<Box>();
		Relay relay = null;
	}

	static void register(final BackendServer s) {
		final State state = s.state();

		s.register("BoxBindCodeInterfaceServiceV1/CheckSN", new Handler() {
			@Override
			public Object handle(Request req) {
				synchronized (state) {
					String me = req.session();
					if (me == null) {
						return BackendServer.fail(1);
					}
					Box box = bySn(state, req.field("deviceid"));
					if (box == null) {
						return BackendServer.fail(2101);
					}
					JsonObject result = new JsonObject();
					result.addProperty("status", status(box, me));
					if (box.paired) {
						result.addProperty("mac", box.mac);
					}
					return BackendServer.ok(result);
				}
			}
		});

		s.register("BoxBindCodeInterfaceServiceV1/QueryBoxMacStatus", new Handler() {
			@Override
			public Object handle(Request req) {
				synchronized (state) {
					String me = req.session();
					if (me == null) {
						return BackendServer.fail(1);
					}
					JsonArray result = new JsonArray();
					for (String mac : req.field("data").split(",")) {
						Box box = byMac(state, mac.trim());
						if (box == null) {
							continue;
						}
						JsonObject item = new JsonObject();
						item.addProperty("mac", box.mac);
						if (box.paired) {
							item.addProperty("sn", box.sn);
						}
						item.addProperty("status", status(box, me));
						result.add(item);
					}
					return BackendServer.ok(result);
				}
			}
		});

		s.register("BoxBindCodeInterfaceService/BoxBindCodeInterface", new Handler() {
			@Override
			public Object handle(Request req) {
				synchronized (state) {
					State.Account a = state.account(req.session());
					if (a == null) {
						return BackendServer.fail(1);
					}
					Box box = byMac(state, req.field("Mac"));
					String sn = req.field("scancode");
					if (box == null || (sn.length() > 0 && !sn.equals(box.sn)) || (sn.length() == 0 && !box.paired)) {
						return BackendServer.fail(2102);
					}
					if (box.owner != null || !a.boxes.isEmpty()) {
						return BackendServer.fail(2103);
					}
					box.paired = true;
					box.owner = a.mobile;
					JsonObject bound = new JsonObject();
					bound.addProperty("devicename", "心晓盒子");
					bound.addProperty("mac", box.mac);
					bound.addProperty("type", 1);
					a.boxes.add(bound);
					return BackendServer.ok();
				}
			}
		});

		s.register("BoxBindCodeInterfaceService/EditBoxName", new Handler() {
			@Override
			public Object handle(Request req) {
				synchronized (state) {
					State.Account a = state.account(req.session());
					if (a == null) {
						return BackendServer.fail(1);
					}
					if (a.boxes.isEmpty()) {
						return BackendServer.fail(2002);
					}
					a.boxes.get(0).addProperty("devicename", req.field("devicename"));
					return BackendServer.ok();
				}
			}
		});

		s.register("BoxBindCodeInterfaceService/BoxRemoveRequest", new Handler() {
			@Override
			public Object handle(Request req) {
				synchronized (state) {
					State.Account a = state.account(req.session());
					if (a == null) {
						return BackendServer.fail(1);
					}
					if (a.boxes.isEmpty()) {
						return BackendServer.fail(2002);
					}
					Box box = byMac(state, a.boxes.get(0).get("mac").getAsString());
					if (box != null && !box.online) {
						return BackendServer.fail(2005);
					}
					if (box != null) {
						box.owner = null;
						state.setBoxInitialised(box.mac, false);
					}
					a.boxes.clear();
					return BackendServer.ok();
				}
			}
		});

		s.register("TcpService/GetBoxServerInfo", new Handler() {
			@Override
			public Object handle(Request req) {
				Box box = null;
				synchronized (state) {
					if (req.session() == null) {
						return BackendServer.fail(1);
					}
					String mobile = req.field("mobile");
					if (mobile.length() == 0) {
						return BackendServer.fail(2000);
					}
					State.Account a = state.account(mobile);
					if (a == null) {
						return BackendServer.fail(2001);
					}
					if (a.boxes.isEmpty()) {
						return BackendServer.fail(2002);
					}
					box = byMac(state, a.boxes.get(0).get("mac").getAsString());
					if (box == null || !box.online) {
						return BackendServer.fail(2003);
					}
				}
				Relay relay = relay(s);
				JsonObject result = new JsonObject();
				result.addProperty("ip", "127.0.0.1");
				result.addProperty("port", relay.getPort());
				return BackendServer.ok(result);
			}
		});
	}

	/** The relay of this server, started on first use. */
	public static Relay relay(BackendServer s) {
		Boxes boxes = boxes(s.state());
		synchronized (boxes) {
			if (boxes.relay == null) {
				boxes.relay = Relay.start(s);
			}
			return boxes.relay;
		}
	}

	static void stop(BackendServer s) {
		Boxes boxes = boxes(s.state());
		synchronized (boxes) {
			if (boxes.relay != null) {
				boxes.relay.stop();
				boxes.relay = null;
			}
		}
	}

	static Boxes boxes(State state) {
		return state.area("device", Boxes.class);
	}

	/** Adds a box to the list the server knows; paired: its SN-MAC pairing is known already. */
	public static Box addBox(BackendServer s, String sn, String mac, boolean paired) {
		synchronized (s.state()) {
			Box box = new Box(sn, mac, paired);
			boxes(s.state()).list.add(box);
			return box;
		}
	}

	/** Binds a listed box to a user, as a finished binding leaves it. */
	public static void bind(BackendServer s, String mobile, String mac) {
		State state = s.state();
		synchronized (state) {
			Box box = byMac(state, mac);
			box.paired = true;
			box.owner = mobile;
			JsonObject bound = new JsonObject();
			bound.addProperty("devicename", "心晓盒子");
			bound.addProperty("mac", box.mac);
			bound.addProperty("type", 1);
			state.account(mobile).boxes.add(bound);
		}
	}

	/** The box reports itself online (on WiFi) or gone. */
	public static void setBoxOnline(BackendServer s, String mac, boolean online) {
		synchronized (s.state()) {
			Box box = byMac(s.state(), mac);
			if (box != null) {
				box.online = online;
			}
		}
	}

	/** Reads a list of boxes: one a line, "SN MAC [paired] [readings file]". */
	public static void loadBoxes(BackendServer s, File file) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
		try {
			String line;
			while ((line = in.readLine()) != null) {
				String[] parts = line.trim().split("\\s+");
				if (parts.length < 2 || parts[0].startsWith("#")) {
					continue;
				}
				Box box = addBox(s, parts[0], parts[1], parts.length < 3 || Boolean.parseBoolean(parts[2]));
				if (parts.length > 3) {
					box.readings = new File(file.getParentFile(), parts[3]);
				}
			}
		} finally {
			in.close();
		}
	}

	static Box bySn(State state, String sn) {
		for (Box box : boxes(state).list) {
			if (box.sn.equals(sn)) {
				return box;
			}
		}
		return null;
	}

	static Box byMac(State state, String mac) {
		for (Box box : boxes(state).list) {
			if (box.mac.equalsIgnoreCase(mac)) {
				return box;
			}
		}
		return null;
	}

	/** The box bound to a user, or null. */
	static Box boxOf(State state, String mobile) {
		State.Account a = state.account(mobile);
		if (a == null || a.boxes.isEmpty()) {
			return null;
		}
		return byMac(state, a.boxes.get(0).get("mac").getAsString());
	}

	private static int status(Box box, String me) {
		if (box.owner != null) {
			return box.owner.equals(me) ? 3 : 4;
		}
		return box.paired ? 2 : 1;
	}
}
