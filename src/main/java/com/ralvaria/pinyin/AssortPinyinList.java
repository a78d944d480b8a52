/*
 * Groups names by initial. Each value added to the HashList is filed under the key from
 * getFirstChar: the first non-space character is converted with LanguageComparator_CN.toPinyin,
 * then its first letter is upper-cased. Keys stay in the order first seen until they are sorted.
 */
package com.ralvaria.pinyin;

import com.ralvaria.pinyin.language.LanguageComparator_CN;
import com.ralvaria.pinyin.sort.HashList;
import com.ralvaria.pinyin.sort.KeySort;

/**
 * 把名称按拼音首字母分组：汉字取其拼音的首字母，拉丁字母取其大写，其余（数字、符号、空名）归入 "#"
 */
public class AssortPinyinList {
	/**
	 * The key is worked out when each value is added, so each value goes into its letter's group.
	 */
	private HashList<String, String> hashList = new HashList<String, String>(new KeySort<String, String>() {
		@Override
		public String getKey(String value) {
			return getFirstChar(value);
		}
	});

	public HashList<String, String> getHashList() {
		return hashList;
	}

	/** The group letter of a value: "A" to "Z", else "#". */
	public String getFirstChar(String value) {
		if (value == null || value.trim().length() == 0) {
			return "#";
		}
		// Only the first character after trimming decides the group: "apple" gives "A", while "3D"
		// gives "3", which is not a letter, so it goes to "#".
		String pinyin = LanguageComparator_CN.toPinyin(value.trim().charAt(0));
		char first = Character.toUpperCase(pinyin.charAt(0));
		if (first >= 'A' && first <= 'Z') {
			return String.valueOf(first);
		}
		return "#";
	}
}
