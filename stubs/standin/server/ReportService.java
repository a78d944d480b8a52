// Stand-in for the app's backend server: the health reports, their comments, self-assessments and visits.
package standin.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Report documents are loaded from the folder given at the server's start, one JSON file each:
 * {"id", "owner" (mobile), "type" (single, week or season), "time", "from", "to" (seconds), "alert",
 * "sections": {"1001": {result of GetHealthRep type 1001}, "1002": {...}, ...}}. The backend computes
 * these from raw signals; the stand-in serves what the documents hold. Comments, the owner's
 * self-assessment and the visits are kept from the app's calls and added to the 1001 answers.
 * Chart axes (ylabels, yvalue, ylabelstop) run highest first, as the models read them back to
 * front; ylabelsbottom, the axis of a double trend's lower half that grows downward, runs lowest first.
 */
public class ReportService {
	/** The state of this area: report documents by id, comments and visits. */
	public static class Reports {
		public final Map<String, JsonObject> docs = new LinkedHashMap<String, JsonObject>();
		public final Map<String, JsonArray> comments = new LinkedHashMap<String, JsonArray>();
		public final Map<String, JsonObject> userFeel = new LinkedHashMap<String, JsonObject>();
		/** Each visit: visitor, who (mobile viewed), pid, in, out (seconds). */
		public final List<JsonObject> visits = new ArrayList<JsonObject>();
		private int nextCid = 1;
	}

	static void register(final BackendServer s) {
		final State state = s.state();
		final Reports reports = state.area("reports", Reports.class);
		load(s.reportsDir(), reports);

		s.register("HealthRep/GetHealthRepTable", new Handler() {
			@Override
			public Object handle(Request req) {
				String me = req.session();
				if (me == null) {
					return BackendServer.fail(1);
				}
				String mobile = req.field("mobile").length() > 0 ? req.field("mobile") : me;
				String type = req.field("type");
				long start = number(req.field("starttime"), 0);
				long end = number(req.field("endtime"), Long.MAX_VALUE);
				List<JsonObject> found = new ArrayList<JsonObject>();
				synchronized (state) {
					for (JsonObject doc : reports.docs.values()) {
						long time = doc.get("time").getAsLong();
						if (mobile.equals(doc.get("owner").getAsString()) && type.equals(doc.get("type").getAsString())
								&& time >= start && time <= end) {
							found.add(doc);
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
				for (JsonObject doc : found) {
					JsonObject item = new JsonObject();
					item.addProperty("Id", doc.get("id").getAsString());
					item.addProperty("type", type);
					item.addProperty("time", doc.get("time").getAsLong());
					item.addProperty("from", doc.has("from") ? doc.get("from").getAsLong() : doc.get("time").getAsLong());
					item.addProperty("to", doc.has("to") ? doc.get("to").getAsLong() : doc.get("time").getAsLong());
					item.addProperty("alert", doc.has("alert") ? doc.get("alert").getAsInt() : 0);
					list.add(item);
				}
				return BackendServer.ok(list);
			}
		});

		s.register("HealthRep/GetHealthRep", new Handler() {
			@Override
			public Object handle(Request req) {
				if (req.session() == null) {
					return BackendServer.fail(1);
				}
				String id = req.field("id");
				String type = req.field("type");
				synchronized (state) {
					JsonObject doc = reports.docs.get(id);
					JsonObject sections = doc == null ? null : doc.getAsJsonObject("sections");
					if (sections == null || !sections.has(type)) {
						return BackendServer.fail(3001);
					}
					JsonObject result = sections.getAsJsonObject(type).deepCopy();
					if ("1001".equals(type)) {
						if (reports.userFeel.containsKey(id)) {
							result.add("userfeel", reports.userFeel.get(id).deepCopy());
						}
						result.add("vististatList", visitStat(state, reports, doc.get("owner").getAsString()));
						result.add("commentList", commentsOf(reports, id));
					}
					return BackendServer.ok(result);
				}
			}
		});

		s.register("HealthRep/GetReportComment", new Handler() {
			@Override
			public Object handle(Request req) {
				if (req.session() == null) {
					return BackendServer.fail(1);
				}
				synchronized (state) {
					if (!reports.docs.containsKey(req.field("reportid"))) {
						return BackendServer.fail(3001);
					}
					return BackendServer.ok(commentsOf(reports, req.field("reportid")));
				}
			}
		});

		s.register("HealthRep/HealthRepSenCommentNews", new Handler() {
			@Override
			public Object handle(Request req) {
				String me = req.session();
				if (me == null) {
					return BackendServer.fail(1);
				}
				String id = req.field("reportid");
				String msg = req.field("msg");
				synchronized (state) {
					if (!reports.docs.containsKey(id) || msg.length() == 0) {
						return BackendServer.fail(3001);
					}
					JsonArray list = commentsOf(reports, id);
					JsonObject c = new JsonObject();
					c.addProperty("time", System.currentTimeMillis() / 1000);
					c.addProperty("cid", String.valueOf(reports.nextCid++));
					c.addProperty("user", nameOf(state, me));
					c.addProperty("avatar", "");
					c.addProperty("vmobile", me);
					c.addProperty("content", msg);
					String toid = req.field("cid");
					JsonObject to = null;
					for (JsonElement e : list) {
						if (e.getAsJsonObject().get("cid").getAsString().equals(toid)) {
							to = e.getAsJsonObject();
						}
					}
					c.addProperty("toid", to == null ? "" : toid);
					c.addProperty("toname", to == null ? "" : to.get("user").getAsString());
					c.addProperty("tomobile", to == null ? "" : to.get("vmobile").getAsString());
					c.addProperty("isread", 0);
					list.add(c);
					return BackendServer.ok();
				}
			}
		});

		s.register("HealthRep/HealthRepUserUpdateSleepFeel", new Handler() {
			@Override
			public Object handle(Request req) {
				if (req.session() == null) {
					return BackendServer.fail(1);
				}
				JsonObject body = req.json();
				synchronized (state) {
					String id = body.has("id") ? body.get("id").getAsString() : "";
					if (!reports.docs.containsKey(id) || !body.has("userfeel")) {
						return BackendServer.fail(3001);
					}
					reports.userFeel.put(id, body.getAsJsonObject("userfeel"));
					return BackendServer.ok();
				}
			}
		});

		s.register("UserAndValidCodeService/BrowseRecordForApp", new Handler() {
			@Override
			public Object handle(Request req) {
				String me = req.session();
				if (me == null) {
					return BackendServer.fail(1);
				}
				JsonObject visit = new JsonObject();
				visit.addProperty("visitor", me);
				visit.addProperty("who", req.field("Who"));
				visit.addProperty("pid", req.field("pid"));
				visit.addProperty("in", number(req.field("In"), 0));
				visit.addProperty("out", number(req.field("Out"), 0));
				synchronized (state) {
					reports.visits.add(visit);
				}
				return BackendServer.ok();
			}
		});
	}

	/** Who looked at the owner's reports, one row per visitor with the number of visits. */
	static JsonArray visitStat(State state, Reports reports, String owner) {
		Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
		for (JsonObject v : reports.visits) {
			String visitor = v.get("visitor").getAsString();
			if (owner.equals(v.get("who").getAsString()) && !owner.equals(visitor)) {
				counts.put(visitor, counts.containsKey(visitor) ? counts.get(visitor) + 1 : 1);
			}
		}
		JsonArray list = new JsonArray();
		for (Map.Entry<String, Integer> e : counts.entrySet()) {
			JsonObject row = new JsonObject();
			row.addProperty("vmobile", e.getKey());
			row.addProperty("count", e.getValue());
			row.addProperty("avatar", "");
			row.addProperty("name", nameOf(state, e.getKey()));
			list.add(row);
		}
		return list;
	}

	static String nameOf(State state, String mobile) {
		State.Account a = state.account(mobile);
		return a == null || a.nick.length() == 0 ? mobile : a.nick;
	}

	private static JsonArray commentsOf(Reports reports, String id) {
		JsonArray list = reports.comments.get(id);
		if (list == null) {
			list = new JsonArray();
			reports.comments.put(id, list);
		}
		return list;
	}

	private static long number(String s, long empty) {
		return s.length() == 0 ? empty : Long.parseLong(s);
	}

	private static void load(File dir, Reports reports) {
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (!f.getName().endsWith(".json")) {
				continue;
			}
			try {
				Reader in = new InputStreamReader(new FileInputStream(f), "UTF-8");
				JsonObject doc = JsonParser.parseReader(in).getAsJsonObject();
				in.close();
				reports.docs.put(doc.get("id").getAsString(), doc);
			} catch (Exception e) {
				System.out.println("report document " + f + " not read: " + e);
			}
		}
		System.out.println("report documents loaded: " + reports.docs.size());
	}
}
