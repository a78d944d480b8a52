/*
 * Lets the user choose a text size with a slider, previews it live, and saves it per mobile number
 * through DBUserSet. Sizes in pixels are interpolated between the text sizes of the smallest and
 * largest sample labels. onCreate disables the save button and posts a 10 ms handler message,
 * which loads the stored setting or creates a new model for the current mobile, places the slider,
 * and re-enables saving. Saving writes the preview's size into the model and stores the model's
 * maps.
 */
package com.ralvaria.xinxiao.user;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.ralvaria.xinxiao.BaseFragmentActivity;
import com.ralvaria.xinxiao.R;
import com.ralvaria.xinxiao.db.user.DBUserSet;
import com.ralvaria.xinxiao.model.user.UserSetModel;
import com.ralvaria.xinxiao.util.LocalShareInfo;
import com.ralvaria.xinxiao.view.SeekBarView;
import com.ralvaria.xinxiao.view.SeekBarView.ProgressChangedListener;

@SuppressWarnings("deprecation")
public class UserFontActivity extends BaseFragmentActivity {

	private LinearLayout userset_title_font_bar = null;
	private LinearLayout ll_usertitle_head = null;
	private LinearLayout ll_usertitle_leftimg = null;
	private LinearLayout ll_usertitle_rightimg = null;
	private TextView iv_usertitle_returnback = null;
	private TextView tv_usertitle_title = null;
	private TextView tv_usertitle_btn = null;
	private SeekBarView sb_font_seekbar = null;
	private TextView tv_yulian_detail_font = null;
	private TextView tv_min_font = null;
	private TextView tv_middle_font = null;
	private TextView tv_max_font = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The Baidu map SDK is initialized before setContentView, as that SDK requires this before
		// its views are inflated.
		SDKInitializer.initialize(getApplicationContext());// 地图SDK初始化
		setContentView(R.layout.user_setting_font);
		
		// 全局添加沉浸式状态栏：开启了透明的渲染
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}

		userset_title_font_bar = (LinearLayout) findViewById(R.id.userset_title_font_bar);
		ll_usertitle_head = (LinearLayout) findViewById(R.id.ll_usertitle_head);
		ll_usertitle_leftimg = (LinearLayout) findViewById(R.id.ll_usertitle_leftimg);
		ll_usertitle_rightimg = (LinearLayout) findViewById(R.id.ll_usertitle_rightimg);
		iv_usertitle_returnback = (TextView) findViewById(R.id.iv_usertitle_returnback);
		tv_usertitle_title = (TextView) findViewById(R.id.tv_usertitle_title);
		tv_usertitle_btn = (TextView) findViewById(R.id.tv_usertitle_btn);

		sb_font_seekbar = (SeekBarView) findViewById(R.id.sb_font_seekbar);
		tv_yulian_detail_font = (TextView) findViewById(R.id.tv_yulian_detail_font);
		tv_min_font = (TextView) findViewById(R.id.tv_min_font);
		tv_middle_font = (TextView) findViewById(R.id.tv_middle_font);
		tv_max_font = (TextView) findViewById(R.id.tv_max_font);

		tv_usertitle_title.setText("调整字号");
		tv_usertitle_btn.setText("保存");

		initFontSize();
		setViewClick();
		// Loading is deferred to the handler, and save stays disabled until CMD_GET_DATA has set
		// up setConfig.
		uiHandle.sendEmptyMessageDelayed(CMD_GET_DATA, 10);
		ll_usertitle_rightimg.setEnabled(false);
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

	private void initFontSize() {
		// getTextSize returns pixels, so setting it back with COMPLEX_UNIT_PX copies the smallest
		// sample's size to the preview without rescaling.
		tv_yulian_detail_font.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv_min_font.getTextSize());
	}

	private void setViewClick() {
		ll_usertitle_leftimg.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				UserFontActivity.this.finish();
			}
		});
		ll_usertitle_rightimg.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// If setConfig is still null, the screen closes without saving anything.
				if (setConfig != null) {
					if (dbUserSet == null) {
						dbUserSet = new DBUserSet(UserFontActivity.this);
					}
					setConfig.setFontSize(tv_yulian_detail_font.getTextSize());
					dbUserSet.saveData(setConfig.getMaps());
				}
				UserFontActivity.this.finish();
			}
		});
		
		sb_font_seekbar.setOnSeekBarChangeListener(new ProgressChangedListener() {
			@Override
			public void onProgressChanged(int progress) {
				int startFont = (int) tv_min_font.getTextSize();
				int endFont = (int) tv_max_font.getTextSize();
				// Progress is treated as a percentage between the two sample sizes; with start 30
				// px, end 60 px and progress 50, the result is 30 * 50 / 100 + 30 = 45, and
				// integer division drops any fraction.
				int curFont = (endFont - startFont) * progress / 100 + startFont;
				tv_yulian_detail_font.setTextSize(TypedValue.COMPLEX_UNIT_PX, curFont);
			}
		});
	}

	@SuppressLint("HandlerLeak")
	private final int CMD_GET_DATA = 1;
	/**
	 * Shared between the handler that loads the setting and the save listener that writes it back.
	 */
	private DBUserSet dbUserSet = null;
	private UserSetModel setConfig = null;

	private Handler uiHandle = new Handler() {
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CMD_GET_DATA:
				doLocalFont();
				ll_usertitle_rightimg.setEnabled(true);
				break;
			default:
				break;
			}
		}
	};

	private void doLocalFont() {
		if (dbUserSet == null) {
			dbUserSet = new DBUserSet(this);
		}
		String mobile = LocalShareInfo.getMobile(this);
		setConfig = dbUserSet.find(mobile);
		if (setConfig != null) {
			// A stored size of 0 or less counts as unset, leaving the slider and preview at their
			// defaults.
			if (setConfig.getFontSize() > 0) {
				float startFont = tv_min_font.getTextSize();
				float endFont = tv_max_font.getTextSize();
				float curFont = setConfig.getFontSize();
				// This is the inverse of the slider formula: a stored 45 px with start 30 and end
				// 60 gives (45 - 30) * 100 / 30 = 50.
				float progress = (curFont - startFont) * 100/ (endFont - startFont);
				sb_font_seekbar.setStartProgress((int) progress);
				tv_yulian_detail_font.setTextSize(TypedValue.COMPLEX_UNIT_PX, curFont);
			}
		} else {
			// A new model carries only the mobile number, and its font size is filled in when the
			// user saves.
			setConfig = new UserSetModel();
			setConfig.setMobile(mobile);
		}
	}
	
}
