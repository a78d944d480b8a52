/*
 * Checks a friend's live monitor fed through the test server's relay. friend() creates the
 * friend's account and, if asked, a bound box whose relay readings come from a resource file.
 * watch() sends the follow-changed broadcast that switches the Report tab to that friend and then
 * presses the monitor button. shows() polls the status and heart text views, and logins() counts
 * the tcp_login messages the relay received for PHONE. Together they let tests assert one login
 * per monitor opened and a second one after the relay drops its clients.
 */
package com.ralvaria.xinxiao.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.google.gson.JsonObject;
import com.ralvaria.xinxiao.MainActivity;
import com.ralvaria.xinxiao.R;
import com.ralvaria.xinxiao.device.BoxTestBase;
import com.ralvaria.xinxiao.friend.FriendMonitorWeb;
import com.ralvaria.xinxiao.friend.FriendMyFollowActivity;
import com.ralvaria.xinxiao.friend.FriendUserHomeActivity;

import standin.server.DeviceService;
import standin.server.Relay;

/** A friend's live values through the relay: the Report tab in friend mode (101) and the friend's home. */
public class FriendMonitorTest extends BoxTestBase {
	private static final String FRIEND = "13900139000";
	private static final String FRIEND_MAC = "C8:FD:19:3A:7B:29";
	private static final String OTHER = "13900139001";

	/** The friend has a box, online or not, whose relay readings are this file (null: no box). */
	private void friend(String readings, boolean online) {
		haveAccount(FRIEND, "friend1");
		if (readings != null) {
			DeviceService.Box box = DeviceService.addBox(server, "X160812009", FRIEND_MAC, true);
			DeviceService.bind(server, FRIEND, FRIEND_MAC);
			box.readings = resource(readings);
			DeviceService.setBoxOnline(server, FRIEND_MAC, online);
		}
	}

	/**
	 * heart lists the allowed values between "|" marks. "|64|66|65|" accepts a shown 64 but not a
	 * shown 6, because the shown value is wrapped in the marks before the search. A null heart
	 * skips that check, and a missing status view counts as not shown yet.
	 */
	private static Callable<Boolean> shows(final Activity a, final String status, final String heart) {
		return new Callable<Boolean>() {
			public Boolean call() {
				TextView s = (TextView) a.findViewById(R.id.tv_title_trip_monitor_http);
				TextView h = (TextView) a.findViewById(R.id.tv_value_hesrt);
				return s != null && status.equals(s.getText().toString())
						&& (heart == null || heart.contains("|" + h.getText() + "|"));
			}
		};
	}

	/** Follows the friend specially, so the Report tab shows the friend, and opens the friend's live monitor. */
	private static void watch(MainActivity main, String mobile, String nick) throws Exception {
		main.sendBroadcast(new Intent(FriendMyFollowActivity.ACTION_FOLLOW_CHANGED).putExtra("append_ismeuser", false)
				.putExtra("append_firend_mobile", mobile).putExtra("append_firend_nikename", nick));
		// the friend's report list loads first
		settle(1500);
		LiveMonitorTest.monitorButton(main);
	}

	private int logins() {
		int n = 0;
		Relay relay = DeviceService.relay(server);
		// Holds the lock on the received list while counting, so messages the relay appends
		// meanwhile cannot disturb the iteration.
		synchronized (relay.received) {
			for (JsonObject m : relay.received) {
				if ("tcp_login".equals(m.get("cmdId").getAsString())
						&& PHONE.equals(m.getAsJsonObject("data").get("loginId").getAsString())) {
					n++;
				}
			}
		}
		return n;
	}

	@Test
	public void friendLiveValuesInTheReportTabThenShareThem() throws Exception {
		friend("box/relay-inbed.txt", true);
		haveAccount(PHONE, PASSWORD);
		MainActivity main = loginToMain(PHONE, PASSWORD).get();
		// the user follows the friend specially: the Report tab shows the friend
		watch(main, FRIEND, "Mum");
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frameContent) instanceof MonitorWebFragment);
		waitUntil(shows(main, "当前状态：在床", "|64|66|65|"));
		// Opening the monitor has to log in to the relay exactly once for the user.
		assertEquals(1, logins());

		// share the screen
		ShareSDK.clearShares();
		// the monitor's own share button (the hidden Report tab has one too)
		main.getSupportFragmentManager().findFragmentById(R.id.frameContent).getView().findViewById(R.id.tv_usertitle_btn).performClick();
		settle(100);
		((LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.ll_codedg_weibo)).performClick();
		settle(100);
		// Choosing Weibo in the share dialog records one share, whose image has to be a non-empty
		// PNG file.
		assertEquals(1, ShareSDK.getShares().size());
		File png = new File(ShareSDK.getShares().get(0).params.getImagePath());
		assertTrue(png.getName().endsWith(".png") && png.length() > 0);

		// The back key returns the report slot from the monitor to the report list.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		settle(100);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frameContent) instanceof ReportFragment_New);
	}

	@Test
	public void theMonitorOpenedAgainForAnotherFriendShowsThatFriendsValues() throws Exception {
		friend("box/relay-inbed.txt", true);
		haveAccount(OTHER, "friend2");
		DeviceService.Box box = DeviceService.addBox(server, "X160812010", "C8:FD:19:3A:7B:2A", true);
		DeviceService.bind(server, OTHER, "C8:FD:19:3A:7B:2A");
		box.readings = resource("box/relay-outofbed.txt");
		// The second friend's box is online and reports out of bed, in contrast to the first
		// friend's in-bed readings.
		DeviceService.setBoxOnline(server, "C8:FD:19:3A:7B:2A", true);
		haveAccount(PHONE, PASSWORD);
		MainActivity main = loginToMain(PHONE, PASSWORD).get();
		watch(main, FRIEND, "Mum");
		waitUntil(shows(main, "当前状态：在床", "|64|66|65|"));
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		settle(100);

		// the other friend is out of bed: none of Mum's values
		watch(main, OTHER, "Dad");
		// The second monitor has to show that friend's out-of-bed status and heart 0, with none of
		// the first friend's in-bed values left over.
		waitUntil(shows(main, "当前状态：离床", "|0|"));
	}

	@Test
	public void friendsHomeMonitorLogsInAgainWhenTheRelayDrops() throws Exception {
		friend("box/relay-outofbed.txt", true);
		haveAccount(PHONE, PASSWORD);
		loginToMain(PHONE, PASSWORD);
		// Opens the friend's home directly, with the mobile and name extras the screen reads.
		Intent home = new Intent(app(), FriendUserHomeActivity.class).putExtra("mobile", FRIEND).putExtra("name", "Mum");
		FriendUserHomeActivity friendHome = Robolectric.buildActivity(FriendUserHomeActivity.class, home).setup().get();
		((LinearLayout) friendHome.findViewById(R.id.ll_monitor_frienduhome)).performClick();
		FriendMonitorWeb monitor = follow(friendHome, FriendMonitorWeb.class).get();
		waitUntil(shows(monitor, "当前状态：离床", null));
		// The first relay login confirms the connection is up before it is cut.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return logins() == 1;
			}
		});

		// Closing the relay's client connections has to make the monitor log in again, taking the
		// count from 1 to 2.
		DeviceService.relay(server).dropClients();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return logins() == 2;
			}
		});
	}

	@Test
	public void aFriendWithoutABoxOrOffline() throws Exception {
		friend(null, false);
		haveAccount(PHONE, PASSWORD);
		loginToMain(PHONE, PASSWORD);
		// The same intent is used twice. First there is no bound box, then a bound box that was
		// never set online, and each case gives its own dialog.
		Intent watch = new Intent(app(), FriendMonitorWeb.class).putExtra("friendmobile", FRIEND).putExtra("friendnick", "Mum");
		Robolectric.buildActivity(FriendMonitorWeb.class, watch).setup();
		waitUntil(dialogShows("该用户未绑定设备！"));

		DeviceService.addBox(server, "X160812009", FRIEND_MAC, true);
		DeviceService.bind(server, FRIEND, FRIEND_MAC);
		Robolectric.buildActivity(FriendMonitorWeb.class, watch).setup();
		waitUntil(dialogShows("盒子不在线！"));
	}
}
