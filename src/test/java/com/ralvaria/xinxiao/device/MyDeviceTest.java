/*
 * Drives the My device screen and the screens it opens, against the backend server and Box
 * objects. Tests start either from an empty account or from myBoundBox, which binds a box and
 * marks it set up on the server before opening the screen. openInfo then opens the box's info
 * screen over Bluetooth. Changes made on the server are checked on the screen by pausing and
 * resuming it, or by handing a finished screen's result back with BindBoxTest.giveBack.
 */
package com.ralvaria.xinxiao.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import android.content.Intent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralvaria.xinxiao.MainActivity;
import com.ralvaria.xinxiao.R;
import com.ralvaria.xinxiao.activity.LoginActivity;
import com.ralvaria.xinxiao.activity.RegisterActivity;
import com.ralvaria.xinxiao.user.UserAddDevActivity;
import com.ralvaria.xinxiao.user.UserDeviceCommentActivity;

import android.view.View;
import android.widget.EditText;
import org.robolectric.shadows.ShadowDialog;
import standin.box.Box;

import standin.server.DeviceService;

/** "My device": the bound box or none, buying one. */
public class MyDeviceTest extends BoxTestBase {

	@Test
	public void noBoxThenTheBoundBox() throws Exception {
		DeviceService.addBox(server, SN, MAC, true);
		ActivityController<UserAddDevActivity> c = openMyDevice();
		UserAddDevActivity dev = c.get();
		waitUntil(rows(dev, 0));
		// With no box bound, the add button is clickable.
		assertTrue(((Button) dev.findViewById(R.id.bt_user_adddev_add)).isClickable());

		DeviceService.bind(server, PHONE, MAC);
		// Pausing and resuming makes the screen load its list again, now with the bound box in it.
		c.pause().resume();
		waitUntil(rows(dev, 1));
		assertFalse(((Button) dev.findViewById(R.id.bt_user_adddev_add)).isClickable());
		ListView list = (ListView) dev.findViewById(R.id.lv_user_adddev_list);
		assertTrue(textOf(list.getAdapter().getView(0, null, list)).contains("心晓盒子"));
	}

	@Test
	public void buyingABoxOpensTheShop() throws Exception {
		UserAddDevActivity dev = openMyDevice().get();
		((Button) dev.findViewById(R.id.bt_user_adddev_buy)).performClick();
		// Picks the shop button in the buy dialog; the screen then starts a view intent for the
		// product page.
		clickDialog("京东");
		Intent shop = shadowOf(dev).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, shop.getAction());
		assertEquals("http://wq.jd.com/item/view?sku=10104143966&ptag=#main", shop.getDataString());
	}

	/** A bound, set-up box; My device lists it. */
	private UserAddDevActivity myBoundBox() throws Exception {
		DeviceService.addBox(server, SN, MAC, true);
		haveAccount(PHONE, PASSWORD);
		DeviceService.bind(server, PHONE, MAC);
		server.state().setBoxInitialised(MAC, true);
		UserAddDevActivity dev = openMyDevice().get();
		waitUntil(rows(dev, 1));
		return dev;
	}

	/** The row of the box, "get its info over Bluetooth now". */
	private DeviceInfoActivity openInfo(UserAddDevActivity dev) throws Exception {
		ListView list = (ListView) dev.findViewById(R.id.lv_user_adddev_list);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// Tapping the row opens a dialog; the button clicked here gets the box's info over
		// Bluetooth right away.
		clickDialog("立即");
		// Waits until the screen has queued the next activity start, which follow then picks up.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(dev).peekNextStartedActivity() != null;
			}
		});
		return follow(dev, DeviceInfoActivity.class).get();
	}

	private static Callable<Boolean> row(final DeviceInfoActivity info, final int i, final String text) {
		return new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Each poll runs the looper 200 ms first, then builds row i again from the
				// adapter.
				ahead(200);
				ListView list = (ListView) info.findViewById(R.id.lv_user_devinfo_list);
				return textOf(list.getAdapter().getView(i, null, list)).contains(text);
			}
		};
	}

	@Test
	public void boxInfoFromItsStatusAndTheFirmwareCheck() throws Exception {
		UserAddDevActivity dev = myBoundBox();
		// The box reports a Wi-Fi network and version 2.0.9, which show on rows 0 and 3.
		Box box = box(MAC).onWifi("HomeNet");
		box.version = "2.0.9";
		DeviceInfoActivity info = openInfo(dev);
		waitUntil(row(info, 3, "2.0.9"));
		assertTrue(textOf(infoRow(info, 0)).contains("已配置WIFI|HomeNet"));
		assertTrue(textOf(infoRow(info, 1)).contains("已连接"));
		assertTrue(textOf(infoRow(info, 2)).contains("连接正常"));
		ListView list = (ListView) info.findViewById(R.id.lv_user_devinfo_list);
		// Clicking the version row makes the app send a firmware check to the box.
		list.performItemClick(infoRow(info, 3), 3, 3);
		settle(200);
		assertTrue(box.last("checkupdate") != null);
	}

	private static View infoRow(DeviceInfoActivity info, int i) {
		ListView list = (ListView) info.findViewById(R.id.lv_user_devinfo_list);
		// A null convertView makes the adapter build a fresh view, so the row reflects the current
		// data.
		return list.getAdapter().getView(i, null, list);
	}

	@Test
	public void reconnectAfterAFailedConnection() throws Exception {
		UserAddDevActivity dev = myBoundBox();
		// Left off, so the first connection attempt fails.
		Box box = offBox(MAC);
		DeviceInfoActivity info = openInfo(dev);
		// Waits on the real clock for the failure dialog, which must belong to the info screen.
		waitLong(dialogOf(info, "蓝牙连接失败，是否重新连接？"), 15000);
		box.powerOn();
		clickDialog("重新连接");
		waitUntil(row(info, 1, "已连接"));
	}

	@Test
	public void renameTheBox() throws Exception {
		UserAddDevActivity dev = myBoundBox();
		ListView list = (ListView) dev.findViewById(R.id.lv_user_adddev_list);
		View row = list.getAdapter().getView(0, null, list);
		((Button) row.findViewById(R.id.iv_btn_itb)).performClick();
		final UserDeviceCommentActivity rename = follow(dev, UserDeviceCommentActivity.class).get();
		((EditText) rename.findViewById(R.id.et_devcomment_name_mod)).setText("卧室");
		((LinearLayout) rename.findViewById(R.id.ll_usertitle_rightimg)).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return rename.isFinishing();
			}
		});
		assertEquals("卧室", server.state().account(PHONE).boxes.get(0).get("devicename").getAsString());
		// Passing the result back is what makes the list show the new name.
		BindBoxTest.giveBack(rename, dev);
		assertTrue(textOf(list.getAdapter().getView(0, null, list)).contains("卧室"));
	}

	@Test
	public void unbindAnOfflineBoxThenChangeDevice() throws Exception {
		UserAddDevActivity dev = myBoundBox();
		// Powered on while the server still counts the box as offline, so the unbind is refused.
		box(MAC);
		final DeviceInfoActivity info = openInfo(dev);
		((Button) info.findViewById(R.id.bt_user_deviceinfo_unbind)).performClick();
		waitUntil(dialogShows("盒子不在线！"));
		assertEquals(1, server.state().account(PHONE).boxes.size());

		// Once the server counts the box as online, changing the device unbinds it.
		DeviceService.setBoxOnline(server, MAC, true);
		((Button) info.findViewById(R.id.bt_user_deviceinfo_change)).performClick();
		waitUntil(dialogShows("更换设备解绑成功"));
		assertTrue(server.state().account(PHONE).boxes.isEmpty());
		// Dismissing the success dialog lets the screen finish with result code 111. Handing that
		// result back leaves My device with no rows.
		ShadowDialog.getLatestDialog().dismiss();
		settle(100);
		assertEquals(111, shadowOf(info).getResultCode());
		BindBoxTest.giveBack(info, dev);
		waitUntil(rows(dev, 0));
	}

	@Test
	public void aNewUserAddsTheBoxRightAfterRegistering() throws Exception {
		String phone = "13912345678";
		LoginActivity login = startToLogin().get();
		((Button) login.findViewById(R.id.bt_login_regbtn)).performClick();
		RegisterActivity reg = follow(login, RegisterActivity.class).get();
		((EditText) reg.findViewById(R.id.et_reg_phone)).setText(phone);
		((Button) reg.findViewById(R.id.bt_reg_codebtn)).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The registration code is read from the server's SMS record.
				return server.lastSmsCode("13912345678") != null;
			}
		});
		((EditText) reg.findViewById(R.id.et_reg_codetext)).setText(server.lastSmsCode(phone));
		((EditText) reg.findViewById(R.id.et_reg_password)).setText(PASSWORD);
		((EditText) reg.findViewById(R.id.et_reg_okpsw)).setText(PASSWORD);
		((Button) reg.findViewById(R.id.bt_reg_regbtn)).performClick();
		waitUntil(dialogShows("是否现在添加心晓健康管家"));
		clickDialog("马上");
		UserAddDevActivity dev = follow(reg, UserAddDevActivity.class).get();
		waitUntil(rows(dev, 0));
		// My device was opened from registration with jumpind set to 1.
		assertEquals(1, dev.getIntent().getIntExtra("jumpind", 0));
	}
}
