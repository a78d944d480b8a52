// Stand-in for BluetoothKit's BleGattCharacter (Android-BluetoothKit): a characteristic's UUID and properties.
package com.inuker.bluetooth.library.model;

import java.util.UUID;

public class BleGattCharacter {
	private final UUID uuid;
	private final int property;

	public BleGattCharacter(UUID uuid, int property) {
		this.uuid = uuid;
		this.property = property;
	}

	public UUID getUuid() {
		return uuid;
	}

	public int getProperty() {
		return property;
	}

	@Override
	public String toString() {
		return uuid + " property " + property;
	}
}
