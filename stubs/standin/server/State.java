// Stand-in for the app's backend server: its in-memory state (accounts, sessions, SMS codes, areas).
package standin.server;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * All state of the stand-in. Every method locks this object; code that reads or changes an
 * {@link Account} or an area object holds the same lock: synchronized (state) { ... }.
 */
public class State {
	public static class Account {
		public final String mobile;
		/** The password as the app sends it (MD5 hex). */
		public String psw;
		/** Device uuid of the last login, "" before the first one. */
		public String uuid = "";
		public String nick = "";
		/** Further profile fields, by the keys the app sends and reads. */
		public final JsonObject profile = new JsonObject();
		/** Bound boxes, each the object UserBoxQuery answers for it (at least "mac"). */
		public final List<JsonObject> boxes = new ArrayList<JsonObject>();

		Account(String mobile, String psw) {
			this.mobile = mobile;
			this.psw = psw;
		}
	}

	private final Map<String, Account> accounts = new HashMap<String, Account>();
	private final Map<String, String> sessions = new HashMap<String, String>();
	/** Key purpose + " " + mobile, e.g. "register 13800138000". */
	private final Map<String, String> smsCodes = new HashMap<String, String>();
	private final Map<String, String> lastSms = new HashMap<String, String>();
	/** MACs (upper case) of boxes whose initialisation is complete. */
	private final Set<String> initialisedBoxes = new HashSet<String>();
	/** State objects of the other areas, by area name. */
	public final Map<String, Object> areas = new HashMap<String, Object>();
	private final SecureRandom random = new SecureRandom();

	public synchronized Account account(String mobile) {
		return mobile == null ? null : accounts.get(mobile);
	}

	public synchronized Account addAccount(String mobile, String psw) {
		Account a = new Account(mobile, psw);
		accounts.put(mobile, a);
		return a;
	}

	/** Moves an account to a new mobile (a changed bound phone): its data and sessions follow it. */
	public synchronized Account changeMobile(String from, String to) {
		Account old = accounts.remove(from);
		Account a = new Account(to, old.psw);
		a.uuid = old.uuid;
		a.nick = old.nick;
		for (Map.Entry<String, JsonElement> e : old.profile.entrySet()) {
			a.profile.add(e.getKey(), e.getValue());
		}
		a.boxes.addAll(old.boxes);
		accounts.put(to, a);
		for (Map.Entry<String, String> s : sessions.entrySet()) {
			if (s.getValue().equals(from)) {
				s.setValue(to);
			}
		}
		return a;
	}

	public synchronized String newSession(String mobile) {
		String id = UUID.randomUUID().toString().replace("-", "");
		sessions.put(id, mobile);
		return id;
	}

	/** The mobile whose session this is, or null. */
	public synchronized String mobileOf(String sessionId) {
		return sessionId == null ? null : sessions.get(sessionId);
	}

	/** Ends every session of a user. */
	public synchronized void endSessions(String mobile) {
		Iterator<Map.Entry<String, String>> it = sessions.entrySet().iterator();
		while (it.hasNext()) {
			if (it.next().getValue().equals(mobile)) {
				it.remove();
			}
		}
	}

	/** The stand-in SMS gateway: makes a 6-digit code, keeps it and prints it to the log instead of sending it. */
	public synchronized String sendSms(String mobile, String purpose) {
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(purpose + " " + mobile, code);
		lastSms.put(mobile, code);
		System.out.println("SMS to " + mobile + ": " + code);
		return code;
	}

	/** True when code is the one sent to mobile for purpose; a matching code is used up. */
	public synchronized boolean takeSmsCode(String mobile, String purpose, String code) {
		String key = purpose + " " + mobile;
		String sent = smsCodes.get(key);
		if (sent == null || !sent.equals(code)) {
			return false;
		}
		smsCodes.remove(key);
		return true;
	}

	public synchronized String lastSmsCode(String mobile) {
		return lastSms.get(mobile);
	}

	public synchronized void setBoxInitialised(String mac, boolean done) {
		if (done) {
			initialisedBoxes.add(mac.toUpperCase());
		} else {
			initialisedBoxes.remove(mac.toUpperCase());
		}
	}

	public synchronized boolean isBoxInitialised(String mac) {
		return mac != null && initialisedBoxes.contains(mac.toUpperCase());
	}

	/** The state object of an area, made with its no-argument constructor on first use. */
	public synchronized <T> T area(String name, Class<T> type) {
		Object o = areas.get(name);
		if (o == null) {
			try {
				o = type.getDeclaredConstructor().newInstance();
			} catch (Exception e) {
				throw new IllegalStateException("cannot make area state " + type, e);
			}
			areas.put(name, o);
		}
		return type.cast(o);
	}
}
