// Stand-in for BluetoothKit's BluetoothStateListener (Android-BluetoothKit): the phone's Bluetooth turned on or off.
package com.inuker.bluetooth.library.connect.listener;

public abstract class BluetoothStateListener {
	public abstract void onBluetoothStateChanged(boolean openOrClosed);
}
