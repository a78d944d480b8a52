// Stand-in for BluetoothKit's BleWriteResponse (Android-BluetoothKit): the result of a write (0 ok, negative failed).
package com.inuker.bluetooth.library.connect.response;

public interface BleWriteResponse {
	void onResponse(int code);
}
