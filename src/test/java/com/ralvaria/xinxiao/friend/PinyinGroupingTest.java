/*
 * Checks the pinyin grouping and ordering used by the contacts screens. Names go into
 * AssortPinyinList's HashList, keys are sorted with LanguageComparator_CN, and each group's names
 * are sorted the same way. A group is labelled by the first character AssortPinyinList gives for
 * its first name.
 */
package com.ralvaria.xinxiao.friend;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import com.ralvaria.pinyin.AssortPinyinList;
import com.ralvaria.pinyin.language.LanguageComparator_CN;
import com.ralvaria.pinyin.sort.HashList;

/** The contacts screens' grouping by pinyin initial and their order, as their PinyinAdapter sorts. */
public class PinyinGroupingTest {
	/**
	 * Produces entries such as "A[Amy, 阿姨]". The label comes from the group's first name after
	 * sorting.
	 */
	private static String grouped(String... names) {
		AssortPinyinList assort = new AssortPinyinList();
		LanguageComparator_CN cn = new LanguageComparator_CN();
		HashList<String, String> list = assort.getHashList();
		for (String n : names) {
			list.add(n);
		}
		list.sortKeyComparator(cn);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.size(); i++) {
			Collections.sort(list.getValueListIndex(i), cn);
			out.add(assort.getFirstChar(list.getValueIndex(i, 0)) + list.getValueListIndex(i));
		}
		return out.toString();
	}

	@Test
	public void chineseNamesGoUnderTheirPinyinInitialLatinUnderTheirLetterTheRestUnderHash() {
		// Digits and symbols share the "#" group, which sorts after the letters.
		assertEquals("[A[Amy, 阿姨], B[bob], L[李四, 刘备], Z[张三, 赵六], #[123, @home]]",
				grouped("张三", "李四", "Amy", "bob", "123", "@home", "阿姨", "赵六", "刘备"));
	}

	@Test
	public void namesOrderByPinyinIgnoringCase() {
		List<String> names = new ArrayList<String>();
		Collections.addAll(names, "bob", "Alice", "陈静", "阿姨", "Carl");
		// Latin names compare without case, and Chinese names by their pinyin in the same order.
		// That is how 阿姨 falls between Alice and bob.
		Collections.sort(names, new LanguageComparator_CN());
		assertEquals("[Alice, 阿姨, bob, Carl, 陈静]", names.toString());
	}
}
