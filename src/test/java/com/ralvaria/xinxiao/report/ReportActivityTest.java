/*
 * Opens the daily report as its own screen from the Doctor tab. It waits until the screen's
 * private listFragments, read by reflection, holds a loaded newest night, checks that night's
 * score, and then uses visits() to check the server's visit log. Leaving through the title's back
 * button has to record exactly one visit, and destroying the screen afterwards adds no second one.
 */
package com.ralvaria.xinxiao.report;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import com.google.gson.JsonObject;
import com.ralvaria.xinxiao.MainActivity;
import com.ralvaria.xinxiao.R;
import com.ralvaria.xinxiao.doctor.DoctorSingleFragmentDay;
import com.ralvaria.xinxiao.doctor.DoctorSingleRptActivity;

import standin.server.ReportService;

/** The daily report as its own screen, opened from the Doctor tab. */
public class ReportActivityTest extends ReportTestBase {
	private int visits() {
		int n = 0;
		for (JsonObject v : server.state().area("reports", ReportService.Reports.class).visits) {
			// Only visits whose pid is "2001" are counted, so other screens' visits do not change
			// the total.
			n += "2001".equals(v.get("pid").getAsString()) ? 1 : 0;
		}
		return n;
	}

	@Test
	@SuppressWarnings("unchecked")
	public void opensOnTheNewestNightAndRecordsOneVisitOnLeaving() throws Exception {
		final MainActivity main = openReportTab();
		main.findViewById(R.id.ll_main_doctor).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The doctor picture is both looked up and checked as enabled, because it can
				// exist before it can be clicked.
				return main.findViewById(R.id.iv_doctor_pic_single) != null && main.findViewById(R.id.iv_doctor_pic_single).isEnabled();
			}
		});
		main.findViewById(R.id.iv_doctor_pic_single).performClick();
		final ActivityController<DoctorSingleRptActivity> screen = follow(main, DoctorSingleRptActivity.class);
		// listFragments is private, so it is read by reflection after setAccessible.
		final Field f = DoctorSingleRptActivity.class.getDeclaredField("listFragments");
		f.setAccessible(true);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				List<DoctorSingleFragmentDay> p = (List<DoctorSingleFragmentDay>) f.get(screen.get());
				// Page 1 holds the newest night. The poll waits until the list exists, has at
				// least two pages, and that page's list has its score row.
				return p != null && list(p.get(1)) != null && row(p.get(1), CIRQUE) != null;
			}
		});
		List<DoctorSingleFragmentDay> pages = (List<DoctorSingleFragmentDay>) f.get(screen.get());
		assertEquals(100, row(pages.get(1), CIRQUE).getScore());
		// The count is taken just before leaving, so only the visit caused by the back button is
		// measured.
		final int before = visits();
		screen.get().findViewById(R.id.ll_usertitle_leftimg).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return visits() == before + 1;
			}
		});
		// After the screen is torn down and the looper settles, the count must still be before +
		// 1.
		screen.pause().stop().destroy();
		settle(300);
		assertEquals(before + 1, visits());
	}
}
