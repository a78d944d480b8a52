/*
 * Runs a bound Android service that drives one BLE peripheral: it enables the adapter, scans,
 * connects through DeviceBluetoothLeClass, writes framed commands to one fixed characteristic and
 * rebuilds incoming notifications into messages for a single BluetoothListener. Clients bind, call
 * addBluetoothListener to set the target MAC and receive format, then call initBluetooth or
 * setScan. Scan hits, GATT callbacks, timer ticks and HTTP replies all post to uiHandler. That
 * handler runs the post-connect chain (night light, then clock, then hasConnected) and the
 * setnum/server-status loop. Two one-shot Timers drive the 10 s status query and the 5 min
 * reconnect check.
 */
package com.ralvaria.xinxiao.bluetooth;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ralvaria.xinxiao.db.user.DBUserSet;
import com.ralvaria.xinxiao.device.DeviceBluethoothInfo;
import com.ralvaria.xinxiao.device.DeviceBluetoothLeClass;
import com.ralvaria.xinxiao.model.user.UserSetModel;
import com.ralvaria.xinxiao.util.LocalShareInfo;
import com.ralvaria.xinxiao.util.LogPrinter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.GZIPInputStream;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 访问蓝牙后台服务
 */
public class BluetoothService extends Service {
	private static final String TAG = "BluetoothService";
	/**
	 * Set only by initBluetooth and setScan, so one of them must run before isSupportBluetooth
	 * touches the system service.
	 */
	private Context context;
	private BluetoothListener onListener = null;	//蓝牙事件回调
	/**
	 * Zero or below selects '|'-delimited raw bytes; a positive value selects GZIP or XXDS text
	 * frames, depending on isGzipFmt.
	 */
	private int blueFmtMethod = 0;	//蓝牙信息处理格式
	private boolean isGzipFmt = false;		//是否是GZIP格式
	/**
	 * Null means list mode, where the scan collects candidate devices and reports them. Non-null
	 * means the service connects to this address as soon as the scan sees it.
	 */
	private String bluetoothMac = null;		//蓝牙MAC地址
	private BluetoothManager bluetoothManager = null;
	private BluetoothAdapter adapter = null;
	/**
	 * Stays null until isSupportBluetooth runs, so connectBLE or sendCMD before initBluetooth or
	 * setScan would throw.
	 */
	private DeviceBluetoothLeClass mBLE = null;
	/**
	 * Only the characteristic with this UUID is read, subscribed and written in
	 * displayGattServices.
	 */
	private static final String uuid = "0000ffe1-0000-1000-8000-00805f9b34fb";	//默认子ID
	/**
	 * Holds the pending outgoing frame. displayGattServices writes it on every pass after the
	 * first, and it is never cleared, so each later service discovery sends it again.
	 */
	private String sendStr = "XXDS001CeyJjbWQiOiJyZXFzdGF0dXMifQ==XXDE|";
	private boolean bluetoothStatus = false;
	private boolean mScanning = false;
	/**
	 * The first pass of displayGattServices sets this and queues CMD_CONNECTED instead of writing.
	 * closeMainBluetooth resets it, so the next connection is again treated as first.
	 */
	private boolean hasNotifyConnect = false;
	/**
	 * Bytes held until a 124 ('|') delimiter arrives; everything after the last delimiter waits
	 * for later packets.
	 */
	private List<Byte> recvMonitorBlueMsg = new ArrayList<Byte>();	//蓝牙回应字串
	private String recvOtherBlueMsg = null;
	/**
	 * Holds a 4-byte little-endian body length followed by the compressed body; it may hold part
	 * of the next frame.
	 */
	private List<Byte> gzipBlueMsg = new ArrayList<Byte>();
	private List<DeviceBluethoothInfo> bluetoothAddrs = new ArrayList<DeviceBluethoothInfo>();
	
	/**
	 * Message codes handled by uiHandler; each value must stay distinct.
	 */
	private final int CMD_PUSH_DATA = 1;
	private final int CMD_CONNECTED = 2;
	private final int CMD_DISCONNECTED = 3;
	private final int CMD_START_CONN = 4;
	private final int CMD_BLUETOOTH_LIST = 5;
	private final int CMD_NOTIFY_OUT_BLUECONN = 6;
	private final int CMD_WAIT_LIGHTSET_T = 7;
	private final int CMD_WAIT_TIMESET_T = 8;
	private final int CMD_DO_START_SENNUM = 9;
	private final int CMD_SEND_SETNUM = 10;
	private final int CMD_SERVER_INFO_STATUS = 11;
	private final int CMD_INFOTXT_SUCC = 12;
	private final int CMD_DO_CHECKBLUE_CONN = 13;
	/**
	 * Counts CMD_BLUETOOTH_LIST polls. While nothing is found, the first poll comes at 5 s and up
	 * to five more follow, so the scan lasts about 30 s in all.
	 */
	private int attempCount = 0;
	/**
	 * Lets only the first scan hit for the target MAC queue a connection; scanLeDevice(true) and
	 * connectBLE reset it.
	 */
	private boolean hasRecvScan = false;
	/**
	 * doSetNum sends this without its first character.
	 */
	private String deviceSn = null;	//设备序列号
	private Timer setNumTimer = null;
	private boolean isOnSetNum = false;
	
	private Timer reConnBlueTimer = null;
	/**
	 * 300000 ms, which is 5 minutes between reconnect checks.
	 */
	private final int RE_CONN_BLUE_TIME = 300000;
	/**
	 * 10000 ms between a setnum send and the server status query.
	 */
	private final int SET_NUM_TIME = 10000;
	
	/**
	 * 判断是否支持蓝牙设备
	 */
	private boolean isSupportBluetooth(){
		boolean ret = true;
		// Blocks the caller for 1 s, or 2 s if the adapter was off, after enable() so the stack
		// can come up. It then builds a fresh DeviceBluetoothLeClass and wires its four callbacks.
		// It returns false when there is no adapter or when initialize fails.
		bluetoothManager = (BluetoothManager)context.getSystemService(Context.BLUETOOTH_SERVICE);
		adapter = bluetoothManager.getAdapter();
		// Checks if Bluetooth is supported on the device.
		if (adapter == null) {
			ret = false;
		}else{
			// Defaults to true, so if reading the state fails the shorter 1 s wait is used.
			boolean isOpen = true;
			try{
				isOpen = adapter.isEnabled();
			}catch(Exception ex){
				ex.printStackTrace();
			}
			
			//打开蓝牙服务
			try{
				adapter.enable();
				if(!isOpen)
					Thread.sleep(2000);
				else
					Thread.sleep(1000);
			}catch(Exception ex){
				ex.printStackTrace();
			}
			
			// A new instance replaces any earlier mBLE on every init.
			mBLE = new DeviceBluetoothLeClass(context);
			if (!mBLE.initialize(bluetoothMac)) {
				Log.e(TAG, "Unable to initialize Bluetooth");
				ret = false;
			}else{
				mBLE.setOnServiceDiscoverListener(mOnServiceDiscover);
		        mBLE.setOnConnectListener(mOnConnect);
		        mBLE.setOnDataAvailableListener(mOnDataAvailable);
		        mBLE.setOnDisconnectListener(mOnDisconnect);
			}
		}
		return ret;
	}
	
	/**
	 * BLE 事件
	 */
	@SuppressLint("HandlerLeak")
	public final Handler uiHandler = new Handler(){
		@Override
        public void handleMessage(Message msg) {
            // Runs on the thread that created the handler. It holds every state change that must
            // not race the BLE and Timer threads, which reach it only through messages.
            switch (msg.what) {
			case CMD_PUSH_DATA:
				if(onListener != null && msg.obj != null){
					onListener.pushData(msg.obj.toString());
				}
				break;
			case CMD_CONNECTED:
				// Starts the post-connect chain: night light at +600 ms, clock at +1200 ms, then
				// hasConnected at +1400 ms. isConnectedBluetooth stays false until the chain ends,
				// and doSetNum does nothing before that.
				uiHandler.sendEmptyMessageDelayed(CMD_WAIT_LIGHTSET_T, 600);
				break;
			case CMD_SERVER_INFO_STATUS:
				// Fired by setNumTimer 10 s after a setnum; the server is queried only when a
				// target MAC is known.
				stopSetNumTimer();
				if(bluetoothMac != null){
					getInfoTxt_http();
				}
				break;
			case CMD_INFOTXT_SUCC:
				try{
					// When the stored flag is 0, setnum is sent once more after the server
					// confirms. The flag is then set to 1, and doStartSetNum later treats 1 as
					// "already confirmed".
					int infotxtV = LocalShareInfo.getInfoTxtValue(context);
					if(infotxtV == 0){
						uiHandler.sendEmptyMessageDelayed(CMD_SEND_SETNUM, 10);
					}
					LocalShareInfo.saveInfoTxtValue(1, context);
				}catch(Exception ex){
				}
				stopSetNumTimer();
				break;
			case CMD_SEND_SETNUM:
				doSetNum();
				break;
			case CMD_DO_START_SENNUM:
				doStartSetNum();
				break;
			case CMD_DISCONNECTED:
				if(onListener != null){
					onListener.hasDisConnected();
				}
				break;
			case CMD_START_CONN:
				// The target was already seen, so scanning stops before the GATT connect.
				if(mScanning){
					adapter.stopLeScan(mLeScanCallback);
					mScanning = false;
				}
				mBLE.connect(bluetoothMac);
				break;
			case CMD_BLUETOOTH_LIST:
				attempCount++;
				// Example: with an empty list, polls 1 to 5 each reschedule, and poll 6 falls
				// through even if the list is still empty.
				if(bluetoothAddrs.isEmpty() && attempCount < 6){	//不返回蓝牙列表，继续扫描
					uiHandler.sendEmptyMessageDelayed(CMD_BLUETOOTH_LIST, 5000);
					return;	
				}
				
				attempCount = 0;
				if(mScanning){
					adapter.stopLeScan(mLeScanCallback);
					mScanning = false;
				}
				
				// List mode reports whatever was collected, possibly an empty list, and stops
				// here.
				if(bluetoothMac == null){
					if(onListener != null && bluetoothAddrs != null){
						onListener.bluetoothList(bluetoothAddrs);
					}
					return;
				}

				// MAC mode: if the scan saw the target, onLeScan has already queued
				// CMD_START_CONN; otherwise the scan stops and the listener is told the MAC was
				// not found.
				boolean isOK = false;
				for(int i=0; bluetoothAddrs != null &&
						i<bluetoothAddrs.size(); i++){
					if(bluetoothAddrs.get(i).getAddr().equals(bluetoothMac)){
						isOK = true;
						break;
					}
				}
				if(onListener != null && !isOK){
					scanLeDevice(false);
					onListener.noBluetoothMac();
				}
				
				
				break;
			case CMD_NOTIFY_OUT_BLUECONN:	//APP通知设备可以进行
				// The only place bluetoothStatus becomes true, at the end of the post-connect
				// chain.
				bluetoothStatus = true;
				if(onListener != null){
					onListener.hasConnected();
				}
				break;
			case CMD_WAIT_LIGHTSET_T: //LightSet Timer
				doSetLightSwitch();
				uiHandler.sendEmptyMessageDelayed(CMD_WAIT_TIMESET_T, 600);
				break;
			case CMD_WAIT_TIMESET_T: //TimeSet Timer
				doSetBoxTime();
				uiHandler.sendEmptyMessageDelayed(CMD_NOTIFY_OUT_BLUECONN, 200);
				break;
			case CMD_DO_CHECKBLUE_CONN:
				doCheckBlue_Conn_Proc();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * ScanLeDevice CallBack
	 */
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() { 
		@Override
        public void onLeScan(final BluetoothDevice device, int rssi,
                             byte[] scanRecord) {
			Log.e("BluetoothServiceonLeScan", "---->onLeScan find Bluetooth device addr:"+device.getAddress());
			// Runs on the scan callback thread. In MAC mode the first hit for the target is
			// recorded and a connect is queued after 100 ms. In list mode, devices whose name
			// contains a fixed marker are added under a fixed prefix plus the address digits from
			// index 8. Example: "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF", and substring(8) gives
			// "EEFF".
			try{
				if(bluetoothMac == null ||
						(bluetoothMac != null && bluetoothMac.equals(device.getAddress()))){
					if(bluetoothMac != null){
						if(!hasRecvScan){
							hasRecvScan = true;
							DeviceBluethoothInfo bluethoothInfo = new DeviceBluethoothInfo();
							bluethoothInfo.setName(device.getName());
							bluethoothInfo.setAddr(device.getAddress());
							DeviceBluethoothInfo.add2List(bluetoothAddrs, bluethoothInfo);
							System.out.println("onLeScan mac:" + device.getAddress() + " : " + bluetoothMac);
							uiHandler.sendEmptyMessageDelayed(CMD_START_CONN, 100);
						}
					}else{
						if(device.getName().contains("Witheart")){
							DeviceBluethoothInfo bluethoothInfo = new DeviceBluethoothInfo();
							bluethoothInfo.setName("心晓" + device.getAddress().replace(":", "").substring(8));
							bluethoothInfo.setAddr(device.getAddress());
							DeviceBluethoothInfo.add2List(bluetoothAddrs, bluethoothInfo);
						}
					}
				}
			}catch(Exception ex){
				
			}
        }
    };
    
    /**
     * Service Discovery CallBack
     */
	private DeviceBluetoothLeClass.OnServiceDiscoverListener mOnServiceDiscover
    = new DeviceBluetoothLeClass.OnServiceDiscoverListener() {
        @Override
        public void onServiceDiscover(BluetoothGatt gatt) {
            // Every service discovery walks the GATT services again. The first walk subscribes and
            // starts the connect chain, and later walks resend sendStr.
            displayGattServices(mBLE.getSupportedGattServices());
        }
    };
    
    /**
     * 连接设备CallBack
     */
    private DeviceBluetoothLeClass.OnConnectListener mOnConnect = new DeviceBluetoothLeClass.OnConnectListener() {
        @Override
        public void onConnect(BluetoothGatt gatt) {
        }
    };
    
    /**
     * Disconnect Callback
     */
    private DeviceBluetoothLeClass.OnDisconnectListener mOnDisconnect = new DeviceBluetoothLeClass.OnDisconnectListener() {
        @Override
        public void onDisconnect(BluetoothGatt gatt) {
            // Clears state and tears down scanning and GATT here, but notifies the listener
            // through the handler so the callback runs on the handler thread.
            bluetoothStatus = false;
            closeMainBluetooth();
            uiHandler.sendEmptyMessageDelayed(CMD_DISCONNECTED, 10);
        }
    };
    
    /**
     * Data Available CallBack
     */
    private DeviceBluetoothLeClass.OnDataAvailableListener mOnDataAvailable = new DeviceBluetoothLeClass.OnDataAvailableListener() {
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,int status) {
            // Locks the service instance, the same lock sendMainCMD and displayGattServices use,
            // so buffer clears cannot interleave with reassembly.
            if (status == BluetoothGatt.GATT_SUCCESS) {
            	synchronized (BluetoothService.this) {
	        		String retV  = new String(characteristic.getValue());
	        		Log.e(TAG, retV);
	        		// Example: buffered bytes "AB|C" push [A,B] and keep [C]. pushData(List) runs
	        		// on this BLE thread, and the list is cleared right after, so the listener
	        		// must copy it before returning.
	        		if(blueFmtMethod <= 0){
	    				byte[] blist = characteristic.getValue();
	    				for(int i=0; i<blist.length; i++){
	    					recvMonitorBlueMsg.add(blist[i]);
	    				}
	    				List<Byte> pushList = new ArrayList<Byte>();
	            		int idx = -1;
	            		for(int i=0; i<recvMonitorBlueMsg.size(); i++){
	            			if(recvMonitorBlueMsg.get(i) == 124){
	                			idx = i;
	                			Log.e(TAG, "find end" + i + " " + recvMonitorBlueMsg.get(i));
	            				break;
	            			}
	            		}
	            		while(idx != -1){
	            			for(int i=0; i<idx; i++){
	            				pushList.add(recvMonitorBlueMsg.get(0));
	            				recvMonitorBlueMsg.remove(0);
	            			}
	            			recvMonitorBlueMsg.remove(0);
	            			
	            			if(onListener != null){
	            				onListener.pushData(pushList);
	            			}
	            			
	                		pushList.clear();
	                		idx = -1;
	                		for(int i=0; i<recvMonitorBlueMsg.size(); i++){
	                			if(recvMonitorBlueMsg.get(i) == 124){
	                    			idx = i;
	                				break;
	                			}
	                		}
	            		}
	        		}else{
	        			if(isGzipFmt){
	        				byte[] blist = characteristic.getValue();
	        				for(int i=0; i<blist.length; i++){
	        					gzipBlueMsg.add(blist[i]);
	        				}
	        				// At least the 4 length bytes are needed before the total frame size
	        				// is known.
	        				if(gzipBlueMsg.size() >= 4){
	        					int len = getGzipLen();
	        					Log.e(TAG, "current REC BYTE:" + gzipBlueMsg.size());
	        					if(gzipBlueMsg.size() >= len){
	        						Log.e(TAG, "begin unzip:" + gzipBlueMsg.size());
	        						String msgStr = gzipParse(len);
	        						System.out.println(msgStr);
	        						Message msg = new Message();
	        						msg.obj = msgStr;
	        						msg.what = CMD_PUSH_DATA;
	        						uiHandler.sendMessage(msg);
	        						
	        						// Drops only the consumed frame; any extra bytes stay as the
	        						// start of the next one.
	        						gzipBlueMsg.subList(0, len > 0 ? len : gzipBlueMsg.size()).clear();
	        					}
	        				}
	        			}else{
	        				if(recvOtherBlueMsg == null){
	        					recvOtherBlueMsg = retV;
	        				}else{
	        					recvOtherBlueMsg = recvOtherBlueMsg + retV;
	        				}
	        				
	        				try{
	        					// Frame layout is "XXDS", four hex length digits, Base64 payload,
	        					// "XXDE|". The payload therefore starts 8 characters after "XXDS",
	        					// and the length digits are not checked.
	        					int startIdx = recvOtherBlueMsg.indexOf("XXDS");
	        					int endIdx = recvOtherBlueMsg.indexOf("XXDE|", startIdx + 8);
	        					// An incomplete frame stays buffered for the next packet; text
	        					// with no "XXDS" at all is thrown away.
	        					if(startIdx != -1){
	        						if(endIdx != -1){
	        							String msgStr = recvOtherBlueMsg.substring(startIdx+8, endIdx);
	        							
	        							String decodeStr = new String(Base64.decode(msgStr, 0));
	        							System.out.println(decodeStr);
	        							
	        							// "XXDE|" is 5 characters, so anything past it is kept as
	        							// the start of the next frame.
	        							if(recvOtherBlueMsg.length() > endIdx + 5)
	        								recvOtherBlueMsg = recvOtherBlueMsg.substring(endIdx+5);
	        							else
	        								recvOtherBlueMsg = null;
	        							Message msg = new Message();
	            						msg.obj = decodeStr;
	            						msg.what = CMD_PUSH_DATA;
	            						uiHandler.sendMessage(msg);
	        						}
	        					}else{
	        						recvOtherBlueMsg = null;
	        					}
	        				}catch(Exception ex){
	        					ex.printStackTrace();
	        				}
	        			}
	        			
	        		}
	    		}
            }
        }
        
        // Reads bytes 0 to 3 as an unsigned little-endian length and adds the 4 header bytes.
        // Example: bytes 0x10,0x01,0x00,0x00 give 1*256 + 16 = 272, so the frame is 276 bytes. The
        // &0xff mask turns a negative byte such as (byte)0x80, which is -128, back into 128.
        private int getGzipLen(){
        	byte[] lenByte = new byte[]{gzipBlueMsg.get(3),
					gzipBlueMsg.get(2),
					gzipBlueMsg.get(1),
					gzipBlueMsg.get(0)};
			int v = 0;
			if(lenByte[0] < 0)
				v = lenByte[0]&0xff;
			else
				v = lenByte[0];
			int len = v * 256 * 256 * 256;
			if(lenByte[1] < 0)
				v = lenByte[1]&0xff;
			else
				v = lenByte[1];
			len += v * 256 * 256;
			if(lenByte[2] < 0)
				v = lenByte[2]&0xff;
			else
				v = lenByte[2];
			len += v * 256;
			if(lenByte[3] < 0)
				v = lenByte[3]&0xff;
			else
				v = lenByte[3];
			len += v + 4;
			System.out.println("getGzipLen:" + len);
			return len;
        }
        
        /**
    	 * 解压GZIP格式数据
    	 */
    	private String gzipParse(int len){
    		// Copies the body after the 4-byte header and inflates it in 256-byte chunks. It
    		// returns null on an IOException, and that null is still pushed as CMD_PUSH_DATA,
    		// which the handler then ignores.
    		String ret = null;
    		try{
	    		byte[] allBytes = new byte[len-4];
	    		for(int i=0; i<len-4; i++){
	    			allBytes[i] = gzipBlueMsg.get(i+4);
	    		}
	    				//解压缩
	    				//------------------------用GZIPInputStream解压缩------------
	    				ByteArrayOutputStream out = new ByteArrayOutputStream();  
	    			        ByteArrayInputStream in = new ByteArrayInputStream(allBytes);  
	    			        try {  
	    			            GZIPInputStream gunzip = new GZIPInputStream(in);  
	    			            byte[] buffer = new byte[256];  
	    			            int n;  
	    			            while ((n = gunzip.read(buffer)) >= 0) {  
	    			                out.write(buffer, 0, n);  
	    			            }  
	    			            gunzip.close();
	    			        } catch (IOException e) {  
	    			            e.printStackTrace();  
	    			            return null;
	    			        }
	    					
	    					// toString()使用平台默认编码
	    					ret = out.toString();
	    				in.close();
	    				out.close();
    		}catch(Exception ex){
    			ex.printStackTrace();
    		}
    		return ret;
    	}

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        	// Applies the same three-way reassembly to the characteristic value on write
        	// completion, with no status check, under the same service lock.
        	synchronized (BluetoothService.this) {
        		String retV  = new String(characteristic.getValue());
        		if(blueFmtMethod <= 0){
    				byte[] blist = characteristic.getValue();
    				for(int i=0; i<blist.length; i++){
    					recvMonitorBlueMsg.add(blist[i]);
    				}
    				List<Byte> pushList = new ArrayList<Byte>();
            		int idx = -1;
            		for(int i=0; i<recvMonitorBlueMsg.size(); i++){
            			if(recvMonitorBlueMsg.get(i) == 124){
                			idx = i;
    						break;
            			}
            		}
            		while(idx != -1){
            			for(int i=0; i<idx; i++){
            				pushList.add(recvMonitorBlueMsg.get(0));
            				recvMonitorBlueMsg.remove(0);
            			}
            			recvMonitorBlueMsg.remove(0);
            			
            			if(onListener != null){
            				onListener.pushData(pushList);
            			}
            			
                		pushList.clear();
                		idx = -1;
                		for(int i=0; i<recvMonitorBlueMsg.size(); i++){
                			if(recvMonitorBlueMsg.get(i) == 124){
                    			idx = i;
                				break;
                			}
                		}
            		}
        		}else{
        			if(isGzipFmt){
        				byte[] blist = characteristic.getValue();
        				for(int i=0; i<blist.length; i++){
        					gzipBlueMsg.add(blist[i]);
        				}
        				if(gzipBlueMsg.size() >= 4){
        					int len = getGzipLen();
        					Log.e(TAG, "current REC BYTE:" + gzipBlueMsg.size());
        					if(gzipBlueMsg.size() >= len){
        						Log.e(TAG, "begin unzip:" + gzipBlueMsg.size());
        						String msgStr = gzipParse(len);
        						System.out.println(msgStr);
        						Message msg = new Message();
        						msg.obj = msgStr;
        						msg.what = CMD_PUSH_DATA;
        						uiHandler.sendMessage(msg);
        						
        						gzipBlueMsg.subList(0, len > 0 ? len : gzipBlueMsg.size()).clear();
        					}
        				}
        			}else{
        				if(recvOtherBlueMsg == null){
        					recvOtherBlueMsg = retV;
        				}else{
        					recvOtherBlueMsg = recvOtherBlueMsg + retV;
        				}
        				
        				try{
        					int startIdx = recvOtherBlueMsg.indexOf("XXDS");
        					int endIdx = recvOtherBlueMsg.indexOf("XXDE|", startIdx + 8);
        					if(startIdx != -1){
        						if(endIdx != -1){
        							String msgStr = recvOtherBlueMsg.substring(startIdx+8, endIdx);
        							
        							String decodeStr = new String(Base64.decode(msgStr, 0));
        							System.out.println(decodeStr);
        							
        							if(recvOtherBlueMsg.length() > endIdx + 5)
        								recvOtherBlueMsg = recvOtherBlueMsg.substring(endIdx+5);
        							else
        								recvOtherBlueMsg = null;
        							Message msg = new Message();
            						msg.obj = decodeStr;
            						msg.what = CMD_PUSH_DATA;
            						uiHandler.sendMessage(msg);
        						}
        					}else{
        						recvOtherBlueMsg = null;
        					}
        				}catch(Exception ex){
        					ex.printStackTrace();
        				}
        			}
        			
        		}
    		}
        }
       
    };
    /*************************************************************************************/
	/**
	 * Bind Service
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		// Each bind gets a new binder, but every binder works on this one service instance and its
		// shared state.
		Log.i(TAG, "onBind...");
		return new BluetoothBindServiceBinder();
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		Log.i(TAG, "onUnbind...");
		
		return super.onUnbind(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "onCreate");
	}
	
	@Override
	public void onDestroy() {
		// Cancels both Timers so their tasks cannot post to uiHandler after the service is gone.
		super.onDestroy();
		Log.i(TAG, "onDestroy");
		try{
			stopSetNumTimer();
		}catch(Exception ex){
			
		}
		
		try{
			stopReConnBlueTimer();
		}catch(Exception ex){
		}
		
	}
	
	private void initMainBluetooth(){
		// Restarts list polling from zero with an empty device list. Any pending
		// CMD_BLUETOOTH_LIST is replaced, so only one poll chain runs.
		attempCount = 0;
		if(!isSupportBluetooth())
			return;
		Log.i(TAG, "isSupportBluetooth:" + bluetoothStatus);
		
		//List Bluetooth
		bluetoothAddrs.clear();
		scanLeDevice(true);
		uiHandler.removeMessages(CMD_BLUETOOTH_LIST);
		uiHandler.sendEmptyMessageDelayed(CMD_BLUETOOTH_LIST, 5000);
	}
	
	private void setMainScan(boolean ind){
		// When already connected, the adapter is not re-initialised and only a new scan plus poll
		// chain starts; ind false just stops scanning.
		attempCount = 0;
		uiHandler.removeMessages(CMD_BLUETOOTH_LIST);
		
		if(ind){
			if(!isMainConnectedBluetooth()){
				initMainBluetooth();
			}else{
				scanLeDevice(true);
				uiHandler.sendEmptyMessageDelayed(CMD_BLUETOOTH_LIST, 5000);
			}
		}else{
			scanLeDevice(ind);
		}
	}
	
	/**
	 * 关闭蓝牙
	 */
	private void closeMainBluetooth(){
		System.out.println("closeBluetooth");
		// Resetting hasNotifyConnect makes the next service discovery start the connect chain
		// again. The catch also covers mBLE being null when init never succeeded.
		try{
			bluetoothStatus = false;
			hasNotifyConnect = false;
			scanLeDevice(false);
			bluetoothAddrs.clear();
			mBLE.disconnect();
			mBLE.close();
		}catch(Exception ex){
			LogPrinter.print("BluetoothService" + "closeBluetooth exception:", ex);
		}
		
	}
	
	/**
	 * 是否已连接蓝牙
	 */
	private boolean isMainConnectedBluetooth(){
		return bluetoothStatus;
	}
	
	/**
	 * 连接蓝牙
	 */
	private void connectMainBLE(String mac){
		// Storing the MAC here switches onLeScan and CMD_BLUETOOTH_LIST to MAC mode.
		bluetoothMac = mac;
		mBLE.connect(mac);
	}
	
	/**
	 * 发送指令到设备
	 */
	private void sendMainCMD(String str){
		// Nothing is written directly. The frame is stored and the GATT walk writes it, but only
		// once hasNotifyConnect is set, so before connection the command just waits in sendStr.
		// The GZIP buffer is cleared first so a stale partial reply cannot merge with the answer.
		try{
			synchronized (this) { gzipBlueMsg.clear(); }
		}catch(Exception ex){
				
		}
		sendStr = str;
		displayGattServices(mBLE.getSupportedGattServices());
		Log.i(TAG, "sendCMD:" + str);
		Log.e("ble_Server_UUid_Pro", "sendCMD:" + str);
	}
	
	private void startMainSetNum(String sn){
		// Goes through the handler so the timer and flag logic in doStartSetNum runs on the
		// handler thread.
		deviceSn = sn;
		uiHandler.sendEmptyMessageDelayed(CMD_DO_START_SENNUM, 10);
	}
	
	/**
	 * 蓝牙MAC为空时停止setnum定时器
	 */
	private void check2StopSetNum(){
		if(bluetoothMac == null){
			stopSetNumTimer();
		}
	}

	/**
	 * 设置夜灯开关
	 */
	private void doSetLightSwitch(){
    	// Stays 0, which is sent as status 0, if the user or setting lookup fails.
    	int sflag = 0;
    	try{
    		String mobile = LocalShareInfo.getMobile(context);
        	DBUserSet dbSet = new DBUserSet(context);
        	UserSetModel setModel = dbSet.find(mobile);
        	sflag = setModel.getLightSwitch();
    	}catch(Exception ex){
    		
    	}
    	
    	try{
    		String str = "{\"cmd\":\"setnightlight\",\"status\":"+sflag+"}";
    		System.out.println(str);
    		// Base64.DEFAULT ends its output with a newline, which the substring removes before
    		// framing.
    		String strBase64 = new String(Base64.encode(str.getBytes(), Base64.DEFAULT));
    		strBase64 = strBase64.substring(0, strBase64.length()-1);
    		System.out.println(strBase64);
    		String sendStr = "XXDS";
    		int len = strBase64.length();
    		// The Base64 length goes out as four uppercase hex digits. Example: 20 characters
    		// become "14", padded to "0014", giving "XXDS0014" followed by the payload and
    		// "XXDE|".
    		String s = Integer.toHexString(len).toUpperCase();
    		for(int i=s.length(); i<4; i++){
    			sendStr = sendStr + "0";
    		}
    		sendStr = sendStr + s + strBase64 + "XXDE|";
    		System.out.println(sendStr);
    		System.out.println(sendStr.length());
    		sendMainCMD(sendStr);
    	}catch(Exception ex){
    		ex.printStackTrace();
    	}
	}
	
	/**
	 * 设置设备时间
	 */
	private void doSetBoxTime(){
		// Sends the phone's current time in milliseconds since the epoch.
		long tick = System.currentTimeMillis();
    	try{
    		String str = "{\"cmd\":\"settime\",\"time\":"+tick+"}";
    		System.out.println(str);
    		String strBase64 = new String(Base64.encode(str.getBytes(), Base64.DEFAULT));
    		strBase64 = strBase64.substring(0, strBase64.length()-1);
    		System.out.println(strBase64);
    		String sendStr = "XXDS";
    		int len = strBase64.length();
    		String s = Integer.toHexString(len).toUpperCase();
    		for(int i=s.length(); i<4; i++){
    			sendStr = sendStr + "0";
    		}
    		sendStr = sendStr + s + strBase64 + "XXDE|";
    		System.out.println(sendStr);
    		System.out.println(sendStr.length());
    		sendMainCMD(sendStr);
    	}catch(Exception ex){
    		ex.printStackTrace();
    	}
	}
	
	/**
	 * 开始执行联网定时器
	 */
	private void doStartSetNum(){
		System.out.println("start do set num in background service...");
		// With the stored flag at 1 or more, it resets the flag to 0 and only restarts the 10 s
		// timer. Otherwise it restarts the timer and sends setnum after 10 ms. Each timer tick
		// queries the server, and every reply other than result 1 comes back here, forming a retry
		// loop.
		if(bluetoothMac != null){
			int infotxt = 0;
			try{
				infotxt = LocalShareInfo.getInfoTxtValue(context);
			}catch(Exception ex){
				
			}
			if(infotxt >= 1){
				System.out.println("start do set num  but infotxt is over 1 finished...");
				LocalShareInfo.saveInfoTxtValue(0, context);
				stopSetNumTimer();
				startSetNumTimer();
			}else{
				stopSetNumTimer();
				startSetNumTimer();
				uiHandler.sendEmptyMessageDelayed(CMD_SEND_SETNUM, 10);
			}
			
		}
	}
	
	/**
	 * 配置联网指令
	 */
	private void doSetNum(){
		// Does nothing until the post-connect chain has marked the link connected.
		if(isMainConnectedBluetooth()){
			String str = "";
	    	if(deviceSn == null || deviceSn.equals("")){
	    		str = "{\"cmd\":\"setnum\",\"mac\":\"" + bluetoothMac + "\"}";
	    	}else{
	    		try{
		    		// Drops the first character, so "A12345" is sent as num "12345".
		    		String devid = deviceSn.substring(1);
			    	str = "{\"cmd\":\"setnum\",\"num\":\"" + devid + "\",\"mac\":\"" + bluetoothMac + "\"}";
	    		}catch(Exception ex){
	    			
	    		}
	    	}
	    	
	    	try{
	    		
	    		String strBase64 = new String(Base64.encode(str.getBytes(), Base64.DEFAULT));
	    		strBase64 = strBase64.substring(0, strBase64.length()-1);
	    		System.out.println(strBase64);
	    		String sendStr = "XXDS";
	    		int len = strBase64.length();
	    		String s = Integer.toHexString(len).toUpperCase();
	    		for(int i=s.length(); i<4; i++){
	    			sendStr = sendStr + "0";
	    		}
	    		sendStr = sendStr + s + strBase64 + "XXDE|";
	    		System.out.println(sendStr);
	    		sendMainCMD(sendStr);
	    	}catch(Exception ex){
	    		ex.printStackTrace();
	    	}
		}
	}
    
    /**
     * 开启蓝牙扫描
     * @param enable
     */
    private void scanLeDevice(final boolean enable) {
        // Resetting hasRecvScan lets a new scan trigger one more connect.
        if (enable) {
        	hasRecvScan = false;
            mScanning = true;
            adapter.startLeScan(mLeScanCallback);
            
            Log.e(TAG, "startLeScan");
        } else {
            mScanning = false;
            adapter.stopLeScan(mLeScanCallback);
            Log.e(TAG, "stopLeScan");
        }
    }
	
	/**
     * 画GATT服务
     * @param gattServices
     */
    private void displayGattServices(List<BluetoothGattService> gattServices) {
        // Walks every service, but acts only on the characteristic matching uuid: it schedules a
        // read after 500 ms, enables notifications, then either announces the connection or writes
        // sendStr.
        if (gattServices == null)
            return;

        for (BluetoothGattService gattService : gattServices) {
            int serviceType = gattService.getType();

            List<BluetoothGattCharacteristic> gattCharacteristics = gattService
                    .getCharacteristics();

            for (final BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                int permission = gattCharacteristic.getPermissions();

                int property = gattCharacteristic.getProperties();

                byte[] data = gattCharacteristic.getValue();
                if (data != null && data.length > 0) {
                }

                if(gattCharacteristic.getUuid().toString().equals(uuid)){
                	Log.e("ble_Server_UUid_Pro", "permission:" + permission + " property:" + property + " getWriteType:" + gattCharacteristic.getWriteType());
                	uiHandler.postDelayed(new Runnable() {
        				@Override
        				public void run() {
        					mBLE.readCharacteristic(gattCharacteristic);
        				}
        			}, 500);
                	// Notifications are enabled before the connection is announced, so replies to
                	// the night-light and clock frames can arrive.
                	mBLE.setCharacteristicNotification(gattCharacteristic, true);
                	synchronized (this) {
                		if(!hasNotifyConnect){
                			hasNotifyConnect = true;
                			System.out.println("send bluetooth connect");
                			uiHandler.sendEmptyMessageDelayed(CMD_CONNECTED, 10);
    					}else{
    						if(sendStr != null){
		                		int loop = 0;
		                		int maxL = 20;
		                		// Splits sendStr into 20-character writes with 15 ms between them.
		                		// Example: 45 characters gives 45/20 = 2, plus 1 for the
		                		// remainder, so 3 writes covering 0-20, 20-40 and 40-45. The
		                		// sleeps block the calling thread.
		                		loop = sendStr.length()/maxL;
		                		if(sendStr.length() % maxL > 0)
		                			loop++;
		                		for(int i=0; i<loop; i++){
		                			int startI = i*maxL;
		                			int endI = (i*maxL)+maxL;
		                			if(endI > sendStr.length())
		                				endI = sendStr.length();
		                			gattCharacteristic.setValue(sendStr.substring(startI, endI));
		                			mBLE.writeCharacteristic(gattCharacteristic);
		                			Log.e(TAG, "---->BLE send date to bluetooth :" + gattCharacteristic.getStringValue(0));
		                			try {
										Thread.sleep(15);
									} catch (Exception e) {
										e.printStackTrace();
									}
		                		}
    								// Only a value of exactly 0 clears the byte buffer; any other
    								// value clears the text buffer.
    								if(blueFmtMethod == 0)
        								recvMonitorBlueMsg.clear();
        							else
        								recvOtherBlueMsg = null;
	                		System.out.println("displayGattServices:set recvMsg null");
    						}
    					}
                	}
                }

                List<BluetoothGattDescriptor> gattDescriptors = gattCharacteristic
                        .getDescriptors();

                for (BluetoothGattDescriptor gattDescriptor : gattDescriptors) {
                    permission = gattDescriptor.getPermissions();

                    byte[] desData = gattDescriptor.getValue();
                    if (desData != null && desData.length > 0) {
                    }
                }
            }
        }
    }
    
    /**
     * 开启定时器
     */
    private void startSetNumTimer(){
    	// Cancels any earlier timer first, so only one status query is pending. The task runs on
    	// the Timer thread and only posts to uiHandler.
    	try{
	    	if(setNumTimer != null){
				setNumTimer.cancel();
				setNumTimer = null;
			}
			setNumTimer = new Timer();
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					uiHandler.sendEmptyMessageDelayed(CMD_SERVER_INFO_STATUS, 10); 
				}
			};
			
			setNumTimer.schedule(task, SET_NUM_TIME);
    	}catch(Exception ex){
    		
    	}
    }

	/**
	 * 断开定时器
	 */
	private void stopSetNumTimer(){
		try{
			if(setNumTimer != null){
				setNumTimer.cancel();
				setNumTimer = null;
			}
		}catch(Exception ex){
			
		}
		
	}
	
	/**
	 * Creates a timer only when none exists, so repeated initBluetooth calls do not stack checks.
	 * The timer is one-shot, and doCheckBlue_Conn_Proc clears and re-arms it to make it recur.
	 */
	private synchronized void startReConnBlueTimer(){
		try{
	    	if(reConnBlueTimer == null){
	    		reConnBlueTimer = new Timer();
				TimerTask task = new TimerTask() {
					@Override
					public void run() {
						uiHandler.sendEmptyMessageDelayed(CMD_DO_CHECKBLUE_CONN, 10); 
					}
				};
				
				reConnBlueTimer.schedule(task, RE_CONN_BLUE_TIME);
	    	}
		}catch(Exception ex){
    		
    	}
	}
	
	private void stopReConnBlueTimer(){
		try{
			if(reConnBlueTimer != null){
				reConnBlueTimer.cancel();
				reConnBlueTimer = null;
			}
		}catch(Exception ex){
			
		}
    }
	
	/**
	 * 获取是否绑定成功
	 */
	private void getInfoTxt_http(){
    	// Posts the uppercase MAC as JSON with the stored session id header; callers reach this
    	// only with a non-null MAC. Only code 0 with result 1 leads to CMD_INFOTXT_SUCC. Failure,
    	// a bad JSON body or any other value restarts the setnum cycle.
    	String sessionId = LocalShareInfo.getSessionId(context);
		RequestParams params = new RequestParams(); 
		params.setHeader("sessionId", sessionId);
		params.setContentType("application/json");
		try {
			String postStr = "{\"mac\":\"" + bluetoothMac.toUpperCase() + "\"}";
			System.out.println(postStr);
			StringEntity entity = new StringEntity(postStr);
			params.setBodyEntity(entity);
		} catch (UnsupportedEncodingException e) {
			LogPrinter.print("getInfoTxt_http exception:", e);
		}
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.24/Services/BoxBindCodeInterfaceServiceV1/QueryBoxInfoValidStatus", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				uiHandler.sendEmptyMessageDelayed(CMD_DO_START_SENNUM, 10);
				LogPrinter.print("getInfoTxt_http send onFailure:" + msg);
			}
			@Override
			public void onSuccess(ResponseInfo<String> rspInfo) {
				LogPrinter.print("getInfoTxt_http return>>" + rspInfo.result);
				try{
					JSONTokener jsonParser = new JSONTokener(rspInfo.result);
					JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
					int code = jsonObj.getInt("code");
					if(code == 0){
						int retV = jsonObj.getInt("result");
						if(retV == 1){
							uiHandler.sendEmptyMessageDelayed(CMD_INFOTXT_SUCC, 10);
						}else if(retV == 0){
							uiHandler.sendEmptyMessageDelayed(CMD_DO_START_SENNUM, 10);
						}else{
							
							uiHandler.sendEmptyMessageDelayed(CMD_DO_START_SENNUM, 10);
						}
					}else{
						uiHandler.sendEmptyMessageDelayed(CMD_DO_START_SENNUM, 10);
					}
				}catch(Exception ex){
					uiHandler.sendEmptyMessageDelayed(CMD_DO_START_SENNUM, 10);
					LogPrinter.print("getInfoTxt_http send onSuccess, return json is error.",ex);
				}
			}
		});
    }
	
	private void doCheckBlue_Conn_Proc(){
		// If the link is down and a target MAC is set, the adapter is re-initialised and scanning
		// restarts. The timer is then re-armed for another 5 minutes either way.
		stopReConnBlueTimer();
		
		if(!isMainConnectedBluetooth()){
			try{
				if(bluetoothMac != null){
					initMainBluetooth();
				}
			}catch(Exception ex){
				
			}
    	}
		startReConnBlueTimer();
	}
	/*************************************************************************************/
	
	public interface BluetoothListener{
		/**
		 * Every callback arrives through uiHandler except pushData(List), which is called directly
		 * on the BLE callback thread.
		 */
		public void hasConnected();
		
		public void pushData(List<Byte> retList);
		
		public void pushData(String str);
		
		public void hasDisConnected();
		
		public void bluetoothList(List<DeviceBluethoothInfo> bluetoothList);
		
		public void noBluetoothMac();
	}
	
	public class BluetoothBindServiceBinder extends Binder{
		
		public BluetoothService getService() {
            return BluetoothService.this;
        }	
		
		/**
		 * 添加事件监听接口
		 */
		public void addBluetoothListener(BluetoothListener bluetoothListener, String mac, int fmtMethod, boolean isGzip){
			// A null listener is ignored entirely, so the MAC and format settings stay unchanged.
			// A null MAC also stops the pending setnum timer.
			if(bluetoothListener != null){
				onListener = bluetoothListener;
				blueFmtMethod = fmtMethod;
				isGzipFmt = isGzip;
				bluetoothMac = mac;
				gzipBlueMsg.clear();
				check2StopSetNum();
			}
		}
		
		/**
		 * 开启蓝牙
		 */
		public void initBluetooth(){
			// The context must be set before initMainBluetooth, because isSupportBluetooth reads
			// the system service through it.
			context = getApplicationContext();
			hasRecvScan = false;
			initMainBluetooth();
			startReConnBlueTimer();
		}
		
		/**
		 * 关闭蓝牙
		 */
		public void closeBluetooth(){
			closeMainBluetooth();
		}
		
		/**
		 * 发送指令到设备
		 */
		public void sendCMD(String str){
			sendMainCMD(str);
		}
		
		/**
		 * 是否已连接蓝牙
		 */
		public boolean isConnectedBluetooth(){
			return isMainConnectedBluetooth();
		}
		
		/**
		 * 连接蓝牙
		 */
		public void connectBLE(String mac){
			// Needs mBLE from an earlier initBluetooth or setScan.
			hasRecvScan = false;
			connectMainBLE(mac);
		}
		
		/**
		 * 开启蓝牙扫描
		 */
		public void setScan(boolean ind){
			context = getApplicationContext();
			setMainScan(ind);
		}
		
		/**
		 * 配置联网指令
		 */
		public void startSetNum(String sn){
			startMainSetNum(sn);
		}
	}

}
