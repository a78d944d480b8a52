/*
 * Walks the account screens through whole flows under Robolectric, with the backend server that
 * AppTestBase starts for each test. A test types into views, clicks real buttons and then waits
 * with waitUntil for a dialog text or a finishing screen, because server answers arrive off the
 * main thread; follow then builds the screen that the last one started. Results are read from the
 * views, from the server's account state and from the prefs file.
 */
package com.ralvaria.xinxiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvaria.xinxiao.activity.ForgetPasswordActivity;
import com.ralvaria.xinxiao.activity.LoginActivity;
import com.ralvaria.xinxiao.activity.RegisterActivity;
import com.ralvaria.xinxiao.activity.UserProtocolActivity;

public class AccountsTest extends AppTestBase {
	/**
	 * A number that no account holds at the start; tests register it or use it to get the
	 * unknown-user notice.
	 */
	private static final String NEW_PHONE = "13912345678";

	/**
	 * Text of one view in the latest dialog, or null when there is no dialog, the dialog is not
	 * showing or it lacks the view; dialogShows then reads false and polling goes on.
	 */
	private static String dialogText(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView text = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(id);
		return text == null ? null : text.getText().toString();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * The prefs file named uuid, where the assertions below find phone, psw, sessionid, autologin
	 * and the append_ flags after each flow.
	 */
	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("uuid", Context.MODE_PRIVATE);
	}

	/**
	 * Condition for waitUntil: true once the latest showing dialog has exactly this text in that
	 * view.
	 */
	private static Callable<Boolean> dialogShows(final int id, final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(dialogText(id));
			}
		};
	}

	/**
	 * Reaches the register screen as a user would, through the guide pages and the login screen's
	 * register button.
	 */
	private RegisterActivity openRegister() {
		LoginActivity login = startToLogin().get();
		((Button) login.findViewById(R.id.bt_login_regbtn)).performClick();
		return follow(login, RegisterActivity.class).get();
	}

	/**
	 * Waits for the code-sent notice, so the caller can then read the sent code with
	 * server.lastSmsCode.
	 */
	private void askCode(Activity screen, int phoneId, int buttonId, String phone) throws Exception {
		type(screen, phoneId, phone);
		((Button) screen.findViewById(buttonId)).performClick();
		waitUntil(dialogShows(R.id.tv_trip2text_err_text, "验证码已发送"));
	}

	@Test
	public void registerANewNumberThenLater() throws Exception {
		// Prefs are left as an earlier account would leave them, so the assertion at the end shows
		// that registration turns append_ismeuser back to true.
		leftByAnAccountWithASpecialFollow();
		final RegisterActivity reg = openRegister();
		askCode(reg, R.id.et_reg_phone, R.id.bt_reg_codebtn, NEW_PHONE);
		Button codeButton = (Button) reg.findViewById(R.id.bt_reg_codebtn);
		// Sending starts a countdown: while it runs, the code button is disabled and its label
		// ends in 秒.
		assertFalse(codeButton.isEnabled());
		assertTrue(codeButton.getText().toString().endsWith("秒"));
		type(reg, R.id.et_reg_codetext, server.lastSmsCode(NEW_PHONE));
		type(reg, R.id.et_reg_password, PASSWORD);
		type(reg, R.id.et_reg_okpsw, PASSWORD);
		((Button) reg.findViewById(R.id.bt_reg_regbtn)).performClick();
		// A two-button dialog follows a successful submit; its first button goes on to the main
		// screen checked next.
		waitUntil(dialogShows(R.id.tv_title_2btn, "创建成功！\n是否现在添加心晓健康管家？"));
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_btitle1_2btn).performClick();
		follow(reg, MainActivity.class);
		assertEquals(NEW_PHONE, prefs().getString("phone", null));
		assertTrue(server.state().account(NEW_PHONE) != null);
		// the new account's report tab shows its own reports, not the earlier account's friend's
		assertTrue(prefs().getBoolean("append_ismeuser", false));
	}

	/** What an earlier account whose special follow is a friend leaves in the prefs when it logs out. */
	private static void leftByAnAccountWithASpecialFollow() {
		prefs().edit().putString("phone", "13900139000").putBoolean("append_ismeuser", false)
				.putString("append_firend_mobile", "13700137000").putString("append_firend_nikename", "小林").commit();
	}

	@Test
	public void registerRefusesAKnownNumberAndAWrongCode() throws Exception {
		// The server already knows this number, so registering PHONE is refused.
		haveAccount(PHONE, PASSWORD);
		RegisterActivity reg = openRegister();
		type(reg, R.id.et_reg_phone, PHONE);
		((Button) reg.findViewById(R.id.bt_reg_codebtn)).performClick();
		waitUntil(dialogShows(R.id.tv_title_2btn, "该手机号已注册\n是否忘记密码？"));
		// Its second button opens the forgotten-password screen instead.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_btitle2_2btn).performClick();
		follow(reg, ForgetPasswordActivity.class);

		final RegisterActivity again = openRegister();
		askCode(again, R.id.et_reg_phone, R.id.bt_reg_codebtn, NEW_PHONE);
		String before = ((Button) again.findViewById(R.id.bt_reg_codebtn)).getText().toString();
		// A code sure to be wrong: 000000, unless the sent code is 000000 itself, in which case
		// 111111.
		type(again, R.id.et_reg_codetext, "000000".equals(server.lastSmsCode(NEW_PHONE)) ? "111111" : "000000");
		type(again, R.id.et_reg_password, PASSWORD);
		type(again, R.id.et_reg_okpsw, PASSWORD);
		((Button) again.findViewById(R.id.bt_reg_regbtn)).performClick();
		waitUntil(dialogShows(R.id.tv_ntf_err_text, "验证码输入错误"));
		// the countdown goes on after a submit, so a new code can be asked for when it ends
		Thread.sleep(1100);
		// Both the real clock and the looper's clock move 1.1 s, more than one second, so the
		// countdown has ticked whichever clock it runs on.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertNotEquals(before, ((Button) again.findViewById(R.id.bt_reg_codebtn)).getText().toString());
	}

	@Test
	public void readTheUserAgreementAndComeBack() {
		RegisterActivity reg = openRegister();
		((LinearLayout) reg.findViewById(R.id.ll_reg_accept_text)).performClick();
		UserProtocolActivity protocol = follow(reg, UserProtocolActivity.class).get();
		assertEquals("用户协议", ((TextView) protocol.findViewById(R.id.tv_usertitle_title)).getText().toString());
		// The title bar's left image closes only the agreement screen; the register screen under
		// it is not finishing.
		protocol.findViewById(R.id.ll_usertitle_leftimg).performClick();
		assertTrue(protocol.isFinishing());
		assertFalse(reg.isFinishing());
	}

	@Test
	public void logInWithPhoneAndPassword() throws Exception {
		haveAccount(PHONE, PASSWORD);
		loginToMain(PHONE, PASSWORD);
		assertEquals(PHONE, prefs().getString("phone", null));
		assertTrue(prefs().getString("sessionid", "").length() > 0);
		assertTrue(prefs().getBoolean("append_ismeuser", false));
	}

	/**
	 * 360x640 dp at xxhdpi, three pixels per dp, gives the 1080x1920 px screen, and native
	 * graphics lays text out with real fonts for assertShowsWhole.
	 */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void loginErrorsShowTheirMessages() throws Exception {
		haveAccount(PHONE, PASSWORD);
		LoginActivity login = startToLogin().get();
		type(login, R.id.et_login_phone, PHONE);
		type(login, R.id.et_login_password, "wrong123");
		((Button) login.findViewById(R.id.bt_login_loginbtn)).performClick();
		waitUntil(dialogShows(R.id.tv_ntf_err_text, "用户名或密码错误"));
		waitUntil(dialogShows(R.id.tv_ntf_err_reinput, "请重新输入"));
		// at 1080x1920 the notice's window has room for both its lines
		Dialog notice = ShadowDialog.getLatestDialog();
		assertShowsWhole((TextView) notice.findViewById(R.id.tv_ntf_err_text), notice.getWindow().getDecorView());
		assertShowsWhole((TextView) notice.findViewById(R.id.tv_ntf_err_reinput), notice.getWindow().getDecorView());

		// The wrong password is still typed; an unknown number now gets the user-not-found notice
		// instead.
		type(login, R.id.et_login_phone, NEW_PHONE);
		((Button) login.findViewById(R.id.bt_login_loginbtn)).performClick();
		waitUntil(dialogShows(R.id.tv_ntf_err_text, "用户不存在"));

		EditText phone = (EditText) login.findViewById(R.id.et_login_phone);
		phone.setText("");
		((Button) login.findViewById(R.id.bt_login_loginbtn)).performClick();
		// Empty or malformed numbers are caught on the screen itself: the field's error is set
		// from string resources.
		assertEquals(login.getString(R.string.error_empty_phone), String.valueOf(phone.getError()));
		phone.setText("12345");
		((Button) login.findViewById(R.id.bt_login_loginbtn)).performClick();
		assertEquals(login.getString(R.string.error_illegal_phone), String.valueOf(phone.getError()));
		assertFalse(login.isFinishing());
	}

	/** The drawable each view shows, by name: pairs of view id and expected drawable id. */
	private static void assertArt(Activity screen, int... viewAndArt) {
		// Ids come in pairs, view then drawable, so (a, x, b, y) checks that a shows x and b shows
		// y. Entry names are compared, and an odd count throws an index error at the unpaired last
		// id.
		Resources res = screen.getResources();
		for (int i = 0; i < viewAndArt.length; i += 2) {
			Drawable shown = screen.findViewById(viewAndArt[i]).getBackground();
			// Each background must be a BitmapDrawable, or the cast fails before any comparison.
			assertEquals(res.getResourceEntryName(viewAndArt[i]), res.getResourceEntryName(viewAndArt[i + 1]),
					res.getResourceEntryName(shadowOf((BitmapDrawable) shown).getCreatedFromResId()));
		}
	}

	@Test
	public void theAccountScreensShowTheirOwnIconsAndTheAlertOnlyOnAFieldInError() throws Exception {
		LoginActivity login = startToLogin().get();
		assertArt(login, R.id.iv_login_logo, R.drawable.img_register_logo, R.id.iv_login_phone, R.drawable.ico_register_phone,
				R.id.iv_login_password, R.drawable.ico_register_lock);
		EditText phone = (EditText) login.findViewById(R.id.et_login_phone);
		// Index 2 of getCompoundDrawables is the right-hand end; there is no alert before a
		// submit.
		assertNull(phone.getCompoundDrawables()[2]);
		((Button) login.findViewById(R.id.bt_login_loginbtn)).performClick();
		// The alert has no dialog to wait for, so the looper simply runs for 50 ms.
		settle(50);
		Drawable alert = phone.getCompoundDrawables()[2];
		assertNotNull(alert);
		assertEquals(R.drawable.ico_register_alert, shadowOf((BitmapDrawable) alert).getCreatedFromResId());
		// The alert goes only to the phone field; the password field stays clear.
		assertNull(((EditText) login.findViewById(R.id.et_login_password)).getCompoundDrawables()[2]);

		((Button) login.findViewById(R.id.bt_login_regbtn)).performClick();
		// Each follow takes the next started activity from login, so this one gets
		// RegisterActivity and the one below gets ForgetPasswordActivity.
		assertArt(follow(login, RegisterActivity.class).get(), R.id.iv_reg_logo, R.drawable.img_register_logo,
				R.id.iv_reg_phone, R.drawable.ico_register_phone, R.id.iv_reg_code, R.drawable.ico_register_key,
				R.id.iv_reg_password, R.drawable.ico_register_lock, R.id.iv_reg_okpsw, R.drawable.ico_register_lock);
		((LinearLayout) login.findViewById(R.id.ll_login_forget)).performClick();
		assertArt(follow(login, ForgetPasswordActivity.class).get(), R.id.iv_forgetpsw_logo, R.drawable.img_register_logo,
				R.id.iv_forgetpsw_phone, R.drawable.ico_register_phone, R.id.iv_forgetpsw_code, R.drawable.ico_register_key,
				R.id.iv_forgetpsw_password, R.drawable.ico_register_lock, R.id.iv_forgetpsw_okpsw, R.drawable.ico_register_lock);
	}

	@Test
	public void autoLoginAndLoginFromAnotherDevice() throws Exception {
		haveAccount(PHONE, PASSWORD);
		final LoginActivity login = startToLogin().get();
		type(login, R.id.et_login_phone, PHONE);
		type(login, R.id.et_login_password, PASSWORD);
		((LinearLayout) login.findViewById(R.id.ll_login_autologin)).performClick();
		((Button) login.findViewById(R.id.bt_login_loginbtn)).performClick();
		// A successful login shows as the login screen finishing.
		waitUntil(finishing(login));
		follow(login, MainActivity.class);
		assertTrue(prefs().getBoolean("autologin", false));

		// the account logs in elsewhere; the next start logs in by itself and is told so
		server.state().account(PHONE).uuid = "another-device";
		final LoginActivity next = startToLogin().get();
		waitUntil(dialogShows(R.id.tv_ntf_err_text, "用户已登录"));
		// While the notice is up, nothing has been started; the main screen follows only after it
		// is dismissed.
		assertNull(shadowOf(next).getNextStartedActivity());
		ShadowDialog.getLatestDialog().dismiss();
		settle(50);
		follow(next, MainActivity.class);
	}

	@Test
	public void resetAForgottenPassword() throws Exception {
		haveAccount(PHONE, PASSWORD);
		// The seeded follow flags let the end check that a reset sets append_ismeuser to true.
		leftByAnAccountWithASpecialFollow();
		LoginActivity login = startToLogin().get();
		((LinearLayout) login.findViewById(R.id.ll_login_forget)).performClick();
		final ForgetPasswordActivity forget = follow(login, ForgetPasswordActivity.class).get();
		askCode(forget, R.id.et_forgetpsw_phone, R.id.bt_forgetpsw_codebtn, PHONE);
		type(forget, R.id.et_forgetpsw_codetext, "000000".equals(server.lastSmsCode(PHONE)) ? "111111" : "000000");
		type(forget, R.id.et_forgetpsw_password, "newpass1");
		type(forget, R.id.et_forgetpsw_okpsw, "newpass1");
		((Button) forget.findViewById(R.id.bt_forgetpsw_okbtn)).performClick();
		// The wrong code is refused and the screen stays open for another try.
		waitUntil(dialogShows(R.id.tv_ntf_err_text, "验证码输入错误"));

		type(forget, R.id.et_forgetpsw_codetext, server.lastSmsCode(PHONE));
		((Button) forget.findViewById(R.id.bt_forgetpsw_okbtn)).performClick();
		waitUntil(dialogShows(R.id.tv_ntf_err_text, "密码修改成功"));
		// the screen moves on 2 s after the notice, on the looper's own clock
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		follow(forget, MainActivity.class);
		// the stored password is the new one, so the next auto-login works
		assertEquals("newpass1", prefs().getString("psw", null));
		assertTrue(prefs().getBoolean("append_ismeuser", false));
		// Logging in afresh with the new password shows that the server holds it too.
		loginToMain(PHONE, "newpass1");
	}

	@Test
	public void backTwiceLeavesTheApp() {
		LoginActivity login = startToLogin().get();
		// The first Back only shows a toast and leaves the screen open.
		login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序。", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		// The second Back calls System.exit; a SecurityManager whose checkExit throws turns that
		// call into an exception, so the test JVM keeps running, while the empty checkPermission
		// allows everything else.
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			// Reached only if the second Back returned without trying to exit.
			throw new AssertionError("the second Back did not leave the app");
		} catch (SecurityException exit) {
			assertEquals("exit 0", exit.getMessage());
		} finally {
			System.setSecurityManager(before);
		}
		// The exception stopped onKeyDown at the exit call, so finish had to run before
		// System.exit for this to hold.
		assertTrue(login.isFinishing());
	}

	private static Callable<Boolean> finishing(final Activity a) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		};
	}
}
