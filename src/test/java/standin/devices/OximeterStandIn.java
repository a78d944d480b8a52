// Stand-in for the C208 pulse oximeter (BLE, name "C208..."): while the phone listens it notifies its reading as [SpO2, pulse] bytes, the format the C208 library reads.
package standin.devices;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

/**
 * One service with one notifying characteristic; the reading (its input, changeable between
 * measurements) goes out every 500 ms while notifications are on.
 */
public class OximeterStandIn extends BleDeviceStandIn {
	public static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
	public static final UUID NOTIFY = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
	public int spo, pulse;

	public OximeterStandIn(String mac, int spo, int pulse) {
		super(mac, "C208-01");
		this.spo = spo;
		this.pulse = pulse;
	}

	@Override
	protected List<BluetoothGattService> services() {
		BluetoothGattService s = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		characteristic(s, NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
		List<BluetoothGattService> list = new ArrayList<BluetoothGattService>();
		list.add(s);
		return list;
	}

	@Override
	protected void notifyingOn(UUID character) {
		main.postDelayed(measure, 200);
	}

	private final Runnable measure = new Runnable() {
		@Override
		public void run() {
			if (!isConnected()) {
				return;
			}
			notifyPhone(NOTIFY, new byte[] { (byte) spo, (byte) pulse });
			main.postDelayed(this, 500);
		}
	};

	@Override
	protected void received(UUID character, byte[] value) {
	}
}
