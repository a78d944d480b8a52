/*
 * Opens the daily report's four detail tabs (heart, breath, sleep and HRV) in
 * DoctorSingleRpt4TActivity from the rings of the shown night. openDetail keeps the activity
 * controller in detailScreen for tests that later stop it. Each page's first list item is read,
 * and its row is drawn into a 1080-pixel-wide bitmap under native graphics, so the chart views lay
 * out and compute their geometry. Helpers read private chart fields and methods by reflection,
 * build multi-pointer touch events, and read the report JSON files the server serves to get
 * expected values.
 */
package com.ralvaria.xinxiao.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.util.Locale;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvaria.xinxiao.MainActivity;
import com.ralvaria.xinxiao.R;
import com.ralvaria.xinxiao.doctor.DoctorSingle4TViewItem;
import com.ralvaria.xinxiao.doctor.DoctorSingleFragmentBreath;
import com.ralvaria.xinxiao.doctor.DoctorSingleFragmentHeart;
import com.ralvaria.xinxiao.doctor.DoctorSingleFragmentHrv;
import com.ralvaria.xinxiao.doctor.DoctorSingleFragmentSleep;
import com.ralvaria.xinxiao.doctor.DoctorSingleRpt4TActivity;
import com.ralvaria.xinxiao.util.LocalShareInfo;
import com.ralvaria.xinxiao.view.HeartChartView;
import com.ralvaria.xinxiao.view.IndexViewPager;

/** The daily report's detail tabs, opened from the rings of the shown night. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReportDetailTest extends ReportTestBase {
	/**
	 * ARGB values compared with TextView.getCurrentTextColor.
	 */
	private static final int WHITE = 0xFFFFFFFF, YELLOW = 0xFFF6FF65;
	/**
	 * Set by each openDetail call, so later steps can pause, stop and destroy the detail screen.
	 */
	private ActivityController<DoctorSingleRpt4TActivity> detailScreen;

	/** Taps ring 1..4 of the shown night and waits until the detail page of that tab has its rows. */
	private DoctorSingleRpt4TActivity openDetail(MainActivity main, int ring, Class<? extends Fragment> pageType)
			throws Exception {
		// ring is 1-based: ring 1 opens pager item 0, which the check at the end of this method
		// asserts.
		int[] rings = { R.id.iv_dpic1_outrace, R.id.iv_dpic2_outrace, R.id.iv_dpic3_outrace, R.id.iv_dpic4_outrace };
		rowViews(page(main, 1), OUTRACE).get(0).findViewById(rings[ring - 1]).performClick();
		// The ring click sets this static flag. backFromTheDetailKeepsTheNightShown expects it
		// cleared again after returning.
		assertTrue(MainActivity.unNeedUpdate);
		// The click only records the started intent, so the detail activity is built and set up
		// from that intent by hand.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(DoctorSingleRpt4TActivity.class.getName(), next.getComponent().getClassName());
		detailScreen = Robolectric.buildActivity(DoctorSingleRpt4TActivity.class, next).setup();
		final DoctorSingleRpt4TActivity detail = detailScreen.get();
		final Fragment page = page(detail, pageType);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				ListView list = page.getView() == null ? null : (ListView) page.getView().findViewById(R.id.lv_srpt_list);
				TextView error = page.getView() == null ? null : (TextView) page.getView().findViewById(R.id.txt_hrv_error_title);
				// The page is ready once its list has rows, or once the HRV error title is visible
				// for a night with no HRV data.
				return list != null && list.getAdapter() != null
						&& (list.getAdapter().getCount() > 0 || error != null && error.getVisibility() == View.VISIBLE);
			}
		});
		settle(100);
		assertEquals(ring - 1, ((IndexViewPager) detail.findViewById(R.id.vPager)).getCurrentItem());
		return detail;
	}

	/**
	 * Returns null until the HRV fragment exists and has a view, which happens only after the
	 * pager reaches it.
	 */
	private static ListView hrvList(DoctorSingleRpt4TActivity detail) {
		for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
			if (f instanceof DoctorSingleFragmentHrv && f.getView() != null) {
				return (ListView) f.getView().findViewById(R.id.lv_srpt_list);
			}
		}
		return null;
	}

	private static Fragment page(DoctorSingleRpt4TActivity detail, Class<? extends Fragment> type) {
		for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return f;
			}
		}
		throw new AssertionError("no page " + type.getSimpleName());
	}

	/** The first row of the page, drawn as the list draws it, at the size the list gives it. */
	private static View drawnRow(Fragment page) {
		ListView list = (ListView) page.getView().findViewById(R.id.lv_srpt_list);
		View row = list.getAdapter().getView(0, null, list);
		// An exact width of 1080 and an unspecified height let the row take its natural height.
		// The following layout and draw then fill in the chart fields read below, such as
		// startLineY.
		row.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		row.layout(0, 0, 1080, row.getMeasuredHeight());
		row.draw(new Canvas(Bitmap.createBitmap(1080, row.getMeasuredHeight(), Bitmap.Config.ARGB_8888)));
		return row;
	}

	private static DoctorSingle4TViewItem item(Fragment page) {
		ListAdapter adapter = ((ListView) page.getView().findViewById(R.id.lv_srpt_list)).getAdapter();
		return (DoctorSingle4TViewItem) adapter.getItem(0);
	}

	/**
	 * Works for any numeric field, int or float, by going through Number.
	 */
	private static float field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return ((Number) f.get(o)).floatValue();
	}

	/**
	 * Each pointer gets id i and its own coordinates. For ACTION_POINTER_DOWN the caller must put
	 * the pointer index into the action's index bits, as draggingAZoomedChartStopsThePager does.
	 */
	private static void touch(View v, int action, float[] xs, float[] ys) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[xs.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
		for (int i = 0; i < xs.length; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xs[i];
			coords[i].y = ys[i];
		}
		long t = SystemClock.uptimeMillis();
		// One pointer array, meta state 0, button state 0, precision 1 in x and y, and device,
		// edge flags, source and flags all 0.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, xs.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	@Test
	public void heartTabShowsTheNightsChartAndExplainsItsValues() throws Exception {
		MainActivity main = openReportTab();
		DoctorSingleRpt4TActivity detail = openDetail(main, 1, DoctorSingleFragmentHeart.class);
		Fragment heart = page(detail, DoctorSingleFragmentHeart.class);
		DoctorSingle4TViewItem night = item(heart);
		assertEquals(57, night.getBaseHeartCount());
		assertTrue(night.getAvgHeartCoutn() > 50 && night.getAvgHeartCoutn() < 66);
		assertEquals(50, night.getMinNormalV());
		assertEquals(75, night.getMaxNormalV());
		// One value every five minutes from 23:10 to 06:50.
		assertEquals(93, night.getHeartList().get(0).size());
		assertTrue(((TextView) detail.findViewById(R.id.tv_singlerpt_date_4t)).getText().toString().startsWith("2026-12-14"));

		HeartChartView chart = (HeartChartView) drawnRow(heart).findViewById(R.id.hcv_view_heartchart);
		// Points at their heights on the axis 40-100: 66 above 50, both inside the chart.
		float high = ReflectionHelpers.callInstanceMethod(chart, "getCurrentY", ClassParameter.from(int.class, 66));
		float low = ReflectionHelpers.callInstanceMethod(chart, "getCurrentY", ClassParameter.from(int.class, 50));
		assertTrue(high + " " + low, field(chart, "startLineY") < high && high < low && low < field(chart, "endLineY"));
		// avgTripX and avgTripY are where the chart placed its average label. A down and an up
		// there count as a tap that opens the explanation dialog.
		float x = field(chart, "avgTripX"), y = field(chart, "avgTripY");
		touch(chart, MotionEvent.ACTION_DOWN, new float[] { x }, new float[] { y });
		touch(chart, MotionEvent.ACTION_UP, new float[] { x }, new float[] { y });
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The dialog text has to equal the local hint stored under "nightcurbenchmark".
		assertEquals(LocalShareInfo.getHintInfo(detail, "nightcurbenchmark"),
				((TextView) dialog.findViewById(R.id.et_explanation)).getText().toString());
		assertTrue(((TextView) dialog.findViewById(R.id.et_explanation)).getText().length() > 10);
	}

	/** Whether the pager turns pages by touch (its flag, which the charts switch). */
	private static boolean pages(IndexViewPager pager) {
		return ReflectionHelpers.<Boolean>getField(pager, "isCanScroll");
	}

	@Test
	public void draggingAZoomedChartStopsThePager() throws Exception {
		MainActivity main = openReportTab();
		DoctorSingleRpt4TActivity detail = openDetail(main, 1, DoctorSingleFragmentHeart.class);
		IndexViewPager pager = (IndexViewPager) detail.findViewById(R.id.vPager);
		HeartChartView chart = (HeartChartView) drawnRow(page(detail, DoctorSingleFragmentHeart.class))
				.findViewById(R.id.hcv_view_heartchart);
		// A y halfway down the chart band, below the top area.
		float y = field(chart, "topAreaHeight") + field(chart, "chartAreaHeight") / 2;
		touch(chart, MotionEvent.ACTION_DOWN, new float[] { 400 }, new float[] { y });
		// The second finger goes down with pointer index 1 in the action's index bits. From then
		// on the pager's scroll flag must be off.
		touch(chart, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), new float[] { 400, 500 },
				new float[] { y, y });
		assertFalse(pages(pager));
		// Spreads the fingers from 400 and 500 to 300 and 700, then continues with one finger. The
		// flag has to stay off through both moves.
		touch(chart, MotionEvent.ACTION_MOVE, new float[] { 300, 700 }, new float[] { y, y });
		touch(chart, MotionEvent.ACTION_MOVE, new float[] { 350 }, new float[] { y });
		assertFalse(pages(pager));
		// Outside the chart band the pager pages again.
		touch(chart, MotionEvent.ACTION_MOVE, new float[] { 350 }, new float[] { 5 });
		assertTrue(pages(pager));
		// The HRV chart, which does not zoom, lets the pager page.
		touch(chart, MotionEvent.ACTION_MOVE, new float[] { 350 }, new float[] { y });
		// Back inside the band the flag is off again.
		assertFalse(pages(pager));
		// Jumps to the HRV page, item 3, without animation, and waits for its list to have rows.
		pager.setCurrentItem(3, false);
		final DoctorSingleRpt4TActivity shown = detail;
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				ListView list = hrvList(shown);
				return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0;
			}
		});
		View hrv = drawnRow(page(detail, DoctorSingleFragmentHrv.class)).findViewById(R.id.hcv_view_hrvchart);
		// A move over the HRV chart turns the pager's scroll flag back on.
		touch(hrv, MotionEvent.ACTION_MOVE, new float[] { 350 }, new float[] { 600 });
		assertTrue(pages(pager));
	}
	/** Section of the report document the server serves. */
	private static JsonObject section(String id, String type) throws Exception {
		// The path is relative to the working directory, so the tests expect to run from the
		// module root. The file name is "day-" followed by the id.
		Reader in = new InputStreamReader(new FileInputStream("src/test/resources/reports/day-" + id + ".json"), "UTF-8");
		JsonObject doc = JsonParser.parseReader(in).getAsJsonObject();
		in.close();
		return doc.getAsJsonObject("sections").getAsJsonObject(type);
	}

	@Test
	public void breathTabShowsRatePausesAndAbnormalPoints() throws Exception {
		MainActivity main = openReportTab();
		DoctorSingleRpt4TActivity detail = openDetail(main, 2, DoctorSingleFragmentBreath.class);
		Fragment breath = page(detail, DoctorSingleFragmentBreath.class);
		DoctorSingle4TViewItem night = item(breath);
		// The expected average is read from the same document the server serves, so the check
		// follows the file's contents.
		JsonObject doc = section("d20261214", "1003").getAsJsonObject("breath");
		assertEquals(doc.get("average").getAsInt(), night.getAvgBreathCount());
		assertEquals(15, night.getBaseBreathCount());
		assertEquals(2, night.getPauseCount());
		assertEquals(2, night.getBreathPauseList().size());
		assertEquals(8, night.getBreathPauseList().get(0).score);
		assertEquals(93, night.getBreathList().get(0).size());
		drawnRow(breath);
	}

	@Test
	public void sleepTabShowsStagesTimesAndRatios() throws Exception {
		MainActivity main = openReportTab();
		DoctorSingleRpt4TActivity detail = openDetail(main, 3, DoctorSingleFragmentSleep.class);
		Fragment sleep = page(detail, DoctorSingleFragmentSleep.class);
		DoctorSingle4TViewItem night = item(sleep);
		JsonObject doc = section("d20261214", "1005");
		JsonObject rep = doc.getAsJsonObject("sleepReports");
		assertEquals(rep.get("deep").getAsInt(), night.getSleepDeep());
		assertEquals(rep.get("shallow").getAsInt(), night.getSleepShallow());
		assertEquals(rep.get("Rem").getAsInt(), night.getRem());
		assertEquals(12, night.getSleepMove());
		assertEquals(rep.get("DeepRatio").getAsDouble(), night.getDeepRatio(), 0.01);
		// The three stage ratios must add up to 100 within 0.5, which leaves room for rounding.
		assertEquals(100.0, night.getDeepRatio() + night.getShallowRatio() + night.getRemRatio(), 0.5);
		// The tab shows one sleep segment for each subitem of the first item of the first bar in
		// the document.
		assertEquals(doc.getAsJsonArray("barList").get(0).getAsJsonObject().getAsJsonArray("items").get(0).getAsJsonObject()
				.getAsJsonArray("subitems").size(), night.getSleepList().size());
		drawnRow(sleep);
	}

	@Test
	public void hrvTabGradesEachIndexByTheAlarmSettings() throws Exception {
		MainActivity main = openReportTab();
		DoctorSingleRpt4TActivity detail = openDetail(main, 4, DoctorSingleFragmentHrv.class);
		View row = drawnRow(page(detail, DoctorSingleFragmentHrv.class));
		TextView dc = (TextView) row.findViewById(R.id.text_dc);
		TextView sdnn = (TextView) row.findViewById(R.id.text_sdnn);
		TextView lf = (TextView) row.findViewById(R.id.text_lf);
		TextView hf = (TextView) row.findViewById(R.id.text_hf);
		TextView lfhf = (TextView) row.findViewById(R.id.text_lf_hf);
		// DC 3.8 lies in the yellow band 2.5-4.5, SDNN 62.5 in 50-100.
		assertEquals("中风险(3.8)", dc.getText().toString());
		assertEquals("中风险(62.5)", sdnn.getText().toString());
		assertEquals(YELLOW, dc.getCurrentTextColor());
		assertEquals(YELLOW, sdnn.getCurrentTextColor());
		// LF 820 is in its green band 600-1800, HF 560 below its band 600-1200, LF/HF 1.46 in yellow.
		assertEquals("820", lf.getText().toString());
		assertEquals(WHITE, lf.getCurrentTextColor());
		assertEquals(YELLOW, hf.getCurrentTextColor());
		assertEquals(YELLOW, lfhf.getCurrentTextColor());

		detail.findViewById(R.id.img_hrv_tooltip).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("HRV", ((TextView) dialog.findViewById(R.id.tv_mingci)).getText().toString());
		assertTrue(((TextView) dialog.findViewById(R.id.et_explanation)).getText().toString().startsWith("HRV"));
	}

	@Test
	public void hrvTabDrawsOnAPhoneWithADecimalComma() throws Exception {
		Locale phone = Locale.getDefault();
		// The default locale is JVM-wide, so it is set to German (decimal comma) only for this
		// test and restored in finally. The shown text must still read "3.8" with a dot.
		Locale.setDefault(Locale.GERMANY);
		try {
			MainActivity main = openReportTab();
			DoctorSingleRpt4TActivity detail = openDetail(main, 4, DoctorSingleFragmentHrv.class);
			View row = drawnRow(page(detail, DoctorSingleFragmentHrv.class));
			assertEquals("中风险(3.8)", ((TextView) row.findViewById(R.id.text_dc)).getText().toString());
		} finally {
			Locale.setDefault(phone);
		}
	}

	@Test
	public void hrvTabOfAShortNightSaysSoAndSharingItFails() throws Exception {
		final MainActivity main = openReportTab();
		swipe(main, 0);
		// The swipe shows the previous night, whose score of 64 identifies the short night without
		// HRV data.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return row(page(main, 1), CIRQUE) != null && row(page(main, 1), CIRQUE).getScore() == 64;
			}
		});
		DoctorSingleRpt4TActivity detail = openDetail(main, 4, DoctorSingleFragmentHrv.class);
		TextView error = (TextView) page(detail, DoctorSingleFragmentHrv.class).getView().findViewById(R.id.txt_hrv_error_title);
		assertEquals("睡眠时长不足，无HRV报告", error.getText().toString());
		// Sharing from a tab without report data only shows a toast.
		detail.findViewById(R.id.ll_usertitle_rightimg).performClick();
		assertEquals("分享失败，没有获取到报告数据。", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareATabWritesItsPictureAndSendsIt() throws Exception {
		MainActivity main = openReportTab();
		DoctorSingleRpt4TActivity detail = openDetail(main, 1, DoctorSingleFragmentHeart.class);
		ShareSDK.clearShares();
		// The file the heart tab's share writes. It is deleted first, so the image read below has
		// to come from this share.
		final File png = new File(Environment.getExternalStorageDirectory(), "xinxiao/singleRpt0.png");
		png.delete();
		detail.findViewById(R.id.ll_usertitle_rightimg).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && d.findViewById(R.id.ll_codedg_qq) != null;
			}
		});
		// The logo band of 200 px over the rows on screen.
		BufferedImage shot = ImageIO.read(png);
		assertTrue(shot.getWidth() > 0 && shot.getHeight() > 200);
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_codedg_qq).performClick();
		// Choosing QQ has to send one share whose image path is the picture written above.
		settle(100);
		assertEquals(1, ShareSDK.getShares().size());
		assertEquals(QQ.NAME, ShareSDK.getShares().get(0).platform);
		assertEquals(png.getPath(), ShareSDK.getShares().get(0).params.getImagePath());
	}

	@Test
	public void backFromTheDetailKeepsTheNightShown() throws Exception {
		MainActivity main = openReportTab();
		swipe(main, 0);
		openDetail(main, 2, DoctorSingleFragmentBreath.class);
		// Stops the main screen, destroys the detail screen and restarts the main screen, as
		// returning from the detail does. The shown night has to stay on the previous night that
		// was swiped to, not go back to the newest.
		mainScreen.pause().stop();
		detailScreen.pause().stop().destroy();
		mainScreen.restart().start().resume();
		assertFalse(MainActivity.unNeedUpdate);
		settle(500);
		assertTrue(((TextView) reportTab(main).getView().findViewById(R.id.tv_date_singlerpt)).getText().toString()
				.startsWith("2026-12-13"));
	}

	@Test
	public void heartTabOfflineShowsTheNightAsSeen() throws Exception {
		MainActivity main = openReportTab();
		openDetail(main, 1, DoctorSingleFragmentHeart.class);
		// Gives the first detail screen time to finish loading before it is torn down.
		settle(300);
		detailScreen.pause().stop().destroy();
		// With the server stopped, the second detail screen can only show what the first visit
		// left on the phone.
		server.stop();
		DoctorSingleRpt4TActivity detail = openDetail(main, 1, DoctorSingleFragmentHeart.class);
		DoctorSingle4TViewItem night = item(page(detail, DoctorSingleFragmentHeart.class));
		assertEquals(57, night.getBaseHeartCount());
		assertEquals(56, night.getNightCurBenchmark());
		assertEquals(57, night.getNightLongterm());
		assertEquals(68, night.getDayCurBenchmark());
		assertEquals(93, night.getHeartList().get(0).size());
	}
}
