/*
 * Puts the camera scanner behind a screen that finishes with at most one result. A scanned code, a
 * code typed into DialogUserScanCode, a 60-second timeout and the back action each lead to
 * returnScan or onBackPressed, and the hasResult flag lets only the first of them set the result
 * and finish. The timeout runs only while the screen is resumed and the input dialog is closed.
 */
package com.ralvaria.xinxiao.device;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvaria.xinxiao.R;
import com.ralvaria.xinxiao.dialog.DialogUserScanCode;
import com.ralvaria.xinxiao.dialog.DialogUserScanCode.UserScanCodeClickListener;
import com.ralvaria.xinxiao.zxing.CaptureActivity;

/**
 * 扫描心晓盒子的二维码. Returns resultCode 116 with "err" (0 a code was read, 1 the code is empty,
 * 2 nothing was read in time) and "scancode" (the text of the code); back returns 111 with "devoper".
 * The code can also be typed in (DialogUserScanCode).
 */
public class DeviceScan extends CaptureActivity {
	private static final int RESULT_SCAN = 116;
	private static final int RESULT_BACK = 111;
	/**
	 * Milliseconds; restarted in full on every resume and each time the input dialog is closed.
	 */
	private static final int SCAN_TIMEOUT = 60000;

	private LinearLayout ll_usertitle_leftimg = null;
	private TextView tv_usertitle_title = null;
	private TextView tv_usertitle_btn = null;
	private Button bt_user_input = null;
	private DialogUserScanCode inputDialog = null;
	/**
	 * Taken from the starting intent and handed back unchanged with the back result.
	 */
	private int devOper = 0;
	private boolean hasResult = false;
	private final Handler timeoutHandler = new Handler();
	private final Runnable scanTimeout = new Runnable() {
		@Override
		public void run() {
			returnScan(2, null);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.device_scan_view);
		devOper = getIntent().getIntExtra("devoper", 0);

		ll_usertitle_leftimg = (LinearLayout) findViewById(R.id.ll_usertitle_leftimg);
		tv_usertitle_title = (TextView) findViewById(R.id.tv_usertitle_title);
		tv_usertitle_btn = (TextView) findViewById(R.id.tv_usertitle_btn);
		bt_user_input = (Button) findViewById(R.id.bt_user_input);
		tv_usertitle_title.setText("扫码添加");
		tv_usertitle_btn.setVisibility(View.GONE);

		ll_usertitle_leftimg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		bt_user_input.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showInputDialog();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the removal in onPause, so time spent paused does not count and each resume
		// starts a fresh 60 seconds.
		timeoutHandler.postDelayed(scanTimeout, SCAN_TIMEOUT);
	}

	@Override
	protected void onPause() {
		timeoutHandler.removeCallbacks(scanTimeout);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Closes the input dialog if it is still showing, so its window does not outlive the
		// activity.
		if (inputDialog != null && inputDialog.isShowing()) {
			inputDialog.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Ignored once any result has been set, so back after a scan cannot replace the 116 result
		// with 111.
		if (hasResult) {
			return;
		}
		hasResult = true;
		Intent intent = new Intent();
		intent.putExtra("devoper", devOper);
		setResult(RESULT_BACK, intent);
		finish();
	}

	@Override
	protected void onScanResult(String text) {
		// Whitespace-only text counts as empty: "  " gives err 1, while a code that was read is
		// returned untrimmed with err 0.
		if (text == null || text.trim().length() == 0) {
			returnScan(1, text);
		} else {
			returnScan(0, text);
		}
	}

	private void showInputDialog() {
		// No timeout while the user types.
		timeoutHandler.removeCallbacks(scanTimeout);
		inputDialog = new DialogUserScanCode(this);
		inputDialog.addClickListener(new UserScanCodeClickListener() {
			@Override
			public void doOk(String strCode) {
				inputDialog.cancel();
				// Typed codes are trimmed, unlike scanned ones.
				returnScan(0, strCode.trim());
			}

			@Override
			public void doClose() {
				inputDialog.cancel();
				// Closing the dialog without a code restarts the full timeout.
				timeoutHandler.postDelayed(scanTimeout, SCAN_TIMEOUT);
			}
		});
		inputDialog.show();
	}

	private void returnScan(int err, String code) {
		// The first result wins; later scans, timeouts or confirmed codes are ignored.
		if (hasResult) {
			return;
		}
		hasResult = true;
		timeoutHandler.removeCallbacks(scanTimeout);
		Intent intent = new Intent();
		intent.putExtra("err", err);
		intent.putExtra("scancode", code);
		setResult(RESULT_SCAN, intent);
		finish();
	}
}
