// Stand-in for the blood-pressure meter (BLE, name "MW-BPM..."): answers the time sync and hands over its stored readings in its frame format (AA55, length, firm, command, body, CRC16).
package standin.devices;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

/**
 * Frames both ways: AA 55, the frame's length, firm 00, the command, its body, then the CRC16
 * (polynomial 0x1021) of all bytes before it, high byte first. Commands: 33 time sync (body
 * ss mm HH dd MM yy as decimal digits; answer 00 ok), 30 data (body 00 asks for the oldest reading
 * not yet handed over, 01 acknowledges the one just sent). A reading goes out as: the number of
 * readings left (this one included), second, minute, hour, day, month, then systolic, diastolic
 * and pulse as two bytes each, high byte first; with none left the body is just 00. Frames with a
 * wrong length or CRC are ignored.
 */
public class BloodPressureMeterStandIn extends BleDeviceStandIn {
	public static final UUID SERVICE = UUID.fromString("00001000-0000-1000-8000-00805f9b34fb");
	public static final UUID NOTIFY = UUID.fromString("00001001-0000-1000-8000-00805f9b34fb");
	public static final UUID WRITE = UUID.fromString("00001002-0000-1000-8000-00805f9b34fb");

	/** One stored reading: systolic, diastolic, pulse and the time taken (month, day, hour, minute, second). */
	public static class Reading {
		final int high, low, pulse, month, day, hour, minute, second;

		public Reading(int high, int low, int pulse, int month, int day, int hour, int minute, int second) {
			this.high = high;
			this.low = low;
			this.pulse = pulse;
			this.month = month;
			this.day = day;
			this.hour = hour;
			this.minute = minute;
			this.second = second;
		}
	}

	private final List<Reading> stored = new ArrayList<Reading>();
	private int handedOver = 0;
	private boolean awaitingAck = false;
	/** The clock the phone set, "ssmmHHddMMyy", or null. */
	public String clock = null;
	/** Readings acknowledged by the phone. */
	public int acks = 0;

	public BloodPressureMeterStandIn(String mac, Reading... readings) {
		super(mac, "MW-BPM01");
		Collections.addAll(stored, readings);
	}

	/** A new measurement taken on the meter. */
	public void measure(Reading r) {
		stored.add(r);
	}

	@Override
	protected List<BluetoothGattService> services() {
		BluetoothGattService s = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		characteristic(s, NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
		characteristic(s, WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE);
		List<BluetoothGattService> list = new ArrayList<BluetoothGattService>();
		list.add(s);
		return list;
	}

	@Override
	protected void received(UUID character, byte[] f) {
		if (!WRITE.equals(character) || f.length < 8 || (f[0] & 0xFF) != 0xAA || (f[1] & 0xFF) != 0x55
				|| (f[2] & 0xFF) != f.length || crc16(f, f.length - 2) != (((f[f.length - 2] & 0xFF) << 8) | (f[f.length - 1] & 0xFF))) {
			return;
		}
		int cmd = f[4] & 0xFF;
		if (cmd == 0x33 && f.length == 13) {
			StringBuilder sb = new StringBuilder();
			for (int i = 5; i < 11; i++) {
				sb.append(String.format("%02X", f[i] & 0xFF));
			}
			clock = sb.toString();
			notifyPhone(NOTIFY, frame(0x33, 0x00));
		} else if (cmd == 0x30 && f.length == 8 && f[5] == 0x01) {
			if (awaitingAck) {
				awaitingAck = false;
				handedOver++;
				acks++;
			}
		} else if (cmd == 0x30 && f.length == 8 && f[5] == 0x00) {
			int left = stored.size() - handedOver;
			if (left <= 0) {
				notifyPhone(NOTIFY, frame(0x30, 0x00));
				return;
			}
			Reading r = stored.get(handedOver);
			awaitingAck = true;
			notifyPhone(NOTIFY, frame(0x30, Math.min(left, 0xFF), r.second, r.minute, r.hour, r.day, r.month,
					r.high >> 8, r.high & 0xFF, r.low >> 8, r.low & 0xFF, r.pulse >> 8, r.pulse & 0xFF));
		}
	}

	private static byte[] frame(int cmd, int... body) {
		byte[] f = new byte[body.length + 7];
		f[0] = (byte) 0xAA;
		f[1] = 0x55;
		f[2] = (byte) f.length;
		f[3] = 0x00;
		f[4] = (byte) cmd;
		for (int i = 0; i < body.length; i++) {
			f[5 + i] = (byte) body[i];
		}
		int crc = crc16(f, f.length - 2);
		f[f.length - 2] = (byte) (crc >> 8);
		f[f.length - 1] = (byte) crc;
		return f;
	}

	/** The remainder of the first len bytes, read as one polynomial, divided by x^16+x^12+x^5+1. */
	static int crc16(byte[] b, int len) {
		int reg = 0;
		for (int i = 0; i < len; i++) {
			for (int bit = 7; bit >= 0; bit--) {
				boolean top = (reg & 0x8000) != 0;
				reg = ((reg << 1) | ((b[i] >> bit) & 1)) & 0xFFFF;
				if (top) {
					reg ^= 0x1021;
				}
			}
		}
		return reg;
	}
}
