package com.branoro.mwellness.bluetoothcommunicationsdk.frame.comman;

/**
 * 十六进制转换工具
 */
public class HexUtils {

	/**
	 * Hex text without "0x" (e.g. "01", "028A") to its value.
	 */
	public static int HexToInt(String hex) {
		return Integer.parseInt(hex.trim(), 16);
	}

	/**
	 * The low byte of the value as two upper-case hex digits without "0x" (175 → "AF").
	 */
	public static String IntToHexWithOutHead(int value) {
		return String.format("%02X", value & 0xFF);
	}
}
