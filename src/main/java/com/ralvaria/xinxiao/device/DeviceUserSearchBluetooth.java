/*
 * Runs the flow for binding a nearby Bluetooth box to the signed-in account. It binds to
 * BluetoothService and starts a scan. When the service reports found addresses, it sends them to a
 * status query over HTTP and then offers check, bind and connect steps based on the status of each
 * box. Every step hands off through the uiHandle message switch, so scan results, HTTP callbacks,
 * dialog buttons and child-activity results all become CMD_ messages that pick the next dialog or
 * request. Shared fields carry state between steps: bluetoothAddrs and serverMacList hold scan and
 * server results, and selectSn, selectMac and userInSn hold the device the bind request will name.
 * A 12-second timer offers a rescan when nothing was found, and most exit paths set result 111
 * with the devoper extra before finishing.
 */
package com.ralvaria.xinxiao.device;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ralvaria.xinxiao.BaseFragmentActivity;
import com.ralvaria.xinxiao.R;
import com.ralvaria.xinxiao.bluetooth.BluetoothService;
import com.ralvaria.xinxiao.dialog.Dialog2Button;
import com.ralvaria.xinxiao.dialog.Dialog3Button;
import com.ralvaria.xinxiao.dialog.DialogLoop;
import com.ralvaria.xinxiao.dialog.DialogMacList;
import com.ralvaria.xinxiao.dialog.DialogMacListNo;
import com.ralvaria.xinxiao.dialog.DialogTrip;
import com.ralvaria.xinxiao.dialog.DialogUserScanCode;
import com.ralvaria.xinxiao.user.UserSettingActivity;
import com.ralvaria.xinxiao.util.LocalShareInfo;
import com.ralvaria.xinxiao.util.LogPrinter;
import com.ralvaria.xinxiao.util.SendJsonUtil;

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

/**
 * Activity whose methods are all driven from the main thread through uiHandle; callbacks from the
 * service, HTTP library, timer and dialogs post or dispatch CMD_ messages instead of chaining
 * calls directly.
 */
public class DeviceUserSearchBluetooth extends BaseFragmentActivity
{
	/**
	 * Read from the "devoper" intent extra (0 when absent) and echoed back in every result Intent
	 * this class builds, and forwarded to DeviceBluetoothActivity on connect.
	 */
	private int devOper = 0;
	/**
	 * Set in onServiceConnected and cleared in onServiceDisconnected; every use checks it for
	 * null, so scan commands issued before binding completes are silently skipped.
	 */
	private BluetoothService.BluetoothBindServiceBinder blueServiceBinder = null;
	/**
	 * Latest address list from the service's bluetoothList callback; CMD_SEARCH_T treats null or
	 * empty as "nothing found", and getDeviceStatus_http joins its addresses into the query body.
	 */
	private List<DeviceBluethoothInfo> bluetoothAddrs = null;
	/**
	 * Server status entries for the query, kept only for addresses present in bluetoothAddrs; the
	 * same list is cleared and refilled on each successful reply and handed to the list dialogs.
	 */
	private List<DeviceMacInfo> serverMacList = null;
	private DialogUserScanCode snInDialog = null;
	private DialogLoop loopDialog = null;
	private Timer timer = null;
	/**
	 * Serial number typed by the user or returned by the scan activity; checkSn_http checks it,
	 * and several messages embed it in their text.
	 */
	private String userInSn = null;
	/**
	 * Serial sent as "scancode" in the bind request; left null when only a MAC is known, in which
	 * case setBind_http omits that field.
	 */
	private String selectSn = null;
	/**
	 * MAC sent in the bind request; every non-null assignment shown stores it upper-cased, so the
	 * success path and DeviceBluetoothActivity receive the same form.
	 */
	private String selectMac = null;
	/**
	 * Lets the list dialogs' dismiss listeners tell a handled choice (true: item picked, rescan or
	 * welcome) from any other dismissal (false), which finishes the activity with result 111.
	 */
	private boolean macList_isDoSetBind = false;
	private DialogMacList macListDialog = null;
	private DialogMacListNo macListNoDialog = null;
	
	/**
	 * Message codes for uiHandle; the switch in handleMessage relies on every value being
	 * distinct, so a new code needs a value not used by any of the thirty below.
	 */
	private final int CMD_INIT_BLUE = 1;
	private final int CMD_SEARCH_T = 2;
	private final int CMD_RESEARCH_BULE_GO = 3;
	private final int CMD_RESEARCH_BLUE = 4;
	private final int CMD_RE_SCAN_BLUE = 5;
	private final int CMD_START_CHECKMAC = 6;
	private final int CMD_CHECKMAC_SENDFAIL = 7;
	private final int CMD_CHECKMAC_RETFAIL = 8;
	private final int CMD_CHECKMAC_OTHERBIND = 9;
	private final int CMD_CHECKMAC_CHECK = 10;
	
	private final int CMD_CHG_TO_SCANVIEW = 11;
	private final int CMD_CHG_WELCOME = 12;
	private final int CMD_SCAN_TIMEOUT = 13;
	private final int CMD_SCAN_FAIL = 14;
	private final int CMD_USER_IN_SN = 15;
	private final int CMD_USER_IN_SN_OK = 16;
	private final int CMD_SN_CHECK_FAIL = 17;
	private final int CMD_SN_CHECK_NOSN = 18;
	private final int CMD_SN_CHECK_OTHERBIND = 19;
	private final int CMD_SN_CHECK_MYBIND = 20;
	private final int CMD_START_BIND = 21;
	private final int CMD_BIND = 22;
	private final int CMD_BIND_SENDFAIL = 23;
	private final int CMD_BIND_RETFAIL = 24;
	private final int CMD_BIND_SUCC = 25;
	private final int CMD_CONN_BLUETOOTH = 26;
	private final int CMD_SHOW_MACLIST_NO = 27;
	private final int CMD_SHOW_MACLIST = 28;
	private final int CMD_MACLIST_STATUS_ERR = 29;
	private final int CMD_MAC_UNACTIVED_DO = 30;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Title must be removed before setContentView; requesting a window feature afterwards
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search_bluetooth_view);
		// Translucent status and navigation flags exist from KitKat on, hence the version guard.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
	    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		
		// getIntExtra already falls back to 0 when the extra is missing; the catch only guards a
		// failure reading the intent itself.
		try {
			devOper = this.getIntent().getIntExtra("devoper", 0);
		} catch (Exception e) {
		}
		
		// The timeout clock starts before the service bind, so the 12 seconds cover binding, scan
		// start and discovery together.
		startTimer();
		
		Intent bindService = new Intent(DeviceUserSearchBluetooth.this, BluetoothService.class);
		// bindRet is only printed; scanning begins only once onServiceConnected posts
		// CMD_INIT_BLUE.
		boolean bindRet = DeviceUserSearchBluetooth.this.bindService(bindService, bluetoothConn, Context.BIND_AUTO_CREATE);
		System.out.println("bindService:" + bindRet);
	}
	
	
	@Override
	public synchronized void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// Unbinding and cancelling the timer both sit in one try whose exceptions are ignored, so
		// teardown never throws out of onDestroy.
		try {
			this.unbindService(bluetoothConn);
			stopTimer();
		} catch (Exception e) {
		}
	}
	
	/**
	 * Cancels any earlier timer first so at most one timeout is pending, then schedules a single
	 * run after 12000 ms. The task runs on the Timer's own thread, so it only posts CMD_SEARCH_T
	 * and leaves all UI work to uiHandle.
	 */
	private void startTimer()
	{
		if (timer != null)
		{
			timer.cancel();
			timer = null;
		}
		
		timer = new Timer();
		timer.schedule(new TimerTask()
		{
            @Override
            public void run()
            {
            	// Handing off to the handler moves the timeout check onto the main thread, where
            	// it can show a dialog.
            	uiHandle.sendEmptyMessageDelayed(CMD_SEARCH_T, 10);
            }
        } , 12000);
	}
	
	private void stopTimer()
	{
		try {
			if (timer != null)
			{
				timer.cancel();
				timer = null;
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Registers the shared listener, then turns scanning on; bluetoothList results then arrive
	 * through bluetoothListener. The null, 1 and false arguments are passed through unchanged.
	 */
	private void initBluetooth()
	{
		if (blueServiceBinder != null)
		{
			blueServiceBinder.addBluetoothListener(bluetoothListener, null, 1, false);
			blueServiceBinder.setScan(true);
		}
	}
	
	/**
	 * Restarts discovery as stop-then-start: scanning is turned off now and CMD_RE_SCAN_BLUE turns
	 * it back on 2000 ms later. The listener is registered again in case it was lost with the
	 * earlier scan.
	 */
	private void reSearchBlue()
	{
		if (blueServiceBinder != null)
		{
			blueServiceBinder.addBluetoothListener(bluetoothListener, null, 1, false);
			blueServiceBinder.setScan(false);
			uiHandle.sendEmptyMessageDelayed(CMD_RE_SCAN_BLUE, 2000);
		}
	}
	
	private ServiceConnection bluetoothConn = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			// The service returns its own binder type here, so the cast is what makes getService
			// and the scan calls available.
			blueServiceBinder = (BluetoothService.BluetoothBindServiceBinder) service;
			if (blueServiceBinder != null)
			{
				blueServiceBinder.getService();
				// Scan start is posted rather than called so the search dialog is created on the
				// handler's thread.
				uiHandle.sendEmptyMessageDelayed(CMD_INIT_BLUE, 10);
				System.out.println("bluetoothConn binder return oK");
			}
			else
			{
				System.out.println("bluetoothConn binder return fail");
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			blueServiceBinder = null;
		}
	};
	
	
	private BluetoothService.BluetoothListener bluetoothListener = new BluetoothService.BluetoothListener()
	{
		@Override
		public void hasConnected()
		{
			
		}

		@Override
		public void hasDisConnected()
		{
			
		}

		@Override
		public void pushData(String jsonObjData)
		{

		}

		@Override
		public void pushData(List<Byte> buf)
		{
			
		}

		// Stores the reported list by reference; only a non-empty list starts the status query. An
		// empty or null report is kept too, leaving the pending timer to show the not-found
		// dialog.
		@Override
		public void bluetoothList(List<DeviceBluethoothInfo> bluethoothAddrs)
		{
			bluetoothAddrs = bluethoothAddrs;
			if (bluetoothAddrs != null && bluetoothAddrs.size() > 0)
			{
				uiHandle.sendEmptyMessageDelayed(CMD_START_CHECKMAC, 10);
			}
		}

		@Override
		public void noBluetoothMac()
		{
			
		}
	};
	
	
	
	/**
	 * Constructed without a Looper while the activity's fields are initialised, so it is bound to
	 * the main thread; each case maps one CMD_ code to one step of the flow.
	 */
	private Handler uiHandle = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case CMD_SEARCH_T:
				{
					// The timer fires regardless of progress; this check makes it a no-op once any
					// address has arrived.
					if (bluetoothAddrs == null || bluetoothAddrs.size() <= 0)
					{
						doSearchBluetoothTimeoutProc();
					}
				}
				break;
				
				case CMD_INIT_BLUE:
				{
					showSearchBluetoothDialog();
					initBluetooth();
				}
				break;
				
				case CMD_CHG_TO_SCANVIEW:
				{
					change2ScanViewProc();
				}
				break;
				
				case CMD_CHG_WELCOME:
				{
					doShowWelcome();
				}
				break;
				
				case CMD_RESEARCH_BULE_GO:
				{
					// A fresh 12-second timeout is started before the rescan so the not-found
					// dialog can appear again.
					startTimer();
					reShowSearchBluetoothDialog();
					uiHandle.sendEmptyMessageDelayed(CMD_RESEARCH_BLUE, 10);
				}
				break;
				
				case CMD_RESEARCH_BLUE:
				{
					reSearchBlue();
				}
				break;
				
				case CMD_RE_SCAN_BLUE:
				{
					if (blueServiceBinder != null)
					{
						blueServiceBinder.setScan(true);
					}
				}
				break;
				
				case CMD_START_CHECKMAC:
				{
					// Stopping the timer as soon as addresses arrive keeps the not-found dialog
					// from appearing over the status query.
					stopTimer();
					getDeviceStatus_http();
				}
				break;
				
				case CMD_CHECKMAC_CHECK:
				{
					cancelSearchBluetoothDialog();
					doCheckMac();
				}
				break;
				
				case CMD_CHECKMAC_OTHERBIND:
				{
					cancelSearchBluetoothDialog();
					// msg.obj is the text doCheckMac builds for a box bound to another account.
					String da = msg.obj.toString();
					doCheckMacOtherBindProc(da);
				}
				break;
				
				case CMD_CHECKMAC_SENDFAIL:
				{
					cancelSearchBluetoothDialog();
					// Transport failure and a bad reply (CMD_CHECKMAC_RETFAIL below) lead to the
					// same retry-or-exit dialog.
					doCheckMacFailProc("网络问题，无法完成绑定，请稍后尝试！");
				}
				break;
				
				case CMD_CHECKMAC_RETFAIL:
				{
					cancelSearchBluetoothDialog();
					doCheckMacFailProc("网络问题，无法完成绑定，请稍后尝试！");
				}
				break;
				
				case CMD_SCAN_TIMEOUT:
				{
					// Scan timeout and scan failure share one prompt offering rescan or manual
					// entry.
					doCheckSnErrorProc("可能二维码损坏，是否手工输入设备序列号绑定？");
				}
				break;
				
				case CMD_SCAN_FAIL:
				{
					doCheckSnErrorProc("可能二维码损坏，是否手工输入设备序列号绑定？");
				}
				break;
				
				case CMD_USER_IN_SN:
				{
					doUserInputSnProc();
				}
				break;
				
				case CMD_USER_IN_SN_OK:
				{
					// userInSn has been filled either by the manual-entry dialog or by the scan
					// result in onActivityResult before this code is posted.
					checkSn_http(userInSn);
				}
				break;
				
				case CMD_SN_CHECK_FAIL:
				{
					doCheckSnErrorProc("网络问题，无法完成绑定，请稍后尝试！");
				}
				break;
				
				case CMD_SN_CHECK_NOSN:
				{
					doCheckSnErrorProc("您的二维码不符合规范，请更换设备重新扫码或重新输入！");
				}
				break;
				
				case CMD_SN_CHECK_OTHERBIND:
				{
					// The text is built from userInSn, the serial that was just checked.
					String title = "心晓设备"+userInSn+"已经被别的账号绑定，请重新继续扫码或者重新手工输入！";
					doCheckSnErrorProc(title);
				}
				break;
				
				case CMD_SN_CHECK_MYBIND:
				{
					// userInSn is set to the chosen entry's serial on the list path before this
					// code is posted, so the text names that device.
					String msgtitle = "心晓设备"+userInSn+"已经被您的账号绑定，无需再次绑定，请退出直接使用！";
					doShowDialogAndFinsh(msgtitle);
				}
				break;
				
				case CMD_START_BIND:
				{
					startBindProc();
				}
				break;
				
				case CMD_BIND:
				{
					setBind_http();
				}
				break;
				
				case CMD_BIND_SENDFAIL:
				{
					doBindFailProc("网络问题，无法完成绑定，请稍后尝试！");
				}
				break;
				
				case CMD_BIND_RETFAIL:
				{
					doBindFailProc("网络问题，无法完成绑定，请稍后尝试！");
				}
				break;
				
				case CMD_BIND_SUCC:
				{
					// msg.obj is the upper-cased selectMac set by setBind_http.
					String da = msg.obj.toString();
					doBindSuccProc(da);
				}
				break;
				
				case CMD_CONN_BLUETOOTH:
				{
					// Opens DeviceBluetoothActivity with the bound MAC from msg.obj, the serial in
					// selectSn and devOper, then finishes this activity, so its own
					// onActivityResult will not see that result.
					Intent intent = new Intent();
					intent.setClass(DeviceUserSearchBluetooth.this, DeviceBluetoothActivity.class);
					intent.putExtra("mac", msg.obj.toString());
					intent.putExtra("scanCode", selectSn);
					intent.putExtra("devoper", devOper);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(intent, 2);
					finish();
				}
				break;
				
				case CMD_SHOW_MACLIST_NO:
				{
					doShowMacListNoDialogProc();
				}
				break;
				
				case CMD_SHOW_MACLIST:
				{
					doShowMacListDialogProc();
				}
				break;
				
				case CMD_MACLIST_STATUS_ERR:
				{
					doMacListSnStatusErrorProc();
				}
				break;
				
				case CMD_MAC_UNACTIVED_DO:
				{
					String mac = msg.obj.toString();
					doUnActivedMacProc(mac);
				}
				break;
			}
		}
	};
	
	
	// http接口调用获取设备状态
	private void getDeviceStatus_http()
	{
		// Posts the scanned addresses as one JSON string and turns the reply into serverMacList
		// entries. The session id header comes from LocalShareInfo, and every outcome ends in a
		// posted CMD_ code or a logout.
		String sessionId = LocalShareInfo.getSessionId(this);

		RequestParams params = new RequestParams();
		params.setHeader("sessionId", sessionId);
		params.setContentType("application/json");
		
		try
		{
			// Joins addresses with commas and no trailing separator: addresses "A1" and "B2" give
			// "A1,B2" and the body {"data":"A1,B2"}; an empty list sends {"data":""}.
			String macs = "";
			for (int i=0; bluetoothAddrs!=null && i<bluetoothAddrs.size(); i++ )
			{
				if (i > 0)
					macs += ",";
				macs += bluetoothAddrs.get(i).getAddr();
			}
			
			String postStr = "{\"data\":\""+macs+"\"}";
			System.out.println(postStr);
			
			// If building the entity throws, the request is still sent, only without a body.
			StringEntity strEntry = new StringEntity(postStr);
			params.setBodyEntity(strEntry);
		} catch (UnsupportedEncodingException e)
		{
			LogPrinter.print("getDeviceStatus_http exception:", e);
		}

		HttpUtils http = new HttpUtils();
		// send is asynchronous; the result comes back through one of the two callbacks below.
		http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10/Services/BoxBindCodeInterfaceServiceV1/QueryBoxMacStatus", params, new RequestCallBack<String>()
		{
			@Override
			public void onFailure(HttpException arg0, String arg1)
			{
				uiHandle.sendEmptyMessageDelayed(CMD_CHECKMAC_SENDFAIL, 10);
				String info = "getDeviceStatus_http send onFailure:" + arg1;
				LogPrinter.print(info);
			}

			@Override
			public void onSuccess(ResponseInfo<String> objectResponseInfo)
			{
				String info = "getDeviceStatus_http return>>" + objectResponseInfo.result;
				LogPrinter.print(info);

				try
				{
					JSONTokener jsonParser = new JSONTokener(objectResponseInfo.result);
					JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
					// Code 0 means success. For any other code, code 1 with error 1 logs the user
					// out and stops without posting anything; every other combination, including
					// code 1 with another error, posts CMD_CHECKMAC_RETFAIL.
					int code = jsonObj.getInt("code");
					if (code != 0)
					{
						if (code == 1)
						{
							int error = jsonObj.getInt("error");
							info = "authFollowReq_http return error data.error=" + error;
							LogPrinter.print(info);
							
							if (error == 1)
							{
								UserSettingActivity.loginOut(DeviceUserSearchBluetooth.this);
								return;
							}
						}
						
						uiHandle.sendEmptyMessageDelayed(CMD_CHECKMAC_RETFAIL,10);
						return;
					}
					
					// Reusing and clearing the list means a retry replaces earlier entries instead
					// of appending to them.
					if (serverMacList == null)
						serverMacList = new ArrayList<DeviceMacInfo>();
					else
						serverMacList.clear();
					
					JSONArray result = jsonObj.getJSONArray("result");
					for (int i = 0; i < result.length(); i++)
					{
						JSONObject item = result.getJSONObject(i);
						
						DeviceMacInfo devInfo = new DeviceMacInfo();
						String mac = item.getString("mac");
						devInfo.setAddr(mac);
						
						// Case-insensitive linear search of the scan list; the index is only used
						// as a found/not-found flag for the filter below.
						int curMacIdx = -1;
						for (int k=0; bluetoothAddrs!=null && k<bluetoothAddrs.size(); k++)
						{
							if (bluetoothAddrs.get(k).getAddr().equalsIgnoreCase(mac))
							{
								curMacIdx = k;
								break;
							}
						}
						
						// "sn" is optional: a missing key leaves null. The literal text "null" is
						// treated like a missing key, so such entries get the bare name label and
						// the serial is appended only when it is real.
						String sn = null;
						try
						{
							sn = item.getString("sn");
						} catch (Exception e)
						{
						}
						
						devInfo.setSn(sn);
						if (sn == null || sn.equalsIgnoreCase("null"))
							devInfo.setName("心晓");
						else
							devInfo.setName("心晓" + sn);
						
						// "status" is required; a missing key throws and the outer catch reports
						// CMD_CHECKMAC_RETFAIL for the whole reply.
						int status = item.getInt("status");
						devInfo.setStatus(status);
						
						// only keep devices that were found nearby
						if (curMacIdx != -1)
						{
							serverMacList.add(devInfo);
						}
					}
					
					// Posted even when no entry matched a scanned address; doCheckMac then treats
					// the empty list as a failure.
					uiHandle.sendEmptyMessageDelayed(CMD_CHECKMAC_CHECK,10);
				} catch (Exception e)
				{
					// Any parse problem, including a reply that is not a JSON object (the cast
					// throws), ends as CMD_CHECKMAC_RETFAIL.
					uiHandle.sendEmptyMessageDelayed(CMD_CHECKMAC_RETFAIL,10);
					LogPrinter.print("getDeviceStatus_http send onSuccess, return json is error.", e);
				}
			}
		});
	}

	
	// http接口调用使用二维码中SN获取设备状态
	private void checkSn_http(String sn)
	{
		// Checks one serial with the server: builds a {"deviceid": sn} body through SendJsonUtil
		// and routes the reply's error and status fields to CMD_ codes.
		String sessionId = LocalShareInfo.getSessionId(this);

		List<NameValuePair> paris = new ArrayList<NameValuePair>();
		paris.add(new BasicNameValuePair("deviceid", sn));
		String postStr = SendJsonUtil.getJsonString(paris);
		System.out.println(postStr);

		RequestParams params = new RequestParams();
		params.setHeader("sessionId", sessionId);
		params.setContentType("application/json");
		try
		{
			StringEntity strEntry = new StringEntity(postStr);
			params.setBodyEntity(strEntry);
		} catch (UnsupportedEncodingException e)
		{
			LogPrinter.print("checkSn_http exception:", e);
		}

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10/Services/BoxBindCodeInterfaceServiceV1/CheckSN", params, new RequestCallBack<String>()
		{
			@Override
			public void onFailure(HttpException arg0, String arg1)
			{
				uiHandle.sendEmptyMessageDelayed(CMD_SN_CHECK_FAIL, 10);
				String info = "checkSn_http send onFailure:" + arg1;
				LogPrinter.print(info);
			}

			@Override
			public void onSuccess(ResponseInfo<String> objectResponseInfo)
			{
				String info = "checkSn_http return>>" + objectResponseInfo.result;
				LogPrinter.print(info);
				System.out.println(info);
				
				JSONObject jsonObj = null;
				try
				{
					JSONTokener jsonParser = new JSONTokener(objectResponseInfo.result);
					jsonObj = (JSONObject) jsonParser.nextValue();
					// Non-zero code: error 2101 posts CMD_SN_CHECK_NOSN, error 1 logs out with
					// nothing posted, any other error posts CMD_SN_CHECK_FAIL, and a missing
					// "error" key also posts CMD_SN_CHECK_FAIL.
					int code = jsonObj.getInt("code");
					if (code != 0)
					{
						try {
							int error = jsonObj.getInt("error");
							if (error == 2101)
								uiHandle.sendEmptyMessageDelayed(CMD_SN_CHECK_NOSN, 10);
							else if (error == 1)
							{
								UserSettingActivity.loginOut(DeviceUserSearchBluetooth.this);
							}
							else
								uiHandle.sendEmptyMessageDelayed(CMD_SN_CHECK_FAIL, 10);
							info = "checkSn_http return error:" + error;
							LogPrinter.print(info);
						} catch (Exception e2) {
							uiHandle.sendEmptyMessageDelayed(CMD_SN_CHECK_FAIL,10);
							return;
						}
						return;
					}
					else
					{
						// Even with code 0, error 2101 still means CMD_SN_CHECK_NOSN; a missing
						// "error" key is ignored here and processing moves on to the status field.
						try {
							int error = jsonObj.getInt("error");
							if (error == 2101)
							{
								uiHandle.sendEmptyMessageDelayed(CMD_SN_CHECK_NOSN, 10);
								info = "checkSn_http return error:" + error;
								LogPrinter.print(info);
								return;
							}
						} catch (Exception e2) {
						}
					}
				} catch (Exception e)
				{
					uiHandle.sendEmptyMessageDelayed(CMD_SN_CHECK_FAIL,10);
					LogPrinter.print("checkSn_http send onSuccess, return json is error.", e);
					return;
				}
				
				// Status routing: 1 or 2 copies userInSn to selectSn and starts the bind
				// confirmation, 3 means bound to this account, 4 means bound to another, anything
				// else is a failure. selectMac is not touched here, so it keeps the value set
				// earlier, for example by doUnActivedMacProc, or stays null.
				try {
					JSONObject result = jsonObj.getJSONObject("result");
					int status = result.getInt("status");
					if (status == 1 || status == 2)
					{
						selectSn = userInSn;
						uiHandle.sendEmptyMessageDelayed(CMD_START_BIND, 10);
					}
					else if (status == 3)
					{
						uiHandle.sendEmptyMessageDelayed(CMD_SN_CHECK_MYBIND,10);
					}
					else if (status == 4)
					{
						uiHandle.sendEmptyMessageDelayed(CMD_SN_CHECK_OTHERBIND,10);
					}
					else
					{
						uiHandle.sendEmptyMessageDelayed(CMD_SN_CHECK_FAIL,10);
						info = "checkSn_http return status invalid" + status;
						LogPrinter.print(info);
					}
				} catch (Exception e2) {
					uiHandle.sendEmptyMessageDelayed(CMD_SN_CHECK_FAIL,10);
					LogPrinter.print("checkSn_http return result is error.", e2);
				}
			}
		});
	}

	
	// 绑定设备
	private void setBind_http()
	{
		// Sends the bind request built from selectSn and selectMac. For selectSn "S1" and
		// selectMac "AA" the pairs are scancode=S1 and Mac=AA; with selectSn null, only Mac is
		// sent.
		String sessionId = LocalShareInfo.getSessionId(this);

		List<NameValuePair> paris = new ArrayList<NameValuePair>();
		if (selectSn != null)
			paris.add(new BasicNameValuePair("scancode", selectSn));
		paris.add(new BasicNameValuePair("Mac", selectMac));
		String postStr = SendJsonUtil.getJsonString(paris);
		System.out.println(postStr);

		RequestParams params = new RequestParams();
		params.setHeader("sessionId", sessionId);
		params.setContentType("application/json");
		try
		{
			StringEntity strEntry = new StringEntity(postStr);
			params.setBodyEntity(strEntry);
		} catch (UnsupportedEncodingException e)
		{
			LogPrinter.print("setBind_http exception:", e);
		}

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10/Services/BoxBindCodeInterfaceService/BoxBindCodeInterface", params, new RequestCallBack<String>()
		{
			@Override
			public void onFailure(HttpException arg0, String arg1)
			{
				uiHandle.sendEmptyMessageDelayed(CMD_BIND_SENDFAIL, 10);
				String info = "setBind_http send onFailure:" + arg1;
				LogPrinter.print(info);
			}

			@Override
			public void onSuccess(ResponseInfo<String> objectResponseInfo)
			{
				String info = "bindDevice_http return>>" + objectResponseInfo.result;
				LogPrinter.print(info);

				try
				{
					JSONTokener jsonParser = new JSONTokener(objectResponseInfo.result);
					JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
					int code = jsonObj.getInt("code");
					// On code 0 the success message carries the upper-cased selectMac and is
					// dispatched straight through handleMessage, so the success dialog is built
					// inside this callback instead of being queued.
					if (code == 0)
					{
						Message message = new Message();
						message.what = CMD_BIND_SUCC;
						String str = selectMac.toUpperCase();
						message.obj = str;
						
						uiHandle.handleMessage(message);
						return;
					}
					else
					{
						// Every non-zero code is a bind failure; the error value is only logged
						// and does not change which dialog appears.
						try {
							int error = jsonObj.getInt("error");
							uiHandle.sendEmptyMessageDelayed(CMD_BIND_RETFAIL,10);
							info = "setBind_http send onFailure:" + error;
							LogPrinter.print(info);
						} catch (Exception e2) {
							uiHandle.sendEmptyMessageDelayed(CMD_BIND_RETFAIL,10);
						}
					}
				} catch (Exception e)
				{
					uiHandle.sendEmptyMessageDelayed(CMD_BIND_RETFAIL,10);
					LogPrinter.print("bindDevice_http send onSuccess, return json is error.", e);
					return;
				}
			}
		});
	}
	
	

	/**
	 * Offers scanning or manual entry for a box the server reports with status 1. Both buttons
	 * first store the upper-cased MAC in selectMac so the later bind request names this box; the
	 * right button opens manual entry and the left opens the scan view.
	 */
	private void doUnActivedMacProc(String mac)
	{
		final String curMac = mac;
		
		String title = "发现未激活的心晓盒子"+mac+"，请扫码获取或手工输入设备序列号。";
		final Dialog2Button dialog = new Dialog2Button(DeviceUserSearchBluetooth.this, "扫码绑定", "手工输入", title);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
		dialog.addClickListener(new Dialog2Button.Button2ClickListener()
		{
			@Override
			public void doRight()
			{
				dialog.cancel();
				selectMac = curMac.toUpperCase();
				uiHandle.sendEmptyMessageDelayed(CMD_USER_IN_SN, 10);
			}

			@Override
			public void doLeft()
			{
				dialog.cancel();
				selectMac = curMac.toUpperCase();
				uiHandle.sendEmptyMessageDelayed(CMD_CHG_TO_SCANVIEW, 10);
			}
		});
	}
	

	
	/**
	 * Used for status 2: stores the serial as given (it may be null) and the upper-cased MAC, then
	 * shows the bind confirmation.
	 */
	private void doUnBindMacProc(String sn, String mac)
	{
		selectSn = sn;
		selectMac = mac.toUpperCase();
		uiHandle.sendEmptyMessageDelayed(CMD_START_BIND, 10);
	}
	
	
	/**
	 * Any earlier spinner is closed first so loopDialog only ever refers to the one on screen; the
	 * dialog cannot be dismissed by the user and stays until cancelSearchBluetoothDialog runs.
	 */
	private void showSearchBluetoothDialog()
	{
		cancelSearchBluetoothDialog();
		
		String title = "开始搜索附近的心晓盒子";
		loopDialog = new DialogLoop(DeviceUserSearchBluetooth.this, title);
		loopDialog.setCanceledOnTouchOutside(false);
		loopDialog.setCancelable(false);
		loopDialog.show();
	}
	
	private void reShowSearchBluetoothDialog()
	{
		cancelSearchBluetoothDialog();
		
		String title = "正在重新搜索附近的心晓盒子";
		loopDialog = new DialogLoop(DeviceUserSearchBluetooth.this, title);
		loopDialog.setCanceledOnTouchOutside(false);
		loopDialog.setCancelable(false);
		loopDialog.show();
	}
	
	/**
	 * Clears the reference only after a successful cancel; any exception from cancel is swallowed.
	 */
	private void cancelSearchBluetoothDialog()
	{
		if (loopDialog != null)
		{
			try {
				loopDialog.cancel();
				loopDialog = null;
			} catch (Exception e) {
			}
		}
	}
	
	
	/**
	 * Stops the timer and spinner, then asks whether to rescan or exit. Rescan goes through
	 * CMD_RESEARCH_BULE_GO, which restarts the timer; exit returns result 111 with devOper.
	 */
	private void doSearchBluetoothTimeoutProc()
	{
		stopTimer();
		cancelSearchBluetoothDialog();
		
		final Dialog2Button dialog = new Dialog2Button(DeviceUserSearchBluetooth.this, "退出搜索", "重新搜索", "附近未搜索到心晓盒子，请检查设备的电源连接状况!");
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
		dialog.addClickListener(new Dialog2Button.Button2ClickListener()
		{
			@Override
			public void doRight()
			{
				dialog.cancel();
				uiHandle.sendEmptyMessageDelayed(CMD_RESEARCH_BULE_GO, 10);
			}

			@Override
			public void doLeft()
			{
				dialog.cancel();
				Intent resultIntent = new Intent();
	            Bundle thebundle = new Bundle();  
	            thebundle.putInt("devoper", devOper);  
	            resultIntent.putExtras(thebundle);  
	            DeviceUserSearchBluetooth.this.setResult(111, resultIntent);
				finish();
			}
		});
	}
	
	
	/**
	 * Decides the next step from serverMacList. An empty list posts a failure. A single entry is
	 * routed by its status: 4 other account, 3 this account, 2 bind confirmation, 1 serial prompt,
	 * anything else failure. Two or more entries open a list dialog.
	 */
	private void doCheckMac()
	{
		if (serverMacList.size() <= 0)
		{
			uiHandle.sendEmptyMessageDelayed(CMD_CHECKMAC_RETFAIL,10);
		}
		else
		{
			if (serverMacList.size() == 1)
			{
				if (serverMacList.get(0).getStatus() == 4)
				{
					String msg = "发现心晓盒子"+serverMacList.get(0).getAddr()+"，但是盒子已经被其他账号绑定，请找到适当的设备绑定或联系我们！";
					
					Message message = new Message();
					message.what = CMD_CHECKMAC_OTHERBIND;
					message.obj = msg;
					
					// Dispatched synchronously, so the other-account dialog opens within this call
					// rather than after the queue.
					uiHandle.handleMessage(message);
				}
				else if (serverMacList.get(0).getStatus() == 3)
				{
					String msg = "心晓设备"+serverMacList.get(0).getName()+"已经被您的账号绑定，无需再次绑定，请退出直接使用！";
					final DialogTrip dialog = new DialogTrip(DeviceUserSearchBluetooth.this, msg);
					// Touching outside is allowed here, and any dismissal runs the listener below,
					// which finishes with result 111.
					dialog.setCanceledOnTouchOutside(true);
					dialog.show();
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
					{
						@Override
						public void onDismiss(DialogInterface arg0)
						{
							Intent resultIntent = new Intent();
				            Bundle thebundle = new Bundle();  
				            thebundle.putInt("devoper", devOper);  
				            resultIntent.putExtras(thebundle);  
				            DeviceUserSearchBluetooth.this.setResult(111, resultIntent);
							finish();
						}
					});
				}
				else if (serverMacList.get(0).getStatus() == 2)
				{
					doUnBindMacProc(serverMacList.get(0).getSn(), serverMacList.get(0).getAddr());	
				}
				else if (serverMacList.get(0).getStatus() == 1)
				{
					Message message = new Message();
					message.what = CMD_MAC_UNACTIVED_DO;
					String str = serverMacList.get(0).getAddr().toUpperCase();
					message.obj = str;
						
					uiHandle.handleMessage(message);
				}
				else
				{
					uiHandle.sendEmptyMessageDelayed(CMD_CHECKMAC_RETFAIL,10);
				}
			}
			else
			{
				// isEn is true when at least one entry is not status 4: statuses [4, 4] give false
				// and the no-choice dialog; [4, 2] give true and the selectable list.
				boolean isEn = false;
				for (int i=0; serverMacList!=null && i < serverMacList.size(); i++)
				{
					if (serverMacList.get(i).getStatus() != 4)
					{
						isEn = true;
						break;
					}
				}
				if (!isEn)
				{
					uiHandle.sendEmptyMessageDelayed(CMD_SHOW_MACLIST_NO, 10);
				}
				else
				{
					uiHandle.sendEmptyMessageDelayed(CMD_SHOW_MACLIST, 10);
				}
			}
		}
	}
	
	
	/**
	 * Retry posts CMD_START_CHECKMAC, which re-sends the status query for the same bluetoothAddrs
	 * without rescanning.
	 */
	private void doCheckMacFailProc(String msg)
	{
		final Dialog2Button dialog = new Dialog2Button(DeviceUserSearchBluetooth.this, "退出绑定", "重新绑定", msg);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
		dialog.addClickListener(new Dialog2Button.Button2ClickListener()
		{
			@Override
			public void doRight()
			{
				dialog.cancel();
				uiHandle.sendEmptyMessageDelayed(CMD_START_CHECKMAC, 10);
			}

			@Override
			public void doLeft()
			{
				dialog.cancel();
				Intent resultIntent = new Intent();
	            Bundle thebundle = new Bundle();  
	            thebundle.putInt("devoper", devOper);  
	            resultIntent.putExtras(thebundle);  
	            DeviceUserSearchBluetooth.this.setResult(111, resultIntent);
				finish();
			}
		});
	}
	
	
	/**
	 * The right button leads to CMD_CHG_WELCOME, which finishes with result 114 instead of 111.
	 */
	private void doCheckMacOtherBindProc(String msg)
	{
		final Dialog2Button dialog = new Dialog2Button(DeviceUserSearchBluetooth.this, "退出绑定", "联系我们", msg);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
		dialog.addClickListener(new Dialog2Button.Button2ClickListener()
		{
			@Override
			public void doRight()
			{
				dialog.cancel();
				uiHandle.sendEmptyMessageDelayed(CMD_CHG_WELCOME, 10);	
			}

			@Override
			public void doLeft()
			{
				dialog.cancel();
				Intent resultIntent = new Intent();
	            Bundle thebundle = new Bundle();  
	            thebundle.putInt("devoper", devOper);  
	            resultIntent.putExtras(thebundle);  
	            DeviceUserSearchBluetooth.this.setResult(111, resultIntent);
				finish();
			}
		});
	}
	
	
	/**
	 * Three-way prompt after a serial problem: the right button opens manual entry, the left opens
	 * the scan view, and close finishes with result 111.
	 */
	private void doCheckSnErrorProc(String msg)
	{
		final Dialog3Button dialog = new Dialog3Button(DeviceUserSearchBluetooth.this, "继续扫码", "手工输入", msg);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
		dialog.addClickListener(new Dialog3Button.Button3ClickListener()
		{
			@Override
			public void doRight()
			{
				dialog.cancel();
				uiHandle.sendEmptyMessageDelayed(CMD_USER_IN_SN, 10);
			}

			@Override
			public void doLeft()
			{
				dialog.cancel();
				uiHandle.sendEmptyMessageDelayed(CMD_CHG_TO_SCANVIEW, 10);
			}

			@Override
			public void doClose()
			{
				dialog.cancel();
				Intent resultIntent = new Intent();
	            Bundle thebundle = new Bundle();  
	            thebundle.putInt("devoper", devOper);  
	            resultIntent.putExtras(thebundle);  
	            DeviceUserSearchBluetooth.this.setResult(111, resultIntent);
				finish();
			}
		});
	}
	
	
	/**
	 * Last confirmation before binding; the text shows selectSn, and choosing to bind posts
	 * CMD_BIND, which sends setBind_http.
	 */
	private void startBindProc()
	{
		String msg = "发现心晓盒子"+selectSn+"可以绑定，确认绑定吗？";
		final Dialog2Button dialog = new Dialog2Button(DeviceUserSearchBluetooth.this, "退出", "绑定", msg);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
		dialog.addClickListener(new Dialog2Button.Button2ClickListener()
		{
			@Override
			public void doRight()
			{
				dialog.cancel();
				uiHandle.sendEmptyMessageDelayed(CMD_BIND, 10);
			}

			@Override
			public void doLeft()
			{
				dialog.cancel();
				Intent resultIntent = new Intent();
	            Bundle thebundle = new Bundle();  
	            thebundle.putInt("devoper", devOper);  
	            resultIntent.putExtras(thebundle);  
	            DeviceUserSearchBluetooth.this.setResult(111, resultIntent);
				finish();
			}
		});
	}
	
	
	/**
	 * Retry re-sends the bind with the unchanged selectSn and selectMac.
	 */
	private void doBindFailProc(String msg)
	{
		final Dialog2Button dialog = new Dialog2Button(DeviceUserSearchBluetooth.this, "退出", "重试", msg);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
		dialog.addClickListener(new Dialog2Button.Button2ClickListener()
		{
			@Override
			public void doRight()
			{
				dialog.cancel();
				uiHandle.sendEmptyMessageDelayed(CMD_BIND, 10);
			}

			@Override
			public void doLeft()
			{
				dialog.cancel();
				Intent resultIntent = new Intent();
	            Bundle thebundle = new Bundle();  
	            thebundle.putInt("devoper", devOper);  
	            resultIntent.putExtras(thebundle);  
	            DeviceUserSearchBluetooth.this.setResult(111, resultIntent);
				finish();
			}
		});
	}
	
	
	/**
	 * srcMac is captured for the listener; continuing dispatches CMD_CONN_BLUETOOTH synchronously
	 * with that MAC.
	 */
	private void doBindSuccProc(String mac)
	{
		final String srcMac = mac;
		String msg = "您已成功绑定心晓设备，现在可以开始进行蓝牙连接了!";
		final Dialog2Button dialog = new Dialog2Button(DeviceUserSearchBluetooth.this, "退出", "继续", msg);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
		dialog.addClickListener(new Dialog2Button.Button2ClickListener()
		{
			@Override
			public void doRight()
			{
				dialog.cancel();
				
				Message message = new Message();
				message.what = CMD_CONN_BLUETOOTH;
				message.obj = srcMac;
				uiHandle.handleMessage(message);
			}

			@Override
			public void doLeft()
			{
				dialog.cancel();
				Intent resultIntent = new Intent();
	            Bundle thebundle = new Bundle();
	            thebundle.putInt("devoper", devOper);
	            resultIntent.putExtras(thebundle);
	            DeviceUserSearchBluetooth.this.setResult(111, resultIntent);
				finish();
			}
		});
	}
	
	
	
	/**
	 * Reached from the list dialog for status 4 or an unknown status; retry reopens the list from
	 * the current serverMacList without a new query.
	 */
	private void doMacListSnStatusErrorProc()
	{
		String msg = "心晓盒子"+selectSn+"已经被其他账号绑定，请找到适当的设备绑定。";
		final Dialog2Button dialog = new Dialog2Button(DeviceUserSearchBluetooth.this, "退出绑定", "重新绑定", msg);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
		dialog.addClickListener(new Dialog2Button.Button2ClickListener()
		{
			@Override
			public void doRight()
			{
				dialog.cancel();
				uiHandle.sendEmptyMessageDelayed(CMD_SHOW_MACLIST, 10);
			}

			@Override
			public void doLeft()
			{
				dialog.cancel();
				Intent resultIntent = new Intent();
	            Bundle thebundle = new Bundle();  
	            thebundle.putInt("devoper", devOper);  
	            resultIntent.putExtras(thebundle);  
	            DeviceUserSearchBluetooth.this.setResult(111, resultIntent);
				finish();
			}
		});
	}
	
	
	private void doUserInputSnProc()
	{
		// Cleared so a closed or abandoned entry dialog cannot leave a stale serial for the next
		// check.
		userInSn = null;
		
		// Any earlier entry dialog is closed first so snInDialog refers only to the new one that
		// the listener cancels.
		if (snInDialog != null)
		{
			try {
				snInDialog.cancel();
				snInDialog = null;
			} catch (Exception e1) {
			}
		}
		
		snInDialog = new DialogUserScanCode(DeviceUserSearchBluetooth.this);
		snInDialog.setCanceledOnTouchOutside(false);
		snInDialog.setCancelable(false);
		snInDialog.show();
		snInDialog.addClickListener(new DialogUserScanCode.UserScanCodeClickListener()
		{
			@Override
			public void doOk(String result)
			{
				snInDialog.cancel();
				// The entered text is stored as-is and checked by checkSn_http through
				// CMD_USER_IN_SN_OK.
				userInSn = result;
				uiHandle.sendEmptyMessageDelayed(CMD_USER_IN_SN_OK, 10);
			}
	
			@Override
			public void doClose()
			{
				snInDialog.cancel();
				Intent resultIntent = new Intent();
			    Bundle thebundle = new Bundle();  
			    thebundle.putInt("devoper", devOper);  
			    resultIntent.putExtras(thebundle);  
			    DeviceUserSearchBluetooth.this.setResult(111, resultIntent);
				finish();
			}
		});
	}
	
	
	/**
	 * Starts DeviceScan with devoper fixed to 1 and request code 2, without finishing this
	 * activity; its result comes back to onActivityResult, where result 116 carries the scanned
	 * serial.
	 */
	private void change2ScanViewProc()
	{
		Intent intent = new Intent();
		intent.setClass(DeviceUserSearchBluetooth.this, DeviceScan.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("devoper", 1);
		startActivityForResult(intent, 2);
	}

	
	/**
	 * Returns result 114 with devOper and closes.
	 */
	private void doShowWelcome()
	{
		Intent resultIntent = new Intent();
        Bundle thebundle = new Bundle();  
        thebundle.putInt("devoper", devOper);  
        resultIntent.putExtras(thebundle);  
        DeviceUserSearchBluetooth.this.setResult(114, resultIntent);
		finish();
	}

	
	/**
	 * Shows a message and finishes with result 111 once it is dismissed by any means, including a
	 * touch outside.
	 */
	private void doShowDialogAndFinsh(String msg)
	{
		final DialogTrip dialog = new DialogTrip(DeviceUserSearchBluetooth.this, msg);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface arg0)
			{
				Intent resultIntent = new Intent();
	            Bundle thebundle = new Bundle();  
	            thebundle.putInt("devoper", devOper);  
	            resultIntent.putExtras(thebundle);  
	            DeviceUserSearchBluetooth.this.setResult(111, resultIntent);
				finish();
			}
		});
	}
	
	/**
	 * Resets the selection and the flag, then shows serverMacList (with 2 passed through as-is)
	 * for the user to pick from. A picked item is routed by status like the single-entry branch of
	 * doCheckMac, except that status 4 and unknown statuses share CMD_MACLIST_STATUS_ERR.
	 */
	private void doShowMacListDialogProc()
	{
		selectSn = null;
		selectMac = null;
		macList_isDoSetBind = false;
		macListDialog = new DialogMacList(DeviceUserSearchBluetooth.this, serverMacList, 2);
		macListDialog.setCanceledOnTouchOutside(false);
		macListDialog.show();
		macListDialog.addMacListItemClickListener(new DialogMacList.MacListItemClickListener()
		{
			@Override
			public void doSetMac(String name, String addr, String sn, int status)
			{
				// Set before cancel, because cancel triggers the dismiss listener, which would
				// otherwise finish the activity.
				macList_isDoSetBind = true;
				macListDialog.cancel();
				
				selectSn = sn;
				selectMac = addr.toUpperCase();
				
				if (status == 4)
				{
					uiHandle.sendEmptyMessageDelayed(CMD_MACLIST_STATUS_ERR, 10);
				}else if (status == 3)
				{
					// userInSn is filled so the already-bound text shows the chosen serial.
					userInSn = sn;
					uiHandle.sendEmptyMessageDelayed(CMD_SN_CHECK_MYBIND, 10);
				}else if (status == 2)
				{
					doUnBindMacProc(sn, addr);
				}else if (status == 1)
				{
					Message message = new Message();
					message.what = CMD_MAC_UNACTIVED_DO;
					String str = addr.toUpperCase();
					message.obj = str;
					
					uiHandle.handleMessage(message);
				}
				else
				{
					uiHandle.sendEmptyMessageDelayed(CMD_MACLIST_STATUS_ERR, 10);
				}
			}
	
			@Override
			public void doReSearchBluetooth()
			{
				// Both lists are emptied so CMD_SEARCH_T after the rescan sees no addresses unless
				// new results arrive.
				macList_isDoSetBind = true;
				macListDialog.cancel();
				
				serverMacList.clear();
				bluetoothAddrs.clear();

				uiHandle.sendEmptyMessageDelayed(CMD_RESEARCH_BULE_GO, 10);
			}

			@Override
			public void doClose()
			{
				macListDialog.cancel();
				Intent resultIntent = new Intent();
			    Bundle thebundle = new Bundle();
			    thebundle.putInt("devoper", devOper);
			    resultIntent.putExtras(thebundle);
			    DeviceUserSearchBluetooth.this.setResult(111, resultIntent);
				finish();
			}
		});
		// Runs on every dismissal; only when no item, rescan or welcome choice set the flag does
		// it finish with result 111.
		macListDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface arg0)
			{
				if (!macList_isDoSetBind)
				{
					Intent resultIntent = new Intent();
					Bundle thebundle = new Bundle();
					thebundle.putInt("devoper", devOper);
					resultIntent.putExtras(thebundle);
					DeviceUserSearchBluetooth.this.setResult(111, resultIntent);
					finish();
				}
			}
		});
	}
	
	
	/**
	 * Shown when every entry has status 4: the user can only go to the welcome result or close.
	 * The flag guards the dismiss listener in the same way as in the selectable list.
	 */
	private void doShowMacListNoDialogProc()
	{
		macList_isDoSetBind = false;
		macListNoDialog = new DialogMacListNo(DeviceUserSearchBluetooth.this, serverMacList);
		macListNoDialog.setCanceledOnTouchOutside(false);
		macListNoDialog.show();
		macListNoDialog.addMacListItemClickListener(new DialogMacListNo.MacListNoItemClickListener()
		{
			@Override
			public void doWelcome()
			{
				// Set before cancel so the dismiss listener leaves finishing to CMD_CHG_WELCOME.
				macList_isDoSetBind = true;
				macListNoDialog.cancel();
					
				serverMacList.clear();
					
				uiHandle.sendEmptyMessageDelayed(CMD_CHG_WELCOME, 10);
			}
	
			@Override
			public void doClose()
			{
				macListNoDialog.cancel();
				Intent resultIntent = new Intent();
			    Bundle thebundle = new Bundle();  
			    thebundle.putInt("devoper", devOper);  
			    resultIntent.putExtras(thebundle);  
			    DeviceUserSearchBluetooth.this.setResult(111, resultIntent);
				finish();
			}
		});
		macListNoDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface arg0)
			{
				if (!macList_isDoSetBind)
				{
					Intent resultIntent = new Intent();
					Bundle thebundle = new Bundle();
					thebundle.putInt("devoper", devOper);
					resultIntent.putExtras(thebundle);
					DeviceUserSearchBluetooth.this.setResult(111, resultIntent);
					finish();
				}
			}
		});
	}

	
	/**
	 * Switches on the child's result code, not on the request code; both children here are started
	 * with request code 2.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode)
		{
			case 111:
				
				Bundle extras = data.getExtras();
				try {
					// Result 111 from a child closes this activity as well, passing 111 up, but
					// only when the child returned devoper above 0; with 0, this screen stays
					// open.
					int oper = extras.getInt("devoper", 0);
					if (oper > 0)
					{
						Intent resultIntent = new Intent();
			            Bundle thebundle = new Bundle();  
			            thebundle.putInt("devoper", devOper);  
			            resultIntent.putExtras(thebundle);  
			            DeviceUserSearchBluetooth.this.setResult(111, resultIntent);
						finish();
					}
				} catch (Exception e) {
				}
				
				break;
				
			case 116:
				Bundle bundle = data.getExtras(); 
				try {
					// Result 116 from the scan view: err 0 takes "scancode" as userInSn and checks
					// it, err 2 posts the scan-timeout prompt, and any other err posts the
					// scan-failure prompt. Exceptions are swallowed, so a missing bundle leads to
					// no step at all.
					int err = bundle.getInt("err", 0);
					if (err == 0)
					{
						userInSn = bundle.getString("scancode");
						uiHandle.sendEmptyMessageDelayed(CMD_USER_IN_SN_OK, 10);
					}
					else if (err == 2)
					{
						uiHandle.sendEmptyMessageDelayed(CMD_SCAN_TIMEOUT, 10);
					}
					else
					{
						uiHandle.sendEmptyMessageDelayed(CMD_SCAN_FAIL, 10);
					}
				} catch (Exception e) {
				}
				
				break;
		}
	}
}
