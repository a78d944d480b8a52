// Stand-in for the C208 oximeter SDK's invoker (com.belsavex.c208blelibrary, vendor library): a plain BLE device link; it finds an oximeter whose name holds "C208", connects, turns on notifications of its notifying characteristic and reads each notified value as [SpO2, pulse] bytes. Callbacks on the main thread.
package com.belsavex.c208blelibrary.cmd.invoker;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.belsavex.c208blelibrary.Device.C208Device;
import com.belsavex.c208blelibrary.cmd.listener.C208BindDeviceListener;
import com.belsavex.c208blelibrary.cmd.listener.C208ConnectDeviceListener;
import com.belsavex.c208blelibrary.cmd.listener.C208DisconnectCommandListener;

import java.util.UUID;

public class C208Invoker {
	public static final int STATE_DISCONNECTED = 0;
	public static final int STATE_SCANNING = 1;
	public static final int STATE_CONNECTING = 2;
	public static final int STATE_CONNECTED = 3;
	public static final String DEVICE_NAME = "C208";
	private static final int SCAN_TIME = 10000;
	private static final int CONNECT_TIME = 10000;
	private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private int state = STATE_DISCONNECTED;
	private BluetoothGatt gatt = null;
	private C208Device device = null;
	private Listener listener = null;
	private C208DisconnectCommandListener disconnectListener = null;

	/** What bind and connect have in common. */
	private interface Listener {
		void onData(int spo, int pr);

		void onState(int oldState, int newState);

		void onConnected(C208Device device);

		void onFail(String message);
	}

	public C208Invoker(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	private BluetoothAdapter getAdapter() {
		BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		return manager == null ? null : manager.getAdapter();
	}

	/**
	 * Searches the oximeter, connects to it and reports its readings; the found device is handed
	 * to onBindDeviceSuccess.
	 */
	public void bindDevice(final C208BindDeviceListener l) {
		listener = new Listener() {
			@Override
			public void onData(int spo, int pr) {
				l.onDataResponse(spo, pr);
			}

			@Override
			public void onState(int oldState, int newState) {
				l.onStateChanged(oldState, newState);
			}

			@Override
			public void onConnected(C208Device d) {
				l.onBindDeviceSuccess(d);
			}

			@Override
			public void onFail(String message) {
				l.onError(message);
				l.onBindDeviceFail(message);
			}
		};
		BluetoothAdapter adapter = getAdapter();
		if (adapter == null || !adapter.isEnabled()) {
			fail("蓝牙未打开");
			return;
		}
		closeGatt();
		setState(STATE_SCANNING);
		adapter.startLeScan(scanCallback);
		mainHandler.postDelayed(scanTimeout, SCAN_TIME);
	}

	/**
	 * Connects to the device's MAC address and reports its readings.
	 */
	public void connectDevice(C208Device d, final C208ConnectDeviceListener l) {
		listener = new Listener() {
			@Override
			public void onData(int spo, int pr) {
				l.onDataResponse(spo, pr);
			}

			@Override
			public void onState(int oldState, int newState) {
				l.onStateChanged(oldState, newState);
			}

			@Override
			public void onConnected(C208Device d) {
				l.onConnectedDeviceSuccess();
			}

			@Override
			public void onFail(String message) {
				l.onError(message);
				l.onConnectedDeviceFail(message);
			}
		};
		BluetoothAdapter adapter = getAdapter();
		if (adapter == null || !adapter.isEnabled()) {
			fail("蓝牙未打开");
			return;
		}
		if (d == null || !BluetoothAdapter.checkBluetoothAddress(d.getDeviceMacAddress())) {
			fail("设备地址错误");
			return;
		}
		closeGatt();
		connect(adapter.getRemoteDevice(d.getDeviceMacAddress()));
	}

	public void disconnectDevice(C208DisconnectCommandListener l) {
		stopScan();
		mainHandler.removeCallbacks(connectTimeout);
		listener = null;
		if (gatt == null) {
			setStateTo(l, STATE_DISCONNECTED);
			l.onDisconnected();
			return;
		}
		disconnectListener = l;
		gatt.disconnect();
	}

	private final BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice found, int rssi, byte[] scanRecord) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					String name = found.getName();
					if (state != STATE_SCANNING || name == null || !name.contains(DEVICE_NAME)) {
						return;
					}
					stopScan();
					connect(found);
				}
			});
		}
	};

	private final Runnable scanTimeout = new Runnable() {
		@Override
		public void run() {
			stopScan();
			fail("未搜索到血氧仪");
		}
	};

	private final Runnable connectTimeout = new Runnable() {
		@Override
		public void run() {
			closeGatt();
			fail("连接血氧仪超时");
		}
	};

	private void stopScan() {
		mainHandler.removeCallbacks(scanTimeout);
		BluetoothAdapter adapter = getAdapter();
		if (adapter != null) {
			adapter.stopLeScan(scanCallback);
		}
	}

	private void connect(BluetoothDevice found) {
		device = new C208Device();
		device.setDeviceMacAddress(found.getAddress());
		device.setDeviceName(found.getName() == null ? "" : found.getName());
		setState(STATE_CONNECTING);
		gatt = found.connectGatt(context, false, gattCallback);
		mainHandler.postDelayed(connectTimeout, CONNECT_TIME);
	}

	private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(final BluetoothGatt g, int status, final int newState) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (newState == BluetoothProfile.STATE_CONNECTED) {
						g.discoverServices();
					} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
						boolean wasConnecting = state == STATE_CONNECTING && listener != null;
						C208DisconnectCommandListener l = disconnectListener;
						disconnectListener = null;
						mainHandler.removeCallbacks(connectTimeout);
						if (g == gatt) {
							closeGatt();
						}
						if (l != null) {
							setStateTo(l, STATE_DISCONNECTED);
							l.onDisconnected();
						} else if (wasConnecting) {
							fail("连接血氧仪失败");
						} else {
							setState(STATE_DISCONNECTED);
						}
					}
				}
			});
		}

		@Override
		public void onServicesDiscovered(final BluetoothGatt g, final int status) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					BluetoothGattCharacteristic ch = status == BluetoothGatt.GATT_SUCCESS ? findNotify(g) : null;
					if (ch == null) {
						closeGatt();
						fail("未找到血氧数据通道");
						return;
					}
					mainHandler.removeCallbacks(connectTimeout);
					g.setCharacteristicNotification(ch, true);
					BluetoothGattDescriptor descriptor = ch.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
					if (descriptor != null) {
						descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
						g.writeDescriptor(descriptor);
					}
					setState(STATE_CONNECTED);
					if (listener != null) {
						listener.onConnected(device);
					}
				}
			});
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch) {
			final byte[] value = ch.getValue() == null ? new byte[0] : ch.getValue().clone();
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (value.length >= 2 && listener != null) {
						listener.onData(value[0] & 0xFF, value[1] & 0xFF);
					}
				}
			});
		}
	};

	private BluetoothGattCharacteristic findNotify(BluetoothGatt g) {
		for (BluetoothGattService service : g.getServices()) {
			for (BluetoothGattCharacteristic ch : service.getCharacteristics()) {
				if ((ch.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
					return ch;
				}
			}
		}
		return null;
	}

	private void closeGatt() {
		if (gatt != null) {
			gatt.close();
			gatt = null;
		}
	}

	private void fail(String message) {
		Listener l = listener;
		setState(STATE_DISCONNECTED);
		listener = null;
		if (l != null) {
			l.onFail(message);
		}
	}

	private void setState(int newState) {
		int old = state;
		state = newState;
		if (old != newState && listener != null) {
			listener.onState(old, newState);
		}
	}

	private void setStateTo(C208DisconnectCommandListener l, int newState) {
		int old = state;
		state = newState;
		if (old != newState) {
			l.onStateChanged(old, newState);
		}
	}
}
