package com.ralvaria.xinxiao.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralvaria.xinxiao.MainActivity;
import com.ralvaria.xinxiao.R;
import com.ralvaria.xinxiao.dialog.DialogCalendar;
import com.ralvaria.xinxiao.view.CalendarView;

public class DoctorWeekRptTest extends DoctorTestBase {
	private static final int STYLE_CIRQUE = 1;
	private static final int STYLE_OUTRACE = 2;
	private static final int STYLE_ANIM_I_T = 4;
	private static final int STYLE_LINECHART = 6;
	private static final int STYLE_NODATA = 11;

	@Test
	public void opensTheNewestWeekWithScoreRingsAdviceAndChart() throws Exception {
		MainActivity main = openDoctorTab();
		DoctorWeekRptActivity week = open(main, R.id.iv_doctor_pic_week, DoctorWeekRptActivity.class);
		ViewPager pager = (ViewPager) week.findViewById(R.id.vPager);
		waitForStyle(pager, 1, STYLE_LINECHART);
		JsonObject home = doc("week-20261129.json").getAsJsonObject("sections").getAsJsonObject("1001");
		assertEquals("2026-12-05", ((TextView) week.findViewById(R.id.tv_date_weekrpt)).getText().toString());
		ListView list = pageList(pager, 1);
		assertEquals(home.getAsJsonObject("geninfo").get("totalscore").getAsInt(), ((DoctorListViewItem) item(list, STYLE_CIRQUE)).getScore());
		assertEquals(7, ((DoctorListViewItem) item(list, STYLE_LINECHART)).getLineDataList().size());
		assertNotNull(item(list, STYLE_ANIM_I_T));
		String text = texts(list);
		assertTrue(text, text.contains("保持规律作息，每晚23点前入睡。"));
		assertTrue(text, text.contains("周健康建议"));
	}

	@Test
	public void movesBetweenWeeksByTheBarSwipingAndTheCalendar() throws Exception {
		final DoctorWeekRptActivity week = open(openDoctorTab(), R.id.iv_doctor_pic_week, DoctorWeekRptActivity.class);
		final ViewPager pager = (ViewPager) week.findViewById(R.id.vPager);
		waitForStyle(pager, 1, STYLE_CIRQUE);

		pager.setCurrentItem(0);
		waitForScore(pager, "week-20261122.json");
		assertEquals("2026-11-28", date(week));
		assertEquals(1, pager.getCurrentItem());

		week.findViewById(R.id.tv_three_weekrpt).performClick();
		waitForScore(pager, "week-20261115.json");
		assertEquals("2026-11-21", date(week));

		// The first week of November has no report: the harmless "no weekly report" page.
		week.findViewById(R.id.tv_one_weekrpt).performClick();
		waitForStyle(pager, 1, STYLE_NODATA);
		assertEquals("2026-11-07", date(week));
		assertTrue(texts(pageList(pager, 1)).contains("无周报告查看"));

		week.findViewById(R.id.ll_triplay_weekrpt).performClick();
		DialogCalendar calendar = (DialogCalendar) ShadowDialog.getLatestDialog();
		tapDay((CalendarView) calendar.findViewById(R.id.my_calendar), 2026, 11, 25);
		waitForScore(pager, "week-20261122.json");
		assertEquals("2026-11-28", date(week));
	}

	@Test
	public void showsTheWeeklyHeartBreathSleepAndHrvDetails() throws Exception {
		DoctorWeekRptActivity week = open(openDoctorTab(), R.id.iv_doctor_pic_week, DoctorWeekRptActivity.class);
		ViewPager pager = (ViewPager) week.findViewById(R.id.vPager);
		waitForStyle(pager, 1, STYLE_OUTRACE);
		ListView home = pageList(pager, 1);
		int row = rowOf(home, STYLE_OUTRACE);
		home.getAdapter().getView(row, null, home).findViewById(R.id.iv_dpic1_outrace).performClick();
		DoctorWeekRpt4TActivity details = follow(week, DoctorWeekRpt4TActivity.class).get();
		ViewPager tabs = (ViewPager) details.findViewById(R.id.vPager);
		JsonObject doc = doc("week-20261129.json").getAsJsonObject("sections");
		assertEquals("11月29日-12月5日", ((TextView) details.findViewById(R.id.tv_weekrpt_date_4t)).getText().toString());

		waitForStyle(tabs, 0, 2);
		DoctorWeek4TViewItem peaks = item(pageList(tabs, 0), 2);
		assertEquals(7, peaks.getWeekBreakList().size());
		assertEquals(7, ((DoctorWeek4TViewItem) item(pageList(tabs, 0), 0)).getLineDataList().size());
		assertTrue(texts(pageList(tabs, 0)).contains("周四夜间心率峰值偏高。"));

		details.findViewById(R.id.tv_weekrpt_breath_4t).performClick();
		waitForStyle(tabs, 1, 3);
		DoctorWeek4TViewItem pauses = item(pageList(tabs, 1), 3);
		assertEquals(7, pauses.getBreathPauseList().size());
		assertEquals(doc.getAsJsonObject("1003").getAsJsonArray("barList").get(0).getAsJsonObject().getAsJsonArray("items").get(4)
				.getAsJsonObject().getAsJsonArray("subitems").size(), pauses.getBreathPauseList().get(4).subs.size());

		details.findViewById(R.id.tv_weekrpt_outbed_4t).performClick();
		waitForStyle(tabs, 2, 3);
		DoctorWeek4TViewItem bars = item(pageList(tabs, 2), 3);
		assertEquals(7, bars.getSleepBarList().size());
		assertEquals(7, bars.getSleepcount());
		assertTrue(((DoctorWeek4TViewItem) item(pageList(tabs, 2), 4)).getDepthRate() > 0);

		details.findViewById(R.id.tv_weekrpt_sleep_4t).performClick();
		waitForStyle(tabs, 3, 0);
		DoctorSingle4TViewItem hrv = item(pageList(tabs, 3), 0);
		assertEquals(doc.getAsJsonObject("1007").getAsJsonObject("Hrv").get("LF").getAsLong(), hrv.getLF());
	}

	private static int rowOf(ListView list, int style) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((DoctorListViewItem) list.getAdapter().getItem(i)).getStyle() == style) {
				return i;
			}
		}
		return -1;
	}

	private static String date(DoctorWeekRptActivity week) {
		return ((TextView) week.findViewById(R.id.tv_date_weekrpt)).getText().toString();
	}

	private static void waitForScore(final ViewPager pager, String file) throws Exception {
		final int score = doc(file).getAsJsonObject("sections").getAsJsonObject("1001").getAsJsonObject("geninfo")
				.get("totalscore").getAsInt();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				DoctorListViewItem ring = item(pageList(pager, 1), STYLE_CIRQUE);
				return ring != null && ring.getScore() == score;
			}
		});
	}
}
