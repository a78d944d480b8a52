/*
 * Drives the add-a-box flows end to end on the app's screens, against the backend server and the
 * Box objects from BoxTestBase. On the scan path, the test opens My device and presses the scan
 * button. showQr then feeds a generated QR frame into the scanner's camera, and giveBack hands the
 * scanner's result to the screen that opened it. On the search path, the test presses the add
 * button and the search screen finds powered-on boxes. Each test then waits on dialog texts,
 * clicks dialog buttons by label, and checks the server's record of the account's boxes and the
 * intent started next.
 */
package com.ralvaria.xinxiao.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import org.robolectric.shadows.ShadowDialog;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Button;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ralvaria.xinxiao.R;
import com.ralvaria.xinxiao.user.UserAddDevActivity;
import com.ralvaria.xinxiao.zxing.CameraManager;
import com.ralvaria.xinxiao.zxing.CaptureActivity;

import standin.box.Box;
import standin.server.DeviceService;

/** Binding a box: by its QR code, or by searching nearby. */
public class BindBoxTest extends BoxTestBase {

	/** The camera of a scanner screen sees a QR code of this text. */
	static void showQr(Activity scanner, String text) throws Exception {
		// Fires each registered surface callback by hand, so the scanner reacts as if its preview
		// surface had appeared. The camera is read only after this and the settle that follows.
		SurfaceView preview = (SurfaceView) scanner.findViewById(R.id.preview_view);
		SurfaceHolder holder = preview.getHolder();
		for (SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceCreated(holder);
		}
		settle(100);
		// The camera is reached through two private fields, so this only works when scanner is a
		// CaptureActivity whose camera manager already holds an open camera.
		Field f = CaptureActivity.class.getDeclaredField("cameraManager");
		f.setAccessible(true);
		Field c = CameraManager.class.getDeclaredField("camera");
		c.setAccessible(true);
		Camera camera = (Camera) c.get(f.get(scanner));
		Camera.Size size = camera.getParameters().getPreviewSize();
		int w = size.width;
		int h = size.height;
		// The code is drawn as a square with the preview's shorter side, placed in the top-left
		// corner of the frame.
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, Math.min(w, h), Math.min(w, h));
		// NV21 holds a full-size luma plane followed by a half-size interleaved chroma plane. A
		// 640x480 preview takes 307200 + 153600 = 460800 bytes. The 128 fill leaves the chroma
		// neutral, and the loop below overwrites only the luma plane.
		byte[] nv21 = new byte[w * h * 3 / 2];
		java.util.Arrays.fill(nv21, (byte) 128);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// Dark modules become luma 0; everything else, including the area outside the
				// code, becomes 255.
				boolean dark = x < m.getWidth() && y < m.getHeight() && m.get(x, y);
				nv21[y * w + x] = dark ? 0 : (byte) 255;
			}
		}
		// Delivers the frame as one preview callback, the way the camera would.
		shadowOf(camera).invokePreviewCallback(nv21);
	}

	/** Hands the result of a finished screen back to the screen that started it. */
	static void giveBack(Activity from, Activity to) {
		// The intent that started from serves as the request, paired with from's result code and
		// result intent.
		ShadowActivity s = shadowOf(from);
		shadowOf(to).receiveResult(from.getIntent(), s.getResultCode(), s.getResultIntent());
	}

	/** "Scan to add": the scanner screen opened by DeviceCodeScanActivity, the camera sees the code. */
	private DeviceCodeScanActivity scan(String code) throws Exception {
		UserAddDevActivity dev = openMyDevice().get();
		// Waits for the empty device list, the one state in which rows requires the scan button to
		// be clickable.
		waitUntil(rows(dev, 0));
		((Button) dev.findViewById(R.id.bt_user_adddev_scancode)).performClick();
		final DeviceCodeScanActivity bind = follow(dev, DeviceCodeScanActivity.class).get();
		// The scan screen opens the scanner by itself; the short settle lets that start happen
		// before follow picks the scanner up.
		settle(100);
		final DeviceScan scanner = follow(bind, DeviceScan.class).get();
		showQr(scanner, code);
		// The scanner finishes once it accepts a code, so its result is passed back only after
		// that.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return scanner.isFinishing();
			}
		});
		giveBack(scanner, bind);
		return bind;
	}

	/**
	 * Each poll first runs the main looper 200 ms ahead, so looper timers keep moving while
	 * waitUntil spins.
	 */
	private static Callable<Boolean> fast(final Callable<Boolean> cond) {
		return new Callable<Boolean>() {
			public Boolean call() throws Exception {
				ahead(200);
				return cond.call();
			}
		};
	}

	@Test
	public void bindByQrCodeThenConnect() throws Exception {
		DeviceService.addBox(server, SN, MAC, true);
		Box box = box(MAC);
		DeviceCodeScanActivity bind = scan(SN);
		waitUntil(fast(dialogShows("发现心晓盒子" + SN + "可以绑定")));
		clickDialog("绑定");
		waitUntil(dialogShows("您已成功绑定心晓设备"));
		// The bind reached the server: the account's first box carries this MAC.
		assertEquals(MAC, server.state().account(PHONE).boxes.get(0).get("mac").getAsString());
		clickDialog("继续");
		// Pressing continue must start the Bluetooth screen, with the MAC and the scanned code as
		// extras.
		Intent next = shadowOf(bind).getNextStartedActivity();
		assertEquals(DeviceBluetoothActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(MAC, next.getStringExtra("mac"));
		assertEquals(SN, next.getStringExtra("scanCode"));
	}

	@Test
	public void scannedCodesAlreadyBound() throws Exception {
		DeviceService.addBox(server, SN, MAC, true);
		// A second box, bound to another account, so scanning its code hits the bound-elsewhere
		// dialog.
		DeviceService.addBox(server, "X160812002", "C8:FD:19:3A:7B:22", true);
		haveAccount("13700137000", PASSWORD);
		DeviceService.bind(server, "13700137000", "C8:FD:19:3A:7B:22");
		DeviceCodeScanActivity bind = scan("X160812002");
		waitUntil(dialogShows("心晓设备X160812002已经被别的账号绑定"));

		// bound meanwhile from another phone of the same user
		DeviceService.bind(server, PHONE, MAC);
		// Rescanning starts a fresh scanner from the same scan screen, and the code is shown to
		// that new scanner.
		clickDialog("重新扫码");
		settle(100);
		final DeviceScan again = follow(bind, DeviceScan.class).get();
		showQr(again, SN);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return again.isFinishing();
			}
		});
		giveBack(again, bind);
		waitUntil(dialogShows("心晓设备" + SN + "已经被您的账号绑定"));
	}

	@Test
	public void aCodeThatIsNotABox() throws Exception {
		// A text that is not a box code must end in the rejection dialog.
		scan("https://example.org/not-a-box");
		waitUntil(dialogShows("您的二维码不符合规范"));
	}

	/** "Search to add": DeviceUserSearchBluetooth scans nearby. */
	private DeviceUserSearchBluetooth search() throws Exception {
		UserAddDevActivity dev = openMyDevice().get();
		waitUntil(rows(dev, 0));
		((Button) dev.findViewById(R.id.bt_user_adddev_add)).performClick();
		return follow(dev, DeviceUserSearchBluetooth.class).get();
	}

	/**
	 * Shared tail of the search tests: offer dialog, bind, success, server record, then the
	 * Bluetooth screen with the MAC as an extra. screen is the activity expected to start it.
	 */
	private void bindAndContinue(Activity screen, String sn, String mac) throws Exception {
		waitUntil(fast(dialogShows("发现心晓盒子" + sn + "可以绑定")));
		clickDialog("绑定");
		waitUntil(dialogShows("您已成功绑定心晓设备"));
		assertEquals(mac, server.state().account(PHONE).boxes.get(0).get("mac").getAsString());
		clickDialog("继续");
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(DeviceBluetoothActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(mac, next.getStringExtra("mac"));
	}

	@Test
	public void bindTheOneBoxFoundNearby() throws Exception {
		DeviceService.addBox(server, SN, MAC, true);
		box(MAC);
		bindAndContinue(search(), SN, MAC);
	}

	@Test
	public void searchingAgainAfterNothingWasFoundOffersTheBoxOnce() throws Exception {
		DeviceService.addBox(server, SN, MAC, true);
		// Not powered on, so the first search ends with nothing found.
		Box box = offBox(MAC);
		search();
		// The first search runs on the real clock, hence a real-time wait of up to 20 s.
		waitLong(dialogShows("附近未搜索到心晓盒子"), 20000);
		box.powerOn();
		clickDialog("重新搜索");
		waitUntil(fast(dialogShows("发现心晓盒子" + SN + "可以绑定")));
		ahead(40000); // past the end of the first search's own list timer
		settle(1000);
		// getShownDialogs keeps every dialog shown so far, so counting offers over it would catch
		// a second offer made late by the first search.
		int offers = 0;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			offers += textOf(d.getWindow().getDecorView()).contains("可以绑定") ? 1 : 0;
		}
		assertEquals(1, offers);
	}

	@Test
	public void severalBoxesNearbyPickOneFromTheList() throws Exception {
		String other = "C8:FD:19:3A:7B:22";
		DeviceService.addBox(server, SN, MAC, true);
		DeviceService.addBox(server, "X160812002", other, true);
		haveAccount("13700137000", PASSWORD);
		DeviceService.bind(server, "13700137000", other);
		box(MAC);
		box(other);
		DeviceUserSearchBluetooth search = search();
		waitUntil(fast(dialogShows("发现设备")));
		Dialog list = ShadowDialog.getLatestDialog();
		ListView lv = (ListView) list.findViewById(R.id.maclist_lv);
		assertEquals(2, lv.getAdapter().getCount());
		// The list order is not fixed, so free is the index of the entry for MAC: if item 0 has
		// MAC then free is 0 and the other box is item 1.
		int free = ((DeviceMacInfo) lv.getAdapter().getItem(0)).getAddr().equalsIgnoreCase(MAC) ? 0 : 1;
		// The entry of the box bound to the other account must report status 4.
		assertEquals(4, ((DeviceMacInfo) lv.getAdapter().getItem(1 - free)).getStatus());
		// Selects the free box's entry before pressing the list's bind button.
		lv.performItemClick(lv.getAdapter().getView(free, null, lv), free, free);
		((Button) list.findViewById(R.id.bt_maclist_bind)).performClick();
		bindAndContinue(search, SN, MAC);
	}

	@Test
	public void aBoxThatStillNeedsItsSerialNumber() throws Exception {
		// With false, the search shows the not-activated dialog, and the code is typed in by hand
		// before binding.
		DeviceService.addBox(server, SN, MAC, false);
		box(MAC);
		DeviceUserSearchBluetooth search = search();
		waitUntil(fast(dialogShows("发现未激活的心晓盒子")));
		clickDialog("手工输入");
		settle(100);
		Dialog typeIn = ShadowDialog.getLatestDialog();
		((EditText) typeIn.findViewById(R.id.et_scancode_usercode)).setText(SN);
		((Button) typeIn.findViewById(R.id.bt_scancode_userok)).performClick();
		bindAndContinue(search, SN, MAC);
	}
}
