/*
 * Runs a single shared Bluetooth LE link to one device. It scans for a given MAC address, connects
 * through DeviceBluetoothLeClass and finds the characteristic with the fixed UUID. Outgoing
 * commands are written to that characteristic in 20-character chunks, and incoming fragments are
 * put back together into whole messages. Incoming data arrives in onCharacteristicWrite (the
 * notify path) or onCharacteristicRead and is parsed in one of three ways, chosen by
 * parseBlueFmtMethod and currentGzip: byte frames ended by 0x7C, text framed by XXDS and XXDE|
 * with a Base64 payload, or a 4-byte length prefix followed by gzip data. Connection events and
 * string results reach the single listener through uiHandler, while byte frames are pushed
 * straight from the callback thread.
 */
package com.ralvaria.xinxiao.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import com.ralvaria.xinxiao.device.DeviceBluetoothLeClass;
import com.ralvaria.xinxiao.util.LogPrinter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

public class MyBluetoothManager {
	private static final String TAG = "BluetoothService ";
	// 要发送的消息
	private String sendStr = "XXDS001CeyJjbWQiOiJyZXFzdGF0dXMifQ==XXDE|";
	// 蓝牙连接状态
	private boolean bluetoothStatus = false;

	private BluetoothManager bluetoothManager = null;
	private BluetoothAdapter adapter = null;
	private boolean mScanning;
	private DeviceBluetoothLeClass mBLE = null;
	// 蓝牙mac地址，可用于链接指定mac蓝牙设备
	private String bluetoothMac = null;
	// 服务特征值UUID
	private static final String uuid = "0000ffe1-0000-1000-8000-00805f9b34fb";

	// 仅需通知1次连接即可
	private boolean hasNotifyConnect = false;
	//判断解析方法 0方法为监护仪的解析，1为老连接方式解析
	private int parseBlueFmtMethod=0;
	//判断当前是否为压缩状态
	private boolean currentGzip=false;
	//监护仪的接包list的缓存  
	private List<Byte> recvMonitorBlueMsg = new ArrayList<Byte>();
	//其他包的缓存字符串 
	private String recvOtherBlueMsg = null;
	//解压缩的缓存list的缓存  
	private List<Byte> gzipBlueMsg = new ArrayList<Byte>();
	private Context context = null;
	private static MyBluetoothManager instance = null;

	public interface BluetoothListener {
		void pushData(String ret);
		void pushData(List<Byte> ret);
		void hasDisConnected();
		void hasConnected();
	}

	/**
	 * The "what" codes that uiHandler dispatches on.
	 */
	private final int CMD_PUSH_DATA = 0x01;
	private final int CMD_CONNECTED = 0x02;
	private final int CMD_DISCONNECTED = 0x03;
	private final int CMD_START_CONN = 0x04;

	public BluetoothListener onListener = null;

	/**
	 * Only one listener is held; a non-null argument replaces it, and passing null keeps the
	 * previous one.
	 */
	public void addBluetoothListener(BluetoothListener listener) {
		if (listener != null) {
			this.onListener = listener;
		}
	}
	/**
	 * 
	 * @param parseStatus 是否为监护仪解析，即所有包拼起搜索分隔符后在解析出字符串，为0，1为其他包的解析方式
	 */
	public void setParseMethod(int parseStatus){
		// 0 selects the 0x7C-delimited byte frames; values above 0 select the XXDS/XXDE| text or
		// gzip parsing.
		parseBlueFmtMethod=parseStatus;
	}
	/**
	 * @param isgzip 是否当前的传输为压缩数据
	 */
	public void setCurrentGzip(boolean isgzip){
		currentGzip=isgzip;
		// Clears the gzip buffer so bytes buffered before the switch are not read as part of the
		// new length prefix.
		gzipBlueMsg.clear();
	}

	/**
	 * Private, so instances come only from getInstance.
	 */
	private MyBluetoothManager(Context context) {
		this.context = context;
		hasNotifyConnect = false;
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the instance, so the
	 * first getInstance call must run on a thread that has a Looper.
	 */
	@SuppressLint("HandlerLeak")
	public final Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CMD_PUSH_DATA:
				if (onListener != null) {
					onListener.pushData(msg.obj.toString());
				}
				break;
			case CMD_CONNECTED:
				if (onListener != null) {
					onListener.hasConnected();
				}
				break;
			case CMD_DISCONNECTED:
				if (onListener != null) {
					onListener.hasDisConnected();
				}
				break;
			case CMD_START_CONN:
				// Stops the scan before connecting to the stored MAC; mBLE must have been set up
				// by isSupportBluetooth.
				if (mScanning) {
					adapter.stopLeScan(mLeScanCallback);
					mScanning = false;
				}
				mBLE.connect(bluetoothMac);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Synchronized so that concurrent first calls create one instance; only the first caller's
	 * context is kept, and later contexts are ignored.
	 */
	public static synchronized MyBluetoothManager getInstance(Context context) {
		Log.e(TAG, "get BLE Manager instance " + instance);
		if (instance == null) {
			instance = new MyBluetoothManager(context);
			Log.e(TAG, "BLE Manager instance null,create new instance "
					+ instance);
			// The adapter and mBLE setup runs once, at creation; its boolean result is not checked
			// here.
			instance.isSupportBluetooth();
		}

		return instance;
	}

	// 确认设备是否支持蓝牙
	public boolean isSupportBluetooth() {
		bluetoothManager = (BluetoothManager) context
				.getSystemService(Context.BLUETOOTH_SERVICE);
		adapter = bluetoothManager.getAdapter();
		if (adapter == null) {
			return false;
		}

		if (adapter.isEnabled() == false) {
			adapter.disable();
		}

		// Blocks the calling thread for about two seconds before enable().
		try {
			Thread.sleep(2000);
		} catch (Exception e) {
			e.printStackTrace();
		}
		adapter.enable();

		mBLE = new DeviceBluetoothLeClass(context);
		// When called from getInstance, bluetoothMac is still null, because connectBluetooth sets
		// it later.
		if (!mBLE.initialize(this.bluetoothMac)) {
			Log.e(TAG, "Unable to initialize Bluetooth");
			return false;
		} else {
			// Wiring these listeners makes service discovery call displayGattServices and routes
			// notifications and reads into mOnDataAvailable.
			mBLE.setOnServiceDiscoverListener(mOnServiceDiscover);
			mBLE.setOnConnectListener(mOnConnect);
			mBLE.setOnDataAvailableListener(mOnDataAvailable);
		}
		return true;
	}

	// 通过指定MAC地址连接蓝牙设备
	public void connectBluetooth(String mac) {
		// The MAC must be stored before scanning, because mLeScanCallback compares every found
		// device against it.
		this.bluetoothMac = mac;

		scanLeDevice(true);
	}

	public void closeBluetooth() {
		System.out.println("closeBluetooth");
		try {
			// Resetting hasNotifyConnect makes the next service discovery report a connection
			// again instead of writing sendStr.
			bluetoothStatus = false;
			hasNotifyConnect = false;
			mBLE.close();
		} catch (Exception e) {
			LogPrinter.print("BluetoothService closeBluetooth exception:", e);
		}
	}

	public boolean isConnectedBluetooth() {
		return this.bluetoothStatus;
	}

	/**
	 * 设定需要发送的第一条指令
	 * 
	 * @param jsonStr
	 */
	public void setFirstCMD(String jsonStr) {

		// Sets the string that a later displayGattServices call writes, once the connection has
		// already been reported.
		sendStr = jsonStr;
	}

	/**
	 * 发送提交指令
	 * 
	 * @param jsonStr
	 */
	public boolean sendCMD(String jsonStr) {
		// Stores the command, connects if services are not yet known, and blocks until they are;
		// the return value is always true.
		boolean ret = true;

		sendStr = jsonStr;
		Log.e(TAG, "send CMD " + mBLE.getSupportedGattServices());
		if (mBLE.getSupportedGattServices() == null) {
			mBLE.connect(bluetoothMac);
		}

		// 等待服务发现完成
		while (mBLE.getSupportedGattServices() == null) {
		}

		// displayGattServices writes sendStr only when hasNotifyConnect is already true; otherwise
		// this call just reports the connection.
		displayGattServices(mBLE.getSupportedGattServices());
		LogPrinter.print("BluetoothService sendCMD:" + jsonStr);

		return ret;
	}

	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi,
				byte[] scanRecord) {
			Log.e(TAG, "---->onLeScan find Bluetooth device:addr:"
					+ device.getAddress());
			if (bluetoothMac != null
					&& device.getAddress().equals(bluetoothMac)) {
				// Every matching advertisement posts CMD_START_CONN, so the connect runs on
				// uiHandler's thread 10 ms later.
				uiHandler.sendEmptyMessageDelayed(CMD_START_CONN, 10);
			}
		}

	};

	/**
	 * 搜索蓝牙设备
	 * 
	 * @param enable
	 */
	private void scanLeDevice(final boolean enable) {
		if (enable) {

			mScanning = true;
			adapter.startLeScan(mLeScanCallback);
			Log.i(TAG, "startLeScan");
		} else {
			mScanning = false;
			adapter.stopLeScan(mLeScanCallback);
			Log.i(TAG, "stopLeScan");
		}
	}

	private DeviceBluetoothLeClass.OnServiceDiscoverListener mOnServiceDiscover = new DeviceBluetoothLeClass.OnServiceDiscoverListener() {

		// Every discovery goes through displayGattServices: the first one reports the connection,
		// and later ones write sendStr.
		@Override
		public void onServiceDiscover(BluetoothGatt gatt) {
			// get all supported services
			displayGattServices(mBLE.getSupportedGattServices());

		}

	};

	/**
	 * Only the characteristic matching uuid is acted on: it is read 500 ms later, has
	 * notifications enabled, and then either reports the connection or receives sendStr.
	 */
	private void displayGattServices(List<BluetoothGattService> gattServices) {
		if (gattServices == null)
			return;

		// Loops through available GATT Services.
		for (BluetoothGattService gattService : gattServices) {
			int type = gattService.getType();

			// Loops through available Characteristics.
			List<BluetoothGattCharacteristic> gattCharacteristics = gattService
					.getCharacteristics();
			for (final BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
				int permission = gattCharacteristic.getPermissions();

				int property = gattCharacteristic.getProperties();

				byte[] data = gattCharacteristic.getValue();
				if (data != null && data.length > 0) {
				}

				if (gattCharacteristic.getUuid().toString().equals(uuid)) {
					Log.i(TAG, "---->match char uuid:"
							+ gattCharacteristic.getUuid());

					// 延时0.5秒读取特征值
					uiHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							mBLE.readCharacteristic(gattCharacteristic);
						}
					}, 500);

					mBLE.setCharacteristicNotification(gattCharacteristic, true);

					// Locks the manager itself, the same monitor the receive callbacks lock, so
					// chunked writes and the buffer reset don't interleave with fragment parsing.
					synchronized (this) {
						if (false == hasNotifyConnect) {
							hasNotifyConnect = true;
							bluetoothStatus = true;
							System.out.println("send bluetooth connect");
							uiHandler.sendEmptyMessageDelayed(CMD_CONNECTED,
									10);
						} else if (sendStr != null) {
							// 大于20字节要分段发送
							System.out.println(sendStr.length());
							int maxL = 20;
							// Ceiling division: a 45-character string gives 45/20 = 2 with
							// remainder 5, so loop = 3 and the chunks are [0,20), [20,40) and
							// [40,45).
							int loop = sendStr.length() / maxL;
							if (sendStr.length() % maxL > 0) {
								loop++;
							}

							for (int i = 0; i < loop; i++) {
								int startI = i * maxL;
								int endI = i * maxL + maxL;
								if (endI > sendStr.length()) {
									endI = sendStr.length();
								}
								gattCharacteristic.setValue(sendStr.substring(
										startI, endI));
								mBLE.writeCharacteristic(gattCharacteristic);
								Log.e(TAG,
										"---->BLE send date to bluetooth :"
												+ gattCharacteristic
														.getStringValue(0));
								try {
									// The same characteristic object is reused, so each setValue
									// replaces the previous chunk; the 15 ms pause separates
									// successive writes.
									Thread.sleep(15);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							// Clears the receive buffer of the active mode, so the reply is not
							// joined to leftover fragments.
							if(parseBlueFmtMethod==0){
								recvMonitorBlueMsg.clear();
							}else{
								recvOtherBlueMsg=null;
							}
							System.out.println("displayGattServices:set recvMsg null");
						}
					}
				}

				// Loops through available Descriptors.
				List<BluetoothGattDescriptor> descriptors = gattCharacteristic
						.getDescriptors();
				for (BluetoothGattDescriptor gattDescriptor : descriptors) {
					gattDescriptor.getPermissions();

					byte[] desData = gattDescriptor.getValue();
					if (desData != null && desData.length > 0) {
					}
				}
			}
		}

	}

	private DeviceBluetoothLeClass.OnConnectListener mOnConnect = new DeviceBluetoothLeClass.OnConnectListener() {

		@Override
		public void onConnect(BluetoothGatt gatt) {
		}

	};

	private DeviceBluetoothLeClass.OnDataAvailableListener mOnDataAvailable = new DeviceBluetoothLeClass.OnDataAvailableListener() {

		/***
		 * On read
		 * 
		 * @param gatt
		 * @param characteristic
		 * @param status
		 */
		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {

			// Reads are parsed only in text mode (parseBlueFmtMethod above 0), with no Base64
			// decoding and no gzip; in mode 0 read values are ignored.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				synchronized (MyBluetoothManager.this) {
					String retV = "";
					retV = new String(characteristic.getValue());
					if(parseBlueFmtMethod>0){//以XXDS开始为数据头，XXDE|为尾
		        		if (recvOtherBlueMsg == null) {
		        			recvOtherBlueMsg = retV;
						} else {
							recvOtherBlueMsg += retV;
						}
		        		try {

							int st = recvOtherBlueMsg.indexOf("XXDS");
							int end = recvOtherBlueMsg.indexOf("XXDE|");
							if (st == -1) {// 没有前导符的数据，直接丢弃
								recvOtherBlueMsg = null;// 清除
							} else {// 有前导符的数据
								// The payload starts 8 characters after XXDS; for
								// "XXDS001CabcXXDE|", st = 0, the payload is "abc", end = 11, and
								// end + 5 = 16 equals the length, so the buffer becomes null.
								end = recvOtherBlueMsg.indexOf("XXDE|", st + 8);
								if (end != -1) {

									String msgStr = recvOtherBlueMsg.substring(st + 8, end);
									System.out.println(msgStr);
									// Text after the trailer is kept as the start of the next
									// message; only one message is taken out per callback.
									if (recvOtherBlueMsg.length() > end + 5) {// 去掉上一条数据
										recvOtherBlueMsg = recvOtherBlueMsg
												.substring(end + 5);
									} else {
										recvOtherBlueMsg = null;
									}

									Message uiMsg = new Message();
									uiMsg.obj = msgStr;
									uiMsg.what = CMD_PUSH_DATA;
									uiHandler.sendMessage(uiMsg);
								} else {
									// 当前数据还没传完，等待
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
		        	}
				}
			}
		}

		// 前4字节为小端序的数据长度，返回值包含这4字节
		private int getGzipLen(){
			byte[] lenByte=new byte[4];
			lenByte[0]=gzipBlueMsg.get(3);
			lenByte[1]=gzipBlueMsg.get(2);
			lenByte[2]=gzipBlueMsg.get(1);
			lenByte[3]=gzipBlueMsg.get(0);
			// Bytes 0 to 3 are reversed into lenByte and summed high byte first; 0x10 0x01 0x00
			// 0x00 gives 272, plus 4, so 276. A top byte of 0x80 or more overflows to a negative
			// int, which the caller rejects with len < 4.
			int len=(lenByte[0]&0xFF)*256*256*256+(lenByte[1]&0xFF)*256*256+(lenByte[2]&0xFF)*256+(lenByte[3]&0xFF);
			len+=4;
			System.out.println("getGzipLen:"+len);
			return len;
		}
		
		private String gzipParse(int len){
			String ret=null;
			try {
				// Copies bytes 4 to len-1 and inflates them; any exception, such as bad gzip data,
				// leaves ret null, and the text uses the platform default charset.
				byte[] allBytes=new byte[len-4];
				for(int i=0;i<len-4;i++){
					allBytes[i]=gzipBlueMsg.get(i+4);
				}
				ByteArrayInputStream in = new ByteArrayInputStream(allBytes);
				GZIPInputStream gzip = new GZIPInputStream(in);
				byte[] buffer = new byte[256];
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				while(true) {
				    int n = gzip.read(buffer);
				    if (n < 0) {
				        break;
				    }
				    out.write(buffer, 0, n);
				}
				ret=out.toString();
				in.close();
				out.close();
				gzip.close();
			}catch(Exception e){
				e.printStackTrace();
			}
			
			return ret;
		}
		
		/***
		 * On notify ---接收
		 * 
		 * @param gatt
		 * @param characteristic
		 */
		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {

			// Locks the same monitor as displayGattServices, so the buffers below change under one
			// lock.
			synchronized (MyBluetoothManager.this) {
				String retV = new String(characteristic.getValue());
				Log.e(TAG, retV);
				if(parseBlueFmtMethod>0){//老解析方式
					if(currentGzip==true){
						byte[] blist= characteristic.getValue();
						for(int i=0;i<blist.length;i++){
	        				gzipBlueMsg.add(blist[i]);
	        			}
						// At least 4 bytes are needed before the length prefix can be read.
						if(gzipBlueMsg.size()>=4){
							int len=getGzipLen();
							Log.e(TAG,"current REC BYTE:"+gzipBlueMsg.size());
							if(len<4){
								// 长度字段无效，丢弃缓存
								gzipBlueMsg.clear();
							}else if(gzipBlueMsg.size()>=len){
								Log.e(TAG,"begin unzip:"+gzipBlueMsg.size());
								String msgStr = gzipParse(len);
								System.out.println(msgStr);
								if (msgStr != null) {
									Message uiMsg = new Message();
									uiMsg.obj = msgStr;
									uiMsg.what = CMD_PUSH_DATA;
									uiHandler.sendMessage(uiMsg);
								}
								// The frame's len bytes are removed whether or not decompression
								// succeeded; later bytes stay as the start of the next frame.
								gzipBlueMsg.subList(0, len).clear();
							}else{
								//等待读取数据
							}
						}else{
							//等待读取数据
						}
					}else{
						if (recvOtherBlueMsg == null) {
							recvOtherBlueMsg = retV;
						} else {
							recvOtherBlueMsg += retV;
						}
						try {

							int st = recvOtherBlueMsg.indexOf("XXDS");
							int end = recvOtherBlueMsg.indexOf("XXDE|");
							if (st == -1) {// 没有前导符的数据，直接丢弃
								recvOtherBlueMsg = null;// 清除
							} else {// 有前导符的数据
								end = recvOtherBlueMsg.indexOf("XXDE|", st + 8);
								if (end != -1) {
									String msgStr = recvOtherBlueMsg.substring(st + 8, end);
									// This path Base64-decodes the payload before pushing it; a
									// decoding exception is caught below.
									String decodeStr= new String(Base64.decode(msgStr, Base64.DEFAULT)); 
									System.out.println(decodeStr);
									if (recvOtherBlueMsg.length() > end + 5) {// 去掉上一条数据
										recvOtherBlueMsg = recvOtherBlueMsg
												.substring(end + 5);
									} else {
										recvOtherBlueMsg = null;
									}

									Message uiMsg = new Message();
									uiMsg.obj = decodeStr;
									uiMsg.what = CMD_PUSH_DATA;
									uiHandler.sendMessage(uiMsg);

								} else {
									// 当前数据还没传完，等待
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}else{
	        		// Every 0x7C byte ends a frame. The loop moves the bytes before it into
	        		// pushList, drops the delimiter and searches again, so several frames in one
	        		// notification are all delivered.
	        		byte[] blist= characteristic.getValue();
	        		for(int i=0;i<blist.length;i++){
	        			recvMonitorBlueMsg.add(blist[i]);
	        		}
	        		int idx=-1;
	        		for(int i=0;i<recvMonitorBlueMsg.size();i++){
	        			if(recvMonitorBlueMsg.get(i)==0x7C){
	        				idx=i;
							Log.e(TAG, "find end"+i+" "+recvMonitorBlueMsg.get(i));
	        				break;
	        			}
	        		}
	        		List<Byte> pushList=new ArrayList<Byte>();
	        		while(idx!=-1){
	        			for(int i=0;i<idx;i++){
	        				pushList.add(recvMonitorBlueMsg.get(0));
	        				recvMonitorBlueMsg.remove(0);
	        			}
	        			recvMonitorBlueMsg.remove(0);
	        			if (onListener != null) {
	        				// Called directly on the callback thread, not through uiHandler;
	        				// pushList is cleared right after, so a listener must copy it to keep
	        				// it.
	        				onListener.pushData(pushList);
						}
	        			pushList.clear();
	        			idx=-1;
		        		for(int i=0;i<recvMonitorBlueMsg.size();i++){
		        			if(recvMonitorBlueMsg.get(i)==0x7C){
		        				idx=i;
		        				break;
		        			}
		        		}
	        		}
				}
			}
		}

	};
}
