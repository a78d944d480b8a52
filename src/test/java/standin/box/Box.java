// Stand-in for the bedside box (a BLE peripheral), played on Robolectric's Bluetooth shadows.
package standin.box;

import static org.robolectric.Shadows.shadowOf;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import standin.server.BackendServer;
import standin.server.DeviceService;

/**
 * The box: advertises under its name with its MAC, offers the serial characteristic 0xFFE1 (write and
 * notify), reads the app's "XXDS" + 4 hex digits (length of the Base64 text) + Base64(JSON) + "XXDE|"
 * frames from the written chunks and answers in the same frames, 20 bytes per notification:
 * reqstatus (3003), setwifi (3002: 0 ok, 2002 wrong password, 2001 network not seen), setnightlight
 * (3012), settime, setnum, checkupdate. reqrealtime streams the records of its readings file
 * ('|'-separated byte pairs, value = b1*100 + b2) every 100 ms until endreqrealtime.
 * Its input: the WiFi networks it sees with their passwords, and the readings file.
 * Once on WiFi it is online for the backend stand-in; a setnum while online completes its set-up there.
 */
public class Box {
	public static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
	public static final UUID SERIAL = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
	private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	private static final int CHUNK = 20;
	private static final int ADVERTISE_EVERY = 300;
	private static final int RECORD_EVERY = 100;

	public final String mac;
	public final String name;
	/** Every command the box understood, as its JSON, in order. */
	public final List<JsonObject> commands = new ArrayList<JsonObject>();
	/** Frames it could not take (bad length field or payload). */
	public final List<String> rejected = new ArrayList<String>();
	public String version = "1.2.7";
	public String wifiName = "";
	public int nightLight = -1;
	public long time = 0;

	private final Map<String, String> networks = new LinkedHashMap<String, String>();
	private final List<byte[]> records = new ArrayList<byte[]>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private BackendServer cloud = null;
	private BluetoothDevice device;
	private BluetoothGatt gatt = null;
	private BluetoothGattCallback app = null;
	private BluetoothGattCharacteristic serial = null;
	private boolean subscribed = false;
	private boolean advertising = false;
	private boolean streaming = false;
	private boolean connected = false;
	private int nextRecord = 0;
	private final StringBuilder received = new StringBuilder();

	public Box(String mac, String name) {
		this.mac = mac;
		this.name = name;
	}

	/** A WiFi network the box sees, with its password ("" for an open one). */
	public Box sees(String ssid, String password) {
		networks.put(ssid, password);
		return this;
	}

	/** The backend the box reports to once it is on WiFi. */
	public Box cloud(BackendServer server) {
		this.cloud = server;
		return this;
	}

	/** Already on this WiFi network (and so online). */
	public Box onWifi(String ssid) {
		wifiName = ssid;
		goOnline();
		return this;
	}

	/** The records it streams: one a line, 3, 6 or 9 numbers (6, 12 or 18 bytes). */
	public Box readings(File file) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
		try {
			String line;
			while ((line = in.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#")) {
					continue;
				}
				String[] parts = line.split("\\s+");
				byte[] rec = new byte[parts.length * 2];
				for (int i = 0; i < parts.length; i++) {
					int v = Integer.parseInt(parts[i]);
					rec[2 * i] = (byte) (v / 100);
					rec[2 * i + 1] = (byte) (v % 100);
				}
				records.add(rec);
			}
		} finally {
			in.close();
		}
		return this;
	}

	/** Starts advertising; a GATT connection to its MAC reaches this box. */
	public Box powerOn() {
		device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
		ShadowBluetoothDevice shadow = shadowOf(device);
		shadow.setName(name);
		shadow.setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
			@Override
			public void onNewGattConnection(BluetoothGatt newGatt) {
				accept(newGatt);
			}
		});
		advertising = true;
		handler.post(advertise);
		return this;
	}

	/** Stops advertising and drops a link. */
	public void powerOff() {
		if (device != null) {
			shadowOf(device).setGattConnectionInterceptor(null);
		}
		advertising = false;
		streaming = false;
		handler.removeCallbacksAndMessages(null);
		if (gatt != null && app != null && connected) {
			app.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
		}
		connected = false;
		gatt = null;
	}

	public boolean isConnected() {
		return connected;
	}

	public boolean isStreaming() {
		return streaming;
	}

	/** The last command understood with this "cmd", or null. */
	public JsonObject last(String cmd) {
		for (int i = commands.size() - 1; i >= 0; i--) {
			if (cmd.equals(commands.get(i).get("cmd").getAsString())) {
				return commands.get(i);
			}
		}
		return null;
	}

	private final Runnable advertise = new Runnable() {
		@Override
		public void run() {
			if (!advertising) {
				return;
			}
			for (BluetoothAdapter.LeScanCallback cb : new ArrayList<BluetoothAdapter.LeScanCallback>(
					shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
				cb.onLeScan(device, -60, new byte[0]);
			}
			handler.postDelayed(this, ADVERTISE_EVERY);
		}
	};

	private void accept(final BluetoothGatt newGatt) {
		gatt = newGatt;
		subscribed = false;
		streaming = false;
		received.setLength(0);
		ShadowBluetoothGatt shadow = shadowOf(newGatt);
		BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		serial = new BluetoothGattCharacteristic(SERIAL, BluetoothGattCharacteristic.PROPERTY_WRITE
				| BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
				BluetoothGattCharacteristic.PERMISSION_WRITE);
		serial.addDescriptor(new BluetoothGattDescriptor(CCCD,
				BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(serial);
		shadow.addDiscoverableService(service);
		shadow.allowCharacteristicNotification(serial);
		app = shadow.getGattCallback();
		shadow.setGattCallback(new Link());
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (gatt == newGatt && app != null) {
					// the link comes up: the shadow marks it connected and tells the callback
					newGatt.connect();
				}
			}
		}, 50);
	}

	/** Sits between the phone's GATT and the app's callback: sees what the phone writes. */
	private class Link extends BluetoothGattCallback {
		@Override
		public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
			if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				streaming = false;
				subscribed = false;
			}
			connected = newState == BluetoothProfile.STATE_CONNECTED;
			// as on a phone, the app hears of it later, not inside its own call
			final BluetoothGatt fg = g;
			final int fs = status;
			final int fn = newState;
			handler.post(new Runnable() {
				@Override
				public void run() {
					app.onConnectionStateChange(fg, fs, fn);
				}
			});
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt g, int status) {
			app.onServicesDiscovered(g, status);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
			if (CCCD.equals(descriptor.getUuid())) {
				subscribed = java.util.Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			}
			app.onDescriptorWrite(g, descriptor, status);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
			byte[] value = ch.getValue();
			app.onCharacteristicWrite(g, ch, status);
			if (SERIAL.equals(ch.getUuid()) && value != null) {
				take(new String(value, StandardCharsets.ISO_8859_1));
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
			app.onCharacteristicRead(g, ch, status);
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic ch, byte[] value, int status) {
			app.onCharacteristicRead(g, ch, value, status);
		}
	}

	/** Joins written chunks; each complete frame is checked and handled. */
	private void take(String chunk) {
		received.append(chunk);
		while (true) {
			int start = received.indexOf("XXDS");
			if (start < 0) {
				received.setLength(0);
				return;
			}
			int end = received.indexOf("XXDE|", start);
			if (end < 0) {
				return;
			}
			String frame = received.substring(start, end + 5);
			received.delete(0, end + 5);
			final JsonObject cmd = decode(frame);
			if (cmd == null) {
				rejected.add(frame);
				continue;
			}
			commands.add(cmd);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					handle(cmd);
				}
			}, 30);
		}
	}

	/** The JSON of a frame, or null when its length field or payload is wrong. */
	static JsonObject decode(String frame) {
		try {
			int len = Integer.parseInt(frame.substring(4, 8), 16);
			String payload = frame.substring(8, frame.length() - 5);
			if (payload.length() != len) {
				return null;
			}
			String json = new String(Base64.getMimeDecoder().decode(payload), StandardCharsets.UTF_8);
			return JsonParser.parseString(json).getAsJsonObject();
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** A frame as the box writes it: no line breaks in its Base64. */
	static String encode(JsonObject json) {
		String b64 = Base64.getEncoder().encodeToString(json.toString().getBytes(StandardCharsets.UTF_8));
		return "XXDS" + String.format("%04X", b64.length()) + b64 + "XXDE|";
	}

	private void handle(JsonObject cmd) {
		String c = cmd.get("cmd").getAsString();
		if ("reqstatus".equals(c)) {
			JsonObject r = reply(3003, 0);
			r.addProperty("wifistatus", wifiName.length() > 0 ? 1 : 0);
			r.addProperty("serverstatus", wifiName.length() > 0 && cloud != null ? 1 : 0);
			r.addProperty("version", version);
			r.addProperty("wifiname", wifiName);
			send(r);
		} else if ("setwifi".equals(c)) {
			String ssid = cmd.get("ssid").getAsString();
			String psw = cmd.has("psw") ? cmd.get("psw").getAsString() : "";
			if (!networks.containsKey(ssid)) {
				send(reply(3002, 2001));
			} else if (!networks.get(ssid).equals(psw)) {
				send(reply(3002, 2002));
			} else {
				send(reply(3002, 0));
				wifiName = ssid;
				goOnline();
				// joined: it reports the network it is on
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						handle(status());
					}
				}, 500);
			}
		} else if ("setnightlight".equals(c)) {
			nightLight = cmd.get("status").getAsInt();
			JsonObject r = reply(3012, 0);
			r.addProperty("status", nightLight);
			send(r);
		} else if ("settime".equals(c)) {
			time = cmd.get("time").getAsLong();
		} else if ("setnum".equals(c)) {
			if (wifiName.length() > 0 && cloud != null) {
				cloud.state().setBoxInitialised(mac, true);
			}
		} else if ("reqrealtime".equals(c)) {
			if (!streaming && !records.isEmpty()) {
				streaming = true;
				handler.postDelayed(stream, RECORD_EVERY);
			}
		} else if ("endreqrealtime".equals(c)) {
			streaming = false;
			handler.removeCallbacks(stream);
		}
	}

	private static JsonObject status() {
		JsonObject c = new JsonObject();
		c.addProperty("cmd", "reqstatus");
		return c;
	}

	private void goOnline() {
		if (cloud != null) {
			DeviceService.setBoxOnline(cloud, mac, true);
		}
	}

	private final Runnable stream = new Runnable() {
		@Override
		public void run() {
			if (!streaming || gatt == null) {
				return;
			}
			byte[] rec = records.get(nextRecord++ % records.size());
			byte[] out = new byte[rec.length + 1];
			System.arraycopy(rec, 0, out, 0, rec.length);
			out[rec.length] = '|';
			notifyBytes(out);
			handler.postDelayed(this, RECORD_EVERY);
		}
	};

	private static JsonObject reply(int type, int code) {
		JsonObject r = new JsonObject();
		r.addProperty("code", code);
		r.addProperty("type", type);
		return r;
	}

	/** Sends a reply frame. */
	public void send(JsonObject json) {
		notifyBytes(encode(json).getBytes(StandardCharsets.ISO_8859_1));
	}

	/** Notifies bytes in chunks of at most 20, as the link carries them. */
	public void notifyBytes(byte[] bytes) {
		notifyBytes(bytes, CHUNK);
	}

	public void notifyBytes(byte[] bytes, int chunk) {
		if (gatt == null || app == null || !subscribed) {
			return;
		}
		for (int i = 0; i < bytes.length; i += chunk) {
			byte[] part = java.util.Arrays.copyOfRange(bytes, i, Math.min(bytes.length, i + chunk));
			serial.setValue(part);
			app.onCharacteristicChanged(gatt, serial, part);
		}
	}
}
