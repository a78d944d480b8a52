// Stand-in for BluetoothKit's BluetoothClient (Android-BluetoothKit): BLE search, connect, notify and write over android.bluetooth, callbacks on the main thread.
package com.inuker.bluetooth.library;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.listener.BluetoothStateListener;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Keeps one Connection per MAC address and drives it through connect, service discovery and their
 * retries, with main-thread Handler timeouts; the BleConnectResponse gets 0 and the profile, or
 * -1. Writes and notification set-ups are queued per connection, and a new one starts only when no
 * other is running. Each ends on its GATT callback or after 5000 ms. Closing a link fails the
 * running and queued ones with -1. A search keeps one SearchResponse and a set of seen addresses,
 * and ends by a delayed runnable or by stopSearch. Status listeners are kept per MAC: they get
 * 0x10 after discovery, and 0x20 when a ready link drops or is disconnected.
 */
public class BluetoothClient {
	private static final String TAG = "BluetoothClient";
	public static final int STATUS_CONNECTED = 0x10;
	public static final int STATUS_DISCONNECTED = 0x20;
	public static final int REQUEST_SUCCESS = 0;
	public static final int REQUEST_FAILED = -1;
	private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	private static final int OP_TIMEOUT = 5000;

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final Map<String, List<BleConnectStatusListener>> statusListeners = new HashMap<String, List<BleConnectStatusListener>>();
	private final List<BluetoothStateListener> stateListeners = new ArrayList<BluetoothStateListener>();
	private BroadcastReceiver stateReceiver = null;
	private final Map<String, Connection> connections = new HashMap<String, Connection>();

	private SearchResponse searchResponse = null;
	private final Set<String> searchFound = new HashSet<String>();
	private final Runnable searchEnd = new Runnable() {
		@Override
		public void run() {
			SearchResponse response = searchResponse;
			stopLeScan();
			if (response != null) {
				response.onSearchStopped();
			}
		}
	};
	private final BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					SearchResponse response = searchResponse;
					if (response == null || device == null || !searchFound.add(device.getAddress())) {
						return;
					}
					response.onDeviceFounded(new SearchResult(device, rssi, scanRecord));
				}
			});
		}
	};

	public BluetoothClient(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	private BluetoothAdapter getAdapter() {
		BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		return manager == null ? null : manager.getAdapter();
	}

	/************************************ search ************************************/

	/**
	 * Searches BLE devices for the request's time; each device is reported once.
	 */
	public void search(SearchRequest request, final SearchResponse response) {
		stopLeScan();
		final BluetoothAdapter adapter = getAdapter();
		searchFound.clear();
		if (adapter == null || !adapter.isEnabled()) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					response.onSearchStarted();
					response.onSearchStopped();
				}
			});
			return;
		}
		searchResponse = response;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				response.onSearchStarted();
			}
		});
		adapter.startLeScan(scanCallback);
		mainHandler.postDelayed(searchEnd, request.getBleDuration());
	}

	public void stopSearch() {
		SearchResponse response = searchResponse;
		stopLeScan();
		if (response != null) {
			response.onSearchCanceled();
		}
	}

	private void stopLeScan() {
		mainHandler.removeCallbacks(searchEnd);
		if (searchResponse == null) {
			return;
		}
		searchResponse = null;
		BluetoothAdapter adapter = getAdapter();
		if (adapter != null) {
			adapter.stopLeScan(scanCallback);
		}
	}

	/************************************ listeners ************************************/

	public void registerConnectStatusListener(String mac, BleConnectStatusListener listener) {
		List<BleConnectStatusListener> list = statusListeners.get(mac);
		if (list == null) {
			list = new ArrayList<BleConnectStatusListener>();
			statusListeners.put(mac, list);
		}
		if (!list.contains(listener)) {
			list.add(listener);
		}
	}

	public void unregisterConnectStatusListener(String mac, BleConnectStatusListener listener) {
		List<BleConnectStatusListener> list = statusListeners.get(mac);
		if (list != null) {
			list.remove(listener);
		}
	}

	private void notifyStatus(String mac, int status) {
		List<BleConnectStatusListener> list = statusListeners.get(mac);
		if (list == null) {
			return;
		}
		for (BleConnectStatusListener listener : new ArrayList<BleConnectStatusListener>(list)) {
			listener.onConnectStatusChanged(mac, status);
		}
	}

	public void registerBluetoothStateListener(BluetoothStateListener listener) {
		if (!stateListeners.contains(listener)) {
			stateListeners.add(listener);
		}
		if (stateReceiver == null) {
			stateReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context c, Intent intent) {
					int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
					if (state != BluetoothAdapter.STATE_ON && state != BluetoothAdapter.STATE_OFF) {
						return;
					}
					for (BluetoothStateListener l : new ArrayList<BluetoothStateListener>(stateListeners)) {
						l.onBluetoothStateChanged(state == BluetoothAdapter.STATE_ON);
					}
				}
			};
			context.registerReceiver(stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
		}
	}

	public void unregisterBluetoothStateListener(BluetoothStateListener listener) {
		stateListeners.remove(listener);
		if (stateListeners.isEmpty() && stateReceiver != null) {
			try {
				context.unregisterReceiver(stateReceiver);
			} catch (Exception ex) {
				Log.w(TAG, "unregisterReceiver", ex);
			}
			stateReceiver = null;
		}
	}

	/************************************ connection ************************************/

	/**
	 * Connects and discovers the services, with the options' retries and timeouts; the response gets
	 * 0 and the profile, or -1 when every attempt failed.
	 */
	public void connect(String mac, BleConnectOptions options, final BleConnectResponse response) {
		Connection old = connections.get(mac);
		if (old != null && old.ready) {
			final BleGattProfile profile = new BleGattProfile(old.gatt.getServices());
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					response.onResponse(REQUEST_SUCCESS, profile);
				}
			});
			return;
		}
		if (old != null) {
			old.close();
		}
		BluetoothAdapter adapter = getAdapter();
		if (adapter == null || mac == null || !BluetoothAdapter.checkBluetoothAddress(mac)) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					response.onResponse(REQUEST_FAILED, null);
				}
			});
			return;
		}
		Connection conn = new Connection(adapter.getRemoteDevice(mac), options, response);
		connections.put(mac, conn);
		conn.attempt();
	}

	public void disconnect(String mac) {
		Connection conn = connections.remove(mac);
		if (conn == null) {
			return;
		}
		boolean wasReady = conn.ready;
		conn.close();
		if (wasReady) {
			notifyStatus(mac, STATUS_DISCONNECTED);
		}
	}

	public void notify(String mac, UUID service, UUID character, final BleNotifyResponse response) {
		final Connection conn = connections.get(mac);
		final BluetoothGattCharacteristic ch = conn == null ? null : conn.find(service, character);
		if (ch == null) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					response.onResponse(REQUEST_FAILED);
				}
			});
			return;
		}
		conn.notifyResponses.put(service + "/" + character, response);
		conn.gatt.setCharacteristicNotification(ch, true);
		final BluetoothGattDescriptor descriptor = ch.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
		if (descriptor == null) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					response.onResponse(REQUEST_SUCCESS);
				}
			});
			return;
		}
		conn.addOp(new GattOp() {
			@Override
			boolean start(BluetoothGatt gatt) {
				descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				return gatt.writeDescriptor(descriptor);
			}

			@Override
			void done(int code) {
				response.onResponse(code);
			}
		});
	}

	public void write(String mac, UUID service, UUID character, final byte[] value, final BleWriteResponse response) {
		Connection conn = connections.get(mac);
		final BluetoothGattCharacteristic ch = conn == null ? null : conn.find(service, character);
		if (ch == null) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (response != null) {
						response.onResponse(REQUEST_FAILED);
					}
				}
			});
			return;
		}
		conn.addOp(new GattOp() {
			@Override
			boolean start(BluetoothGatt gatt) {
				ch.setValue(value);
				return gatt.writeCharacteristic(ch);
			}

			@Override
			void done(int code) {
				if (response != null) {
					response.onResponse(code);
				}
			}
		});
	}

	private abstract static class GattOp {
		abstract boolean start(BluetoothGatt gatt);

		abstract void done(int code);
	}

	/**
	 * One device link. Every GATT event is handed to the main thread and handled there.
	 */
	private class Connection {
		final BluetoothDevice device;
		final BleConnectOptions options;
		BleConnectResponse connectResponse;
		BluetoothGatt gatt = null;
		boolean ready = false;
		boolean closed = false;
		int connectTries = 0;
		int discoverTries = 0;
		final Map<String, BleNotifyResponse> notifyResponses = new HashMap<String, BleNotifyResponse>();
		final LinkedList<GattOp> ops = new LinkedList<GattOp>();
		GattOp current = null;

		final Runnable connectTimeout = new Runnable() {
			@Override
			public void run() {
				attemptFailed();
			}
		};
		final Runnable discoverTimeout = new Runnable() {
			@Override
			public void run() {
				discoverFailed();
			}
		};
		final Runnable opTimeout = new Runnable() {
			@Override
			public void run() {
				finishOp(REQUEST_FAILED);
			}
		};

		final BluetoothGattCallback callback = new BluetoothGattCallback() {
			@Override
			public void onConnectionStateChange(final BluetoothGatt g, int status, final int newState) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						onState(g, newState);
					}
				});
			}

			@Override
			public void onServicesDiscovered(final BluetoothGatt g, final int status) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						onDiscovered(g, status);
					}
				});
			}

			@Override
			public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, final int status) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						finishOp(status == BluetoothGatt.GATT_SUCCESS ? REQUEST_SUCCESS : REQUEST_FAILED);
					}
				});
			}

			@Override
			public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, final int status) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						finishOp(status == BluetoothGatt.GATT_SUCCESS ? REQUEST_SUCCESS : REQUEST_FAILED);
					}
				});
			}

			@Override
			public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch) {
				final UUID service = ch.getService() == null ? null : ch.getService().getUuid();
				final UUID character = ch.getUuid();
				final byte[] value = ch.getValue() == null ? new byte[0] : ch.getValue().clone();
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						BleNotifyResponse response = notifyResponses.get(service + "/" + character);
						if (!closed && response != null) {
							response.onNotify(service, character, value);
						}
					}
				});
			}
		};

		Connection(BluetoothDevice device, BleConnectOptions options, BleConnectResponse response) {
			this.device = device;
			this.options = options == null ? new BleConnectOptions.Builder().build() : options;
			this.connectResponse = response;
		}

		void attempt() {
			connectTries++;
			discoverTries = 0;
			if (gatt != null) {
				gatt.close();
			}
			gatt = device.connectGatt(context, false, callback);
			mainHandler.postDelayed(connectTimeout, options.getConnectTimeout());
		}

		void onState(BluetoothGatt g, int newState) {
			if (closed || g != gatt) {
				return;
			}
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				mainHandler.removeCallbacks(connectTimeout);
				discover();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				if (ready) {
					connections.remove(device.getAddress());
					close();
					notifyStatus(device.getAddress(), STATUS_DISCONNECTED);
				} else {
					attemptFailed();
				}
			}
		}

		void discover() {
			discoverTries++;
			if (!gatt.discoverServices()) {
				discoverFailed();
				return;
			}
			mainHandler.postDelayed(discoverTimeout, options.getServiceDiscoverTimeout());
		}

		void onDiscovered(BluetoothGatt g, int status) {
			if (closed || g != gatt || ready) {
				return;
			}
			mainHandler.removeCallbacks(discoverTimeout);
			if (status != BluetoothGatt.GATT_SUCCESS) {
				discoverFailed();
				return;
			}
			ready = true;
			BleConnectResponse response = connectResponse;
			connectResponse = null;
			if (response != null) {
				response.onResponse(REQUEST_SUCCESS, new BleGattProfile(gatt.getServices()));
			}
			notifyStatus(device.getAddress(), STATUS_CONNECTED);
		}

		void discoverFailed() {
			mainHandler.removeCallbacks(discoverTimeout);
			if (closed) {
				return;
			}
			if (discoverTries <= options.getServiceDiscoverRetry()) {
				discover();
			} else {
				attemptFailed();
			}
		}

		void attemptFailed() {
			mainHandler.removeCallbacks(connectTimeout);
			mainHandler.removeCallbacks(discoverTimeout);
			if (closed || ready) {
				return;
			}
			if (connectTries <= options.getConnectRetry()) {
				attempt();
				return;
			}
			connections.remove(device.getAddress());
			BleConnectResponse response = connectResponse;
			close();
			if (response != null) {
				response.onResponse(REQUEST_FAILED, null);
			}
		}

		BluetoothGattCharacteristic find(UUID service, UUID character) {
			if (!ready || gatt == null) {
				return null;
			}
			BluetoothGattService s = gatt.getService(service);
			return s == null ? null : s.getCharacteristic(character);
		}

		void addOp(GattOp op) {
			ops.add(op);
			if (current == null) {
				nextOp();
			}
		}

		void nextOp() {
			while (current == null && !ops.isEmpty() && !closed) {
				GattOp op = ops.poll();
				current = op;
				boolean started = false;
				mainHandler.postDelayed(opTimeout, OP_TIMEOUT);
				try {
					started = op.start(gatt);
				} catch (Exception ex) {
					Log.w(TAG, "GATT operation failed", ex);
				}
				if (!started && current == op) {
					mainHandler.removeCallbacks(opTimeout);
					current = null;
					op.done(REQUEST_FAILED);
				}
			}
		}

		void finishOp(int code) {
			mainHandler.removeCallbacks(opTimeout);
			GattOp op = current;
			current = null;
			if (op != null) {
				op.done(code);
			}
			nextOp();
		}

		void close() {
			closed = true;
			ready = false;
			mainHandler.removeCallbacks(connectTimeout);
			mainHandler.removeCallbacks(discoverTimeout);
			mainHandler.removeCallbacks(opTimeout);
			List<GattOp> pending = new ArrayList<GattOp>(ops);
			if (current != null) {
				pending.add(0, current);
			}
			ops.clear();
			current = null;
			for (GattOp op : pending) {
				op.done(REQUEST_FAILED);
			}
			if (gatt != null) {
				gatt.disconnect();
				gatt.close();
				gatt = null;
			}
		}
	}
}
