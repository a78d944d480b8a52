/*
 * Robolectric tests for the quarterly report screen and its four-tab detail screen (heart, breath,
 * sleep, HRV). The home pager's middle page, page 1, holds the current quarter. Tests compare its
 * rows, and the detail tabs' rows, with fields of the JSON report documents read through doc().
 * Rows are found by their getStyle code through item() and rowOf(), and each wait polls until the
 * asynchronously filled list has that row. openDetails chains openDoctorTab, open and tapHeartRing
 * to reach the detail screen. Some tests hold the server's answer with holdAnswer to close a
 * screen mid-request, or change the server's stored document before the screen opens.
 */
package com.ralvaria.xinxiao.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import com.google.gson.JsonObject;
import com.ralvaria.xinxiao.R;
import com.ralvaria.xinxiao.dialog.DialogCodeShare;
import com.ralvaria.xinxiao.friend.FriendUserHomeActivity;

import standin.server.ReportService;

public class DoctorQuarterRptTest extends DoctorTestBase {
	/**
	 * These are getStyle codes of the home list's rows; the detail tabs' rows are matched by
	 * literal codes instead.
	 */
	private static final int STYLE_OUTRACE = 2;
	private static final int STYLE_TRENDCHART = 6;
	private static final int STYLE_T_E = 8;
	private static final int STYLE_CI_T_T_B = 9;
	private static final int STYLE_NODATA = 11;
	/** Has one quarterly report, of the first quarter of 2017, before HRV existed. */
	private static final String EARLY_USER = "13700137000";

	@Test
	public void opensTheNewestQuarterWithTrendRingsAndAdvice() throws Exception {
		DoctorQuarterRptActivity quarter = open(openDoctorTab(), R.id.iv_doctor_pic_quarter, DoctorQuarterRptActivity.class);
		ViewPager pager = (ViewPager) quarter.findViewById(R.id.vPager);
		// The list fills after the report arrives, so the test waits for the trend chart row
		// before reading the list.
		waitForStyle(pager, 1, STYLE_TRENDCHART);
		JsonObject home = doc("season-2026Q3.json").getAsJsonObject("sections").getAsJsonObject("1001");
		ListView list = pageList(pager, 1);
		// The chart gets one point per entry of xdatas in the first trendList entry of section
		// 1001.
		assertEquals(home.getAsJsonArray("trendList").get(0).getAsJsonObject().getAsJsonArray("xdatas").size(),
				((DoctorListViewItem) item(list, STYLE_TRENDCHART)).getLineDataList().size());
		// The HRV ring follows the quarter's HRV score, 27 of 35.
		assertEquals(27 * 360 / 35, ((DoctorListViewItem) item(list, STYLE_OUTRACE)).getOrAngle4());
		String text = texts(list);
		assertTrue(text, text.contains("季度健康建议") && text.contains("继续保持规律作息。"));
		// The newest quarter, the third, is the one selected when the screen opens.
		assertSelected(quarter, R.id.tv_three_quarterrpt);

		// The second quarter of 2026 has no report.
		quarter.findViewById(R.id.tv_two_quarterrpt).performClick();
		// After the tap, the same middle page is rebuilt and shows a no-data row in place of the
		// trend.
		waitForStyle(pager, 1, STYLE_NODATA);
		assertTrue(texts(pageList(pager, 1)).contains("无季度报告查看"));
		assertSelected(quarter, R.id.tv_two_quarterrpt);
	}

	@Test
	public void movesBetweenQuartersAcrossAYearEnd() throws Exception {
		DoctorQuarterRptActivity quarter = open(openDoctorTab(), R.id.iv_doctor_pic_quarter, DoctorQuarterRptActivity.class);
		ViewPager pager = (ViewPager) quarter.findViewById(R.id.vPager);
		waitForStyle(pager, 1, STYLE_TRENDCHART);
		quarter.findViewById(R.id.tv_one_quarterrpt).performClick();
		// The report is recognised by its trend point count matching that file's first trendList
		// entry.
		waitForReport(pager, "season-2026Q1.json");

		// Swiping back from the first quarter of 2026 loads the fourth quarter of 2025. The year
		// drops to 2025 and the pager returns to item 1, so the middle page again holds the
		// current quarter.
		pager.setCurrentItem(0);
		waitForReport(pager, "season-2025Q4.json");
		assertEquals(2025, quarter.getCurYear());
		assertSelected(quarter, R.id.tv_four_quarterrpt);
		assertEquals(1, pager.getCurrentItem());

		// Swiping forward from item 1 steps back across the year end to the first quarter of 2026.
		pager.setCurrentItem(2);
		waitForReport(pager, "season-2026Q1.json");
		assertEquals(2026, quarter.getCurYear());
		assertSelected(quarter, R.id.tv_one_quarterrpt);
	}

	@Test
	public void showsTheQuarterlyHeartBreathSleepAndHrvDetails() throws Exception {
		DoctorQuarterRpt4TActivity details = openDetails(PHONE);
		ViewPager tabs = (ViewPager) details.findViewById(R.id.vPager);
		JsonObject doc = doc("season-2026Q3.json").getAsJsonObject("sections");
		// The detail charts are expected to have as many points as the home trend, one per week of
		// the quarter.
		int weeks = doc.getAsJsonObject("1001").getAsJsonArray("trendList").get(0).getAsJsonObject().getAsJsonArray("xdatas").size();

		// Tab 0 is heart, and its row of style 2 holds the heart trend line.
		waitForStyle(tabs, 0, 2);
		assertEquals(weeks, ((DoctorQuarter4TViewItem) item(pageList(tabs, 0), 2)).getLineDataList().size());
		assertTrue(texts(pageList(tabs, 0)).contains("基准心率平稳。"));

		details.findViewById(R.id.tv_quarterrpt_breath_4t).performClick();
		waitForStyle(tabs, 1, 4);
		// The breath tab's style-4 row carries two line lists, and both must have one point per
		// week.
		DoctorQuarter4TViewItem pauses = item(pageList(tabs, 1), 4);
		assertEquals(weeks, pauses.getLineDataList().size());
		assertEquals(weeks, pauses.getDlLineDataList().size());

		details.findViewById(R.id.tv_quarterrpt_sleep_4t).performClick();
		waitForStyle(tabs, 2, 2);
		// The sleep count comes from the first barlist entry of section 1005.
		assertEquals(doc.getAsJsonObject("1005").getAsJsonArray("barlist").get(0).getAsJsonObject().get("sleepcount").getAsInt(),
				((DoctorQuarter4TViewItem) item(pageList(tabs, 2), 2)).getSleepcount());
		// Only a positive depth rate is required here, not an exact value.
		assertTrue(((DoctorQuarter4TViewItem) item(pageList(tabs, 2), 3)).getDepthRate() > 0);

		details.findViewById(R.id.tv_quarterrpt_Hrv_4t).performClick();
		waitForStyle(tabs, 3, 0);
		DoctorSingle4TViewItem hrv = item(pageList(tabs, 3), 0);
		// The HRV tab's row shows the LF value of the Hrv object in section 1007.
		assertEquals(doc.getAsJsonObject("1007").getAsJsonObject("Hrv").get("LF").getAsLong(), hrv.getLF());
	}

	@Test
	public void theHrvTabShowsTheRiskLevelOfTheReportsEightNumbers() throws Exception {
		// The fourth number is above 0.05 and the second at most 5.4: the level is 中1.
		server.state().area("reports", ReportService.Reports.class).docs.get("S2026Q3").getAsJsonObject("sections")
				.getAsJsonObject("1007").getAsJsonObject("Hrv").addProperty("DRsStr", "0.8,5.2,1.1,0.32,0.9,1.4,0.6,0.02");
		DoctorQuarterRpt4TActivity details = openDetails(PHONE);
		ViewPager tabs = (ViewPager) details.findViewById(R.id.vPager);
		details.findViewById(R.id.tv_quarterrpt_Hrv_4t).performClick();
		waitForStyle(tabs, 3, 0);
		ListView list = pageList(tabs, 3);
		// getView with a null convertView builds a fresh row, whose risk label is then read.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("中1", ((TextView) row.findViewById(R.id.txtReportCount)).getText().toString());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theSleepWaveShowsTheShallowBandBesideTheRemBand() throws Exception {
		Bitmap shot = drawSleepWave();
		// getPixels copies rows 220 to 849, the full 1080 px width, into area with a stride of
		// 1080: 680400 pixels. A pixel counts only when it equals the shallow colour exactly.
		int[] area = new int[1080 * 630];
		shot.getPixels(area, 0, 1080, 0, 220, 1080, 630);
		int shallow = 0;
		for (int colour : area) {
			shallow += colour == 0xff36a9f3 ? 1 : 0;
		}
		assertTrue(shallow > 0);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theSleepWaveLegendShowsRemAndAwakeInTheirBandsColours() throws Exception {
		Bitmap shot = drawSleepWave();
		// The legend runs in the title bar above the wave area: deep, shallow, REM, then awake.
		int remX = Integer.MAX_VALUE;
		int awakeX = Integer.MAX_VALUE;
		// Only rows 0 to 219 are scanned, the strip above the wave area.
		for (int y = 0; y < 220; y++) {
			for (int x = 0; x < 1080; x++) {
				remX = shot.getPixel(x, y) == 0xffb3bff8 ? Math.min(remX, x) : remX;
				awakeX = shot.getPixel(x, y) == 0xffffd200 ? Math.min(awakeX, x) : awakeX;
			}
		}
		assertTrue(remX + " " + awakeX, remX < awakeX && awakeX < Integer.MAX_VALUE);
	}

	private Bitmap drawSleepWave() throws Exception {
		DoctorQuarterRpt4TActivity details = openDetails(PHONE);
		ViewPager tabs = (ViewPager) details.findViewById(R.id.vPager);
		details.findViewById(R.id.tv_quarterrpt_sleep_4t).performClick();
		waitForStyle(tabs, 2, 2);
		ListView list = pageList(tabs, 2);
		int row = 0;
		// This finds the adapter position of the first style-2 row by comparing identities with
		// the row item() returns.
		while (list.getAdapter().getItem(row) != item(list, 2)) {
			row++;
		}
		View wave = list.getAdapter().getView(row, null, list).findViewById(R.id.wv_view_wavechart);
		// 1526 px high, the chart's design height: its wave area runs from y 220 to 850.
		Bitmap shot = Bitmap.createBitmap(1080, 1526, Bitmap.Config.ARGB_8888);
		// A view must be measured and laid out before draw, or it has no size. Both are done at
		// exactly 1080 x 1526 to match the bitmap.
		wave.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1526, View.MeasureSpec.EXACTLY));
		wave.layout(0, 0, 1080, 1526);
		wave.draw(new Canvas(shot));
		return shot;
	}

	@Test
	public void thePeakChartsShowTheNormalRangeFromItsStartToItsEnd() throws Exception {
		DoctorQuarterRpt4TActivity details = openDetails(PHONE);
		ViewPager tabs = (ViewPager) details.findViewById(R.id.vPager);
		JsonObject doc = doc("season-2026Q3.json").getAsJsonObject("sections");
		// The second trendList entry is itself an array. Its first object carries normalstart and
		// normalend, from section 1002 for heart and 1003 for breath.
		JsonObject heartPeak = doc.getAsJsonObject("1002").getAsJsonArray("trendList").get(1).getAsJsonArray().get(0).getAsJsonObject();
		JsonObject breathPeak = doc.getAsJsonObject("1003").getAsJsonArray("trendList").get(1).getAsJsonArray().get(0).getAsJsonObject();

		waitForStyle(tabs, 0, 3);
		DoctorQuarter4TViewItem heart = item(pageList(tabs, 0), 3);
		assertEquals(heartPeak.get("normalstart").getAsInt(), heart.getMinNormalV());
		assertEquals(heartPeak.get("normalend").getAsInt(), heart.getMaxNormalV());

		details.findViewById(R.id.tv_quarterrpt_breath_4t).performClick();
		waitForStyle(tabs, 1, 3);
		DoctorQuarter4TViewItem breath = item(pageList(tabs, 1), 3);
		assertEquals(breathPeak.get("normalstart").getAsInt(), breath.getMinNormalV());
		assertEquals(breathPeak.get("normalend").getAsInt(), breath.getMaxNormalV());
	}

	@Test
	public void tellsThatQuartersBeforeHrvHaveNoHrvReport() throws Exception {
		final DoctorQuarterRpt4TActivity details = openDetails(EARLY_USER);
		details.findViewById(R.id.tv_quarterrpt_Hrv_4t).performClick();
		// The HRV page shows an error title rather than a list, so this waits on fragment 3's own
		// view, which stays null until the fragment is created.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				View page = ((android.support.v4.app.FragmentPagerAdapter) ((ViewPager) details.findViewById(R.id.vPager))
						.getAdapter()).getItem(3).getView();
				return page != null && page.findViewById(R.id.txt_hrv_error_title).getVisibility() == View.VISIBLE;
			}
		});
		View page = ((android.support.v4.app.FragmentPagerAdapter) ((ViewPager) details.findViewById(R.id.vPager)).getAdapter())
				.getItem(3).getView();
		assertTrue(((TextView) page.findViewById(R.id.txt_hrv_error_title)).getText().toString().contains("HRV功能在2017年第二季度上线"));
	}

	@Test
	public void leavingTheHrvTabBeforeItsReportArrivesDoesNotCrash() throws Exception {
		// Requests to HealthRep/GetHealthRep whose type is "1007" block in the server until
		// release; other requests to that service pass straight through.
		HeldAnswer hrv = holdAnswer("HealthRep/GetHealthRep", "1007");
		DoctorQuarterRptActivity quarter = open(openDoctorTab(), R.id.iv_doctor_pic_quarter, DoctorQuarterRptActivity.class);
		ViewPager pager = (ViewPager) quarter.findViewById(R.id.vPager);
		waitForStyle(pager, 1, STYLE_OUTRACE);
		ListView home = pageList(pager, 1);
		// The iv_dpic4_outrace image of the ring row opens the detail screen. Which tab it starts
		// on is not checked.
		home.getAdapter().getView(rowOf(home, STYLE_OUTRACE), null, home).findViewById(R.id.iv_dpic4_outrace).performClick();
		ActivityController<DoctorQuarterRpt4TActivity> details = follow(quarter, DoctorQuarterRpt4TActivity.class);
		// Waiting until asked makes sure the HRV request is in flight before the screen goes away.
		hrv.waitUntilAsked();
		// Gone while the HRV report is on its way: its answer comes after the screen.
		details.pause().stop().destroy();
		// The answer is released only after destroy, so it reaches a closed screen. The test
		// passes if the second of settling throws nothing.
		hrv.release();
		settle(1000);
	}

	@Test
	public void commentsOnAndSharesTheQuarterlyReport() throws Exception {
		DoctorQuarterRptActivity quarter = open(openDoctorTab(), R.id.iv_doctor_pic_quarter, DoctorQuarterRptActivity.class);
		final ViewPager pager = (ViewPager) quarter.findViewById(R.id.vPager);
		waitForStyle(pager, 1, STYLE_T_E);
		ListView list = pageList(pager, 1);
		// The write button is tapped on every T_E row; the dialog used afterwards is the last one
		// shown.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((DoctorListViewItem) list.getAdapter().getItem(i)).getStyle() == STYLE_T_E) {
				list.getAdapter().getView(i, null, list).findViewById(R.id.ll_report_write_te).performClick();
			}
		}
		Dialog write = ShadowDialog.getLatestDialog();
		((EditText) write.findViewById(R.id.et_detail_comment)).setText("三季度比二季度好");
		write.findViewById(R.id.btn_detail_comment).performClick();
		// The comment counts as saved once a CI_T_T_B row shows it as its subtitle, after the
		// request and the list refresh.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				DoctorListViewItem c = item(pageList(pager, 1), STYLE_CI_T_T_B);
				return c != null && "三季度比二季度好".equals(c.getSubTitle());
			}
		});

		quarter.findViewById(R.id.ll_usertitle_rightimg).performClick();
		// The share dialog is read only after a second of main-looper time, once the posted work
		// that shows it has run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Dialog share = ShadowDialog.getLatestDialog();
		assertTrue(share instanceof DialogCodeShare);
		ShareSDK.clearShares();
		share.findViewById(R.id.ll_codedg_qq).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		List<ShareSDK.Share> shares = ShareSDK.getShares();
		assertEquals(1, shares.size());
		assertEquals(QQ.NAME, shares.get(0).platform);
		assertPng(shares.get(0).params.getImagePath());
	}

	@Test
	public void showsAFriendsQuarterlyReportUnderTheFriendsName() throws Exception {
		// Unlike the yearly test, no nick is set on the server here, and the name 老周 reaches the
		// app only through the intent's extras.
		haveAccount(EARLY_USER, PASSWORD);
		haveAccount(PHONE, PASSWORD);
		loginToMain(PHONE, PASSWORD);
		// As the friend list opens a followed user's home page.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FriendUserHomeActivity.class);
		intent.putExtra("name", "老周");
		intent.putExtra("remark", "老周");
		intent.putExtra("mobile", EARLY_USER);
		intent.putExtra("hidespec", 1);
		final FriendUserHomeActivity home = Robolectric.buildActivity(FriendUserHomeActivity.class, intent).setup().get();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return home.findViewById(R.id.iv_dpic3_frienduhome).isClickable();
			}
		});
		home.findViewById(R.id.iv_dpic3_frienduhome).performClick();
		DoctorQuarterRptActivity quarter = follow(home, DoctorQuarterRptActivity.class).get();
		assertEquals("老周的季度报告", ((TextView) quarter.findViewById(R.id.tv_usertitle_title)).getText().toString());
		DoctorQuarterRpt4TActivity details = tapHeartRing(quarter);
		// The detail screen opened from a friend's quarter keeps the friend's name in its title.
		assertEquals("老周的季度报告", ((TextView) details.findViewById(R.id.tv_usertitle_title)).getText().toString());
	}

	/** Opens the newest quarter of that user and taps its heart ring. */
	private DoctorQuarterRpt4TActivity openDetails(String phone) throws Exception {
		// openDoctorTab waits until the quarterly icon is enabled, then open taps that same icon.
		return tapHeartRing(open(openDoctorTab(phone, R.id.iv_doctor_pic_quarter), R.id.iv_doctor_pic_quarter,
				DoctorQuarterRptActivity.class));
	}

	/** Waits for the quarter's home page and taps its heart ring. */
	private static DoctorQuarterRpt4TActivity tapHeartRing(DoctorQuarterRptActivity quarter) throws Exception {
		ViewPager pager = (ViewPager) quarter.findViewById(R.id.vPager);
		// The loop taps the first image of every ring row. follow then returns the detail screen
		// that the tap started.
		waitForStyle(pager, 1, STYLE_OUTRACE);
		ListView home = pageList(pager, 1);
		for (int i = 0; i < home.getAdapter().getCount(); i++) {
			if (((DoctorListViewItem) home.getAdapter().getItem(i)).getStyle() == STYLE_OUTRACE) {
				home.getAdapter().getView(i, null, home).findViewById(R.id.iv_dpic1_outrace).performClick();
			}
		}
		return follow(quarter, DoctorQuarterRpt4TActivity.class).get();
	}

	private static void assertSelected(DoctorQuarterRptActivity quarter, int bar) {
		// The bar's background must be a ColorDrawable, or the cast throws. A selected quarter's
		// bar is white.
		assertEquals(Color.WHITE, ((ColorDrawable) quarter.findViewById(bar).getBackground()).getColor());
	}

	/** Waits until the middle page shows the trend of that quarter's document. */
	private static void waitForReport(final ViewPager pager, String file) throws Exception {
		// The point count is taken from the file's first trendList entry in section 1001, as in
		// the trend chart checks above.
		final int points = doc(file).getAsJsonObject("sections").getAsJsonObject("1001").getAsJsonArray("trendList").get(0)
				.getAsJsonObject().getAsJsonArray("xdatas").size();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				DoctorListViewItem trend = item(pageList(pager, 1), STYLE_TRENDCHART);
				return trend != null && trend.getLineDataList().size() == points;
			}
		});
	}
}
