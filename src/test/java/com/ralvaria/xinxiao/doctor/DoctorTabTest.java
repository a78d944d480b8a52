/*
 * Robolectric tests for the Doctor tab of the main screen. They check which report icons are
 * enabled and which alert badges show for a user with reports and for one without. They also check
 * that the daily report screen opens on the newest cached day. Two tests hold the server's answer
 * to a report-list request with holdAnswer, then tap a calendar day or leave the app mid-request,
 * release the answer, and pass if nothing throws while the work settles.
 */
package com.ralvaria.xinxiao.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.ralvaria.xinxiao.MainActivity;
import com.ralvaria.xinxiao.R;
import com.ralvaria.xinxiao.view.CalendarView;

public class DoctorTabTest extends DoctorTestBase {
	@Test
	public void lightsTheKindsTheUserHasWithBadgesForNewAlerts() throws Exception {
		// openDoctorTab with no arguments logs in as the reports' owner and waits for the
		// quarterly icon to be enabled.
		MainActivity main = openDoctorTab();
		assertTrue(view(main, R.id.iv_doctor_pic_single).isEnabled());
		assertTrue(view(main, R.id.iv_doctor_pic_week).isEnabled());
		assertTrue(view(main, R.id.iv_doctor_pic_quarter).isEnabled());
		assertEquals(View.VISIBLE, view(main, R.id.iv_doctor_alert_single).getVisibility());
		assertEquals(View.VISIBLE, view(main, R.id.iv_doctor_alert_week).getVisibility());
		// Only an older quarter has an alert: no badge on the quarterly and the yearly report.
		assertEquals(View.INVISIBLE, view(main, R.id.iv_doctor_alert_quarter).getVisibility());
		assertEquals(View.INVISIBLE, view(main, R.id.iv_doctor_alert_mine).getVisibility());
	}

	@Test
	public void leavesEveryKindOffForAUserWithoutReports() throws Exception {
		// The wait covers only the yearly icon, which is enabled even without reports. settle
		// gives the other lists time to arrive before the other icons are checked as disabled.
		MainActivity main = openDoctorTab("13900139000", R.id.iv_doctor_pic_mine);
		settle(500);
		assertFalse(view(main, R.id.iv_doctor_pic_single).isEnabled());
		assertFalse(view(main, R.id.iv_doctor_pic_week).isEnabled());
		assertFalse(view(main, R.id.iv_doctor_pic_quarter).isEnabled());
		assertEquals(View.INVISIBLE, view(main, R.id.iv_doctor_alert_single).getVisibility());
		assertEquals(View.INVISIBLE, view(main, R.id.iv_doctor_alert_week).getVisibility());
		assertEquals(View.INVISIBLE, view(main, R.id.iv_doctor_alert_quarter).getVisibility());
	}

	@Test
	public void opensTheNewestDailyReportFromTheCachedList() throws Exception {
		DoctorSingleRptActivity single = open(openDoctorTab(), R.id.iv_doctor_pic_single, DoctorSingleRptActivity.class);
		final ViewPager pager = (ViewPager) single.findViewById(R.id.vPager);
		waitForStyle(pager, 1, 1);
		// The style-1 row's score must equal totalscore in the geninfo of section 1001 of the
		// 2026-12-05 document.
		assertEquals(doc("doctor/day-20261205.json").getAsJsonObject("sections").getAsJsonObject("1001").getAsJsonObject("geninfo")
				.get("totalscore").getAsInt(), ((DoctorListViewItem) item(pageList(pager, 1), 1)).getScore());
		assertTrue(((TextView) single.findViewById(R.id.tv_date_singlerpt)).getText().toString().startsWith("2026-12-05"));
	}

	@Test
	public void tappingACalendarDayBeforeAFriendsDailyReportsArriveDoesNotCrash() throws Exception {
		// GetHealthRepTable requests of type "single" are held, so the friend's daily list has not
		// arrived when the day is tapped.
		HeldAnswer days = holdAnswer("HealthRep/GetHealthRepTable", "single");
		haveAccount(PHONE, PASSWORD);
		loginToMain(PHONE, PASSWORD);
		// The friendmobile extra opens another user's daily reports instead of the logged-in
		// user's.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DoctorSingleRptActivity.class).putExtra("friendmobile", "13700137000");
		DoctorSingleRptActivity single = Robolectric.buildActivity(DoctorSingleRptActivity.class, intent).setup().get();
		days.waitUntilAsked();
		single.findViewById(R.id.ll_triplay_singlerpt).performClick();
		// tapDay draws the calendar, steps it back month by month to December 2026 and taps the
		// cell for the 5th.
		tapDay((CalendarView) ShadowDialog.getLatestDialog().findViewById(R.id.my_calendar), 2026, 12, 5);
		days.release();
		// After the release, the test passes once the pager gets its adapter without a crash.
		waitForPages(single);
	}

	@Test
	public void exitingWhileTheTabLoadsDoesNotCrash() throws Exception {
		// The weekly list request is held, so the tab is still loading during the back presses.
		HeldAnswer weeks = holdAnswer("HealthRep/GetHealthRepTable", "week");
		haveAccount(PHONE, PASSWORD);
		ActivityController<MainActivity> main = loginToMain(PHONE, PASSWORD);
		main.get().findViewById(R.id.ll_main_doctor).performClick();
		weeks.waitUntilAsked();
		// Out with back-back while the weekly list is on its way.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// Two back presses in a row, as someone leaving the app would do.
		main.get().onKeyDown(KeyEvent.KEYCODE_BACK, back);
		main.get().onKeyDown(KeyEvent.KEYCODE_BACK, back);
		main.pause().stop().destroy();
		// The weekly answer is released only after destroy, then given a second to be handled by
		// the closed screen.
		weeks.release();
		settle(1000);
	}
}
