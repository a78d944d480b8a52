package com.ralvaria.xinxiao.util;

import java.security.MessageDigest;

/**
 * MD5 digest of a text as lower-case hex: passwords are sent to the backend this way.
 */
public class MD5 {
	public static String GetMD5(String text) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < digest.length; i++) {
				sb.append(String.format("%02x", digest[i] & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			LogPrinter.print("GetMD5 exp:", e);
			return "";
		}
	}
}
