/*
 * Checks what the report pages show when the server stops, when an account has no reports, and
 * when a listed report has no sections. Follow changes are sent as the broadcast the follow screen
 * uses. The server is stopped only after a settle, so the nights already seen are the ones
 * expected afterwards.
 */
package com.ralvaria.xinxiao.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralvaria.xinxiao.MainActivity;
import com.ralvaria.xinxiao.R;
import com.ralvaria.xinxiao.friend.FriendMyFollowActivity;

import standin.server.ReportService;

/** The report pages without the server, without reports, and with a report the server lost. */
public class ReportOfflineTest extends ReportTestBase {
	/**
	 * An empty mobile sets the is-me flag, which takes the pages back to one's own reports.
	 */
	private static void follow(MainActivity main, String mobile, String nick) {
		Intent intent = new Intent(FriendMyFollowActivity.ACTION_FOLLOW_CHANGED);
		intent.putExtra("append_firend_mobile", mobile);
		intent.putExtra("append_firend_nikename", nick);
		intent.putExtra("append_ismeuser", mobile.length() == 0);
		main.sendBroadcast(intent);
	}

	@Test
	public void serverDownShowsTheNightsLastSeen() throws Exception {
		MainActivity main = openReportTab();
		settle(300);
		server.stop();
		// Older, then newer: 64 for the 13th and 100 for the newest night, both seen before the
		// server stopped.
		swipe(main, 0);
		waitForScore(main, 64);
		swipe(main, 2);
		waitForScore(main, 100);
	}

	@Test
	public void friendModeOfflineShowsTheFriendsReportsNotOwn() throws Exception {
		MainActivity main = openReportTab();
		// Online first, the friend's night scores 72 and one's own 100, so both are known before
		// the server stops.
		follow(main, FRIEND, "小王");
		waitForScore(main, 72);
		follow(main, "", "");
		waitForScore(main, 100);
		settle(300);
		server.stop();
		follow(main, FRIEND, "小王");
		settle(300);
		waitForScore(main, 72);
		assertEquals("小王最新报告", ((TextView) reportTab(main).getView().findViewById(R.id.tv_usertitle_title)).getText().toString());
	}

	@Test
	public void noReportShowsTheNoDataRow() throws Exception {
		haveAccount("13700137000", PASSWORD);
		MainActivity main = loginToMain("13700137000", PASSWORD).get();
		waitForPage(main, 1);
		assertTrue(styles(page(main, 1)).contains(NODATA));
	}

	@Test
	public void reportTheServerDoesNotKnowShowsNoData() throws Exception {
		// Listed for the night of the 13th, but the server has none of its sections.
		JsonObject lost = server.state().area("reports", ReportService.Reports.class).docs.get("d20261213").deepCopy();
		lost.addProperty("id", "lost");
		lost.add("sections", new JsonObject());
		server.state().area("reports", ReportService.Reports.class).docs.put("lost", lost);
		server.state().area("reports", ReportService.Reports.class).docs.remove("d20261213");
		MainActivity main = openReportTab();
		swipe(main, 0);
		waitForScore(main, -1);
		assertTrue(((TextView) reportTab(main).getView().findViewById(R.id.tv_date_singlerpt)).getText().toString()
				.startsWith("2026-12-13"));
	}
}
