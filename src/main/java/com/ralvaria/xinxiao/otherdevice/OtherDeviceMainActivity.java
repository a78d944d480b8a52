/*
 * Shows a screen listing two partner health devices and runs Bluetooth sessions with a blood
 * pressure meter or a body-fat scale, saving every reading into a local device table. The device
 * rows are built by an adapter and inflated straight into a plain layout. The user profile is read
 * from the local user table, or fetched over HTTP when it is absent, and its height feeds the BMI
 * stored with each weight reading. Callers start a session through StartConnectionBlood or
 * StartConnectionWeight with a listener. SDK callbacks then append status text to a log buffer and
 * post messages to mHandeler, which connects devices, shows or closes the progress dialog and
 * tells the active listener when the session completes or closes.
 */
package com.ralvaria.xinxiao.otherdevice;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.inuker.bluetooth.library.search.SearchResult;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.branoro.mwellness.bluetoothcommunicationsdk.bloodpressure.BloodPressureManager;
import com.branoro.mwellness.bluetoothcommunicationsdk.bloodpressure.bean.BloodPressureBean;
import com.branoro.mwellness.bluetoothcommunicationsdk.weight.WeightManager;
import com.ralvaria.xinxiao.R;
import com.ralvaria.xinxiao.db.user.DBUser;
import com.ralvaria.xinxiao.dialog.DialogLoop;
import com.ralvaria.xinxiao.dialog.DialogTrip;
import com.ralvaria.xinxiao.model.user.UserModel;
import com.ralvaria.xinxiao.otherdevice.db.DBOtherDevice;
import com.ralvaria.xinxiao.view.MyListView;
import com.ralvaria.xinxiao.user.UserSettingActivity;
import com.ralvaria.xinxiao.util.LocalShareInfo;
import com.ralvaria.xinxiao.util.LogPrinter;
import com.ralvaria.xinxiao.util.ValueCheck;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;
import org.json.JSONTokener;

public class OtherDeviceMainActivity extends FragmentActivity {

	private LinearLayout ll_usertitle_head = null;
	private LinearLayout ll_usertitle_leftimg = null;
	private LinearLayout ll_usertitle_rightimg = null;
	private TextView iv_usertitle_returnback = null;
	private TextView tv_usertitle_title = null;
	private TextView tv_usertitle_btn = null;

	/**
	 * Used only to produce row views in inintData. The rows go into lst_parentContent, not into
	 * lstDevice.
	 */
	private OtherDeviceAdapter otherDeviceAdapter = null;

	private LinearLayout lst_parentContent;
	private MyListView lstDevice;

	private DBUser mDBUser;
	private UserModel mUserModel;

	private BloodPressureManager bloodPressureManager = null;
	private WeightManager weightManager = null;

	/**
	 * MAC of the last blood pressure meter found. The scale flow keeps its MAC in a local variable
	 * instead.
	 */
	private String macAddress;
	/**
	 * Progress dialog shared by the arg1 3 and arg1 4 messages. Null means none is showing, so
	 * arg1 3 either creates a dialog or retitles the existing one.
	 */
	private DialogLoop loopDialog = null;

	/**
	 * Receives both blood pressure and weight rows, which are told apart by the "type" column: 0
	 * for blood pressure, 1 for weight.
	 */
	private DBOtherDevice mDBOtherDevice;

	/**
	 * Stable weights already saved in the current scale session, used to skip repeats.
	 * StartConnectionWeight replaces it with an empty list.
	 */
	private List<ContentValues> weightValues = new ArrayList<ContentValues>();
	private int weightIndex = 0;

	/** 显示界面 读取数据 */
	private final int CMD_MYINFO_HTTP = 1;
	/**
	 * These codes are matched against Message.what in uiHandle, whereas mHandeler switches on
	 * arg1.
	 */
	private final int CMD_MYINFO_LOCAL = 2;
	private final int CMD_GET_FINISH = 3;

	private final int CMD_SAVE_MYINFO = 4;
	private final int CMD_SAVE_FINISH = 5;
	private final int CMD_UPLOAT_PHOTO = 6;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.other_device_main_activity);
		// The translucent status and navigation flags exist only from API 19, hence the guard.
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		// The callback fields are instance initializers, so they have already run by onCreate and
		// are non-null when passed here.
		bloodPressureManager = new BloodPressureManager(this, mBloodPressurePressure);
		weightManager = new WeightManager(this, mWeightManager);
		// Fixed profile values go to the scale manager before any scan. They are not taken from
		// mUserModel, which is only loaded later in inintData.
		weightManager.setUserInfo((byte) 1, 175, 35);
		// Order matters: views must be looked up before inintData fills lst_parentContent and
		// before inintEvent attaches its listener.
		this.inintView();
		this.inintData();
		this.inintEvent();
	}

	private void inintView() {
		ll_usertitle_head = (LinearLayout) this
				.findViewById(R.id.ll_usertitle_head);
		ll_usertitle_leftimg = (LinearLayout) findViewById(R.id.ll_usertitle_leftimg);
		ll_usertitle_rightimg = (LinearLayout) findViewById(R.id.ll_usertitle_rightimg);
		iv_usertitle_returnback = (TextView) findViewById(R.id.iv_usertitle_returnback);
		tv_usertitle_title = (TextView) findViewById(R.id.tv_usertitle_title);
		tv_usertitle_btn = (TextView) findViewById(R.id.tv_usertitle_btn);

		lst_parentContent = (LinearLayout) this.findViewById(R.id.lst_parentContent);
		ll_usertitle_leftimg.setVisibility(View.VISIBLE);
		tv_usertitle_title.setText("合作设备");
		tv_usertitle_btn.setText("分享");
		// The share button is hidden and made unclickable on this screen.
		tv_usertitle_btn.setVisibility(View.INVISIBLE);
		tv_usertitle_btn.setClickable(false);
		lstDevice = (MyListView) this.findViewById(R.id.lstDevice);
	}

	private void inintData() {
		// Created here so it exists before any device callback tries to save readings.
		mDBOtherDevice = new DBOtherDevice(this);

		DeviceInfo dev1, dev2, dev3;

		otherDeviceAdapter = new OtherDeviceAdapter(this);

		dev1 = new DeviceInfo();
		// Type 0 (blood pressure) and type 1 (scale) match the "type" values later written to the
		// device table.
		dev1.type = 0;
		dev1.title = "美的血压计";
		otherDeviceAdapter.addItem(dev1);

		dev2 = new DeviceInfo();
		dev2.type = 1;
		dev2.title = "美的体脂称";
		otherDeviceAdapter.addItem(dev2);

		// 血氧设备暂不加入列表
		dev3 = new DeviceInfo();
		dev3.type = 2;
		dev3.title = "血氧";

		// Each row comes from getView with no recycled view and is added in adapter order. With
		// the two items above, this yields two rows.
		int count = otherDeviceAdapter.getCount();
		// Clears earlier children so a repeated call does not duplicate rows.
		lst_parentContent.removeAllViews();
		for (int i = 0; i < count; i++) {
			View vdx = otherDeviceAdapter.getView(i, null, null);
			lst_parentContent.addView(vdx);
		}

		// Loads the profile whose height the scale callback uses for BMI.
		getLocalUserInfo();
	}

	private void inintEvent() {
		// The left title area closes the screen.
		ll_usertitle_leftimg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OtherDeviceMainActivity.this.finish();
			}
		});
	}

	/**
	 * 界面信息处理
	 */
	private Handler uiHandle = new Handler()

	{
		// Built with the no-argument Handler during activity construction, so it runs on the main
		// thread. The HTTP callbacks post here rather than touching state directly.
		// CMD_MYINFO_LOCAL re-reads the profile from the local table by the stored mobile number
		// and is the fallback for every failed request.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CMD_MYINFO_HTTP:
				getMyInfo_http();
				break;
			case CMD_MYINFO_LOCAL:
				mUserModel = mDBUser.find(LocalShareInfo.getMobile(OtherDeviceMainActivity.this));
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 从本地读取个人信息
	 */
	private void getLocalUserInfo() {
		// The helper is created lazily. The same instance is later used by parseUserInfo and by
		// CMD_MYINFO_LOCAL.
		if (mDBUser == null) {
			mDBUser = new DBUser(this);
		}
		String mobile = LocalShareInfo.getMobile(this);
		mUserModel = mDBUser.find(mobile);
		// The network is used only when no local row exists for this mobile number.
		if (mUserModel == null) {
			getMyInfo_http();
		}
	}

	/**
	 * 用户信息解析
	 * 
	 * @param jsonStr
	 */
	private void parseUserInfo(String jsonStr) {
		// A null response leaves mUserModel unchanged. A parsed model is saved through saveData,
		// so the next visit finds it locally.
		if (jsonStr != null) {
			mUserModel = UserModel.parseJson(jsonStr);
			if (mUserModel != null) {
				if (mUserModel == null) {
					mDBUser = new DBUser(this);
				}
				mDBUser.saveData(mUserModel.getMaps());
			}
		}
	}

	/**
	 * 获取个人信息
	 */
	private void getMyInfo_http() {
		// The user is identified only by the sessionId header. The body is an empty JSON object.
		String sessionId = LocalShareInfo.getSessionId(this);
		RequestParams params = new RequestParams();
		params.setHeader("sessionId", sessionId);
		params.setContentType("application/json");
		String json = "{}";
		try {
			params.setBodyEntity(new StringEntity(json));
		} catch (UnsupportedEncodingException e1) {
			LogPrinter.print("getMyInfo_http exception:", e1);
		}
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.24/Services/UserAndValidCodeService/Getuserinfo", params,
				new RequestCallBack<String>()

				{
					@Override
					public void onFailure(HttpException error, String msg) {
						// A transport failure falls back to the locally stored profile.
						uiHandle.sendEmptyMessage(CMD_MYINFO_LOCAL);
						LogPrinter.print("getMyInfo_http send onFailure:" + msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> rspInfo) {
						LogPrinter.print("getMyInfo_http return>>" + rspInfo.result);
						// An empty body is treated the same as a failure.
						if (!ValueCheck.isNotEmpty(rspInfo.result)) {
							uiHandle.sendEmptyMessage(CMD_MYINFO_LOCAL);
							LogPrinter.print("getMyInfo_http send onSuccess, but response data is empty.");
						} else {
							try {
								JSONTokener jsonParser = new JSONTokener(rspInfo.result);
								JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
								// Routing works like this: code 0 parses the whole response as the
								// profile. Code 1 with error 1 means the session expired, so the
								// user is logged out. Any other code or error falls back to the
								// local profile. For example, {"code":1,"error":1} calls loginOut,
								// while {"code":1,"error":2} sends CMD_MYINFO_LOCAL.
								int code = jsonObj.getInt("code");
								if (code == 0) {// 返回的数据是成功的
									parseUserInfo(rspInfo.result); // 解析用户信息
									uiHandle.sendEmptyMessage(CMD_GET_FINISH);
								} else {
									if (code == 1) {// 说明返回错误信息
										int error = jsonObj.getInt("error");
										LogPrinter.print("authFollowReq_http return error data.error=" + error);
										if (error == 1) {// sessionID失效
											UserSettingActivity.loginOut(OtherDeviceMainActivity.this);
										} else {
											uiHandle.sendEmptyMessage(CMD_MYINFO_LOCAL);
										}
									} else {
										uiHandle.sendEmptyMessage(CMD_MYINFO_LOCAL);
									}
									LogPrinter.print("getMyInfo_http return error data.");
								}
							} catch (Exception e) {
								uiHandle.sendEmptyMessage(CMD_MYINFO_LOCAL);
								LogPrinter.print("getMyInfo_http send onSuccess, return json is error.", e);
							}
						}
					}
				});
	}

	/**
	 * Switches on arg1: 0 connects the meter and 1 connects the scale, both with the MAC in obj. 3
	 * shows or retitles the progress dialog, 4 closes it, 5 shows a tip, 6 sends Closed and 7
	 * sends ConnCompled to the listeners. The 2-second timer threads run off the main thread and
	 * rely on this handler to touch dialogs.
	 */
	private Handler mHandeler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 0:
				// obj holds the MAC as an Object, so toString turns it back into the address.
				bloodPressureManager.connect(msg.obj.toString());
				break;
			case 1:
				weightManager.connect(msg.obj.toString());
				break;
			case 3:

				// Reusing the dialog lets a chain of status updates change its text instead of
				// stacking dialogs.
				if (loopDialog != null) {
					loopDialog.ChangeShowText(msg.obj.toString());
				} else {
					loopDialog = new DialogLoop(OtherDeviceMainActivity.this, msg.obj.toString());
					loopDialog.setCanceledOnTouchOutside(false); // 点击dialog边界不消失
					// The dialog cannot be cancelled by the user, so only an arg1 4 message closes
					// it.
					loopDialog.setCancelable(false);
					loopDialog.show();
				}

				break;
			case 4:// 关闭加载框

				if (loopDialog != null) {
					try {
						loopDialog.cancel();
						// Cleared so the next arg1 3 builds a fresh dialog. Exceptions from cancel
						// are swallowed.
						loopDialog = null;
					} catch (Exception e) {
					}
				}

				break;
			case 5:// Trip
				// A new tip dialog is made for each message. It is not tracked and closes on an
				// outside touch.
				DialogTrip tripDialog = new DialogTrip(OtherDeviceMainActivity.this, msg.obj.toString());
				tripDialog.setCanceledOnTouchOutside(true); // 点击dialog边界消失
				tripDialog.show();
				break;
			case 6:// 关闭
				// Both listeners are checked, but each Start method nulls the other one, so after
				// a Start call only the active session's listener is notified.
				if (mIBlueConnectioned != null) {
					mIBlueConnectioned.Closed();
				}
				if (mIBlueConnectionedWeight != null) {
					mIBlueConnectionedWeight.Closed();
				}

				break;
			case 7:// 连接完成
				if (mIBlueConnectioned != null) {
					mIBlueConnectioned.ConnCompled();
				}
				if (mIBlueConnectionedWeight != null) {
					mIBlueConnectionedWeight.ConnCompled();
				}

				break;
			}
		}

	};
	private IBlueConnectioned mIBlueConnectioned;
	private IBlueConnectioned mIBlueConnectionedWeight;

	/**
	 * All of these helpers only post to mHandeler, so any thread can call them. For arg1 4 the obj
	 * value is ignored.
	 */
	private void cancelSearchBluetoothDialog() {
		Message msg = new Message();
		msg.obj = "";
		msg.arg1 = 4;
		mHandeler.sendMessage(msg);
	}

	private void showSearchBluetoothDialog(String title) {
		Message msg = new Message();
		msg.obj = title;
		msg.arg1 = 3;
		mHandeler.sendMessage(msg);
	}

	/**
	 * 关闭当前界面数据
	 */
	private void closeBlood() {
		// Both the blood pressure and scale callbacks use this to signal the end of a session,
		// through arg1 6.
		Message msg = new Message();
		msg.arg1 = 6;
		mHandeler.sendMessage(msg);
	}

	/**
	 * 链接数据完成
	 */
	private void connectionBlood() {
		Message msg = new Message();
		msg.arg1 = 7;
		mHandeler.sendMessage(msg);
	}

	/**
	 * @param msgstr
	 */
	private void showTripDialog(String msgstr) {
		Message msg = new Message();
		msg.obj = msgstr;
		msg.arg1 = 5;
		mHandeler.sendMessage(msg);
	}

	/**
	 * 日志缓存
	 */
	private final StringBuilder textView = new StringBuilder();
	/**
	 * 血压计回调
	 */
	private BloodPressureManager.IBloodPressure mBloodPressurePressure = new BloodPressureManager.IBloodPressure() {

		@Override
		public void showCreateServiceFiald() {
			textView.append("\n已连接血压计,但是建立通讯失败");
			scroll2End();
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// 2秒后关闭
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					cancelSearchBluetoothDialog();
				}
			});
			thread.start();
			showTripDialog("已连接血压计,但是建立通讯失败");
			closeBlood();

		}

		@Override
		public void timeSyncSucess() {
			textView.append("\n设置血压计时间成功");
			scroll2End();
		}

		@Override
		public void timeSyncFaild() {
			textView.append("\n设置血压计时间失败");
			scroll2End();
		}

		@Override
		public void showSyncDataSuccess(ArrayList<BloodPressureBean> upLoadList) {
			// Each bean becomes one row: item0Str is low, item1Str is high, type is 0, and item3
			// is the current time in milliseconds when the data arrives. For example, two beans
			// give two ContentValues, which are saved in a single add call.
			textView.append("\n血压计数据同步成功,共" + upLoadList.size() + "条");
			// 调用数据库
			List<ContentValues> saveValues = new ArrayList<ContentValues>();
			for (BloodPressureBean Bloodinfo : upLoadList) {
				textView.append("\n");
				textView.append("\n");
				DeviceDataInfo info = new DeviceDataInfo();
				info.item0Str = String.valueOf(Bloodinfo.low);
				info.item1Str = String.valueOf(Bloodinfo.high);
				info.item3 = String.valueOf(System.currentTimeMillis());
				info.type = 0;
				ContentValues cv = new ContentValues();
				cv.put("item0Str", info.item0Str);
				cv.put("item1Str", info.item1Str);
				cv.put("type", info.type);
				cv.put("item3", info.item3);
				saveValues.add(cv);
				Log.i("ddd", info.toString());
			}
			mDBOtherDevice.add(saveValues);

			// The progress dialog is closed first, then a tip is shown, then the listener is sent
			// Closed.
			cancelSearchBluetoothDialog();
			showTripDialog("数据获取成功");
			closeBlood();
			scroll2End();
		}

		@Override
		public void showNoNewData() {
			textView.append("\n血压计内没有新数据");
			scroll2End();
			showTripDialog("血压计内没有新数据");
			cancelSearchBluetoothDialog();
		}

		@Override
		public void showNotConnected() {
			textView.append("\n血压计未连接");
			scroll2End();
			cancelSearchBluetoothDialog();
		}

		@Override
		public void showConnetFaild_retry() {
			textView.append("\n血压计未连接,自动重试中..");
			cancelSearchBluetoothDialog();
			scroll2End();
		}

		@Override
		public void alreadyConnecting() {
			textView.append("\n血压计已连接");
			scroll2End();
			closeBlood();
		}

		@Override
		public void connecting() {
			textView.append("\n血压计连接中...");
			scroll2End();
		}

		@Override
		public void showSyncDataNumber(int syncDataNumber) {
			textView.append("\n已同步" + syncDataNumber + "条数据");
			scroll2End();
			cancelSearchBluetoothDialog();
		}

		@Override
		public void notFoundDevice() {
			textView.append("\n未发现设备");
			showTripDialog("未发现设备");
			cancelSearchBluetoothDialog();
			scroll2End();
		}

		@Override
		public void openBluetoothFiald() {
			textView.append("\n蓝牙打开失败");
			scroll2End();
		}

		@Override
		public void openBluetooth() {
			textView.append("\n打开蓝牙中...");
			scroll2End();
		}

		@Override
		public void searchStopped() {
			textView.append("\n扫描已停止");
			scroll2End();
		}

		@Override
		public void openBluetoothSuccess() {
			textView.append("\n打开蓝牙中...");
			scroll2End();
		}

		@Override
		public void alreadySearching() {
			textView.append("\n已经在搜索了...");
			scroll2End();
		}

		@Override
		public void searchDevice() {
			textView.append("\n搜索中...");
			scroll2End();
		}

		@Override
		public void foundDevice(SearchResult name) {
			// Scanning stops before the connect. The connect is posted with arg1 0, so it runs on
			// the main thread with this MAC.
			textView.append("\n发现设备,mac地址为:" + name.getAddress());
			scroll2End();
			bloodPressureManager.stopScan();
			showSearchBluetoothDialog("发现设备,正在连接设备......");
			macAddress = name.getAddress();

			Message msg = new Message();
			msg.obj = macAddress;
			msg.arg1 = 0;
			mHandeler.sendMessage(msg);

		}

		@Override
		public void showConnetFaild() {
			textView.append("\n连接失败");
			scroll2End();
			showTripDialog("连接设备失败，请稍等再试！");
			cancelSearchBluetoothDialog();
			closeBlood();
		}

		@Override
		public void showConnetSuccess() {
			textView.append("\n连接成功");
			scroll2End();
			// A successful connection sends ConnCompled to the listener through arg1 7.
			connectionBlood();
		}

		@Override
		public void showBluetoothState(boolean openOrClosed) {
			textView.append("\n显示蓝牙状态" + openOrClosed);
			scroll2End();
		}

		@Override
		public void notFoundDevice_oneSearch() {
			textView.append("\n一次搜索完毕,未发现设备");
			scroll2End();
			showTripDialog("一次搜索完毕,未发现设备！");
			cancelSearchBluetoothDialog();
		}

		@Override
		public void deviceDisConnected() {
			textView.append("\n血压计已断开");
			scroll2End();
			cancelSearchBluetoothDialog();
			closeBlood();
		}

		@Override
		public void deviceConnected() {
			textView.append("\n血压计已连接");
			// Retitles the progress dialog that is still open while data is fetched.
			showSearchBluetoothDialog("连接设备成功,正在获取数据......");
			scroll2End();
			connectionBlood();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards the result of the system Bluetooth-enable prompt so the SDK can continue or
		// report failure.
		bloodPressureManager.checkopenBluetoothResult(this, requestCode, resultCode);
		textView.append("\n监测蓝牙打开状态");
		scroll2End();
	}

	@Override
	protected void onDestroy() {
		// Scanning is stopped and the device disconnected for both managers before the activity is
		// torn down.
		if (bloodPressureManager != null) {
			bloodPressureManager.stopScan();
			bloodPressureManager.disconnect();
		}
		if (weightManager != null) {
			weightManager.stopScan();
			weightManager.disconnect();
		}
		super.onDestroy();
	}

	/**
	 * 连接血压计
	 * 
	 * @param blood
	 */
	public void StartConnectionBlood(IBlueConnectioned blood) {
		// Both managers are replaced with new instances so no earlier session state carries over.
		// The old meter is cleared with clear_all and the old scale is disconnected. Nulling the
		// weight listener keeps scale events from reaching the caller.
		mIBlueConnectioned = blood;
		mIBlueConnectionedWeight = null;
		if (bloodPressureManager != null) {
			bloodPressureManager.clear_all();
			bloodPressureManager = new BloodPressureManager(this, mBloodPressurePressure);
		}
		if (weightManager != null) {
			weightManager.disconnect();
			weightManager = new WeightManager(this, mWeightManager);
		}

		showSearchBluetoothDialog("正在搜索设备");
		ScannBloodPressure();
	}

	/**
	 * 断开连接
	 */
	public void disconnectBloodPressureManager() {
		bloodPressureManager.disconnect();
	}

	public void ScannBloodPressure() {
		// Writes a separator line into the log between sessions.
		textView.append("\n________________________");
		scroll2End();
		// 连接血压计测试
		bloodPressureManager.scan(this);

	}

	public void StopBloodPressure() {
		// Scanning is stopped before disconnecting.
		bloodPressureManager.stopScan();
		bloodPressureManager.disconnect();
	}

	/**
	 * 使用体重秤
	 * 
	 * @param weight
	 */
	public void StartConnectionWeight(IBlueConnectioned weight) {
		// Mirrors StartConnectionBlood, but the old meter manager is disconnected rather than
		// cleared with clear_all.
		if (bloodPressureManager != null) {
			bloodPressureManager.disconnect();
			bloodPressureManager = new BloodPressureManager(this, mBloodPressurePressure);
		}
		if (weightManager != null) {
			weightManager.disconnect();
			weightManager = new WeightManager(this, mWeightManager);
		}
		// Each scale session starts with an empty duplicate list.
		weightValues = new ArrayList<ContentValues>();
		weightIndex = 0;
		mIBlueConnectionedWeight = weight;
		mIBlueConnectioned = null;
		showSearchBluetoothDialog("正在搜索设备");
		weightManager.scan(this);
	}

	public void disconnectWeightManager() {
		weightManager.disconnect();
	}

	/**
	 * 初始化Weight代理事件
	 */
	private WeightManager.IWeightManager mWeightManager = new WeightManager.IWeightManager() {

		@Override
		public void showCreateServiceFiald() {
			textView.append("\n已连接体脂称,但是建立通讯失败");
			scroll2End();
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// 2秒后关闭
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					cancelSearchBluetoothDialog();
				}
			});
			thread.start();
			showTripDialog("已连接体脂称,但是建立通讯失败");
			closeBlood();
		}

		@Override
		public void showNotConnected() {
			textView.append("\n体脂称未连接");
			scroll2End();
		}

		@Override
		public void showConnetFaild_retry() {
			textView.append("\n体脂称未连接,自动重试中..");
			scroll2End();
		}

		@Override
		public void alreadyConnecting() {
			textView.append("\n体脂称已连接");
			scroll2End();
			// Unlike the meter callback, which posts Closed, an already connected scale reports
			// ConnCompled.
			connectionBlood();
		}

		@Override
		public void connecting() {
			textView.append("\n体脂称连接中...");
			scroll2End();
		}

		@Override
		public void notFoundDevice() {
			textView.append("\n未发现设备");
			showTripDialog("未发现设备");
			scroll2End();
			cancelSearchBluetoothDialog();
			closeBlood();
		}

		@Override
		public void openBluetoothFiald() {
			textView.append("\n蓝牙打开失败");
			scroll2End();
		}

		@Override
		public void openBluetooth() {
			textView.append("\n打开蓝牙中...");
			scroll2End();
		}

		@Override
		public void searchStopped() {
			textView.append("\n扫描已停止");
			cancelSearchBluetoothDialog();
			scroll2End();
		}

		@Override
		public void openBluetoothSuccess() {
			textView.append("\n打开蓝牙中...");
			scroll2End();
		}

		@Override
		public void alreadySearching() {
			textView.append("\n已经在搜索了...");
			scroll2End();
		}

		@Override
		public void searchDevice() {
			textView.append("\n搜索中...");
			scroll2End();
		}

		@Override
		public void foundDevice(SearchResult name) {
			textView.append("\n发现设备,mac地址为:" + name.getAddress());
			scroll2End();
			// Scanning stops before the connect, which is posted with arg1 1. Here the MAC is kept
			// only in a local variable.
			weightManager.stopScan();
			showSearchBluetoothDialog("发现设备,正在连接设备......");
			String macAddress = name.getAddress();
			Message msg = new Message();
			msg.obj = macAddress;
			msg.arg1 = 1;
			mHandeler.sendMessage(msg);

		}

		@Override
		public void showConnetFaild() {
			textView.append("\n体脂称连接失败");
			scroll2End();
			showTripDialog("连接体脂称失败，请稍后再试！");
			cancelSearchBluetoothDialog();
			closeBlood();
		}

		@Override
		public void showConnetSuccess() {
			textView.append("\n体脂称连接成功");
			scroll2End();
			connectionBlood();
		}

		@Override
		public void showBluetoothState(boolean openOrClosed) {
			textView.append("\n体脂称显示蓝牙状态" + openOrClosed);
			scroll2End();
		}

		@Override
		public void notFoundDevice_oneSearch() {
			textView.append("\n体脂称一次搜索完毕,未发现设备");
			scroll2End();
			showTripDialog("一次搜索完毕,未发现设备！");
			closeBlood();
		}

		@Override
		public void deviceDisConnected() {
			textView.append("\n体脂称已断开");
			scroll2End();
			cancelSearchBluetoothDialog();
			closeBlood();
		}

		@Override
		public void deviceConnected() {
			// This does not send ConnCompled; showConnetSuccess does that for the scale.
			textView.append("\n体脂称已连接");
			showSearchBluetoothDialog("连接设备成功,正在获取数据......");
			scroll2End();
		}

		@Override
		public void weightFromDevice(String weightValue, boolean isStable) {
			textView.append("\n收到了体重:" + weightValue + (isStable ? "稳定值" : "不稳定"));
			if (isStable) {
				// 同一稳定值只保存一次
				for (ContentValues cvx : weightValues) {
					Log.i("ddd", "item0Str=" + cvx.get("item0Str") + " weightValue=" + weightValue);
					if (cvx.get("item0Str").equals(weightValue)) {
						return;
					}
				}
				float height = mUserModel != null ? mUserModel.getHeight() : 0;// 身高
				// A non-numeric weight string makes parseFloat throw NumberFormatException.
				float weight = Float.parseFloat(weightValue);
				if (height < 100) {
					height = 100;
				}
				height = height / 100;
				Log.i("ddd", "height=" + height + " weight=" + weight);
				double bmi = weight / (Math.pow(height, 2));
				BigDecimal b = new BigDecimal(bmi);
				// Rounds half-up to two decimals. Unlike the meter rows, item1Str and item3 are
				// stored here as numbers, not strings.
				bmi = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
				ContentValues cv = new ContentValues();
				cv.put("item0Str", weightValue);
				cv.put("item1Str", bmi);
				cv.put("type", 1);
				cv.put("item3", System.currentTimeMillis());
				weightValues.add(cv);
				mDBOtherDevice.add(cv);
				cancelSearchBluetoothDialog();
				scroll2End();
			} else {
				scroll2End();
			}
		}

		@Override
		public void healthInfoFromDevice(String mac, String[] weightInfo) {
			textView.append("\n收到健康信息:");
			textView.append("\nBMI:" + weightInfo[0]);
			textView.append("\n脂肪:" + weightInfo[1]);
			textView.append("\n水分:" + weightInfo[4]);
			textView.append("\n骨骼:" + weightInfo[3]);
			textView.append("\n肌肉:" + weightInfo[2]);
			textView.append("\n卡路里:" + weightInfo[5]);
			cancelSearchBluetoothDialog();
			showTripDialog("数据获取成功");
			mIBlueConnectionedWeight.Closed();
			scroll2End();
		}
	};

	/**
	 * 输出日志并清空缓存
	 */
	private void scroll2End() {
		// Nothing scrolls here. The buffer is logged and emptied on the main thread, and
		// runOnUiThread runs at once when called from that thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Log.i("ddd", textView.toString());
				textView.delete(0, textView.length());
			}
		});
	}

}
