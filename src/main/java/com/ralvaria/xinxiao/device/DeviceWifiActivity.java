/*
 * Shows the Wi-Fi networks known for one box, identified by the MAC passed in the intent, and lets
 * the user pick one to configure in DeviceWifiSetActivity or skip with result code 111. The first
 * list comes from the "wifiStr" JSON extra. Tapping the last row rebuilds the list from
 * WifiControl.getWifiList() on a worker thread. The activity also binds BluetoothService, and JSON
 * pushes of type 3001 from the box replace the list. Every view update is posted through uiHandle,
 * and wifiList is shared by the worker thread, the Bluetooth callback and the UI under the
 * activity's own lock.
 */
package com.ralvaria.xinxiao.device;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvaria.xinxiao.BaseFragmentActivity;
import com.ralvaria.xinxiao.R;
import com.ralvaria.xinxiao.bluetooth.BluetoothService;
import com.ralvaria.xinxiao.dialog.DialogLoop;
import com.ralvaria.xinxiao.util.LogPrinter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DeviceWifiActivity extends BaseFragmentActivity {
	private final String TAG = DeviceWifiActivity.class.getSimpleName();
	private DisplayMetrics dm = null;
	/**
	 * Usable screen height in pixels: display height minus the navigation bar. Every view holder
	 * reads it to scale row height, so setFactHeight must run before the list is built.
	 */
	private int factHeight = 0;
	private LinearLayout devicewifi_title_bar = null;
	private LinearLayout ll_usertitle_head = null;
	private LinearLayout ll_usertitle_leftimg = null;
	private LinearLayout ll_usertitle_rightimg = null;
	private TextView iv_usertitle_returnback = null;
	private TextView tv_usertitle_title = null;
	private TextView tv_usertitle_btn = null;

	private ListView lv_wifi_list = null;
	/**
	 * Rows the ListView shows: one per network, followed by the fixed "其他..." and "刷新" rows, so
	 * the list is never empty.
	 */
	private List<DeviceListViewItem> items = null;
	private DeviceListAdapter adapter = null;
	private WifiControl wifiControl;
	
	/**
	 * Parsed networks. It is replaced by setWifiCfg, setWifiCfgLoc and the Bluetooth push, and
	 * read by initListView, all synchronized on the activity.
	 */
	private List<DeviceWifiInfo> wifiList = null;
	
	/**
	 * Box MAC from the intent, upper-cased. Bluetooth is only set up when it is non-null.
	 */
	private String boxmac = null;
	/**
	 * Operation code received from the caller, forwarded to DeviceWifiSetActivity and echoed back
	 * in every result this activity sets.
	 */
	private int devOper = 0;
	
	private BluetoothService.BluetoothBindServiceBinder blueServiceBinder = null;
	
	private WifiThread mWifiThread;
	/**
	 * Set once a list answer has been handled, so the CMD_GET_WIFI_T timeout knows whether it
	 * still has to redraw the list.
	 */
	private boolean hasRecvWifiListRsp = false;
	/**
	 * True while a refresh is pending, so a later Bluetooth connect posts CMD_GET_WIFI again.
	 */
	private boolean isDoGetWifi = false;
	private DialogLoop loopDialog = null;
	
	
	
	private class DeviceListViewOnclickListener implements AdapterView.OnItemClickListener { 
        @Override  
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {  
        	// Only the last row, "刷新", takes this branch. With 3 networks there are 5 rows, and
        	// pos 4 gives 4+1>=5, a refresh. Pos 3 ("其他...") opens the set screen with that row's
        	// literal title as the Wi-Fi name.
        	if((pos+1)>=items.size()){
        		isDoGetWifi = true;
        		uiHandle.sendEmptyMessageDelayed(CMD_GET_WIFI, 10);
        	}else{
	        	Intent intent = new Intent();
	        	intent.setClass(DeviceWifiActivity.this, DeviceWifiSetActivity.class);
	        	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        	intent.putExtra("wifiname", items.get(pos).getTitle());
	        	intent.putExtra("boxmac", boxmac);
	        	intent.putExtra("devoper", devOper);
	        	// Request code 1 is the one onActivityResult matches.
	        	startActivityForResult(intent,1);
        	}
        }  
    } 
	
	/**
	 * Runs the local Wi-Fi read off the main thread. It posts CMD_BOX_SUCC even when the read
	 * failed, because setWifiCfgLoc catches its own exceptions; in that case the list is redrawn
	 * with whatever wifiList then holds.
	 */
	private class WifiThread extends Thread {
		public void run() {
			super.run();
			setWifiCfgLoc();
			uiHandle.sendEmptyMessageDelayed(CMD_BOX_SUCC, 10);
			hasRecvWifiListRsp = true;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_wifi_select);
		wifiControl = new WifiControl(this);
		
		// Metrics must be filled before setFactHeight, which reads dm.heightPixels.
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		 setFactHeight();
		 
		 if (Build.VERSION.SDK_INT >= 19) {
			 getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		 } 
		
		///////////////////////////////////title start///////////////////////////////////
		devicewifi_title_bar = (LinearLayout) findViewById(R.id.devicewifi_title_bar);
		ll_usertitle_head = (LinearLayout) findViewById(R.id.ll_usertitle_head);
		ll_usertitle_leftimg = (LinearLayout) findViewById(R.id.ll_usertitle_leftimg);
		ll_usertitle_rightimg = (LinearLayout) findViewById(R.id.ll_usertitle_rightimg);
		
		iv_usertitle_returnback = (TextView) findViewById(R.id.iv_usertitle_returnback);
		
		tv_usertitle_title = (TextView) findViewById(R.id.tv_usertitle_title);
		tv_usertitle_title.setText("配置WIFI");
		tv_usertitle_btn = (TextView) findViewById(R.id.tv_usertitle_btn);
		tv_usertitle_btn.setText("跳过");
		
		// With no "wifiStr" extra the value is null and setWifiCfg throws on equals. The throw is
		// swallowed here, wifiList stays null and only the two fixed rows are shown.
		try{
			String wifis = getIntent().getStringExtra("wifiStr");
			setWifiCfg(wifis);
		}catch(Exception e){}
		
		
		try{
			boxmac = getIntent().getStringExtra("boxmac");
			if(boxmac!=null){
				boxmac = boxmac.toUpperCase();
			}
		}catch(Exception e){}
		try{
			devOper = getIntent().getIntExtra("devoper", 0);
		}catch(Exception e){}
		
		///////////////////////////////////title end///////////////////////////////////
		
		///////////////////////////////////view start///////////////////////////////////
		lv_wifi_list = (ListView) findViewById(R.id.lv_wifi_list);
		
		
		// The adapter has to exist before initListView, which hands it the rows.
		adapter = new DeviceListAdapter(this);
		initListView();
		///////////////////////////////////view end///////////////////////////////////
		
		setViewClick();
		
		// Binding is asynchronous. Bluetooth work starts only when onServiceConnected posts
		// CMD_INIT_BLUE.
		Intent bindService = new Intent(this,BluetoothService.class);
		boolean bindRet = bindService(bindService, bluetoothConn, Context.BIND_AUTO_CREATE);
		System.out.println("bindService:"+bindRet);
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		try{
			unbindService(bluetoothConn);
			// Stops a running worker, and removes queued messages so the handler does not touch
			// this activity's views after it is destroyed.
			if (mWifiThread != null && mWifiThread.isAlive()) {
				mWifiThread.interrupt();
			}
			uiHandle.removeCallbacksAndMessages(null);
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Message codes for uiHandle. CMD_GET_WIFI_T marks the timeout path.
	 */
	private final int CMD_INIT_BLUE = 1;
	private final int CMD_TOUT_BOX = 2;
	private final int CMD_GET_WIFI = 3;
	private final int CMD_BOX_FAIL = 4;
	private final int CMD_BOX_SUCC = 5;
	private final int CMD_GET_WIFI_T = 7;
	/**
	 * The connection callback runs on the main thread. It defers the Bluetooth setup by 10 ms
	 * through the handler instead of running it inline.
	 */
	private ServiceConnection bluetoothConn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			blueServiceBinder = (BluetoothService.BluetoothBindServiceBinder) service;
			if(blueServiceBinder!=null){
				blueServiceBinder.getService();
				uiHandle.sendEmptyMessageDelayed(CMD_INIT_BLUE, 10);
				System.out.println("bluetoothConn binder return oK");
			}else{
				System.out.println("bluetoothConn binder return fail");
			}
		}
		@Override
		public void onServiceDisconnected(ComponentName name) {
			blueServiceBinder = null;
		}
	};
	
	/**
	 * Needs both the box MAC and the binder, and only logs if either is missing. It registers the
	 * listener for this MAC on every call. If the link is down it starts initialisation and relies
	 * on hasConnected to resume a pending refresh; if the link is up it posts the refresh
	 * directly.
	 */
	private void initBluetooth(){
		if(boxmac!=null&&blueServiceBinder!=null){
			blueServiceBinder.addBluetoothListener(this.bluetoothListener, boxmac, 1, false);
			if(!blueServiceBinder.isConnectedBluetooth()){
				blueServiceBinder.initBluetooth();
			}else{
				if(isDoGetWifi){
					uiHandle.sendEmptyMessageDelayed(CMD_GET_WIFI, 10);
				}
			}
		}else{
			LogPrinter.print("DeviceWifiActivitymac:"+boxmac+" "+"blueServiceBinder:"+blueServiceBinder+" one is null");
		}
		
	}
	
	private BluetoothService.BluetoothListener bluetoothListener = new BluetoothService.BluetoothListener() {
		@Override
		public void pushData(List<Byte> pushData) {
			
		}
		
		@Override
		public void pushData(String jsonStr) {
			try{
				JSONTokener jsonParser = new JSONTokener(jsonStr);
				JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
				int code  = jsonObj.getInt("code");
				int type  = jsonObj.getInt("type");
				if(type==3001){
					if(code==0){
						setWifiCfg(jsonStr);
						uiHandle.sendEmptyMessageDelayed(CMD_BOX_SUCC, 10);
					}else{
						uiHandle.sendEmptyMessageDelayed(CMD_BOX_FAIL, 10);
					}
					hasRecvWifiListRsp = true;
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			
		}
		
		@Override
		public void hasDisConnected() {
			
		}
		
		@Override
		public void hasConnected() {
			// Resumes a refresh that was waiting for the link, for example one started from
			// CMD_GET_WIFI while disconnected.
			if(isDoGetWifi){
				uiHandle.sendEmptyMessageDelayed(CMD_GET_WIFI, 10);
			}
		}
		
		@Override
		public void bluetoothList(List<DeviceBluethoothInfo> list) {
			
		}
		@Override
		public void noBluetoothMac() {
			
		}
	};
	
	/**
	 * The Handler binds to the looper of the thread that creates the activity, so every case below
	 * runs on the main thread and may touch views.
	 */
	private Handler uiHandle = new Handler(){
    	@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CMD_INIT_BLUE: {
				initBluetooth();
				break;
			}
			case CMD_GET_WIFI: {
				// A blocking progress dialog stays up until a success, failure or timeout message
				// cancels it.
				showSearchBluetoothDialog();
				if(blueServiceBinder==null||!blueServiceBinder.isConnectedBluetooth()){//箱柜未连接执行初始化箱柜操作
					initBluetooth();
				}
				// Only one worker is kept: an older one is interrupted before a new WifiThread
				// replaces it.
				if (mWifiThread != null && mWifiThread.isAlive()) {
					mWifiThread.interrupt();
				}
				mWifiThread = new WifiThread();
				mWifiThread.start();
				break;
			}
			// Failure and success both clear the pending flag, close the dialog and rebuild the
			// rows from the current wifiList.
			case CMD_BOX_FAIL:
				isDoGetWifi = false;
				cancelSearchBluetoothDialog();
				initListView();
				break;
			case CMD_BOX_SUCC:{
				isDoGetWifi = false;
				cancelSearchBluetoothDialog();
				initListView();
				break;
			}
			case CMD_GET_WIFI_T:{//超时
				isDoGetWifi = false;
				cancelSearchBluetoothDialog();
				// Redraws only if no answer arrived yet, then marks one as received so a second
				// timeout does nothing.
				if(!hasRecvWifiListRsp){//WIFI未接收到命令，显示初始列表
					hasRecvWifiListRsp = true;
					initListView();
				}
				break;
			}
			default:
				break;
			}
		} 
    };
	
	/**
	 * Both platform resources are looked up by name. If either is missing (id 0) or the bar is
	 * hidden, navHeight stays 0. Example: heightPixels 1920 and a 144 px bar give factHeight 1776.
	 */
	private void setFactHeight() {
		Resources dr = getResources();
		int navHeight = 0;
		int id = dr.getIdentifier("config_showNavigationBar", "bool",
				"android");
		if (id > 0) {
			boolean isT = dr.getBoolean(id);
			if (isT) {
				int resourceId = dr.getIdentifier("navigation_bar_height",
						"dimen", "android");
				if (resourceId > 0) {
					navHeight = dr.getDimensionPixelSize(resourceId);
				}
			} 
		} 
		factHeight = dm.heightPixels - navHeight;
	}
	
	private void setViewClick() {
		ll_usertitle_leftimg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View agr0) {
				finish();
			}
		});
		
		// "跳过" returns result 111 with the caller's devOper. The left title area closes without
		// setting a result.
		tv_usertitle_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View agr0) {
				Intent resultIntent = new Intent(); 
	        	Bundle thebundle = new Bundle(); 
	        	thebundle.putInt("devoper", devOper);
	        	resultIntent.putExtras(thebundle); 
	    		setResult(111, resultIntent);  
	    		finish();
			}
		});
	}
	
	/**
	 * An empty string leaves the list unchanged. Only code 0 replaces it. The list is cleared
	 * before parsing, so an entry missing "ssid", "mac", "encry" or "isconn" stops the loop and
	 * leaves only the entries read before it, then logs the error.
	 */
	private synchronized void setWifiCfg(String json) {
		if(!json.equals("")){
			try {
				JSONTokener jsonParser = new JSONTokener(json);
				JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
				int code  = jsonObj.getInt("code");
				if(code==0){
					if(wifiList==null){
						wifiList = new ArrayList<DeviceWifiInfo>();
					}else{
						wifiList.clear();
					}
					JSONArray array = jsonObj.getJSONArray("wifis");
					for (int i = 0; i < array.length(); i++) {
						JSONObject itemObj = array.getJSONObject(i);
						DeviceWifiInfo info = new DeviceWifiInfo();
						
						String text = itemObj.getString("ssid");
						info.setSsid(text);
						text = itemObj.getString("mac");
						info.setMac(text);
						int encry = itemObj.getInt("encry");
						info.setEncry(encry);
						int iscon = itemObj.getInt("isconn");
						info.setIsconn(iscon);
						wifiList.add(info);
					}
				}
			} catch (Exception e) {
				LogPrinter.print("setWifiCfg json is error.",e);
			}
		}
	}
	
	/**
	 * The slow getWifiList call runs outside the lock, and only the swap of the reference is
	 * locked. Readers in between see an empty list. If the call throws, the list stays cleared.
	 */
	private void setWifiCfgLoc(){
		try{
			synchronized(this){
				if(wifiList==null){
					wifiList = new ArrayList<DeviceWifiInfo>();
				}else{
					wifiList.clear();
				}
			}
			List<DeviceWifiInfo> list = wifiControl.getWifiList();
			synchronized(this){
				wifiList = list;
			}
		}catch(Exception ee){
			ee.printStackTrace();
		}
	}
	
	/**
	 * Synchronized so it reads wifiList consistently with the writers, but it touches the
	 * ListView, so it must run on the main thread. Example: two networks, one with encry 2, give
	 * rows WIFI_LOCK, WIFI, TEXT, END, four in all. Setting the adapter again redraws the list
	 * without notifyDataSetChanged.
	 */
	private synchronized void initListView(){
		if(items==null){
			items = new ArrayList<DeviceListViewItem>();
		}else{
			items.clear();
		}
		
		for(int i  =0;wifiList!=null&&i<wifiList.size();i++){
			DeviceListViewItem sub = new DeviceListViewItem();
			sub.setTitle(wifiList.get(i).getSsid());
			if(wifiList.get(i).getEncry()>0){
				sub.setStyle(DeviceListAdapter.STYLE_WIFI_LOCK);
			}else{
				sub.setStyle(DeviceListAdapter.STYLE_WIFI);
			}
			sub.setLocImage(R.drawable.ico_setting_lock);
			sub.setWifiImage(R.drawable.ico_wifi);
			items.add(sub);
		}
		
		DeviceListViewItem sub = new DeviceListViewItem();
		sub.setStyle(DeviceListAdapter.STYLE_TEXT);
		sub.setTitle("其他...");
		sub.setLocImage(R.drawable.ico_setting_lock);
		sub.setWifiImage(R.drawable.ico_wifi);
		items.add(sub);
		
		DeviceListViewItem sub1 = new DeviceListViewItem();
		sub1.setStyle(DeviceListAdapter.STYLE_END);
		sub1.setTitle("刷新");
		sub1.setHideLine(true);
		sub1.setLocImage(R.drawable.ico_setting_lock);
		sub1.setWifiImage(R.drawable.ico_wifi);
		items.add(sub1);
		
        adapter.setItems(items);
		lv_wifi_list.setAdapter(adapter);  
        lv_wifi_list.setOnItemClickListener(new DeviceListViewOnclickListener());  
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 1:
			// Result 111 with a positive devoper from the set screen closes this screen too and
			// passes 111 up, carrying this activity's own devOper rather than the returned value.
			if (resultCode == 111) {
				Bundle extras = data.getExtras();
				try{
					int oper  = extras.getInt("devoper",0);
					if(oper>0){
						Intent resultIntent = new Intent(); 
						Bundle thebundle = new Bundle(); 
				        thebundle.putInt("devoper", devOper);
				        resultIntent.putExtras(thebundle); 
						setResult(111, resultIntent);  
						finish();
					}
				}catch(Exception e){}
			}
			break;
		default:
			break;
		}
	}
	
	private void showSearchBluetoothDialog() {
		// Cancelling first keeps at most one dialog open. Disabling cancel makes the user wait for
		// a result message.
		cancelSearchBluetoothDialog();
		String title = "正在查询wifi列表。。。";
		loopDialog = new DialogLoop(this, title);
		loopDialog.setCanceledOnTouchOutside(false);
		loopDialog.setCancelable(false);
		loopDialog.show();
	}

	private void cancelSearchBluetoothDialog() {
		if (loopDialog != null) {
			try {
				loopDialog.cancel();
				// Cleared so a later cancel call does nothing.
				loopDialog = null;
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Four row styles, each with its own holder class. getItemViewType returns the row's style,
	 * which must lie in 0..3 to stay under VIEW_TYPE_COUNT. The ListView only recycles a view into
	 * a row of the same type, which keeps the tag casts in getView matching.
	 */
	public class DeviceListAdapter extends BaseAdapter {
		static final int STYLE_WIFI = 0, STYLE_WIFI_LOCK = 1, STYLE_TEXT = 2, STYLE_END = 3;
		static final int VIEW_TYPE_COUNT = STYLE_END + 1;

		private Context context;
		private List<DeviceListViewItem> items;
		private LayoutInflater mInflater;
		private int fontsize = 46;
		private int titlefontsize = 54;

		public DeviceListAdapter(Context context) {
			this.context = context;
			items = new ArrayList<DeviceListViewItem>();
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public void addItem(DeviceListViewItem item) {
			items.add(item);
			notifyDataSetChanged();
		}

		public void deleteItem(int pos) {
			items.remove(pos);
			notifyDataSetChanged();
		}

		/**
		 * Stores the list reference without notifying. initListView calls setAdapter right after,
		 * which triggers the redraw.
		 */
		public void setItems(List<DeviceListViewItem> items) {
			this.items = items;
		}

		public void setFontSize(int size) {
			fontsize = size;
		}

		public void setTitlefontsize(int titlefontsize) {
			this.titlefontsize = titlefontsize;
		}

		public int getCount() {
			return items.size();
		}

		public DeviceListViewItem getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public int getViewTypeCount() {
			return VIEW_TYPE_COUNT;
		}

		public int getItemViewType(int position) {
			return items.get(position).getStyle();
		}

		/**
		 * All four styles inflate the same layout and differ only in which parts they hide. Open
		 * networks hide the lock icon, and the text and end rows hide both icons. The end row also
		 * hides its divider.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			switch (type) {
			case STYLE_WIFI: {
				ViewHolder_Wifi holder_wifi = null;
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.listitem_device_wifi, null);

					holder_wifi = new ViewHolder_Wifi(convertView);
					convertView.setTag(holder_wifi);
				} else {
					holder_wifi = (ViewHolder_Wifi) convertView.getTag();
				}

				holder_wifi.title.setText((items.get(position).getTitle()));
				holder_wifi.lockImg.setVisibility(View.GONE);
				// -1 marks a row with no icon, in which case the view is hidden rather than given
				// an image.
				if (items.get(position).getWifiImage() != -1) {
					holder_wifi.wifiImg.setImageResource(items.get(position)
							.getWifiImage());
				} else {
					holder_wifi.wifiImg.setVisibility(View.GONE);
				}

				break;
			}
			case STYLE_WIFI_LOCK: {
				ViewHolder_Wifi_Lock holder_lock = null;
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.listitem_device_wifi, null);

					holder_lock = new ViewHolder_Wifi_Lock(convertView);
					convertView.setTag(holder_lock);
				} else {
					holder_lock = (ViewHolder_Wifi_Lock) convertView.getTag();
				}
				holder_lock.title.setText(items.get(position).getTitle());

				if (items.get(position).getLocImage() != -1) {
					holder_lock.lockImg.setImageResource(items.get(position)
							.getLocImage());
				} else {
					holder_lock.lockImg.setVisibility(View.GONE);
				}

				if (items.get(position).getWifiImage() != -1) {
					holder_lock.wifiImg.setImageResource(items.get(position)
							.getWifiImage());
				} else {
					holder_lock.wifiImg.setVisibility(View.GONE);
				}

				break;
			}
			case STYLE_TEXT: {
				ViewHolder_Text holder_text = null;
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.listitem_device_wifi, null);

					holder_text = new ViewHolder_Text(convertView);
					convertView.setTag(holder_text);
				} else {
					holder_text = (ViewHolder_Text) convertView.getTag();
				}

				holder_text.title.setText(items.get(position).getTitle());
				holder_text.lockImg.setVisibility(View.GONE);
				holder_text.wifiImg.setVisibility(View.GONE);

				break;
			}
			case STYLE_END: {
				ViewHolder_End holder_end = null;
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.listitem_device_wifi, null);

					holder_end = new ViewHolder_End(convertView);
					convertView.setTag(holder_end);
				} else {
					holder_end = (ViewHolder_End) convertView.getTag();
				}

				holder_end.title.setText(items.get(position).getTitle());
				holder_end.lockImg.setVisibility(View.GONE);
				holder_end.wifiImg.setVisibility(View.GONE);
				holder_end.line.setVisibility(View.GONE);

				break;
			}
			}
			return convertView;
		}

		private class ViewHolder_Wifi {
			LinearLayout ll_top;
			TextView title;
			ImageView lockImg;
			ImageView wifiImg;
			LinearLayout line;

			public ViewHolder_Wifi(View view) {
				title = (TextView) view.findViewById(R.id.tv_title_devicewifi);
				lockImg = (ImageView) view.findViewById(R.id.iv_lock_devicewifi);
				wifiImg = (ImageView) view.findViewById(R.id.iv_wifi_devicewifi);
				line = (LinearLayout) view.findViewById(R.id.iv_line_devicewifi);
				// Row height is 142/1920 of the usable height, multiplied first so integer
				// division does not truncate to 0. Example: factHeight 1776 gives 1776*142/1920 =
				// 131 px.
				int height_top = factHeight * 142 / 1920;
				ll_top = (LinearLayout) view.findViewById(R.id.ll_device_top_wifi);
				LinearLayout.LayoutParams llayoutParams = (LinearLayout.LayoutParams) ll_top
						.getLayoutParams();
				llayoutParams.height = height_top;
				ll_top.setLayoutParams(llayoutParams);
			}
		}

		private class ViewHolder_Wifi_Lock {
			LinearLayout ll_top;
			TextView title;
			ImageView lockImg;
			ImageView wifiImg;
			LinearLayout line;

			public ViewHolder_Wifi_Lock(View view) {
				title = (TextView) view.findViewById(R.id.tv_title_devicewifi);
				lockImg = (ImageView) view.findViewById(R.id.iv_lock_devicewifi);
				wifiImg = (ImageView) view.findViewById(R.id.iv_wifi_devicewifi);
				line = (LinearLayout) view.findViewById(R.id.iv_line_devicewifi);
				int height_top = factHeight * 142 / 1920;
				ll_top = (LinearLayout) view.findViewById(R.id.ll_device_top_wifi);
				LinearLayout.LayoutParams llayoutParams = (LinearLayout.LayoutParams) ll_top
						.getLayoutParams();
				llayoutParams.height = height_top;
				ll_top.setLayoutParams(llayoutParams);
			}
		}

		private class ViewHolder_Text {
			LinearLayout ll_top;
			TextView title;
			ImageView lockImg;
			ImageView wifiImg;
			LinearLayout line;

			public ViewHolder_Text(View view) {
				title = (TextView) view.findViewById(R.id.tv_title_devicewifi);
				lockImg = (ImageView) view.findViewById(R.id.iv_lock_devicewifi);
				wifiImg = (ImageView) view.findViewById(R.id.iv_wifi_devicewifi);
				line = (LinearLayout) view.findViewById(R.id.iv_line_devicewifi);
				int height_top = factHeight * 142 / 1920;
				ll_top = (LinearLayout) view.findViewById(R.id.ll_device_top_wifi);
				LinearLayout.LayoutParams llayoutParams = (LinearLayout.LayoutParams) ll_top
						.getLayoutParams();
				llayoutParams.height = height_top;
				ll_top.setLayoutParams(llayoutParams);
			}
		}

		private class ViewHolder_End {
			LinearLayout ll_top;
			TextView title;
			ImageView lockImg;
			ImageView wifiImg;
			LinearLayout line;

			public ViewHolder_End(View view) {
				title = (TextView) view.findViewById(R.id.tv_title_devicewifi);
				lockImg = (ImageView) view.findViewById(R.id.iv_lock_devicewifi);
				wifiImg = (ImageView) view.findViewById(R.id.iv_wifi_devicewifi);
				line = (LinearLayout) view.findViewById(R.id.iv_line_devicewifi);
				int height_top = factHeight * 142 / 1920;
				ll_top = (LinearLayout) view.findViewById(R.id.ll_device_top_wifi);
				LinearLayout.LayoutParams llayoutParams = (LinearLayout.LayoutParams) ll_top
						.getLayoutParams();
				llayoutParams.height = height_top;
				ll_top.setLayoutParams(llayoutParams);
			}
		}
	}
}
