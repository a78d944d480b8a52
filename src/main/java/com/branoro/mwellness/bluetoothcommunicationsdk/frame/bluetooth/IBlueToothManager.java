/*
 * Callback interface through which the Bluetooth managers report scan, connection,
 * Bluetooth-enable and adapter state events to the app.
 */
package com.branoro.mwellness.bluetoothcommunicationsdk.frame.bluetooth;

import com.inuker.bluetooth.library.search.SearchResult;

public interface IBlueToothManager {
	public void foundDevice(SearchResult searchResult);
	public void deviceConnected();
	public void notFoundDevice();
	public void alreadySearching();
	public void showBluetoothState(boolean ifOpened); 
	public void searchDevice();
	/**
	 * Fired when the search delivers a null result, distinct from notFoundDevice when a search
	 * stops without finds.
	 */
	public void notFoundDevice_oneSearch();
	public void openBluetooth();
	public void openBluetoothSuccess();
	public void openBluetoothFiald();
	public void searchStopped();
	public void showConnetFaild();
	public void deviceDisConnected();
}
