// Stand-in for the body-fat scale (BLE, name "MW-S..."): sends live then stable weight frames, takes the user's profile frame and answers with a body-composition frame.
package standin.devices;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

/**
 * Service FFB0, write characteristic FFB1 (write and write without response), notify FFB2.
 * Once the phone listens it sends the weight settling (AA 55 09 01 FE, unit 00 kg, weight in
 * tenths as two bytes, 00 live / AA stable), then the stable frame every 300 ms until the profile
 * frame AA 55 0A 01 01 height age sex 00 00 arrives. It answers it with the body
 * composition (AA 55 11 01 FD, weight, fat, water, physical age, muscle, body shape, two bytes
 * each in tenths); the scale measures the composition, so those values are its input.
 */
public class ScaleStandIn extends BleDeviceStandIn {
	public static final UUID SERVICE = UUID.fromString("0000ffb0-0000-1000-8000-00805f9b34fb");
	public static final UUID WRITE = UUID.fromString("0000ffb1-0000-1000-8000-00805f9b34fb");
	public static final UUID NOTIFY = UUID.fromString("0000ffb2-0000-1000-8000-00805f9b34fb");

	private final int weight;
	private final int[] composition;
	private int stableFrames = 0;
	private boolean answered = false;

	/**
	 * @param weightTenths the weight in 0.1 kg
	 * @param fat, water, physicalAge, muscle, bodyShape in tenths, as measured
	 */
	public ScaleStandIn(String mac, int weightTenths, int fat, int water, int physicalAge, int muscle, int bodyShape) {
		super(mac, "MW-S2");
		weight = weightTenths;
		composition = new int[] { weightTenths, fat, water, physicalAge, muscle, bodyShape };
	}

	@Override
	protected List<BluetoothGattService> services() {
		BluetoothGattService s = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		characteristic(s, WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE);
		characteristic(s, NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
		List<BluetoothGattService> list = new ArrayList<BluetoothGattService>();
		list.add(s);
		return list;
	}

	@Override
	protected void notifyingOn(UUID character) {
		stableFrames = 0;
		answered = false;
		notifyPhone(NOTIFY, weightFrame(weight / 2, false));
		notifyPhone(NOTIFY, weightFrame(weight * 9 / 10, false));
		sendStable.run();
	}

	private final Runnable sendStable = new Runnable() {
		@Override
		public void run() {
			if (!isConnected() || answered || stableFrames >= 20) {
				return;
			}
			stableFrames++;
			notifyPhone(NOTIFY, weightFrame(weight, true));
			main.postDelayed(this, 300);
		}
	};

	@Override
	protected void received(UUID character, byte[] f) {
		if (!WRITE.equals(character) || f.length != 10 || (f[0] & 0xFF) != 0xAA || f[1] != 0x55 || f[2] != 0x0A
				|| f[3] != 0x01 || f[4] != 0x01) {
			return;
		}
		if (answered) {
			return;
		}
		answered = true;
		byte[] c = new byte[17];
		c[0] = (byte) 0xAA;
		c[1] = 0x55;
		c[2] = 0x11;
		c[3] = 0x01;
		c[4] = (byte) 0xFD;
		for (int i = 0; i < composition.length; i++) {
			c[5 + i * 2] = (byte) (composition[i] >> 8);
			c[6 + i * 2] = (byte) composition[i];
		}
		notifyPhone(NOTIFY, c);
	}

	private static byte[] weightFrame(int tenths, boolean stable) {
		return new byte[] { (byte) 0xAA, 0x55, 0x09, 0x01, (byte) 0xFE, 0x00, (byte) (tenths >> 8), (byte) tenths,
				(byte) (stable ? 0xAA : 0x00) };
	}
}
