/*
 * Screen that shows the user agreement layout under a title bar. onCreate hides the window title
 * and makes the system bars translucent on API 19 and up. It then binds the title views, sets the
 * user agreement title, hides the right-hand button and wires the left area to close the screen.
 * Because it extends BaseActivity, a logout broadcast also finishes it.
 */
package com.ralvaria.xinxiao.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvaria.xinxiao.BaseActivity;
import com.ralvaria.xinxiao.R;

public class UserProtocolActivity extends BaseActivity {
	private LinearLayout protocol_title_bar = null;
	private LinearLayout ll_usertitle_head = null;
	private LinearLayout ll_usertitle_leftimg = null;
	private TextView iv_usertitle_returnback = null;
	private TextView tv_usertitle_title = null;
	private TextView tv_usertitle_btn = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_protocol);
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		protocol_title_bar = (LinearLayout) findViewById(R.id.protocol_title_bar);
		ll_usertitle_head = (LinearLayout) findViewById(R.id.ll_usertitle_head);
		iv_usertitle_returnback = (TextView) findViewById(R.id.iv_usertitle_returnback);
		ll_usertitle_leftimg = (LinearLayout) findViewById(R.id.ll_usertitle_leftimg);
		tv_usertitle_title = (TextView) findViewById(R.id.tv_usertitle_title);
		tv_usertitle_btn = (TextView) findViewById(R.id.tv_usertitle_btn);
		tv_usertitle_title.setText("用户协议");
		tv_usertitle_btn.setVisibility(View.GONE);
		// This call must follow the findViewById calls, because setViewClick uses
		// ll_usertitle_leftimg, which is null until it is bound.
		setViewClick();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private void setViewClick() {
		ll_usertitle_leftimg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
