/*
 * Exercises the Wi-Fi set-up screens against a box already bound to the test account on the
 * server. boundBox logs in, binds the box, fakes the phone's Wi-Fi scan results with two networks
 * and powers on a box that can see both. The tests then drive DeviceBluetoothActivity,
 * DeviceWifiActivity and DeviceWifiSetActivity. They check the commands the box received, the
 * network it joined and the server's set-up state.
 */
package com.ralvaria.xinxiao.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowScanResult;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvaria.xinxiao.R;

import standin.box.Box;
import standin.server.DeviceService;

/** Connecting to a bound box over Bluetooth and giving it a WiFi network. */
public class BoxWifiTest extends BoxTestBase {
	private static final String HOME = "HomeNet";
	private static final String HOME_PSW = "secret88";

	private Box boundBox() throws Exception {
		haveAccount(PHONE, PASSWORD);
		loginToMain(PHONE, PASSWORD);
		DeviceService.addBox(server, SN, MAC, true);
		DeviceService.bind(server, PHONE, MAC);
		WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
		// The phone's scan list holds a WPA2 network and an open one, and these become the first
		// rows of the pick screen.
		shadowOf(wifi).setScanResults(Arrays.asList(
				ShadowScanResult.newInstance(HOME, "a0:b1:c2:d3:e4:f5", "[WPA2-PSK-CCMP][ESS]", -50, 2412),
				ShadowScanResult.newInstance("Cafe", "a0:b1:c2:d3:e4:f6", "[ESS]", -70, 2437)));
		// The box can see the same two networks, Cafe with an empty password.
		return box(MAC).sees(HOME, HOME_PSW).sees("Cafe", "");
	}

	private <T extends Activity> T start(Class<T> type, Intent intent) {
		// Sets the component so the intent targets type; setup takes the activity through create,
		// start and resume.
		intent.setClass(app(), type);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static Callable<Boolean> fast(final Callable<Boolean> cond) {
		return new Callable<Boolean>() {
			public Boolean call() throws Exception {
				ahead(200);
				return cond.call();
			}
		};
	}

	/**
	 * Each poll runs 300 ms of looper time, then treats the settime command the box gets on
	 * connect as the sign that the Bluetooth link is up.
	 */
	private static Callable<Boolean> linked(final Box box) {
		return new Callable<Boolean>() {
			public Boolean call() throws Exception {
				ahead(300);
				return box.last("settime") != null;
			}
		};
	}

	/**
	 * The title bar's text button starts the join.
	 */
	private static void join(DeviceWifiSetActivity set) {
		((TextView) set.findViewById(R.id.tv_usertitle_btn)).performClick();
	}

	@Test
	public void connectThenSetTheBoxWifi() throws Exception {
		Box box = boundBox();
		DeviceBluetoothActivity ble = start(DeviceBluetoothActivity.class,
				new Intent().putExtra("mac", MAC).putExtra("scanCode", SN).putExtra("devoper", 1));
		waitUntil(fast(dialogShows("蓝牙连接成功，是否现在开始为心晓盒子设置wifi")));
		assertTrue(box.last("reqstatus") != null);
		clickDialog("继续");
		// Runs the looper 3.5 s so the pick screen has been started before follow looks for it.
		ahead(3500);
		DeviceWifiActivity pick = follow(ble, DeviceWifiActivity.class).get();
		ListView list = (ListView) pick.findViewById(R.id.lv_wifi_list);
		assertEquals(4, list.getAdapter().getCount()); // HomeNet, Cafe, other..., refresh
		// Row 0 is HomeNet, the first network in the scan list.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		final DeviceWifiSetActivity set = follow(pick, DeviceWifiSetActivity.class).get();
		waitUntil(linked(box));
		((EditText) set.findViewById(R.id.et_title1_wifisetting)).setText(HOME_PSW);
		join(set);
		waitUntil(fast(dialogShows("心晓盒子wifi连接成功")));
		assertEquals(HOME, box.last("setwifi").get("ssid").getAsString());
		assertEquals(HOME, box.wifiName);
		// set up: the app sends setnum, the box online completes its set-up on the server
		waitUntil(fast(new Callable<Boolean>() {
			public Boolean call() {
				return server.state().isBoxInitialised(MAC);
			}
		}));
	}

	@Test
	public void wrongPasswordAndUnknownNetwork() throws Exception {
		Box box = boundBox();
		DeviceWifiSetActivity set = start(DeviceWifiSetActivity.class,
				new Intent().putExtra("wifiname", HOME).putExtra("boxmac", MAC).putExtra("devoper", 1));
		waitUntil(linked(box));
		((EditText) set.findViewById(R.id.et_title1_wifisetting)).setText("guess");
		join(set);
		waitUntil(fast(dialogShows("wifi密码错误")));

		// The other-network entry opens the screen with fields for both the network name and the
		// password.
		DeviceWifiSetActivity other = start(DeviceWifiSetActivity.class,
				new Intent().putExtra("wifiname", "其他...").putExtra("boxmac", MAC).putExtra("devoper", 1));
		settle(100);
		((EditText) other.findViewById(R.id.et_title1_wifisetting)).setText("Neighbour");
		((EditText) other.findViewById(R.id.et_title2_wifisetting)).setText("whatever1");
		join(other);
		waitUntil(fast(dialogShows("wifi热点不存在")));
		// After both failures the box has not joined any network.
		assertEquals("", box.wifiName);
	}
}
