/*
 * Keeps one Bluetooth LE link to a device picked by MAC address, sends it text commands and passes
 * the framed replies to a listener. isSupportBluetooth must run first, because it sets up the
 * adapter and the DeviceBluetoothLeClass helper and registers the callbacks. connectBluetooth
 * starts a scan, and a matching scan result posts CMD_START_CONN to uiHandler, which stops the
 * scan and connects. Service discovery and sendCMD both go through displayGattServices. On the
 * 0000ffe1 characteristic it reports the connection the first time and writes sendStr on later
 * calls. Read and write callbacks collect bytes in recvOtherBlueMsg and push each XXDS…XXDE| frame
 * to the listener through uiHandler.
 */
package com.ralvaria.xinxiao.device;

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

import com.ralvaria.xinxiao.util.LogPrinter;

import java.util.List;

public class DeviceBluethoothManager  {
	
	private static final String TAG = "BluetoothService ";
	/**
	 * Created once by getInstance and kept with the context from that first call; contexts passed
	 * in later are ignored.
	 */
	private static DeviceBluethoothManager instance = null;
	private Context context = null;
	private BluetoothManager bluetoothManager = null;
	private BluetoothAdapter adapter = null;
	private DeviceBluetoothLeClass mBLE = null;
	/**
	 * Command text written on the next matched characteristic after the connection has been
	 * reported; setFirstCMD and sendCMD replace it.
	 */
	private String sendStr = "XXDS001CeyJjbWQiOiJyZXFzdGF0dXMifQ==XXDE|";
	private boolean bluetoothStatus = false;
	private boolean mScanning = false;
	private String bluetoothMac = null;
	/**
	 * Makes the first match of the target characteristic report CMD_CONNECTED once and skip
	 * writing; closeBluetooth resets it.
	 */
	private boolean hasNotifyConnect = false;
	private int parseBlueFmtMethod = 0; // 0 monitor format, otherwise other format
	/**
	 * Receive buffers; recvOtherBlueMsg holds partial frames between callbacks and is null when
	 * empty.
	 */
	private String recvMonitorBlueMsg = null;
	private String recvOtherBlueMsg = null;
	/**
	 * what codes handled by uiHandler.
	 */
	private final int CMD_PUSH_DATA = 1;
	private final int CMD_CONNECTED = 2;
	private final int CMD_DISCONNECTED = 3;
	private final int CMD_START_CONN = 4;

	private DeviceBluethoothManager(Context context) {
		this.context = context;
		this.hasNotifyConnect = false;
		
	}
	
	public void addBluetoothListener(BluetoothListener l) {
		if(l != null)
			this.onListener  = l;
	}
	
	public void setParseMethod(int method) {
		this.parseBlueFmtMethod = method;
	}
	
	/**
	 * Synchronized so concurrent first calls build one instance.
	 */
	public static synchronized  DeviceBluethoothManager getInstance(Context context) {
		if (instance == null) {
			instance = new DeviceBluethoothManager(context);
		}

		return instance;
	}
	
	
	
	/**
	 * Blocks the calling thread for two seconds before enabling the adapter. Returns false when
	 * there is no adapter or the helper fails to initialize, and the data, connect and discovery
	 * listeners are registered only on success.
	 */
	public boolean isSupportBluetooth() {
		boolean ret = true;
		bluetoothManager = (BluetoothManager) context
				.getSystemService(Context.BLUETOOTH_SERVICE);
		adapter = bluetoothManager.getAdapter();

		if (adapter == null) {
			ret = false;
		} else {
			if(!adapter.isEnabled())
				adapter.disable();
			try {
				Thread.sleep(2000);
			} catch(Exception e) {
				e.printStackTrace();
			}
			adapter.enable();
			
			mBLE = new DeviceBluetoothLeClass(context);
			if (!mBLE.initialize(bluetoothMac)) {
				Log.e(TAG, "Unable to initialize Bluetooth");
				ret = false;
			} else {
				mBLE.setOnServiceDiscoverListener(mOnServiceDiscover);
				mBLE.setOnConnectListener(mOnConnect);
				mBLE.setOnDataAvailableListener(mOnDataAvailable);
			}
		}

		return ret;
	}

	
	/**
	 * Only stores the address and scans; the connect itself happens when mLeScanCallback sees this
	 * exact address.
	 */
	public void connectBluetooth(final String mac) {
		this.bluetoothMac = mac;
		scanLeDevice(true);
	}
	
	/**
	 * Any exception, such as one raised when isSupportBluetooth never ran, is logged and
	 * swallowed.
	 */
	public void closeBluetooth()
	{
		Log.e(TAG, "closeBluetooth");
		try{
		scanLeDevice(false);
		this.bluetoothStatus = false;
		this.hasNotifyConnect = false;
		mBLE.close();
		} catch(Exception e) {
			LogPrinter.print("BluetoothService closeBluetooth exception:", e);
		}
	}
	
	public boolean isConnectedBluetooth()
	{
		return bluetoothStatus;
	}
	
	public void setFirstCMD(String json) {
		this.sendStr = json;
	}
	/**
	 * Reruns displayGattServices, which writes sendStr only once hasNotifyConnect is already true;
	 * the result is always true.
	 */
	public boolean sendCMD(String json) {
		this.sendStr = json;
		displayGattServices(mBLE.getSupportedGattServices());
		LogPrinter.print("BluetoothService devbluemanager sendCMD:" + json);
		return true;
	}
	
	private static final String uuid = "0000ffe1-0000-1000-8000-00805f9b34fb";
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
	
	/**
	 * Built with no Looper argument, so messages run on the looper of the thread that created the
	 * manager; listener calls are skipped while onListener is null.
	 */
	@SuppressLint("HandlerLeak")
	public final Handler uiHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case CMD_PUSH_DATA:
				if(DeviceBluethoothManager.this.onListener != null) {
					DeviceBluethoothManager.this.onListener.pushData(msg.obj.toString());
				}
				break;
			case  CMD_CONNECTED:
				if(DeviceBluethoothManager.this.onListener != null) {
					DeviceBluethoothManager.this.onListener.hasConnected();
				}
				break;
			case CMD_DISCONNECTED:
				if(DeviceBluethoothManager.this.onListener != null) {
					DeviceBluethoothManager.this.onListener.hasDisConnected();
				}
				break;
			case CMD_START_CONN:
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

	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi,
				final byte[] scanRecord) {
			Log.e(TAG, "---->onLeScan find Bluetooth device:addr:"
					+ device.getAddress());
			// Plain case-sensitive string match against the stored MAC.
			if (bluetoothMac != null && device.getAddress().equals(bluetoothMac)) {
				uiHandler.sendEmptyMessageDelayed(CMD_START_CONN, 10);
			}
		}
	};
	DeviceBluetoothLeClass.OnServiceDiscoverListener mOnServiceDiscover = new DeviceBluetoothLeClass.OnServiceDiscoverListener() {

		@Override
		public void onServiceDiscover(BluetoothGatt gatt) {
			displayGattServices(mBLE.getSupportedGattServices());
		}
	};

	DeviceBluetoothLeClass.OnConnectListener mOnConnect = new DeviceBluetoothLeClass.OnConnectListener() {

		@Override
		public void onConnect(BluetoothGatt gatt) {

		}
	};

	DeviceBluetoothLeClass.OnDataAvailableListener mOnDataAvailable = new DeviceBluetoothLeClass.OnDataAvailableListener() {

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			// Bytes are buffered and parsed only when parseBlueFmtMethod is above 0; unlike the
			// write path, the frame payload is pushed without Base64 decoding.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				synchronized (DeviceBluethoothManager.this) {
					String retV = new String(characteristic.getValue());
					if (parseBlueFmtMethod > 0) {
						if(recvOtherBlueMsg == null) {
							recvOtherBlueMsg = retV;
						} else {
							recvOtherBlueMsg += retV;
						}
						
						// decode xinxiao format class bluetooth start
						try{
						// The payload starts 8 characters after XXDS, which skips the marker and
						// the next 4 characters. Example: for "XXDS001CabcXXDE|", start is 0, end
						// is 11 and the payload is "abc".
						int start = recvOtherBlueMsg.indexOf("XXDS");
						int end = recvOtherBlueMsg.indexOf("XXDE|", start + 8);
	
						if(start != -1) {
							if(end != -1) {
								String msgStr = recvOtherBlueMsg.substring(start + 8, end);
								System.out.println(msgStr);
								// Keeps the text after the 5-character XXDE| marker. In the
								// example the length is 16, which is not above 16, so the buffer
								// becomes null.
								if(recvOtherBlueMsg.length() > end + 5)
									recvOtherBlueMsg = recvOtherBlueMsg.substring(end + 5);
								else
									recvOtherBlueMsg = null;
									Message msg = new Message();
								msg.obj = msgStr;
								msg.what = CMD_PUSH_DATA;
								uiHandler.sendMessage(msg);
							} 
						} else {
							// With no XXDS marker, the whole buffer is dropped.
							recvOtherBlueMsg = null;
						}
						// decode xinxiao format class bluetooth end
						} catch(Exception e) {
							e.printStackTrace();
						}
						
	
					}
				}
			}
		}

		// Same framing as the read path, but the payload is Base64-decoded before it is pushed.
		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			synchronized (DeviceBluethoothManager.this) {
				String retV = new String(characteristic.getValue());
				Log.e(TAG, retV);
				
				if (parseBlueFmtMethod > 0) {
					if(recvOtherBlueMsg == null) {
						recvOtherBlueMsg = retV;
					} else {
						recvOtherBlueMsg += retV;
					}
					
					// decode xinxiao format class bluetooth start
					try{
					int start = recvOtherBlueMsg.indexOf("XXDS");
					int end = recvOtherBlueMsg.indexOf("XXDE|", start + 8);

					if(start != -1) {
						if(end != -1) {
							String msgStr = recvOtherBlueMsg.substring(start + 8, end);
							String decodeStr = new String(Base64.decode(msgStr, Base64.DEFAULT));
							System.out.println(decodeStr);
							if(recvOtherBlueMsg.length() > end + 5)
								recvOtherBlueMsg = recvOtherBlueMsg.substring(end + 5);
							else
								recvOtherBlueMsg = null;
								Message msg = new Message();
							msg.obj = decodeStr;
							msg.what = CMD_PUSH_DATA;
							uiHandler.sendMessage(msg);
						} 
					} else {
						recvOtherBlueMsg = null;
					}
					// decode xinxiao format class bluetooth end
					} catch(Exception e) {
						e.printStackTrace();
					}
					

				}
			}

		}
		
	};



		
	
	/**
	 * Walks every service and characteristic, and acts only on the one whose UUID equals uuid.
	 */
	private void displayGattServices(List<BluetoothGattService> gattServices) {
		if (gattServices == null) return;
		for (BluetoothGattService gattService : gattServices) {
			gattService.getType();

			// 获得特征集合
			List<BluetoothGattCharacteristic> gattCharacteristics = gattService
					.getCharacteristics();

			// 遍历每个特征
			for (final BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
				// 权限 可读，可写，可读写，可通知
				int permission = gattCharacteristic.getPermissions();

				// 蓝牙属性-是否可读、可写
				int property = gattCharacteristic.getProperties();

				
				byte[] data = gattCharacteristic.getValue();
				if (null != data && data.length > 0) {
					final int length = data.length;
				}

				// Schedules a read 500 ms later and enables notifications, then either reports the
				// connection or sends the command.
				if (gattCharacteristic.getUuid().toString().equals(uuid)) {
					Log.i(TAG,
							"---->match char uuid:" + gattCharacteristic.getUuid());
					// 读取特征，并注册特征的通知
					uiHandler.postDelayed(new Runnable(){

						@Override
						public void run() {
							mBLE.readCharacteristic(gattCharacteristic);
						}
						
					}, 500);
					
					mBLE.setCharacteristicNotification(gattCharacteristic, true);
					// Locks the manager, the same lock the data callbacks use, so buffer resets do
					// not interleave with parsing.
					synchronized (this) {
						if(hasNotifyConnect == false) {
							hasNotifyConnect = true;
							bluetoothStatus = true;
							System.out.println("send bluetooth connect");
							uiHandler.sendEmptyMessageDelayed(CMD_CONNECTED, 10);
						} else {
							if(sendStr != null) {
								System.out.println(sendStr.length());
								// Splits the command into 20-character writes. For a 45-character
								// string, loop is 2 + 1 = 3, giving slices [0,20), [20,40) and
								// [40,45).
								int maxL = 20;
								int loop = sendStr.length() / maxL;
								if(sendStr.length() % maxL > 0)
									loop++;
								
								for(int i = 0; i < loop; i++) {
									int startI = i * maxL;
									int endI = (i * maxL) + maxL;
									if(endI > sendStr.length())
										endI = sendStr.length();
								gattCharacteristic.setValue(sendStr.substring(startI, endI));
								mBLE.writeCharacteristic(gattCharacteristic);
								Log.e(TAG, "---->BLE send date to bluetooth :" + gattCharacteristic.getStringValue(0));
								}
								// Clears the buffer for the active format so the reply is parsed
								// from a fresh start.
								if(parseBlueFmtMethod == 0) {
									recvMonitorBlueMsg = null;
								} else {
									recvOtherBlueMsg = null;
								}
								System.out.println("displayGattServices:set recvMsg null");
							}
						}
					}
					
					
					
				}

				// 描述集合
				List<BluetoothGattDescriptor> gattDescriptors = gattCharacteristic
						.getDescriptors();

				// 遍历每个描述
				for (BluetoothGattDescriptor gattDescriptor : gattDescriptors) {
					permission = gattDescriptor.getPermissions();

					byte[] desData = gattDescriptor.getValue();
					if (null != desData && desData.length > 0) {
						final int length = desData.length;
					}
				}
			}
		}
	}
	
	public interface BluetoothListener {
		public void pushData(String data);
		public void hasConnected();
		public void hasDisConnected();
	}
	
	public BluetoothListener onListener = null;

}
