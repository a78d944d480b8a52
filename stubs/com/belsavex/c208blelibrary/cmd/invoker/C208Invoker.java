// Stand-in for the C208 oximeter SDK's invoker (com.belsavex.c208blelibrary, vendor library): a plain stand-in for the device, as the oximeter screen that calls it is not reached (README, "Not reached"); no oximeter answers a bind or a connect.
package com.belsavex.c208blelibrary.cmd.invoker;

import android.content.Context;

import com.belsavex.c208blelibrary.Device.C208Device;
import com.belsavex.c208blelibrary.cmd.listener.C208BindDeviceListener;
import com.belsavex.c208blelibrary.cmd.listener.C208ConnectDeviceListener;
import com.belsavex.c208blelibrary.cmd.listener.C208DisconnectCommandListener;

public class C208Invoker {
	public C208Invoker(Context context) {
	}

	public void bindDevice(C208BindDeviceListener l) {
		l.onBindDeviceFail("no oximeter found");
	}

	public void connectDevice(C208Device d, C208ConnectDeviceListener l) {
		l.onConnectedDeviceFail("no oximeter at " + d.getDeviceMacAddress());
	}

	public void disconnectDevice(C208DisconnectCommandListener l) {
		l.onDisconnected();
	}
}
