/*
 * Lets the user edit a two-part address received as the address1 and address2 extras, then returns
 * the joined text. The done button ignores blank fields and shows a confirmation notice. Only when
 * that notice is dismissed does the activity set result code 1 with the joined address under
 * result and finish.
 */
package com.ralvaria.xinxiao.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvaria.xinxiao.BaseFragmentActivity;
import com.ralvaria.xinxiao.R;
import com.ralvaria.xinxiao.dialog.DialogTrip;
import com.ralvaria.xinxiao.util.DisplayMetricsUtil;

public class UserAddrEditActivity extends BaseFragmentActivity {

	private DisplayMetrics dm = null;
	private int factHeight = 0; // 实际高度
	private LinearLayout useraddr_title_bar = null;
	private LinearLayout ll_usertitle_head = null;
	private LinearLayout ll_usertitle_leftimg = null;
	private LinearLayout ll_usertitle_rightimg = null;
	private TextView iv_usertitle_returnback = null;
	private TextView tv_usertitle_title = null;
	private TextView tv_usertitle_btn = null;

	private LinearLayout ll_useraddr_home = null;
	private TextView tv_useraddr_ss = null;
	private EditText tv_useraddr_ss_detail = null;
	private TextView tv_useraddr_detail = null;
	private EditText et_useraddr_detail = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.user_loc_addr);

		// The metrics must be read before setFactHeight, which uses dm.heightPixels.
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		setFactHeight();

		if (android.os.Build.VERSION.SDK_INT >= 19) {
			/* 以下两句是为了在4.4版本及以上版本沉浸式状态栏而设置的 */
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}

		this.useraddr_title_bar = (LinearLayout) this
				.findViewById(R.id.useraddr_title_bar);
		this.ll_usertitle_head = (LinearLayout) this
				.findViewById(R.id.ll_usertitle_head);
		this.ll_usertitle_leftimg = (LinearLayout) this
				.findViewById(R.id.ll_usertitle_leftimg);
		this.ll_usertitle_rightimg = (LinearLayout) this
				.findViewById(R.id.ll_usertitle_rightimg);
		this.iv_usertitle_returnback = (TextView) this
				.findViewById(R.id.iv_usertitle_returnback);
		this.tv_usertitle_title = (TextView) this
				.findViewById(R.id.tv_usertitle_title);
		this.tv_usertitle_btn = (TextView) this
				.findViewById(R.id.tv_usertitle_btn);

		this.ll_useraddr_home = (LinearLayout) this
				.findViewById(R.id.ll_useraddr_home);
		this.tv_useraddr_ss = (TextView) this.findViewById(R.id.tv_useraddr_ss);
		this.tv_useraddr_ss_detail = (EditText) this
				.findViewById(R.id.tv_useraddr_ss_detail);
		this.tv_useraddr_detail = (TextView) this
				.findViewById(R.id.tv_useraddr_detail);
		this.et_useraddr_detail = (EditText) this
				.findViewById(R.id.et_useraddr_detail);

		tv_usertitle_title.setText("编辑地址");
		tv_usertitle_btn.setText("完成");

		setViewClick();

		// Any exception while filling the fields is swallowed, so the screen still opens with
		// empty inputs.
		try {
			String addr1 = this.getIntent().getStringExtra("address1");
			String addr2 = this.getIntent().getStringExtra("address2");

			this.tv_useraddr_ss_detail.setText(addr1);
			this.et_useraddr_detail.setText(addr2);
		} catch (Exception e) {
		}

	}

	public void onDestroy() {
		super.onDestroy();

	}

	public void onResume() {
		super.onResume();
	}

	public void onPause() {
		super.onPause();
	}

	// 设置没有标题栏和没有底部栏的高度
	private void setFactHeight() {
		DisplayMetricsUtil util = new DisplayMetricsUtil();
		// For example, a 1920-pixel screen with 200 pixels reported used gives factHeight 1720.
		factHeight = dm.heightPixels - util.getUsedHeight(this);
	}

	// 点击事件
	private void setViewClick() {
		// 标题栏返回键
		ll_usertitle_leftimg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				UserAddrEditActivity.this.finish();
			}
		});

		// 编辑地址完成,返回上一个界面
		ll_usertitle_rightimg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final String pc = tv_useraddr_ss_detail.getText().toString();
				final String addr = et_useraddr_detail.getText().toString();

				// Blank or whitespace-only input in either field makes the tap do nothing, with no
				// message shown.
				if (pc == null || pc.trim().equals("")) {
					return;
				}

				if (addr == null || addr.trim().equals("")) {
					return;
				}

				final DialogTrip dialog = new DialogTrip(
						UserAddrEditActivity.this, "地址更新完成！");
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
				// The result is set on any dismissal, so closing the notice by an outside touch
				// also returns the address.
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialogInterface) {
						Intent resultIntent = new Intent();

						Bundle bundle = new Bundle();
						// The two parts are joined with no separator; for example, 'A province'
						// and '12 Road' give 'A province12 Road'.
						bundle.putString("result", pc + addr);

						resultIntent.putExtras(bundle);

						// Result code 1, not RESULT_OK (-1), so the caller must check for 1 in
						// onActivityResult.
						setResult(1, resultIntent);
						UserAddrEditActivity.this.finish();
					}
				});

			}
		});
	}
}
