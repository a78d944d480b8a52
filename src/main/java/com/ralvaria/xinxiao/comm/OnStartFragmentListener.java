package com.ralvaria.xinxiao.comm;

/**
 * Requests a caller can make: Bluetooth setup, sending a command, starting a fragment.
 */
public interface OnStartFragmentListener {

	/**
	 * 初始化蓝牙
	 */
	void onInitBluetooth();

	/**
	 * 发送指令
	 * @param cmd
	 */
	void sendCMD(String cmd);

	/**
	 * 启动Fragment
	 * @param tabType
	 * @param title
	 * @param tag
	 */
	void onStartFragment(int tabType, String title, String tag);

}
