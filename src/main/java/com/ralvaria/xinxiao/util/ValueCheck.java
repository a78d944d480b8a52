/*
 * Static checks over input text; the three pattern checks return false on null instead of
 * throwing.
 */
package com.ralvaria.xinxiao.util;

import java.util.regex.Pattern;

/**
 * Input and value checks used by the screens and the models.
 */
public class ValueCheck {
	/**
	 * Eleven digits, starting with 1 and then 3 to 9: 13912345678 passes, 12912345678 fails.
	 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	/**
	 * Six or more characters from the listed set, with no upper bound; spaces and other symbols
	 * fail.
	 */
	private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9_@#.!$%^&*+-]{6,}$");
	private static final Pattern CODE = Pattern.compile("^\\d{4,6}$");

	public static boolean isNotEmpty(String value) {
		return value != null && value.length() > 0;
	}

	public static boolean isNull(String value) {
		// The literal text "null" counts as empty too.
		return value == null || value.length() == 0 || "null".equals(value);
	}

	public static boolean isMobileNO(String value) {
		return value != null && MOBILE.matcher(value).matches();
	}

	public static boolean isPassword(String value) {
		return value != null && PASSWORD.matcher(value).matches();
	}

	public static boolean isCode(String value) {
		return value != null && CODE.matcher(value).matches();
	}
}
