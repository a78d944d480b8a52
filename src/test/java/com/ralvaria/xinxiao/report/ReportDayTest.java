/*
 * Checks the Report tab's day pages through ReportTestBase helpers. page(main, 1) is the shown
 * night and row() finds a list item by its kind. The tests check the night's score, ring colour
 * and angle, advice rows and date header. They also check that the night survives leaving the tab
 * before its list arrives, survives switching through the other tabs, and can still be swiped to
 * the previous night, whose score is 64.
 */
package com.ralvaria.xinxiao.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import android.view.View;
import android.widget.TextView;

import com.ralvaria.xinxiao.MainActivity;
import com.ralvaria.xinxiao.R;
import com.ralvaria.xinxiao.comm.Const;
import com.ralvaria.xinxiao.doctor.DoctorListViewItem;
import com.ralvaria.xinxiao.doctor.DoctorSingleFragmentDay;

public class ReportDayTest extends ReportTestBase {
	@Test
	public void newestNightShowsItsScoresRingsAndAdvice() throws Exception {
		MainActivity main = openReportTab();
		DoctorSingleFragmentDay shown = page(main, 1);
		assertEquals(100, row(shown, CIRQUE).getScore());
		DoctorListViewItem rings = row(shown, OUTRACE);
		assertEquals(Const.COLOR_GOOD, rings.getOrColor1());
		// An angle of 360 is a full ring.
		assertEquals(360, rings.getOrAngle4());
		List<View> advice = rowViews(shown, ADVICE);
		assertEquals(2, advice.size());
		assertEquals("各项指标正常", ((TextView) advice.get(0).findViewById(R.id.tv_report_title_animit)).getText().toString());
		assertEquals("继续保持良好的睡眠习惯", ((TextView) advice.get(1).findViewById(R.id.tv_report_title_animit)).getText().toString());
		TextView date = (TextView) reportTab(main).getView().findViewById(R.id.tv_date_singlerpt);
		assertTrue(date.getText().toString(), date.getText().toString().startsWith("2026-12-14"));
	}

	@Test
	public void leavingTheTabBeforeTheListArrivesAndComingBackShowsTheNight() throws Exception {
		haveAccount(PHONE, PASSWORD);
		mainScreen = loginToMain(PHONE, PASSWORD);
		MainActivity main = mainScreen.get();
		settle(60); // the tab asks for its list 100 ms after it shows: by then the Me tab shows
		main.findViewById(R.id.ll_main_user).performClick();
		// Keeps the Me tab shown while the report's delayed list request and reply pass.
		settle(600);
		main.findViewById(R.id.ll_main_report).performClick();
		waitForPage(main, 1);
		assertEquals(100, row(page(main, 1), CIRQUE).getScore());
	}

	@Test
	public void theNightStaysThroughTheOtherTabsAndStillSwipes() throws Exception {
		MainActivity main = openReportTab();
		// Each of the three other tabs is visited in turn, and each time the report has to come
		// back with the same night visible.
		for (int tab : new int[] { R.id.ll_main_doctor, R.id.ll_main_friend, R.id.ll_main_user }) {
			main.findViewById(tab).performClick();
			settle(300);
			main.findViewById(R.id.ll_main_report).performClick();
			settle(100);
			assertTrue(page(main, 1).getView().isShown());
			assertEquals(100, row(page(main, 1), CIRQUE).getScore());
		}
		// Swiping to page 0 moves to the previous night. Page 1 then shows it again, now with
		// score 64.
		swipe(main, 0);
		assertEquals(64, row(page(main, 1), CIRQUE).getScore());
	}
}
