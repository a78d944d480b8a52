// Stand-in for the app's backend server: user profiles (own and other users').
package standin.server;

import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Getuserinfo answers {"result":{"userinfo":{...}}} with the profile keys the app's UserModel reads
 * (mobile, nick, sex, birth, height, weight, history, other, provice, city, district, address,
 * scancode, icon); a body {"userinfo":{"mobile":...}} asks for another user. Moduserinfo stores
 * the keys it is sent under the same names.
 */
public class UserService {
	static void register(final BackendServer s) {
		final State state = s.state();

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
	}
}
