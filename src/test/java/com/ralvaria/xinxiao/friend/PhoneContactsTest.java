/*
 * Tests the phone-contact screens. One follows a contact; the other invites a contact to become a
 * fan. Each test installs a phone book, seeds accounts, and reads the expandable list by building
 * group and child views straight from its adapter, since the screens group contacts by initial. A
 * contact's button label reflects the server: already followed or invited, or open to a request.
 * The request screens are followed and their results handed back by hand, because Robolectric does
 * not deliver activity results.
 */
package com.ralvaria.xinxiao.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.google.gson.JsonObject;
import com.ralvaria.xinxiao.R;

import standin.contacts.PhoneContacts;
import standin.server.FriendService;
import standin.server.Handler;
import standin.server.Request;

/** Follow a phone contact, or invite one to be a fan, from the contacts grouped by pinyin initial. */
public class PhoneContactsTest extends FriendTestBase {
	/**
	 * An account with no box; a request to follow it is refused.
	 */
	private static final String NO_BOX = "13700137000";
	/**
	 * An account PHONE already follows, or that already follows PHONE in the invite test.
	 */
	private static final String FOLLOWED = "13600136000";

	@Before
	public void contacts() {
		// Four contacts: three with accounts and one number that has no account.
		PhoneContacts.install().add("张伟", FRIEND).add("李娜", NO_BOX).add("陈静", FOLLOWED).add("Amy", "13500135000");
	}

	/**
	 * Only FRIEND gets a box entry, so only FRIEND can be followed among the contacts.
	 */
	private void accounts() {
		haveTwoAccounts();
		haveAccount(NO_BOX, PASSWORD);
		haveAccount(FOLLOWED, PASSWORD);
		JsonObject box = new JsonObject();
		box.addProperty("mac", "AA:BB:CC:DD:EE:FF");
		server.state().account(FRIEND).boxes.add(box);
	}

	/** Group letters and, per group, "name:button" of each contact, as the list shows them. */
	private static String shown(ExpandableListView list) {
		// Builds each view from the adapter with a null convertView. Collapsed groups are read
		// too, and the output looks like "[A Amy:..., C ...]".
		ExpandableListAdapter a = list.getExpandableListAdapter();
		List<String> groups = new ArrayList<String>();
		for (int g = 0; g < a.getGroupCount(); g++) {
			StringBuilder b = new StringBuilder(text(a.getGroupView(g, true, null, list), R.id.tv_group_teladdrgp));
			for (int c = 0; c < a.getChildrenCount(g); c++) {
				View row = a.getChildView(g, c, false, null, list);
				b.append(" ").append(text(row, R.id.tv_name_teladdrsub)).append(":").append(text(row, R.id.bt_btn_teladdrsub));
			}
			groups.add(b.toString());
		}
		return groups.toString();
	}

	/** The button of a contact's row. */
	private static Button button(ExpandableListView list, String name) {
		// Returns the first contact with that name, in group order. A duplicate name beyond the
		// first cannot be reached this way.
		ExpandableListAdapter a = list.getExpandableListAdapter();
		for (int g = 0; g < a.getGroupCount(); g++) {
			for (int c = 0; c < a.getChildrenCount(g); c++) {
				View row = a.getChildView(g, c, false, null, list);
				if (name.equals(text(row, R.id.tv_name_teladdrsub))) {
					return (Button) row.findViewById(R.id.bt_btn_teladdrsub);
				}
			}
		}
		throw new AssertionError(name + " not shown");
	}

	private static Callable<Boolean> shows(final ExpandableListView list, final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return shown(list).equals(text);
			}
		};
	}

	/** Sends from a request screen; returns what the dialog said. */
	private static String send(final Activity screen, int button) throws Exception {
		// After the click, polls until a result dialog title exists, then returns its text.
		screen.findViewById(button).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return dialogText(R.id.dialog_title_trip) != null;
			}
		});
		return dialogText(R.id.dialog_title_trip);
	}

	private static void search(Activity tel, int field, int icon, String text) {
		((EditText) tel.findViewById(field)).setText(text);
		tap(tel, icon);
	}

	/** Logs in as PHONE, who follows FOLLOWED, and opens the phone contacts from the follows list. */
	private FriendFollowTelActivity openContactsToFollow() throws Exception {
		accounts();
		// Makes that contact's row show the already-followed label.
		follows(PHONE, FOLLOWED, "");
		openFriendsTab();
		tap(main, R.id.ll_homefriend_follow);
		FriendMyFollowActivity myFollows = follow(main, FriendMyFollowActivity.class).get();
		tap(myFollows, R.id.ll_myfollow_contacts);
		return follow(myFollows, FriendFollowTelActivity.class).get();
	}

	@Test
	public void followAPhoneContact() throws Exception {
		FriendFollowTelActivity tel = openContactsToFollow();
		ExpandableListView list = (ExpandableListView) tel.findViewById(R.id.elv_list_followtel);
		// Amy's number has no account, yet her row still offers the follow button.
		waitUntil(shows(list, "[A Amy:加关注, C 陈静:已关注, L 李娜:加关注, Z 张伟:加关注]"));
		// The sender's own nick, used in the intro text below, also arrives from the server.
		settle(300); // the own nick for the request text comes from the server too

		search(tel, R.id.et_search_followtel, R.id.iv_search_followtel, "张");
		assertEquals("[Z 张伟:加关注]", shown(list));
		search(tel, R.id.et_search_followtel, R.id.iv_search_followtel, "");
		assertEquals("[A Amy:加关注, C 陈静:已关注, L 李娜:加关注, Z 张伟:加关注]", shown(list));

		button(list, "张伟").performClick();
		FriendSendFollowActivity send = follow(tel, FriendSendFollowActivity.class).get();
		assertEquals("张伟", text(send, R.id.tv_name_sendfollow));
		assertTrue(text(send, R.id.et_intro_sendfollow).startsWith("我是Tom，请求关注您"));
		((EditText) send.findViewById(R.id.et_remark_sendfollow)).setText("Wei");
		assertEquals("已发送", send(send, R.id.bt_reqbtn_sendfollow));
		FriendService.FollowRequest req = friends().requests.get(0);
		// The remark typed on the send screen is stored as the request's nickname. Type 0 marks a
		// follow request.
		assertEquals(PHONE + ">" + FRIEND + " type " + 0 + " Wei", req.from + ">" + req.to + " type " + req.type + " " + req.nickname);
		// Dismissing the dialog finishes the send screen. receiveResult then hands its result
		// intent back to the contacts screen, which disables the row's button and shows the sent
		// label.
		ShadowDialog.getLatestDialog().dismiss();
		shadowIdle();
		assertTrue(send.isFinishing());
		shadowOf(tel).receiveResult(shadowOf(tel).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				shadowOf(send).getResultIntent());
		assertFalse(button(list, "张伟").isEnabled());
		assertEquals("已发送", button(list, "张伟").getText().toString());

		button(list, "李娜").performClick();
		FriendSendFollowActivity unbound = follow(tel, FriendSendFollowActivity.class).get();
		// No request is stored for the contact without a box, so the count stays at 1.
		assertEquals("对方未绑定盒子，无法关注！", send(unbound, R.id.bt_reqbtn_sendfollow));
		assertEquals(1, friends().requests.size());
	}

	@Test
	public void leavingTheRequestScreenBeforeTheAnswerShowsNoDialog() throws Exception {
		FriendFollowTelActivity tel = openContactsToFollow();
		ExpandableListView list = (ExpandableListView) tel.findViewById(R.id.elv_list_followtel);
		waitUntil(shows(list, "[A Amy:加关注, C 陈静:已关注, L 李娜:加关注, Z 张伟:加关注]"));
		settle(300);
		// Reads the registered handler out of the server's private handlers map. The delayed
		// handler below can then still give the real answer.
		final Handler real = ReflectionHelpers.<Map<String, Handler>>getField(server, "handlers").get("FriendRingFen/FriendSendWatch");
		final CountDownLatch answer = new CountDownLatch(1);
		server.register("FriendRingFen/FriendSendWatch", new Handler() {
			public Object handle(Request req) throws Exception {
				answer.await(10, TimeUnit.SECONDS);
				return real.handle(req);
			}
		});
		// Sends to one contact that succeeds and one that is refused, leaving each send screen at
		// once. Once the answers arrive, neither may open a dialog.
		for (String name : new String[] { "张伟", "李娜" }) { // sent, and the "no box" answer
			button(list, name).performClick();
			FriendSendFollowActivity send = follow(tel, FriendSendFollowActivity.class).get();
			tap(send, R.id.bt_reqbtn_sendfollow);
			tap(send, R.id.ll_usertitle_leftimg);
		}
		answer.countDown();
		settle(500);
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void twoContactsWithTheSameNameKeepTheirOwnStateAndNumber() throws Exception {
		// Installing again replaces the phone book from the @Before step. Only the C group then
		// remains, holding two contacts of the same name.
		PhoneContacts.install().add("陈静", FOLLOWED).add("陈静", NO_BOX);
		FriendFollowTelActivity tel = openContactsToFollow();
		ExpandableListView list = (ExpandableListView) tel.findViewById(R.id.elv_list_followtel);
		waitUntil(shows(list, "[C 陈静:已关注 陈静:加关注]"));
		// Takes the second child directly, because button() would always find the first. Its
		// started intent must carry that contact's own number.
		list.getExpandableListAdapter().getChildView(0, 1, false, null, list).findViewById(R.id.bt_btn_teladdrsub).performClick();
		assertEquals(NO_BOX, shadowOf(tel).getNextStartedActivityForResult().intent.getStringExtra("peermobile"));
	}

	@Test
	public void inviteAPhoneContactToBeAFan() throws Exception {
		accounts();
		// FOLLOWED is already a fan, so its row shows the invited label.
		follows(FOLLOWED, PHONE, "");
		openFriendsTab();
		tap(main, R.id.ll_homefriend_fans);
		FriendMyFansActivity myFans = follow(main, FriendMyFansActivity.class).get();
		tap(myFans, R.id.ll_myfans_contacts);
		FriendFansTelActivity tel = follow(myFans, FriendFansTelActivity.class).get();
		ExpandableListView list = (ExpandableListView) tel.findViewById(R.id.elv_list_fanstel);
		waitUntil(shows(list, "[A Amy:发邀请, C 陈静:已邀请, L 李娜:发邀请, Z 张伟:发邀请]"));
		settle(300);
		// A search text that merely begins with the contact's name still finds that contact.
		search(tel, R.id.et_search_fanstel, R.id.iv_search_fanstel, "李娜的");
		assertEquals("[L 李娜:发邀请]", shown(list));

		button(list, "李娜").performClick();
		FriendSendFansActivity send = follow(tel, FriendSendFansActivity.class).get();
		assertTrue(text(send, R.id.et_intro_sendfans).startsWith("我是Tom，邀请您使用心晓"));
		assertEquals("已发送", send(send, R.id.bt_reqbtn_sendfans));
		FriendService.FollowRequest req = friends().requests.get(0);
		// The invitation is stored as type 1, even though NO_BOX has no box.
		assertEquals(PHONE + ">" + NO_BOX + " type 1", req.from + ">" + req.to + " type " + req.type);
	}
}
