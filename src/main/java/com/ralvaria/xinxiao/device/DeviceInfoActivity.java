/*
 * Shows the live status of one paired box over Bluetooth and lets the user change its Wi-Fi, ask
 * for a firmware check, reconnect, or unbind it through an HTTP service. onCreate binds
 * BluetoothService. When the binder arrives, CMD_INIT_BLUE goes to uiHandle, which registers
 * bluetoothListener for the intent's MAC and then either starts the link or requests status. Box
 * replies reach pushData as JSON, update the shared status fields and become handler messages, and
 * each branch that ends an attempt rebuilds the list through initListView. Timers, service
 * callbacks and dialog callbacks only post messages, so view work and most state changes happen
 * inside uiHandle.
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
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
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
import com.ralvaria.xinxiao.dialog.DialogNotify;
import com.ralvaria.xinxiao.dialog.DialogTrip;
import com.ralvaria.xinxiao.user.UserSettingActivity;
import com.ralvaria.xinxiao.util.DisplayMetricsUtil;
import com.ralvaria.xinxiao.util.LocalShareInfo;
import com.ralvaria.xinxiao.util.LogPrinter;
import com.ralvaria.xinxiao.util.ValueCheck;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Tracks the state of the one box named by the MAC passed in the intent. The int status fields use
 * 0 for down and any positive value for up, and initListView reads them each time it rebuilds the
 * rows.
 */
public class DeviceInfoActivity extends BaseFragmentActivity{
	
	private final String TAG = "DeviceInfoActivity ";
	
	private DisplayMetrics dm = null;
	/**
	 * Usable screen height in pixels, set once in onCreate before the adapter exists; every row
	 * holder scales its top layout from it.
	 */
	private int factHeight = 0;
	
	private LinearLayout userdevinfo_title_bar = null;
	private LinearLayout ll_usertitle_head = null;
	private LinearLayout ll_usertitle_leftimg = null;
	private LinearLayout ll_usertitle_rightimg = null;
	private TextView iv_usertitle_returnback = null;
	private TextView tv_usertitle_title = null;
	private TextView tv_usertitle_btn = null;
	private ListView lv_user_devinfo_list = null;
	private MyViewAdapter adapter = null;
	private Button bt_user_deviceinfo_change = null;
	private Button bt_user_deviceinfo_unbind = null;
	/**
	 * initListView fills four rows in a fixed order: Wi-Fi (0), Bluetooth (1), cloud link (2) and
	 * firmware version (3). The click listener and isNeedReInitBluetooth depend on these
	 * positions, and the adapter holds this same list object.
	 */
	private List<DeviceListViewItem> items = null;
	
	/**
	 * Message codes for uiHandle. They must stay distinct because handleMessage switches on
	 * msg.what, and callers post them with short delays instead of acting directly.
	 */
	private final int CMD_CHGDEV_UNBIND_DEVICE_FIN = 0x1;
	private final int CMD_PAGE_FIN = 0x2;
	private final int CMD_INIT_BLUE = 0x3;
	private final int CMD_TOUT_BOX = 0x4;
	private final int CMD_BLUE_STATUS = 0x5;
	private final int CMD_GET_WIFI = 0x6;
	private final int CMD_BOX_FAIL = 0x7;
	private final int CMD_BOX_SUCC = 0x8;
	private final int CMD_CHG_WIFISET = 0x9;
	private final int CMD_RESET_BLUE = 0xa;
	private final int CMD_GET_WIFI_T = 0xb;
	private final int CMD_BOX_VERSION_UPDATE = 0xc;
	private final int CMD_RE_INIT_BLUE = 0xd;
	private final int CMD_RE_TOUT_BOX = 0xe;
	private final int CMD_BOX_BLUE_UPDATE = 0xf;
	
	private BluetoothService.BluetoothBindServiceBinder blueServiceBinder = null;
	private WifiControl wifiControl = null;
	/**
	 * Upper-cased box MAC from the intent; while it is null, initBluetooth only logs.
	 */
	private String mac = null;
	/**
	 * Serial code from the intent, with an empty string turned into null. When it is present, it
	 * is handed to the service after a successful status reply.
	 */
	private String mySn = null;
	private int bluetoothStatus = 0;//0 未连接  1已连接
	private int serverStatus = 0; //0 未连接  1已连接
	private int wifiStatus = 0; //0 未连接  1已连接
	/**
	 * Shown in the version row until a 3003 status reply replaces it.
	 */
	private String boxVersion = "未知";
	private String wifiName = null;
	private boolean waitBox = false;
	/**
	 * JSON Wi-Fi list handed to DeviceWifiActivity. It stays null until the phone scan in
	 * CMD_GET_WIFI or a 3001 box reply fills it; once it is set, row 0 taps skip the scan.
	 */
	private String wifiListStr = null;
	/**
	 * Set by the 3001 reply or by the three-second fallback, whichever comes first, so only one of
	 * them opens the Wi-Fi page. Nothing in this class sets it back to false.
	 */
	private boolean hasRecvWifiListRsp = false;
	
	private DialogLoop loopDialog = null;
	
	/**
	 * True after returning from the Wi-Fi page. A successful status reply with a live server link
	 * then skips sending the serial code.
	 */
	private boolean isResumeGet = false;
	private Timer initBlueTimer = null;
	private Timer reInitBlueTimer = null;
	/**
	 * These click guards stop a second tap from posting the same command again before the first
	 * one finishes; onResume clears them.
	 */
	private boolean isReInitClick = false;
	private boolean isWifiGetClick = false;
	private boolean isVersionClick = false;
	/**
	 * Set by parseBoxStatus and consumed by initListView, which shows Bluetooth as connected only
	 * once per status reply.
	 */
	private boolean hasRecvBoxRsp = false;
	/**
	 * Starts true, so row 1 taps are ignored until the first connection attempt succeeds, fails or
	 * times out.
	 */
	private boolean isWaitInitBlue = true;
	/**
	 * Number of reconnect timeouts since the last successful connection. hasConnected resets it,
	 * and doBoxReConnTimeoutProc picks its dialog text from it.
	 */
	private int failed2ConnectBle = 0;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because the framework rejects window feature requests
        // once content is set.
        requestWindowFeature (Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_device_info);
        
        wifiControl = new WifiControl(this);
    	dm = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(dm);
    	// Needs dm filled first. The adapter created below reads factHeight whenever it builds a
    	// row holder.
    	setFactHeight();
    	// API 19 is the first level that offers the translucent status and navigation flags.
    	if (Build.VERSION.SDK_INT >= 19) {
    	    //透明状态栏
    	    this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    	    //透明导航栏
    	    this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
    	}
    	userdevinfo_title_bar = (LinearLayout) findViewById(R.id.userdevinfo_title_bar);
    	ll_usertitle_head = (LinearLayout) findViewById(R.id.ll_usertitle_head);
    	ll_usertitle_leftimg = (LinearLayout) findViewById(R.id.ll_usertitle_leftimg);
    	ll_usertitle_rightimg =  (LinearLayout) findViewById(R.id.ll_usertitle_rightimg);
    	iv_usertitle_returnback = (TextView) findViewById(R.id.iv_usertitle_returnback);
    	tv_usertitle_title = (TextView) findViewById(R.id.tv_usertitle_title);
    	tv_usertitle_btn = (TextView) findViewById(R.id.tv_usertitle_btn);
    	bt_user_deviceinfo_change = (Button) findViewById(R.id.bt_user_deviceinfo_change);
    	bt_user_deviceinfo_unbind = (Button) findViewById(R.id.bt_user_deviceinfo_unbind);
    	lv_user_devinfo_list = (ListView) findViewById(R.id.lv_user_devinfo_list);
    	
    	tv_usertitle_title.setText("硬件信息");
    	tv_usertitle_btn.setVisibility(View.GONE);

    	// The adapter must exist before initListView, which attaches it to the list with the
    	// default status values.
    	adapter = new MyViewAdapter(this);
    	initListView();
    	setViewClick();
    	
    	try {
    		// If reading the extra fails, mac stays null, and initBluetooth later declines to
    		// register a listener.
    		mac = getIntent().getStringExtra("mac");
    		if (mac != null) {
    			mac = mac.toUpperCase();
    		}
        } catch (Exception ex) {
        }
    	try {
    		mySn = getIntent().getStringExtra("sncode");
    		if ((mySn != null) && (mySn.equals("")) ) {
    			mySn = null;
    		}
        } catch (Exception ex) {
        }
    	
    	// Binding is asynchronous. The connection callback posts CMD_INIT_BLUE once the binder
    	// arrives, so nothing in onCreate talks to the service.
    	isResumeGet = false;
        //开启蓝牙服务
        Intent bindService = new Intent(this, BluetoothService.class);
        boolean bindRet = bindService(bindService, bluetoothConn, Context.BIND_AUTO_CREATE);
        System.out.println("bindService:"+bindRet);
    }
    
    @Override
	public void onDestroy()
	{
		super.onDestroy();
		// Stopping both timers first keeps a pending task from posting to uiHandle after the page
		// is gone. Unbinding can throw if the bind never took effect, so that error is ignored.
		stopInitBlueTimer();
		stopReInitBlueTimer();
		try {
			unbindService(bluetoothConn);
		} catch (Exception ex) {}
	}
    
    @Override
	public void onResume() {
		super.onResume();
		try {
			// Clears the click guards and the box-reply flag so taps work again after coming back
			// from another page.
			isReInitClick = false;
			isWifiGetClick = false;
			isVersionClick = false;
			hasRecvBoxRsp = false;
		} catch (Exception ex) {}
		
		System.out.println("DevInfoActivity onResume start Blue");
	}
    
    /**
     * Cancels any pending timer, then posts CMD_TOUT_BOX after 15 seconds. The TimerTask runs on
     * the timer's own thread, so it only posts to uiHandle.
     */
    private void startInitBlueTimer() {
    	if (initBlueTimer != null) {
    		initBlueTimer.cancel();
    		initBlueTimer = null;
    	}
    	initBlueTimer = new Timer();
    	initBlueTimer.schedule(new TimerTask(){
			@Override
			public void run() {
				uiHandle.sendEmptyMessageDelayed(CMD_TOUT_BOX, 10);
			}}, 15000);
    }
    
    private void stopInitBlueTimer() {
    	try {
    		if (initBlueTimer != null) {
        		initBlueTimer.cancel();
        		initBlueTimer = null;
        	}	
    	} catch (Exception ex) {}
    }
    
    /**
     * Same pattern with a 10-second delay, posting CMD_RE_TOUT_BOX. CMD_INIT_BLUE and
     * CMD_RE_INIT_BLUE start it, and a status reply or a disconnect stops it, so the timeout fires
     * only when neither arrives in time.
     */
    private void startReInitBlueTimer() {
    	if (reInitBlueTimer != null) {
    		reInitBlueTimer.cancel();
    		reInitBlueTimer = null;
    	}
    	reInitBlueTimer = new Timer();
    	reInitBlueTimer.schedule(new TimerTask(){
			@Override
			public void run() {
				uiHandle.sendEmptyMessageDelayed(CMD_RE_TOUT_BOX, 10);
			}}, 10000);
    }
    
    private void stopReInitBlueTimer() {
    	try {
    		if (reInitBlueTimer != null) {
        		reInitBlueTimer.cancel();
        		reInitBlueTimer = null;
        	}	
    	} catch (Exception ex) {}
    }
    
    private void setFactHeight() {
    	DisplayMetricsUtil util = new DisplayMetricsUtil();
    	// Screen height minus whatever DisplayMetricsUtil reports as already used.
    	factHeight = dm.heightPixels-util.getUsedHeight(this);
    }
    
    /**
     * Registers bluetoothListener for this MAC first, so replies reach this page. If the service
     * already holds a link, it skips the binder's initBluetooth and requests status at once;
     * otherwise hasConnected does the same later.
     */
    private void initBluetooth() {
    	if ((mac != null) && (blueServiceBinder != null)) {
    		blueServiceBinder.addBluetoothListener(bluetoothListener, mac, 
    				1, false);
			if (! blueServiceBinder.isConnectedBluetooth()) {
        		blueServiceBinder.initBluetooth();
        	} else {
				bluetoothStatus = 1;
        		uiHandle.sendEmptyMessageDelayed(CMD_BLUE_STATUS, 10);
        	}
    		waitBox = true;
    	} else {
    		LogPrinter.print("DeviceInfoActivity mac:"+mac+" blueServiceBinder:"+blueServiceBinder+
    				" one is null");
    	}
    }
    
    /**
     * Receives the service binder after bindService. It posts CMD_INIT_BLUE instead of calling
     * initBluetooth directly so the dialog and timer work happen in the handler. On disconnect the
     * binder is dropped, after which initBluetooth only logs.
     */
    private ServiceConnection bluetoothConn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name,IBinder service) {
			//获取蓝牙服务的句柄
			blueServiceBinder = (BluetoothService.BluetoothBindServiceBinder)service;
			if (blueServiceBinder != null) {
				blueServiceBinder.getService();
				uiHandle.sendEmptyMessageDelayed(CMD_INIT_BLUE, 10);
				System.out.println("bluetoothConn binder return oK");
			} else {
				System.out.println("bluetoothConn binder return fail");
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			blueServiceBinder = null;
		}
    };
    
    private BluetoothService.BluetoothListener bluetoothListener = new BluetoothService.BluetoothListener() {
		@Override
		public void pushData(List<Byte> data) {
		}
		// Each box reply must be a JSON object with integer code and type fields; anything else
		// throws and is only printed. Type 3003 is a status reply and 3001 is a Wi-Fi list; other
		// types are ignored.
		@Override
		public void pushData(String jsonStr) {
			try {
				JSONTokener jsonParser = new JSONTokener(jsonStr);
				JSONObject jsonObj  = (JSONObject) jsonParser.nextValue();
				
				int code = jsonObj.getInt("code");
				int type = jsonObj.getInt("type");
				if (type == 3003) {
					// Code 0 means success. The status is parsed before posting, so the handler's
					// initListView sees the new values.
					if (code == 0) { 
						parseBoxStatus(jsonStr);
						waitBox = false;
						uiHandle.sendEmptyMessageDelayed(CMD_BOX_SUCC, 10);
					} else {
						waitBox = false;
						uiHandle.sendEmptyMessageDelayed(CMD_BOX_FAIL, 10);
					}
				} else if (type == 3001) {
					// A 3001 reply opens the Wi-Fi page whether or not code is 0. On failure the
					// page receives the earlier wifiListStr, which may be the phone's own scan or
					// null.
					if (code == 0) { 
						wifiListStr = jsonStr;
						parseWifiList(jsonStr);
						waitBox = false;
					} else {
						waitBox = false;
					}
					hasRecvWifiListRsp = true;
					uiHandle.sendEmptyMessageDelayed(CMD_CHG_WIFISET, 10);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		@Override
		public void hasConnected() {
			bluetoothStatus = 1;
			failed2ConnectBle = 0;
    		uiHandle.sendEmptyMessageDelayed(CMD_BLUE_STATUS, 10);
		}
		@Override
		public void hasDisConnected() {
			bluetoothStatus = 0;
			isReInitClick = false;
    		uiHandle.sendEmptyMessageDelayed(CMD_BOX_BLUE_UPDATE, 10);
		}
		@Override
		public void noBluetoothMac() {	
		}
		@Override
		public void bluetoothList(List<DeviceBluethoothInfo> bluetooths) {
		}
	};
	
	/**
	 * All four keys are required. A missing key throws at that point, keeping the values already
	 * assigned and leaving hasRecvBoxRsp false, so the Bluetooth row then shows not connected.
	 */
	private void parseBoxStatus(String jsonStr) {
		try {
			JSONTokener jsonParser = new JSONTokener(jsonStr);
			JSONObject jsonObj  = (JSONObject) jsonParser.nextValue();
			
			wifiStatus = jsonObj.getInt("wifistatus");
			serverStatus = jsonObj.getInt("serverstatus");
			boxVersion = jsonObj.getString("version");
			wifiName = jsonObj.getString("wifiname");
			
			hasRecvBoxRsp = true;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Takes the ssid of the last entry whose isconn is above zero. If no entry qualifies, wifiName
	 * keeps its earlier value; empty input returns at once.
	 */
	private void parseWifiList(String jsonStr) {
		if (jsonStr.equals("")) {
			return;
		}
		try {
			JSONTokener jsonParser = new JSONTokener(jsonStr);
			JSONObject jsonObj  = (JSONObject) jsonParser.nextValue();
			int code = jsonObj.getInt("code");
			if (code == 0) {
				JSONArray array = jsonObj.getJSONArray("wifis");
				for (int i=0; i<array.length(); i++) {
					JSONObject itemObj = array.getJSONObject(i);
					int iscon = itemObj.getInt("isconn");
					if (iscon > 0) {
						wifiName = itemObj.getString("ssid");
					}
				}
			}
		} catch (Exception e) {
			LogPrinter.print("setWifiCfg json is error.", e);
		}
	}
	
	/**
	 * Rebuilds all four rows from the current fields and reattaches the adapter; this reattaching
	 * is what redraws the list, because setItems does not notify. Building the Bluetooth row has
	 * side effects: it clears hasRecvBoxRsp, and without a fresh reply it forces bluetoothStatus
	 * to 0. A second redraw with no new reply therefore shows not connected.
	 */
	private void initListView() {
		if (items == null) {
			items = new ArrayList<DeviceListViewItem>();
		} else {
			items.clear();
		}
		DeviceListViewItem sub = new DeviceListViewItem();
		sub.setStyle(MyViewAdapter.LIST_STYLE_I_T_T_A);
		// A wifiStatus of 0 or below shows no Wi-Fi with an empty right column; otherwise the row
		// shows the last known ssid.
		if (wifiStatus <= 0) {
			sub.setTitle("未连接WIFI");
			sub.setRightTitle("");
		} else {
			sub.setTitle("已配置WIFI");
			sub.setRightTitle(wifiName);
		}
		items.add(sub);
		sub = new DeviceListViewItem();
		sub.setStyle(MyViewAdapter.LIST_STYLE_T_T_C);
		sub.setTitle("蓝牙连接状态");
		if ((bluetoothStatus > 0) && (hasRecvBoxRsp)) {
			hasRecvBoxRsp = false;
			sub.setRightTitle("已连接");
		} else {
			bluetoothStatus = 0;
			sub.setRightTitle("未连接");
		}
		items.add(sub);
		sub = new DeviceListViewItem();
		sub.setStyle(MyViewAdapter.LIST_STYLE_T_T);
		sub.setTitle("心晓云连接");
		if (serverStatus > 0) {
			sub.setRightTitle("连接正常");
		} else {
			sub.setRightTitle("未连接");
		}
		items.add(sub);
		DeviceListViewItem sub1 = new DeviceListViewItem();
		sub1.setStyle(MyViewAdapter.LIST_STYLE_T_T_C);
		sub1.setTitle("固件版本号");
		sub1.setRightTitle(boxVersion);
		items.add(sub1);
		
		adapter.setItems(items);
		lv_user_devinfo_list.setAdapter(adapter);
		
		// A fresh listener is set on every rebuild and replaces the previous one.
		lv_user_devinfo_list.setOnItemClickListener(new DeviceListViewOnclickListener());
	}
	
	/**
	 * Row 0 opens the Wi-Fi page, scanning on the phone first only when no list is cached. Row 1
	 * reconnects only when idle and when the row reads not connected or connecting. Row 3 asks the
	 * box to check for an update, and row 2 has no action.
	 */
	private class DeviceListViewOnclickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
			if (pos == 0) {
				if (isWifiGetClick == false) {
					isWifiGetClick = true;
					if (wifiListStr == null) {
				    	uiHandle.sendEmptyMessageDelayed(CMD_GET_WIFI, 10);
					} else {
						uiHandle.sendEmptyMessageDelayed(CMD_CHG_WIFISET, 10);
					}
				}
			} else if (pos == 1) {
				if ((isReInitClick == false) && (isWaitInitBlue == false)) {
					boolean need = isNeedReInitBluetooth();
					if (need) {
						System.out.println("bluetooth Need:"+need);
						isReInitClick = true;
						uiHandle.sendEmptyMessageDelayed(CMD_RE_INIT_BLUE, 10);
					}
				}
			} else if (pos == 3) {
				if (isVersionClick == false) {
					isVersionClick = true;
					uiHandle.sendEmptyMessageDelayed(CMD_BOX_VERSION_UPDATE, 10);
				}
			}
		}
	}
	
	/**
	 * Compares the trimmed right title of row 1 against the two disconnected labels. Any
	 * exception, such as a missing row, keeps the default true, so a tap still triggers a
	 * reconnect.
	 */
	private boolean isNeedReInitBluetooth() {
		boolean ret = true;
		try {
			String str =  items.get(1).getRightTitle();
			if ((str.trim().equals("未连接")) || (str.trim().equals("正在连接"))) {
				ret = true;
			} else {
				ret = false;
			}
		} catch (Exception ex) {
		}
		return ret;
	}
	/**
	 * Created as a field on the main thread, so it handles messages on the main looper. Every
	 * timer, service callback and dialog callback routes its work through here.
	 */
	private Handler uiHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	switch (msg.what) {
            // Returns devoper 2 to the caller with result code 111, then closes. It is posted
            // after the change-device notice is dismissed.
            case CMD_CHGDEV_UNBIND_DEVICE_FIN:{
            	Intent resultIntent = new Intent();
            	Bundle thebundle = new Bundle();
            	thebundle.putInt("devoper", 2);
            	resultIntent.putExtras(thebundle);
 				setResult(111, resultIntent);
 				finish();
 				break;
 			}
            // Closes the Bluetooth link before finishing; posted after a successful unbind.
            case CMD_PAGE_FIN:{
            	if (DeviceInfoActivity.this.blueServiceBinder != null) {
            		DeviceInfoActivity.this.blueServiceBinder.closeBluetooth();
            	}
            	DeviceInfoActivity.this.finish();
 				break;
 			}
            // First connection attempt after binding. It shows the blocking spinner and then
            // starts the 10-second reconnect timer even if initBluetooth only logged, so at the
            // latest a timeout dismisses the spinner.
            case CMD_INIT_BLUE:{
            	showSearchBluetoothDialog();
            	isWaitInitBlue = true;
            	initBluetooth();
            	startReInitBlueTimer();
 				break;
 			}
            // Handles the 15-second timer: drops the spinner and redraws without offering a retry.
            case CMD_TOUT_BOX:{
            	isWaitInitBlue = false;
            	cancelSearchBluetoothDialog();
            	waitBox = false;
            	initListView();
 				break;
 			}
            // Frames a status request. The JSON is Base64-encoded, the trailing newline
            // Base64.DEFAULT appends is cut off, and the length is inserted as four upper-case hex
            // digits. Example: the 19-byte JSON encodes to 28 characters, 28 is hex 1C and pads to
            // 001C, giving XXDS001C, then the Base64 text, then XXDE|.
            case CMD_BLUE_STATUS:{
            	try {
            		String postStr = "{\"cmd\":\"reqstatus\"}";
            		String strBase64 = new String(Base64.encode(postStr.getBytes(),Base64.DEFAULT));
            		// Drops only the final newline. This payload is short enough that
            		// Base64.DEFAULT adds no line breaks inside it.
            		strBase64 = strBase64.substring(0, strBase64.length()-1);
            		System.out.println(strBase64);
            		String sendStr = "XXDS";
            		int len = strBase64.length();
            		String s = Integer.toHexString(len).toUpperCase();
            		// Left-pads with zeros to four digits; a length above 0xFFFF would yield more
            		// digits and no padding.
            		for (int i=s.length(); i<4; i++) {
            			sendStr = sendStr+"0";
            		}
            		sendStr = sendStr+s+strBase64+"XXDE|";
            		System.out.println(sendStr);
            		waitBox = true;
            		// Any exception, including one from a null binder, is swallowed. A failed send
            		// then leaves clearing the spinner to the reconnect timer.
            		blueServiceBinder.sendCMD(sendStr);
            	} catch (Exception ex) {}
 				break;
 			}
            // Builds a type 3001 list from the phone's own Wi-Fi scan, with the code, type and
            // wifis fields a box reply carries. It caches the list in wifiListStr, then gives the
            // box three seconds before CMD_GET_WIFI_T.
            case CMD_GET_WIFI:{
            	WifiList wifiList = new WifiList();
				wifiList.code = 0;
				wifiList.error = 0;
				wifiList.type = 3001;
				wifiList.wifis = wifiControl.getWifiList();
				
				Gson gson = new Gson();
				wifiListStr = gson.toJson(wifiList);
				uiHandle.sendEmptyMessageDelayed(CMD_GET_WIFI_T, 3000);
 				break;
 			}
            // The box answered with a non-zero code: stop both timers, drop the spinner and
            // redraw. With no fresh reply, the Bluetooth row shows not connected.
            case CMD_BOX_FAIL:{
            	isWaitInitBlue = false;
            	stopInitBlueTimer();
            	stopReInitBlueTimer();
            	cancelSearchBluetoothDialog();
            	initListView();
            	isReInitClick = false;
 				break;
 			}
            // After the redraw, sends the serial code to the service. It skips this when the page
            // has just come back from Wi-Fi setup with the server link up, or when no serial code
            // was given.
            case CMD_BOX_SUCC:{
            	isWaitInitBlue = false;
            	stopInitBlueTimer();
            	stopReInitBlueTimer();
            	cancelSearchBluetoothDialog();
            	initListView();
            	isReInitClick = false;
            	Log.d(TAG, "DeviceInfoActivity:mySn="+mySn);
            	// The single & evaluates both sides; since both are plain reads, the result is the
            	// same as with &&.
            	if (isResumeGet & (serverStatus != 0)) {
            		
            	} else if (  (mySn == null) || (mySn.equals("")) ) {
            		
            	} else {
            		blueServiceBinder.startSetNum(mySn);
            	}
 				break;
 			}
            // Opens the Wi-Fi page with request code 1, passing the cached list (which may be
            // null) and the MAC. onActivityResult handles the return.
            case CMD_CHG_WIFISET:{
            	isWifiGetClick = false;
            	Intent intent = new Intent();  
            	intent.setClass(DeviceInfoActivity.this,DeviceWifiActivity.class);  
            	intent.putExtra("wifiStr", wifiListStr);
            	intent.putExtra("boxmac", mac);
            	intent.putExtra("devoper", 1);
            	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            	DeviceInfoActivity.this.startActivityForResult(intent, 1);
 				break;		
 			}
            // After the Wi-Fi page returns, re-registers the listener for this MAC and requests
            // fresh status.
            case CMD_RESET_BLUE:{
				blueServiceBinder.addBluetoothListener(bluetoothListener, mac, 
	    						1, false);
	        	uiHandle.sendEmptyMessageDelayed(CMD_BLUE_STATUS, 10);
 				break;
 			}
            // Three-second fallback: if no 3001 reply has opened the page yet, open it with the
            // phone scan.
            case CMD_GET_WIFI_T:{
            	isWifiGetClick = false;
            	if (hasRecvWifiListRsp == false) {
					hasRecvWifiListRsp = true;
					uiHandle.sendEmptyMessageDelayed(CMD_CHG_WIFISET, 10);
				}
 				break;		
 			}
            // Same framing as CMD_BLUE_STATUS. The 21-byte JSON also encodes to 28 characters, so
            // the length field is again 001C. The guard is cleared whether or not the send
            // succeeds.
            case CMD_BOX_VERSION_UPDATE: {
            	try {
            		String str = "{\"cmd\":\"checkupdate\"}";
            		String strBase64 = new String(Base64.encode(str.getBytes(),Base64.DEFAULT));
            		strBase64 = strBase64.substring(0, strBase64.length()-1);
            		System.out.println(strBase64);
            		String sendStr = "XXDS";
            		int len = strBase64.length();
            		String s = Integer.toHexString(len).toUpperCase();
            		for (int i=s.length(); i<4; i++) {
            			sendStr = sendStr+"0";
            		}
            		sendStr = sendStr+s+strBase64+"XXDE|";
            		blueServiceBinder.sendCMD(sendStr);
            		System.out.println(sendStr);
            	} catch (Exception ex) {
            		LogPrinter.print("CMD_BOX_VERSION_UPDATE send exception:", ex);
            	}
            	isVersionClick = false;
            	break;
            }
            // Reconnect requested from a row tap or a retry dialog. Unlike CMD_INIT_BLUE, it
            // leaves isWaitInitBlue unchanged.
            case CMD_RE_INIT_BLUE: {
            	showSearchBluetoothDialog();
            	initBluetooth();
            	startReInitBlueTimer();
            	break;
            }
            // The reconnect timer expired with no reply: drop the spinner and let
            // doBoxReConnTimeoutProc offer a retry. The list is not redrawn here.
            case CMD_RE_TOUT_BOX: {
            	cancelSearchBluetoothDialog();
            	waitBox = false;
            	isWaitInitBlue = false;
            	doBoxReConnTimeoutProc();
            	isReInitClick = false;
            	break;
            }
            // Posted on disconnect. Because bluetoothStatus is already 0, the redraw shows not
            // connected.
            case CMD_BOX_BLUE_UPDATE: {
            	stopInitBlueTimer();
        		stopReInitBlueTimer();
        		cancelSearchBluetoothDialog();
            	isWaitInitBlue = false;
            	isReInitClick = false;
            	initListView();
            	break;
            }
            }
        }
    };
    
    /**
     * Asks the server to remove the binding so a different box can be bound; the session id header
     * identifies the user. On success a notice appears, and dismissing it returns result 111 to
     * the caller. A non-zero code with error 1 logs the user out, and any other error shows its
     * code.
     */
    private void changeDeviceUnBind_http() {
    	String sessionId = LocalShareInfo.getSessionId(this);
		RequestParams params = new RequestParams();
		params.setHeader("sessionId", sessionId);
		params.setContentType("application/json");
		try {
			// If this exception is thrown, it is only logged, and the request still goes out with
			// no body set.
			params.setBodyEntity(new StringEntity("{\"type\":1}"));
		} catch (UnsupportedEncodingException e) {
			LogPrinter.print("changeDeviceUnBind_http exception:", e);
		}
	    
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,"http://203.0.113.24/Services/BoxBindCodeInterfaceService/BoxRemoveRequest", params,
			new RequestCallBack<String>() {
	    		@Override
	    		public void onFailure(HttpException error, String msg) {
	    			LogPrinter.print("changeDeviceUnBind_http send onFailure:"+msg);
	    			showTripDialog("网络异常", "解除绑定命令发送失败");
	    		}
	    		@Override
	    		public void onSuccess(ResponseInfo<String> rspInfo) {
	    			LogPrinter.print("changeDeviceUnBind_http return>>"+rspInfo.result);
	    			// A response that ValueCheck does not accept as non-empty shows an error, and
	    			// nothing else happens.
	    			if (!ValueCheck.isNotEmpty(rspInfo.result)) {
	    				LogPrinter.print("changeDeviceUnBind_http send onSuccess, but response data is empty.");
						showTripDialog("服务端返回异常", "解除绑定服务端返回为空");
	    				return;
	    			}
	    			
	    			try {
	    				JSONTokener jsonParser = new JSONTokener(rspInfo.result);
	    	    		JSONObject jsonObj  = (JSONObject) jsonParser.nextValue();
	    				
	    				int code = jsonObj.getInt("code");
	    				if (code == 0) {//success
	    					DialogNotify dialog = new DialogNotify(
									DeviceInfoActivity.this, "更换设备解绑成功", 
									"设备已经解绑，请在返回的页面上选择扫描添加或者搜索添加进行绑定新的设备！",
									R.drawable.ico_bomb_alert);
		    				dialog.setCanceledOnTouchOutside(true);
							dialog.show();
							dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
		    					@Override
		        				public void onDismiss(DialogInterface arg0) {
		        					uiHandle.sendEmptyMessageDelayed(CMD_CHGDEV_UNBIND_DEVICE_FIN, 10);
		        				}
		    				});
	    				} else {
	    					// error stays 0 when the key is missing, so the dialog then shows code
	    					// 0.
	    					int error = 0;
	    					try {
	    						error =  jsonObj.getInt("error");
	    					} catch (Exception ex) {}
	    					
	    					if (error == 1) { //error code:1, sessionId error
	    						UserSettingActivity.loginOut(DeviceInfoActivity.this);
	    					} else {
	    						showTripDialog("操作失败", "更换设备操作失败！错误码:"+error);
	    					}
	    					LogPrinter.print("changeDeviceUnBind_http return error data.");
	    				}
	    			} catch (Exception e) {
	    				LogPrinter.print("changeDeviceUnBind_http send onSuccess, return json is error.", e);
						showTripDialog("格式异常", "解除绑定服务端返回格式异常！");
	    			}
	    		}
	    });
    }
    
    /**
     * Sends the same request as changeDeviceUnBind_http. On success it stores 0 through
     * LocalShareInfo.saveInfoTxtValue and closes the page after the notice, instead of returning a
     * result. It also maps error 2005 to a message that the box is offline.
     */
    private void unBindDevice_http(){
    	String sessionId = LocalShareInfo.getSessionId(this);
		RequestParams params = new RequestParams();
		params.setHeader("sessionId", sessionId);
		params.setContentType("application/json");
		try {
			params.setBodyEntity(new StringEntity("{\"type\":1}"));
		} catch (UnsupportedEncodingException e) {
			LogPrinter.print("changeDeviceUnBind_http exception:", e);
		}
	    
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,"http://203.0.113.24/Services/BoxBindCodeInterfaceService/BoxRemoveRequest", params,
			new RequestCallBack<String>() {
	    		@Override
	    		public void onFailure(HttpException error, String msg) {
	    			LogPrinter.print("changeDeviceUnBind_http send onFailure:"+msg);
	    			showTripDialog("网络异常", "解除绑定命令发送失败");
	    		}
	    		@Override
	    		public void onSuccess(ResponseInfo<String> rspInfo) {
	    			LogPrinter.print("changeDeviceUnBind_http return>>"+rspInfo.result);
	    			if (!ValueCheck.isNotEmpty(rspInfo.result)) {
	    				LogPrinter.print("changeDeviceUnBind_http send onSuccess, but response data is empty.");
						showTripDialog("服务端返回异常", "解除绑定服务端返回为空");
	    				return;
	    			}
	    			
	    			try {
	    				JSONTokener jsonParser = new JSONTokener(rspInfo.result);
	    	    		JSONObject jsonObj  = (JSONObject) jsonParser.nextValue();
	    				
	    				int code = jsonObj.getInt("code");
	    				if (code == 0) {//success
	    					// Stored before the dialog appears, so the saved value changes even if
	    					// the user never dismisses it.
	    					LocalShareInfo.saveInfoTxtValue(0, DeviceInfoActivity.this);
	    					DialogTrip dialog = new DialogTrip(
									DeviceInfoActivity.this, "设备解绑成功！");
		    				dialog.setCanceledOnTouchOutside(true);
							dialog.show();
							dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
		    					@Override
		        				public void onDismiss(DialogInterface arg0) {
									uiHandle.sendEmptyMessageDelayed(CMD_PAGE_FIN, 10);
		        				}
		    				});
	    				} else {
	    					int error = 0;
	    					try {
	    						error =  jsonObj.getInt("error");
	    					} catch (Exception ex) {}
	    					LogPrinter.print("changeDeviceUnBind_http return error data.");
	    					if (error == 2005) {
	    						showTripDialog("解除绑定操作失败", "盒子不在线！");
	    					} else if (error == 1) { //error code:1, sessionId error
	    						UserSettingActivity.loginOut(DeviceInfoActivity.this);
	    					} else {
	    						showTripDialog("解除绑定操作失败", "服务器返回错误:"+error);
	    					}
	    				}
	    			} catch (Exception e) {
	    				LogPrinter.print("changeDeviceUnBind_http send onSuccess, return json is error.", e);
						showTripDialog("格式异常", "解除绑定服务端返回格式异常！");
	    			}
	    		}
	    });
    }
    
    /**
     * The back area only finishes the page. Each of the two buttons sends its unbind request at
     * once, with no confirmation step.
     */
    private void setViewClick() {
    	ll_usertitle_leftimg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    	bt_user_deviceinfo_change.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeDeviceUnBind_http();
			}
		});
    	bt_user_deviceinfo_unbind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				unBindDevice_http();
			}
		});
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
		// Any return from the Wi-Fi page, whatever its result code, sets isResumeGet and refreshes
		// the status through CMD_RESET_BLUE.
		case 1:{
			isResumeGet = true;
   			uiHandle.sendEmptyMessageDelayed(CMD_RESET_BLUE, 10);
    		break;}
		}
	}
    
    /**
     * Uses four view types keyed by each item's style value. getViewTypeCount must stay above the
     * highest style so the ListView keeps a separate recycle pool per style, which is what lets
     * getView trust the holder class in a recycled view's tag.
     */
    public class MyViewAdapter extends BaseAdapter {
		static final int LIST_STYLE_I_T_T_A = 0;
		static final int LIST_STYLE_T_T = 1;
		static final int LIST_STYLE_T_B = 2;
		static final int LIST_STYLE_T_T_C = 3;
		static final int VIEW_TYPE_COUNT = 4;
		
		private int fontsize = 46;
		private int titlefontsize = 54;
		
		private Context context;
		private List<DeviceListViewItem> items;
		private LayoutInflater mInflater;
		
		public MyViewAdapter(Context context) {
			this.context = context;
			this.items = new ArrayList<DeviceListViewItem>();
			mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		public void addItem(DeviceListViewItem item) {
			items.add(item);
			this.notifyDataSetChanged();
		}
		
		public void deleteItem(int pos) {
			items.remove(pos);
			this.notifyDataSetChanged();
		}
		
		/**
		 * Replaces the list reference without notifying the list. initListView follows it with
		 * setAdapter, which triggers the redraw.
		 */
		public void setItems(List<DeviceListViewItem> items) {
			this.items = items;
		}
		
		public void setFontSize(int size) {
			this.fontsize = size;
		}
		
		public void setTitlefontsize(int titlefontsize) {
			this.titlefontsize = titlefontsize;
		}
		
		@Override
		public int getCount() {
			return items.size();
		}
		@Override
		public DeviceListViewItem getItem(int position) {
			return items.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public int getViewTypeCount() {
			return VIEW_TYPE_COUNT;
		}

		@Override
		public int getItemViewType(int position) {
			// Returns the style directly, so every style must lie in 0 to 3.
			return items.get(position).getStyle();
		}
		
		/**
		 * Inflates a layout once per recycled view and caches its widgets in a holder stored in
		 * the tag; later calls reuse that holder. A style matching no case returns convertView as
		 * it was passed in.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			switch(type) {
				case LIST_STYLE_I_T_T_A:
					ViewHolder_itta holder_itta;
					if (convertView == null) {
						convertView = mInflater.inflate(R.layout.listitem_user_devinfo_itta, null);
						holder_itta = new ViewHolder_itta(convertView);
						convertView.setTag(holder_itta);
					} else {
						holder_itta = (ViewHolder_itta) convertView.getTag();
					}
					holder_itta.text.setText(items.get(position).getTitle());
					holder_itta.rightText.setText(items.get(position).getRightTitle());
					break;
				case LIST_STYLE_T_B:
					ViewHolder_tb holder_tb;
					if (convertView == null) {
						convertView = mInflater.inflate(R.layout.listitem_user_devinfo_tb, null);
						holder_tb = new ViewHolder_tb(convertView);
						convertView.setTag(holder_tb);
					} else {
						holder_tb = (ViewHolder_tb) convertView.getTag();
					}
					holder_tb.text.setText(items.get(position).getTitle());
					holder_tb.btn.setText(items.get(position).getRightTitle());
					holder_tb.btn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					});
					break;
				case LIST_STYLE_T_T:
					ViewHolder_tt holder_tt;
					if (convertView == null) {
						convertView = mInflater.inflate(R.layout.listitem_user_devinfo_tt, null);
						holder_tt = new ViewHolder_tt(convertView);
						convertView.setTag(holder_tt);
					} else {
						holder_tt = (ViewHolder_tt) convertView.getTag();
					}
					
					holder_tt.text.setText(items.get(position).getTitle());
					holder_tt.rightText.setText(items.get(position).getRightTitle());
					break;
				case LIST_STYLE_T_T_C:
					ViewHolder_tt_c holder_tt_c;
					if (convertView == null) {
						convertView = mInflater.inflate(R.layout.listitem_user_devinfo_tt_c, null);
						holder_tt_c = new ViewHolder_tt_c(convertView);
						convertView.setTag(holder_tt_c);
					} else {
						holder_tt_c = (ViewHolder_tt_c) convertView.getTag();
					}
					holder_tt_c.text.setText(items.get(position).getTitle());
					holder_tt_c.rightText.setText(items.get(position).getRightTitle());
					break;
			}
			return convertView;
		}
		
		/**
		 * Like every holder here, it finds its widgets once and sets the height of its top layout
		 * from factHeight.
		 */
		private class ViewHolder_itta {
			LinearLayout ll_top;
			ImageView image;
			TextView text;
			TextView rightText;
			public ViewHolder_itta (View view) {
				ll_top = (LinearLayout) view.findViewById(R.id.ll_devinfo_top_itta);
				image = (ImageView) view.findViewById(R.id.iv_image_itta);
				text = (TextView) view.findViewById(R.id.tv_title_itta);
				rightText = (TextView) view.findViewById(R.id.tv_right_title_itta);
				// Integer math: for a factHeight of 1800, 1800 * 196 = 352800, and 352800 / 1920 =
				// 183 pixels.
				int height_top = factHeight * 196 /1920;
				LinearLayout.LayoutParams llayoutParams = (LinearLayout.LayoutParams) ll_top.getLayoutParams();
	        	llayoutParams.height = height_top;  
	        	ll_top.setLayoutParams(llayoutParams);
			}
		}
		
		private class ViewHolder_tb {
			LinearLayout ll_top;
			TextView text;
			Button btn;
			public ViewHolder_tb (View view) {
				ll_top = (LinearLayout) view.findViewById(R.id.ll_devinfo_top_tb);
				text = (TextView) view.findViewById(R.id.tv_devinfo_title_tb);
				btn = (Button) view.findViewById(R.id.tv_devinfo_clear);
				
				// Same 196/1920 scaling of factHeight as the other holders.
				int height_top = factHeight * 196 /1920;
				LinearLayout.LayoutParams llayoutParams = (LinearLayout.LayoutParams) ll_top.getLayoutParams();
	        	llayoutParams.height = height_top;  
	        	ll_top.setLayoutParams(llayoutParams);
			}
		}
		
		private class ViewHolder_tt {
			LinearLayout ll_top;
			TextView text;
			TextView rightText;
			public ViewHolder_tt (View view) {
				ll_top = (LinearLayout) view.findViewById(R.id.ll_devinfo_top_tt);
				text = (TextView) view.findViewById(R.id.tv_title_tt);
				rightText = (TextView) view.findViewById(R.id.tv_right_title_tt);
				
				int height_top = factHeight * 196 /1920;
				LinearLayout.LayoutParams llayoutParams = (LinearLayout.LayoutParams) ll_top.getLayoutParams();
	        	llayoutParams.height = height_top;  
	        	ll_top.setLayoutParams(llayoutParams);
			}
		}
		
		private class ViewHolder_tt_c {
			LinearLayout ll_top;
			TextView text;
			TextView rightText;
			public ViewHolder_tt_c (View view) {
				ll_top = (LinearLayout) view.findViewById(R.id.ll_devinfo_top_tt_c);
				text = (TextView) view.findViewById(R.id.tv_title_tt_c);
				rightText = (TextView) view.findViewById(R.id.tv_right_title_tt_c);
				
				int height_top = factHeight * 196 /1920;
				LinearLayout.LayoutParams llayoutParams = (LinearLayout.LayoutParams) ll_top.getLayoutParams();
	        	llayoutParams.height = height_top;  
	        	ll_top.setLayoutParams(llayoutParams);
			}
		}
	}
    
	/**
	 * General notice with a fixed alert icon; tapping outside closes it.
	 */
	private void showTripDialog(String title1, String title2) {
		DialogNotify dialog = new DialogNotify(
				DeviceInfoActivity.this, title1, 
				title2,
				R.drawable.ico_register_alert);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	
	private void showSearchBluetoothDialog() {
		// Cancels any spinner still showing before creating a new one, so repeated attempts do not
		// stack dialogs.
		cancelSearchBluetoothDialog();
    	String title = "正在连接蓝牙。。。";
		loopDialog = new DialogLoop(this, title);
		loopDialog.setCanceledOnTouchOutside(false);
		// Neither touch nor back can dismiss the spinner; only cancelSearchBluetoothDialog removes
		// it.
		loopDialog.setCancelable(false);
		loopDialog.show();
    }
	
	private void cancelSearchBluetoothDialog() {
		// Does nothing when no spinner exists. Errors from cancel are ignored, and loopDialog
		// stays set if cancel throws.
		if (loopDialog != null) {
			try {
				loopDialog.cancel();
				loopDialog = null;
			} catch (Exception ex) {}
			
		}
    }
	
	/**
	 * Counts this timeout, then shows a two-button dialog in which the right button retries
	 * through CMD_RE_INIT_BLUE and the left one just closes it. The first three timeouts get the
	 * short retry text. From the fourth (a count of 4, which is above 3) the longer text appears,
	 * suggesting a restart or contacting support.
	 */
	private void doBoxReConnTimeoutProc() {
		failed2ConnectBle ++;
		if (failed2ConnectBle > 3) {
			String msg = "多次连接失败，请偿试重启心晓或手机后重新连接，如需协助请联系客服4000-000-000。";
			final Dialog2Button dialog = new Dialog2Button(
					DeviceInfoActivity.this, "关闭", "再次连接", msg);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			dialog.show();
			dialog.addClickListener(new Dialog2Button.Button2ClickListener() {
				@Override
				public void doRight() {
					dialog.cancel();
					// Set before posting, so row 1 taps are ignored while the retry runs.
					isReInitClick = true;
					uiHandle.sendEmptyMessageDelayed(CMD_RE_INIT_BLUE, 100);
				}
				@Override
				public void doLeft() {
					dialog.cancel();
				}    
			});
		} else {
			String msg = "蓝牙连接失败，是否重新连接？";
			final Dialog2Button dialog = new Dialog2Button(
					DeviceInfoActivity.this, "退出连接", "重新连接", msg);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			dialog.show();
			dialog.addClickListener(new Dialog2Button.Button2ClickListener() {
				@Override
				public void doRight() {
					dialog.cancel();
					isReInitClick = true;
					uiHandle.sendEmptyMessageDelayed(CMD_RE_INIT_BLUE, 100);
				}
				@Override
				public void doLeft() {
					dialog.cancel();
				}    
			});
		}
	}
}
