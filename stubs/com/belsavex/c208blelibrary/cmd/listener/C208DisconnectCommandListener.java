// Stand-in for the C208 oximeter SDK's disconnect listener (com.belsavex.c208blelibrary, vendor library).
package com.belsavex.c208blelibrary.cmd.listener;

public interface C208DisconnectCommandListener {
	void onDisconnected();

	void onStateChanged(int oldState, int newState);
}
