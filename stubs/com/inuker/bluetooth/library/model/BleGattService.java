// Stand-in for BluetoothKit's BleGattService (Android-BluetoothKit): a service's UUID and characteristics.
package com.inuker.bluetooth.library.model;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A UUID with a mutable, initially empty characteristic list.
 */
public class BleGattService {
	private final UUID uuid;
	private final List<BleGattCharacter> characters = new ArrayList<BleGattCharacter>();

	public BleGattService(UUID uuid) {
		this.uuid = uuid;
	}

	public UUID getUUID() {
		return uuid;
	}

	public List<BleGattCharacter> getCharacters() {
		return characters;
	}

	@Override
	public String toString() {
		return uuid + " " + characters;
	}
}
