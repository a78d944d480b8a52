/*
 * Covers the My follows and My fans screens, both reached from the Friends tab. It checks names,
 * setting a fan as emergency contact, deleting a fan, and a special-follow tap the server refuses.
 * Each step is confirmed in three places: the visible rows, the server's follow and contact
 * records, and the local user settings database.
 */
package com.ralvaria.xinxiao.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.ralvaria.swipemenulistview.SwipeMenuListView;
import com.ralvaria.xinxiao.R;
import com.ralvaria.xinxiao.db.user.DBUserSet;
import com.ralvaria.xinxiao.model.user.UserSetModel;

import standin.server.UserService;

/** My follows and my fans: a refused special follow, delete a fan, mark a fan as emergency contact. */
public class MyFollowsAndFansTest extends FriendTestBase {
	/**
	 * A third account, named "Ann", used as a second fan.
	 */
	private static final String THIRD = "13700137000";

	/**
	 * True once the adapter is set and holds exactly n rows. The adapter stays null until the
	 * screen's load finishes.
	 */
	private static Callable<Boolean> rows(final ListView list, final int n) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getCount() == n;
			}
		};
	}

	@Test
	public void myFollowsThenMyFansWithEmergencyContactAndDelete() throws Exception {
		haveTwoAccounts();
		haveAccount(THIRD, PASSWORD);
		server.state().account(THIRD).nick = "Ann";
		// PHONE follows FRIEND. FRIEND and THIRD both follow PHONE, giving two fans, and only
		// THIRD's follow has a fan remark.
		follows(PHONE, FRIEND, "Sis");
		follows(FRIEND, PHONE, ""); // no remark for this fan: the fan's own name stands in
		follows(THIRD, PHONE, "").fanRemark = "Ann A";
		openFriendsTab();

		tap(main, R.id.ll_homefriend_follow);
		FriendMyFollowActivity myFollows = follow(main, FriendMyFollowActivity.class).get();
		ListView followList = (ListView) myFollows.findViewById(R.id.lv_myfollow_list);
		waitUntil(rows(followList, 1));
		// The follow row shows the friend's nick, not the remark "Sis".
		assertEquals(FRIEND_NICK, text(row(followList, 0), R.id.tv_friend_name_citti));
		tap(myFollows, R.id.ll_usertitle_leftimg);

		tap(main, R.id.ll_homefriend_fans);
		final FriendMyFansActivity myFans = follow(main, FriendMyFansActivity.class).get();
		final ListView fanList = (ListView) myFans.findViewById(R.id.lv_myfans_list);
		waitUntil(rows(fanList, 2));
		assertEquals(FRIEND_NICK, text(row(fanList, 0), R.id.tv_friend_name_citti));
		// Makes FRIEND the emergency contact. The server stores it in PHONE's contacts entry at
		// index 1, and the app writes it into DBUserSet afterwards, so that part is polled.
		row(fanList, 0).findViewById(R.id.bt_friend_ti_citti).performClick();
		waitUntil(dialogShows(R.id.dialog_title_trip, "设置紧急联系人操作成功！"));
		assertEquals(FRIEND, UserService.area(server.state()).contacts.get(PHONE)[1]);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				UserSetModel set = new DBUserSet(myFans).find(PHONE);
				return set != null && FRIEND.equals(set.getUrgentPhone()) && FRIEND_NICK.equals(set.getUrgentUser());
			}
		});
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "紧急联系人".equals(((FriendListViewItem) fanList.getAdapter().getItem(0)).getRightTitle());
			}
		});

		// Swipes the second fan, Ann, and takes the first menu item. This asks for confirmation
		// before the fan is deleted and the follow removed.
		swipeAndTapMenu((SwipeMenuListView) fanList, 1, 0);
		assertEquals("删除后将不能查看及分享您的报告！", dialogText(R.id.tv_title_2btn));
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_btitle2_2btn).performClick();
		waitUntil(dialogShows(R.id.dialog_title_trip, "删除成功!"));
		waitUntil(rows(fanList, 1));
		assertNull(friends().follow(THIRD, PHONE));
	}

	@Test
	public void aRefusedCareIconTapLeavesTheRowAsTheServerHasIt() throws Exception {
		haveTwoAccounts();
		follows(PHONE, FRIEND, "Sis").special = 1; // no box and only this follow: the server keeps it special
		openFriendsTab();

		tap(main, R.id.ll_homefriend_follow);
		FriendMyFollowActivity myFollows = follow(main, FriendMyFollowActivity.class).get();
		final ListView followList = (ListView) myFollows.findViewById(R.id.lv_myfollow_list);
		waitUntil(rows(followList, 1));
		// Tapping the care icon tries to clear the special mark. The failure dialog appears, and
		// the row must still show the special title and the care drawable, matching the server.
		row(followList, 0).findViewById(R.id.iv_friend_ti_citti).performClick();
		waitUntil(dialogShows(R.id.dialog_title_trip, "网络操作失败！"));
		assertEquals(1, friends().follow(PHONE, FRIEND).special);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				View shown = row(followList, 0);
				return "特别关注".equals(((FriendListViewItem) followList.getAdapter().getItem(0)).getRightTitle())
						&& shadowOf(((ImageView) shown.findViewById(R.id.iv_friend_ti_citti)).getDrawable())
								.getCreatedFromResId() == R.drawable.ico_relative_care;
			}
		});
	}
}
