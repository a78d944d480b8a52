// Stand-in for the C208 oximeter SDK's connect listener (com.belsavex.c208blelibrary, vendor library).
package com.belsavex.c208blelibrary.cmd.listener;

public interface C208ConnectDeviceListener {
	void onDataResponse(int spo, int pr);

	void onError(String message);

	void onStateChanged(int oldState, int newState);

	void onConnectedDeviceSuccess();

	void onConnectedDeviceFail(String failMessage);
}
