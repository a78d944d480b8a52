package com.ralvaria.xinxiao.doctor;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvaria.xinxiao.AppTestBase;
import com.ralvaria.xinxiao.MainActivity;
import com.ralvaria.xinxiao.R;
import com.ralvaria.xinxiao.view.CalendarView;

import standin.server.Handler;
import standin.server.Request;

/**
 * The Doctor tab's tests: the server serves this area's report documents (the weekly, quarterly
 * and Doctor-tab ones of src/test/resources/reports), the user logs in and opens the Doctor tab.
 */
public abstract class DoctorTestBase extends AppTestBase {
	private File dir;
	private TimeZone zone;

	/** The documents' times are read in UTC, the zone they were written for. */
	@Before
	public void useUtc() {
		zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	@Override
	protected File reportsDir() {
		try {
			dir = Files.createTempDirectory("doctor-reports").toFile();
			File[] files = new File("src/test/resources/reports").listFiles();
			for (int i = 0; files != null && i < files.length; i++) {
				String name = files[i].getName();
				if (name.startsWith("week-") || name.startsWith("season-")) {
					Files.copy(files[i].toPath(), new File(dir, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
			}
			File day = new File("src/test/resources/reports/doctor/day-20261205.json");
			Files.copy(day.toPath(), new File(dir, day.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			return dir;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Logs in as the owner of this area's reports and opens the Doctor tab; its three lists are in. */
	protected MainActivity openDoctorTab() throws Exception {
		return openDoctorTab(PHONE, R.id.iv_doctor_pic_quarter);
	}

	/** Logs in, opens the Doctor tab and waits until that icon is enabled. */
	protected MainActivity openDoctorTab(String phone, final int icon) throws Exception {
		haveAccount(phone, PASSWORD);
		final MainActivity main = loginToMain(phone, PASSWORD).get();
		((LinearLayout) main.findViewById(R.id.ll_main_doctor)).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				View v = main.findViewById(icon);
				return v != null && v.isEnabled();
			}
		});
		return main;
	}

	protected static View view(MainActivity main, int id) {
		return main.findViewById(id);
	}

	/** Taps a Doctor tab icon and returns the report screen it opens. */
	protected static <T extends Activity> T open(MainActivity main, int icon, Class<T> type) {
		view(main, icon).performClick();
		return follow(main, type).get();
	}

	/** Taps a Doctor tab icon and returns the intent of the report screen it starts. */
	protected static Intent startedIntent(MainActivity main, int icon) {
		view(main, icon).performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	/** A report document of this area, as the server serves it. */
	protected static JsonObject doc(String file) throws Exception {
		Reader in = new InputStreamReader(new FileInputStream(new File("src/test/resources/reports", file)), "UTF-8");
		try {
			return JsonParser.parseReader(in).getAsJsonObject();
		} finally {
			in.close();
		}
	}

	/** The list of a page of a report pager. */
	protected static ListView pageList(ViewPager pager, int page) {
		if (pager.getAdapter() == null) {
			return null;
		}
		Fragment f = ((FragmentPagerAdapter) pager.getAdapter()).getItem(page);
		return f.getView() == null ? null : (ListView) f.getView().findViewById(R.id.lv_srpt_list);
	}

	/** Waits until the report screen's pager has its pages. */
	protected static void waitForPages(Activity screen) throws Exception {
		final ViewPager pager = (ViewPager) screen.findViewById(R.id.vPager);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return pager.getAdapter() != null;
			}
		});
	}

	/** Waits until the page's list shows a row of this style. */
	protected static void waitForStyle(final ViewPager pager, final int page, final int style) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return item(pageList(pager, page), style) != null;
			}
		});
	}

	/** The first row of this style in a report list (rows of the home and detail pages), or null. */
	@SuppressWarnings("unchecked")
	protected static <T> T item(ListView list, int style) {
		for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			Object o = list.getAdapter().getItem(i);
			try {
				if (o != null && ((Integer) o.getClass().getMethod("getStyle").invoke(o)) == style) {
					return (T) o;
				}
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return null;
	}

	/** Holds the stand-in's answer to the service (only for requests of this type, or all when null) until released. */
	protected HeldAnswer holdAnswer(String service, final String type) {
		final Handler real = ReflectionHelpers.<Map<String, Handler>>getField(server, "handlers").get(service);
		final HeldAnswer held = new HeldAnswer();
		server.register(service, new Handler() {
			public Object handle(Request req) throws Exception {
				if (type == null || type.equals(req.field("type"))) {
					held.asked.countDown();
					held.answer.await(10, TimeUnit.SECONDS);
				}
				return real.handle(req);
			}
		});
		return held;
	}

	protected static class HeldAnswer {
		private final CountDownLatch asked = new CountDownLatch(1);
		private final CountDownLatch answer = new CountDownLatch(1);

		/** Waits until the app has asked. */
		void waitUntilAsked() throws Exception {
			waitUntil(new Callable<Boolean>() {
				public Boolean call() {
					return asked.getCount() == 0;
				}
			});
		}

		void release() {
			answer.countDown();
		}
	}

	/** The index of the first row of this style in a report list, or -1. */
	protected static int rowOf(ListView list, int style) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((DoctorListViewItem) list.getAdapter().getItem(i)).getStyle() == style) {
				return i;
			}
		}
		return -1;
	}

	/** The texts of the rows of a list, each row drawn by the list's adapter. */
	protected static String texts(ListView list) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			collect(list.getAdapter().getView(i, null, list), b);
		}
		return b.toString();
	}

	private static void collect(View v, StringBuilder b) {
		if (v instanceof TextView) {
			b.append(((TextView) v).getText()).append('\n');
		} else if (v instanceof ViewGroup && !(v instanceof AdapterView)) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), b);
			}
		}
	}

	/** Turns a DialogCalendar's calendar back to that month (it opens on today's) and taps that day's cell. */
	protected static void tapDay(CalendarView calendar, int year, int month, int day) throws Exception {
		draw(calendar);
		while (((Number) field(calendar, "mYear")).intValue() * 12 + ((Number) field(calendar, "mMonth")).intValue() > year * 12 + month) {
			calendar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
			draw(calendar);
		}
		Field cells = CalendarView.class.getDeclaredField("dateList");
		cells.setAccessible(true);
		for (Object cell : (List<?>) cells.get(calendar)) {
			if (((Number) field(cell, "month")).intValue() == month && ((Number) field(cell, "day")).intValue() == day) {
				float x = ((Number) field(cell, "left")).floatValue() + 5;
				float y = ((Number) field(cell, "top")).floatValue() + 5;
				calendar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
				return;
			}
		}
		throw new AssertionError("no cell for " + month + "-" + day);
	}

	/** The file holds a PNG image. */
	protected static void assertPng(String path) throws IOException {
		byte[] head = Arrays.copyOf(Files.readAllBytes(new File(path).toPath()), 8);
		if (!"PNG".equals(new String(head, 1, 3, "US-ASCII"))) {
			throw new AssertionError("not a PNG: " + path);
		}
	}

	protected static void draw(View v) {
		v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 1080, 1000);
		v.draw(new Canvas(Bitmap.createBitmap(1080, 1000, Bitmap.Config.ARGB_8888)));
	}

	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
