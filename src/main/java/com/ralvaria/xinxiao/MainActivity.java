package com.ralvaria.xinxiao;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvaria.xinxiao.activity.LoginActivity;
import com.ralvaria.xinxiao.util.LogPrinter;

/**
 * The four-tab host after login: Report, Doctor, Friends and Me.
 */
public class MainActivity extends BaseFragmentActivity {
	/** Set by a report page that opens its detail screen, so the report is not reloaded on the way back. */
	public static boolean unNeedUpdate = false;

	private static final int TAB_REPORT = 0;
	private static final int TAB_DOCTOR = 1;
	private static final int TAB_FRIEND = 2;
	private static final int TAB_USER = 3;
	private static final int RESULT_LOGOUT = 113;

	private final int[] tabLayoutIds = { R.id.ll_main_report, R.id.ll_main_doctor, R.id.ll_main_friend, R.id.ll_main_user };
	private final int[] tabImgIds = { R.id.tv_main_report_img, R.id.tv_main_doctor_img, R.id.tv_main_friend_img, R.id.tv_main_user_img };
	private final int[] tabTxtIds = { R.id.tv_main_report_txt, R.id.tv_main_doctor_txt, R.id.tv_main_friend_txt, R.id.tv_main_user_txt };
	private final int[] tabDrawables = { R.drawable.tab_report, R.drawable.tab_doctor, R.drawable.tab_relative, R.drawable.tab_person };
	private final int[] tabDrawablesOn = { R.drawable.tab_report_on, R.drawable.tab_doctor_on, R.drawable.tab_relative_on, R.drawable.tab_person_on };
	private final Fragment[] tabFragments = new Fragment[4];
	private int curTab = -1;
	private boolean isBackPress = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		for (int i = 0; i < tabLayoutIds.length; i++) {
			final int index = i;
			((LinearLayout) findViewById(tabLayoutIds[i])).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showTab(index);
				}
			});
		}
		showTab(TAB_REPORT);
	}

	@Override
	protected void onResume() {
		super.onResume();
		unNeedUpdate = false;
	}

	/** The fragment of a tab, made on its first show; null while that tab's screen is not in the build. */
	private Fragment createTabFragment(int index) {
		switch (index) {
		case TAB_REPORT:
			return null;
		case TAB_DOCTOR:
			return null;
		case TAB_FRIEND:
			return null;
		case TAB_USER:
			return null;
		default:
			return null;
		}
	}

	private void showTab(int index) {
		if (index == curTab) {
			return;
		}
		curTab = index;
		for (int i = 0; i < tabLayoutIds.length; i++) {
			boolean on = i == index;
			((TextView) findViewById(tabImgIds[i])).setBackgroundResource(on ? tabDrawablesOn[i] : tabDrawables[i]);
			((TextView) findViewById(tabTxtIds[i])).setTextColor(getResources().getColor(on ? R.color.main_tab_select : R.color.main_tab_default));
		}
		if (tabFragments[index] == null) {
			tabFragments[index] = createTabFragment(index);
		}
		if (tabFragments[index] != null) {
			getSupportFragmentManager().beginTransaction().replace(R.id.frameContent, tabFragments[index]).commitAllowingStateLoss();
		}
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
		if (isBackPress) {
			finish();
		} else {
			isBackPress = true;
			Toast.makeText(this, "再按一次退出程序。", Toast.LENGTH_SHORT).show();
			getWindow().getDecorView().postDelayed(new Runnable() {
				@Override
				public void run() {
					isBackPress = false;
				}
			}, 1000);
		}
		return true;
	}
}
