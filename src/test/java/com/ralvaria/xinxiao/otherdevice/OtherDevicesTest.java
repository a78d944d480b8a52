/*
 * Checks the other-devices screen end to end. open() puts a profile on the test server, logs in
 * and walks from the Me tab to the other-devices row, then waits until the user is stored locally.
 * Row 0 of lst_parentContent is the blood-pressure meter and row 1 the scale. Tapping a row's
 * btn_ble_refdata starts a search, a device advertises, and each test waits for the result text in
 * the latest dialog. Saved readings are read back from DBOtherDevice by type, and the table is
 * emptied before each test so counts start from zero.
 */
package com.ralvaria.xinxiao.otherdevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvaria.xinxiao.AppTestBase;
import com.ralvaria.xinxiao.MainActivity;
import com.ralvaria.xinxiao.R;
import com.ralvaria.xinxiao.db.user.DBUser;
import com.ralvaria.xinxiao.otherdevice.db.DBOtherDevice;

import standin.devices.BloodPressureMeterStandIn;
import standin.devices.BloodPressureMeterStandIn.Reading;
import standin.devices.ScaleStandIn;

/** The other devices' screen, opened from the Me tab: blood-pressure meter, scale, history. */
public class OtherDevicesTest extends AppTestBase {
	private static final String METER_MAC = "00:00:5E:00:53:10";
	/**
	 * Differs from METER_MAC, so the screen can tell the scale's advertisement from the meter's.
	 */
	private static final String SCALE_MAC = "00:00:5E:00:53:20";

	/** The app keeps its database open in static fields, so rows outlive a test: start without any. */
	@Before
	public void noSavedReadings() {
		// A null where clause deletes every row of the readings table, so pressures() and saved()
		// see only what the current test stores.
		new DBOtherDevice(RuntimeEnvironment.getApplication()).getWritableDatabase().delete("dbother_device_data_new", null, null);
	}

	/** Logs in (profile 170 cm, male, born 1990), opens Me and its other-devices row, and waits until the profile is kept. */
	private OtherDeviceMainActivity open() throws Exception {
		haveAccount(PHONE, PASSWORD);
		// The height set here is what the scale's BMI is checked against: 68.0 kg over 1.70 m
		// squared is 68 / 2.89 ≈ 23.53, the value theScalesStableWeightIsSavedWithItsBmi expects.
		server.state().account(PHONE).profile.addProperty("height", 170);
		server.state().account(PHONE).profile.addProperty("sex", 1);
		server.state().account(PHONE).profile.addProperty("birth", "1990-05-01");
		server.state().account(PHONE).profile.addProperty("weight", 68);
		server.state().account(PHONE).profile.addProperty("history", "0");
		MainActivity main = loginToMain(PHONE, PASSWORD).get();
		main.findViewById(R.id.ll_main_user).performClick();
		// Gives the Me tab time to show before its other-devices row is clicked.
		settle(50);
		main.findViewById(R.id.ll_myotherdev_lay).performClick();
		OtherDeviceMainActivity screen = follow(main, OtherDeviceMainActivity.class).get();
		// DBUser.find returns null until the login has written the user locally, so this polls
		// until that row exists.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return new DBUser(RuntimeEnvironment.getApplication()).find(PHONE) != null;
			}
		});
		return screen;
	}

	/**
	 * Children of lst_parentContent in the order the tests use them: index 0 is the meter row and
	 * 1 the scale row.
	 */
	private static View row(Activity screen, int index) {
		return ((LinearLayout) screen.findViewById(R.id.lst_parentContent)).getChildAt(index);
	}

	/**
	 * Returns null when no dialog was ever shown, when the latest one is dismissed, or when it
	 * lacks dialog_title_trip. Otherwise it returns that title's text, which waitForTip compares
	 * against.
	 */
	private static String tip() {
		Dialog d = ShadowDialog.getLatestDialog();
		TextView t = d == null || !d.isShowing() ? null : (TextView) d.findViewById(R.id.dialog_title_trip);
		return t == null ? null : t.getText().toString();
	}

	/**
	 * Polls until tip() equals text exactly. text must not be null, because equals is called on
	 * it.
	 */
	private static void waitForTip(final String text) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(tip());
			}
		});
	}

	/**
	 * In these tests type 0 holds blood-pressure rows and type 1 scale rows.
	 */
	private static List<DeviceDataInfo> saved(int type) {
		return new DBOtherDevice(RuntimeEnvironment.getApplication()).find(type);
	}

	/** The saved readings as systolic/diastolic, sorted: one sync saves them in the same millisecond. */
	private static String pressures() {
		List<String> list = new ArrayList<String>();
		for (DeviceDataInfo r : saved(0)) {
			// item1Str is the systolic value and item0Str the diastolic one, so Reading(128, 85,
			// ...) prints as "128/85".
			list.add(r.item1Str + "/" + r.item0Str);
		}
		// This is a string sort, which works here because every systolic value has three digits:
		// "118/76" < "128/85" < "150/95".
		Collections.sort(list);
		return list.toString();
	}

	@Test
	public void bloodPressureReadingsArriveAcknowledgedAndSavedOnce() throws Exception {
		// The meter holds two readings, and a scale advertises at the same time. The
		// zero-connections assertion below checks that the scale is ignored during a meter sync.
		BloodPressureMeterStandIn meter = new BloodPressureMeterStandIn(METER_MAC,
				new Reading(128, 85, 72, 3, 5, 7, 8, 9), new Reading(150, 95, 80, 3, 6, 21, 30, 0));
		ScaleStandIn otherNamed = new ScaleStandIn(SCALE_MAC, 680, 200, 550, 300, 450, 5);
		OtherDeviceMainActivity screen = open();

		row(screen, 0).findViewById(R.id.btn_ble_refdata).performClick();
		// The scale advertises first, so the meter search has to pass over it.
		otherNamed.advertise();
		meter.advertise();
		waitForTip("数据获取成功");
		assertEquals(0, otherNamed.connections);
		// acks counts the readings the app acknowledged, one per stored reading.
		assertEquals(2, meter.acks);
		// clock holds what the app wrote to the meter's clock. Its characters from index 6 on must
		// be today's date in ddMMyy form.
		assertEquals(new SimpleDateFormat("ddMMyy").format(new Date()), meter.clock.substring(6));
		assertEquals("[128/85, 150/95]", pressures());

		// The next sync hands over only the new reading, and only it is stored.
		ShadowDialog.getLatestDialog().dismiss();
		// Waits for the link to drop after the dialog closes, so the second sync opens a new
		// connection.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !meter.isConnected();
			}
		});
		// Adds one reading to the meter. acks then moves from 2 to 3, and only this reading is
		// added to the table.
		meter.measure(new Reading(118, 76, 66, 3, 7, 8, 0, 0));
		row(screen, 0).findViewById(R.id.btn_ble_refdata).performClick();
		meter.advertise();
		waitForTip("数据获取成功");
		assertEquals(3, meter.acks);
		assertEquals("[118/76, 128/85, 150/95]", pressures());
	}

	@Test
	public void theScalesStableWeightIsSavedWithItsBmi() throws Exception {
		ScaleStandIn scale = new ScaleStandIn(SCALE_MAC, 680, 200, 550, 300, 450, 5);
		OtherDeviceMainActivity screen = open();

		row(screen, 1).findViewById(R.id.btn_ble_refdata).performClick();
		scale.advertise();
		waitForTip("数据获取成功");
		List<DeviceDataInfo> rows = saved(1);
		assertEquals(1, rows.size());
		// The constructor's 680 is saved as "68.0". In the same way 550 shows as water 55.0 and
		// 450 as muscle 45.0 in the log checked below.
		assertEquals("68.0", rows.get(0).item0Str);
		assertEquals("23.53", rows.get(0).item1Str);
		// the body composition goes to the screen's log, each value under its own label
		String shown = "";
		// Concatenates every message logged under the tag "ddd", so the labelled values can be
		// searched as one string.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ddd")) {
			shown += item.msg;
		}
		// The whole log is the failure message, so a mismatch shows what was actually printed.
		assertTrue(shown, shown.contains("\n水分:55.0\n") && shown.contains("\n肌肉:45.0\n"));
	}

	@Test
	public void aMeterSyncAfterTheScalesShowsOnlyTheMeterConnected() throws Exception {
		final ScaleStandIn scale = new ScaleStandIn(SCALE_MAC, 680, 200, 550, 300, 450, 5);
		BloodPressureMeterStandIn meter = new BloodPressureMeterStandIn(METER_MAC, new Reading(128, 85, 72, 3, 5, 7, 8, 9));
		OtherDeviceMainActivity screen = open();

		row(screen, 1).findViewById(R.id.btn_ble_refdata).performClick();
		scale.advertise();
		waitForTip("数据获取成功");
		// The scale has to be disconnected before the meter sync starts, so that its row can be
		// checked for the plain icon throughout.
		ShadowDialog.getLatestDialog().dismiss();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !scale.isConnected();
			}
		});
		row(screen, 0).findViewById(R.id.btn_ble_refdata).performClick();
		meter.advertise();
		// task by task, until the meter's reading is saved
		boolean meterShownConnected = false;
		// Runs the main looper one task at a time so every icon state in between is seen. The
		// 10000 cap makes the test fail instead of hanging if nothing is ever saved.
		for (int i = 0; saved(0).isEmpty(); i++) {
			assertTrue(i < 10000);
			shadowOf(Looper.getMainLooper()).runOneTask();
			// The meter row has to show the check icon at least once, while the scale row stays on
			// the plain icon at every step.
			meterShownConnected |= icon(row(screen, 0)) == R.drawable.blueico_check;
			assertEquals(R.drawable.blueico, icon(row(screen, 1)));
		}
		assertTrue(meterShownConnected);
	}

	@Test
	public void historyIsNewestFirstWithRangeArrows() throws Exception {
		OtherDeviceMainActivity screen = open();
		DBOtherDevice db = new DBOtherDevice(screen);
		// Two pressure rows at 1000 and 2000 ms and two weight rows at 3000 and 4000 ms. values()
		// puts item0 and item1 in that order.
		db.add(values(0, "55", "150", 1000L));
		db.add(values(0, "75", "120", 2000L));
		db.add(values(1, "80.0", "27.68", 3000L));
		db.add(values(1, "50.0", "17.3", 4000L));

		row(screen, 0).findViewById(R.id.iv_blue_right_img).performClick();
		LinearLayout bp = (LinearLayout) row(screen, 0).findViewById(R.id.lir_childItems_Content);
		assertEquals(View.VISIBLE, row(screen, 0).findViewById(R.id.lir_childItems).getVisibility());
		// One header row plus the two readings, newest first: the row at 2000 ms comes before the
		// row at 1000 ms.
		assertEquals(3, bp.getChildCount());
		assertEquals("收缩压", text(bp.getChildAt(0), R.id.tv_item0));
		assertEquals("120mmHg", text(bp.getChildAt(1), R.id.tv_item0));
		assertEquals("75mmHg", text(bp.getChildAt(1), R.id.tv_item1));
		// The arrows mark values outside a normal range, not a change between rows. So 120/75
		// shows no arrows, while 150 systolic gets the up arrow and 55 diastolic the down arrow.
		assertEquals(View.GONE, bp.getChildAt(1).findViewById(R.id.iv_item0).getVisibility());
		assertEquals(View.GONE, bp.getChildAt(1).findViewById(R.id.iv_item1).getVisibility());
		assertEquals("150mmHg", text(bp.getChildAt(2), R.id.tv_item0));
		assertEquals(R.drawable.top_jiantou, arrow(bp.getChildAt(2), R.id.iv_item0));
		assertEquals(R.drawable.bottom_jiantou, arrow(bp.getChildAt(2), R.id.iv_item1));
		// The date column shows each row's item3 time in "yyyy.MM.dd HH:mm" form, in the JVM's
		// time zone.
		assertEquals(new SimpleDateFormat("yyyy.MM.dd HH:mm").format(new Date(1000L)), text(bp.getChildAt(2), R.id.tv_item2));

		row(screen, 1).findViewById(R.id.iv_blue_right_img).performClick();
		// Opening the scale's history collapses the meter's.
		assertEquals(View.GONE, row(screen, 0).findViewById(R.id.lir_childItems).getVisibility());
		LinearLayout weight = (LinearLayout) row(screen, 1).findViewById(R.id.lir_childItems_Content);
		assertEquals(3, weight.getChildCount());
		// Scale rows show the BMI (item1Str) in the first column and the weight (item0Str) in kg
		// in the second. BMI 17.3 gets the down arrow and 27.68 the up arrow.
		assertEquals("17.3", text(weight.getChildAt(1), R.id.tv_item0));
		assertEquals("50.0kg", text(weight.getChildAt(1), R.id.tv_item1));
		assertEquals(R.drawable.bottom_jiantou, arrow(weight.getChildAt(1), R.id.iv_item0));
		assertEquals(R.drawable.top_jiantou, arrow(weight.getChildAt(2), R.id.iv_item0));
	}

	@Test
	public void aMeterWithNothingStoredSaysSoAndNothingIsSaved() throws Exception {
		// A meter with no stored readings.
		BloodPressureMeterStandIn meter = new BloodPressureMeterStandIn(METER_MAC);
		OtherDeviceMainActivity screen = open();
		row(screen, 0).findViewById(R.id.btn_ble_refdata).performClick();
		meter.advertise();
		waitForTip("血压计内没有新数据");
		assertEquals("[]", pressures());
	}

	@Test
	public void noDeviceFoundWithinTheSearchTimeIsSaid() throws Exception {
		// The meter exists but never advertises, so the search finds nothing. Eleven seconds of
		// looper time are enough to reach the not-found message.
		new BloodPressureMeterStandIn(METER_MAC);
		OtherDeviceMainActivity screen = open();
		row(screen, 0).findViewById(R.id.btn_ble_refdata).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertEquals("未发现设备", tip());
	}

	@Test
	public void aMeterThatNeverTakesTheLinkIsTriedAgainThenSaidToHaveFailed() throws Exception {
		BloodPressureMeterStandIn meter = new BloodPressureMeterStandIn(METER_MAC);
		OtherDeviceMainActivity screen = open();
		BluetoothManager bluetooth = (BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE);
		// With the connection interceptor set to null, the app's GATT connections to the meter do
		// not succeed.
		shadowOf(bluetooth.getAdapter().getRemoteDevice(METER_MAC)).setGattConnectionInterceptor(null);
		row(screen, 0).findViewById(R.id.btn_ble_refdata).performClick();
		meter.advertise();
		// Two minutes of looper time cover every retry before the failure message appears.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
		assertEquals("连接设备失败，请稍等再试！", tip());
	}

	/**
	 * The keys are the table's column names. item3 holds the reading time in milliseconds, which
	 * the history formats as a date.
	 */
	private static android.content.ContentValues values(int type, String item0, String item1, long time) {
		android.content.ContentValues cv = new android.content.ContentValues();
		cv.put("type", type);
		cv.put("item0Str", item0);
		cv.put("item1Str", item1);
		cv.put("item3", time);
		return cv;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The row's connection icon. */
	private static int icon(View row) {
		// getCreatedFromResId gives the resource id the background was built from, so it can be
		// compared with R.drawable constants.
		return shadowOf(row.findViewById(R.id.iv_blue_img).getBackground()).getCreatedFromResId();
	}

	private static int arrow(View parent, int id) {
		ImageView v = (ImageView) parent.findViewById(id);
		// The visibility is checked first, so a hidden arrow fails here instead of returning an
		// old drawable.
		assertTrue(v.getVisibility() == View.VISIBLE);
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}
}
