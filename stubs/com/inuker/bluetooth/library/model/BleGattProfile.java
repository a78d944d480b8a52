// Stand-in for BluetoothKit's BleGattProfile (Android-BluetoothKit): the services found on a connected device.
package com.inuker.bluetooth.library.model;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.ArrayList;
import java.util.List;

/**
 * Copies each service's UUID and its characteristics' UUIDs and properties; null gives no
 * services.
 */
public class BleGattProfile {
	private final List<BleGattService> services = new ArrayList<BleGattService>();

	public BleGattProfile(List<BluetoothGattService> gattServices) {
		if (gattServices == null) {
			return;
		}
		for (BluetoothGattService gattService : gattServices) {
			BleGattService service = new BleGattService(gattService.getUuid());
			for (BluetoothGattCharacteristic ch : gattService.getCharacteristics()) {
				service.getCharacters().add(new BleGattCharacter(ch.getUuid(), ch.getProperties()));
			}
			services.add(service);
		}
	}

	public List<BleGattService> getServices() {
		return services;
	}

	@Override
	public String toString() {
		return services.toString();
	}
}
