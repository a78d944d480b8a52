/*
 * Runs a sign-up screen that takes a phone number, a texted code, a password and its confirmation,
 * asks a server for the code, then posts the registration as JSON. onCreate binds the views and
 * wires the listeners. The code button checks the phone and calls getCode_http; a successful reply
 * stores startGetCodeMillses, sets isShowTime and starts the uiHandle countdown. The register
 * button runs checkInput and then register_http; success stores the session through saveUserInfo
 * and opens the registerSuccess dialog, while server errors go to registerFailure or
 * showTripDialog. Each request disables its buttons and the callbacks turn them back on; onDestroy
 * stops the countdown and closes the log.
 */
package com.ralvaria.xinxiao.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ralvaria.xinxiao.MainActivity;
import com.ralvaria.xinxiao.R;
import com.ralvaria.xinxiao.dialog.Dialog2Button;
import com.ralvaria.xinxiao.dialog.Dialog2Button.Button2ClickListener;
import com.ralvaria.xinxiao.dialog.DialogNotify;
import com.ralvaria.xinxiao.dialog.DialogTrip2Text;
import com.ralvaria.xinxiao.user.UserAddDevActivity;
import com.ralvaria.xinxiao.util.DisplayMetricsUtil;
import com.ralvaria.xinxiao.util.InputUtil;
import com.ralvaria.xinxiao.util.LogPrinter;
import com.ralvaria.xinxiao.util.MD5;
import com.ralvaria.xinxiao.util.SendJsonUtil;
import com.ralvaria.xinxiao.util.ValueCheck;
import com.ralvaria.xinxiao.view.CircleCheckBox;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Every view field starts null and is filled in onCreate, so no listener or helper may run before
 * onCreate has bound the views.
 */
public class RegisterActivity extends Activity {

	// 获取屏幕密度信息
	private DisplayMetrics dm = null;
	// 实际使用的高度
	private int factHeight = 0;
	// 整个布局
	private LinearLayout ll_whole = null;
	// 中间Logo
	private ImageView iv_reg_logo = null;
	/**
	 * Icons beside each input row; they are bound in onCreate but no listener is attached to them
	 * here.
	 */
	private ImageView iv_reg_phone = null;
	private ImageView iv_reg_code = null;
	private ImageView iv_reg_password = null;
	private ImageView iv_reg_okpsw = null;
	/**
	 * Row containers for the logo, app labels, inputs and buttons; of these only the accept-check,
	 * accept-text and code-right rows get click listeners.
	 */
	private LinearLayout ll_reg_logo = null;
	private LinearLayout ll_reg_app_en = null;
	private LinearLayout ll_reg_app_ch = null;
	private LinearLayout ll_reg_phone = null;
	private LinearLayout ll_reg_code = null;
	private LinearLayout ll_reg_password = null;
	private LinearLayout ll_reg_okpsw = null;
	private LinearLayout ll_reg_loginbtn = null;
	private LinearLayout ll_reg_regbtn = null;
	// 用户协议勾选框布局
	private LinearLayout ll_reg_accept_check = null;
	// 用户协议文字布局
	private LinearLayout ll_reg_accept_text = null;
	// 验证码获取布局
	private LinearLayout ll_reg_code_right = null;
	// 英文app标签
	private TextView tv_reg_app_en = null;
	// 中文app标签
	private TextView tv_reg_app_ch = null;
	// 用户协议
	private TextView tv_reg_accept_protocol = null;
	// 手机输入
	private EditText et_reg_phone = null;
	// 验证码输入
	private EditText et_reg_codetext = null;
	// 密码输入
	private EditText et_reg_password = null;
	// 密码确认
	private EditText et_reg_okpsw = null;
	// 同意用户服务与隐私协议
	private CircleCheckBox cb_reg_accept_protocol = null;
	// 获取验证码Button
	private Button bt_reg_codebtn = null;
	// 登录Button
	private Button bt_reg_loginbtn = null;
	// 执行注册的btn
	private Button bt_reg_regbtn = null;
	// 输入框下方的线性布局line
	private View reg_phone_line_view = null;
	/**
	 * Underline views for the code, new-password and confirm fields, bound alongside the phone
	 * underline.
	 */
	private View reg_code_line_view = null;
	private View reg_setpsw_line_view = null;
	private View reg_okpsw_line_view = null;

	// 开始获取验证码的毫秒
	private long startGetCodeMillses = 0L;

	// 首次刷新倒计时前的延时毫秒
	private int DELAY_TIME = 10;
	// 1秒的毫秒
	private int ONE_SECOND_TIME = 1000;
	// 1分钟的秒数
	private int ONE_MINUTE_TIME = 60;

	// 启动循环显示验证码倒计时的命令
	private final int CMD_CODE_GET = 1;
	/**
	 * Gates the countdown: the handler schedules the next tick only while this is true, and the
	 * countdown's end and onDestroy both clear it so no further tick is queued.
	 */
	private boolean isShowTime = false;

	/**
	 * Order matters here: the title feature must be requested before setContentView, and dm must
	 * be filled before setFactHeight reads heightPixels.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// set content view AFTER ABOVE sequence (to avoid crash)
		this.setContentView(R.layout.register);
		// 获取屏幕密度信息
		dm = new DisplayMetrics();
		// Fills dm with the default display's metrics; setFactHeight subtracts from its pixel
		// height on the next line.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		setFactHeight();
		// 4.4透明化状态栏
		if (Build.VERSION.SDK_INT >= 19) {
			// On API 19 and later the status and navigation bars are made translucent so the
			// layout can draw beneath them.
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}

		// Every findViewById result is cast to the type declared for its field; an id whose view
		// has another type would throw ClassCastException here.
		ll_whole = (LinearLayout) findViewById(R.id.ll_whole);
		iv_reg_logo = (ImageView) findViewById(R.id.iv_reg_logo);
		iv_reg_phone = (ImageView) findViewById(R.id.iv_reg_phone);
		iv_reg_code = (ImageView) findViewById(R.id.iv_reg_code);
		iv_reg_password = (ImageView) findViewById(R.id.iv_reg_password);
		iv_reg_okpsw = (ImageView) findViewById(R.id.iv_reg_okpsw);
		ll_reg_logo = (LinearLayout) findViewById(R.id.ll_reg_logo);
		ll_reg_app_en = (LinearLayout) findViewById(R.id.ll_reg_app_en);
		ll_reg_app_ch = (LinearLayout) findViewById(R.id.ll_reg_app_ch);
		ll_reg_phone = (LinearLayout) findViewById(R.id.ll_reg_phone);
		ll_reg_code = (LinearLayout) findViewById(R.id.ll_reg_code);
		ll_reg_password = (LinearLayout) findViewById(R.id.ll_reg_password);
		ll_reg_okpsw = (LinearLayout) findViewById(R.id.ll_reg_okpsw);
		ll_reg_accept_check = (LinearLayout) findViewById(R.id.ll_reg_accept_check);
		ll_reg_accept_text = (LinearLayout) findViewById(R.id.ll_reg_accept_text);
		ll_reg_regbtn = (LinearLayout) findViewById(R.id.ll_reg_regbtn);
		ll_reg_loginbtn = (LinearLayout) findViewById(R.id.ll_reg_loginbtn);
		ll_reg_code_right = (LinearLayout) findViewById(R.id.ll_reg_code_right);
		tv_reg_accept_protocol = (TextView) findViewById(R.id.tv_reg_accept_protocol);
		et_reg_phone = (EditText) findViewById(R.id.et_reg_phone);
		et_reg_codetext = (EditText) findViewById(R.id.et_reg_codetext);
		et_reg_password = (EditText) findViewById(R.id.et_reg_password);
		et_reg_okpsw = (EditText) findViewById(R.id.et_reg_okpsw);
		cb_reg_accept_protocol = (CircleCheckBox) findViewById(R.id.cb_reg_accept_protocol);
		bt_reg_codebtn = (Button) findViewById(R.id.bt_reg_codebtn);
		bt_reg_loginbtn = (Button) findViewById(R.id.bt_reg_loginbtn);
		bt_reg_regbtn = (Button) findViewById(R.id.bt_reg_regbtn);

		reg_phone_line_view = (View) findViewById(R.id.reg_phone_line_view);
		reg_code_line_view = (View) findViewById(R.id.reg_code_line_view);
		reg_setpsw_line_view = (View) findViewById(R.id.reg_setpsw_line_view);
		reg_okpsw_line_view = (View) findViewById(R.id.reg_okpsw_line_view);

		// Listeners are attached only after all fields are bound, because the click and focus
		// handlers read and change the other views.
		setImageViewClick();

		// 焦点的监听，主要用于开启提示词
		setFocusClick();

		// 打开日志管理
		openLog();
	}

	/**
	 * Clearing isShowTime and removing every pending message on uiHandle keeps a queued countdown
	 * tick from running against a destroyed activity.
	 */
	public void onDestroy() {
		super.onDestroy();
		isShowTime = false;
		uiHandle.removeCallbacksAndMessages(null);
		closeLog();
	}

	/**
	 * Any exception from opening the log is printed and swallowed so the screen still opens.
	 */
	private void openLog() {
		try {
			LogPrinter.openPrint();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Paired with openLog from onCreate; failures are printed and ignored so teardown still
	 * finishes.
	 */
	private void closeLog() {
		try {
			LogPrinter.closePrint();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * factHeight is the display height minus whatever DisplayMetricsUtil.getUsedHeight reports for
	 * this activity; for example 1920 pixels minus 75 used gives 1845.
	 */
	private void setFactHeight() {
		DisplayMetricsUtil util = new DisplayMetricsUtil();
		this.factHeight = this.dm.heightPixels
				- util.getUsedHeight(RegisterActivity.this);
	}

	/**
	 * Each field swaps to its detailed hint and opens the keyboard on focus; on losing focus it
	 * hides the keyboard and goes back to the short hint only when the field is empty, so typed
	 * text is never covered.
	 */
	private void setFocusClick() {
		et_reg_phone.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View arg0, boolean hasFocus) {
				if (hasFocus) {
					et_reg_phone
							.setHint(getString(R.string.phone_detail_trip));

					// 弹出键盘
					InputUtil util = new InputUtil();
					util.openInputMethod(et_reg_phone,
							RegisterActivity.this);
				} else {
					// 影藏键盘
					InputUtil util = new InputUtil();
					util.hideInputMethod(et_reg_phone,
							RegisterActivity.this);

					// 判断号码是否为空，空的话显示默认词
					if (!(ValueCheck.isNotEmpty(et_reg_phone.getText()
							.toString()))) {
						et_reg_phone
								.setHint(getString(R.string.login_phone_trip));
					}
				}
			}
		});
		// The Done key moves focus from phone to code to password to confirmation; returning false
		// lets the editor's default Done handling run as well.
		et_reg_phone
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							et_reg_phone.clearFocus();
							et_reg_codetext.requestFocus();
						}
						return false;
					}
				});
		// Same hint and keyboard handling as the phone field, but the keyboard is opened through
		// openInputDelay instead of openInputMethod.
		et_reg_codetext.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View arg0, boolean hasFocus) {
				if (hasFocus) {
					et_reg_codetext
							.setHint(getString(R.string.code_detail_trip));

					// 弹出键盘
					InputUtil util = new InputUtil();
					util.openInputDelay(et_reg_codetext, RegisterActivity.this);
				} else {
					// 影藏键盘
					InputUtil util = new InputUtil();
					util.hideInputMethod(et_reg_codetext,
							RegisterActivity.this);

					// 判断验证码是否为空，空的话显示默认词
					if (!(ValueCheck.isNotEmpty(et_reg_codetext.getText()
							.toString()))) {
						et_reg_codetext.setHint(getString(R.string.reg_code_trip));
					}
				}
			}
		});
		et_reg_codetext
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							et_reg_codetext.clearFocus();
							et_reg_password.requestFocus();
						}
						return false;
					}
				});
		// Password field: detailed hint and keyboard on focus, short hint again on blur only when
		// the field is still empty.
		et_reg_password.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View arg0, boolean hasFocus) {
				if (hasFocus) {
					et_reg_password
							.setHint(getString(R.string.password_detail_trip));

					// 弹出键盘
					InputUtil util = new InputUtil();
					util.openInputDelay(et_reg_password,
							RegisterActivity.this);
				} else {
					// 影藏键盘
					InputUtil util = new InputUtil();
					util.hideInputMethod(et_reg_password,
							RegisterActivity.this);

					// 判断密码是否为空，空的话显示默认词
					if (!(ValueCheck.isNotEmpty(et_reg_password.getText()
							.toString()))) {
						et_reg_password.setHint(getString(R.string.reg_setpsw_trip));
					}
				}
			}
		});
		et_reg_password
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							et_reg_password.clearFocus();
							et_reg_okpsw.requestFocus();
						}
						return false;
					}
				});
		// The confirmation field is the last in the chain, so it has no Done listener to pass
		// focus on.
		et_reg_okpsw.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View arg0, boolean hasFocus) {
				if (hasFocus) {
					et_reg_okpsw
							.setHint(getString(R.string.okpassword_detail_trip));

					// 弹出键盘
					InputUtil util = new InputUtil();
					util.openInputDelay(et_reg_okpsw, RegisterActivity.this);
				} else {
					// 影藏键盘
					InputUtil util = new InputUtil();
					util.hideInputMethod(et_reg_okpsw, RegisterActivity.this);

					// 判断确认密码是否为空，空的话显示默认词
					if (!(ValueCheck.isNotEmpty(et_reg_okpsw.getText()
							.toString()))) {
						et_reg_okpsw.setHint(getString(R.string.reg_okpsw_trip));
					}
				}
			}
		});

		// Touching anywhere on the root layout asks it for focus, so the focused field loses focus
		// and its blur branch hides the keyboard and restores its hint; returning true consumes
		// the touch.
		ll_whole.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				ll_whole.requestFocus();
				return true;
			}
		});
	}

	/**
	 * Wires every click: switching to login, opening the protocol screen, toggling the agreement
	 * box, registering, and requesting a code from either the button or its surrounding row.
	 */
	private void setImageViewClick() {

		// Going to login finishes this activity, so Back from login does not return to the
		// half-filled form.
		bt_reg_loginbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(RegisterActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
			}
		});
		// 注册会员 && 用户协议 && 隐私权政策 下的点击
		ll_reg_accept_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The protocol screen is started with request code 1 and FLAG_ACTIVITY_CLEAR_TOP,
				// which reuses an existing instance from the back stack if there is one.
				Intent intent = new Intent();
				intent.setClass(RegisterActivity.this,
						UserProtocolActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, 1);
			}
		});

		// 接受用户协议勾选框状态改变
		ll_reg_accept_check.setOnClickListener(new View.OnClickListener() {

			// The whole row acts as the tap target and flips the circle check box's current state.
			@Override
			public void onClick(View v) {
				boolean isCheck = cb_reg_accept_protocol.isChecked();
				cb_reg_accept_protocol.setChecked(!isCheck);
			}
		});

		bt_reg_regbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button is disabled only after checkInput passes; register_http's callbacks
				// are what turn it back on.
				if (checkInput()) {
					// 注册按钮不可再点，防止连点
					bt_reg_regbtn.setEnabled(false);
					register_http();
				}
			}
		});
		// The button and the row around it run the same steps, so both are disabled together
		// before the request to stop a second code request from either one.
		bt_reg_codebtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 检查手机号，若为空或无效，则返回
				Drawable drawable = getResources().getDrawable(
						R.drawable.ico_register_alert);
				// The alert icon needs bounds before setError can draw it; the bounds are set to
				// its intrinsic size.
				drawable.setBounds(new Rect(0, 0, drawable.getIntrinsicWidth(),
						drawable.getIntrinsicHeight()));
				String phone = et_reg_phone.getText().toString();
				// An empty phone is reported before the format check, so the user sees the
				// empty-field message rather than the invalid-number one.
				if (!ValueCheck.isNotEmpty(phone)) {
					et_reg_phone.setError(getString(R.string.error_empty_phone),
							drawable);
					return;
				} else if (!ValueCheck.isMobileNO(phone)) {
					et_reg_phone.setError(
							getString(R.string.error_illegal_phone), drawable);
					return;
				}
				// 动态显示等待获取验证码
				bt_reg_codebtn.setEnabled(false);
				ll_reg_code_right.setEnabled(false);
				getCode_http();
			}
		});
		// Same phone checks and request as the code button, for taps that land on the row around
		// it.
		ll_reg_code_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 检查手机号，若为空或无效，则返回
				Drawable drawable = getResources().getDrawable(
						R.drawable.ico_register_alert);
				drawable.setBounds(new Rect(0, 0, drawable.getIntrinsicWidth(),
						drawable.getIntrinsicHeight()));
				String phone = et_reg_phone.getText().toString();
				if (!ValueCheck.isNotEmpty(phone)) {
					et_reg_phone.setError(getString(R.string.error_empty_phone),
							drawable);
					return;
				} else if (!ValueCheck.isMobileNO(phone)) {
					et_reg_phone.setError(
							getString(R.string.error_illegal_phone), drawable);
					return;
				}
				// 动态显示等待获取验证码
				bt_reg_codebtn.setEnabled(false);
				ll_reg_code_right.setEnabled(false);
				getCode_http();
			}
		});
	}

	/**
	 * Checks the fields in a fixed order (phone, code, password, confirmation, match, length) and
	 * stops at the first failure, so only one field shows an error at a time. For example, a
	 * password that passes ValueCheck with a different confirmation gets the mismatch error on the
	 * confirmation field.
	 */
	private boolean checkInput() {
		Drawable drawable = getResources().getDrawable(
				R.drawable.ico_register_alert);
		drawable.setBounds(new Rect(0, 0, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight()));
		// 检查手机号，若为空或无效，则返回
		String phone = et_reg_phone.getText().toString();
		if (!ValueCheck.isNotEmpty(phone)) {
			et_reg_phone.setError(getString(R.string.error_empty_phone),
					drawable);
			return false;
		} else if (!ValueCheck.isMobileNO(phone)) {
			et_reg_phone.setError(getString(R.string.error_illegal_phone),
					drawable);
			return false;
		}
		// 检查验证码，若为空或无效，则返回
		String code = et_reg_codetext.getText().toString();
		if (!ValueCheck.isNotEmpty(code)) {
			et_reg_codetext.setError(getString(R.string.error_empty_code),
					drawable);
			return false;
		} else if (!ValueCheck.isCode(code)) {
			et_reg_codetext.setError(getString(R.string.error_illegal_code),
					drawable);
			return false;
		}
		// The password is checked for emptiness and then for the form ValueCheck.isPassword
		// accepts, with errors shown on the password field.
		String psw = et_reg_password.getText().toString();
		if (!ValueCheck.isNotEmpty(psw)) {
			et_reg_password.setError(getString(R.string.error_empty_password),
					drawable);
			return false;
		} else if (!ValueCheck.isPassword(psw)) {
			et_reg_password.setError(getString(R.string.error_illegal_password),
					drawable);
			return false;
		}

		// The confirmation is checked the same way as the password before being compared with it,
		// so a blank confirmation gets the empty-field error rather than the mismatch error.
		String okpsw = et_reg_okpsw.getText().toString();
		if (!ValueCheck.isNotEmpty(okpsw)) {
			et_reg_okpsw.setError(getString(R.string.error_empty_password),
					drawable);
			return false;
		} else if (!ValueCheck.isPassword(okpsw)) {
			et_reg_okpsw.setError(getString(R.string.error_illegal_password),
					drawable);
			return false;
		} else if (!okpsw.equals(psw)) {
			et_reg_okpsw.setError(getString(R.string.error_unsame_password),
					drawable);
			return false;
		}

		// The 20-character cap runs after the format checks; a 21-character password that
		// ValueCheck accepts is still rejected here with psw_overload.
		if (psw.length() > 20) {
			et_reg_password.setError(getString(R.string.psw_overload), drawable);
			return false;
		} else if (okpsw.length() > 20) {
			et_reg_okpsw.setError(getString(R.string.psw_overload), drawable);
			return false;
		}
		return true;
	}

	/**
	 * Posts the phone number with req set to register as a JSON body. Every failure path turns the
	 * code button and row back on; only a code of 0 leaves them disabled and starts the countdown,
	 * which turns them on again after a minute.
	 */
	private void getCode_http() {
		// 初始化http网络
		List<NameValuePair> paris = new ArrayList<NameValuePair>();
		paris.add(new BasicNameValuePair("mobile", et_reg_phone.getText()
				.toString()));
		paris.add(new BasicNameValuePair("req", "register"));
		// The name/value pairs are turned into the JSON string by SendJsonUtil and wrapped in a
		// StringEntity; if the entity cannot be built the error is only logged and the request is
		// still sent.
		String postStr = SendJsonUtil.getJsonString(paris);
		RequestParams params = new RequestParams();
		try {
			params.setContentType("application/json");
			params.setBodyEntity(new StringEntity(postStr));
		} catch (UnsupportedEncodingException e) {
			LogPrinter.print("register_http exception:", e);
		}
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				"http://203.0.113.24/Services/UserAndValidCodeService/GetValidateCode", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						// On transport failure the user is told to tap again, and the controls are
						// turned back on so a retry is possible.
						showTripDialog("验证码请求发送失败", "请重新点击获取");
						LogPrinter.print("getCode_http send onFailure:" + msg);
						// 恢复获取验证码按钮
						bt_reg_codebtn.setEnabled(true);
						ll_reg_code_right.setEnabled(true);
					}

					@Override
					public void onSuccess(ResponseInfo<String> rspInfo) {
						LogPrinter.print("getCode_http return>>" + rspInfo.result);
						// 验证返回结果
						if (!ValueCheck.isNotEmpty(rspInfo.result)) {
							showTripDialog("验证码请求，网络返回为空", "请重新点击获取");
							LogPrinter
									.print("getCode_http send onSuccess, but response data is empty.");
							bt_reg_codebtn.setEnabled(true);
							ll_reg_code_right.setEnabled(true);
							return;
						}

						try {
							JSONTokener jsonParser = new JSONTokener(
									rspInfo.result);
							// A reply whose top-level value is not a JSON object fails this cast
							// and, like a missing code field, lands in the catch below.
							JSONObject jsonObj = (JSONObject) jsonParser
									.nextValue();
							int code = jsonObj.getInt("code");
							// 获取失败
							if (code != 0) {
								// Error 1002 reuses registerFailure, which shows the
								// already-registered dialog offering the password-recovery screen;
								// any other error shows a generic failure notice.
								int error = jsonObj.getInt("error");
								if (error == 1002) {
									registerFailure(error);
								} else {
									showTripDialog("验证码请求，网络返回为失败",
											"请重新点击获取");
								}
								LogPrinter
										.print("getCode_http send onSuccess, but response error.");
								bt_reg_codebtn.setEnabled(true);
								ll_reg_code_right.setEnabled(true);
							} else {
								// code = 0
								DialogTrip2Text dialog = new DialogTrip2Text(
										RegisterActivity.this, "验证码已发送",
										"请注意查收短信");
								dialog.setCanceledOnTouchOutside(true);
								dialog.show();

								// 开始显示计时器
								startGetCodeMillses = System
										.currentTimeMillis();
								isShowTime = true;
								uiHandle.sendEmptyMessageDelayed(CMD_CODE_GET,
										DELAY_TIME);
							}

						} catch (Exception e) {
							showTripDialog("验证码请求，网络返回异常", "请重新点击获取");
							LogPrinter.print(
									"getCode_http send onSuccess, return json is error.",
									e);
							bt_reg_codebtn.setEnabled(true);
							ll_reg_code_right.setEnabled(true);
						}
					}
				});
	}

	/**
	 * Posts the phone, the code and the value MD5.GetMD5 returns for the password as JSON. The
	 * register button is turned back on in every callback path, before the reply is checked.
	 */
	private void register_http() {
		// 初始化http网络
		List<NameValuePair> paris = new ArrayList<NameValuePair>();
		paris.add(new BasicNameValuePair("mobile", et_reg_phone.getText()
				.toString()));
		paris.add(new BasicNameValuePair("code", et_reg_codetext.getText()
				.toString()));
		// The password is sent as the MD5.GetMD5 result, not the raw field text; saveUserInfo
		// later stores the raw text under psw.
		paris.add(new BasicNameValuePair("psw", MD5.GetMD5(et_reg_password
				.getText().toString())));
		String postStr = SendJsonUtil.getJsonString(paris);
		RequestParams params = new RequestParams();
		try {
			params.setContentType("application/json");
			params.setBodyEntity(new StringEntity(postStr));
		} catch (UnsupportedEncodingException e) {
			LogPrinter.print("register_http exception:", e);
		}
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				"http://203.0.113.24/Services/UserAndValidCodeService/Register", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						showTripDialog("网络异常，连接失败", "请重新注册");
						LogPrinter.print("register_http send onFailure:" + msg);
						// Transport failure only informs the user and re-enables the button; the
						// form keeps its contents.
						bt_reg_regbtn.setEnabled(true);
					}

					@Override
					public void onSuccess(ResponseInfo<String> rspInfo) {
						// 返回内容含有sessionId，不写入日志
						LogPrinter.print("register_http return received");
						// 可再次点击
						bt_reg_regbtn.setEnabled(true);
						// 验证返回结果
						if (!ValueCheck.isNotEmpty(rspInfo.result)) {
							showTripDialog("网络返回为空", "请重新注册");
							LogPrinter
									.print("register_http send onSuccess, but response data is empty.");
							return;
						}

						try {
							JSONTokener jsonParser = new JSONTokener(
									rspInfo.result);
							JSONObject jsonObj = (JSONObject) jsonParser
									.nextValue();
							// Code 0 means success; any other code reads error and hands it to
							// registerFailure, and a missing error field falls into the outer
							// catch.
							int code = jsonObj.getInt("code");
							// 注册成功
							if (code == 0) {
								// 保存信息到SharedPreferences
								try {
									// A missing result or sessionId is caught here so
									// registerSuccess still runs; in that case nothing is saved to
									// SharedPreferences.
									JSONObject jsonRes = jsonObj
											.getJSONObject("result");
									String sessionId = jsonRes
											.getString("sessionId");
									// 保存用户信息到手机SharedPreferences
									saveUserInfo(sessionId);
									LogPrinter
											.print("login_http sessonid saved");
								} catch (Exception e) {
								}
								registerSuccess();
							} else {
								int error = jsonObj.getInt("error");
								registerFailure(error);
							}
						} catch (Exception e) {
							showTripDialog("网络返回异常", "请重新注册");
							LogPrinter
									.print("register_http send onSuccess, return json is error.",
											e);
						}
					}
				});
	}

	/**
	 * Writes to the private preferences file uuid: the session id, the phone and password as
	 * typed, autologin off, and append_ismeuser on. It reads the fields at reply time, so edits
	 * made while the request was pending are what get stored.
	 */
	private void saveUserInfo(String sessionId) {
		SharedPreferences UUIDsharedPreferences = getSharedPreferences(
				"uuid", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = UUIDsharedPreferences.edit();
		// 保存SessionId信息
		editor.putString("sessionid", sessionId);
		// 保存手机
		editor.putString("phone", et_reg_phone.getText().toString());
		// 保存自动登陆
		editor.putBoolean("autologin", false);
		// 保存密码
		editor.putString("psw", et_reg_password.getText().toString());
		// 新账号看自己的报告
		editor.putBoolean("append_ismeuser", true);

		// commit writes synchronously on the calling thread before the success dialog is built.
		editor.commit();
	}

	/**
	 * 显示提示弹窗
	 */
	private void showTripDialog(String state, String describe) {
		// Builds a notice dialog with the alert icon; it can be dismissed by tapping outside and
		// leaves the screen and its buttons as they are.
		DialogNotify dialog = new DialogNotify(this, state, describe,
				R.drawable.ico_register_alert);
		// 点击外部取消
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	// 注册成功
	private void registerSuccess() {
		// Right button ("马上") opens UserAddDevActivity with jumpind set to 1; left button ("稍后")
		// opens MainActivity. Both finish this activity, but dismissing by tapping outside leaves
		// the user on the form.
		final Dialog2Button dialog = new Dialog2Button(this, "稍后", "马上",
				"创建成功！\n是否现在添加心晓健康管家？");
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		dialog.addClickListener(new Button2ClickListener() {
			// 马上
			@Override
			public void doRight() {
				dialog.cancel();
				Intent intent = new Intent();
				intent.setClass(RegisterActivity.this, UserAddDevActivity.class);
				intent.putExtra("jumpind", 1);
				startActivity(intent);
				finish();
			}

			// 稍后
			@Override
			public void doLeft() {
				dialog.cancel();
				Intent intent = new Intent();
				intent.setClass(RegisterActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}

	/**
	 * Chooses the message from the server error: 1002 offers the forgot-password screen, 1001 asks
	 * for a new code, and any other value shows an unknown-error notice. getCode_http calls it
	 * only for 1002.
	 */
	private void registerFailure(int error) {
		if (error == 1002) {
			final Dialog2Button dialog = new Dialog2Button(this, "否", "是",
					"该手机号已注册\n是否忘记密码？");
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
			dialog.addClickListener(new Button2ClickListener() {
				// 是
				@Override
				public void doRight() {
					// Accepting finishes this activity after starting ForgetPasswordActivity;
					// declining only closes the dialog and keeps the form.
					dialog.cancel();
					Intent intent = new Intent();
					intent.setClass(RegisterActivity.this,
							ForgetPasswordActivity.class);
					startActivity(intent);
					finish();
				}

				// 否
				@Override
				public void doLeft() {
					dialog.cancel();
				}
			});
		} else if (error == 1001) {
			showTripDialog("验证码输入错误", "请重新获取验证码");
		} else {
			showTripDialog("未知错误", "请重新注册");
		}
	}

	/**
	 * 获取验证码按钮显示倒计时
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("HandlerLeak")
	private Handler uiHandle = new Handler() {
		// Each tick works out whole seconds since startGetCodeMillses and shows what is left of
		// 60. For example 25,400 ms elapsed gives curDiv 25 and the label 35秒; once 60,000 ms have
		// passed, curDiv reaches 60 and the controls are turned back on.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CMD_CODE_GET:
				long curMisec = System.currentTimeMillis();
				// Elapsed time is measured from the stored start instead of counting ticks, so
				// delayed messages do not slow the countdown; integer division drops the
				// part-second.
				int curDiv = (int) ((curMisec - startGetCodeMillses) / ONE_SECOND_TIME);

				if (curDiv < ONE_MINUTE_TIME) {
					int remainder = ONE_MINUTE_TIME - curDiv;
					bt_reg_codebtn.setText(String.valueOf(remainder) + "秒");

					// The next tick is queued one second later only while isShowTime is true, so
					// clearing the flag in onDestroy or at the end stops the loop.
					if (isShowTime) {
						// 隔一秒再刷新一次
						uiHandle.sendEmptyMessageDelayed(CMD_CODE_GET,
								ONE_SECOND_TIME);
					}

				} else if (curDiv >= ONE_MINUTE_TIME) {
					// When time runs out, clearing isShowTime and resetting the label finish the
					// countdown, and the button and row take requests again.
					isShowTime = false;
					// 计时结束，恢复按钮
					bt_reg_codebtn.setText("获取验证码");
					bt_reg_codebtn.setEnabled(true);

					ll_reg_code_right.setEnabled(true);
				}
				break;
			default:
				break;
			}

		}
	};
}
