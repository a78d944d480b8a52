/*
 * Tests the message centre, opened from the Friends tab's right title icon. It covers pending
 * follow requests and fan invitations, which can be accepted or swiped away, and the visits list
 * of who viewed the user's reports. Tests write requests and visit records straight into the
 * server's state while holding its lock, then open the centre. They read the list through row
 * views or through the adapter's FriendListViewItem objects, whose style number tells date headers
 * from visit rows.
 */
package com.ralvaria.xinxiao.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralvaria.swipemenulistview.SwipeMenuListView;
import com.ralvaria.xinxiao.R;
import com.ralvaria.xinxiao.util.TimeUtil;

import standin.server.FriendService;
import standin.server.ReportService;

/** The message centre: requests to accept or delete, and who viewed my reports. */
public class MessageCentreTest extends FriendTestBase {
	/**
	 * A third account, given the nick "Ann" where it sends an invitation.
	 */
	private static final String THIRD = "13700137000";

	/**
	 * Goes through the Friends tab and waits for the list adapter, because the centre fills its
	 * list only after a load. Accounts must already exist.
	 */
	private FriendMessageCenterActivity openMessageCentre() throws Exception {
		openFriendsTab();
		tap(main, R.id.ll_usertitle_rightimg);
		final FriendMessageCenterActivity centre = follow(main, FriendMessageCenterActivity.class).get();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ((ListView) centre.findViewById(R.id.lv_msgcenter_list)).getAdapter() != null;
			}
		});
		return centre;
	}

	/**
	 * Adds a request from the given account to PHONE, taking its id from nextReqid. Type 0 is
	 * titled as a request to follow PHONE, and type 1 as an invitation to become the sender's fan.
	 * The final "Me" becomes the remark of the follow once the request is accepted. The id
	 * increment and the add run under the lock on the state object.
	 */
	private void request(String from, int type) {
		FriendService.Friends f = friends();
		synchronized (server.state()) {
			f.requests.add(new FriendService.FollowRequest(String.valueOf(f.nextReqid++), from, PHONE, type, "hello", "Me"));
		}
	}

	@Test
	public void acceptAFollowRequestAndDeleteAnInvitation() throws Exception {
		haveTwoAccounts();
		haveAccount(THIRD, PASSWORD);
		server.state().account(THIRD).nick = "Ann";
		request(FRIEND, 0);
		request(THIRD, 1);
		FriendMessageCenterActivity centre = openMessageCentre();
		final ListView list = (ListView) centre.findViewById(R.id.lv_msgcenter_list);
		assertEquals(2, list.getCount());
		assertEquals(FRIEND_NICK + "请求关注您", text(row(list, 0), R.id.tv_friend_title_citb));
		assertEquals("Ann邀请您成为其粉丝", text(row(list, 1), R.id.tv_friend_title_citb));

		// Accepting swaps row 0 for a layout with a right title. The poll therefore checks that
		// the view exists before reading its text.
		row(list, 0).findViewById(R.id.bt_friend_btn_citb).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return row(list, 0).findViewById(R.id.tv_friend_righttitle_citt) != null
						&& "已同意".equals(text(row(list, 0), R.id.tv_friend_righttitle_citt));
			}
		});
		// Accepting creates FRIEND's follow of PHONE, carrying the request's "Me" as its remark.
		FriendService.Follow accepted = friends().follow(FRIEND, PHONE);
		assertNotNull(accepted);
		assertEquals("Me", accepted.remark);

		// Swipe-deleting row 1 removes Ann's invitation. One row and one stored request remain,
		// and no follow of THIRD is created.
		swipeAndTapMenu((SwipeMenuListView) list, 1, 0);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getCount() == 1;
			}
		});
		assertEquals(1, friends().requests.size());
		assertNull(friends().follow(PHONE, THIRD));
	}

	/**
	 * Builds one visit record: the visitor viewed PHONE's report pid, with times in epoch seconds
	 * and "out" 60 seconds after "in".
	 */
	private static void visit(List<JsonObject> visits, String visitor, String pid, long in) {
		JsonObject v = new JsonObject();
		v.addProperty("visitor", visitor);
		v.addProperty("who", PHONE);
		v.addProperty("pid", pid);
		v.addProperty("in", in);
		v.addProperty("out", in + 60);
		visits.add(v);
	}

	@Test
	public void whoViewedMyReportsInTheLastSevenDaysByDay() throws Exception {
		haveTwoAccounts();
		Calendar day = Calendar.getInstance();
		// Truncates to local midnight, so "today" is the start of the current day in seconds.
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		long today = day.getTimeInMillis() / 1000;
		ReportService.Reports reports = server.state().area("reports", ReportService.Reports.class);
		synchronized (server.state()) {
			// 60 seconds after midnight shows as 00:01 today. The next visit, at 86400 - 3600
			// seconds before midnight, shows as 01:00 yesterday. The visit eight days back lies
			// outside the seven days and must not appear.
			visit(reports.visits, FRIEND, "2001", today + 60);
			visit(reports.visits, FRIEND, "3001", today - 86400 + 3600);
			visit(reports.visits, FRIEND, "2001", today - 8 * 86400);
		}
		FriendMessageCenterActivity centre = openMessageCentre();
		tap(centre, R.id.ll_followreq_refer);
		ListView list = (ListView) centre.findViewById(R.id.lv_msgcenter_list);
		List<String> dates = new ArrayList<String>();
		List<String> visitsShown = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			FriendListViewItem item = (FriendListViewItem) list.getAdapter().getItem(i);
			// Style 5 items are date headers whose button text is the date, and style 7 items are
			// visits. Any other style is skipped.
			if (item.getStyle() == 5) {
				dates.add(item.getButtonText());
			} else if (item.getStyle() == 7) {
				visitsShown.add(item.getRightTitle() + " " + item.getComment());
			}
		}
		assertEquals(TimeUtil.getDateFormat((today + 60) * 1000L, "yyyy-MM-dd") + ","
				+ TimeUtil.getDateFormat((today - 86400) * 1000L, "yyyy-MM-dd"), join(dates));
		// Pid 2001 is labelled as a single report and 3001 as a weekly report, as the expected
		// text shows.
		assertEquals(FRIEND_NICK + " 访问了您的00:01的单次报告," + FRIEND_NICK + " 访问了您的01:00的周报告", join(visitsShown));
		// Row 0 carries the week's visit count: 2, because the eight-day-old visit is left out.
		android.view.View week = row(list, 0);
		assertEquals("2", text(week, R.id.tv_friend_trip_visititem));
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aVisitorsNameShowsUnderThePictureAt1080x1920() throws Exception {
		haveTwoAccounts();
		ReportService.Reports reports = server.state().area("reports", ReportService.Reports.class);
		synchronized (server.state()) {
			// A visit one minute ago lands inside the window whatever the time of day.
			visit(reports.visits, FRIEND, "2001", System.currentTimeMillis() / 1000 - 60);
		}
		FriendMessageCenterActivity centre = openMessageCentre();
		tap(centre, R.id.ll_followreq_refer);
		settle(100);
		View visitor = ((ViewGroup) centre.findViewById(R.id.hlv_visit_list)).getChildAt(0);
		TextView name = (TextView) visitor.findViewById(R.id.tv_title_visititem);
		assertEquals(FRIEND_NICK, name.getText().toString());
		assertShowsWhole(name, visitor.findViewById(R.id.ll_friend_visititem));
	}

	/**
	 * Joins with bare commas; an empty list gives an empty string.
	 */
	private static String join(List<String> parts) {
		StringBuilder b = new StringBuilder();
		for (String p : parts) {
			b.append(b.length() == 0 ? "" : ",").append(p);
		}
		return b.toString();
	}
}
