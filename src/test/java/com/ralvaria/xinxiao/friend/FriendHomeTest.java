/*
 * Tests a followed friend's home screen and the screens it leads to, against the friend report
 * fixtures that reportsDir points at. openHome sets up two accounts with PHONE following FRIEND
 * under the remark "Sis", opens the Friends tab, taps the first row and returns the home activity.
 * The tests check which report pictures become clickable and what each one starts, the title bar
 * at a phone size, and the pruning of cached report ids. The last test covers the profile screen
 * and the remark editor, whose results are handed back by hand up the chain of screens.
 */
package com.ralvaria.xinxiao.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.Calendar;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvaria.xinxiao.R;
import com.ralvaria.xinxiao.db.doctor.DBRptIdList;
import com.ralvaria.xinxiao.doctor.DoctorMineRptActivity;
import com.ralvaria.xinxiao.doctor.DoctorQuarterRptActivity;
import com.ralvaria.xinxiao.doctor.DoctorSingleRptActivity;
import com.ralvaria.xinxiao.doctor.DoctorWeekRptActivity;
import com.ralvaria.xinxiao.model.doctor.Doctor_RptListModel;

/** A followed friend's home, reports, basic profile and remark. */
public class FriendHomeTest extends FriendTestBase {
	@Override
	protected File reportsDir() {
		// Points the fixture loader at the friend reports instead of the user's own.
		return new File("src/test/resources/reports/friend");
	}

	private FriendUserHomeActivity openHome() throws Exception {
		haveTwoAccounts();
		follows(PHONE, FRIEND, "Sis");
		View tab = openFriendsTab();
		ListView list = (ListView) tab.findViewById(R.id.lv_homefriend_list);
		// Clicks the row that is laid out for position 0. follow returns the activity that main
		// started.
		list.performItemClick(row(list, 0), 0, 0);
		return follow(main, FriendUserHomeActivity.class).get();
	}

	/**
	 * Polled rather than checked once, since the pictures only become clickable some time after
	 * the home opens.
	 */
	private static Callable<Boolean> clickable(final View v) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return v.isClickable();
			}
		};
	}

	private static void opens(Activity from, int slot, Class<? extends Activity> screen) {
		from.findViewById(slot).performClick();
		// getNextStartedActivity takes the intent off the queue, so each call of opens sees only
		// its own click's intent.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		// Each report screen gets the friend's mobile and nick, so it shows the friend's reports
		// and not the user's.
		assertEquals(FRIEND, next.getStringExtra("friendmobile"));
		assertEquals(FRIEND_NICK, next.getStringExtra("friendnick"));
	}

	@Test
	public void aFriendsHomeLightsTheReportKindsThatExistAndOpensThem() throws Exception {
		FriendUserHomeActivity home = openHome();
		assertEquals(FRIEND_NICK, text(home, R.id.tv_name_frienduhome));
		assertEquals("Sis", text(home, R.id.tv_comment_frienduhome));
		waitUntil(clickable(home.findViewById(R.id.iv_dpic4_frienduhome)));
		waitUntil(clickable(home.findViewById(R.id.iv_dpic1_frienduhome)));
		// Once the fourth and first pictures are clickable, the second is checked at once, with no
		// waiting.
		assertTrue(home.findViewById(R.id.iv_dpic2_frienduhome).isClickable());
		assertEquals(View.VISIBLE, home.findViewById(R.id.iv_dpic3_trip_frienduhome).getVisibility());
		assertEquals(View.INVISIBLE, home.findViewById(R.id.iv_dpic1_trip_frienduhome).getVisibility());
		opens(home, R.id.iv_dpic1_frienduhome, DoctorSingleRptActivity.class);
		opens(home, R.id.iv_dpic2_frienduhome, DoctorWeekRptActivity.class);
		opens(home, R.id.iv_dpic3_frienduhome, DoctorQuarterRptActivity.class);
		opens(home, R.id.iv_dpic4_frienduhome, DoctorMineRptActivity.class);
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theTitleAndBackArrowShowInTheHomesTitleBarAt1080x1920() throws Exception {
		FriendUserHomeActivity home = openHome();
		View bar = home.findViewById(R.id.frienduhome_title_bar);
		assertShowsWhole((TextView) home.findViewById(R.id.tv_usertitle_title), bar);
		assertShowsWhole((TextView) home.findViewById(R.id.iv_usertitle_returnback), bar);
	}

	private static Doctor_RptListModel cached(String id, long rptTime) {
		// Every time field is set to the same second count, so a record's age is the same
		// whichever field is read.
		Doctor_RptListModel m = new Doctor_RptListModel();
		m.setRptId(id);
		m.setRptTime(rptTime);
		m.setStartTime(rptTime);
		m.setEndTime(rptTime);
		m.setReportType("single");
		m.setMobile("13700137000");
		return m;
	}

	@Test
	public void cachedReportIdsOlderThanThirtyDaysAreDroppedAndNewerOnesStay() throws Exception {
		final DBRptIdList db = new DBRptIdList(org.robolectric.RuntimeEnvironment.getApplication());
		// Times are in seconds: 10 days is 864000 s and 40 days is 3456000 s, one on each side of
		// thirty days.
		long now = System.currentTimeMillis() / 1000;
		db.saveData(cached("recent", now - 10 * 86400).getMaps());
		db.saveData(cached("old", now - 40 * 86400).getMaps());
		// Both rows must be stored before the home opens, or the count after pruning proves
		// nothing.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return db.find("single", "13700137000").size() == 2;
			}
		});
		FriendUserHomeActivity home = openHome();
		// Opening the home prunes the cache. The last picture becoming clickable, plus a short
		// settle, mark the home as loaded.
		waitUntil(clickable(home.findViewById(R.id.iv_dpic4_frienduhome)));
		settle(200);
		assertEquals(1, db.find("single", "13700137000").size());
		assertEquals("recent", db.find("single", "13700137000").get(0).getRptId());
	}

	@Test
	public void aFriendsProfileAndChangingTheRemark() throws Exception {
		FriendUserHomeActivity home = openHome();
		// The profile is set before the tap, so the basic screen reads these values when it loads.
		server.state().account(FRIEND).profile.addProperty("sex", 1);
		server.state().account(FRIEND).profile.addProperty("birth", "1990-01-01");
		server.state().account(FRIEND).profile.addProperty("height", 170);
		server.state().account(FRIEND).profile.addProperty("weight", 62);
		server.state().account(FRIEND).profile.addProperty("history", "0,3");
		tap(home, R.id.ll_frienduhome_piclay);
		final FriendUserBasicActivity basic = follow(home, FriendUserBasicActivity.class).get();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "170 cm".equals(text(basic, R.id.tv_friendubasic_height));
			}
		});
		assertEquals("男", text(basic, R.id.tv_friendubasic_sex));
		// The age is derived from the current year, so the expected value stays right as years
		// pass.
		assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 1990), text(basic, R.id.tv_friendubasic_years));
		assertEquals("62 kg", text(basic, R.id.tv_friendubasic_weight));
		// The history "0,3" gives two buttons, one for each listed value, in order.
		assertEquals("高血压", text(basic, R.id.tv_friendubasic_btn1));
		assertEquals("打鼾", text(basic, R.id.tv_friendubasic_btn2));
		assertFalse("other keys are not swallowed",
				basic.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));

		tap(basic, R.id.ll_remark_friendubasic);
		final FriendUserRemarkActivity remark = follow(basic, FriendUserRemarkActivity.class).get();
		EditText field = (EditText) remark.findViewById(R.id.et_remark_frienduremark);
		// A remark of one blank is rejected with an error, and the screen stays open.
		field.setText(" ");
		tap(remark, R.id.ll_usertitle_rightimg);
		assertEquals(remark.getString(R.string.error_empty_remark), String.valueOf(field.getError()));
		field.setText("Sister");
		tap(remark, R.id.ll_usertitle_rightimg);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return remark.isFinishing();
			}
		});
		// The server's follow record holds the new remark, and the result code is 1.
		assertEquals("Sister", friends().follow(PHONE, FRIEND).remark);
		assertEquals(1, shadowOf(remark).getResultCode());
		// Robolectric does not pass results between activities, so the remark screen's result is
		// handed to the basic screen with the intent it was started by.
		shadowOf(basic).receiveResult(shadowOf(basic).getNextStartedActivityForResult().intent, 1,
				shadowOf(remark).getResultIntent());
		assertEquals("Sister", text(basic, R.id.tv_name_friendubasic));

		// The back key sets the basic screen's result, carrying the remark, which is then handed
		// to the home.
		basic.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("Sister", shadowOf(basic).getResultIntent().getStringExtra("remark"));
		shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, 1,
				shadowOf(basic).getResultIntent());
		assertEquals("Sister", text(home, R.id.tv_usertitle_title));
	}
}
