/*
 * Orders strings ignoring case, so "apple" sorts before "Banana"; a null argument throws
 * NullPointerException.
 */
package com.ralvaria.pinyin.language;

import java.util.Comparator;

public class LanguageComparator_EN implements Comparator<String> {
	@Override
	public int compare(String ostr1, String ostr2) {
		// 比较两个字符串，忽略大小写
		return ostr1.compareToIgnoreCase(ostr2);
	}
}
