/*
 * Runs the login screen. It checks the typed mobile number and password, then posts them with a
 * device UUID to a login service; the password is sent through MD5.GetMD5. On success it stores
 * the session and credentials in the "uuid" SharedPreferences. After that, messages on uiHandle
 * drive the next steps in order: query the bound device, query that device's info status if a MAC
 * came back, then switch to MainActivity. A failure at any of these steps skips straight to the
 * switch. The myMac and isDupLogin fields carry state between the steps, and an auto-login posted
 * from onCreate reuses the same preference values to log in without the button.
 */
package com.ralvaria.xinxiao.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ralvaria.xinxiao.MainActivity;
import com.ralvaria.xinxiao.R;
import com.ralvaria.xinxiao.dialog.DialogNotify;
import com.ralvaria.xinxiao.user.UserSettingActivity;
import com.ralvaria.xinxiao.util.DeviceUuidFactory;
import com.ralvaria.xinxiao.util.DisplayMetricsUtil;
import com.ralvaria.xinxiao.util.InputUtil;
import com.ralvaria.xinxiao.util.LocalShareInfo;
import com.ralvaria.xinxiao.util.LogPrinter;
import com.ralvaria.xinxiao.util.MD5;
import com.ralvaria.xinxiao.util.SendJsonUtil;
import com.ralvaria.xinxiao.util.ValueCheck;
import com.ralvaria.xinxiao.view.CircleCheckBox;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class LoginActivity extends Activity {


	// 对话框
	private DialogNotify dialog;
	/**
	 * Filled in onCreate with the default display's metrics; setFactHeight reads its heightPixels.
	 */
	private DisplayMetrics dm = null;
	/**
	 * Screen height minus the height DisplayMetricsUtil reports as used, computed once in
	 * onCreate.
	 */
	private int factHeight = 0;

	// 控件
	private LinearLayout ll_whole = null;
	private ImageView iv_login_logo = null;
	private ImageView iv_login_phone = null;
	private ImageView iv_login_password = null;
	private LinearLayout ll_login_logo = null;
	private LinearLayout ll_login_app_en = null;
	private LinearLayout ll_login_app_ch = null;
	private LinearLayout ll_login_phone = null;
	private LinearLayout ll_login_password = null;
	private LinearLayout ll_login_auto_forget = null;
	private LinearLayout ll_login_autologin = null;
	private LinearLayout ll_login_forget = null;
	private LinearLayout ll_login_loginbtn = null;
	private LinearLayout ll_login_regbtn = null;
	private TextView tv_login_app_en = null;
	private TextView tv_login_app_ch = null;
	private TextView tv_login_forget = null;
	private TextView tv_login_autologin = null;
	private EditText et_login_phone = null;
	private EditText et_login_password = null;
	private CircleCheckBox cb_login_autologin = null;
	private Button bt_login_loginbtn = null;
	private Button bt_login_regbtn = null;
	private View phone_line_view=null;
	private View password_line_view=null;
	
	// 返回键按下标识
	private boolean isBackPress = false;

	// 退出提示
	private Toast toast = null;

	// CMD
	private final int CMD_CHECK_AUTO_LOGIN = 1;
	/**
	 * Each CMD value is a msg.what code for uiHandle, and every send in this class posts it with a
	 * 10 ms delay.
	 */
	private final int CMD_GET_DEVICE = 2; 
	private final int CMD_GET_INFOTXT = 3;
	private final int CMD_CHG_MAIN = 4;	
	/**
	 * Set from the "mac" of the first entry in the device query result, upper-cased. A null or
	 * empty value means no bound device, so the info query is skipped and the flow goes straight
	 * to the main screen.
	 */
	private String myMac = null;
	/**
	 * Set from the "error" field of a successful login response and read by change2Main to decide
	 * whether a notice dialog comes before the switch.
	 */
	private boolean isDupLogin = false; // 是否重复登陆 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView, which Android requires. The
		// display metrics are read before setFactHeight because it subtracts from dm.heightPixels.
		// Auto-login is posted through uiHandle rather than called directly, so it runs after
		// onCreate has returned.
		super.onCreate(savedInstanceState);

		// 被显示标志
		UserSettingActivity.isShowLoginActivity = true;
		
		// 去掉标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 设置布局
		this.setContentView(R.layout.login);

		// 获取屏幕大小
		dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Depends on dm having just been filled by getMetrics.
		setFactHeight();

		// 处理跨平台沉浸效果
		if (Build.VERSION.SDK_INT >= 19) {
			// 透明状态栏
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			// 透明导航栏
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}

		// 获取控件
		ll_whole = (LinearLayout) this.findViewById(R.id.ll_whole);
		// Each lookup relies on the id existing in the login layout; a missing id gives null, and
		// the listener setup below would fail on it.
		iv_login_logo = (ImageView) this.findViewById(R.id.iv_login_logo);
		iv_login_phone = (ImageView) this.findViewById(R.id.iv_login_phone);
		iv_login_password = (ImageView) this
				.findViewById(R.id.iv_login_password);
		ll_login_logo = (LinearLayout) this.findViewById(R.id.ll_login_logo);
		ll_login_app_en = (LinearLayout) this
				.findViewById(R.id.ll_login_app_en);
		ll_login_app_ch = (LinearLayout) this
				.findViewById(R.id.ll_login_app_ch);
		ll_login_phone = (LinearLayout) this.findViewById(R.id.ll_login_phone);
		ll_login_password = (LinearLayout) this
				.findViewById(R.id.ll_login_password);
		ll_login_auto_forget = (LinearLayout) this
				.findViewById(R.id.ll_login_auto_forget);
		ll_login_loginbtn = (LinearLayout) this
				.findViewById(R.id.ll_login_loginbtn);
		ll_login_regbtn = (LinearLayout) this
				.findViewById(R.id.ll_login_regbtn);
		ll_login_autologin = (LinearLayout) this
				.findViewById(R.id.ll_login_autologin);
		ll_login_forget = (LinearLayout) this
				.findViewById(R.id.ll_login_forget);
		tv_login_forget = (TextView) this.findViewById(R.id.tv_login_forget);
		tv_login_autologin = (TextView) this
				.findViewById(R.id.tv_login_autologin);
		et_login_phone = (EditText) this.findViewById(R.id.et_login_phone);
		et_login_password = (EditText) this
				.findViewById(R.id.et_login_password);
		cb_login_autologin = (CircleCheckBox) this
				.findViewById(R.id.cb_login_autologin);
		bt_login_loginbtn = (Button) this.findViewById(R.id.bt_login_loginbtn);
		bt_login_regbtn = (Button) this.findViewById(R.id.bt_login_regbtn);
		phone_line_view=(View)findViewById(R.id.phone_line_view);
		password_line_view=(View)findViewById(R.id.password_line_view);

		// 图片按钮点击
		setImageViewClick();

		// 焦点处理
		setFocusClick();

		// 打开LOG
		openLog();

		// 自动登录
		uiHandle.sendEmptyMessageDelayed(CMD_CHECK_AUTO_LOGIN, 10);
	}
	@Override  
	protected void onNewIntent(Intent intent) {  
	    super.onNewIntent(intent);  
	    // When an existing instance receives a new intent, storing it lets onResume read the
	    // extras of that intent instead of the original launch intent.
	    setIntent(intent);  
	}  
	@Override
	public void onResume() {
		super.onResume();

		// 返回键标志
		isBackPress = false;
		// 被显示标志
		UserSettingActivity.isShowLoginActivity = true;
		boolean fromOtherLogined = getIntent().getBooleanExtra("fromOtherLogined", false);
		if (fromOtherLogined) {
			// The extra is removed so the signed-in-elsewhere dialog shows once, not on every
			// later resume of the same intent.
			getIntent().removeExtra("fromOtherLogined");
			showTripDialog("账号已在其它设备登录，请重新登录！",null);
		} 
	}
	@Override  
	protected void onStop() {  
	    // Clears the visibility flag that onCreate and onResume set, so the flag is true only
	    // between resume and stop.
	    super.onStop();
	 // 被显示标志
  		UserSettingActivity.isShowLoginActivity = false;
	}  
	@Override
	public void onDestroy() {
		// Pairs with openLog in onCreate.
		super.onDestroy();

		// 关闭LOG
		closeLog();
	}

	/**
	 * The handler is created on the main thread, so handleMessage runs there. Network callbacks
	 * hand each next step back through it: CMD_CHECK_AUTO_LOGIN, then login, then CMD_GET_DEVICE,
	 * then CMD_GET_INFOTXT when a MAC exists, and finally CMD_CHG_MAIN.
	 */
	@SuppressLint("HandlerLeak")
	private Handler uiHandle = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CMD_CHECK_AUTO_LOGIN:
				// 自动登录
				doAutoLogin();
				break;
			case CMD_GET_DEVICE:
				// 查询设备id
				getDevice_http();
				break;
				case CMD_GET_INFOTXT:
					getInfoTxt_http();
					break;
			case CMD_CHG_MAIN:
				// 切换到主界面
				change2Main();
				break;
			}
		}
	};
	
	/**
	 * Exceptions from LogPrinter are swallowed, so a logging failure cannot stop onCreate.
	 */
	private void openLog() {
		try {
			LogPrinter.openPrint();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void closeLog() {
		try {
			LogPrinter.closePrint();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the values saveUserInfo wrote. A stored phone is always restored, but the password is
	 * restored only when "autologin" is true; otherwise it is cleared. When auto-login is on,
	 * login_http runs directly, without checkInput, and the button stays disabled until a login
	 * callback enables it again. Example: autologin false with a stored phone fills only the phone
	 * field and sends nothing.
	 */
	private void doAutoLogin() {
		SharedPreferences share = getSharedPreferences("uuid",
				Activity.MODE_PRIVATE);
		boolean isAuto = share.getBoolean("autologin", false);
		String phone = share.getString("phone", null);
		String psw = share.getString("psw", null);
		if (phone != null) {
			et_login_phone.setText(phone);
		}
		if (isAuto) {
			cb_login_autologin.setChecked(true);
			et_login_password.setText(psw);
		} else {
			cb_login_autologin.setChecked(false);
			et_login_password.setText("");
		}
		// 如果自动登录，则立即进行登录
		if (isAuto) {
			bt_login_loginbtn.setEnabled(false);
			login_http();
		}
	}
	
	private void setFactHeight() {
		DisplayMetricsUtil util = new DisplayMetricsUtil();
		// Example: heightPixels 1920 and a used height of 75 give factHeight 1845.
		factHeight = dm.heightPixels - util.getUsedHeight(this);
	}

	// 焦点监听
	@SuppressLint("ClickableViewAccessibility")
	private void setFocusClick() {
		// 电话
		et_login_phone
				.setOnFocusChangeListener(new OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						// false表示失去焦点
						if (hasFocus) {
							// While focused the field shows the detailed hint. On blur the short
							// hint comes back only if the field is empty, and the keyboard is
							// hidden.
							et_login_phone
									.setHint(getString(R.string.phone_detail_trip));
							InputUtil util = new InputUtil();
							util.openInputMethod(et_login_phone,LoginActivity.this);
						} else {
							InputUtil util = new InputUtil();
							util.hideInputMethod(et_login_phone,LoginActivity.this);
							if (!ValueCheck.isNotEmpty(et_login_phone
									.getText().toString())) {
								et_login_phone
										.setHint(getString(R.string.login_phone_trip));
							}
						}
					}
				});
		// 电话同情况（键盘）
		et_login_phone
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// An editor action id of 6 moves focus from phone to password. Returning
						// false leaves the default handling of the action in place.
						if (actionId == 6) {
							et_login_phone.clearFocus();
							et_login_password.requestFocus();
						}
						return false;
					}
				});
		// 密码
		et_login_password
				.setOnFocusChangeListener(new OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						// false表示失去焦点
						if (hasFocus) {
							et_login_password
									.setHint(getString(R.string.password_detail_trip));
							InputUtil util = new InputUtil();
							// The password field opens the keyboard through openInputDelay,
							// whereas the phone field uses openInputMethod.
							util.openInputDelay(et_login_password,LoginActivity.this);
						} else {
							InputUtil util = new InputUtil();
							util.hideInputMethod(et_login_password,LoginActivity.this);
							if (!ValueCheck.isNotEmpty(et_login_password
									.getText().toString())) {
								et_login_password
										.setHint(getString(R.string.login_password_trip));
							}
						}
					}
				});

		// 全局点击事件
		ll_whole.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent ev) {
				// Asking for focus on the root layout makes an edit field that loses focus run its
				// blur branch, which hides the keyboard. Returning true consumes every touch on
				// the background.
				ll_whole.requestFocus();
				return true;
			}
		});
	}

	private void setImageViewClick() {

		// 登录按钮
		bt_login_loginbtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (checkInput()) {
					// The button is disabled before the request so repeated taps cannot send
					// duplicate logins; both login_http callbacks enable it again.
					bt_login_loginbtn.setEnabled(false);
					login_http();
				}
			}
		});
		
		// 注册按钮
		bt_login_regbtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, RegisterActivity.class);
				LoginActivity.this.startActivity(intent);
				// Finishing here removes the login screen from the back stack;
				// ForgetPasswordActivity below does the same.
				LoginActivity.this.finish();
			}
		});

		// 忘记密码按钮
		ll_login_forget.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this,
						ForgetPasswordActivity.class);
				LoginActivity.this.startActivity(intent);
				LoginActivity.this.finish();
			}
		});

		// 自动登录和复选框
		ll_login_autologin.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				boolean isCheck = cb_login_autologin.isChecked();
				// Tapping anywhere on the auto-login row toggles the checkbox, not only the box
				// itself.
				cb_login_autologin.setChecked(!isCheck);
			}
		});

	}

	/**
	 * 检测手机号和密码输入的正确性
	 * 
	 * @return 如果全部正确返回true
	 */
	private boolean checkInput() {
		// The checks run in a fixed order and stop at the first failure, setting the error on that
		// field only. The phone must be non-empty and pass isMobileNO; the password must be
		// non-empty, pass isPassword and be at most 20 characters. Example: a 21-character
		// password that passes isPassword gets psw_overload.
		boolean result = false;

		Drawable drawable = getResources().getDrawable(
				R.drawable.ico_register_alert);
		// The icon needs bounds set because setError with a drawable draws it using its existing
		// bounds; the intrinsic size is used.
		drawable.setBounds(new Rect(0, 0, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight()));

		// 检查手机号码
		String phone = et_login_phone.getText().toString();
		if (!ValueCheck.isNotEmpty(phone)) {
			et_login_phone.setError(getString(R.string.error_empty_phone),
					drawable);
			return result;
		} else if (!ValueCheck.isMobileNO(phone)) {
			et_login_phone.setError(getString(R.string.error_illegal_phone),
					drawable);
			return result;
		} else {
			// 检测密码
			String psw = et_login_password.getText().toString();
			if (!ValueCheck.isNotEmpty(psw)) {
				et_login_password.setError(
						getString(R.string.error_empty_password), drawable);
				return result;
			} else if (!ValueCheck.isPassword(psw)) {
				et_login_password.setError(
						getString(R.string.error_illegal_password), drawable);
				return result;
			} else if (psw.length() > 20) {
				et_login_password.setError(getString(R.string.psw_overload),
						drawable);
				return result;
			} else {
				return true;
			}
		}
	}

	// 登录服务
	private void login_http() {
		
		// If the UUID factory throws, uuid stays "" and the login is still sent.
		String uuid = "";
		try {
			DeviceUuidFactory uuidFactory = new DeviceUuidFactory(this);
			uuid = uuidFactory.getDeviceUuid();
		} catch (Exception ee) {
			ee.printStackTrace();
		}

		// 组织Json字符串
		List<NameValuePair> paris = new ArrayList<NameValuePair>();
		paris.add(new BasicNameValuePair("mobile", et_login_phone.getText()
				.toString()));
		// Only the hashed password goes in the request, while saveUserInfo keeps the typed text in
		// preferences for auto-login.
		paris.add(new BasicNameValuePair("psw", MD5.GetMD5(et_login_password
				.getText().toString())));
		paris.add(new BasicNameValuePair("uuid", uuid));
		String postStr = SendJsonUtil.getJsonString(paris);

		// 组织Http参数
		RequestParams params = new RequestParams();
		try {
			params.setContentType("application/json");
			StringEntity uEntity = new StringEntity(postStr);
			params.setBodyEntity(uEntity);
		} catch (UnsupportedEncodingException e) {
			// If the entity cannot be built, the request still goes out, just without a body
			// entity.
			LogPrinter.print("login_http exception:", e);
		}

		// 发送数据
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,"http://203.0.113.24/Services/UserAndValidCodeService/LoginExt", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						showTripDialog("网络连接失败，请重试", null);
						LogPrinter.print("login_http send onFailure:" + msg);
						// Both callbacks re-enable the login button, so a failed request leaves it
						// usable.
						bt_login_loginbtn.setEnabled(true);
					}

					@Override
					public void onSuccess(ResponseInfo<String> rspInfo) {
						LogPrinter.print("login_http return>>" + rspInfo.result);
						bt_login_loginbtn.setEnabled(true);
						if (!ValueCheck.isNotEmpty(rspInfo.result)) {
							showTripDialog("网络连接失败，请重试", null);
							LogPrinter
									.print("login_http send onSuccess, but response data is empty.");
						} else {
							try {
								JSONTokener jsonParser = new JSONTokener(
										rspInfo.result);
								JSONObject jsonObj = (JSONObject) jsonParser
										.nextValue();
								// A missing "code" throws into the outer catch. "error" is
								// optional and stays 0 when it is absent.
								int code = jsonObj.getInt("code");
								// 存错误信息 
								int error = 0;
								try {
									error = jsonObj.getInt("error");
								} catch (Exception e) {
								}

								// On code 0 the flow always moves on to the device query, even
								// when the result object or sessionId is missing. In that case the
								// inner catch skips saveUserInfo silently.
								if (code == 0) {
									try {
										JSONObject sesObj = jsonObj.getJSONObject("result");
										String sessionId = sesObj.getString("sessionId");
										String mobile = "";
										String nick = "";
										try {
											// "mobile" and "nick" are optional. If "nick" alone is
											// missing, mobile keeps the value just read and nick
											// stays "".
											mobile = sesObj.getString("mobile");
											nick = sesObj.getString("nick");
										} catch (Exception ex) {
											Log.i("LoginActivity","login Exception=" + ex.getMessage());
											ex.printStackTrace();
										}
										// 存储session至Config
										saveUserInfo(sessionId, mobile, nick);
										LogPrinter
												.print("login_http sessonid saved");
									} catch (Exception e) {
										
									}
									// 处理error信息
									 if (error == 2010) { 
										 // The value 2010 makes change2Main show the
										 // signed-in-elsewhere notice before it opens the main
										 // screen.
										 isDupLogin = true; 
									 } else { 
										 isDupLogin = false; 
									 }

									// 根据Session获取绑定设备信息
									uiHandle.sendEmptyMessageDelayed(CMD_GET_DEVICE, 10);
								} else { 
									if (error == 1004) { // wrong psw
										// These error dialogs are local and are not stored in the
										// dialog field, so showTripDialog does not cancel them.
										final DialogNotify dialog = new DialogNotify(
												LoginActivity.this, "用户名或密码错误",
												"请重新输入",
												R.drawable.ico_register_alert);
										dialog.setCanceledOnTouchOutside(true);
										dialog.show();
									} else if (error == 1005) { // user not found
										final DialogNotify dialog = new DialogNotify(
												LoginActivity.this, "用户不存在",
												"请重新输入",
												R.drawable.ico_register_alert);
										dialog.setCanceledOnTouchOutside(true);
										dialog.show();
									} else { // other
										final DialogNotify dialog = new DialogNotify(
												LoginActivity.this, "未知错误",
												"请重新提交",
												R.drawable.ico_bomb_alert);
										dialog.setCanceledOnTouchOutside(true);
										dialog.show();
									}
								}// correct result
							} catch (Exception e) {
								// Reached when the body is not a JSON object (the cast fails) or
								// lacks "code"; it is reported to the user as a network failure.
								showTripDialog("网络连接失败，请重试", null);
								LogPrinter
										.print("login_http send onSuccess, return json is error.",
												e);
							}
						}// http correct
					}// onSuccess
				});

	}

	private void getDevice_http() {
		
		// The session saved at login is sent as a "sessionId" header; the body is an empty JSON
		// object.
		String sessionId = LocalShareInfo.getSessionId(this);
			// 组织Http参数
			RequestParams params = new RequestParams();
			params.setHeader("sessionId", sessionId);
			params.setContentType("application/json");
			StringEntity uEntity;
			try {
				uEntity = new StringEntity("{}");
				params.setBodyEntity(uEntity);
			} catch (UnsupportedEncodingException e) {
				LogPrinter.print("getDevice_http exception:", e);
			}

			// 发送数据
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST,"http://203.0.113.24/Services/BoxBindCodeInterfaceService/UserBoxQuery", params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException error, String msg) {
							LogPrinter
									.print("getDevice_http send onFailure:" + msg);
							// A failed device query still lets the user into the main screen.
							uiHandle.sendEmptyMessageDelayed(CMD_CHG_MAIN, 10);
						}

						@Override
						public void onSuccess(ResponseInfo<String> rspInfo) {
							LogPrinter.print("getDevice_http return>>"
									+ rspInfo.result);
							if (!ValueCheck.isNotEmpty(rspInfo.result)) {
								LogPrinter
										.print("getDevice_http send onSuccess, but response data is empty.");
								uiHandle.sendEmptyMessageDelayed(CMD_CHG_MAIN, 10);
							} else {
								try {
									JSONTokener jsonParser = new JSONTokener(
											rspInfo.result);
									JSONObject jsonObj = (JSONObject) jsonParser
											.nextValue();
									int code = jsonObj.getInt("code");
									if (code == 0) {
										parseQueryBindDevice(rspInfo.result);
										// A MAC was found only if parseQueryBindDevice set myMac
										// to a non-empty value; that decides whether the info
										// query runs.
										if (myMac == null || myMac.equals("")) {
											uiHandle.sendEmptyMessageDelayed(
													CMD_CHG_MAIN, 10);
										} else {
											uiHandle.sendEmptyMessageDelayed(
													CMD_GET_INFOTXT, 10);
										}
									} else {
										LogPrinter
												.print("getDevice_http return error data.");
										uiHandle.sendEmptyMessageDelayed(
												CMD_CHG_MAIN, 10);
									}
								} catch (Exception e) {
									LogPrinter
											.print("getDevice_http send onSuccess, return json is error.",
													e);
									uiHandle.sendEmptyMessageDelayed(CMD_CHG_MAIN,
											10);
								}
							}// http correct
						}// on success
					});
	}

	// 解析设备查询json
	private void parseQueryBindDevice(String jsonStr) {
		try {
			// 解析Json处理
			JSONTokener jsonParser = new JSONTokener(jsonStr);
			JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
			JSONArray jsonArray1 = jsonObj.getJSONArray("result");
			// Only the first result entry is read. An empty or missing array throws into the catch
			// below and leaves myMac unchanged.
			JSONObject jsonObj2 = jsonArray1.getJSONObject(0);
			// 获取所有的数据成员
			myMac = jsonObj2.getString("mac").toUpperCase();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void getInfoTxt_http() {
		String sessionId = LocalShareInfo.getSessionId(this);
		// 组织Http参数
		RequestParams params = new RequestParams();
		params.setHeader("sessionId", sessionId);
		params.setContentType("application/json");
		
		try {
			// myMac is non-null here because getDevice_http posts CMD_GET_INFOTXT only when it is
			// non-empty. The MAC is placed into the JSON text as is.
			String postStr = "{\"mac\":\"" + myMac.toUpperCase() + "\"}";
			System.out.println(postStr);

			StringEntity uEntity = new StringEntity(postStr);
			params.setBodyEntity(uEntity);
		} catch (UnsupportedEncodingException e) {
			LogPrinter.print("getInfoTxt_http exception:", e);
		}

		// 发送数据
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.24/Services/BoxBindCodeInterfaceServiceV1/QueryBoxInfoValidStatus", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						uiHandle.sendEmptyMessageDelayed(CMD_CHG_MAIN, 10);
						LogPrinter
								.print("getInfoTxt_http send onFailure:" + msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> rspInfo) {
						LogPrinter.print("getInfoTxt_http return>>"
								+ rspInfo.result);
						try {
							JSONTokener jsonParser = new JSONTokener(
									rspInfo.result);
							JSONObject jsonObj = (JSONObject) jsonParser
									.nextValue();
							int code = jsonObj.getInt("code");
							if (code == 0) {
								// 获取数据
								int infotxt = jsonObj.getInt("result");
								// Only a result of 1 is stored. saveUserInfo already reset
								// "infotxt" to 0 at login, so any other value leaves it at 0.
								if (infotxt == 1) {
									// 存储infotxt至Config
									saveInfoTxtValue(infotxt);
								}
								// Every branch of this callback, success, error code, parse
								// failure or network failure, ends by posting CMD_CHG_MAIN.
								uiHandle.sendEmptyMessageDelayed(CMD_CHG_MAIN, 10);
							} else {
								uiHandle.sendEmptyMessageDelayed(CMD_CHG_MAIN, 10);
								LogPrinter.print("getInfoTxt_http return error:"
										+ rspInfo.result);
							}
						} catch (Exception e) {
							uiHandle.sendEmptyMessageDelayed(CMD_CHG_MAIN, 10);
							LogPrinter
									.print("getInfoTxt_http send onSuccess, return json is error.",
											e);
						}
					}
				});
	}
	
	private void change2Main() {

		// For a duplicate login the main screen opens only when the notice dialog is dismissed,
		// including by a touch outside it. Otherwise it opens at once.
		if (isDupLogin) {
			DialogNotify dialog = new DialogNotify(this, "用户已登录",
					"您的帐号已在其他设备登录过，上次登录将自动过期！",
					R.drawable.ico_register_alert);
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
			dialog.setOnDismissListener(new OnDismissListener() {
				public void onDismiss(DialogInterface dialogInterface) {
					Intent intent = new Intent();
					intent.setClass(LoginActivity.this, MainActivity.class);
					startActivity(intent);
					finish();
				}
			});
		} else {
			Intent intent = new Intent();
			intent.setClass(LoginActivity.this, MainActivity.class);
			startActivity(intent);
			finish();
		}
	}


	// 存储用户信息
	private void saveUserInfo(final String sessionId, final String mobile,
			final String nickName) {
		// Everything goes into the "uuid" preferences, which doAutoLogin reads on the next start.
		// The phone, password and checkbox come from the current fields, not from the server
		// response.
		SharedPreferences UUIDsharedPreferences = getSharedPreferences("uuid",
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = UUIDsharedPreferences.edit();
		editor.putString("sessionid", sessionId);
		editor.putString("phone", et_login_phone.getText().toString());
		editor.putBoolean("autologin", cb_login_autologin.isChecked());
		editor.putString("psw", et_login_password.getText().toString());

		// Each login resets "infotxt" to 0 and both show flags to 1; getInfoTxt_http may later set
		// "infotxt" to 1.
		editor.putInt("infotxt", 0);
		editor.putInt("devinfotxtshow", 1);
		editor.putInt("moninfotxtshow", 1);
		
		//是添加本尊还是亲友
		editor.putBoolean("append_ismeuser", 
				(mobile.equals("") || mobile.equals(et_login_phone.getText().toString().trim())) );
		
		//亲友资料
		editor.putString("append_firend_mobile", mobile);
		editor.putString("append_firend_nikename", nickName);

		// commit writes synchronously, so the session is stored before the device query reads it
		// back through LocalShareInfo.
		editor.commit();
	}

	private void saveInfoTxtValue(int value) {
		SharedPreferences UUIDsharedPreferences = getSharedPreferences("uuid",
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = UUIDsharedPreferences.edit();
		editor.putInt("infotxt", value);
		editor.commit();
	}
	
	// 对话框
	private void showTripDialog(String title1, String title2) {
		// Keeps a single tracked dialog: one still showing is cancelled before the new one
		// replaces it.
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.cancel();
			}
			dialog = null;
		}
		dialog = new DialogNotify(this, title1, title2,
				R.drawable.ico_register_alert);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// The first back press arms isBackPress and shows a toast. A second press within about one
		// second finishes, closes the log and ends the process.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			System.out.println("按下了back键   onKeyDown()");
			// 如果按过一次则退出
			if (isBackPress) {
				finish();
				LogPrinter.closePrint();
				// System.exit ends the whole process, not only this activity.
				System.exit(0);
				return result;
			} else {
				isBackPress = true;
				toast = Toast.makeText(LoginActivity.this,"再按一次退出程序。", Toast.LENGTH_SHORT);
				toast.show();
				// The timer task runs after 1000 ms on the timer's own thread. It disarms the
				// flag, hides the toast and cancels the timer it belongs to.
				final Timer timer = new Timer();
				TimerTask task = new TimerTask() {
					@Override
					public void run() {
						isBackPress = false;
						toast.cancel();
						timer.cancel();
					}
				};
				timer.schedule(task, 1000);
			}
		}
		// The back key is always reported as handled, so the default back behaviour never runs
		// here; other keys go to super.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
}
