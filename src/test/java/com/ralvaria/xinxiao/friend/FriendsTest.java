/*
 * Drives the Friends tab end to end against the in-process test server. Each test seeds accounts
 * and follow records through the inherited helpers, opens the tab, and acts on list rows, swipe
 * menus or dialogs. It then waits for the asynchronous answer and checks both the screen and the
 * server's follow records. The special-follow tests also read the append_ismeuser flag in the
 * "uuid" preferences: a false flag goes with a report tab titled after the followed user, and a
 * true flag with the plain title.
 */
package com.ralvaria.xinxiao.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;

import com.ralvaria.swipemenulistview.SwipeMenuListView;
import com.ralvaria.xinxiao.R;

import standin.server.BackendServer;

/** The Friends tab: follows and fans, unfollow, the special follow and the Report tab. */
public class FriendsTest extends FriendTestBase {
	/**
	 * A third account, so that PHONE can have two follows. The last two tests show that a user
	 * without a box cannot drop the special mark when it is on their only follow.
	 */
	private static final String THIRD = "13700137000";

	/**
	 * Asks for the preferences file on every call, so each assertion reads whatever the app last
	 * wrote to it.
	 */
	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("uuid", Context.MODE_PRIVATE);
	}

	@Test
	public void theTabShowsCountsAndFollowsWithAvatarsAndSpecialMark() throws Exception {
		haveTwoAccounts();
		// follows returns the server's follow record. Setting special on it before the tab loads
		// means row 0 must carry the special-follow label.
		follows(PHONE, FRIEND, "Sister").special = 1;
		// The reverse follow gives PHONE one fan, so both the follow count and the fan count read
		// 1.
		follows(FRIEND, PHONE, "");
		// Gives the friend's profile an icon URL, so the row has an avatar to fetch.
		server.state().account(FRIEND).profile.addProperty("icon", "http://203.0.113.24/QRCode.ashx?type=user&size=2&id=" + FRIEND);
		View tab = openFriendsTab();
		assertEquals("1", text(tab, R.id.tv_homefriend_follow_count));
		assertEquals("1", text(tab, R.id.tv_homefriend_fans_count));
		final ListView list = (ListView) tab.findViewById(R.id.lv_homefriend_list);
		View row = row(list, 0);
		assertEquals(FRIEND_NICK, text(row, R.id.tv_friend_name_cittia));
		assertEquals("Sister", text(row, R.id.tv_friend_comment_cittia));
		assertEquals("特别关注", text(row, R.id.bt_friend_ti_cittia));
		// The avatar is fetched in the background, so the test polls the adapter item until it
		// holds a bitmap.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ((FriendListViewItem) list.getAdapter().getItem(0)).getBitImage() != null;
			}
		});
	}

	@Test
	public void unfollowThroughTheSwipeMenuAndTheConfirmDialog() throws Exception {
		haveTwoAccounts();
		follows(PHONE, FRIEND, "");
		View tab = openFriendsTab();
		// Swipes row 0 and taps its first menu item. The app answers with the two-button confirm
		// dialog read on the next line.
		swipeAndTapMenu((SwipeMenuListView) tab.findViewById(R.id.lv_homefriend_list), 0, 0);
		assertEquals("取消关注，您将不能查看对方的报告！", dialogText(R.id.tv_title_2btn));
		// tv_btitle2_2btn is the confirming button. After it, the app reports the unfollow in a
		// result dialog naming the friend.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_btitle2_2btn).performClick();
		waitUntil(dialogShows(R.id.dialog_title_trip, "您已经取消对" + FRIEND_NICK + "的关注"));
		assertEquals("0", text(tab, R.id.tv_homefriend_follow_count));
		// A null record proves the follow was removed on the server, not only from the list.
		assertNull(friends().follow(PHONE, FRIEND));
	}

	@Test
	public void theSpecialFollowSwitchesTheReportTab() throws Exception {
		haveTwoAccounts();
		// Two follows are needed so the special mark can be cleared again later in this test.
		haveAccount(THIRD, PASSWORD);
		follows(PHONE, FRIEND, "");
		follows(PHONE, THIRD, "");
		View tab = openFriendsTab();
		final ListView list = (ListView) tab.findViewById(R.id.lv_homefriend_list);
		// The row's button toggles the special mark. The server record and the preference flag are
		// checked at once, but the label arrives only after the list reloads, hence the poll that
		// follows.
		row(list, 0).findViewById(R.id.bt_friend_ti_cittia).performClick();
		waitUntil(dialogShows(R.id.dialog_title_trip, "设置特别关注操作成功！"));
		assertEquals(1, friends().follow(PHONE, FRIEND).special);
		assertFalse(prefs().getBoolean("append_ismeuser", true));
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "特别关注".equals(text(row(list, 0), R.id.bt_friend_ti_cittia));
			}
		});
		main.findViewById(R.id.ll_main_report).performClick();
		settle(1000); // the report tab loads the friend's report list before the tab changes again
		assertEquals(FRIEND_NICK + "最新报告", text(main, R.id.tv_usertitle_title));

		// Coming back to the Friends tab reloads the list. Waiting for both rows and the label
		// avoids tapping a row that is about to be replaced.
		main.findViewById(R.id.ll_main_friend).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getCount() == 2 && "特别关注".equals(text(row(list, 0), R.id.bt_friend_ti_cittia));
			}
		});
		// The second tap clears the mark. The flag turns true and the report tab goes back to the
		// plain title.
		row(list, 0).findViewById(R.id.bt_friend_ti_cittia).performClick();
		waitUntil(dialogShows(R.id.dialog_title_trip, "取消特别关注操作成功！"));
		assertEquals(0, friends().follow(PHONE, FRIEND).special);
		assertTrue(prefs().getBoolean("append_ismeuser", false));
		main.findViewById(R.id.ll_main_report).performClick();
		settle(100);
		assertEquals("最新报告", text(main, R.id.tv_usertitle_title));
	}

	@Test
	public void clearingTheSpecialFollowOnTheFriendsHomeTakesTheReportTabBackToOwn() throws Exception {
		haveTwoAccounts();
		haveAccount(THIRD, PASSWORD);
		// With the mark already set on the server, merely opening the tab must clear the flag, as
		// asserted below.
		follows(PHONE, FRIEND, "").special = 1;
		follows(PHONE, THIRD, "");
		View tab = openFriendsTab();
		assertFalse(prefs().getBoolean("append_ismeuser", true));
		ListView list = (ListView) tab.findViewById(R.id.lv_homefriend_list);
		// Clicking the row opens the friend's home screen, followed through
		// FriendUserHomeActivity.
		list.performItemClick(row(list, 0), 0, 0);
		final FriendUserHomeActivity home = follow(main, FriendUserHomeActivity.class).get();
		// This icon on the friend's home clears the special mark. The icon turns INVISIBLE once
		// that is done, which is what the poll waits for.
		home.findViewById(R.id.iv_ti_frienduhome).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return home.findViewById(R.id.iv_ti_frienduhome).getVisibility() == View.INVISIBLE;
			}
		});
		assertEquals(0, friends().follow(PHONE, FRIEND).special);
		assertTrue(prefs().getBoolean("append_ismeuser", false));
		main.findViewById(R.id.ll_main_report).performClick();
		settle(100);
		assertEquals("最新报告", text(main, R.id.tv_usertitle_title));
	}

	@Test
	public void aLoginOpensTheReportTabOnTheSpecialFollow() throws Exception {
		haveTwoAccounts();
		follows(PHONE, FRIEND, "").special = 1;
		// A fresh login with a special follow already stored must open the main screen with the
		// friend's report title and a false flag, without any tap.
		main = loginToMain(PHONE, PASSWORD).get();
		assertFalse(prefs().getBoolean("append_ismeuser", true));
		assertEquals(FRIEND_NICK + "最新报告", text(main, R.id.tv_usertitle_title));
	}

	@Test
	public void theOnlySpecialFollowOfAUserWithoutABoxStays() throws Exception {
		haveTwoAccounts();
		// This is PHONE's only follow and PHONE has no box. The tap must bring up the error dialog
		// and leave the record special.
		follows(PHONE, FRIEND, "").special = 1;
		View tab = openFriendsTab();
		row((ListView) tab.findViewById(R.id.lv_homefriend_list), 0).findViewById(R.id.bt_friend_ti_cittia).performClick();
		waitUntil(dialogShows(R.id.tv_ntf_err_text, "您当前未绑定设备，并且只有一个关注对象，特别关注不可删除！"));
		assertEquals(1, friends().follow(PHONE, FRIEND).special);
	}

	@Test
	public void leavingTheAppWhileTheSpecialFollowIsAskedDoesNotCrash() throws Exception {
		haveTwoAccounts();
		follows(PHONE, FRIEND, "");
		View tab = openFriendsTab();
		final CountDownLatch answer = new CountDownLatch(1);
		// Replaces the set-special handler with one that blocks on the latch for up to 10 seconds.
		// The answer is therefore still pending when the screen goes away.
		server.register("FriendRingFen/FriendSetIsSpecialReq", new standin.server.Handler() {
			public Object handle(standin.server.Request req) throws Exception {
				answer.await(10, TimeUnit.SECONDS);
				return BackendServer.ok();
			}
		});
		row((ListView) tab.findViewById(R.id.lv_homefriend_list), 0).findViewById(R.id.bt_friend_ti_cittia).performClick();
		// Runs the pending main-looper work of the click before the activity is torn down.
		shadowIdle();
		// Destroys the main screen while the request is in flight. The latch is opened afterwards,
		// and settle lets the late answer reach the app; the test passes if nothing throws.
		mainScreen.pause().stop().destroy();
		answer.countDown();
		settle(500);
	}
}
