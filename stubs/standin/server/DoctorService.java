// Stand-in for the app's backend server: the yearly report page (YearReport.aspx) the Doctor tab shows in a WebView.
package standin.server;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;

import com.google.gson.JsonObject;

/**
 * YearReport.aspx?sessionId=... (the user's own) or ?mobile=...&type=mobile (a friend's): an HTML
 * page built from the user's stored reports of the year (that of the newest one, or ?year=): how many
 * daily, weekly and quarterly reports there are, their average and best health score and how many
 * had an alert, and each quarter's score and advice.
 */
public class DoctorService {
	private static final String[][] KINDS = { { "single", "日报告" }, { "week", "周报告" }, { "season", "季度报告" } };

	static void register(final BackendServer s) {
		final State state = s.state();
		final ReportService.Reports reports = state.area("reports", ReportService.Reports.class);

		s.register("YearReport.aspx", new Handler() {
			@Override
			public Object handle(Request req) {
				String mobile = "mobile".equals(req.query.get("type")) ? req.query.get("mobile") : state.mobileOf(req.query.get("sessionId"));
				if (mobile == null || state.account(mobile) == null) {
					return Response.text(404, "text/html; charset=utf-8", page("年度报告", "<p>没有找到该用户，请重新登录。</p>"));
				}
				String name = ReportService.nameOf(state, mobile);
				int year;
				synchronized (state) {
					year = req.query.containsKey("year") ? Integer.parseInt(req.query.get("year")) : newestYear(reports, mobile);
				}
				StringBuilder body = new StringBuilder();
				body.append("<h1>").append(escape(name)).append("的").append(year).append("年度报告</h1>\n");
				synchronized (state) {
					body.append("<table>\n<tr><th>报告</th><th>份数</th><th>平均健康指数</th><th>最高健康指数</th><th>有异常提醒</th></tr>\n");
					for (String[] kind : KINDS) {
						List<JsonObject> docs = docsOf(reports, mobile, kind[0], year);
						int sum = 0;
						int best = 0;
						int scored = 0;
						int alerts = 0;
						for (JsonObject doc : docs) {
							int score = score(doc);
							if (score >= 0) {
								sum += score;
								best = Math.max(best, score);
								scored++;
							}
							if (doc.has("alert") && doc.get("alert").getAsInt() > 0) {
								alerts++;
							}
						}
						body.append("<tr><td>").append(kind[1]).append("</td><td>").append(docs.size()).append("</td><td>")
								.append(scored == 0 ? "-" : String.valueOf(sum / scored)).append("</td><td>")
								.append(scored == 0 ? "-" : String.valueOf(best)).append("</td><td>").append(alerts).append("</td></tr>\n");
					}
					body.append("</table>\n");
					for (JsonObject doc : docsOf(reports, mobile, "season", year)) {
						int month = monthOf(doc.get("time").getAsLong());
						body.append("<h2>第").append((month + 2) / 3).append("季度</h2>\n");
						int score = score(doc);
						body.append("<p>健康指数：").append(score < 0 ? "-" : String.valueOf(score)).append("</p>\n");
						for (String line : advice(doc).split("\\|")) {
							if (line.trim().length() > 0) {
								body.append("<p>").append(escape(line.replace("$", ""))).append("</p>\n");
							}
						}
					}
				}
				return Response.text(200, "text/html; charset=utf-8", page(name + "的" + year + "年度报告", body.toString()));
			}
		});
	}

	/** The year of the owner's newest report, or the current year when there is none. */
	private static int newestYear(ReportService.Reports reports, String mobile) {
		long newest = System.currentTimeMillis() / 1000;
		long found = -1;
		for (JsonObject doc : reports.docs.values()) {
			if (mobile.equals(doc.get("owner").getAsString())) {
				found = Math.max(found, doc.get("time").getAsLong());
			}
		}
		return yearOf(found < 0 ? newest : found);
	}

	/** The owner's documents of that type whose time falls in the year, oldest first. */
	private static List<JsonObject> docsOf(ReportService.Reports reports, String mobile, String type, int year) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject doc : reports.docs.values()) {
			if (mobile.equals(doc.get("owner").getAsString()) && type.equals(doc.get("type").getAsString())
					&& yearOf(doc.get("time").getAsLong()) == year) {
				found.add(doc);
			}
		}
		Collections.sort(found, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return Long.compare(a.get("time").getAsLong(), b.get("time").getAsLong());
			}
		});
		return found;
	}

	/** The total health score of the document's home section, or -1 when it has none. */
	private static int score(JsonObject doc) {
		JsonObject geninfo = geninfo(doc);
		return geninfo != null && geninfo.has("totalscore") ? geninfo.get("totalscore").getAsInt() : -1;
	}

	private static String advice(JsonObject doc) {
		JsonObject geninfo = geninfo(doc);
		return geninfo != null && geninfo.has("advice") ? geninfo.get("advice").getAsString() : "";
	}

	private static JsonObject geninfo(JsonObject doc) {
		JsonObject sections = doc.getAsJsonObject("sections");
		JsonObject home = sections == null ? null : sections.getAsJsonObject("1001");
		return home == null ? null : home.getAsJsonObject("geninfo");
	}

	private static int yearOf(long seconds) {
		return calendar(seconds).get(Calendar.YEAR);
	}

	private static int monthOf(long seconds) {
		return calendar(seconds).get(Calendar.MONTH) + 1;
	}

	private static Calendar calendar(long seconds) {
		Calendar c = Calendar.getInstance(TimeZone.getDefault());
		c.setTimeInMillis(seconds * 1000);
		return c;
	}

	private static String page(String title, String body) {
		return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head>\n<body>\n"
				+ body + "</body></html>\n";
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
