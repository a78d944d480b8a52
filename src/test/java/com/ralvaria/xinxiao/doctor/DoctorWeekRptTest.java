/*
 * Drives the weekly report screen end to end against the test server and its JSON week fixtures.
 * It covers opening the newest week, moving between weeks by the tab bar, by swiping and by the
 * calendar dialog, the detail screen, comments, visitors, sharing, and leaving the screen at
 * awkward moments. Most tests open the screen from the doctor tab, poll the pager's page 1 list
 * until the wanted row style appears, and compare that row's item against the fixture that doc
 * reads. Answers that must come late are held with holdAnswer and released after the user has
 * acted. Two tests build the HRV chart views alone in a bare activity.
 */
package com.ralvaria.xinxiao.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.google.gson.JsonObject;
import com.ralvaria.xinxiao.MainActivity;
import com.ralvaria.xinxiao.R;
import com.ralvaria.xinxiao.comm.Alarms;
import com.ralvaria.xinxiao.dialog.DialogCalendar;
import com.ralvaria.xinxiao.dialog.DialogCodeShare;
import com.ralvaria.xinxiao.model.doctor.SingleRpt_HrvModel;
import com.ralvaria.xinxiao.report.ReportVisitItemInfo;
import com.ralvaria.xinxiao.view.BrokenLineChartView;
import com.ralvaria.xinxiao.view.CalendarView;
import com.ralvaria.xinxiao.view.CustomChartView;
import com.ralvaria.xinxiao.view.CustomColumnChart;

import standin.server.ReportService;

public class DoctorWeekRptTest extends DoctorTestBase {
	/**
	 * Row style codes. They are passed to item, rowOf and waitForStyle to pick one row of a report
	 * list.
	 */
	private static final int STYLE_CIRQUE = 1;
	private static final int STYLE_OUTRACE = 2;
	private static final int STYLE_ANIM_I_T = 4;
	private static final int STYLE_LINECHART = 6;
	private static final int STYLE_VISITSTAT = 7;
	private static final int STYLE_T_E = 8;
	private static final int STYLE_CI_T_T_B = 9;
	private static final int STYLE_NODATA = 11;
	/**
	 * The second account. It is the visitor in the visitor test and the friend whose weeks are
	 * opened in the last test.
	 */
	private static final String FRIEND = "13700137000";

	@Test
	public void opensTheNewestWeekWithScoreRingsAdviceAndChart() throws Exception {
		MainActivity main = openDoctorTab();
		DoctorWeekRptActivity week = open(main, R.id.iv_doctor_pic_week, DoctorWeekRptActivity.class);
		ViewPager pager = (ViewPager) week.findViewById(R.id.vPager);
		// Waits for the line-chart row before reading any other row, so that the newest week's
		// list has arrived.
		waitForStyle(pager, 1, STYLE_LINECHART);
		JsonObject home = doc("week-20261129.json").getAsJsonObject("sections").getAsJsonObject("1001");
		// The label shows the week's last day: the fixture week starting 2026-11-29 ends six days
		// later, on 2026-12-05.
		assertEquals("2026-12-05", ((TextView) week.findViewById(R.id.tv_date_weekrpt)).getText().toString());
		ListView list = pageList(pager, 1);
		assertEquals(home.getAsJsonObject("geninfo").get("totalscore").getAsInt(), ((DoctorListViewItem) item(list, STYLE_CIRQUE)).getScore());
		assertEquals(7, ((DoctorListViewItem) item(list, STYLE_LINECHART)).getLineDataList().size());
		// The trend draws a score of 90 above one of 60.
		View chart = list.getAdapter().getView(rowOf(list, STYLE_LINECHART), null, list).findViewById(R.id.blcv_view_brokenchart);
		draw(chart);
		// getCurrentY is private, so it is reached by reflection. Screen y grows downward, so a
		// higher score must give the smaller y.
		Method height = BrokenLineChartView.class.getDeclaredMethod("getCurrentY", int.class);
		height.setAccessible(true);
		assertTrue((Float) height.invoke(chart, 90) < (Float) height.invoke(chart, 60));
		// The HRV ring follows the week's HRV score, 34 of 35.
		assertEquals(34 * 360 / 35, ((DoctorListViewItem) item(list, STYLE_OUTRACE)).getOrAngle4());
		assertNotNull(item(list, STYLE_ANIM_I_T));
		String text = texts(list);
		// The message argument prints every text of the list when the advice is missing.
		assertTrue(text, text.contains("保持规律作息，每晚23点前入睡。"));
		assertTrue(text, text.contains("周健康建议"));

		// The score ball fills up to the score and the share beaten, then stays there.
		final View ball = list.findViewById(R.id.iv_health_cirque);
		// The ring counts up, so this polls until its second drawn text, the number, has reached
		// the score 81.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				List<String> t = drawnTexts(ball);
				return t.size() > 1 && Integer.parseInt(t.get(1)) >= 81;
			}
		});
		settle(300);
		// The full list pins both the order and the wording: the title, the score, the share
		// beaten, then the last score.
		assertEquals("[健康指数, 81, 您超越了全国73%的人, 上次评分  81]", drawnTexts(ball).toString());
	}

	/** The texts the view draws. */
	private static List<String> drawnTexts(View v) {
		// Only the String overload of drawText is recorded, so text drawn through other Canvas
		// overloads is not seen. createBitmap throws on a zero width or height, so the view must
		// already be laid out.
		final List<String> ret = new ArrayList<String>();
		v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				ret.add(text);
			}
		});
		return ret;
	}

	@Test
	public void movesBetweenWeeksByTheBarSwipingAndTheCalendar() throws Exception {
		final DoctorWeekRptActivity week = open(openDoctorTab(), R.id.iv_doctor_pic_week, DoctorWeekRptActivity.class);
		final ViewPager pager = (ViewPager) week.findViewById(R.id.vPager);
		waitForStyle(pager, 1, STYLE_CIRQUE);

		// Swiping to page 0 asks for the previous week, and the pager then returns to page 1, as
		// the assertion below checks.
		pager.setCurrentItem(0);
		// Waiting on the score ties the shown week to its fixture.
		waitForScore(pager, "week-20261122.json");
		assertEquals("2026-11-28", date(week));
		assertEquals(1, pager.getCurrentItem());

		// From the week ending 2026-11-28, this tab leads to the week ending 2026-11-21.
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
		// 25 November falls in the week from 22 to 28 November, so the calendar brings back that
		// week's fixture and its 2026-11-28 label.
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
		// The picture in the HRV ring row opens the detail screen, and follow returns the activity
		// that was started.
		home.getAdapter().getView(row, null, home).findViewById(R.id.iv_dpic1_outrace).performClick();
		DoctorWeekRpt4TActivity details = follow(week, DoctorWeekRpt4TActivity.class).get();
		ViewPager tabs = (ViewPager) details.findViewById(R.id.vPager);
		JsonObject doc = doc("week-20261129.json").getAsJsonObject("sections");
		assertEquals("11月29日-12月5日", ((TextView) details.findViewById(R.id.tv_weekrpt_date_4t)).getText().toString());

		// Page indices follow the tab order: heart on 0, breath on 1, out of bed on 2, and the tab
		// whose id says sleep shows HRV on 3.
		waitForStyle(tabs, 0, 2);
		DoctorWeek4TViewItem peaks = item(pageList(tabs, 0), 2);
		assertEquals(7, peaks.getWeekBreakList().size());
		assertEquals(7, ((DoctorWeek4TViewItem) item(pageList(tabs, 0), 0)).getLineDataList().size());
		assertTrue(texts(pageList(tabs, 0)).contains("周四夜间心率峰值偏高。"));

		details.findViewById(R.id.tv_weekrpt_breath_4t).performClick();
		waitForStyle(tabs, 1, 3);
		DoctorWeek4TViewItem pauses = item(pageList(tabs, 1), 3);
		assertEquals(7, pauses.getBreathPauseList().size());
		// The fifth day (index 4) keeps every subitem that section 1003's first bar list holds for
		// it.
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
		// The LF value must match section 1007's Hrv object exactly.
		assertEquals(doc.getAsJsonObject("1007").getAsJsonObject("Hrv").get("LF").getAsLong(), hrv.getLF());
	}

	@Test
	public void anHrvChartLaidOutBeforeItsDataTakesItsHeightWhenTheDataComes() throws Exception {
		// A bare activity holds nothing but the two charts, so only their own measuring is tested.
		Activity screen = Robolectric.setupActivity(Activity.class);
		CustomChartView line = new CustomChartView(screen);
		CustomColumnChart column = new CustomColumnChart(screen);
		LinearLayout charts = new LinearLayout(screen);
		charts.setOrientation(LinearLayout.VERTICAL);
		// The column first: the line's new height then leaves the column's measure as it was.
		charts.addView(column);
		charts.addView(line);
		screen.setContentView(charts);
		// A first layout pass with no data, before any answer has come.
		shadowOf(Looper.getMainLooper()).idle();
		line.loadData(new SingleRpt_HrvModel(), new Alarms());
		column.drawChart(new SingleRpt_HrvModel(), new ArrayList<Float>(), "", 100, 0, new Alarms());
		// Runs the layout pass that is pending after the data arrived. Without it, the heights
		// checked below keep the first pass's values.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(line.getHeight() > 0);
		assertTrue(column.getHeight() > 0);
	}

	@Test
	public void anHrvChartWithValueTicksButNoLabelsDoesNotCrashWhenDrawn() throws Exception {
		Activity screen = Robolectric.setupActivity(Activity.class);
		CustomChartView line = new CustomChartView(screen);
		screen.setContentView(line);
		SingleRpt_HrvModel model = new SingleRpt_HrvModel();
		// Three Y tick values, with no labels set on the model.
		model.setVauleUnitYs("0,50,100");
		line.loadData(model, new Alarms());
		shadowOf(Looper.getMainLooper()).idle();
		// The test passes if drawing throws nothing. The bitmap also needs the view to have been
		// laid out to a nonzero size.
		line.draw(new Canvas(Bitmap.createBitmap(line.getWidth(), line.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void commentsSeesVisitorsAndSharesTheWeeklyReport() throws Exception {
		haveAccount(FRIEND, PASSWORD);
		// The nick set here is the title the visitor row must show.
		server.state().account(FRIEND).nick = "小林";
		visit(FRIEND, PHONE);
		// Two visits by the same friend are counted as "2" in one visitor row.
		visit(FRIEND, PHONE);
		final DoctorWeekRptActivity week = open(openDoctorTab(), R.id.iv_doctor_pic_week, DoctorWeekRptActivity.class);
		final ViewPager pager = (ViewPager) week.findViewById(R.id.vPager);
		waitForStyle(pager, 1, STYLE_VISITSTAT);
		ReportVisitItemInfo visitor = ((DoctorListViewItem) item(pageList(pager, 1), STYLE_VISITSTAT)).getVisits().get(0);
		assertEquals("小林", visitor.getTitle());
		assertEquals("2", visitor.getCount());

		// After posting, the test polls until the comment row shows the text under the title for
		// the user's own comments.
		postComment(pager, "这周睡得不错");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				DoctorListViewItem c = item(pageList(pager, 1), STYLE_CI_T_T_B);
				return c != null && "这周睡得不错".equals(c.getSubTitle()) && "我：".equals(c.getTitle());
			}
		});

		// The title bar's right icon starts the share. Settling and then five simulated seconds
		// let the share dialog appear after any delayed work.
		week.findViewById(R.id.ll_usertitle_rightimg).performClick();
		settle(100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		Dialog share = ShadowDialog.getLatestDialog();
		assertTrue(share instanceof DialogCodeShare);
		// Clears the recorded shares so that only the share made by the tap below is counted.
		ShareSDK.clearShares();
		share.findViewById(R.id.ll_codedg_weixin).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		List<ShareSDK.Share> shares = ShareSDK.getShares();
		assertEquals(1, shares.size());
		assertEquals("周报告分享", shares.get(0).params.getTitle());
		// The shared image must be a PNG file at the given path.
		assertPng(shares.get(0).params.getImagePath());
	}

	@Test
	public void aCommentListThatArrivesAfterMovingToAnotherWeekStaysWithItsWeek() throws Exception {
		// Holds every comment list answer until release, so it can be delivered after the week has
		// changed.
		HeldAnswer comments = holdAnswer("HealthRep/GetReportComment", null);
		final DoctorWeekRptActivity week = open(openDoctorTab(), R.id.iv_doctor_pic_week, DoctorWeekRptActivity.class);
		final ViewPager pager = (ViewPager) week.findViewById(R.id.vPager);
		waitForStyle(pager, 1, STYLE_T_E);
		postComment(pager, "这周睡得不错");
		// Posting asks for the comment list again. Waiting until that request is made ensures the
		// answer is pending before the pager moves.
		comments.waitUntilAsked();

		pager.setCurrentItem(0);
		waitForScore(pager, "week-20261122.json");
		// The held list is released only once the older week is showing.
		comments.release();
		settle(500);
		// The new week's page must not show the comment that belongs to the week it was posted on.
		assertFalse(texts(pageList(pager, 1)).contains("这周睡得不错"));
	}

	@Test
	public void leavingByTheBackArrowLogsTheVisitOnce() throws Exception {
		// Built through a controller so the test can drive the lifecycle after the back arrow is
		// tapped.
		final ActivityController<DoctorWeekRptActivity> controller = Robolectric.buildActivity(DoctorWeekRptActivity.class,
				startedIntent(openDoctorTab(), R.id.iv_doctor_pic_week)).setup();
		final ViewPager pager = (ViewPager) controller.get().findViewById(R.id.vPager);
		waitForStyle(pager, 1, STYLE_CIRQUE);
		controller.get().findViewById(R.id.ll_usertitle_leftimg).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return controller.get().isFinishing();
			}
		});
		// Robolectric does not run the lifecycle on its own after finish, so pause, stop and
		// destroy are driven here.
		controller.pause().stop().destroy();
		settle(300);
		List<JsonObject> visits = server.state().area("reports", ReportService.Reports.class).visits;
		// Exactly one record: a second log, during the lifecycle after the back arrow's, would
		// make it two.
		assertEquals(1, visits.size());
		assertEquals("3001", visits.get(0).get("pid").getAsString());
		assertEquals(PHONE, visits.get(0).get("who").getAsString());
	}

	@Test
	public void leavingBeforeTheWeekArrivesDoesNotCrash() throws Exception {
		ActivityController<DoctorWeekRptActivity> controller = Robolectric.buildActivity(DoctorWeekRptActivity.class,
				startedIntent(openDoctorTab(), R.id.iv_doctor_pic_week)).setup();
		// Waits only until the pages exist, not until their data has come.
		waitForPages(controller.get());
		// Gone as soon as the pages are made: their requests and the answers come after the screen.
		controller.pause().stop().destroy();
		// A second of simulated time lets the late answers arrive after destroy. The test passes
		// if none of them throws.
		settle(1000);
	}

	@Test
	public void tappingAWeekOrADayBeforeAFriendsWeeksArriveDoesNotCrash() throws Exception {
		// Holds the answer for the week table, so the taps below happen before the friend's weeks
		// exist.
		HeldAnswer weeks = holdAnswer("HealthRep/GetHealthRepTable", "week");
		haveAccount(PHONE, PASSWORD);
		loginToMain(PHONE, PASSWORD);
		// The friendmobile extra opens the friend's weeks instead of the user's own.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DoctorWeekRptActivity.class).putExtra("friendmobile", FRIEND);
		DoctorWeekRptActivity week = Robolectric.buildActivity(DoctorWeekRptActivity.class, intent).setup().get();
		weeks.waitUntilAsked();
		week.findViewById(R.id.tv_two_weekrpt).performClick();
		week.findViewById(R.id.ll_triplay_weekrpt).performClick();
		tapDay((CalendarView) ShadowDialog.getLatestDialog().findViewById(R.id.my_calendar), 2026, 11, 25);
		// Once released, the weeks arrive after both taps, and the pages must still be built.
		weeks.release();
		waitForPages(week);
	}

	/** Writes a comment on the week shown, through the comment row and its dialog. */
	private static void postComment(ViewPager pager, String text) {
		ListView list = pageList(pager, 1);
		// Clicks the write button on a row the adapter builds for the comment-writing style; the
		// dialog it opens is then the latest one.
		list.getAdapter().getView(rowOf(list, STYLE_T_E), null, list).findViewById(R.id.ll_report_write_te).performClick();
		Dialog write = ShadowDialog.getLatestDialog();
		((EditText) write.findViewById(R.id.et_detail_comment)).setText(text);
		write.findViewById(R.id.btn_detail_comment).performClick();
	}

	/** A friend's look at the user's weekly report, as the backend logs it (BrowseRecordForApp). */
	private void visit(String visitor, String owner) {
		// A visit record written straight into the server's reports area. Its out time is 60
		// seconds after its in time.
		JsonObject v = new JsonObject();
		v.addProperty("visitor", visitor);
		v.addProperty("who", owner);
		v.addProperty("pid", "3001");
		v.addProperty("in", 1796000000L);
		v.addProperty("out", 1796000060L);
		server.state().area("reports", ReportService.Reports.class).visits.add(v);
	}

	private static String date(DoctorWeekRptActivity week) {
		return ((TextView) week.findViewById(R.id.tv_date_weekrpt)).getText().toString();
	}

	private static void waitForScore(final ViewPager pager, String file) throws Exception {
		// Finds a week by its fixture's total score, so the weeks compared in one test need
		// different scores.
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
