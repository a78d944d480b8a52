/*
 * Drives the report tab through the three ways of changing the shown night and checks each landing
 * by its date label and total score. Swipes step to older or newer nights, the weekday bar jumps
 * within the shown week, and the calendar dialog is read through reflection for its alert levels
 * and then tapped on a drawn day cell. Every read comes from page 1 after a settle and a wait,
 * since the page is filled after the move.
 */
package com.ralvaria.xinxiao.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ralvaria.xinxiao.MainActivity;
import com.ralvaria.xinxiao.R;
import com.ralvaria.xinxiao.comm.ReportDayInfo;
import com.ralvaria.xinxiao.view.CalendarView;

/** Moving between nights: swipe, the weekday bar and the calendar dialog. */
public class ReportMoveTest extends ReportTestBase {
	/**
	 * Nights with a report are checked by prefix and the empty 12th and 17th by the whole text, so
	 * the label can hold more than the date when a report is shown.
	 */
	private static String date(MainActivity main) {
		return ((TextView) reportTab(main).getView().findViewById(R.id.tv_date_singlerpt)).getText().toString();
	}

	/** The total score the shown page settles on (-1: the "no data" row). */
	private static int score(final MainActivity main) throws Exception {
		// The settle and the wait let the page finish filling after a move, so the score is not
		// read from the night shown before.
		settle(300);
		waitForPage(main, 1);
		return styles(page(main, 1)).contains(NODATA) ? -1 : row(page(main, 1), CIRQUE).getScore();
	}

	/**
	 * Reads a public numeric field of a calendar cell as a float, so int fields such as month and
	 * day and float bounds compare the same way; getField only finds public fields, inherited ones
	 * included.
	 */
	private static float field(Object cell, String name) throws Exception {
		Field f = cell.getClass().getField(name);
		f.setAccessible(true);
		return ((Number) f.get(cell)).floatValue();
	}

	@Test
	public void swipeOlderAndNewerShowsEachNight() throws Exception {
		MainActivity main = openReportTab();
		// Direction 0 steps to the older night: the 13th, 12th and 11th in turn, the 12th having
		// no report and so scoring -1.
		swipe(main, 0);
		assertTrue(date(main).startsWith("2026-12-13"));
		assertEquals(64, score(main));
		swipe(main, 0);
		assertEquals("2026-12-12", date(main));
		assertEquals(-1, score(main));
		swipe(main, 0);
		assertTrue(date(main).startsWith("2026-12-11"));
		assertEquals(78, score(main));
		// Newer goes to the next night with a report, past the empty day.
		swipe(main, 2);
		assertTrue(date(main).startsWith("2026-12-13"));
		assertEquals(64, score(main));
	}

	@Test
	public void weekdayBarJumpsInsideTheShownWeek() throws Exception {
		MainActivity main = openReportTab();
		// 2026-12-14 is a Monday: its week runs from Sunday the 13th.
		reportTab(main).getView().findViewById(R.id.tv_sun_singlerpt).performClick();
		settle(200);
		waitForPage(main, 1);
		assertTrue(date(main).startsWith("2026-12-13"));
		assertEquals(64, score(main));
		reportTab(main).getView().findViewById(R.id.tv_thu_singlerpt).performClick();
		settle(200);
		waitForPage(main, 1);
		assertEquals("2026-12-17", date(main));
		assertEquals(-1, score(main));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void calendarMarksAlertDaysAndPicksANight() throws Exception {
		MainActivity main = openReportTab();
		reportTab(main).getView().findViewById(R.id.ll_triplay_singlerpt).performClick();
		CalendarView calendar = (CalendarView) ShadowDialog.getLatestDialog().findViewById(R.id.my_calendar);
		Field rpts = CalendarView.class.getDeclaredField("rptList");
		rpts.setAccessible(true);
		// Only the 10th carries alert level 1, and every other listed day must be 0.
		for (ReportDayInfo day : (List<ReportDayInfo>) rpts.get(calendar)) {
			assertEquals("day " + day.getDay(), day.getDay() == 10 ? 1 : 0, day.getLevel());
		}
		// The month the calendar shows, laid out and drawn as on screen.
		calendar.setDateTime(2026, 12);
		// Measuring, laying out and drawing at 1080 by 1000 gives the cells in dateList their
		// screen bounds, which the tap below needs.
		calendar.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
		calendar.layout(0, 0, 1080, 1000);
		calendar.draw(new Canvas(Bitmap.createBitmap(1080, 1000, Bitmap.Config.ARGB_8888)));
		Field cells = CalendarView.class.getDeclaredField("dateList");
		cells.setAccessible(true);
		for (Object cell : (List<Object>) cells.get(calendar)) {
			// The tap hits the centre of the cell for December 10, with x the midpoint of left and
			// right and y of top and bottom; a down and an up 50 ms later at the same point make
			// one tap, and the loop stops at the first match.
			if (field(cell, "month") == 12 && field(cell, "day") == 10) {
				float x = (field(cell, "left") + field(cell, "right")) / 2;
				float y = (field(cell, "top") + field(cell, "bottom")) / 2;
				long t = SystemClock.uptimeMillis();
				calendar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
				calendar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
				break;
			}
		}
		settle(200);
		waitForPage(main, 1);
		assertTrue(date(main).startsWith("2026-12-10"));
		assertEquals(58, score(main));
	}
}
