/*
 * Shared helpers of the device tests, built on AppTestBase's server, settle, waitUntil and follow.
 * Boxes made through box or offBox are kept so teardown can power them off. A lifecycle tracker,
 * registered before each test, collects created activities so closeScreens can finish, pause, stop
 * and destroy the ones still alive. Dialog helpers read the latest dialog as one string of its
 * visible texts and click its buttons by exact label. ahead moves the main looper's clock, while
 * waitLong waits on the real clock.
 */
package com.ralvaria.xinxiao.device;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.net.URISyntaxException;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import org.robolectric.android.controller.ActivityController;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvaria.xinxiao.AppTestBase;
import com.ralvaria.xinxiao.util.LogPrinter;
import com.ralvaria.xinxiao.MainActivity;
import com.ralvaria.xinxiao.R;
import com.ralvaria.xinxiao.user.UserAddDevActivity;

import standin.box.Box;

/** Helpers of the device and monitor tests: the box stand-in, dialog texts, the looper run ahead. */
public abstract class BoxTestBase extends AppTestBase {
	protected static final String MAC = "C8:FD:19:3A:7B:21";
	protected static final String SN = "X160812001";

	/**
	 * Activities created and not yet destroyed during the current test; tracker fills it and
	 * closeScreens reads it.
	 */
	private final java.util.List<android.app.Activity> alive = new java.util.ArrayList<android.app.Activity>();
	private final android.app.Application.ActivityLifecycleCallbacks tracker = new android.app.Application.ActivityLifecycleCallbacks() {
		public void onActivityCreated(android.app.Activity a, android.os.Bundle b) {
			alive.add(a);
		}

		public void onActivityDestroyed(android.app.Activity a) {
			alive.remove(a);
		}

		public void onActivityStarted(android.app.Activity a) {
		}

		public void onActivityResumed(android.app.Activity a) {
		}

		public void onActivityPaused(android.app.Activity a) {
		}

		public void onActivityStopped(android.app.Activity a) {
		}

		public void onActivitySaveInstanceState(android.app.Activity a, android.os.Bundle b) {
		}
	};

	@Before
	public void trackActivities() {
		// Registered before each test, so only this test's activities are tracked.
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(tracker);
	}

	/** Screens a test left open are closed, so that their threads and timers end with the test. */
	@org.junit.After
	public void closeScreens() {
		// Unregistered first, so destroying the screens below no longer changes alive.
		RuntimeEnvironment.getApplication().unregisterActivityLifecycleCallbacks(tracker);
		for (Box box : boxes) {
			box.powerOff();
		}
		// Walks a copy of the list. Finishing and destroying are guarded separately, so a screen
		// already paused or stopped still gets destroyed, and a failed destroy is logged without
		// stopping the others.
		for (android.app.Activity a : new java.util.ArrayList<android.app.Activity>(alive)) {
			android.app.Instrumentation inst = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
			try {
				if (!a.isFinishing()) {
					a.finish();
				}
				inst.callActivityOnPause(a);
				inst.callActivityOnStop(a);
			} catch (RuntimeException e) {
				// paused or stopped already
			}
			try {
				inst.callActivityOnDestroy(a);
			} catch (RuntimeException e) {
				LogPrinter.print("cannot close " + a, e);
			}
		}
	}

	/** The box stand-in, advertising, reporting to the backend stand-in. */
	protected Box box(String mac) {
		return offBox(mac).powerOn();
	}

	/** The box stand-in, not powered on yet. */
	protected Box offBox(String mac) {
		// The advertised name is the MAC without colons, from its ninth character on:
		// C8:FD:19:3A:7B:21 gives Witheart-7B21. cloud ties the box to the test's server.
		Box box = new Box(mac, "Witheart-" + mac.replace(":", "").substring(8)).cloud(server);
		boxes.add(box);
		return box;
	}

	private final java.util.List<Box> boxes = new java.util.ArrayList<Box>();

	/**
	 * Maps a classpath resource to a file; getResource returns null for a missing name, which then
	 * fails with a NullPointerException.
	 */
	protected static File resource(String name) {
		try {
			return new File(BoxTestBase.class.getResource("/" + name).toURI());
		} catch (URISyntaxException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs the main looper ahead by ms of its own clock, in steps, with little real time. */
	protected static void ahead(long ms) throws Exception {
		// Steps of 100 ms round up: ahead(250) runs three steps, which is 300 ms of looper time.
		// The 2 ms sleeps give background threads a chance to post work between steps.
		for (long t = 0; t < ms; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(2);
		}
	}

	/** As waitUntil, for app timers that run on the real clock longer than its limit. */
	protected static void waitLong(Callable<Boolean> condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		// The condition is checked before the deadline on each round, with settle(50) between
		// rounds.
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in time");
			}
			settle(50);
		}
	}

	/** All text of the latest dialog that is showing, or "". */
	protected static String dialogText() {
		// Only the latest dialog counts, and a dismissed one gives "", so every contains check on
		// it is false.
		Dialog d = ShadowDialog.getLatestDialog();
		if (d == null || !d.isShowing()) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		collect(d.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	/** All text under a view. */
	protected static String textOf(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	/**
	 * Goes depth first and appends each visible TextView's text followed by '|'. Buttons are
	 * TextViews, so their labels are included. A label "X" next to "HomeNet" comes out as
	 * "X|HomeNet|", which MyDeviceTest matches.
	 */
	private static void collect(View v, StringBuilder sb) {
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
			sb.append(((TextView) v).getText()).append('|');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), sb);
			}
		}
	}

	protected static Callable<Boolean> dialogShows(final String part) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return dialogText().contains(part);
			}
		};
	}

	/** A dialog of this screen shows this text. */
	protected static Callable<Boolean> dialogOf(final android.app.Activity owner, final String part) {
		return new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				if (d == null || !d.isShowing() || !dialogText().contains(part)) {
					return false;
				}
				android.content.Context c = d.getContext();
				// Unwraps the dialog's context through ContextWrapper base contexts until it
				// reaches owner; a chain that ends elsewhere means the dialog belongs to another
				// screen.
				while (c != owner && c instanceof android.content.ContextWrapper) {
					c = ((android.content.ContextWrapper) c).getBaseContext();
				}
				return c == owner;
			}
		};
	}

	/** Clicks the button of the latest dialog that shows this text. */
	protected static void clickDialog(String label) {
		Dialog d = ShadowDialog.getLatestDialog();
		// Needs an exact full-text match, not a substring, in the latest dialog, whether or not it
		// is still showing. The first match in depth-first order is clicked.
		View v = find(d.getWindow().getDecorView(), label);
		if (v == null) {
			throw new AssertionError("no \"" + label + "\" in dialog: " + dialogText());
		}
		v.performClick();
	}

	private static View find(View v, String label) {
		if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View f = find(g.getChildAt(i), label);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** Log in, Me tab, "my device". */
	protected ActivityController<UserAddDevActivity> openMyDevice() throws Exception {
		// Creates the account only when the server lacks it, so a test that set it up beforehand
		// keeps its data.
		if (server.state().account(PHONE) == null) {
			haveAccount(PHONE, PASSWORD);
		}
		MainActivity main = loginToMain(PHONE, PASSWORD).get();
		((LinearLayout) main.findViewById(R.id.ll_main_user)).performClick();
		settle(100);
		((LinearLayout) main.findViewById(R.id.ll_mydev_lay)).performClick();
		// Returns the controller rather than the activity, so tests can pause and resume the
		// screen.
		return follow(main, UserAddDevActivity.class);
	}

	protected static Callable<Boolean> rows(final UserAddDevActivity dev, final int n) {
		return new Callable<Boolean>() {
			public Boolean call() {
				ListView list = (ListView) dev.findViewById(R.id.lv_user_adddev_list);
				// Requires the adapter, exactly n rows, and a scan button that is clickable
				// exactly when the list is empty; with n = 1 the button must not be clickable.
				return list.getAdapter() != null && list.getAdapter().getCount() == n
						&& ((Button) dev.findViewById(R.id.bt_user_adddev_scancode)).isClickable() == (n == 0);
			}
		};
	}

	protected static Context app() {
		return RuntimeEnvironment.getApplication();
	}
}
