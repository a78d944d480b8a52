package com.ralvaria.xinxiao.user;

import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvaria.xinxiao.MainActivity;
import com.ralvaria.xinxiao.R;
import com.ralvaria.xinxiao.activity.LoginActivity;
import com.ralvaria.xinxiao.db.user.DBUser;
import com.ralvaria.xinxiao.device.BoxTestBase;

import standin.server.State;

/** Logs in with a filled-in profile and opens the Me tab; helpers for its screens. */
public abstract class UserTestBase extends BoxTestBase {
	protected static final String NICK = "小晓";

	/** An account whose profile is filled in, as the profile screen leaves it. */
	protected State.Account haveProfile() {
		haveAccount(PHONE, PASSWORD);
		State.Account a = server.state().account(PHONE);
		a.nick = NICK;
		a.profile.addProperty("sex", 2);
		a.profile.addProperty("birth", "1985-06-01");
		a.profile.addProperty("height", 165);
		a.profile.addProperty("weight", 55);
		a.profile.addProperty("history", "9");
		return a;
	}

	/** The main screen openMe opened, to pause and resume it as Android does. */
	protected ActivityController<MainActivity> mainScreen;

	protected MainActivity openMe() throws Exception {
		return openMe(NICK);
	}

	/**
	 * Logs in through the login screen, which then ends as Android ends a finished screen, and
	 * opens the Me tab once it shows the nick and the device keeps the user's row.
	 */
	protected MainActivity openMe(String nick) throws Exception {
		ActivityController<LoginActivity> loginController = startToLogin();
		final LoginActivity login = loginController.get();
		((EditText) login.findViewById(R.id.et_login_phone)).setText(PHONE);
		((EditText) login.findViewById(R.id.et_login_password)).setText(PASSWORD);
		((Button) login.findViewById(R.id.bt_login_loginbtn)).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
		loginController.pause().stop().destroy();
		mainScreen = follow(login, MainActivity.class);
		final MainActivity main = mainScreen.get();
		// the report tab loads its list first, as it does before a user moves on
		settle(800);
		main.findViewById(R.id.ll_main_user).performClick();
		waitUntil(textIs(main, R.id.tv_myphoto_name, nick));
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return new DBUser(main).find(PHONE) != null;
			}
		});
		return main;
	}

	/** Opens the profile once it shows the server's height. */
	protected UserBasicActivity openProfile(MainActivity main, final String height) throws Exception {
		main.findViewById(R.id.ll_myinfo_lay).performClick();
		final UserBasicActivity basic = open(main, UserBasicActivity.class);
		final ListView list = (ListView) basic.findViewById(R.id.lv_userbasic_list);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return row(list, 4) != null && height.equals(rowText(list, 4));
			}
		});
		return basic;
	}

	protected static String rowText(ListView list, int position) {
		return ((TextView) row(list, position).findViewById(R.id.tv_userbasic_tta)).getText().toString();
	}

	/** Opens the next screen the given one started, as Android would. */
	protected static <T extends Activity> T open(Activity from, Class<T> type) {
		return follow(from, type).get();
	}

	/** Hands a finished screen's result back to the screen that started it, as Android does. */
	protected static void returnResult(Activity child, Activity parent) {
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** Answers the screen's last request for a result (a picker, the crop app ...). */
	protected static void answer(Activity a, int resultCode, Intent data) {
		Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
		shadowOf(a).receiveResult(asked, resultCode, data);
	}

	protected static Callable<Boolean> textIs(final Activity a, final int id, final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				TextView v = (TextView) a.findViewById(id);
				return v != null && text.equals(v.getText().toString());
			}
		};
	}

	protected static Callable<Boolean> dialogShows(final int id, final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(dialogText(id));
			}
		};
	}

	protected static String dialogText(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView text = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(id);
		return text == null ? null : text.getText().toString();
	}

	protected static void clickInDialog(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	/** The row view at a position of a list, laid out as the screen shows it. */
	protected static View row(ListView list, int position) {
		shadowOf(list).populateItems();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	protected static void clickRow(ListView list, int position) {
		list.performItemClick(row(list, position), position, position);
	}

	protected static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("uuid", Context.MODE_PRIVATE);
	}

	protected static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	protected static <T extends Activity> ActivityController<T> build(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent);
	}
}
