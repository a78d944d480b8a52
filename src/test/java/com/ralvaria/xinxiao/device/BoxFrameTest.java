package com.ralvaria.xinxiao.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.util.Base64;

import com.google.gson.JsonObject;
import com.ralvaria.xinxiao.bluetooth.BluetoothService;

import standin.box.Box;

/**
 * The box link's frame rules as BluetoothService plays them: "XXDS" + length + Base64 + "XXDE|",
 * written in 20-character chunks; notified chunks joined into frames (fmt 1) or cut at '|' into records (fmt 0).
 */
public class BoxFrameTest extends BoxTestBase {
	private final List<String> texts = new ArrayList<String>();
	private final List<List<Byte>> records = new ArrayList<List<Byte>>();
	private boolean connected = false;

	private final BluetoothService.BluetoothListener listener = new BluetoothService.BluetoothListener() {
		public void hasConnected() {
			connected = true;
		}

		public void pushData(List<Byte> retList) {
			records.add(new ArrayList<Byte>(retList));
		}

		public void pushData(String str) {
			texts.add(str);
		}

		public void hasDisConnected() {
			connected = false;
		}

		public void bluetoothList(List<DeviceBluethoothInfo> bluetoothList) {
		}

		public void noBluetoothMac() {
		}
	};

	private BluetoothService.BluetoothBindServiceBinder connect(Box box, int fmt) throws Exception {
		Intent intent = new Intent(app(), BluetoothService.class);
		BluetoothService service = Robolectric.buildService(BluetoothService.class, intent).create().get();
		BluetoothService.BluetoothBindServiceBinder binder = (BluetoothService.BluetoothBindServiceBinder) service.onBind(intent);
		binder.addBluetoothListener(listener, box.mac, fmt, false);
		binder.initBluetooth();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return connected;
			}
		});
		return binder;
	}

	/** The frame the app's screens build (same steps as DeviceWifiSetActivity and BluetoothService). */
	private static String frame(String json) {
		String b64 = new String(Base64.encode(json.getBytes(), Base64.DEFAULT));
		b64 = b64.substring(0, b64.length() - 1);
		String hex = Integer.toHexString(b64.length()).toUpperCase();
		while (hex.length() < 4) {
			hex = "0" + hex;
		}
		return "XXDS" + hex + b64 + "XXDE|";
	}

	@Test
	public void connectSetsLightAndTimeThenWritesLongFramesInChunksTheBoxJoins() throws Exception {
		Box box = box(MAC);
		BluetoothService.BluetoothBindServiceBinder binder = connect(box, 1);
		// on connect the service sets the night light and the box's clock
		assertEquals(0, box.last("setnightlight").get("status").getAsInt());
		assertTrue(Math.abs(box.last("settime").get("time").getAsLong() - System.currentTimeMillis()) < 60000);

		// a payload over 57 bytes: Base64.DEFAULT breaks its line, and the length field counts the break
		String json = "{\"cmd\":\"setwifi\",\"ssid\":\"HomeNet-5G\",\"mac\":\"" + MAC + "\",\"psw\":\"pa\\\"ss\",\"encry\":1,\"encalg\":\"WPA\"}";
		assertTrue(frame(json).contains("\n"));
		binder.sendCMD(frame(json));
		settle(300);
		assertTrue(box.rejected.isEmpty());
		JsonObject got = box.last("setwifi");
		assertEquals("HomeNet-5G", got.get("ssid").getAsString());
		assertEquals("pa\"ss", got.get("psw").getAsString());
	}

	@Test
	public void notifiedChunksAreJoinedIntoFramesAndCutIntoRecords() throws Exception {
		Box box = box(MAC);
		BluetoothService.BluetoothBindServiceBinder binder = connect(box, 1);
		texts.clear();
		// a reply split at odd places, with a second frame right behind the first
		String a = "XXDS0020eyJjb2RlIjowLCJ0eXBlIjozMDEyfQ==XXDE|";
		box.notifyBytes((a + a).getBytes(StandardCharsets.ISO_8859_1), 7);
		settle(200);
		assertEquals(2, texts.size());
		assertEquals("{\"code\":0,\"type\":3012}", texts.get(0));

		// fmt 0: records cut at '|', whatever the chunks
		binder.addBluetoothListener(listener, box.mac, 0, false);
		records.clear();
		byte[] stream = { 0, 72, 0, 16, 1, 20, '|', 21, 5, 19, 99, 20, 0, 21, 7, 19, 98, 20, 0, '|' };
		box.notifyBytes(stream, 9);
		settle(200);
		assertEquals(2, records.size());
		assertEquals(6, records.get(0).size());
		assertEquals(Byte.valueOf((byte) 72), records.get(0).get(1));
		assertEquals(12, records.get(1).size());
		assertTrue(binder.isConnectedBluetooth());
	}

	@Test
	public void aSearchKeepsScanningForABoxSwitchedOnLate() throws Exception {
		final List<String> found = new ArrayList<String>();
		Intent intent = new Intent(app(), BluetoothService.class);
		BluetoothService service = Robolectric.buildService(BluetoothService.class, intent).create().get();
		BluetoothService.BluetoothBindServiceBinder binder = (BluetoothService.BluetoothBindServiceBinder) service.onBind(intent);
		binder.addBluetoothListener(new BluetoothService.BluetoothListener() {
			public void hasConnected() {
			}

			public void pushData(List<Byte> retList) {
			}

			public void pushData(String str) {
			}

			public void hasDisConnected() {
			}

			public void bluetoothList(List<DeviceBluethoothInfo> list) {
				for (DeviceBluethoothInfo info : list) {
					found.add(info.getName() + " " + info.getAddr());
				}
			}

			public void noBluetoothMac() {
			}
		}, null, 1, false);
		binder.setScan(true);
		ahead(7000); // the first 5 s scan finds nothing: the search goes on
		assertTrue(found.isEmpty());
		box(MAC);
		ahead(4000);
		assertEquals("心晓7B21 " + MAC, found.get(0));
	}

	@Test
	public void theSetUpCheckIsPacedWhileTheServerSaysNotYet() throws Exception {
		haveAccount(PHONE, PASSWORD);
		loginToMain(PHONE, PASSWORD);
		standin.server.DeviceService.addBox(server, SN, MAC, true);
		standin.server.DeviceService.bind(server, PHONE, MAC);
		final int[] checks = { 0 };
		server.register("BoxBindCodeInterfaceServiceV1/QueryBoxInfoValidStatus", new standin.server.Handler() {
			public Object handle(standin.server.Request req) {
				// only this test's session: services of earlier tests in this JVM keep their timers
				synchronized (checks) {
					if (req.session() != null) {
						checks[0]++;
					}
				}
				return standin.server.BackendServer.ok(new com.google.gson.JsonPrimitive(0));
			}
		});
		Box box = box(MAC);
		BluetoothService.BluetoothBindServiceBinder binder = connect(box, 1);
		binder.startSetNum(SN);
		settle(2500);
		// setnum goes out, then one check; "not yet" sends the next only after a pause
		assertEquals("160812001", box.last("setnum").get("num").getAsString());
		synchronized (checks) {
			assertTrue("checks: " + checks[0], checks[0] <= 1);
		}
	}
}
