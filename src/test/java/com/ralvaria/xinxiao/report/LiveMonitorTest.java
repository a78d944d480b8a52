/*
 * Checks the own box's live monitor in the report slot, reached over Bluetooth. mainWithBox()
 * registers and binds the box on the server, marks it initialised and logs in. monitorButton(),
 * which FriendMonitorTest also uses, presses the Report tab's monitor button once it shows. Tests
 * move the box's state forward by calling ahead() inside their polls, then check that streaming
 * starts and stops with the back key, the Bluetooth icon and pause or resume, and that the wake
 * lock is released on leaving.
 */
package com.ralvaria.xinxiao.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Test;

import android.bluetooth.BluetoothAdapter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.ralvaria.xinxiao.MainActivity;
import com.ralvaria.xinxiao.R;
import com.ralvaria.xinxiao.device.BoxTestBase;

import standin.box.Box;
import standin.server.DeviceService;

/** The live monitors in the report slot: the own box over Bluetooth (102). */
public class LiveMonitorTest extends BoxTestBase {

	private MainActivity mainWithBox() throws Exception {
		haveAccount(PHONE, PASSWORD);
		DeviceService.addBox(server, SN, MAC, true);
		DeviceService.bind(server, PHONE, MAC);
		server.state().setBoxInitialised(MAC, true);
		return loginToMain(PHONE, PASSWORD).get();
	}

	/** The Report tab's monitor button, once the report knows the box. */
	public static void monitorButton(MainActivity main) throws Exception {
		// The button is looked up once and polled, because it is hidden until the report knows a
		// box.
		final View button = main.findViewById(R.id.ll_topleft_homereport);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return button.getVisibility() == View.VISIBLE;
			}
		});
		button.performClick();
	}

	/**
	 * Adds up the y values of the first two data sets. It returns 0 while the chart has no data,
	 * and needs at least two data sets once it does.
	 */
	private static int entries(MainActivity main, int chartId) {
		LineChart chart = (LineChart) main.findViewById(chartId);
		return chart.getData() == null ? 0 : chart.getData().getDataSetByIndex(0).getYVals().size()
				+ chart.getData().getDataSetByIndex(1).getYVals().size();
	}

	@Test
	public void ownLiveMonitorStreamsUntilLeft() throws Exception {
		final MainActivity main = mainWithBox();
		final Box box = box(MAC).readings(resource("box/realtime.txt"));
		monitorButton(main);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frameContent) instanceof MonitorFragment);
		// Each poll moves the clock on by 100 ms, so the scan, the connection and the start of the
		// stream can progress.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				ahead(100);
				return box.isStreaming();
			}
		});
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// A heart value of 71 together with more than ten chart entries shows that several
				// readings have arrived, not just one.
				return "71".equals(((TextView) main.findViewById(R.id.tv_value_heart)).getText().toString())
						&& entries(main, R.id.chart_heart) > 10;
			}
		});
		assertEquals("16", ((TextView) main.findViewById(R.id.tv_value_breath)).getText().toString());
		assertEquals("120", ((TextView) main.findViewById(R.id.tv_value_sleep)).getText().toString());
		assertTrue(entries(main, R.id.chart_breath) > 10 && entries(main, R.id.chart_sleep) > 10);

		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Leaving the monitor has to stop the stream and send endreqrealtime to the box.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !box.isStreaming();
			}
		});
		assertTrue(box.last("endreqrealtime") != null);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frameContent) instanceof ReportFragment_New);

		// the box goes away later: the left monitor tells nothing
		box.powerOff();
		// Moves the clock on after the power-off, so any late reaction to the lost box would
		// already have changed the slot.
		ahead(100);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frameContent) instanceof ReportFragment_New);
	}

	@Test
	public void theBoxNotFoundAfterTheMonitorIsLeft() throws Exception {
		MainActivity main = mainWithBox();
		monitorButton(main);
		// A registered LE scan callback means the search for the box has started. The monitor is
		// then left before any box is found.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty();
			}
		});
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// the search gives up on the box after half a minute
		ahead(35000);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frameContent) instanceof ReportFragment_New);
	}

	/**
	 * Both the stream and the link have to match on, so "off" means the connection is closed and
	 * not just the stream paused.
	 */
	private static Callable<Boolean> streaming(final Box box, final boolean on) {
		return new Callable<Boolean>() {
			public Boolean call() throws Exception {
				ahead(100);
				return box.isStreaming() == on && box.isConnected() == on;
			}
		};
	}

	@Test
	public void disconnectAndConnectFromTheBluetoothIcon() throws Exception {
		MainActivity main = mainWithBox();
		Box box = box(MAC).readings(resource("box/realtime.txt"));
		monitorButton(main);
		waitUntil(streaming(box, true));
		View icon = main.findViewById(R.id.iv_bluetooth_monitor);
		icon.performClick();
		// Confirming the icon's dialog disconnects the box.
		clickDialog("确定");
		waitUntil(streaming(box, false));

		icon.performClick();
		// With the link off, a second tap asks to turn on Bluetooth, and "马上" accepts.
		assertTrue(dialogText().contains("打开蓝牙允许“心晓健康”连接到设备"));
		clickDialog("马上");
		waitUntil(streaming(box, true));
		// the charts take the readings again
		final LineChart chart = (LineChart) main.findViewById(R.id.chart_heart);
		// The chart's data object is compared by identity: a new object means the chart was
		// rebuilt from new readings after reconnecting.
		final Object drawn = chart.getData();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				ahead(100);
				return chart.getData() != drawn;
			}
		});
	}

	@Test
	public void theMonitorStreamsAgainWhenThePhoneComesBack() throws Exception {
		haveAccount(PHONE, PASSWORD);
		DeviceService.addBox(server, SN, MAC, true);
		DeviceService.bind(server, PHONE, MAC);
		server.state().setBoxInitialised(MAC, true);
		org.robolectric.android.controller.ActivityController<MainActivity> c = loginToMain(PHONE, PASSWORD);
		Box box = box(MAC).readings(resource("box/realtime.txt"));
		monitorButton(c.get());
		waitUntil(streaming(box, true));
		// Pausing the activity has to stop the stream, and resuming has to start it again.
		c.pause();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				ahead(100);
				return !box.isStreaming();
			}
		});
		c.resume();
		waitUntil(streaming(box, true));
	}

	@Test
	public void noBoundBoxNoMonitor() throws Exception {
		haveAccount(PHONE, PASSWORD);
		MainActivity main = loginToMain(PHONE, PASSWORD).get();
		monitorButton(main);
		// Without a bound box the monitor button only shows the dialog asking to bind a device.
		waitUntil(dialogShows("没有获取到绑定的设备，请先绑定设备。"));
	}

	@Test
	public void theScreenMayDimAgainOnceTheMonitorIsLeft() throws Exception {
		haveAccount(PHONE, PASSWORD);
		DeviceService.addBox(server, SN, MAC, true);
		DeviceService.bind(server, PHONE, MAC);
		org.robolectric.android.controller.ActivityController<MainActivity> c = loginToMain(PHONE, PASSWORD);
		MainActivity main = c.get();
		monitorButton(main);
		settle(100);
		// Pausing and resuming with the monitor shown makes the activity take the wake lock.
		// Leaving the monitor has to release it.
		c.pause().resume();
		android.os.PowerManager.WakeLock lock = org.robolectric.shadows.ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		settle(200);
		assertTrue(!lock.isHeld());
	}
}
