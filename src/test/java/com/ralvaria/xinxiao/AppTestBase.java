package com.ralvaria.xinxiao;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvaria.xinxiao.activity.LoginActivity;
import com.ralvaria.xinxiao.bluetooth.BluetoothService;
import com.ralvaria.xinxiao.db.DBBaseHelper;
import com.ralvaria.xinxiao.location.LocationBindService;
import com.ralvaria.xinxiao.push.PushManageService;
import com.ralvaria.xinxiao.util.MD5;

import standin.server.BackendServer;

/**
 * Starts the backend stand-in for each test and walks the app's own start chain:
 * the guide pages, the login screen, the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static final String PHONE = "13800138000";
	protected static final String PASSWORD = "sleep123";
	protected BackendServer server;

	@Before
	public void startServer() {
		server = BackendServer.start(0, reportsDir());
		server.useAsProxy();
		serveOnBind(BluetoothService.class);
		serveOnBind(LocationBindService.class);
		serveOnBind(PushManageService.class);
		forgetOpenDatabase();
	}

	/** The app keeps its database open in static fields: each test opens the fresh one of its own sandbox. */
	private static void forgetOpenDatabase() {
		try {
			for (String name : new String[] { "mReadableDb", "mWritableDb" }) {
				Field field = DBBaseHelper.class.getDeclaredField(name);
				field.setAccessible(true);
				SQLiteDatabase db = (SQLiteDatabase) field.get(null);
				if (db != null && db.isOpen()) {
					db.close();
				}
				field.set(null, null);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Robolectric binds no real service by itself: create the app's own and hand its binder to binds. */
	private static void serveOnBind(Class<? extends Service> type) {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, type);
		Service service = Robolectric.buildService(type, intent).create().get();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type),
				service.onBind(intent));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** The report documents the server serves; none unless a test class says otherwise. */
	protected File reportsDir() {
		return null;
	}

	/**
	 * Runs the main looper, its clock going with the real one, until the condition holds: HTTP
	 * answers arrive from another thread.
	 */
	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in time");
			}
			Thread.sleep(20);
		}
	}

	/** Runs the main looper for a while, its clock going with the real one. */
	protected static void settle(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
	}

	/** Starts the launcher activity and swipes past the last guide page; returns the login screen. */
	protected ActivityController<LoginActivity> startToLogin() {
		GuidePageActivity guide = Robolectric.setupActivity(GuidePageActivity.class);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		for (int i = 1; i <= 3; i++) {
			pager.setCurrentItem(i, false);
			ShadowLooper.idleMainLooper();
		}
		Intent next = shadowOf(guide).getNextStartedActivity();
		return Robolectric.buildActivity(LoginActivity.class, next).setup();
	}

	/** The next activity the given one started, created and resumed. */
	protected static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
			throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + next);
		}
		return Robolectric.buildActivity(type, next).setup();
	}

	/** The text view has room for all its lines and lies inside the box, as laid out on screen. */
	protected static void assertShowsWhole(TextView text, View box) {
		int[] t = new int[2];
		int[] b = new int[2];
		text.getLocationInWindow(t);
		box.getLocationInWindow(b);
		String what = "\"" + text.getText() + "\" ";
		if (text.getHeight() - text.getTotalPaddingTop() - text.getTotalPaddingBottom() < text.getLayout().getHeight()) {
			throw new AssertionError(what + "is " + text.getHeight() + " px high for " + text.getLayout().getHeight() + " px of text");
		}
		if (t[1] < b[1] || t[1] + text.getHeight() > b[1] + box.getHeight()) {
			throw new AssertionError(what + "lies outside its box");
		}
	}

	/** An account the server knows, as registration leaves it. */
	protected void haveAccount(String phone, String password) {
		server.state().addAccount(phone, MD5.GetMD5(password));
	}

	/** Logs in through the login screen, which then ends as Android ends a finished screen, and returns the main screen. */
	protected ActivityController<MainActivity> loginToMain(String phone, String password) throws Exception {
		ActivityController<LoginActivity> controller = startToLogin();
		final LoginActivity login = controller.get();
		((EditText) login.findViewById(R.id.et_login_phone)).setText(phone);
		((EditText) login.findViewById(R.id.et_login_password)).setText(password);
		((Button) login.findViewById(R.id.bt_login_loginbtn)).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
		controller.pause().stop().destroy();
		return follow(login, MainActivity.class);
	}
}
