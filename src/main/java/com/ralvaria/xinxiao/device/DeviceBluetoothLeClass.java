/*
 * Keeps one GATT link to a box and runs its operations one at a time. connect() opens the link
 * through mGattCallback; once connected, the callback starts service discovery, and the discover
 * listener then decides what to read, write or subscribe to. readCharacteristic,
 * writeCharacteristic and the descriptor half of setCharacteristicNotification only queue a
 * GattOp; runNextOp starts one, and the matching GATT callback or a 2-second timeout ends it and
 * starts the next. The queue, opBusy and currentOp are shared by callers, the GATT callbacks and
 * the main-looper timeout, so they change only under the opQueue lock. A disconnect, a new connect
 * or close() empties the queue.
 */
package com.ralvaria.xinxiao.device;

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

import com.ralvaria.xinxiao.util.LogPrinter;

import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

/**
 * BluetoothGatt wrapper of the box link: connects to a MAC, discovers its services, and runs reads,
 * writes and notification set-ups one at a time (GATT allows one operation in flight).
 * Notifications from the box reach OnDataAvailableListener.onCharacteristicWrite.
 */
public class DeviceBluetoothLeClass {
	/**
	 * The standard Client Characteristic Configuration descriptor; writing it is what asks the box
	 * to send notifications, not the local setCharacteristicNotification call alone.
	 */
	private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	/**
	 * Milliseconds an operation may stay in flight before opTimeout gives up on it and moves the
	 * queue on.
	 */
	private static final int OP_TIMEOUT = 2000;

	private Context mContext;
	private BluetoothManager mBluetoothManager = null;
	private BluetoothAdapter mBluetoothAdapter = null;
	private String mBluetoothDeviceAddress = null;
	private BluetoothGatt mBluetoothGatt = null;

	private OnConnectListener mOnConnectListener = null;
	private OnDisconnectListener mOnDisconnectListener = null;
	private OnServiceDiscoverListener mOnServiceDiscoverListener = null;
	private OnDataAvailableListener mOnDataAvailableListener = null;

	/**
	 * Pending operations in FIFO order; its monitor also guards opBusy and currentOp.
	 */
	private final LinkedList<GattOp> opQueue = new LinkedList<GattOp>();
	/**
	 * True from the moment runNextOp starts an operation until its callback, the timeout or
	 * clearOps ends it; while true, addOp only queues.
	 */
	private boolean opBusy = false;
	/**
	 * The operation in flight; opDone(Object) compares its target by identity, so a callback for
	 * another characteristic or descriptor does not end it.
	 */
	private GattOp currentOp = null;
	/**
	 * Bound to the main looper, so the timeout runs on the main thread whatever thread queued the
	 * operation.
	 */
	private final Handler timeoutHandler = new Handler(Looper.getMainLooper());

	public interface OnConnectListener {
		public void onConnect(BluetoothGatt gatt);
	}

	public interface OnDisconnectListener {
		public void onDisconnect(BluetoothGatt gatt);
	}

	public interface OnServiceDiscoverListener {
		public void onServiceDiscover(BluetoothGatt gatt);
	}

	public interface OnDataAvailableListener {
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);

		/** A notification from the device. */
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);
	}

	public DeviceBluetoothLeClass(Context c) {
		mContext = c;
	}

	public void setOnConnectListener(OnConnectListener l) {
		mOnConnectListener = l;
	}

	public void setOnDisconnectListener(OnDisconnectListener l) {
		mOnDisconnectListener = l;
	}

	public void setOnServiceDiscoverListener(OnServiceDiscoverListener l) {
		mOnServiceDiscoverListener = l;
	}

	public void setOnDataAvailableListener(OnDataAvailableListener l) {
		mOnDataAvailableListener = l;
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				LogPrinter.print("DeviceBluetoothLeClass connected to GATT server");
				if (mOnConnectListener != null) {
					mOnConnectListener.onConnect(gatt);
				}
				boolean ok = gatt.discoverServices();
				LogPrinter.print("DeviceBluetoothLeClass start service discovery:" + ok);
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				LogPrinter.print("DeviceBluetoothLeClass disconnected from GATT server");
				// Queued operations are dropped here so none of them is started against the
				// dropped link.
				clearOps();
				if (mOnDisconnectListener != null) {
					mOnDisconnectListener.onDisconnect(gatt);
				}
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			// Only a successful discovery reaches the listener; on failure the status is only
			// logged and nothing retries.
			if (status == BluetoothGatt.GATT_SUCCESS && mOnServiceDiscoverListener != null) {
				mOnServiceDiscoverListener.onServiceDiscover(gatt);
			} else {
				LogPrinter.print("DeviceBluetoothLeClass onServicesDiscovered received: " + status);
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			if (mOnDataAvailableListener != null) {
				mOnDataAvailableListener.onCharacteristicRead(gatt, characteristic, status);
			}
			// The listener sees the read value before the next queued operation is started.
			opDone(characteristic);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			// The write status is not passed on; this callback only frees the queue for the next
			// operation.
			opDone(characteristic);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			// Ends the queued CCCD write made by setCharacteristicNotification.
			opDone(descriptor);
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			if (mOnDataAvailableListener != null) {
				mOnDataAvailableListener.onCharacteristicWrite(gatt, characteristic);
			}
		}
	};

	/**
	 * Gets the phone's Bluetooth adapter; false when there is none. mac (may be null) is connected later by connect().
	 */
	public boolean initialize(String mac) {
		if (mBluetoothManager == null) {
			mBluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
			if (mBluetoothManager == null) {
				LogPrinter.print("DeviceBluetoothLeClass unable to initialize BluetoothManager.");
				return false;
			}
		}
		// The adapter is fetched again on every call, while the manager is kept after the first
		// success.
		mBluetoothAdapter = mBluetoothManager.getAdapter();
		if (mBluetoothAdapter == null) {
			LogPrinter.print("DeviceBluetoothLeClass unable to obtain a BluetoothAdapter.");
			return false;
		}
		return true;
	}

	/**
	 * Connects to the GATT server of the device; an existing link to the same address is reused.
	 */
	public boolean connect(final String address) {
		if (mBluetoothAdapter == null || address == null) {
			LogPrinter.print("DeviceBluetoothLeClass not initialized or unspecified address.");
			return false;
		}
		// Same box and a GATT object still held: reconnect it instead of opening a second link.
		if (address.equals(mBluetoothDeviceAddress) && mBluetoothGatt != null) {
			return mBluetoothGatt.connect();
		}
		final BluetoothDevice device;
		try {
			device = mBluetoothAdapter.getRemoteDevice(address);
		} catch (IllegalArgumentException ex) {
			LogPrinter.print("DeviceBluetoothLeClass bad address " + address, ex);
			return false;
		}
		// A link to another address is closed first and its queue emptied, so operations meant for
		// the old box never run on the new one.
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
		clearOps();
		// autoConnect false makes a direct attempt; the outcome arrives later in
		// onConnectionStateChange, so true here only means the attempt started.
		mBluetoothGatt = device.connectGatt(mContext, false, mGattCallback);
		mBluetoothDeviceAddress = address;
		return mBluetoothGatt != null;
	}

	public void disconnect() {
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			return;
		}
		// Only asks for the disconnect; the GATT object stays for a later connect() and is
		// released only by close().
		mBluetoothGatt.disconnect();
	}

	public void close() {
		clearOps();
		if (mBluetoothGatt == null) {
			return;
		}
		mBluetoothGatt.close();
		mBluetoothGatt = null;
	}

	/**
	 * The discovered services, or null while there is no GATT link.
	 */
	public List<BluetoothGattService> getSupportedGattServices() {
		if (mBluetoothGatt == null) {
			return null;
		}
		return mBluetoothGatt.getServices();
	}

	/**
	 * Only queued; the value reaches OnDataAvailableListener.onCharacteristicRead when the read
	 * completes.
	 */
	public void readCharacteristic(final BluetoothGattCharacteristic characteristic) {
		addOp(new GattOp(characteristic) {
			@Override
			boolean run(BluetoothGatt gatt) {
				return gatt.readCharacteristic(characteristic);
			}
		});
	}

	/**
	 * Writes the value the characteristic holds now (kept, so later setValue calls don't change it).
	 */
	public void writeCharacteristic(final BluetoothGattCharacteristic characteristic) {
		// Example: writing {1} and then {2} through the same characteristic queues two ops; each
		// run sets its own copy just before writing, so the box gets {1} and then {2}. A null
		// value is sent as an empty array.
		final byte[] value = characteristic.getValue() == null ? new byte[0] : characteristic.getValue().clone();
		addOp(new GattOp(characteristic) {
			@Override
			boolean run(BluetoothGatt gatt) {
				characteristic.setValue(value);
				return gatt.writeCharacteristic(characteristic);
			}
		});
	}

	/**
	 * Turns notifications of the characteristic on or off, on the phone and in its CCCD.
	 */
	public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			return;
		}
		try {
			// The local switch is set at once, outside the queue; if it throws, the failure is
			// logged and the CCCD write below is still queued.
			mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
		} catch (Exception ex) {
			LogPrinter.print("DeviceBluetoothLeClass setCharacteristicNotification exception:", ex);
		}
		final BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
		// Without a CCCD, only the local switch changes and nothing is queued.
		if (descriptor == null) {
			return;
		}
		final byte[] value = enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
				: BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE;
		addOp(new GattOp(descriptor) {
			@Override
			boolean run(BluetoothGatt gatt) {
				descriptor.setValue(value);
				return gatt.writeDescriptor(descriptor);
			}
		});
	}

	/*********************** one GATT operation at a time ***********************/

	private abstract static class GattOp {
		final Object target;

		GattOp(Object target) {
			this.target = target;
		}

		abstract boolean run(BluetoothGatt gatt);
	}

	private final Runnable opTimeout = new Runnable() {
		@Override
		public void run() {
			LogPrinter.print("DeviceBluetoothLeClass GATT operation timed out");
			opDone();
		}
	};

	/**
	 * With no GATT object the op is dropped. Otherwise it is queued, and started at once only when
	 * nothing is in flight; runNextOp is called after the lock is released.
	 */
	private void addOp(GattOp op) {
		synchronized (opQueue) {
			if (mBluetoothGatt == null) {
				return;
			}
			opQueue.add(op);
			if (opBusy) {
				return;
			}
		}
		runNextOp();
	}

	/**
	 * Timeout path: ends whatever is in flight without checking its target, then starts the next
	 * op.
	 */
	private void opDone() {
		timeoutHandler.removeCallbacks(opTimeout);
		synchronized (opQueue) {
			opBusy = false;
		}
		runNextOp();
	}

	/**
	 * Callback path: ignored unless an op is in flight and its target is the very object the
	 * callback names.
	 */
	private void opDone(Object target) {
		synchronized (opQueue) {
			if (!opBusy || currentOp == null || currentOp.target != target) {
				return;
			}
			opBusy = false;
		}
		// The timeout is removed only when this callback really ended the op.
		timeoutHandler.removeCallbacks(opTimeout);
		runNextOp();
	}

	/**
	 * Loops so that an op whose GATT call returns false or throws is skipped and the next one is
	 * tried, instead of waiting OP_TIMEOUT for a callback.
	 */
	private void runNextOp() {
		while (true) {
			GattOp op;
			BluetoothGatt gatt;
			synchronized (opQueue) {
				if (opBusy) {
					return;
				}
				op = opQueue.poll();
				gatt = mBluetoothGatt;
				if (op == null || gatt == null) {
					return;
				}
				opBusy = true;
				currentOp = op;
			}
			boolean started = false;
			try {
				// Posted before the GATT call, so a callback that arrives before postDelayed would
				// have returned still finds a timeout to remove.
				timeoutHandler.postDelayed(opTimeout, OP_TIMEOUT);
				started = op.run(gatt);
			} catch (Exception ex) {
				LogPrinter.print("DeviceBluetoothLeClass GATT operation exception:", ex);
			}
			if (started) {
				return;
			}
			// The op did not start: cancel its timeout, free the queue and loop to the next op.
			timeoutHandler.removeCallbacks(opTimeout);
			synchronized (opQueue) {
				opBusy = false;
			}
		}
	}

	/**
	 * Used on disconnect, connect and close; resetting opBusy lets the next addOp start at once.
	 */
	private void clearOps() {
		timeoutHandler.removeCallbacks(opTimeout);
		synchronized (opQueue) {
			opQueue.clear();
			opBusy = false;
		}
	}
}
