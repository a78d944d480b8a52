// Stand-in for the C208 oximeter SDK's bind listener (com.belsavex.c208blelibrary, vendor library).
package com.belsavex.c208blelibrary.cmd.listener;

import com.belsavex.c208blelibrary.Device.C208Device;

public interface C208BindDeviceListener {
	void onDataResponse(int spo, int pr);

	void onError(String message);

	void onStateChanged(int oldState, int newState);

	void onBindDeviceSuccess(C208Device c208Device);

	void onBindDeviceFail(String failMessage);
}
