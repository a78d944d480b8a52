// Stand-in for the app's backend server: the account endpoints and the box queries of a user.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * UserAndValidCodeService (codes, register, login, password reset or change) and the box queries the login
 * makes. Errors: 1 no valid session, 1001 wrong code, 1002 already registered, 1004 wrong password,
 * 1005 no such user; a login from another device answers code 0 with error 2010.
 */
public class AccountService {
	static final String REGISTER = "register";
	static final String PASSWORD = "password";

	static void register(final BackendServer s) {
		final State state = s.state();

		s.register("UserAndValidCodeService/GetValidateCode", new Handler() {
			@Override
			public Object handle(Request req) {
				String mobile = req.field("mobile");
				String purpose = req.field("req");
				boolean known = state.account(mobile) != null;
				if (REGISTER.equals(purpose) && known) {
					return BackendServer.fail(1002);
				}
				if (PASSWORD.equals(purpose) && !known) {
					return BackendServer.fail(1005);
				}
				state.sendSms(mobile, purpose);
				return BackendServer.ok();
			}
		});

		s.register("UserAndValidCodeService/Register", new Handler() {
			@Override
			public Object handle(Request req) {
				String mobile = req.field("mobile");
				synchronized (state) {
					if (state.account(mobile) != null) {
						return BackendServer.fail(1002);
					}
					if (!state.takeSmsCode(mobile, REGISTER, req.field("code"))) {
						return BackendServer.fail(1001);
					}
					state.addAccount(mobile, req.field("psw"));
					return sessionResult(state.newSession(mobile));
				}
			}
		});

		s.register("UserAndValidCodeService/LoginExt", new Handler() {
			@Override
			public Object handle(Request req) {
				String mobile = req.field("mobile");
				String uuid = req.field("uuid");
				synchronized (state) {
					State.Account a = state.account(mobile);
					if (a == null) {
						return BackendServer.fail(1005);
					}
					if (!a.psw.equalsIgnoreCase(req.field("psw"))) {
						return BackendServer.fail(1004);
					}
					// a login from another device ends the sessions of the last one
					boolean otherDevice = a.uuid.length() > 0 && !a.uuid.equals(uuid);
					if (otherDevice) {
						state.endSessions(mobile);
					}
					a.uuid = uuid;
					JsonObject result = new JsonObject();
					result.addProperty("sessionId", state.newSession(mobile));
					// whose reports the app shows: the special follow's, else the user's own
					State.Account shown = FriendService.specialOf(state, mobile);
					result.addProperty("mobile", shown == null ? a.mobile : shown.mobile);
					result.addProperty("nick", shown == null ? a.nick : shown.nick);
					JsonObject reply = BackendServer.ok(result);
					if (otherDevice) {
						reply.addProperty("error", 2010);
					}
					return reply;
				}
			}
		});

		s.register("UserAndValidCodeService/Modpsw", new Handler() {
			@Override
			public Object handle(Request req) {
				String mobile = req.field("mobile");
				synchronized (state) {
					State.Account a = state.account(mobile);
					if (a == null) {
						return BackendServer.fail(1005);
					}
					// the settings screen changes the password of the session's user with the old one
					if (req.json().has("oldpsw")) {
						if (!mobile.equals(req.session())) {
							return BackendServer.fail(1);
						}
						if (!a.psw.equalsIgnoreCase(req.field("oldpsw"))) {
							return BackendServer.fail(1004);
						}
						a.psw = req.field("psw");
						return BackendServer.ok();
					}
					if (!state.takeSmsCode(mobile, PASSWORD, req.field("code"))) {
						return BackendServer.fail(1001);
					}
					a.psw = req.field("psw");
					return sessionResult(state.newSession(mobile));
				}
			}
		});

		s.register("BoxBindCodeInterfaceService/UserBoxQuery", new Handler() {
			@Override
			public Object handle(Request req) {
				synchronized (state) {
					State.Account a = state.account(req.session());
					if (a == null) {
						return BackendServer.fail(1);
					}
					JsonArray boxes = new JsonArray();
					for (JsonObject box : a.boxes) {
						boxes.add(box.deepCopy());
					}
					return BackendServer.ok(boxes);
				}
			}
		});

		s.register("BoxBindCodeInterfaceServiceV1/QueryBoxInfoValidStatus", new Handler() {
			@Override
			public Object handle(Request req) {
				synchronized (state) {
					State.Account a = state.account(req.session());
					if (a == null) {
						return BackendServer.fail(1);
					}
					String mac = req.field("mac");
					boolean done = false;
					for (JsonObject box : a.boxes) {
						if (box.has("mac") && box.get("mac").getAsString().equalsIgnoreCase(mac)) {
							done = state.isBoxInitialised(mac);
						}
					}
					return BackendServer.ok(new JsonPrimitive(done ? 1 : 0));
				}
			}
		});
	}

	private static JsonObject sessionResult(String sessionId) {
		JsonObject result = new JsonObject();
		result.addProperty("sessionId", sessionId);
		return BackendServer.ok(result);
	}
}
