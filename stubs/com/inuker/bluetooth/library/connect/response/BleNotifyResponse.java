// Stand-in for BluetoothKit's BleNotifyResponse (Android-BluetoothKit): notified values, and the set-up result (0 ok, -1 failed).
package com.inuker.bluetooth.library.connect.response;

import java.util.UUID;

public interface BleNotifyResponse {
	void onNotify(UUID service, UUID character, byte[] value);

	void onResponse(int code);
}
