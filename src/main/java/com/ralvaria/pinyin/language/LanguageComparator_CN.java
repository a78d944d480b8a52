package com.ralvaria.pinyin.language;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

import java.util.Comparator;

/**
 * Orders strings by their pinyin: each Chinese character counts as its pinyin (first reading, no
 * tone), Latin letters ignore case. Strings that start with a letter or a Chinese character come
 * before all others (digits, symbols, "#"); equal pinyin falls back to the plain text order.
 */
public class LanguageComparator_CN implements Comparator<String> {
	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();
	static {
		FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	@Override
	public int compare(String ostr1, String ostr2) {
		int c1 = startsWithLetter(ostr1) ? 0 : 1;
		int c2 = startsWithLetter(ostr2) ? 0 : 1;
		if (c1 != c2) {
			return c1 - c2;
		}
		int ret = toPinyin(ostr1).compareTo(toPinyin(ostr2));
		if (ret != 0) {
			return ret;
		}
		return ostr1.compareTo(ostr2);
	}

	private static boolean startsWithLetter(String str) {
		if (str.length() == 0) {
			return false;
		}
		char c = Character.toLowerCase(toPinyin(str.charAt(0)).charAt(0));
		return c >= 'a' && c <= 'z';
	}

	/** The pinyin of a Chinese character (lower case, no tone); any other character in lower case. */
	public static String toPinyin(char c) {
		try {
			String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
			if (pinyins != null && pinyins.length > 0 && pinyins[0].length() > 0) {
				return pinyins[0];
			}
		} catch (Exception e) {
		}
		return String.valueOf(Character.toLowerCase(c));
	}

	/** The string with each character replaced by toPinyin. */
	public static String toPinyin(String str) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < str.length(); i++) {
			sb.append(toPinyin(str.charAt(i)));
		}
		return sb.toString();
	}
}
