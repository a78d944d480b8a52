/*
 * Shared setup for the friend tests. It creates two accounts, adds follow records straight into
 * the test server's friends area, and logs in as PHONE to show the Friends tab. The helpers lay
 * out list rows at a fixed size, swipe a row's menu open, read dialog and view texts, and tap
 * views, running the main looper afterward. The follow list is only touched under a lock on
 * server.state(), which both follows and friendsOf take.
 */
package com.ralvaria.xinxiao.friend;

import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvaria.xinxiao.AppTestBase;
import com.ralvaria.xinxiao.MainActivity;
import com.ralvaria.xinxiao.R;
import com.ralvaria.swipemenulistview.SwipeMenuListView;

import standin.server.FriendService;

/** Two accounts on the server; the user logs in as PHONE and opens the Friends tab. */
public abstract class FriendTestBase extends AppTestBase {
	protected static final String FRIEND = "13900139000";
	protected static final String FRIEND_NICK = "Lily";

	/**
	 * Set by openFriendsTab; they stay null until it has been called.
	 */
	protected ActivityController<MainActivity> mainScreen;
	protected MainActivity main;

	protected void haveTwoAccounts() {
		haveAccount(PHONE, PASSWORD);
		haveAccount(FRIEND, PASSWORD);
		server.state().account(PHONE).nick = "Tom";
		server.state().account(FRIEND).nick = FRIEND_NICK;
	}

	/** A follow as it stands after the followed user accepted the request. */
	protected FriendService.Follow follows(String follower, String followed, String remark) {
		// Added under the state's lock, since friendsOf reads the same list under that lock.
		FriendService.Follow f = new FriendService.Follow(follower, followed);
		f.remark = remark;
		synchronized (server.state()) {
			friends().follows.add(f);
		}
		return f;
	}

	protected FriendService.Friends friends() {
		return server.state().area("friends", FriendService.Friends.class);
	}

	/** Logs in as PHONE and shows the Friends tab once its lists arrived. */
	protected View openFriendsTab() throws Exception {
		mainScreen = loginToMain(PHONE, PASSWORD);
		main = mainScreen.get();
		main.findViewById(R.id.ll_main_friend).performClick();
		ShadowLooper.idleMainLooper();
		final View tab = main.findViewById(R.id.lv_homefriend_list);
		// Done when the list's row count equals PHONE's follows. With no follows, it is done as
		// soon as an adapter is set.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ((ListView) tab).getAdapter() != null
						&& ((ListView) tab).getCount() == friendsOf(PHONE);
			}
		});
		settle(100);
		// Returns the root view, so callers can find any view on the screen.
		return main.findViewById(R.id.ll_homefriend_headbar).getRootView();
	}

	/**
	 * Counts the follow records whose follower is the given mobile. A duplicate record counts
	 * twice.
	 */
	private int friendsOf(String mobile) {
		int n = 0;
		synchronized (server.state()) {
			for (FriendService.Follow f : friends().follows) {
				if (f.follower.equals(mobile)) {
					n++;
				}
			}
		}
		return n;
	}

	/** The shown row of a list position, laid out. */
	protected static View row(ListView list, int position) {
		// An exact 480 by 1600 measure and layout makes the list create its child rows, even
		// though it is not shown on screen.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 1600);
		// Children are indexed from the first visible position, so a position outside the laid-out
		// rows gives null.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Swipes the row left by its menu's width and taps the menu's item. */
	protected static void swipeAndTapMenu(SwipeMenuListView list, int position, int item) {
		View row = row(list, position);
		// Starts 10 px in from the row's right edge, at its vertical middle.
		float y = row.getTop() + row.getHeight() / 2f;
		float x = row.getWidth() - 10;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Ten moves of 40 px, then the up event 400 px left of the start, at the row width minus
		// 410.
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * 40, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x - 400, y, 0));
		// The row's second child is the menu. An item whose right edge is at 0 or below was never
		// revealed.
		ViewGroup menu = (ViewGroup) ((ViewGroup) row).getChildAt(1);
		if (menu.getChildAt(item).getRight() <= 0) {
			throw new AssertionError("menu not opened");
		}
		menu.getChildAt(item).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** The text of a view of the dialog shown last, or null. */
	protected static String dialogText(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Null when there is no dialog, when it is not showing, or when it has no view with that
		// id.
		TextView text = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(id);
		return text == null ? null : text.getText().toString();
	}

	protected static Callable<Boolean> dialogShows(final int id, final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// The expected text must not be null, since equals is called on it.
				return text.equals(dialogText(id));
			}
		};
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	protected static void tap(Activity a, int id) {
		a.findViewById(id).performClick();
		// Running the main looper lets the work posted by the click happen before the caller goes
		// on.
		ShadowLooper.idleMainLooper();
	}

	protected static void shadowIdle() {
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}
}
