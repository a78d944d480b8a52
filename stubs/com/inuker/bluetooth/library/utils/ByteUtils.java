// Stand-in for BluetoothKit's ByteUtils (Android-BluetoothKit): bytes to upper-case hex text and back.
package com.inuker.bluetooth.library.utils;

public class ByteUtils {
	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/** Upper-case hex, two digits a byte, no separators; "" for null. */
	public static String byteToString(byte[] bytes) {
		if (bytes == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
		}
		return sb.toString();
	}

	/** Hex text (either case, an odd last digit is dropped) to bytes; an empty array for null. */
	public static byte[] stringToBytes(String text) {
		if (text == null) {
			return new byte[0];
		}
		int len = text.length() / 2;
		byte[] bytes = new byte[len];
		for (int i = 0; i < len; i++) {
			bytes[i] = (byte) Integer.parseInt(text.substring(i * 2, i * 2 + 2), 16);
		}
		return bytes;
	}
}
