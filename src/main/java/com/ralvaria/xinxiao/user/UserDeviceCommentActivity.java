/*
 * Screen where the user enters a new remark name for a device, showing the current name taken from
 * the launching intent's "devname" extra. The right title-bar button closes the screen when the
 * input is blank or still the placeholder text; otherwise it posts the new name as JSON, with the
 * session id in a header. A reply with code 0 goes through a handler message that returns the new
 * name to the caller with result code 112 and finishes. A reply with code 1 and error 1 logs the
 * user out, and every other reply, parse error or network failure shows a notification dialog.
 */
package com.ralvaria.xinxiao.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ralvaria.xinxiao.BaseFragmentActivity;
import com.ralvaria.xinxiao.R;
import com.ralvaria.xinxiao.dialog.DialogNotify;
import com.ralvaria.xinxiao.util.DisplayMetricsUtil;
import com.ralvaria.xinxiao.util.LocalShareInfo;
import com.ralvaria.xinxiao.util.LogPrinter;
import com.ralvaria.xinxiao.util.SendJsonUtil;
import com.ralvaria.xinxiao.util.ValueCheck;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.json.JSONTokener;

@SuppressWarnings("deprecation")
public class UserDeviceCommentActivity extends BaseFragmentActivity {

	/**
	 * Filled from the default display in onCreate before setFactHeight runs, because that method
	 * reads heightPixels.
	 */
	private DisplayMetrics dm = null;
	/**
	 * Screen height in pixels minus the height DisplayMetricsUtil reports as used.
	 */
	private int factHeight = 0;

	private LinearLayout devcomment_title_bar = null;
	private LinearLayout ll_usertitle_head = null;
	private LinearLayout ll_usertitle_leftimg = null;
	private LinearLayout ll_usertitle_rightimg = null;
	private TextView iv_usertitle_returnback = null;
	private TextView tv_usertitle_title = null;
	private TextView tv_usertitle_btn = null;
	private TextView tv_devcomment_name = null;
	private EditText et_devcomment_name_mod = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android throws if a window feature is requested
		// after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_device_comment);

		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		setFactHeight();
		
		// 全局添加沉浸式状态栏：开启了透明的渲染
		if (Build.VERSION.SDK_INT >= 19) {
			// The translucent status and navigation flags exist only from API 19, which is why
			// they sit behind the version check.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		} 

		devcomment_title_bar = (LinearLayout) findViewById(R.id.devcomment_title_bar);
		ll_usertitle_head = (LinearLayout) findViewById(R.id.ll_usertitle_head);
		ll_usertitle_leftimg = (LinearLayout) findViewById(R.id.ll_usertitle_leftimg);
		ll_usertitle_rightimg = (LinearLayout) findViewById(R.id.ll_usertitle_rightimg);
		iv_usertitle_returnback = (TextView) findViewById(R.id.iv_usertitle_returnback);
		tv_usertitle_title = (TextView) findViewById(R.id.tv_usertitle_title);
		tv_usertitle_btn = (TextView) findViewById(R.id.tv_usertitle_btn);
		tv_devcomment_name = (TextView) findViewById(R.id.tv_devcomment_name);
		et_devcomment_name_mod = (EditText) findViewById(R.id.et_devcomment_name_mod);
		
		tv_usertitle_title.setText("设置备注名");
		tv_usertitle_btn.setText("完成");

		// Any exception while reading the extra is ignored, leaving the name label as the layout
		// set it.
		try {
			Intent intent = getIntent();
			String devName = intent.getStringExtra("devname");
			tv_devcomment_name.setText(devName);
		}catch (Exception e) {
		}
		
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

	private void setFactHeight() {
		DisplayMetricsUtil util = new DisplayMetricsUtil();
		factHeight = dm.heightPixels - util.getUsedHeight(this);
	}

	private void setViewClick() {
		ll_usertitle_leftimg.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				UserDeviceCommentActivity.this.finish();
			}
		});
		
		ll_usertitle_rightimg.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// The check uses trimmed text, but the request body takes the untrimmed text, so
				// leading or trailing spaces are sent as typed.
				if(et_devcomment_name_mod.getText().toString().trim().equals("")||et_devcomment_name_mod.getText().toString().trim().equals("备注名")) {
					UserDeviceCommentActivity.this.finish();
				}else {
					changeDeviceName_http();
				}
			}
		});
	}
	
	private void changeDeviceName_http() {
		String sessionId = LocalShareInfo.getSessionId(this);
		RequestParams params = new RequestParams();
		params.setHeader("sessionId", sessionId);
		params.setContentType("application/json");

		try {
			String devicename = et_devcomment_name_mod.getText().toString();

			List<NameValuePair> paris = new ArrayList<NameValuePair>();
			// Encoding to UTF-8 bytes and decoding them back gives a string equal to devicename;
			// SendJsonUtil then builds the JSON body from the name/value pairs.
			paris.add(new BasicNameValuePair("devicename", new String(devicename.getBytes("utf-8"), "utf-8")));
			String postStr = SendJsonUtil.getJsonString(paris);
			System.out.println(postStr);
			params.setBodyEntity(new StringEntity(postStr, "utf-8"));
		} catch (UnsupportedEncodingException e) {
			LogPrinter.print("changeDeviceName_http exception:", e);
		}

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.24/Services/BoxBindCodeInterfaceService/EditBoxName", params,
				new RequestCallBack<String>() {
					public void onFailure(HttpException error, String msg) {
						LogPrinter.print("changeDeviceName_http send onFailure:" + msg);
						UserDeviceCommentActivity.this.showTripDialog("网络异常", "网络发送失败！");
					}

					public void onSuccess(ResponseInfo<String> rspInfo) {
						LogPrinter.print("changeDeviceName_http return>>" + rspInfo.result);
						// A reply that is not a JSON object fails the cast, and a reply without
						// "code" makes getInt throw; both land in the catch and show the
						// format-error dialog.
						if (ValueCheck.isNotEmpty(rspInfo.result)) {
							try {
								JSONTokener jsonParser = new JSONTokener(rspInfo.result);
								JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
								
								int code = jsonObj.getInt("code");
								if (code == 0) {
									// Finishing goes through uiHandle, whose handler returns the
									// edited name, instead of being done directly inside the
									// callback.
									uiHandle.sendEmptyMessageDelayed(CMD_FINISH, 10);
								} else if (code == 1) {
									// For code 1 the reply must also carry "error", and error 1
									// means the session is no longer valid, so the user is logged
									// out.
									int error = jsonObj.getInt("error");
									LogPrinter.print("authFollowReq_http return error data.error=" + error);
									if (error == 1) {
										UserSettingActivity.loginOut(UserDeviceCommentActivity.this);
									} else {
										LogPrinter.print("changeDeviceName_http return error data.");
										UserDeviceCommentActivity.this.showTripDialog("设置设备名失败",
												"服务端设置设备名返回失败！");
									}
								} else {
									LogPrinter.print("changeDeviceName_http return error data.");
									UserDeviceCommentActivity.this.showTripDialog("设置设备名失败",
											"服务端设置设备名返回失败！");
								}
							} catch (Exception e) {
								LogPrinter.print("changeDeviceName_http send onSuccess, return json is error.", e);
								UserDeviceCommentActivity.this.showTripDialog("设置设备名失败", "服务端返回格式解析异常！");
							}
						} else {
							LogPrinter.print("changeDeviceName_http send onSuccess, but response data is empty.");
							UserDeviceCommentActivity.this.showTripDialog("服务端返回异常", "网络返回数据为空！");
						}
					}
				});
	}
	
	@SuppressLint("HandlerLeak")
	private final int CMD_FINISH = 1;
	
	/**
	 * The handler is created during field initialization on the activity's thread, so it runs
	 * there. It packs the edit box's current text under "devname", sets result code 112 for the
	 * caller, and closes the screen.
	 */
	private Handler uiHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CMD_FINISH:
				Intent resultIntent=new Intent();
				Bundle thebundle=new Bundle();
				thebundle.putString("devname", et_devcomment_name_mod.getText().toString());
				resultIntent.putExtras(thebundle);//通过bundle添加传递的数据
				UserDeviceCommentActivity.this.setResult(112, resultIntent);
				UserDeviceCommentActivity.this.finish();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Shows a dialog with a title, a message line and the alert icon; touching outside the dialog
	 * dismisses it.
	 */
	private void showTripDialog(String title1, String title2) {
		DialogNotify dialog = new DialogNotify(UserDeviceCommentActivity.this, title1, title2,
				R.drawable.ico_register_alert);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	
}
