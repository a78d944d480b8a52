// Stand-in for BluetoothKit's BleConnectResponse (Android-BluetoothKit): code 0 with the GATT profile, negative on failure.
package com.inuker.bluetooth.library.connect.response;

import com.inuker.bluetooth.library.model.BleGattProfile;

public interface BleConnectResponse {
	void onResponse(int code, BleGattProfile data);
}
