/*
 * Robolectric tests for the yearly report screen, for the user's own report and for a friend's
 * report reached from the friend's home page. Each test checks the address the screen's WebView
 * loads and the title bar text. It then fetches that same address over HTTP and looks for the
 * expected year, report counts and quarter in the HTML. The first test also taps the share button
 * and checks that sharing to Weibo records one share with the expected text and a PNG image.
 */
package com.ralvaria.xinxiao.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.ralvaria.xinxiao.R;
import com.ralvaria.xinxiao.dialog.DialogCodeShare;
import com.ralvaria.xinxiao.friend.FriendUserHomeActivity;

import standin.web.ShadowRenderedWebView;

/**
 * Both tests in this class run with ShadowRenderedWebView in place for the WebView, and read the
 * loaded address through shadowOf.
 */
@Config(shadows = ShadowRenderedWebView.class)
public class DoctorMineRptTest extends DoctorTestBase {
	/** Has one quarterly report, of the first quarter of 2017. */
	private static final String FRIEND = "13700137000";

	@Test
	public void opensTheUsersOwnYearlyReportPage() throws Exception {
		DoctorMineRptActivity mine = open(openDoctorTab(), R.id.iv_doctor_pic_mine, DoctorMineRptActivity.class);
		// The session id is the one login stored in the "uuid" preferences; with none stored the
		// expected address would end in "?sessionId=".
		String sessionId = mine.getSharedPreferences("uuid", Context.MODE_PRIVATE).getString("sessionid", "");
		String url = shadowOf((WebView) mine.findViewById(R.id.wb_ralvaria)).getLastLoadedUrl();
		assertEquals(DoctorMineRptActivity.LoadUrl + "?sessionId=" + sessionId, url);
		assertEquals("我的2016", ((TextView) mine.findViewById(R.id.tv_usertitle_title)).getText().toString());
		// The test checks the served page itself, not what the WebView rendered, by loading the
		// address the WebView was given.
		String page = fetch(url);
		assertTrue(page, page.contains("2026年度报告"));
		assertTrue(page, page.contains("<tr><td>周报告</td><td>3</td>"));
		assertTrue(page, page.contains("<tr><td>季度报告</td><td>2</td>"));
		assertTrue(page, page.contains("第3季度"));

		mine.findViewById(R.id.ll_usertitle_rightimg).performClick();
		Dialog share = ShadowDialog.getLatestDialog();
		assertTrue(share instanceof DialogCodeShare);
		// The recorded shares are cleared first, so the size check counts only the share from the
		// Weibo tap.
		ShareSDK.clearShares();
		share.findViewById(R.id.ll_codedg_weibo).performClick();
		// Runs the main looper's pending work for 100 ms so the share posted by the tap is
		// recorded before it is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(1, ShareSDK.getShares().size());
		assertEquals("年度报告分享", ShareSDK.getShares().get(0).params.getText());
		assertPng(ShareSDK.getShares().get(0).params.getImagePath());
	}

	@Test
	public void opensAFriendsYearlyReportPageFromTheFriendsHomePage() throws Exception {
		// The friend's account and nick must exist on the server before the user logs in and the
		// home page asks for them.
		haveAccount(FRIEND, PASSWORD);
		server.state().account(FRIEND).nick = "老周";
		haveAccount(PHONE, PASSWORD);
		loginToMain(PHONE, PASSWORD);
		// As the friend list opens a followed user's home page.
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), FriendUserHomeActivity.class);
		intent.putExtra("name", "老周");
		intent.putExtra("remark", "老周");
		intent.putExtra("mobile", FRIEND);
		intent.putExtra("icon", "");
		intent.putExtra("hidespec", 1);
		// setup() takes the activity through create, start and resume. The wait lasts until the
		// home page's loading has made the yearly icon clickable.
		final FriendUserHomeActivity home = Robolectric.buildActivity(FriendUserHomeActivity.class, intent).setup().get();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return home.findViewById(R.id.iv_dpic4_frienduhome).isClickable();
			}
		});
		home.findViewById(R.id.iv_dpic4_frienduhome).performClick();
		DoctorMineRptActivity mine = follow(home, DoctorMineRptActivity.class).get();
		String url = shadowOf((WebView) mine.findViewById(R.id.wb_ralvaria)).getLastLoadedUrl();
		// For a friend the address carries the friend's mobile and type=mobile in place of the
		// session id.
		assertEquals(DoctorMineRptActivity.LoadUrl + "?mobile=" + FRIEND + "&type=mobile", url);
		assertEquals("老周 的2016", ((TextView) mine.findViewById(R.id.tv_usertitle_title)).getText().toString());
		String page = fetch(url);
		assertTrue(page, page.contains("老周的2017年度报告"));
		assertTrue(page, page.contains("第1季度"));
	}

	/** What the WebView loads: the page at that address, through the JVM's proxy (the backend stand-in). */
	private static String fetch(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// Checking the status first means an error response fails here, not later in the content
		// checks.
		assertEquals(200, c.getResponseCode());
		assertTrue(c.getContentType().startsWith("text/html"));
		InputStream in = c.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		// Reads in 4096-byte chunks until read returns -1 at the end of the stream.
		while ((n = in.read(b)) > 0) {
			out.write(b, 0, n);
		}
		in.close();
		// The bytes are decoded as UTF-8 so that the Chinese texts in the checks can match.
		return out.toString("UTF-8");
	}
}
