/*
 * Sends Wi-Fi credentials to a box through a bound Bluetooth service, then polls the box until it
 * reports being on that network. onCreate reads the network name, box MAC and an operation code
 * from the intent, then binds the service. The connection callback registers a listener and starts
 * Bluetooth. Taps, box replies and timer ticks all become messages to uiHandle, which chains the
 * steps: check the input, send a framed Base64 setwifi command under a 30-second timeout, then on
 * success send up to three status requests ten seconds apart. A status reply naming the sent SSID
 * ends the flow; otherwise a dialog offers a retry or an exit.
 */
package com.ralvaria.xinxiao.device;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvaria.xinxiao.BaseFragmentActivity;
import com.ralvaria.xinxiao.R;
import com.ralvaria.xinxiao.bluetooth.BluetoothService;
import com.ralvaria.xinxiao.bluetooth.BluetoothService.BluetoothBindServiceBinder;
import com.ralvaria.xinxiao.bluetooth.BluetoothService.BluetoothListener;
import com.ralvaria.xinxiao.dialog.Dialog2Button;
import com.ralvaria.xinxiao.dialog.Dialog2Button.Button2ClickListener;
import com.ralvaria.xinxiao.dialog.DialogLoop;
import com.ralvaria.xinxiao.dialog.DialogNotify;
import com.ralvaria.xinxiao.dialog.DialogTrip;
import com.ralvaria.xinxiao.user.UserBasicActivity;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;
import org.json.JSONTokener;

public class DeviceWifiSetActivity extends BaseFragmentActivity
{
	private DisplayMetrics dm = null;
	/**
	 * Screen height in pixels minus the navigation bar when the system reports one. For example,
	 * 1920 minus 126 gives 1794.
	 */
	private int factHeight = 0;
	
	private LinearLayout wifisetting_title_bar = null;
	private LinearLayout ll_usertitle_head = null;
	private LinearLayout ll_usertitle_leftimg = null;
	private LinearLayout ll_usertitle_rightimg = null;
	private TextView iv_usertitle_returnback = null;
	private TextView tv_usertitle_title = null;
	private TextView tv_usertitle_btn = null;
	
	private LinearLayout ll_title1_wifisetting = null;
	private LinearLayout ll_title2_wifisetting = null;
	private TextView tv_title1_wifisetting = null;
	private EditText et_title1_wifisetting = null;
	private EditText et_title2_wifisetting = null;
	
	/**
	 * True when the passed name contains "其他...". Then the first field holds the SSID and the
	 * second the password; otherwise the first field holds the password for wifiName.
	 */
	private boolean isOtherWifi = false;
	
	private String wifiName = null;
	private String boxmac = null;
	/**
	 * Read from the "devoper" extra, defaulting to 0. A positive value makes CMD_FINISH return
	 * result 111 to the caller instead of opening UserBasicActivity.
	 */
	private int devOper = 0;
	
	private BluetoothService.BluetoothBindServiceBinder blueServiceBinder = null;
	/**
	 * Set once the setwifi command is sent and cleared by a success or failure reply.
	 * CMD_SETWIFI_T acts only while it is set, so a timeout that fires after a reply does nothing.
	 */
	private boolean hasSendSetWifi = false;
	
	/**
	 * Message codes for uiHandle; each must stay distinct because they share one switch.
	 */
	private final int CMD_INIT_BLUE = 1;
	private final int CMD_SET_WIFI_TRIP = 2;
	private final int CMD_CFG_WIFI_BOX = 3;
	private final int CMD_SET_WIFI_SUCC = 4;
	private final int CMD_SET_WIFI_FAIL = 5;
	private final int CMD_FINISH = 6;
	private final int CMD_SETWIFI_T = 7;
	
	private final int CMD_STATUS_REQ = 8;
	private final int CMD_STATUS_REQ_T = 9;
	private final int CMD_STATUS_RSP = 10;
	
	private final int CMD_BOX_WIFI_OK = 11;
	private final int CMD_BOX_WIFI_F = 12;
	
	/**
	 * Status requests sent in the current polling round; CMD_STATUS_REQ_T stops at 3.
	 */
	private int hasSentReqCount = 0;
	
	/**
	 * One-shot status timer, null when none is pending; the start and stop methods use this to
	 * keep at most one pending.
	 */
	private Timer waitReqTimer = null;
	
	/**
	 * SSID from the last setwifi command; status replies are matched against it.
	 */
	private String sendWifiName = null;
	
	/**
	 * The single progress dialog; each new one cancels the previous one first.
	 */
	private DialogLoop loopDialog = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.device_wifi_setting);
		
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		// setFactHeight reads dm, so the display metrics must be filled in first.
		setFactHeight();
		
		if (android.os.Build.VERSION.SDK_INT >= 19)
		{
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		
		wifisetting_title_bar = (LinearLayout) findViewById(R.id.wifisetting_title_bar);
		ll_usertitle_head = (LinearLayout) findViewById(R.id.ll_usertitle_head);
		ll_usertitle_leftimg = (LinearLayout) findViewById(R.id.ll_usertitle_leftimg);
		ll_usertitle_rightimg = (LinearLayout) findViewById(R.id.ll_usertitle_rightimg);
		iv_usertitle_returnback = (TextView) findViewById(R.id.iv_usertitle_returnback);
		tv_usertitle_title = (TextView) findViewById(R.id.tv_usertitle_title);
		tv_usertitle_btn = (TextView) findViewById(R.id.tv_usertitle_btn);
		tv_usertitle_title.setText("配置WIFI");
		tv_usertitle_btn.setText("加入");
		
		ll_title1_wifisetting = (LinearLayout) findViewById(R.id.ll_title1_wifisetting);
		ll_title2_wifisetting = (LinearLayout) findViewById(R.id.ll_title2_wifisetting);
		tv_title1_wifisetting = (TextView) findViewById(R.id.tv_title1_wifisetting);
		et_title1_wifisetting = (EditText) findViewById(R.id.et_title1_wifisetting);
		et_title2_wifisetting = (EditText) findViewById(R.id.et_title2_wifisetting);
		
		// If the "wifiname" extra is missing, getStringExtra returns null and contains throws. The
		// catch then leaves both fields visible and isOtherWifi false.
		try
		{
			wifiName = getIntent().getStringExtra("wifiname");
			if (wifiName.contains("其他...") == false)
			{
				ll_title2_wifisetting.setVisibility(View.GONE);
				tv_title1_wifisetting.setText("请输入 “" + wifiName + "” 的密码");
			}
			else
			{
				isOtherWifi = true;
			}
		}
		catch (Exception e)
		{}
		
		try
		{
			// Uppercased, so the listener registration and the setwifi JSON both carry the
			// uppercase MAC; a null MAC makes initBluetooth do nothing.
			boxmac = getIntent().getStringExtra("boxmac");
			if (boxmac != null)
			{
				boxmac = boxmac.toUpperCase();
			}
		}
		catch (Exception e)
		{}
		
		try
		{
			devOper = getIntent().getIntExtra("devoper", 0);
		}
		catch (Exception e)
		{}
		
		setViewClick();
		
		// Binding is asynchronous; blueServiceBinder stays null until onServiceConnected runs.
		Intent bindService = new Intent(DeviceWifiSetActivity.this, BluetoothService.class);
		boolean bindRet = bindService(bindService, bluetoothConn, Context.BIND_AUTO_CREATE);
		System.out.println("bindService:" + bindRet);
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		// Drops a pending 30-second timeout so its dialog cannot appear after destroy.
		uiHandle.removeMessages(CMD_SETWIFI_T);
		
		try
		{
			// unbindService throws when the connection is not registered, hence the catch.
			unbindService(bluetoothConn);
		}
		catch (Exception e)
		{}
		
		try
		{
			stopWaitStatusReqTimer();
		}
		catch (Exception e)
		{}
	}
	
	private void setFactHeight()
	{
		int usedHeight = 0;
		Resources resources = this.getResources();
		// The navigation bar height is subtracted only when the platform's
		// config_showNavigationBar resource exists and is true.
		int rid = resources.getIdentifier("config_showNavigationBar", "bool", "android");
		if (rid > 0)
		{
			boolean isT = resources.getBoolean(rid);
			if (isT)
			{
				int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
				if (resourceId > 0)
				{
					usedHeight = resources.getDimensionPixelSize(resourceId);
				}
			}
		}
		factHeight = dm.heightPixels - usedHeight;
	}
	
	private void setViewClick()
	{
		ll_usertitle_leftimg.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		// The join button and the right image post the same message, so both start the identical
		// send path on the handler.
		tv_usertitle_btn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				uiHandle.sendEmptyMessageDelayed(CMD_SET_WIFI_TRIP, 10);
			}
		});
		ll_usertitle_rightimg.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				uiHandle.sendEmptyMessageDelayed(CMD_SET_WIFI_TRIP, 10);
			}
		});
	}
	
	private void showTrip(String title, String msg)
	{
		DialogNotify dialog = new DialogNotify(this, title, msg, R.drawable.ico_bomb_alert);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	
	/**
	 * Does nothing until both the MAC and the binder are present. The binder only starts
	 * connecting when no connection exists yet.
	 */
	private void initBluetooth()
	{
		if (boxmac != null && blueServiceBinder != null)
		{
			blueServiceBinder.addBluetoothListener(bluetoothListener, boxmac, 1, false);
			if (blueServiceBinder.isConnectedBluetooth() == false)
			{
				blueServiceBinder.initBluetooth();
			}
		}
	}
	
	/**
	 * Returns the box's Wi-Fi name only when wifistatus is 1. It returns "-1" for any other
	 * status, a missing key or unparsable text; for example, {"wifistatus":0} gives "-1".
	 */
	private String getBoxStatusWifiName(String jsonStr)
	{
		System.out.println(jsonStr);
		String ret = "-1";
		try
		{
			JSONTokener jsonParser = new JSONTokener(jsonStr);
			JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
			int wifistatus = jsonObj.getInt("wifistatus");
			if (wifistatus == 1)
			{
				ret = jsonObj.getString("wifiname");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * The dialog cannot be cancelled by touch or back, so it stays until stopLoopDialog or the
	 * next call replaces it.
	 */
	private void showSearchBluetoothDialog(String title)
	{
		if (loopDialog != null)
		{
			try
			{
				loopDialog.cancel();
			}
			catch (Exception e2)
			{
				
			}
		}
		loopDialog = new DialogLoop(DeviceWifiSetActivity.this, title);
		loopDialog.setCanceledOnTouchOutside(false);
		loopDialog.setCancelable(false);
		loopDialog.show();
	}
	
	private void stopLoopDialog()
	{
		try
		{
			if (loopDialog != null)
			{
				loopDialog.cancel();
			}
		}
		catch (Exception e2)
		{
			
		}
	}
	
	/**
	 * Created while the activity is constructed, so it runs on the main thread. Every case is one
	 * step, and steps chain by posting further messages rather than calling each other.
	 */
	private Handler uiHandle = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case CMD_INIT_BLUE:
					initBluetooth();
					break;
				case CMD_SET_WIFI_TRIP:
				{
					// Only checks that the SSID is not blank. CMD_CFG_WIFI_BOX re-reads the fields
					// and re-checks the connection before sending. When not connected it only
					// restarts connecting, so the user must tap again.
					if (blueServiceBinder.isConnectedBluetooth())
					{
						String wifiSSID = null;
						if (isOtherWifi)
						{
							wifiSSID = et_title1_wifisetting.getText().toString();
							et_title2_wifisetting.getText().toString();
						}
						else
						{
							wifiSSID = wifiName;
							et_title1_wifisetting.getText().toString();
						}
						
						if (wifiSSID.trim().equals(""))
						{
							showTrip("wifi名称为空，请输入！", null);
						}
						else
						{
							showSearchBluetoothDialog("正在配置wifi...");
							uiHandle.sendEmptyMessageDelayed(CMD_CFG_WIFI_BOX, 10);
						}
					}
					else
					{
						showTrip("正在连接蓝牙，请稍后再试！", null);
						blueServiceBinder.initBluetooth();
					}
				}
					break;
				case CMD_CFG_WIFI_BOX:
				{
					if (blueServiceBinder.isConnectedBluetooth())
					{
						String wifiSSID = null;
						String wifiKEY = null;
						// Defaults to WPA; a blank password switches both the algorithm and the
						// key to empty strings.
						String wifiENC = "WPA";
						
						if (isOtherWifi)
						{
							wifiSSID = et_title1_wifisetting.getText().toString();
							wifiKEY = et_title2_wifisetting.getText().toString();
						}
						else
						{
							wifiSSID = wifiName;
							wifiKEY = et_title1_wifisetting.getText().toString();
						}
						
						// an empty password means an open network
						if (wifiKEY.trim().equals(""))
						{
							wifiENC = "";
							wifiKEY = "";
						}
						
						if (wifiSSID.trim().equals(""))
						{
							showTrip("wifi名称为空，请输入！", null);
						}
						else
						{
							// Stored before sending so that a later status reply can be compared
							// with it.
							sendWifiName = wifiSSID;
							String postWifiStr = "{\"cmd\":\"setwifi\",";
							// Backslashes are doubled before quotes are escaped, so the
							// backslashes added for quotes are not doubled again; for example, a"b
							// becomes a\"b.
							postWifiStr += "\"ssid\":\"" + wifiSSID.replace("\\", "\\\\").replace("\"", "\\\"") + "\",";
							postWifiStr += "\"mac\":\"" + boxmac + "\",";
							postWifiStr += "\"psw\":\"" + wifiKEY.replace("\\", "\\\\").replace("\"", "\\\"") + "\",";
							// encry is always 1; only psw and encalg differ between secured and
							// open networks.
							postWifiStr += "\"encry\":1,";
							postWifiStr += "\"encalg\":\"" + wifiENC + "\"}";
							
							// drop the trailing newline added by Base64.DEFAULT
							String strb64 = new String(Base64.encode(postWifiStr.getBytes(), Base64.DEFAULT));
							strb64 = strb64.substring(0, strb64.length() - 1);
							
							// frame: "XXDS" + 4-digit hex length + base64 payload + "XXDE|"
							String sendStr = "XXDS";
							// Length is the Base64 character count, written in uppercase hex and
							// left-padded to four digits; 300 characters gives "012C". A length
							// needing more than four digits is written in full.
							int len = (strb64.length());
							String hexLen = Integer.toHexString(len).toUpperCase();
							for (int i = hexLen.length(); i < 4; i++)
							{
								sendStr += "0";
							}
							sendStr += hexLen;
							sendStr += strb64;
							sendStr += "XXDE|";
							
							System.out.println("生成后 len:" + (len));
							
							blueServiceBinder.sendCMD(sendStr);
							hasSendSetWifi = true;
							
							// Any earlier timeout is removed first. A success or failure reply,
							// or destroy, removes this one.
							uiHandle.removeMessages(CMD_SETWIFI_T);
							uiHandle.sendEmptyMessageDelayed(CMD_SETWIFI_T, 30000);
						}
					}
					else
					{
						showTrip("正在连接蓝牙，请稍后再试！", null);
						blueServiceBinder.initBluetooth();
					}
				}
					break;
				case CMD_SETWIFI_T:
				{
					// Leaves hasSendSetWifi set; choosing to continue in the timeout dialog
					// resends through CMD_SET_WIFI_TRIP.
					if (hasSendSetWifi)
					{
						stopLoopDialog();
						
						//超时
						doSetWifiKeyTimeoutProc();
					}
				}
					break;
				case CMD_SET_WIFI_FAIL:
				{
					stopLoopDialog();
					
					hasSendSetWifi = false;
					uiHandle.removeMessages(CMD_SETWIFI_T);
					// msg.obj is the Integer code posted by the listener. Code 2002 leads to the
					// password dialog, and any other nonzero code to the network-not-found dialog.
					int errorCode = Integer.parseInt(msg.obj.toString());
					String wifiSSID = null;
					if (isOtherWifi)
					{
						wifiSSID = et_title1_wifisetting.getText().toString();
					}
					else
					{
						wifiSSID = wifiName;
					}
					if (errorCode == 2002)
					{
						doSetWifiKeyErrorProc();
					}
					else
					{
						doSetWifiSSIDErrorProc();
					}
				}
					break;
				case CMD_FINISH:
				{
					// A positive devOper returns result 111 with the code to the caller; otherwise
					// UserBasicActivity opens with jumpind 1.
					if (devOper > 0)
					{
						Intent resultIntent = new Intent();
						Bundle b = new Bundle();
						b.putInt("devoper", devOper);
						resultIntent.putExtras(b);
						DeviceWifiSetActivity.this.setResult(111, resultIntent);
						DeviceWifiSetActivity.this.finish();
					}
					else
					{
						Intent intent = new Intent();
						intent.setClass(DeviceWifiSetActivity.this, UserBasicActivity.class);
						intent.putExtra("jumpind", 1);
						startActivity(intent);
						DeviceWifiSetActivity.this.finish();
					}
				}
					break;
				case CMD_SET_WIFI_SUCC:
				{
					// Clears the pending flag and the timeout before polling, so a late timeout
					// cannot show a dialog during polling.
					hasSendSetWifi = false;
					uiHandle.removeMessages(CMD_SETWIFI_T);
					
					stopLoopDialog();
					hasSentReqCount = 0;
					uiHandle.sendEmptyMessageDelayed(CMD_STATUS_REQ, 10);
				}
					break;
				case CMD_STATUS_REQ:
				{
					// No request goes out here; the first one is sent when the timer fires 10
					// seconds later.
					showSearchBluetoothDialog("正在连接网络...");
					hasSentReqCount = 0;
					startWaitStatusReqTimer();
				}
					break;
				case CMD_STATUS_REQ_T:
					// Stopping first is required because start does nothing while the fired timer
					// is still referenced. Trace: ticks at 10, 20 and 30 seconds send requests and
					// raise the count to 3; the tick at 40 seconds posts the failure.
					stopWaitStatusReqTimer();
					if (hasSentReqCount < 3)
					{
						sendBoxStatusRequest();
						hasSentReqCount++;
						startWaitStatusReqTimer();
					}
					else
					{
						uiHandle.sendEmptyMessageDelayed(CMD_BOX_WIFI_F, 10);
					}
					break;
				case CMD_BOX_WIFI_OK:
				{
					stopLoopDialog();
					
					doSetWifiSuccFinishProc();
				}
					break;
				case CMD_BOX_WIFI_F:
					stopLoopDialog();
					
					doBoxConnWifiFailProc();
					break;
				case CMD_STATUS_RSP:
				{
					try
					{
						// Matching uses contains, so a reported name that includes the sent SSID
						// counts; for example, sent "home" matches "home-5G". A non-matching reply
						// is ignored and the timer keeps running.
						String wifiname = msg.obj.toString();
						if (sendWifiName != null && wifiname != null)
						{
							if (wifiname.contains(sendWifiName))
							{
								stopWaitStatusReqTimer();
								
								if (blueServiceBinder != null)
								{
									blueServiceBinder.startSetNum(null);
								}
								
								uiHandle.sendEmptyMessageDelayed(CMD_BOX_WIFI_OK, 10);
							}
						}
					}
					catch (Exception ex)
					{
						
					}
				}
					break;
				default:
					break;
			}
		};
	};
	
	/**
	 * The dialogs here cannot be dismissed without a button. The right button retries from
	 * CMD_SET_WIFI_TRIP with the current fields; the left one returns result 111 with devOper.
	 */
	private void doSetWifiKeyTimeoutProc()
	{
		String msg = "wifi连接超时，请检查您的无线路由设置！";
		final Dialog2Button dialog = new Dialog2Button(DeviceWifiSetActivity.this, "稍后设置", "继续连接", msg);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
		dialog.addClickListener(new Button2ClickListener()
		{
			@Override
			public void doRight()
			{
				dialog.cancel();
				
				uiHandle.sendEmptyMessageDelayed(CMD_SET_WIFI_TRIP, 10);
			}
			
			@Override
			public void doLeft()
			{
				dialog.cancel();
				
				Intent resultIntent = new Intent();
				Bundle b = new Bundle();
				b.putInt("devoper", devOper);
				resultIntent.putExtras(b);
				DeviceWifiSetActivity.this.setResult(111, resultIntent);
				DeviceWifiSetActivity.this.finish();
			}
		});
	}
	
	private void doSetWifiKeyErrorProc()
	{
		String msg = "wifi密码错误，请重新输入！";
		final Dialog2Button dialog = new Dialog2Button(DeviceWifiSetActivity.this, "稍后设置", "重新输入", msg);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
		dialog.addClickListener(new Button2ClickListener()
		{
			@Override
			public void doRight()
			{
				// Only the field holding the password is cleared, keeping a typed SSID so the user
				// can re-enter the password and tap join.
				dialog.cancel();
				
				if (isOtherWifi)
				{
					et_title2_wifisetting.setText("");
				}
				else
				{
					et_title1_wifisetting.setText("");
				}
			}
			
			@Override
			public void doLeft()
			{
				dialog.cancel();
				
				Intent resultIntent = new Intent();
				Bundle b = new Bundle();
				b.putInt("devoper", devOper);
				resultIntent.putExtras(b);
				DeviceWifiSetActivity.this.setResult(111, resultIntent);
				DeviceWifiSetActivity.this.finish();
			}
		});
	}
	
	private void doSetWifiSSIDErrorProc()
	{
		String msg = "wifi热点不存在，请重新选择！";
		final Dialog2Button dialog = new Dialog2Button(DeviceWifiSetActivity.this, "稍后设置", "重新选择", msg);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
		dialog.addClickListener(new Button2ClickListener()
		{
			@Override
			public void doRight()
			{
				// Finishes without calling setResult, so the caller receives the default cancelled
				// result.
				dialog.cancel();
				
				finish();
			}
			
			@Override
			public void doLeft()
			{
				dialog.cancel();
				
				Intent resultIntent = new Intent();
				Bundle b = new Bundle();
				b.putInt("devoper", devOper);
				resultIntent.putExtras(b);
				DeviceWifiSetActivity.this.setResult(111, resultIntent);
				DeviceWifiSetActivity.this.finish();
			}
		});
	}
	
	private void doBoxConnWifiFailProc()
	{
		String msg = "心晓盒子连接wifi失败，请检查您的wifi网络或重新设置！";
		final Dialog2Button dialog = new Dialog2Button(DeviceWifiSetActivity.this, "退出设置", "重新设置", msg);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
		dialog.addClickListener(new Button2ClickListener()
		{
			@Override
			public void doRight()
			{
				// Finishes without calling setResult, so the caller receives the default cancelled
				// result.
				dialog.cancel();
				
				finish();
			}
			
			@Override
			public void doLeft()
			{
				dialog.cancel();
				
				Intent resultIntent = new Intent();
				Bundle b = new Bundle();
				b.putInt("devoper", devOper);
				resultIntent.putExtras(b);
				DeviceWifiSetActivity.this.setResult(111, resultIntent);
				DeviceWifiSetActivity.this.finish();
			}
		});
	}
	
	/**
	 * Any dismissal, including a touch outside, posts CMD_FINISH.
	 */
	private void doSetWifiSuccFinishProc()
	{
		String msgtitle = "心晓盒子wifi连接成功，请保留心晓盒子的蓝牙连接和wifi连接以完成必要的固件升级。您可以在我的设备页面观察心晓设备的其他信息，也可以直接开始您的心晓之旅。";
		DialogTrip dialog = new DialogTrip(DeviceWifiSetActivity.this, msgtitle);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		dialog.setOnDismissListener(new OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface arg0)
			{
				uiHandle.sendEmptyMessageDelayed(CMD_FINISH, 10);
			}
		});
	}
	
	/**
	 * Each text message is parsed as JSON with integer code and type fields. Type 3002 answers
	 * setwifi, with code 0 meaning success; type 3003 with code 0 is a status reply. Other types,
	 * and 3003 with a nonzero code, are ignored, while missing fields throw and are only printed.
	 * Results go through uiHandle rather than touching views here.
	 */
	private BluetoothListener bluetoothListener = new BluetoothListener()
	{
		@Override
		public void pushData(String msg)
		{
			try
			{
				JSONTokener jsonParser = new JSONTokener(msg);
				JSONObject jsonObj = (JSONObject) jsonParser.nextValue(); // 此时还未读取任何json文本，直接读取就是一个JSONObject对象。
				
				int code = jsonObj.getInt("code");
				int type = jsonObj.getInt("type");
				if (type == 3002)
				{
					if (code == 0)
					{
						uiHandle.sendEmptyMessageDelayed(CMD_SET_WIFI_SUCC, 10);
					}
					else
					{
						Message errorMsg = new Message();
						errorMsg.what = CMD_SET_WIFI_FAIL;
						// The int code is boxed to an Integer; CMD_SET_WIFI_FAIL parses it back
						// from its string form.
						errorMsg.obj = code;
						uiHandle.sendMessage(errorMsg);
					}
				}
				else
				{
					if (type == 3003)
					{
						if (code == 0)
						{
							String wifiname = getBoxStatusWifiName(msg);
							
							Message errorMsg = new Message();
							errorMsg.what = CMD_STATUS_RSP;
							errorMsg.obj = wifiname;
							uiHandle.sendMessage(errorMsg);
						}
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		@Override
		public void pushData(List<Byte> packsg)
		{
		}
		
		@Override
		public void noBluetoothMac()
		{
		}
		
		@Override
		public void hasDisConnected()
		{
		}
		
		@Override
		public void hasConnected()
		{
		}
		
		@Override
		public void bluetoothList(List<DeviceBluethoothInfo> bluList)
		{
		}
	};
	
	private ServiceConnection bluetoothConn = new ServiceConnection()
	{
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			blueServiceBinder = (BluetoothBindServiceBinder) service;
			if (blueServiceBinder != null)
			{
				BluetoothService mService = blueServiceBinder.getService();
				// Listener registration and connecting are posted through uiHandle rather than
				// done inside the callback.
				uiHandle.sendEmptyMessageDelayed(DeviceWifiSetActivity.this.CMD_INIT_BLUE, 10);
			}
		}
		
		public void onServiceDisconnected(ComponentName name)
		{
			// Cleared so initBluetooth does nothing while the service is gone.
			blueServiceBinder = null;
		}
	};
	
	/**
	 * Schedules one tick after 10000 ms. The task runs on the Timer's own thread, so it only posts
	 * CMD_STATUS_REQ_T to uiHandle.
	 */
	private void startWaitStatusReqTimer()
	{
		try
		{
			if (waitReqTimer == null)
			{
				waitReqTimer = new Timer();
				TimerTask task = new TimerTask()
				{
					public void run()
					{
						uiHandle.sendEmptyMessageDelayed(CMD_STATUS_REQ_T, 10);
					}
				};
				waitReqTimer.schedule(task, 10000);
			}
		}
		catch (Exception e)
		{}
	}
	
	private void stopWaitStatusReqTimer()
	{
		try
		{
			if (waitReqTimer != null)
			{
				// A cancelled Timer cannot schedule again, so the reference is cleared and the
				// next start creates a new one.
				waitReqTimer.cancel();
				waitReqTimer = null;
			}
		}
		catch (Exception e)
		{}
	}
	
	/**
	 * Uses the same frame as setwifi. The 19-byte payload encodes to 28 Base64 characters, 0x1C in
	 * hex, so the frame begins "XXDS001C". When Bluetooth is not connected nothing is sent, yet
	 * the caller still counts the attempt.
	 */
	private void sendBoxStatusRequest()
	{
		if (blueServiceBinder.isConnectedBluetooth())
		{
			String postStatusStr = "{\"cmd\":\"reqstatus\"}";
			String strb64 = new String(Base64.encode(postStatusStr.getBytes(), Base64.DEFAULT));
			strb64 = strb64.substring(0, strb64.length() - 1);
			System.out.println(strb64);
			String sendStr = "XXDS";
			int len = (strb64.length());
			String hexLen = Integer.toHexString(len).toUpperCase();
			for (int i = hexLen.length(); i < 4; i++)
			{
				sendStr += "0";
			}
			sendStr += hexLen;
			sendStr += strb64;
			sendStr += "XXDE|";
			System.out.println(sendStr);
			
			blueServiceBinder.sendCMD(sendStr);
		}
	}
}
