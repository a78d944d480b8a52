/*
 * Runs the box-binding flow that starts from a scanned code: it launches the scanner, sends the
 * returned code to the server, searches for nearby Bluetooth boxes, asks the server about the
 * boxes it found, and binds the chosen one. Every step ends by posting a command code to uiHandle,
 * whose switch calls the next step or an error dialog, so the flow is a chain of messages rather
 * than nested calls. State shared across steps lives in fields: snStatus and snMac from the code
 * check, bluetoothAddrs from the Bluetooth listener, and serverMacList from the status query.
 * Almost every dialog's exit button finishes with result code 111 and the current devOper,
 * "contact us" finishes with 114, and success hands over to DeviceBluetoothActivity.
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
import com.ralvaria.xinxiao.dialog.DialogLoop;
import com.ralvaria.xinxiao.dialog.DialogMacList;
import com.ralvaria.xinxiao.dialog.DialogMacListNo;
import com.ralvaria.xinxiao.dialog.DialogTrip;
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

/*
 * 通过扫描二维码绑定心晓盒子的流程处理：
 * （1）调用二维码扫描界面
 * （2）二维码扫描错误，弹出对话框，可重新扫码或联系我们（返回欢迎页面）
 * （3）二维码扫描通过，查询服务器该二维码是否可用
 * （4）可用时搜索附近的蓝牙盒子，并检查盒子的状态
 * （5）只有一个盒子时直接提示绑定，多个盒子时显示盒子列表供选择
 * （6）绑定成功后，进入蓝牙连接界面
 */

public class DeviceCodeScanActivity extends BaseFragmentActivity {
	//扫描二维码界面中，显示完二维码后，开始进行蓝牙链接，出现一个页面，该页面会根据二维码的显示结果进行显示
	private final int CMD_CHG_SCANVIEW = 1;		//由连接界面切换到二维码扫描界面
	private final int CMD_SCAN_TIMEOUT = 2;		//二维码扫描超时
	private final int CMD_SCAN_FAIL = 3;		//二维码扫描错误
	private final int CMD_CHECK_SN_SERVER = 4;	//查询服务器，检查二维码是否可用
	private final int CMD_CHECK_SN_FAIL = 5;	//服务器查询失败
	private final int CMD_CHECK_SN_NOSN = 6;	//服务器提示该二维码不存在
	private final int CMD_CHECK_SN_OTHERBIND = 7;//其他人绑定了该盒子
	private final int CMD_CHECK_SN_MYBIND = 8;	//已经被本人绑定
	
	/**
	 * Codes 9 to 13 drive the Bluetooth search: start a search, handle the 12-second timeout, and
	 * restart it after a pause.
	 */
	private final int CMD_INIT_BLUE = 9;		//初始化蓝牙
	private final int CMD_SEARCH_T = 10;		//搜索蓝牙超时
	private final int CMD_RESEARCH_BULE_GO = 11;	//重新搜索
	private final int CMD_RESEARCH_BLUE = 12;	//重新搜索蓝牙
	private final int CMD_RE_SCAN_BLUE = 13;	//搜索蓝牙
	
	
	/**
	 * Codes 14 to 18 cover the step after boxes are found, either the server status query or the
	 * local match against snMac.
	 */
	private final int CMD_START_CHECKMAC = 14;	//开始查询MAC地址。
	private final int CMD_CHECKMAC_SENDFAIL = 15;	//发往服务器失败
	private final int CMD_CHECKMAC_RETFAIL = 16;	//服务器返回错误
	private final int CMD_CHECKMAC_OTHERBIND = 17;	//并返回其他的用户绑定了SN
	private final int CMD_CHECKMAC_CHECK = 18;	//检查返回的MAC地址
	
	/**
	 * Codes 19 to 21 show the box list and report a box in it that cannot be bound.
	 */
	private final int CMD_SHOW_MACLIST_NO = 19;	//显示MAC列表，没有可绑定的盒子
	private final int CMD_SHOW_MACLIST = 20;	//显示MAC列表，有可绑定的盒子
	private final int CMD_MACLIST_STATUS_ERR = 21;	//从列表中获取MAC地址时，或者MAC列表时，状态不是可绑定
	
	
	/**
	 * Codes 22 to 25 are the bind request and its outcomes; a failure offers a retry that posts
	 * CMD_BIND again.
	 */
	private final int CMD_BIND = 22;	//进行绑定操作
	private final int CMD_BIND_SENDFAIL = 23;	//绑定信息传送到服务器错误
	private final int CMD_BIND_RETFAIL = 24;	//绑定信息到服务器，返回绑定失败，或者错误
	private final int CMD_BIND_SUCC = 25;		//绑定成功
	
	/**
	 * Codes 26 to 28 leave this screen, either to the welcome result, to the Bluetooth connection
	 * screen, or to a mismatch message.
	 */
	private final int CMD_CHG_WELCOME = 26;		//切换到小华欢迎界面
	private final int CMD_CONN_BLUETOOTH = 27;	//绑定、重试成功，启动连接蓝牙界面
	private final int CMD_SN_MAC_NOMATCH = 28;	//二维码和蓝牙MAC不匹配
	
	//-1=尚未得到可用状态
	//1=查询的二维码可用
	//2=查询的二维码不清楚被谁激活
	private int snStatus = -1;
	/**
	 * Holds the box address used by the bind request; checkSn_http, doCheckMac and the list dialog
	 * overwrite it, always uppercased, so setBind_http sends whichever box was chosen last.
	 */
	private String snMac = null;	//查询服务器，该二维码可用时，返回的mac地址
	
	/**
	 * Set when a box is picked from the list, and shown by doSnStatusErrorProc when that box's
	 * status is not bindable.
	 */
	private String macList_userSn = null;	//要绑定的心晓盒子的序列号
	/**
	 * Cleared when a list dialog opens and set before the dialog is cancelled by one of its own
	 * buttons; the dismiss listener finishes the activity only while it is still false.
	 */
	private boolean macList_isDoSetBind = false;	//是否在列表框中进行的绑定操作
	
	private DialogMacList macListDialog = null;	//绑定多个盒子时，显示盒子的列表
	private DialogMacListNo macListNoDialog = null;	//绑定多个盒子时，显示盒子的列表
	
	/**
	 * Progress dialog shown during the Bluetooth search; cancelSearchBluetoothDialog nulls it so a
	 * new one can replace it.
	 */
	private DialogLoop loopDialog = null;
	/**
	 * At most one timer is live at a time; startSearchTimer cancels any earlier one before
	 * scheduling.
	 */
	private Timer searchTimer = null;	//当搜索设备时，设置一个定时器
		
	/**
	 * The code returned by the scanner; it is shown in most messages and sent as "scancode" in the
	 * bind request.
	 */
	private String scanCode = null;
	
	/**
	 * Reads the caller's devoper (0 if absent), binds BluetoothService, and, 20 ms later via the
	 * handler, opens the scanner, which is what starts the flow.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search_bluetooth_view);
		if (Build.VERSION.SDK_INT >= 19) 
		{
    		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); 
    		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION); 
		} 
		
		// A missing intent or extra leaves devOper at 0; any exception here is ignored.
		try
		{
			Intent intent = this.getIntent();
			devOper = intent.getIntExtra("devoper", 0);
		}
		catch (Exception e)
		{
			//不处理
		}
		
		// Binding is asynchronous: blueServiceBinder stays null until onServiceConnected runs, and
		// the Bluetooth steps check for that.
		Intent intent = new Intent(this, BluetoothService.class);
		boolean ret = bindService(intent, bluetoothConn, Context.BIND_AUTO_CREATE);
		System.out.println("bindService:"+ret);
		
		// Resets the code status so a stale value cannot route CMD_START_CHECKMAC before a new
		// server check completes.
		snStatus = -1;
		uiHandle.sendEmptyMessageDelayed(CMD_CHG_SCANVIEW, 20);
		
		
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		
	
		
	}
	
	@Override
	
	protected void onPause() {
		super.onPause();
		
	}


	@Override
	protected void onDestroy() {
		// Unbinding and stopping the timer are each wrapped in their own try so one failure does
		// not skip the other; stopping the timer keeps a late timeout from posting to a finished
		// activity.
		super.onDestroy();
		
		try
		{
			unbindService(bluetoothConn);
		}
		catch (Exception e)
		{
			//不处理
		}
		
		try
		{
			this.stopSearchTimer();
		}
		catch (Exception e)
		{
			//不处理
		}
		
	}
	
	//start or reset search timer
	private void startSearchTimer()
	{
		// Cancelling the earlier timer first means a restarted search gets a fresh 12-second
		// window instead of an old timeout firing early.
		if (null != searchTimer)
		{
			searchTimer.cancel();
			searchTimer = null;
		}
		
		searchTimer = new Timer();
		// The task runs on the Timer's own thread, so it only posts CMD_SEARCH_T to uiHandle and
		// leaves the dialog work to the handler's thread.
		searchTimer.schedule(new TimerTask() {
			@Override
			public void run() 
			{
				uiHandle.sendEmptyMessageDelayed(CMD_SEARCH_T, 10);
			}
		}, 12000);
		
	}
	
	/**
	 * Safe to call repeatedly: a null timer is skipped and the field is nulled after cancelling.
	 */
	private void stopSearchTimer()
	{
		try
		{
			if (null != searchTimer)
			{
				searchTimer.cancel();
				searchTimer = null;
			}
		}
		catch (Exception e)
		{

		}
	}
	
	/**
	 * If the service has not connected yet this returns without scanning, and only the search
	 * timer will later report that nothing was found.
	 */
	private void initBluetooth()
	{
		if (blueServiceBinder == null)
			return;
		
		// Registering the listener here means bluetoothList receives the scan results that later
		// post CMD_START_CHECKMAC.
		blueServiceBinder.addBluetoothListener(bluetoothListener,null,1,false);
		blueServiceBinder.setScan(true);	//开始搜索
	}
	
	/**
	 * Stops the scan, then restarts it 2000 ms later through CMD_RE_SCAN_BLUE; because the new
	 * 12-second timer starts at the same moment, the second scan has about 10 seconds before the
	 * timeout.
	 */
	private void reSearchBlue()
	{
		if (blueServiceBinder == null)
			return;
		
		blueServiceBinder.addBluetoothListener(bluetoothListener,null,1,false);
		blueServiceBinder.setScan(false);	//停止搜索
		uiHandle.sendEmptyMessageDelayed(CMD_RE_SCAN_BLUE, 2000);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Dispatches on the result code the child returned, not on the request code: 116 comes
		// from the scanner and 111 from a child that was exited.
		switch (resultCode) 
		{
			case 116:
			{
				Bundle bundle = data.getExtras();
					
				try
				{
					// err 0 means a code was read, 2 means the scanner timed out, and any other
					// value is treated as an unreadable code.
					int err = bundle.getInt("err", 0);
					if (err == 0)	//same code send to server query, 
					{
						scanCode = bundle.getString("scancode");
						
						Message message = new Message();
						message.what = CMD_CHECK_SN_SERVER;
						message.obj = scanCode;
						// handleMessage is called directly, so the server check starts
						// synchronously here instead of being queued.
						uiHandle.handleMessage(message);
					} 
					else if (err == 2)	//timeout
					{
						uiHandle.sendEmptyMessageDelayed(CMD_SCAN_TIMEOUT, 10);
					}
					else
					{
						uiHandle.sendEmptyMessageDelayed(CMD_SCAN_FAIL, 10);
					}
				}
				catch (Exception e)
				{
					
				}
				
				
				break;
			}
			// When the child reports devoper greater than 0, this activity also exits with 111,
			// passing back its own devOper rather than the child's value.
			case 111:
				Bundle extras = data.getExtras();
				try
				{
					int oper = extras.getInt("devoper", 0);
					if (oper > 0)
					{
						//设置返回值
						Intent resultIntent = new Intent();
						Bundle thebundle = new Bundle();
						thebundle.putInt("devoper", devOper);
						resultIntent.putExtras(thebundle);
	
						setResult(111, resultIntent);
						DeviceCodeScanActivity.this.finish();
					}
				}
				catch (Exception e)
				{
				}
				
			break;
			default:
				break;
		}
	}
	
	/*
	 * 查询服务器，检查扫码查询器结果是否可用
	 */
	private void checkSn_http(String id)
	{
		// Posts {"deviceid": id} as JSON with the stored session id in the "sessionId" header; the
		// reply decides among five outcomes, each posted as a command.
		String sessionId = LocalShareInfo.getSessionId(this);
		List<NameValuePair> paris = new ArrayList<NameValuePair>(); 
		NameValuePair pair = new BasicNameValuePair("deviceid", id);
		paris.add(pair);
		
		// If the body cannot be encoded the failure is only logged and the request is still sent
		// without that body.
		String postStr = SendJsonUtil.getJsonString(paris);
		System.out.println(postStr);
		
		RequestParams params = new RequestParams();
		params.setHeader("sessionId", sessionId);
		params.setContentType("application/json");
		try 
		{
			params.setBodyEntity(new StringEntity(postStr));
		} catch (UnsupportedEncodingException e) {
			LogPrinter.print("checkSn_http exception:", e);
		}
		
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				"http://203.0.113.10/Services/BoxBindCodeInterfaceServiceV1/CheckSN",
				params,
				new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException error, String msg) 
				{
					uiHandle.sendEmptyMessageDelayed(CMD_CHECK_SN_FAIL, 10);
					
					LogPrinter.print("checkSn_http send onFailure:"+msg);
				}

				@Override
				public void onSuccess(ResponseInfo<String> rspInfo) 
				{
					LogPrinter.print("checkSn_http return>>"+rspInfo.result);
					System.out.println("checkSn_http return>>"+rspInfo.result);
				
					JSONObject jsonObj;
					try 
					{
						JSONTokener jsonParser = new JSONTokener(rspInfo.result);
						jsonObj = (JSONObject) jsonParser.nextValue();
						
						// A non-zero code is resolved by "error": 2101 means the code does not
						// exist, 1 logs the user out, and anything else, including a missing error
						// field, becomes CMD_CHECK_SN_FAIL.
						int code = jsonObj.getInt("code");
						if (code != 0)
						{
							try
							{
								int error = jsonObj.getInt("error");
								
								if (error == 2101)	//二维码不存在
								{
									uiHandle.sendEmptyMessageDelayed(CMD_CHECK_SN_NOSN, 10);
								}
								else if (error == 1)
								{
									UserSettingActivity.loginOut(DeviceCodeScanActivity.this);
								}
								else	//客户端发送服务器失败（出现代码错误）
								{
									uiHandle.sendEmptyMessageDelayed(CMD_CHECK_SN_FAIL, 10);
								}
							
								LogPrinter.print("checkSn_http return error:"+error);
							}
							catch (Exception ex)	//客户端发送服务器失败（网络问题）
							{
								uiHandle.sendEmptyMessageDelayed(CMD_CHECK_SN_FAIL, 10);
							}
							
							return;
						}
						else if (code == 0)
						{
							// With code 0 the error field is optional; when it is absent error
							// stays 0 and the result object is read below.
							int error =0;
							try
							{
								error = jsonObj.getInt("error");
								
							}
							catch (Exception ex)
							{
								//do nothing
							}
							
							// Even a successful code can carry error 2101, which is reported as an
							// unknown code instead of reading the result.
							if (error == 2101)	//二维码不存在
							{
								uiHandle.sendEmptyMessageDelayed(CMD_CHECK_SN_NOSN, 10);
								LogPrinter.print("checkSn_http return error:"+error);
								return;
							}
								
						}
						
					}
					catch (Exception e) 
					{
						uiHandle.sendEmptyMessageDelayed(CMD_CHECK_SN_FAIL, 10);
						LogPrinter.print("checkSn_http send onSuccess, return json is error.", e);
						return;
					}
					
					// Reading result.status runs outside the first try; jsonObj is always assigned
					// here because every failure above returns.
					try
					{
						JSONObject strObj = jsonObj.getJSONObject("result");
						int status = strObj.getInt("status");
						
						// Status 3 and 4 end the flow with a message; 1 and 2 move on to the
						// Bluetooth search; any other value counts as a failed check.
						if (status == 3)	//该二维码被本人绑定
						{
							uiHandle.sendEmptyMessageDelayed(CMD_CHECK_SN_MYBIND, 10);
						}
						else if (status == 4)	//该二维码被他人绑定
						{
							uiHandle.sendEmptyMessageDelayed(CMD_CHECK_SN_OTHERBIND, 10);
						}
						else if (status == 1 ||	//可用未绑定，搜索设备，供绑定
								 status == 2)	//不清楚被谁绑定了，搜索设备，供绑定
						{
							// snStatus later chooses the path in CMD_START_CHECKMAC: 2 matches
							// snMac against the scan locally, and 1 asks the server about every
							// box found.
							snStatus = status;
							try
							{
								// snMac is cleared first so a missing "mac" field leaves null
								// rather than an address from an earlier scan.
								snMac = null;
								String strMac = strObj.getString("mac");
								snMac = strMac.toUpperCase();
							}
							catch (Exception ex)
							{
								
							}
							
							uiHandle.sendEmptyMessageDelayed(CMD_INIT_BLUE, 10);
						}
						else
						{
							uiHandle.sendEmptyMessageDelayed(CMD_CHECK_SN_FAIL, 10);
							LogPrinter.print("checkSn_http return status invalid"+status);
						}
						
						
					}
					catch (Exception e)
					{
						uiHandle.sendEmptyMessageDelayed(CMD_CHECK_SN_FAIL, 10);
						
					}
					
				}
				});
	}
	
	/*
	 * 跟服务器通信，批量获取mac列表上的设备状态
	 */
	private List<DeviceMacInfo> serverMacList = null;
	/**
	 * Sends every scanned address in one request and rebuilds serverMacList from the reply,
	 * keeping only entries whose address matches a scanned device, so a box the server knows but
	 * the scan missed is dropped.
	 */
	private void getDeviceStatus_http()
	{
		String sessionId = LocalShareInfo.getSessionId(this);
		
		RequestParams params = new RequestParams();
		params.setHeader("sessionId", sessionId);
		params.setContentType("application/json");
		try 
		{
			// Addresses are joined with commas in list order; for scanned addresses "A" and "B"
			// the body becomes {"data":"A,B"}, and with no addresses it is {"data":""}.
			String macs ="";
			for (int j = 0; (null != bluetoothAddrs) && j < bluetoothAddrs.size(); j++)
			{
				if (j > 0)
					macs += ",";
				
				macs += bluetoothAddrs.get(j).getAddr();
			}
			String postStr = "{\"data\":\"" + macs+"\"}";
			
			System.out.println(postStr);
			params.setBodyEntity(new StringEntity(postStr));
    	} 
    	catch (UnsupportedEncodingException e)
    	{
    		LogPrinter.print("getDeviceStatus_http exception:", e);
    	}
		
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
					"http://203.0.113.10/Services/BoxBindCodeInterfaceServiceV1/QueryBoxMacStatus",
					params,
					new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) 
					{
						uiHandle.sendEmptyMessageDelayed(CMD_CHECKMAC_SENDFAIL, 10);
						
						LogPrinter.print("getDeviceStatus_http send onFailure:"+msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> rspInfo) 
					{
						LogPrinter.print("getDeviceStatus_http return>>"+rspInfo.result);
					
						JSONArray array;
						try 
						{
							JSONObject jsonObj;
							JSONTokener jsonParser = new JSONTokener(rspInfo.result);
							jsonObj = (JSONObject) jsonParser.nextValue();
							
							// Code 1 with error 1 logs the user out; any other non-zero code posts
							// CMD_CHECKMAC_RETFAIL.
							int code = jsonObj.getInt("code");
							if (code != 0)
							{
								if (code == 1)
								{
									int error = jsonObj.getInt("error");
									LogPrinter.print("authFollowReq_http return error data.error="+error);

									if (error == 1)
									{
										UserSettingActivity.loginOut(DeviceCodeScanActivity.this);
									}
									else
									{	
										uiHandle.sendEmptyMessageDelayed(CMD_CHECKMAC_RETFAIL, 10);
									}
								}
								else
								{
									uiHandle.sendEmptyMessageDelayed(CMD_CHECKMAC_RETFAIL, 10);
								}
								
								return;
							}

							// The list object is reused between queries and cleared, so results
							// from an earlier search are never mixed in.
							if (null == serverMacList)
								serverMacList = new ArrayList<DeviceMacInfo>();
							else
							{
								serverMacList.clear();
							}
							
							array = jsonObj.getJSONArray("result"); 
							for (int i = 0; i < array.length(); i++)
							{
								JSONObject itemObj = array.getJSONObject(i);
								
								DeviceMacInfo devInfo = new DeviceMacInfo();
								
								String str = itemObj.getString("mac");
								devInfo.setAddr(str);
								
								//find mac in bluetoothAddrs
								int curMacIdx = -1;
								// The match ignores case, so an address returned in lower case
								// still pairs with the scanned one.
								for (int j = 0; (null != bluetoothAddrs) && j < bluetoothAddrs.size(); j++)
								{
									String serUseMac = bluetoothAddrs.get(j).getAddr();
									if (serUseMac.equalsIgnoreCase(str))
									{
										curMacIdx = j;
										break;
									}
								}
								
								String curSn = null;
								try
								{
									curSn = itemObj.getString("sn");
								}
								catch (Exception ex)
								{
									
								}
								
								devInfo.setSn(curSn);
								// The display name is the base name alone when "sn" is missing or
								// is the literal text "null", otherwise the base name followed by
								// the serial.
								if (curSn == null || curSn.equalsIgnoreCase("null"))
									devInfo.setName("心晓");
								else
									devInfo.setName("心晓"+curSn);
								
								int status = itemObj.getInt("status");
								devInfo.setStatus(status);
								
								// A reply with no matching entries leaves the list empty, which
								// doCheckMac reports as CMD_CHECKMAC_RETFAIL.
								if (curMacIdx != -1)
								{
									serverMacList.add(devInfo);
								}
								
							}
						}
						catch (Exception e) 
						{
							uiHandle.sendEmptyMessageDelayed(CMD_CHECKMAC_RETFAIL, 10);
							LogPrinter.print("getDeviceStatus_http send onSuccess, return json is error.", e);
							return;
						}
						
						uiHandle.sendEmptyMessageDelayed(CMD_CHECKMAC_CHECK, 10);
					}
					});
	}

	/*
	 * 绑定设备
	 */
	private void setBind_http()
	{
		String sessionId = LocalShareInfo.getSessionId(this);
		List<NameValuePair> paris = new ArrayList<NameValuePair>(); 
		NameValuePair pair;
		// "scancode" is sent only when a code was scanned; "Mac" is always sent and carries the
		// current snMac.
		if (scanCode != null)
		{
			pair = new BasicNameValuePair("scancode", scanCode);
			paris.add(pair);
		}
		
		pair = new BasicNameValuePair("Mac", snMac);
		paris.add(pair);
		
		String postStr = SendJsonUtil.getJsonString(paris);
		System.out.println(postStr);
		
		RequestParams params = new RequestParams();
		params.setHeader("sessionId", sessionId);
		params.setContentType("application/json");
		try 
		{
			params.setBodyEntity(new StringEntity(postStr));
		} catch (UnsupportedEncodingException e) {
			LogPrinter.print("setBind_http exception:", e);
		}
		
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				"http://203.0.113.10/Services/BoxBindCodeInterfaceService/BoxBindCodeInterface",
				params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) 
					{
						uiHandle.sendEmptyMessageDelayed(CMD_BIND_SENDFAIL, 10);
						LogPrinter.print("setBind_http send onFailure:"+msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> rspInfo) 
					{
						LogPrinter.print("bindDevice_http return>>"+rspInfo.result);
					
						
						JSONObject jsonObj;
						try 
						{
							JSONTokener jsonParser = new JSONTokener(rspInfo.result);
							jsonObj = (JSONObject) jsonParser.nextValue();
						
							// Only code 0 counts as bound; any other code falls through to the
							// error handling after this try.
							int code = jsonObj.getInt("code");
							if (code == 0)	//绑定成功
							{
								// The success message is handled directly and carries the
								// uppercased snMac, which becomes the address given to the
								// connection screen.
								Message message = new Message();
								message.what = CMD_BIND_SUCC;
								String str = snMac.toUpperCase();
								message.obj = str;
								uiHandle.handleMessage(message);
								return;
							}
						}
						catch (Exception e) 
						{
							//返回结果json格式错误
							uiHandle.sendEmptyMessageDelayed(CMD_BIND_RETFAIL, 10);
							LogPrinter.print("bindDevice_http send onSuccess, return json is error.", e);
							return;
						}
						
						//没有绑定成功
						int error;
						// An error of 1 logs the user out; any other or missing error shows the
						// retry dialog.
						try
						{
							error = jsonObj.getInt("error");
							if (error == 1)
							{
								UserSettingActivity.loginOut(DeviceCodeScanActivity.this);
							}
							else
							{
								uiHandle.sendEmptyMessageDelayed(CMD_BIND_RETFAIL, 10);
								LogPrinter.print("setBind_http send onFailure:"+error);
							}
						}
						catch (Exception e)
						{
							uiHandle.sendEmptyMessageDelayed(CMD_BIND_RETFAIL, 10);
							
						}
					}
				});
	}
	
	/*
	 * 显示自定义的提示对话框
	 */
	private void showTripDialog(String msg)
	{
		DialogTrip dialog = new DialogTrip(this, msg);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	
	/*
	 * 显示“退出绑定”、“继续扫码”的2按钮提示框
	 * 对话框消除后显示扫码界面
	 */
	private void doScanTimeoutProc()
	{
		// The right button opens the scanner again, and the left one exits with result 111.
		Dialog2Button dialog = new Dialog2Button(this, "退出绑定", "继续扫码", "可能二维码损坏，是否重试或退出！");
	    dialog.setCanceledOnTouchOutside(false);
	    dialog.setCancelable(false);
	    dialog.show();
	    dialog.addClickListener(new Dialog2Button.Button2ClickListener()
	    {
			@Override
			public void doRight()
			{
				dialog.cancel();
				uiHandle.sendEmptyMessageDelayed(CMD_CHG_SCANVIEW, 10);
			}
			@Override
			public void doLeft() 
			{
				dialog.cancel();
				//设置返回值
				Intent resultIntent = new Intent();
				Bundle thebundle = new Bundle();
				thebundle.putInt("devoper", devOper);
				resultIntent.putExtras(thebundle);
				
				setResult(111, resultIntent);
				DeviceCodeScanActivity.this.finish();
			}
	    });
	}
	
	/*
	 * 显示“联系我们”“重新扫码”的2按钮提示框
	 * 对话框消除后显示扫码界面
	 */
	private void doScanErrorProc()
	{
		// Here the buttons are reversed: left scans again and right goes to "contact us", which
		// finishes with result 114.
		Dialog2Button dialog = new Dialog2Button(this, "重新扫码", "联系我们", "您的二维码不符合规范，请更换设备重新扫码或联系我们！");
	    dialog.setCanceledOnTouchOutside(false);
	    dialog.setCancelable(false);
	    dialog.show();
	    dialog.addClickListener(new Dialog2Button.Button2ClickListener()
	    {
			@Override
			public void doRight()
			{
				dialog.cancel();
				//开始联系
				uiHandle.sendEmptyMessageDelayed(CMD_CHG_WELCOME, 10);
			}
			@Override
			public void doLeft() 
			{
				dialog.cancel();
				//重新扫码
				uiHandle.sendEmptyMessageDelayed(CMD_CHG_SCANVIEW, 10);
			}
	    });
	}
	
	/*
	 * 服务器查询二维码，客户端和服务器通信失败：
	 */
	private void doDevIdCheckFailProc(String msg)
	{
		// Used when the code check cannot reach the server or gets an unusable reply; the right
		// button scans again and the left exits with 111.
		Dialog2Button dialog = new Dialog2Button(this, "退出绑定", "重新扫码", msg);
	    dialog.setCanceledOnTouchOutside(false);
	    dialog.setCancelable(false);
	    dialog.show();
	    dialog.addClickListener(new Dialog2Button.Button2ClickListener()
	    {
			@Override
			public void doRight()
			{
				dialog.cancel();
				//重新扫码
				uiHandle.sendEmptyMessageDelayed(CMD_CHG_SCANVIEW, 10);
			}
			@Override
			public void doLeft() 
			{
				//退出绑定
				dialog.cancel();
				//设置返回值
				Intent resultIntent = new Intent();
				Bundle thebundle = new Bundle();
				thebundle.putInt("devoper", devOper);
				resultIntent.putExtras(thebundle);
				
				setResult(111, resultIntent);
				DeviceCodeScanActivity.this.finish();
			}
	    });
	}
	
	/*
	 * 服务器查询二维码时，返回二维码不存在
	 */
	private void doDevIdAbnormalProc(String msg)
	{
		// Shared by the unknown-code and bound-by-someone-else cases; only the message text
		// differs.
		Dialog2Button dialog = new Dialog2Button(this, "重新扫码", "联系我们", msg);
	    dialog.setCanceledOnTouchOutside(false);
	    dialog.setCancelable(false);
	    dialog.show();
	    dialog.addClickListener(new Dialog2Button.Button2ClickListener()
	    {
			@Override
			public void doRight()
			{
				dialog.cancel();
				//开始联系
				uiHandle.sendEmptyMessageDelayed(CMD_CHG_WELCOME, 10);
			}
			@Override
			public void doLeft() 
			{
				dialog.cancel();
				//重新扫码
				uiHandle.sendEmptyMessageDelayed(CMD_CHG_SCANVIEW, 10);
			}
	    });
	}
	
	/*
	 * 提示对话框出来后，执行退出操作
	 */
	private void doShowDialogAndFinsh(String title)
	{
		// The dialog can be dismissed by touching outside it, and any dismissal finishes with
		// result 111.
		DialogTrip dialog = new DialogTrip(this, title);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
			@Override
			public void onDismiss(DialogInterface arg0) 
			{
				Intent resultIntent = new Intent();
				Bundle thebundle = new Bundle();
				thebundle.putInt("devoper", devOper);
				resultIntent.putExtras(thebundle);
				setResult(111, resultIntent);
				DeviceCodeScanActivity.this.finish();
						
			}
			
		});
	}
	/*
	 * 搜索蓝牙超时
	 */
	private void doSearchBluetoothTimeoutProc()
	{
		// Reached only when the 12-second timer fires with no devices found; the progress dialog
		// is closed before the choice is shown.
		cancelSearchBluetoothDialog(); 
		
		Dialog2Button dialog = new Dialog2Button(this, "退出搜索", "重新搜索", "附近未搜索到心晓盒子，请检查设备的电源连接状况!");
	    dialog.setCanceledOnTouchOutside(false);
	    dialog.setCancelable(false);
	    dialog.show();
	    dialog.addClickListener(new Dialog2Button.Button2ClickListener()
	    {
			@Override
			public void doRight()
			{
				dialog.cancel();
				//重新搜索
				uiHandle.sendEmptyMessageDelayed(CMD_RESEARCH_BULE_GO, 10);
			}
			@Override
			public void doLeft() 
			{
				dialog.cancel();
				//退出设置
				//设置返回值
				Intent resultIntent = new Intent();
				Bundle thebundle = new Bundle();
				thebundle.putInt("devoper", devOper);
				resultIntent.putExtras(thebundle);
				setResult(111, resultIntent);
				DeviceCodeScanActivity.this.finish();
			}
	    });
	}
	
	/*
	 * 二维码状态不清楚被谁激活时，检查搜索到的蓝牙中是否有服务器返回的mac，有则提示绑定
	 */
	private void doActivedUnBindProc()
	{
		// Used when snStatus is 2: binding is offered only if the server's snMac is among the
		// scanned devices, compared in upper case; otherwise, including when snMac is null or
		// empty, it reports the box as bound by another account.
		boolean isF = false;
		if (snMac != null && !snMac.equals(""))
		{
			String dstMac = snMac.toUpperCase();
			for (int i = 0; (null != bluetoothAddrs) && i < bluetoothAddrs.size(); i++)
			{
				if (bluetoothAddrs.get(i).getAddr().toUpperCase().equals(dstMac))
				{
					isF = true;
					break;
				}
			}
		}
		else
		{
			isF = false;
		}
		
		if (isF == false)
		{
			uiHandle.sendEmptyMessageDelayed(CMD_CHECKMAC_OTHERBIND, 10);
			return;
		}
		
		// Confirming posts CMD_BIND, which sends the snMac already taken from the code check.
		String msg = "发现心晓盒子" + scanCode + "可以绑定，确认绑定吗？";
		Dialog2Button dialog = new Dialog2Button(this, "退出", "绑定", msg);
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
				//退出绑定
				//设置返回值
				Intent resultIntent = new Intent();
				Bundle thebundle = new Bundle();
				thebundle.putInt("devoper", devOper);
				resultIntent.putExtras(thebundle);
				setResult(111, resultIntent);
				DeviceCodeScanActivity.this.finish();
			}
	    });
	}
	
	
	/*
	 * 显示开始绑定操作提示框
	 */
	private void doStartBindTripProc()
	{
		// Used after doCheckMac has set snMac to the single box found; confirming posts CMD_BIND
		// and "退出" exits with 111.
		String msg = "发现心晓盒子" + scanCode + "可以绑定，确认绑定吗？";
		Dialog2Button dialog = new Dialog2Button(this, "退出", "绑定", msg);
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
				//退出绑定
				//设置返回值
				Intent resultIntent = new Intent();
				Bundle thebundle = new Bundle();
				thebundle.putInt("devoper", devOper);
				resultIntent.putExtras(thebundle);
				setResult(111, resultIntent);
				DeviceCodeScanActivity.this.finish();
			}
	    });
	}
	
	private void doCheckMac()
	{
		// With no server entries for the scanned boxes the query counts as failed and the retry
		// dialog is shown.
		if (serverMacList.size() <= 0)
		{
			uiHandle.sendEmptyMessageDelayed(CMD_CHECKMAC_RETFAIL, 10);
		}
		else if (serverMacList.size() == 1)
		{
			// With exactly one box the decision follows its status: 4 is bound by another account,
			// 3 by this user, 2 needs its serial to equal the scanned code, 1 can be bound at
			// once, and anything else is a failure.
			if (serverMacList.get(0).getStatus() == 4)	//被别人绑定了
			{
				uiHandle.sendEmptyMessageDelayed(CMD_CHECKMAC_OTHERBIND, 10);
			}	
			else if (serverMacList.get(0).getStatus() == 3)	//被当前用户绑定了
			{
				uiHandle.sendEmptyMessageDelayed(CMD_CHECK_SN_MYBIND, 10);
			}
			else if (serverMacList.get(0).getStatus() == 2)
			{
				// For status 2, a box with serial "X" and a scanned code "X" is offered for
				// binding, while any other serial or a null one reports a mismatch that shows the
				// box address.
				snMac = serverMacList.get(0).getAddr().toUpperCase();
				String curSn = serverMacList.get(0).getSn();
				if (curSn != null && curSn.equals(scanCode))	//分配的是当前的
				{
					doStartBindTripProc();
				}
				else
				{
					Message message = new Message();
					message.what = CMD_SN_MAC_NOMATCH;
					message.obj = snMac;
					uiHandle.handleMessage(message);
				}
			}
			else if (serverMacList.get(0).getStatus() == 1)	//可以绑定到当前盒子上
			{
				snMac = serverMacList.get(0).getAddr().toUpperCase();
				doStartBindTripProc();
			}
			else
			{
				uiHandle.sendEmptyMessageDelayed(CMD_CHECKMAC_RETFAIL, 10);
			}
		}
		else
		{	
			// With two or more boxes the selectable list is shown if at least one status is not 4;
			// if every box is taken the no-choice list is shown instead.
			boolean isEn = false;
			for (int i = 0; (null != serverMacList) && i < serverMacList.size(); i++)
			{
				if (serverMacList.get(i).getStatus() != 4)
				{
					isEn = true;
					break;
				}
			}
			
			//所有盒子都被他人绑定
			if (isEn == false)
			{
				uiHandle.sendEmptyMessageDelayed(CMD_SHOW_MACLIST_NO,  10);
			}
			else
			{
				uiHandle.sendEmptyMessageDelayed(CMD_SHOW_MACLIST,  10);
			}
		}
	}
	
	/*
	 * 服务器查询mac列表失败，客户端和服务器通信失败：
	 */
	private void doCheckMacFailProc(String msg)
	{
		// The right button posts CMD_START_CHECKMAC, which repeats the step chosen by snStatus
		// using the devices already found, without a new Bluetooth search.
		Dialog2Button dialog = new Dialog2Button(this, "退出绑定", "重新绑定", msg);
	    dialog.setCanceledOnTouchOutside(false);
	    dialog.setCancelable(false);
	    dialog.show();
	    dialog.addClickListener(new Dialog2Button.Button2ClickListener()
	    {
			@Override
			public void doRight()
			{
				dialog.cancel();
				//重新绑定
				uiHandle.sendEmptyMessageDelayed(CMD_START_CHECKMAC, 10);
			}
			@Override
			public void doLeft() 
			{
				//退出绑定
				dialog.cancel();
				//设置返回值
				Intent resultIntent = new Intent();
				Bundle thebundle = new Bundle();
				thebundle.putInt("devoper", devOper);
				resultIntent.putExtras(thebundle);
				
				setResult(111, resultIntent);
				DeviceCodeScanActivity.this.finish();
			}
	    });
	}
	
	/*
	 * 错误提示为“被其他用户”绑定
	 */
	private void doSnStatusErrorProc()
	{
		// The retry button rebuilds the selectable list from the same serverMacList, so the user
		// can pick another box.
		String msg = "心晓盒子" + macList_userSn + "已经被其他账号绑定，请找到适当的设备绑定。";
		Dialog2Button dialog = new Dialog2Button(this, "退出绑定", "重新绑定", msg);
	    dialog.setCanceledOnTouchOutside(false);
	    dialog.setCancelable(false);
	    dialog.show();
	    dialog.addClickListener(new Dialog2Button.Button2ClickListener()
	    {
			@Override
			public void doRight()
			{
				dialog.cancel();
				//重新绑定
				uiHandle.sendEmptyMessageDelayed(CMD_SHOW_MACLIST, 10);
			}
			@Override
			public void doLeft() 
			{
				//退出绑定
				dialog.cancel();
				//设置返回值
				Intent resultIntent = new Intent();
				Bundle thebundle = new Bundle();
				thebundle.putInt("devoper", devOper);
				resultIntent.putExtras(thebundle);
				
				setResult(111, resultIntent);
				DeviceCodeScanActivity.this.finish();
			}
	    });
	}
	
	/*
	 * 显示“退出”，“重试”的2按钮提示框
	 */
	private void doBindFailProc(String msg)
	{
		// Retry posts CMD_BIND again with the same snMac and scanCode.
		Dialog2Button dialog = new Dialog2Button(this, "退出", "重试", msg);
	    dialog.setCanceledOnTouchOutside(false);
	    dialog.setCancelable(false);
	    dialog.show();
	    dialog.addClickListener(new Dialog2Button.Button2ClickListener()
	    {
			@Override
			public void doRight()
			{
				dialog.cancel();
				//重试
				uiHandle.sendEmptyMessageDelayed(CMD_BIND, 10);
			}
			@Override
			public void doLeft() 
			{
				//退出绑定
				dialog.cancel();
				//设置返回值
				Intent resultIntent = new Intent();
				Bundle thebundle = new Bundle();
				thebundle.putInt("devoper", devOper);
				resultIntent.putExtras(thebundle);
				
				setResult(111, resultIntent);
				DeviceCodeScanActivity.this.finish();
			}
	    });
	}
	
	/*
	 * 显示绑定成功提示框：您已成功绑定心晓设备，现在可以开始进行蓝牙连接了
	 */
	private void doBindSuccProc(String mac)
	{
		// The address is copied into a final local so the button listener can pass it on;
		// continuing hands it to CMD_CONN_BLUETOOTH.
		final String srcMac = mac;
		Dialog2Button dialog = new Dialog2Button(this, "退出", "继续", "您已成功绑定心晓设备，现在可以开始进行蓝牙连接了!");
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
				//设置返回值
				Intent resultIntent = new Intent();
				Bundle thebundle = new Bundle();
				thebundle.putInt("devoper", devOper);
				resultIntent.putExtras(thebundle);
				
				setResult(111, resultIntent);
				DeviceCodeScanActivity.this.finish();
			}
	    });
	}
	
	/*
	 * 由于对应的盒子被别人绑定了，所以不能再次使用该二维码对应的蓝牙信息
	 */
	private void doCheckMacOtherBindProc()
	{
		// Shown when the code's box is found but is bound by another account; the right button
		// finishes with 114 and the left with 111.
		String msg = "发现心晓盒子" + scanCode + "，但是盒子已经被其他账号绑定，请找到适当的设备绑定或联系我们。";
		
		Dialog2Button dialog = new Dialog2Button(this, "退出绑定", "联系我们", msg);
	    dialog.setCanceledOnTouchOutside(false);
	    dialog.setCancelable(false);
	    dialog.show();
	    dialog.addClickListener(new Dialog2Button.Button2ClickListener()
	    {
			@Override
			public void doRight()
			{
				dialog.cancel();
				//开始联系
				uiHandle.sendEmptyMessageDelayed(CMD_CHG_WELCOME, 10);
			}
			@Override
			public void doLeft() 
			{
				dialog.cancel();
				//退出绑定
				//设置返回值
				Intent resultIntent = new Intent();
				Bundle thebundle = new Bundle();
				thebundle.putInt("devoper", devOper);
				resultIntent.putExtras(thebundle);
				setResult(111, resultIntent);
				DeviceCodeScanActivity.this.finish();
			}
	    });
	}
	
	/*
	 * 二维码和发现的蓝牙mac不匹配
	 */
	private void doCheckMacOtherBindProc(String mac)
	{
		// Overload for a serial/code mismatch; it names both the scanned code and the box address
		// found.
		String msg = "设备序列号" + scanCode + "和发现的心晓盒子" + mac + "不匹配，请使用合适的设备进行连接，您也可以联系我们或稍后再试！";
		
		Dialog2Button dialog = new Dialog2Button(this, "退出绑定", "联系我们", msg);
	    dialog.setCanceledOnTouchOutside(false);
	    dialog.setCancelable(false);
	    dialog.show();
	    dialog.addClickListener(new Dialog2Button.Button2ClickListener()
	    {
			@Override
			public void doRight()
			{
				dialog.cancel();
				//开始联系
				uiHandle.sendEmptyMessageDelayed(CMD_CHG_WELCOME, 10);
			}
			@Override
			public void doLeft() 
			{
				dialog.cancel();
				//退出绑定
				//设置返回值
				Intent resultIntent = new Intent();
				Bundle thebundle = new Bundle();
				thebundle.putInt("devoper", devOper);
				resultIntent.putExtras(thebundle);
				setResult(111, resultIntent);
				DeviceCodeScanActivity.this.finish();
			}
	    });
	}
	
	/*
	 * 显示Mac地址列表，点击进行绑定。数量大于等于2的时候
	 */
	private void doShowMacListDialogProc()
	{
		// The flag is cleared before showing so that dismissing the dialog by other means exits
		// the activity through the dismiss listener.
		macList_isDoSetBind = false;
		macListDialog = new DialogMacList(this, serverMacList, 1);
		macListDialog.setCanceledOnTouchOutside(false);
		macListDialog.show();
		macListDialog.addMacListItemClickListener(new DialogMacList.MacListItemClickListener(){
			@Override
			public void doSetMac(String name, String mac, String sn, int status) 
			{
				// Set before cancel() because cancelling fires the dismiss listener, which would
				// otherwise finish the activity.
				macList_isDoSetBind = true;
				macListDialog.cancel();
				macList_userSn = sn;
				
				// Status 3 reports the box as already bound by this user, status 1 binds it, and
				// any other status shows the not-bindable dialog naming its serial.
				if (status == 3)
				{
					uiHandle.sendEmptyMessageDelayed(CMD_CHECK_SN_MYBIND, 10);
				}
				else if (status == 1)
				{
					snMac = mac.toUpperCase();
					uiHandle.sendEmptyMessageDelayed(CMD_BIND, 10);
				}
				else
				{
					uiHandle.sendEmptyMessageDelayed(CMD_MACLIST_STATUS_ERR, 10);
				}
			}

			@Override
			public void doReSearchBluetooth() 
			{
				// Both lists are emptied before searching again, so the next timeout check and the
				// next status query see only new results.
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
				//设置返回值
				Intent resultIntent = new Intent();
				Bundle thebundle = new Bundle();
				thebundle.putInt("devoper", devOper);
				resultIntent.putExtras(thebundle);
				setResult(111, resultIntent);
				DeviceCodeScanActivity.this.finish();
			}});
		
		// Ends the activity with 111 unless one of the item actions set the flag before
		// cancelling.
		macListDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
			@Override
			public void onDismiss(DialogInterface arg0) 
			{
				if (!macList_isDoSetBind)
				{
					//设置返回值
					Intent resultIntent = new Intent();
					Bundle thebundle = new Bundle();
					thebundle.putInt("devoper", devOper);
					resultIntent.putExtras(thebundle);
					setResult(111, resultIntent);
					DeviceCodeScanActivity.this.finish();
				}
			}
		});
	}
	
	/*
	 * 显示心晓盒子列表后，由于所有心晓盒子已经被其他账号绑定了
	 */
	private void doShowMacListNoDialogProc()
	{
		// Same flag scheme as the selectable list: "contact us" sets it and goes to the welcome
		// result, while any other dismissal exits with 111.
		macList_isDoSetBind = false;
		macListNoDialog = new DialogMacListNo(this, serverMacList);
		macListNoDialog.setCanceledOnTouchOutside(false);
		macListNoDialog.show();
		macListNoDialog.addMacListItemClickListener(new DialogMacListNo.MacListNoItemClickListener(){
			@Override
			public void doWelcome() 
			{
				macList_isDoSetBind = true;
				macListNoDialog.cancel();
				serverMacList.clear();
				
				uiHandle.sendEmptyMessageDelayed(CMD_CHG_WELCOME, 10);
			}

			@Override
			public void doClose() 
			{
				macListNoDialog.cancel();
				//设置返回值
				Intent resultIntent = new Intent();
				Bundle thebundle = new Bundle();
				thebundle.putInt("devoper", devOper);
				resultIntent.putExtras(thebundle);
				setResult(111, resultIntent);
				DeviceCodeScanActivity.this.finish();
			}});
		
		macListNoDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
			@Override
			public void onDismiss(DialogInterface arg0) 
			{
				if (!macList_isDoSetBind)
				{
					//设置返回值
					Intent resultIntent = new Intent();
					Bundle thebundle = new Bundle();
					thebundle.putInt("devoper", devOper);
					resultIntent.putExtras(thebundle);
					setResult(111, resultIntent);
					DeviceCodeScanActivity.this.finish();
				}
			}
		});
	}
	
	/*
	 * 显示开始搜索蓝牙的进度对话框
	 */
	private void showSearchBluetoothDialog()
	{
		// Closes any existing progress dialog first so only one stays on screen; the search-finish
		// handlers close this one again.
		cancelSearchBluetoothDialog();
		
		String title = "已识别设备" + scanCode + "，开始搜索附近的心晓盒子";
		loopDialog = new  DialogLoop(this, title);
		loopDialog.setCanceledOnTouchOutside(false);
		loopDialog.setCancelable(false);
		loopDialog.show();	
	}
	
	/*
	 * 显示重新搜索蓝牙的进度对话框
	 */
	private void  reShowSearchBluetoothDialog()
	{
		// Same as the first search dialog except for its text, used when the search is restarted.
		cancelSearchBluetoothDialog();
		
		String title = "已识别设备" + scanCode + "，正在重新搜索附近的心晓盒子";
		loopDialog = new  DialogLoop(this, title);
		loopDialog.setCanceledOnTouchOutside(false);
		loopDialog.setCancelable(false);
		loopDialog.show();	
	}
	

	/*
	 * 搜索蓝牙成功后，cancel该对话框
	 */
	private void cancelSearchBluetoothDialog()
	{
		// Nulls the field after cancelling so repeated calls do nothing; an exception from cancel
		// is ignored.
		if (loopDialog != null)
		{
			try
			{	
				loopDialog.cancel();
				loopDialog = null;	
			}
			catch (Exception e)
			{
				
			}
		}
		
	}

	/*
	 * 返回欢迎界面的结果并退出
	 */
	private void doShowWelcome()
	{
		//设置返回值
		Intent resultIntent = new Intent();
		Bundle thebundle = new Bundle();
		thebundle.putInt("devoper", devOper);
		resultIntent.putExtras(thebundle);
		// Result 114 differs from the 111 used by every exit path, letting the caller tell
		// "contact us" apart from a plain exit.
		setResult(114, resultIntent);
		DeviceCodeScanActivity.this.finish();
	}
	
	/*
	 *运行时消息处理  
	 */
	private Handler uiHandle = new Handler()
	{
		// Runs each step named by a command code; most steps are posted with a 10 ms delay, which
		// also moves work from network or timer callbacks into this handler.
		@Override
		public void handleMessage(Message msg) 
		{
			switch (msg.what)
			{
				case CMD_CHG_SCANVIEW:
				{
					Intent intent = new Intent();
					intent.setClass(DeviceCodeScanActivity.this, DeviceScan.class);
					// The scanner is started with request code 2, and its reply arrives in
					// onActivityResult as result code 116.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("devoper", 1);	//扫样继续操作
					DeviceCodeScanActivity.this.startActivityForResult(intent, 2);
					break;
				}
				case CMD_SCAN_TIMEOUT:
				{
					doScanTimeoutProc();
					break;
				}
				case CMD_SCAN_FAIL:
				{
					doScanErrorProc();
					break;
				}
				case CMD_CHECK_SN_SERVER:
				{
					String id = msg.obj.toString();
					checkSn_http(id);
					break;
				}
				case CMD_CHECK_SN_FAIL:
				{
					String title = "网络问题，无法完成绑定，请稍后尝试！";
					doDevIdCheckFailProc(title);
					break;
				}
				case CMD_CHECK_SN_NOSN:
				{
					String title = "您的二维码不符合规范，请更换设备重新扫码或联系我们！";
					doDevIdAbnormalProc(title);
					break;
				}
				case CMD_CHECK_SN_OTHERBIND:
				{
					String title = "心晓设备" + scanCode + "已经被别的账号绑定，请更换设备重新扫码或联系我们！";
					doDevIdAbnormalProc(title);
					break;
				}
				case CMD_CHECK_SN_MYBIND:
				{
					String msgtitle = "心晓设备" + scanCode + "已经被您的账号绑定，无需再次绑定，请退出直接使用！";
					doShowDialogAndFinsh(msgtitle);
					break;
				}
				case CMD_INIT_BLUE:
				{
					// Order matters: the dialog and timer are set up before scanning so the
					// timeout still fires if initBluetooth does nothing.
					showSearchBluetoothDialog();
					startSearchTimer();
					initBluetooth();
					break;
				}
				case CMD_SEARCH_T:
				{
					stopSearchTimer();
					// If devices were found the timeout does nothing here, because bluetoothList
					// has already posted CMD_START_CHECKMAC.
					if ((null == bluetoothAddrs) || (bluetoothAddrs.size() <= 0))
					{
						doSearchBluetoothTimeoutProc();
					}
					
					break;
				}
				case CMD_RESEARCH_BULE_GO:
				{
					// Clearing the old list keeps a timeout during the new search from seeing
					// stale devices.
					if (bluetoothAddrs != null)
						bluetoothAddrs.clear();
					
					stopSearchTimer();
					reShowSearchBluetoothDialog();
					uiHandle.sendEmptyMessageDelayed(CMD_RESEARCH_BLUE, 10);
					break;
				}
				case CMD_RESEARCH_BLUE:
				{
					reSearchBlue();
					startSearchTimer();
					break;
				}
				case CMD_RE_SCAN_BLUE:
				{	//开始扫描蓝牙
					if (blueServiceBinder != null)
					{
						blueServiceBinder.setScan(true);
					}
					break;
				}
				
				case CMD_START_CHECKMAC:
				{
					stopSearchTimer();
					
					// While snStatus is still -1 this does nothing, so scan results arriving
					// before a usable code check are ignored.
					if (snStatus == 2)
					{
						//显示绑定该唯一盒子，供用户选择（？，暂时确认刚才蓝牙设备是否可用，后面进行绑定
						cancelSearchBluetoothDialog();
						doActivedUnBindProc();
					}
					else if (snStatus == 1)
					{
						// The progress dialog stays open during the status query and is closed by
						// whichever reply command follows.
						getDeviceStatus_http();
					}
					
					break;
				}
				case CMD_CHECKMAC_SENDFAIL:
				{
					cancelSearchBluetoothDialog(); 
					String failMsg = "网络问题，无法完成绑定，请稍后尝试！";
					doCheckMacFailProc(failMsg);
					break;
				}
				case CMD_CHECKMAC_RETFAIL:
				{
					cancelSearchBluetoothDialog(); 
					String failMsg = "网络问题，无法完成绑定，请稍后尝试！";
					doCheckMacFailProc(failMsg);
					break;
				}
				case CMD_CHECKMAC_OTHERBIND:
				{
					cancelSearchBluetoothDialog(); 
					doCheckMacOtherBindProc();
					break;
				}
				
				case CMD_CHECKMAC_CHECK:
				{
					cancelSearchBluetoothDialog(); 
					doCheckMac();
					break;
				}
				case CMD_SHOW_MACLIST_NO:
				{
					doShowMacListNoDialogProc();
					break;
				}
				case CMD_SHOW_MACLIST:
				{
					doShowMacListDialogProc();
					break;
				}
				case CMD_MACLIST_STATUS_ERR:
				{
					doSnStatusErrorProc();
					break;
				}
				case CMD_BIND:
				{
					setBind_http();
					break;
				}
				case CMD_BIND_SENDFAIL:
				{
					String title = "网络问题，无法完成绑定，请稍后尝试！";
					doBindFailProc(title);
					break;
				}
				case CMD_BIND_RETFAIL:
				{
					String title = "网络问题，无法完成绑定，请稍后尝试！";
					doBindFailProc(title);
					break;
				}
				case CMD_BIND_SUCC:
				{
					doBindSuccProc(msg.obj.toString());
					break;
				}
				case CMD_CHG_WELCOME:
				{
					doShowWelcome();
					break;
				}
				// The new screen gets the address, the scanned code and devOper; this activity
				// then finishes, so the new screen's result does not return here.
				case CMD_CONN_BLUETOOTH:
				{
					Intent intent = new Intent();
					intent.setClass(DeviceCodeScanActivity.this, DeviceBluetoothActivity.class);
					intent.putExtra("mac", msg.obj.toString());
					intent.putExtra("scanCode", scanCode);
					intent.putExtra("devoper", devOper);	//扫样继续操作
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					DeviceCodeScanActivity.this.startActivityForResult(intent, 2);
					DeviceCodeScanActivity.this.finish();
					break;
				}
				case CMD_SN_MAC_NOMATCH:
				{
					String facMac = msg.obj.toString();
					doCheckMacOtherBindProc(facMac);
					break;
				}
			}
		}
	};
	
	
	/*---------------------------------------------------------------------------------------------------
	 *
	 *   下面是蓝牙设备的处理
	 *
	 *--------------------------------------------------------------------------------------------------*/
	private List<DeviceBluethoothInfo> bluetoothAddrs = null;
	/**
	 * Null until the service connects and again after it disconnects; every use in this activity
	 * checks for null first.
	 */
	private BluetoothService.BluetoothBindServiceBinder blueServiceBinder = null;
	/**
	 * Copied into every result intent so the caller gets back the operation it started with.
	 */
	private int devOper = 0;	//操作类型
	
	private ServiceConnection bluetoothConn = new ServiceConnection() 
	{	  		 
		@Override  
		public void onServiceConnected(ComponentName name, IBinder service) 
		{
			// The binder is cast to the service's own binder type; a null binder leaves the field
			// null and only a message is printed.
			blueServiceBinder = (BluetoothService.BluetoothBindServiceBinder) service;  
			if (null != blueServiceBinder)
			{
				blueServiceBinder.getService();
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
	
	/**
	 * Only bluetoothList acts on events here; the data and connection callbacks are deliberately
	 * empty during binding.
	 */
	private BluetoothService.BluetoothListener bluetoothListener = new BluetoothService.BluetoothListener(){
		@Override
		public void pushData(String jsonStr) {
		}

		@Override
		public void pushData(List<Byte> btArray) {

			
		}

		@Override
		public void hasConnected() {
			
		}

		@Override
		public void hasDisConnected() {
			
		}

		@Override
		public void bluetoothList(List<DeviceBluethoothInfo> list) 
		{
			// The latest list replaces the earlier one; each non-empty list posts
			// CMD_START_CHECKMAC, and an empty list leaves the timeout to report that nothing was
			// found.
			bluetoothAddrs = list;
			if (bluetoothAddrs != null && bluetoothAddrs.size() > 0)
			{
				uiHandle.sendEmptyMessageDelayed(CMD_START_CHECKMAC,  10);
			}
			
		}
		@Override
		public void noBluetoothMac()
		{
			
		}
		
	};
	
}
