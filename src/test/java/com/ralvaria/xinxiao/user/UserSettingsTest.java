/*
 * Robolectric tests of the Settings screen reached from the Me tab. Each test seeds the server and
 * box state, logs in through openMe and opens UserSettingActivity, then clicks rows of its one
 * list to move between levels. It asserts on the local DBUserSet row, the server state, the box's
 * received frames, and the dialogs or toasts shown. Every level reuses the same list and title,
 * and the right title button saves the open page and returns one level up. Saves and frames land
 * after the click, so checks poll through waitUntil with the Callables built by setting and
 * nightLights.
 */
package com.ralvaria.xinxiao.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralvaria.xinxiao.MainActivity;
import com.ralvaria.xinxiao.R;
import com.ralvaria.xinxiao.activity.LoginActivity;
import com.ralvaria.xinxiao.db.user.DBUserDevice;
import com.ralvaria.xinxiao.db.user.DBUserSet;
import com.ralvaria.xinxiao.model.user.UserDeviceModel;
import com.ralvaria.xinxiao.model.user.UserSetModel;
import com.ralvaria.xinxiao.report.LiveMonitorTest;
import com.ralvaria.xinxiao.util.MD5;
import com.ralvaria.xinxiao.view.SeekBarView;

import standin.box.Box;
import standin.server.DeviceService;
import standin.server.UserService;

public class UserSettingsTest extends UserTestBase {
	/**
	 * The number the bind test moves the account to; after a successful bind the account under
	 * PHONE no longer exists on the server.
	 */
	private static final String NEW_PHONE = "13912345678";

	/**
	 * Needs the Me tab to be showing, since the gear lives there; open then follows the activity
	 * that the click started.
	 */
	private UserSettingActivity openSettings(MainActivity main) {
		main.findViewById(R.id.iv_user_setting).performClick();
		return open(main, UserSettingActivity.class);
	}

	/**
	 * The same list backs every settings level; on a sub-page, row 0 holds that page's whole form.
	 */
	private static ListView list(Activity settings) {
		return (ListView) settings.findViewById(R.id.lv_userset_list);
	}

	/**
	 * The title tells which level is shown: "设置" for the top level, otherwise the sub-page's own
	 * title.
	 */
	private static String title(Activity settings) {
		return ((TextView) settings.findViewById(R.id.tv_settingtitle_title)).getText().toString();
	}

	/**
	 * Reads a fresh row on each call; before the first save find gives null, so the wait keeps
	 * polling instead of failing.
	 */
	private static Callable<Boolean> setting(final Activity a, final String mobile, final SetCheck check) {
		return new Callable<Boolean>() {
			public Boolean call() {
				UserSetModel set = new DBUserSet(a).find(mobile);
				return set != null && check.holds(set);
			}
		};
	}

	private interface SetCheck {
		boolean holds(UserSetModel set);
	}

	/** The box has taken setnightlight frames with these statuses, in this order. */
	private static Callable<Boolean> nightLights(final Box box, final Integer... statuses) {
		// Keeps only the status of setnightlight frames, in arrival order, and compares the whole
		// list, so an extra or missing frame fails; frames off then on give [0, 1], which matches
		// nightLights(box, 0, 1) but not nightLights(box, 0, 1, 0).
		return new Callable<Boolean>() {
			public Boolean call() {
				List<Integer> got = new ArrayList<Integer>();
				for (JsonObject c : box.commands) {
					if ("setnightlight".equals(c.get("cmd").getAsString())) {
						got.add(c.get("status").getAsInt());
					}
				}
				return got.equals(Arrays.asList(statuses));
			}
		};
	}

	@Test
	public void theNightLightIsStoredAndItsFrameReachesTheBox() throws Exception {
		haveProfile();
		// The box is added, bound and initialised before login so that the live monitor has a box
		// to connect.
		DeviceService.addBox(server, SN, MAC, true);
		DeviceService.bind(server, PHONE, MAC);
		server.state().setBoxInitialised(MAC, true);
		final Box box = box(MAC);
		MainActivity main = openMe();
		// the live monitor connects the bound box, which is told the stored setting (off)
		main.findViewById(R.id.ll_main_report).performClick();
		settle(100);
		LiveMonitorTest.monitorButton(main);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return box.last("reqrealtime") != null;
			}
		});
		// Checked at once rather than waited for: by the time reqrealtime has arrived, the frame
		// carrying the stored off setting must already be there.
		assertTrue(nightLights(box, 0).call());
		main.findViewById(R.id.ll_main_user).performClick();
		// Waiting for the nick makes sure the Me tab, and its gear, are showing again.
		waitUntil(textIs(main, R.id.tv_myphoto_name, NICK));
		final UserSettingActivity settings = openSettings(main);
		// Row 0 opens the night light page; its switch is tb_switch_tst, while the top level shows
		// tb_switch_its.
		clickRow(list(settings), 0);
		assertEquals("夜灯模式", title(settings));
		((CheckBox) row(list(settings), 0).findViewById(R.id.tb_switch_tst)).setChecked(true);
		// Saving returns to the top level, whose switch must now show the stored on value.
		settings.findViewById(R.id.ll_settingtitle_rightimg).performClick();
		assertEquals("设置", title(settings));
		assertTrue(((CheckBox) row(list(settings), 0).findViewById(R.id.tb_switch_its)).isChecked());
		waitUntil(setting(settings, PHONE, new SetCheck() {
			public boolean holds(UserSetModel set) {
				return set.isLightSwitch();
			}
		}));
		// The saved setting also reaches the connected box, as a second frame.
		waitUntil(nightLights(box, 0, 1));

		// the switch on the first level saves at once
		((CheckBox) row(list(settings), 0).findViewById(R.id.tb_switch_its)).performClick();
		// The toast speaks of the next connection, yet the box is still connected and the test
		// expects the off frame on this connection too.
		assertEquals("夜灯设置成功，将在下一次设备连接后同步设置！", ShadowToast.getTextOfLatestToast());
		waitUntil(setting(settings, PHONE, new SetCheck() {
			public boolean holds(UserSetModel set) {
				return !set.isLightSwitch();
			}
		}));
		waitUntil(nightLights(box, 0, 1, 0));
	}

	@Test
	public void viewAndSaveTheEmergencyContact() throws Exception {
		haveProfile();
		// The contact array is name then phone, so index 1 later reads the phone.
		UserService.area(server.state()).contacts.put(PHONE, new String[] { "王大", "13911112222" });
		final UserSettingActivity settings = openSettings(openMe());
		// Waiting for the fetched contact in the local row first ensures the form opens already
		// filled.
		waitUntil(setting(settings, PHONE, new SetCheck() {
			public boolean holds(UserSetModel set) {
				return "王大".equals(set.getUrgentUser());
			}
		}));
		clickRow(list(settings), 1);
		assertEquals("紧急联系人", title(settings));
		EditText name = (EditText) row(list(settings), 0).findViewById(R.id.et_username_urgent);
		EditText phone = (EditText) row(list(settings), 0).findViewById(R.id.et_phone_urgent);
		assertEquals("王大", name.getText().toString());
		assertEquals("13911112222", phone.getText().toString());

		name.setText("李二");
		phone.setText("12345");
		settings.findViewById(R.id.ll_settingtitle_rightimg).performClick();
		// A five-digit number is rejected on the device, with the error on the phone field;
		// nothing is saved and the page stays open.
		assertEquals(settings.getString(R.string.error_illegal_phone), String.valueOf(phone.getError()));
		phone.setText("13933334444");
		settings.findViewById(R.id.ll_settingtitle_rightimg).performClick();
		waitUntil(dialogShows(R.id.dialog_title_trip, "紧急联系人信息保存成功！"));
		// Dismissing the success dialog is what takes the screen back to the top level.
		ShadowDialog.getLatestDialog().dismiss();
		settle(50);
		assertEquals("设置", title(settings));
		waitUntil(setting(settings, PHONE, new SetCheck() {
			public boolean holds(UserSetModel set) {
				return "李二".equals(set.getUrgentUser()) && "13933334444".equals(set.getUrgentPhone());
			}
		}));
		assertEquals("13933334444", UserService.area(server.state()).contacts.get(PHONE)[1]);
		// the night light, never touched, stays off
		assertFalse(((CheckBox) row(list(settings), 0).findViewById(R.id.tb_switch_its)).isChecked());
		assertFalse(new DBUserSet(settings).find(PHONE).isLightSwitch());
	}

	/**
	 * Row 2 of the top level is account management; there, position 0 opens phone binding and
	 * position 1 the password page.
	 */
	private void openAccountPage(UserSettingActivity settings, int position) {
		clickRow(list(settings), 2);
		assertEquals("账号管理", title(settings));
		clickRow(list(settings), position);
	}

	@Test
	public void bindANewPhoneWithAnSmsCode() throws Exception {
		haveProfile();
		final UserSettingActivity settings = openSettings(openMe());
		openAccountPage(settings, 0);
		assertEquals("绑定手机号", title(settings));
		type(row(list(settings), 0), R.id.et_newphone_bind, NEW_PHONE);
		Button codeButton = (Button) row(list(settings), 0).findViewById(R.id.bt_btn_bind);
		codeButton.performClick();
		// While the countdown runs the button is disabled and its text ends in seconds.
		waitUntil(dialogShows(R.id.tv_trip2text_err_text, "验证码已发送"));
		settle(50);
		assertFalse(codeButton.isEnabled());
		assertTrue(codeButton.getText().toString().endsWith("秒"));

		String code = server.lastSmsCode(NEW_PHONE);
		// Chooses a code sure to differ from the sent one: "111111" if the server sent "000000",
		// otherwise "000000".
		type(row(list(settings), 0), R.id.et_code_bind, "000000".equals(code) ? "111111" : "000000");
		settings.findViewById(R.id.ll_settingtitle_rightimg).performClick();
		waitUntil(dialogShows(R.id.tv_ntf_err_text, "验证码输入错误"));
		type(row(list(settings), 0), R.id.et_code_bind, code);
		settings.findViewById(R.id.ll_settingtitle_rightimg).performClick();
		waitUntil(dialogShows(R.id.dialog_title_trip, "修改绑定手机号成功！"));
		ShadowDialog.getLatestDialog().dismiss();
		settle(50);
		assertEquals(NEW_PHONE, prefs().getString("phone", null));
		assertEquals("账号管理", title(settings));
		// The account moves rather than being copied, and the existing session now resolves to the
		// new number, so no new login is needed.
		assertNull(server.state().account(PHONE));
		assertEquals(NEW_PHONE, server.state().mobileOf(prefs().getString("sessionid", null)));
		// The check always holds; it only waits until a settings row exists under the new number.
		waitUntil(setting(settings, NEW_PHONE, new SetCheck() {
			public boolean holds(UserSetModel set) {
				return true;
			}
		}));
		assertFalse(new DBUserSet(settings).find(NEW_PHONE).isLightSwitch());
		// the phone page shows the new number as the current one
		clickRow(list(settings), 0);
		assertEquals("绑定手机号", title(settings));
		assertEquals(NEW_PHONE, ((EditText) row(list(settings), 0).findViewById(R.id.et_phone_bind)).getText().toString());
	}

	@Test
	public void aFailedCodeRequestCanBeTriedAgain() throws Exception {
		haveProfile();
		final UserSettingActivity settings = openSettings(openMe());
		openAccountPage(settings, 0);
		type(row(list(settings), 0), R.id.et_newphone_bind, NEW_PHONE);
		// With the server down the request fails, and the button must stay enabled with no
		// countdown, so the user can ask again.
		server.stop();
		Button codeButton = (Button) row(list(settings), 0).findViewById(R.id.bt_btn_bind);
		codeButton.performClick();
		waitUntil(dialogShows(R.id.tv_ntf_err_text, "验证码请求发送失败"));
		assertTrue(codeButton.isEnabled());
	}

	@Test
	public void changeThePasswordWithTheOldOne() throws Exception {
		haveProfile();
		final UserSettingActivity settings = openSettings(openMe());
		openAccountPage(settings, 1);
		assertEquals("修改密码", title(settings));
		View page = row(list(settings), 0);
		type(page, R.id.et_curkey_changpsw, "wrong123");
		type(page, R.id.et_newkey_changepsw, "newpass1");
		type(page, R.id.et_cfmkey_changepsw, "other123");
		page.findViewById(R.id.bt_okbtn_button).performClick();
		// A mismatched confirmation is caught on the device, with the error on the confirm field
		// and no request sent.
		assertEquals(settings.getString(R.string.error_unsame_password),
				String.valueOf(((EditText) page.findViewById(R.id.et_cfmkey_changepsw)).getError()));

		type(page, R.id.et_cfmkey_changepsw, "newpass1");
		page.findViewById(R.id.bt_okbtn_button).performClick();
		waitUntil(dialogShows(R.id.tv_ntf_err_text, "密码修改失败"));
		// A wrong old password is refused by the server, so the stored hash is still that of
		// PASSWORD.
		assertEquals(MD5.GetMD5(PASSWORD), server.state().account(PHONE).psw);

		type(page, R.id.et_curkey_changpsw, PASSWORD);
		page.findViewById(R.id.bt_okbtn_button).performClick();
		waitUntil(dialogShows(R.id.dialog_title_trip, "密码修改成功！"));
		assertEquals(MD5.GetMD5("newpass1"), server.state().account(PHONE).psw);
		// The preferences keep the new password in plain text for the next login, while the server
		// holds its MD5.
		assertEquals("newpass1", prefs().getString("psw", null));
		ShadowDialog.getLatestDialog().dismiss();
		settle(50);
		assertEquals("账号管理", title(settings));
	}

	@Test
	public void logOut() throws Exception {
		haveProfile();
		MainActivity main = openMe();
		UserDeviceModel device = new UserDeviceModel();
		device.setMobile(PHONE);
		device.setMac("AA:BB:CC:DD:EE:FF");
		device.setDevice("心晓");
		device.setType(1);
		final DBUserDevice devices = new DBUserDevice(main);
		// A device row is stored first so the test can show that logging out deletes it.
		devices.saveData(device.getMaps());
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return devices.find(PHONE) != null;
			}
		});
		final String session = prefs().getString("sessionid", null);
		final UserSettingActivity settings = openSettings(main);
		clickRow(list(settings), 2);
		// On the account management page the right title button logs out rather than saves.
		settings.findViewById(R.id.ll_settingtitle_rightimg).performClick();
		assertTrue(settings.isFinishing());
		// Main only finishes once it receives the settings screen's result, handed back here as
		// Android would.
		returnResult(settings, main);
		assertTrue(main.isFinishing());
		open(main, LoginActivity.class);
		assertFalse(prefs().getBoolean("autologin", true));
		assertNull(devices.find(PHONE));
		// The server ends the old session after the screen has closed, so this is polled.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return server.state().mobileOf(session) == null;
			}
		});
	}

	@Test
	public void anExpiredSessionLogsOut() throws Exception {
		haveProfile();
		MainActivity main = openMe();
		// Ending the sessions on the server before Settings opens makes its first request find the
		// session expired.
		server.state().endSessions(PHONE);
		final UserSettingActivity settings = openSettings(main);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return settings.isFinishing();
			}
		});
		Intent login = shadowOf(settings).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The login screen is started with fromOtherLogined set, and autologin is turned off.
		assertTrue(login.getBooleanExtra("fromOtherLogined", false));
		assertFalse(prefs().getBoolean("autologin", true));
		settle(50);
		assertTrue(main.isFinishing());
	}

	@Test
	public void theFontSizeIsPreviewedAndStored() throws Exception {
		haveProfile();
		MainActivity main = openMe();
		main.findViewById(R.id.iv_user_setting).performClick();
		// follow keeps the controller so the settings screen can be stopped and later restarted as
		// Android would.
		ActivityController<UserSettingActivity> settingsScreen = follow(main, UserSettingActivity.class);
		final UserSettingActivity settings = settingsScreen.get();
		clickRow(list(settings), 4);
		final UserFontActivity font = open(settings, UserFontActivity.class);
		settingsScreen.pause().stop();
		settle(50);
		SeekBarView bar = (SeekBarView) font.findViewById(R.id.sb_font_seekbar);
		// Draws the bar once onto a bitmap of its own size, as the screen would, before any touch
		// reaches it.
		bar.draw(new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888)));
		float max = ((TextView) font.findViewById(R.id.tv_max_font)).getTextSize();
		TextView preview = (TextView) font.findViewById(R.id.tv_yulian_detail_font);
		// drag the (square) thumb from the start to the end of the bar
		float thumb = bar.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, thumb, thumb, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, bar.getWidth() - thumb, thumb, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, bar.getWidth() - thumb, thumb, 0));
		// Dragging to the end sets the preview to the size of the largest sample text, within half
		// a pixel.
		assertEquals(max, preview.getTextSize(), 0.5f);
		font.findViewById(R.id.ll_usertitle_rightimg).performClick();
		assertTrue(font.isFinishing());
		// Read after finishing, this is the size the font screen saved.
		final float stored = preview.getTextSize();
		waitUntil(setting(font, PHONE, new SetCheck() {
			public boolean holds(UserSetModel set) {
				return set.getFontSize() == stored;
			}
		}));
		// back on Settings, switching the night light keeps the stored size
		settingsScreen.restart().start().resume();
		((CheckBox) row(list(settings), 0).findViewById(R.id.tb_switch_its)).performClick();
		waitUntil(setting(settings, PHONE, new SetCheck() {
			public boolean holds(UserSetModel set) {
				return set.isLightSwitch();
			}
		}));
		assertEquals(stored, new DBUserSet(settings).find(PHONE).getFontSize(), 0f);

		// A freshly built font screen must start from the stored size, not a default.
		UserFontActivity again = build(UserFontActivity.class, new Intent(settings, UserFontActivity.class)).setup().get();
		settle(50);
		assertEquals(stored, ((TextView) again.findViewById(R.id.tv_yulian_detail_font)).getTextSize(), 0.5f);
	}
}
