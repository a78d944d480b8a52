// Stand-in for a BLE peripheral (the other devices: blood-pressure meter, scale) on Robolectric's Bluetooth shadows: advertising, GATT services, writes in, notifications out.
package standin.devices;

import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import android.Manifest;
import android.app.Application;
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

/**
 * One peripheral: it is seen by the scans running when advertise() is called, accepts a GATT
 * connection with its services, hands each write on its characteristics to received() and
 * notifies on characteristics whose notifications the phone has turned on.
 */
public abstract class BleDeviceStandIn {
	protected static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	protected final Handler main = new Handler(Looper.getMainLooper());
	protected final String mac;
	private final BluetoothAdapter adapter;
	private final BluetoothDevice device;
	private BluetoothGatt gatt = null;
	private BluetoothGattCallback phone = null;
	private final Set<UUID> notifying = new HashSet<UUID>();
	/** How many links the phone has opened to the device. */
	public int connections = 0;

	protected BleDeviceStandIn(String mac, String name) {
		this.mac = mac;
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
		adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		shadowOf(adapter).setEnabled(true);
		device = adapter.getRemoteDevice(mac);
		shadowOf(device).setName(name);
		shadowOf(device).setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
			@Override
			public void onNewGattConnection(BluetoothGatt g) {
				accept(g);
			}
		});
	}

	/** The device's services, built for each new link. */
	protected abstract List<BluetoothGattService> services();

	/** A write from the phone on one of the device's characteristics. */
	protected abstract void received(UUID character, byte[] value);

	/** The phone turned on notifications of the characteristic. */
	protected void notifyingOn(UUID character) {
	}

	/** The link ended. */
	protected void linkEnded() {
	}

	/** One advertisement, seen by every scan running now. */
	public void advertise() {
		for (BluetoothAdapter.LeScanCallback cb : new ArrayList<BluetoothAdapter.LeScanCallback>(shadowOf(adapter).getLeScanCallbacks())) {
			cb.onLeScan(device, -60, new byte[0]);
		}
	}

	public boolean isConnected() {
		return gatt != null;
	}

	protected static BluetoothGattCharacteristic characteristic(BluetoothGattService service, UUID uuid, int properties) {
		BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(uuid, properties, 0);
		if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
			ch.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
		}
		service.addCharacteristic(ch);
		return ch;
	}

	/** Sends a notification if the phone listens on the characteristic. */
	protected void notifyPhone(UUID character, byte[] value) {
		if (gatt == null || !notifying.contains(character)) {
			return;
		}
		for (BluetoothGattService s : gatt.getServices()) {
			BluetoothGattCharacteristic ch = s.getCharacteristic(character);
			if (ch != null) {
				ch.setValue(value);
				phone.onCharacteristicChanged(gatt, ch);
				return;
			}
		}
	}

	private void accept(final BluetoothGatt g) {
		final ShadowBluetoothGatt sg = shadowOf(g);
		final BluetoothGattCallback app = sg.getGattCallback();
		for (BluetoothGattService s : services()) {
			sg.addDiscoverableService(s);
			for (BluetoothGattCharacteristic ch : s.getCharacteristics()) {
				sg.allowCharacteristicNotification(ch);
			}
		}
		sg.setGattCallback(new BluetoothGattCallback() {
			@Override
			public void onConnectionStateChange(BluetoothGatt gg, int status, int newState) {
				app.onConnectionStateChange(gg, status, newState);
				if (newState == BluetoothProfile.STATE_DISCONNECTED && gg == gatt) {
					gatt = null;
					notifying.clear();
					linkEnded();
				}
			}

			@Override
			public void onServicesDiscovered(BluetoothGatt gg, int status) {
				app.onServicesDiscovered(gg, status);
			}

			@Override
			public void onCharacteristicWrite(BluetoothGatt gg, BluetoothGattCharacteristic ch, int status) {
				app.onCharacteristicWrite(gg, ch, status);
				if (gg != gatt) {
					return;
				}
				final UUID uuid = ch.getUuid();
				final byte[] value = ch.getValue().clone();
				main.post(new Runnable() {
					@Override
					public void run() {
						received(uuid, value);
					}
				});
			}

			@Override
			public void onDescriptorWrite(BluetoothGatt gg, BluetoothGattDescriptor d, int status) {
				app.onDescriptorWrite(gg, d, status);
				if (gg == gatt && CCCD.equals(d.getUuid())
						&& Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
					final UUID uuid = d.getCharacteristic().getUuid();
					notifying.add(uuid);
					main.post(new Runnable() {
						@Override
						public void run() {
							notifyingOn(uuid);
						}
					});
				}
			}
		});
		gatt = g;
		phone = app;
		notifying.clear();
		connections++;
		main.post(new Runnable() {
			@Override
			public void run() {
				sg.notifyConnection(mac);
			}
		});
	}
}
