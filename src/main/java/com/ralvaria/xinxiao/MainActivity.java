/*
 * Hosts four tab fragments in one frame; each is made on its first show and after that only hidden
 * or shown. When a fragment asks through onStartFragment, a live monitor fragment is laid over the
 * report tab. The Bluetooth, location and push services are bound in onCreate and unbound in
 * onDestroy, and the Bluetooth binder is handed to the report and monitor fragments again whenever
 * it connects. A follow-change broadcast stores the followed friend in the "uuid" preferences and
 * points the report at them. The back key leaves a monitor first, and otherwise asks for a second
 * press to exit.
 */
package com.ralvaria.xinxiao;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvaria.xinxiao.activity.LoginActivity;
import com.ralvaria.xinxiao.bluetooth.BluetoothService;
import com.ralvaria.xinxiao.comm.OnStartFragmentListener;
import com.ralvaria.xinxiao.doctor.DoctorFragment;
import com.ralvaria.xinxiao.friend.FriendFragment;
import com.ralvaria.xinxiao.friend.FriendMyFollowActivity;
import com.ralvaria.xinxiao.location.LocationBindService;
import com.ralvaria.xinxiao.location.LocationInfo;
import com.ralvaria.xinxiao.location.OnLocationChangeListener;
import com.ralvaria.xinxiao.push.PushManageService;
import com.ralvaria.xinxiao.report.MonitorFragment;
import com.ralvaria.xinxiao.report.MonitorWebFragment;
import com.ralvaria.xinxiao.report.ReportFragment_New;
import com.ralvaria.xinxiao.user.UserFragment;
import com.ralvaria.xinxiao.util.LocalShareInfo;
import com.ralvaria.xinxiao.util.LogPrinter;

/**
 * The four-tab host after login: Report, Doctor, Friends and Me. The report slot also shows the
 * live monitors; the Bluetooth, location and push services are bound for the session.
 */
public class MainActivity extends BaseFragmentActivity implements OnStartFragmentListener {
	/** Set by a report page that opens its detail screen, so the report is not reloaded on the way back. */
	public static boolean unNeedUpdate = false;

	private static final int TAB_REPORT = 0;
	private static final int TAB_DOCTOR = 1;
	private static final int TAB_FRIEND = 2;
	private static final int TAB_USER = 3;
	/**
	 * Result code that, together with a "logout" result extra, sends the user back to login.
	 */
	private static final int RESULT_LOGOUT = 113;
	/**
	 * Codes that onStartFragment compares: show the user's own live monitor, show a friend's, or
	 * leave the monitor.
	 */
	private static final int MONITOR_OWN = 102;
	private static final int MONITOR_FRIEND = 101;
	private static final int MONITOR_LEAVE = 100;

	private final int[] tabLayoutIds = { R.id.ll_main_report, R.id.ll_main_doctor, R.id.ll_main_friend, R.id.ll_main_user };
	private final int[] tabImgIds = { R.id.tv_main_report_img, R.id.tv_main_doctor_img, R.id.tv_main_friend_img, R.id.tv_main_user_img };
	private final int[] tabTxtIds = { R.id.tv_main_report_txt, R.id.tv_main_doctor_txt, R.id.tv_main_friend_txt, R.id.tv_main_user_txt };
	private final int[] tabDrawables = { R.drawable.tab_report, R.drawable.tab_doctor, R.drawable.tab_relative, R.drawable.tab_person };
	private final int[] tabDrawablesOn = { R.drawable.tab_report_on, R.drawable.tab_doctor_on, R.drawable.tab_relative_on, R.drawable.tab_person_on };
	/**
	 * Null until a tab is first shown; after that its fragment stays added and is only hidden.
	 */
	private final Fragment[] tabFragments = new Fragment[4];
	/**
	 * -1 until the first showTab, which then has no fragment to hide.
	 */
	private int curTab = -1;
	/**
	 * True for 1000 ms after a first back press; a second press in that window finishes the
	 * activity.
	 */
	private boolean isBackPress = false;
	private ReportFragment_New reportFragment = null;
	private MonitorFragment monitorFragment = null;
	private MonitorWebFragment monitorWebFragment = null;
	/**
	 * The monitor currently laid over the report tab, or null; showTab and the back key check it.
	 */
	private Fragment shownMonitor = null;
	/**
	 * Null until the service connects and after it disconnects; every use checks for null.
	 */
	private BluetoothService.BluetoothBindServiceBinder bluetoothBinder = null;

	private final ServiceConnection bluetoothConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Fragments built before the connection got a null binder, so both are given the live
			// one here.
			bluetoothBinder = (BluetoothService.BluetoothBindServiceBinder) service;
			if (reportFragment != null) {
				reportFragment.resetBluetoothBinder(bluetoothBinder);
			}
			if (monitorFragment != null) {
				monitorFragment.resetBluetoothBinder(bluetoothBinder);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			bluetoothBinder = null;
		}
	};

	private final ServiceConnection locationConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			((LocationBindService.LocationBindServiceBinder) service).setActivityCallBackListener(new OnLocationChangeListener() {
				@Override
				public void onLocationCallBack(LocationInfo locationInfo) {
					// Each fix overwrites the stored longitude and latitude as strings; commit
					// writes synchronously.
					getSharedPreferences("uuid", MODE_PRIVATE).edit()
							.putString("longitude", String.valueOf(locationInfo.getLongitude()))
							.putString("latitude", String.valueOf(locationInfo.getLatitude())).commit();
				}
			});
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};

	/**
	 * The callbacks do nothing; the binding itself, with BIND_AUTO_CREATE, keeps the push service
	 * running while it is bound.
	 */
	private final ServiceConnection pushConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};

	/** A special follow set or cleared: the Report tab follows that friend, or the user again. */
	private final BroadcastReceiver followChangedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing flag counts as the user's own report.
			boolean isMe = intent.getBooleanExtra("append_ismeuser", true);
			String mobile = intent.getStringExtra("append_firend_mobile");
			String nick = intent.getStringExtra("append_firend_nikename");
			// Written under the same keys that createTabFragment reads, so the choice also holds
			// for a report fragment made later. For the user's own report, setFriend gets empty
			// strings.
			getSharedPreferences("uuid", MODE_PRIVATE).edit().putBoolean("append_ismeuser", isMe)
					.putString("append_firend_mobile", mobile).putString("append_firend_nikename", nick).commit();
			reportFragment.setFriend(isMe ? "" : mobile, isMe ? "" : nick);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		LocalShareInfo.saveHintInfo(this);
		// Translucent status and navigation bars exist from API 19.
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		for (int i = 0; i < tabLayoutIds.length; i++) {
			// Copied to a final local so that each listener shows its own tab.
			final int index = i;
			((LinearLayout) findViewById(tabLayoutIds[i])).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showTab(index);
				}
			});
		}
		registerReceiver(followChangedReceiver, new IntentFilter(FriendMyFollowActivity.ACTION_FOLLOW_CHANGED));
		// Connection callbacks arrive later on the main thread, so the report made by the showTab
		// below gets a null binder until onServiceConnected resets it.
		bindService(new Intent(this, BluetoothService.class), bluetoothConnection, BIND_AUTO_CREATE);
		bindService(new Intent(this, LocationBindService.class), locationConnection, BIND_AUTO_CREATE);
		bindService(new Intent(this, PushManageService.class), pushConnection, BIND_AUTO_CREATE);
		showTab(TAB_REPORT);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A report page that opened its detail screen set this: the report is not reloaded then.
		if (!unNeedUpdate && reportFragment != null && reportFragment.getView() != null) {
			reportFragment.resumReport();
		}
		unNeedUpdate = false;
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(followChangedReceiver);
		unbindService(bluetoothConnection);
		unbindService(locationConnection);
		unbindService(pushConnection);
		super.onDestroy();
	}

	@Override
	public void onInitBluetooth() {
		// Calls that arrive before the service connects are dropped.
		if (bluetoothBinder != null) {
			bluetoothBinder.initBluetooth();
		}
	}

	@Override
	public void sendCMD(String cmd) {
		if (bluetoothBinder != null) {
			bluetoothBinder.sendCMD(cmd);
		}
	}

	@Override
	public void onStartFragment(int tabType, String title, String tag) {
		// For the user's own monitor, one fragment is reused; it gets the current binder and this
		// listener, then starts streaming. Its view exists by then because showMonitor commits at
		// once.
		if (tabType == MONITOR_OWN) {
			if (monitorFragment == null) {
				monitorFragment = new MonitorFragment();
			}
			showMonitor(monitorFragment);
			monitorFragment.setBluetoothBinder(bluetoothBinder);
			monitorFragment.SetOnStartFragmentListener(this);
			monitorFragment.startRealtime();
		} else if (tabType == MONITOR_FRIEND) {
			if (monitorWebFragment == null) {
				monitorWebFragment = new MonitorWebFragment();
			}
			showMonitor(monitorWebFragment);
			// For a friend's monitor, title and tag go to setFriendMobile unchanged.
			monitorWebFragment.setFriendMobile(title, tag);
			monitorWebFragment.startRealtime();
		} else if (tabType == MONITOR_LEAVE) {
			leaveMonitor();
		}
	}

	/** A live monitor in the report slot; its view exists when this returns. */
	private void showMonitor(Fragment monitor) {
		shownMonitor = monitor;
		// commitNow runs the transaction before returning, which the startRealtime calls after it
		// rely on. The current tab is only hidden, not removed.
		getSupportFragmentManager().beginTransaction().hide(tabFragments[curTab]).add(R.id.frameContent, monitor).commitNowAllowingStateLoss();
	}

	/** Back from a live monitor to the report; the stream stops. */
	private void leaveMonitor() {
		// Only the shown monitor's stream is stopped, before the monitor is removed and the tab
		// shown again.
		if (shownMonitor == monitorFragment) {
			monitorFragment.stopRealtime();
		} else if (shownMonitor == monitorWebFragment) {
			monitorWebFragment.stopRealtime();
		}
		getSupportFragmentManager().beginTransaction().remove(shownMonitor).show(tabFragments[curTab]).commitAllowingStateLoss();
		shownMonitor = null;
	}

	/** The fragment of a tab, made on its first show. */
	private Fragment createTabFragment(int index) {
		switch (index) {
		case TAB_REPORT:
			// Whose report: the user's own, or the specially followed friend's that the login wrote.
			SharedPreferences share = getSharedPreferences("uuid", MODE_PRIVATE);
			if (share.getBoolean("append_ismeuser", true)) {
				reportFragment = new ReportFragment_New();
			} else {
				reportFragment = new ReportFragment_New(share.getString("append_firend_mobile", ""),
						share.getString("append_firend_nikename", ""));
			}
			reportFragment.SetOnStartFragmentListener(this);
			// The binder may be null here; onServiceConnected hands it over later.
			reportFragment.setBluetoothBinder(bluetoothBinder);
			return reportFragment;
		case TAB_DOCTOR:
			return new DoctorFragment();
		case TAB_FRIEND:
			return new FriendFragment();
		case TAB_USER:
			return new UserFragment();
		default:
			return null;
		}
	}

	private void showTab(int index) {
		if (index == curTab) {
			return;
		}
		// A shown monitor is removed first so that it does not stay over the new tab.
		if (shownMonitor != null) {
			leaveMonitor();
		}
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// Hides the previous tab in the same transaction that adds or shows the new one.
		if (curTab != -1) {
			transaction.hide(tabFragments[curTab]);
		}
		curTab = index;
		// Only the chosen tab gets the selected icon and text colour; every other tab is reset.
		for (int i = 0; i < tabLayoutIds.length; i++) {
			boolean on = i == index;
			((TextView) findViewById(tabImgIds[i])).setBackgroundResource(on ? tabDrawablesOn[i] : tabDrawables[i]);
			((TextView) findViewById(tabTxtIds[i])).setTextColor(getResources().getColor(on ? R.color.main_tab_select : R.color.main_tab_default));
		}
		// The first show creates and adds the fragment; later shows only unhide it, which keeps
		// its state.
		if (tabFragments[index] == null) {
			tabFragments[index] = createTabFragment(index);
			transaction.add(R.id.frameContent, tabFragments[index]);
		} else {
			transaction.show(tabFragments[index]);
		}
		transaction.commitAllowingStateLoss();
		LogPrinter.print("MainActivity showTab:" + index);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_LOGOUT && data != null && "logout".equals(data.getStringExtra("result"))) {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		if (shownMonitor != null) {
			leaveMonitor();
		} else if (isBackPress) {
			finish();
		} else {
			isBackPress = true;
			Toast.makeText(this, "再按一次退出程序。", Toast.LENGTH_SHORT).show();
			// Clears the flag after 1000 ms, so only a second press within that time exits.
			getWindow().getDecorView().postDelayed(new Runnable() {
				@Override
				public void run() {
					isBackPress = false;
				}
			}, 1000);
		}
		// Consuming back keeps the default handling from finishing the activity.
		return true;
	}
}
