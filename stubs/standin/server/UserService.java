// Stand-in for the app's backend server: user profiles (own and other users').
package standin.server;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Getuserinfo answers {"result":{"userinfo":{...}}} with the profile keys the app's UserModel reads
 * (mobile, nick, sex, birth, height, weight, history, other, provice, city, district, address,
 * scancode, icon); a body {"userinfo":{"mobile":...}} asks for another user. Moduserinfo stores
 * the keys it is sent under the same names. Also the Me tab's other endpoints: the avatar upload
 * (Getuserinfoicon, served back under GetUserIcon?userid=), the emergency contact, the bound phone
 * (Modmobile with a GetValidateCode "mobile" code), Logout, the update check (AppQueryUpdate: a newer
 * version when the system property {@value #UPDATE_APK} names an apk file, served as
 * caipiao/xinxiao.apk) and the feedback (HealthRepSenFeedback).
 */
public class UserService {
	/** System property naming the apk the update check offers; unset or missing: no update. */
	public static final String UPDATE_APK = "standin.update.apk";
	static final String MOBILE = "mobile";

	/** What the user endpoints keep beside the accounts. */
	public static class UserArea {
		/** Uploaded avatar bytes (as the app sends them, JPEG), by mobile. */
		public final Map<String, byte[]> avatars = new HashMap<String, byte[]>();
		/** Emergency contact by mobile: {name, contact}. */
		public final Map<String, String[]> contacts = new HashMap<String, String[]>();
		/** Feedback texts, each "mobile: text". */
		public final List<String> feedback = new ArrayList<String>();
	}

	public static UserArea area(State state) {
		return state.area("user", UserArea.class);
	}

	static void register(final BackendServer s) {
		final State state = s.state();
		final UserArea area = area(state);

		s.register("UserAndValidCodeService/Getuserinfo", new Handler() {
			@Override
			public Object handle(Request req) {
				String me = req.session();
				if (me == null) {
					return BackendServer.fail(1);
				}
				JsonObject body = req.json();
				String mobile = me;
				if (body.has("userinfo") && body.getAsJsonObject("userinfo").has("mobile")) {
					mobile = body.getAsJsonObject("userinfo").get("mobile").getAsString();
				}
				synchronized (state) {
					State.Account a = state.account(mobile);
					if (a == null) {
						return BackendServer.fail(1005);
					}
					JsonObject info = a.profile.deepCopy();
					info.addProperty("mobile", a.mobile);
					info.addProperty("nick", a.nick);
					JsonObject result = new JsonObject();
					result.add("userinfo", info);
					return BackendServer.ok(result);
				}
			}
		});

		s.register("UserAndValidCodeService/Moduserinfo", new Handler() {
			@Override
			public Object handle(Request req) {
				String me = req.session();
				if (me == null) {
					return BackendServer.fail(1);
				}
				JsonObject body = req.json();
				if (!body.has("userinfo")) {
					return BackendServer.fail(1006);
				}
				synchronized (state) {
					State.Account a = state.account(me);
					for (Map.Entry<String, JsonElement> e : body.getAsJsonObject("userinfo").entrySet()) {
						if ("nick".equals(e.getKey())) {
							a.nick = e.getValue().isJsonNull() ? a.nick : e.getValue().getAsString();
						} else if (!"mobile".equals(e.getKey()) && !e.getValue().isJsonNull()) {
							a.profile.add(e.getKey(), e.getValue());
						}
					}
					return BackendServer.ok();
				}
			}
		});

		s.register("UserAndValidCodeService/Getuserinfoicon", new Handler() {
			@Override
			public Object handle(Request req) {
				String me = req.session();
				if (me == null) {
					return BackendServer.fail(1);
				}
				byte[] image;
				try {
					image = Base64.getMimeDecoder().decode(req.field("avatar"));
				} catch (IllegalArgumentException e) {
					return BackendServer.fail(1006);
				}
				if (image.length == 0) {
					return BackendServer.fail(1006);
				}
				String url = "http://203.0.113.10/Services/UserAndValidCodeService/GetUserIcon?userid=" + me;
				synchronized (state) {
					area.avatars.put(me, image);
					state.account(me).profile.addProperty("icon", url);
				}
				JsonObject result = new JsonObject();
				result.addProperty("iconurl", url);
				return BackendServer.ok(result);
			}
		});

		s.register("UserAndValidCodeService/GetUserIcon", new Handler() {
			@Override
			public Object handle(Request req) {
				byte[] image;
				synchronized (state) {
					image = area.avatars.get(req.query.get("userid"));
				}
				return image == null ? Response.json(404, BackendServer.fail(404)) : Response.bytes("image/jpeg", image);
			}
		});

		s.register("UserAndValidCodeService/QueryEmergencyContact", new Handler() {
			@Override
			public Object handle(Request req) {
				String me = req.session();
				if (me == null) {
					return BackendServer.fail(1);
				}
				String[] contact;
				synchronized (state) {
					contact = area.contacts.get(me);
				}
				JsonObject c = new JsonObject();
				c.addProperty("name", contact == null ? "" : contact[0]);
				c.addProperty("contact", contact == null ? "" : contact[1]);
				JsonObject result = new JsonObject();
				result.add("emergencycontact", c);
				return BackendServer.ok(result);
			}
		});

		s.register("UserAndValidCodeService/UpdateEmergencyContact", new Handler() {
			@Override
			public Object handle(Request req) {
				String me = req.session();
				if (me == null) {
					return BackendServer.fail(1);
				}
				JsonObject c = req.json().has("emergencycontact") ? req.json().getAsJsonObject("emergencycontact") : null;
				if (c == null || !c.has("name") || !c.has("contact") || c.get("name").getAsString().length() == 0
						|| c.get("contact").getAsString().length() == 0) {
					return BackendServer.fail(1006);
				}
				synchronized (state) {
					area.contacts.put(me, new String[] { c.get("name").getAsString(), c.get("contact").getAsString() });
				}
				return BackendServer.ok();
			}
		});

		s.register("UserAndValidCodeService/Modmobile", new Handler() {
			@Override
			public Object handle(Request req) {
				String me = req.session();
				if (me == null) {
					return BackendServer.fail(1);
				}
				String mobile = req.field("mobile");
				synchronized (state) {
					if (state.account(mobile) != null) {
						return BackendServer.fail(1002);
					}
					if (!state.takeSmsCode(mobile, MOBILE, req.field("authcode"))) {
						return BackendServer.fail(1001);
					}
					state.changeMobile(me, mobile);
					if (area.avatars.containsKey(me)) {
						area.avatars.put(mobile, area.avatars.remove(me));
					}
					if (area.contacts.containsKey(me)) {
						area.contacts.put(mobile, area.contacts.remove(me));
					}
					return BackendServer.ok();
				}
			}
		});

		s.register("UserAndValidCodeService/Logout", new Handler() {
			@Override
			public Object handle(Request req) {
				String me = req.session();
				if (me == null) {
					return BackendServer.fail(1);
				}
				state.endSessions(me);
				return BackendServer.ok();
			}
		});

		s.register("MobileAppFilesService/AppQueryUpdate", new Handler() {
			@Override
			public Object handle(Request req) {
				File apk = updateApk();
				if (apk == null) {
					return BackendServer.ok();
				}
				JsonObject result = new JsonObject();
				result.addProperty("url", "http://203.0.113.11/caipiao/xinxiao.apk");
				result.addProperty("version", newerVersion(req.query.get("version")));
				result.addProperty("desc", "新版本：" + apk.getName());
				JsonObject reply = new JsonObject();
				reply.addProperty("code", 1);
				reply.add("result", result);
				return reply;
			}
		});

		s.register("caipiao/xinxiao.apk", new Handler() {
			@Override
			public Object handle(Request req) throws IOException {
				File apk = updateApk();
				if (apk == null) {
					return Response.json(404, BackendServer.fail(404));
				}
				return Response.bytes("application/vnd.android.package-archive", Files.readAllBytes(apk.toPath()));
			}
		});

		s.register("HealthRep/HealthRepSenFeedback", new Handler() {
			@Override
			public Object handle(Request req) {
				String me = req.session();
				if (me == null) {
					return BackendServer.fail(1);
				}
				String text = req.field("feedback").trim();
				if (text.length() == 0) {
					return BackendServer.fail(1006);
				}
				synchronized (state) {
					area.feedback.add(me + ": " + text);
				}
				return BackendServer.ok();
			}
		});
	}

	private static File updateApk() {
		String path = System.getProperty(UPDATE_APK);
		File apk = path == null ? null : new File(path);
		return apk != null && apk.isFile() ? apk : null;
	}

	/** The client's version with its last number raised by one ("1.0" -> "1.1"). */
	static String newerVersion(String version) {
		if (version == null || version.length() == 0) {
			return "1.1";
		}
		int dot = version.lastIndexOf('.');
		try {
			return version.substring(0, dot + 1) + (Integer.parseInt(version.substring(dot + 1)) + 1);
		} catch (NumberFormatException e) {
			return version + ".1";
		}
	}
}
