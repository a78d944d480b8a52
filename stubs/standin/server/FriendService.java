// Stand-in for the app's backend server: follows, fans, follow/fan requests, remarks, the emergency contact among the fans, visit history and QR codes.
package standin.server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * FriendRingFen: a follow exists only after the followed side accepts a request (FriendSendWatch and
 * SelTwoCode ask to follow, FriendRequestFans invites to be a fan). Errors: 1 no valid session,
 * 1005 no such user, 1013 the special follow of a user without a box and with one follow cannot be
 * cleared, 2004 the user to follow has no box bound, 2005 no such follow or request, 2006 oneself.
 * QRCode.ashx answers a PNG of a QR code holding {@link #QR_TEXT} + the user's mobile.
 */
public class FriendService {
	/** The text in a user's QR code before the mobile. */
	public static final String QR_TEXT = "http://www.sleepshare.example/follow?id=";

	/** One follow: follower sees followed's reports. */
	public static class Follow {
		public final String follower;
		public final String followed;
		/** The follower's remark for the followed user. */
		public String remark = "";
		/** The followed user's remark for this fan. */
		public String fanRemark = "";
		public int special = 0;

		public Follow(String follower, String followed) {
			this.follower = follower;
			this.followed = followed;
		}
	}

	/** A request waiting for the answer of "to": type 0 "from" asks to follow "to", type 1 "from" invites "to" to be a fan. */
	public static class FollowRequest {
		public final String reqid;
		public final String from;
		public final String to;
		public final int type;
		public final String message;
		/** The sender's remark for the other side. */
		public final String nickname;
		public int isauth = 0;

		public FollowRequest(String reqid, String from, String to, int type, String message, String nickname) {
			this.reqid = reqid;
			this.from = from;
			this.to = to;
			this.type = type;
			this.message = message;
			this.nickname = nickname;
		}
	}

	/** The state of this area. */
	public static class Friends {
		public final List<Follow> follows = new ArrayList<Follow>();
		public final List<FollowRequest> requests = new ArrayList<FollowRequest>();
		public int nextReqid = 1;

		public Follow follow(String follower, String followed) {
			for (Follow f : follows) {
				if (f.follower.equals(follower) && f.followed.equals(followed)) {
					return f;
				}
			}
			return null;
		}
	}

	/** The user whose reports the Report tab shows after a login: the special follow of mobile, or null. */
	static State.Account specialOf(State state, String mobile) {
		synchronized (state) {
			for (Follow f : state.area("friends", Friends.class).follows) {
				if (f.follower.equals(mobile) && f.special > 0) {
					return state.account(f.followed);
				}
			}
			return null;
		}
	}

	static void register(final BackendServer s) {
		final State state = s.state();
		final Friends friends = state.area("friends", Friends.class);

		s.register("FriendRingFen/FriendSelWatch", new Handler() {
			@Override
			public Object handle(Request req) {
				String me = req.session();
				if (me == null) {
					return BackendServer.fail(1);
				}
				JsonArray list = new JsonArray();
				synchronized (state) {
					for (Follow f : friends.follows) {
						if (f.follower.equals(me)) {
							list.add(row(state, f.followed, f.remark, f.special, 0));
						}
					}
				}
				return BackendServer.ok(list);
			}
		});

		s.register("FriendRingFen/FriendRingFenSelectService", new Handler() {
			@Override
			public Object handle(Request req) {
				String me = req.session();
				if (me == null) {
					return BackendServer.fail(1);
				}
				JsonArray list = new JsonArray();
				synchronized (state) {
					String[] contact = UserService.area(state).contacts.get(me);
					for (Follow f : friends.follows) {
						if (f.followed.equals(me)) {
							boolean urgent = contact != null && f.follower.equals(contact[1]);
							list.add(row(state, f.follower, f.fanRemark, 0, urgent ? 1 : 0));
						}
					}
				}
				return BackendServer.ok(list);
			}
		});

		s.register("FriendRingFen/CancelFocus", new Handler() {
			@Override
			public Object handle(Request req) {
				String me = req.session();
				if (me == null) {
					return BackendServer.fail(1);
				}
				synchronized (state) {
					Follow f = friends.follow(me, req.field("mobile"));
					if (f == null) {
						return BackendServer.fail(2005);
					}
					friends.follows.remove(f);
					return BackendServer.ok();
				}
			}
		});

		s.register("FriendRingFen/FriendDeleteFans", new Handler() {
			@Override
			public Object handle(Request req) {
				String me = req.session();
				if (me == null) {
					return BackendServer.fail(1);
				}
				synchronized (state) {
					Follow f = friends.follow(req.field("mobile"), me);
					if (f == null) {
						return BackendServer.fail(2005);
					}
					friends.follows.remove(f);
					String[] contact = UserService.area(state).contacts.get(me);
					if (contact != null && f.follower.equals(contact[1])) {
						UserService.area(state).contacts.remove(me);
					}
					return BackendServer.ok();
				}
			}
		});

		s.register("FriendRingFen/FriendSetIsSpecialReq", new Handler() {
			@Override
			public Object handle(Request req) {
				String me = req.session();
				if (me == null) {
					return BackendServer.fail(1);
				}
				boolean on = !"0".equals(req.field("special"));
				synchronized (state) {
					Follow f = friends.follow(me, req.field("mobile"));
					if (f == null) {
						return BackendServer.fail(2005);
					}
					int mine = 0;
					for (Follow other : friends.follows) {
						if (other.follower.equals(me)) {
							mine++;
						}
					}
					if (!on && mine == 1 && state.account(me).boxes.isEmpty()) {
						return BackendServer.fail(1013);
					}
					// one special follow at a time: the Report tab shows that user's reports
					for (Follow other : friends.follows) {
						if (other.follower.equals(me)) {
							other.special = 0;
						}
					}
					f.special = on ? 1 : 0;
					return BackendServer.ok();
				}
			}
		});

		s.register("FriendRingFen/AlterNick", new Handler() {
			@Override
			public Object handle(Request req) {
				String me = req.session();
				if (me == null) {
					return BackendServer.fail(1);
				}
				String peer = req.field("mobile");
				boolean fan = "1".equals(req.field("type"));
				synchronized (state) {
					Follow f = fan ? friends.follow(peer, me) : friends.follow(me, peer);
					if (f == null) {
						return BackendServer.fail(2005);
					}
					if (fan) {
						f.fanRemark = req.field("nick");
					} else {
						f.remark = req.field("nick");
					}
					return okNoError();
				}
			}
		});

		Handler askToFollow = new Handler() {
			@Override
			public Object handle(Request req) {
				return newRequest(state, friends, req, 0);
			}
		};
		s.register("FriendRingFen/FriendSendWatch", askToFollow);
		s.register("FriendRingFen/SelTwoCode", askToFollow);

		s.register("FriendRingFen/FriendRequestFans", new Handler() {
			@Override
			public Object handle(Request req) {
				return newRequest(state, friends, req, 1);
			}
		});

		s.register("FriendRingFen/FriendSelectHistory", new Handler() {
			@Override
			public Object handle(Request req) {
				String me = req.session();
				if (me == null) {
					return BackendServer.fail(1);
				}
				JsonArray list = new JsonArray();
				synchronized (state) {
					for (FollowRequest r : friends.requests) {
						if (r.to.equals(me)) {
							JsonObject o = new JsonObject();
							o.addProperty("reqid", r.reqid);
							o.addProperty("mobile", r.from);
							o.addProperty("type", r.type);
							o.addProperty("name", ReportService.nameOf(state, r.from));
							o.addProperty("message", r.message);
							o.addProperty("isauth", r.isauth);
							list.add(o);
						}
					}
				}
				return BackendServer.ok(list);
			}
		});

		s.register("FriendRingFen/FriendFansReqHandle", new Handler() {
			@Override
			public Object handle(Request req) {
				String me = req.session();
				if (me == null) {
					return BackendServer.fail(1);
				}
				synchronized (state) {
					FollowRequest r = requestOf(friends, req, me);
					if (r == null) {
						return BackendServer.fail(2005);
					}
					if (r.isauth == 0) {
						r.isauth = 1;
						// type 0: the sender follows me; type 1: I become the sender's fan
						String follower = r.type == 0 ? r.from : me;
						String followed = r.type == 0 ? me : r.from;
						Follow f = friends.follow(follower, followed);
						if (f == null) {
							f = new Follow(follower, followed);
							friends.follows.add(f);
						}
						if (r.type == 0) {
							f.remark = r.nickname;
						} else {
							f.fanRemark = r.nickname;
						}
					}
					return BackendServer.ok();
				}
			}
		});

		s.register("FriendRingFen/FriendDelWatch", new Handler() {
			@Override
			public Object handle(Request req) {
				String me = req.session();
				if (me == null) {
					return BackendServer.fail(1);
				}
				synchronized (state) {
					FollowRequest r = requestOf(friends, req, me);
					if (r == null) {
						return BackendServer.fail(2005);
					}
					friends.requests.remove(r);
					return BackendServer.ok();
				}
			}
		});

		s.register("HealthRep/GetHealthRepHistory", new Handler() {
			@Override
			public Object handle(Request req) {
				String me = req.session();
				if (me == null) {
					return BackendServer.fail(1);
				}
				long latest = req.field("latest").length() == 0 ? 0 : Long.parseLong(req.field("latest"));
				ReportService.Reports reports = state.area("reports", ReportService.Reports.class);
				List<JsonObject> found = new ArrayList<JsonObject>();
				synchronized (state) {
					for (JsonObject v : reports.visits) {
						String visitor = v.get("visitor").getAsString();
						if (me.equals(v.get("who").getAsString()) && !me.equals(visitor)
								&& v.get("out").getAsLong() >= latest) {
							JsonObject o = new JsonObject();
							o.addProperty("time", v.get("out").getAsLong());
							o.addProperty("visitor", ReportService.nameOf(state, visitor));
							o.addProperty("mobile", visitor);
							o.addProperty("avatar", iconOf(state, visitor));
							o.addProperty("rtype", rtypeOf(v.get("pid").getAsString()));
							o.addProperty("rtime", v.get("in").getAsLong());
							found.add(o);
						}
					}
				}
				Collections.sort(found, new Comparator<JsonObject>() {
					@Override
					public int compare(JsonObject a, JsonObject b) {
						return Long.compare(b.get("time").getAsLong(), a.get("time").getAsLong());
					}
				});
				JsonArray list = new JsonArray();
				for (JsonObject o : found) {
					list.add(o);
				}
				return BackendServer.ok(list);
			}
		});

		s.register("QRCode.ashx", new Handler() {
			@Override
			public Object handle(Request req) throws Exception {
				String id = req.query.containsKey("id") ? req.query.get("id") : "";
				int size = req.query.containsKey("size") ? Integer.parseInt(req.query.get("size")) : 4;
				if (state.account(id) == null) {
					return Response.json(404, BackendServer.fail(1005));
				}
				return Response.bytes("image/png", qrPng(QR_TEXT + id, size));
			}
		});
	}

	/** The PNG of a QR code of text, each module size pixels, with a quiet zone of four modules. */
	static byte[] qrPng(String text, int size) throws Exception {
		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(EncodeHintType.MARGIN, 4);
		BitMatrix modules = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 0, 0, hints);
		int n = modules.getWidth();
		BufferedImage img = new BufferedImage(n * size, n * size, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < n * size; y++) {
			for (int x = 0; x < n * size; x++) {
				img.setRGB(x, y, modules.get(x / size, y / size) ? 0x000000 : 0xFFFFFF);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** A follow or fan row as FriendSelWatch and FriendRingFenSelectService answer it. */
	private static JsonObject row(State state, String mobile, String remark, int special, int emergency) {
		JsonObject o = new JsonObject();
		o.addProperty("mobile", mobile);
		// the remark given, else the user's own name (the app reads it as the name to show and to store)
		o.addProperty("name", remark.length() > 0 ? remark : ReportService.nameOf(state, mobile));
		o.addProperty("nickname", ReportService.nameOf(state, mobile));
		o.addProperty("avatar", iconOf(state, mobile));
		o.addProperty("special", special);
		o.addProperty("emergency", emergency);
		return o;
	}

	private static String iconOf(State state, String mobile) {
		State.Account a = state.account(mobile);
		return a == null || !a.profile.has("icon") ? "" : a.profile.get("icon").getAsString();
	}

	private static String rtypeOf(String pid) {
		if ("2001".equals(pid)) {
			return "single";
		} else if ("3001".equals(pid)) {
			return "week";
		} else if ("1002".equals(pid) || "1003".equals(pid)) {
			return "realtime";
		}
		return "latest";
	}

	/** Some callers read "error" on success too. */
	private static JsonObject okNoError() {
		JsonObject o = BackendServer.ok();
		o.addProperty("error", 0);
		return o;
	}

	private static Object newRequest(State state, Friends friends, Request req, int type) {
		String me = req.session();
		if (me == null) {
			return BackendServer.fail(1);
		}
		String peer = req.field("mobile");
		synchronized (state) {
			State.Account a = state.account(peer);
			if (a == null) {
				return BackendServer.fail(1005);
			}
			if (peer.equals(me)) {
				return BackendServer.fail(2006);
			}
			if (type == 0 && a.boxes.isEmpty()) {
				return BackendServer.fail(2004);
			}
			// a new request replaces an open one between the same two users of the same kind
			Iterator<FollowRequest> it = friends.requests.iterator();
			while (it.hasNext()) {
				FollowRequest r = it.next();
				if (r.from.equals(me) && r.to.equals(peer) && r.type == type && r.isauth == 0) {
					it.remove();
				}
			}
			friends.requests.add(new FollowRequest(String.valueOf(friends.nextReqid++), me, peer, type,
					req.field("message"), req.field("nickname")));
			return okNoError();
		}
	}

	/** The request of {"req":{"reqid":...}} addressed to me, or null. */
	private static FollowRequest requestOf(Friends friends, Request req, String me) {
		JsonObject body = req.json();
		if (!body.has("req")) {
			return null;
		}
		String reqid = body.getAsJsonObject("req").get("reqid").getAsString();
		for (FollowRequest r : friends.requests) {
			if (r.reqid.equals(reqid) && r.to.equals(me)) {
				return r;
			}
		}
		return null;
	}
}
