package com.ralvaria.pinyin.sort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * 按关键字分组的列表：每个值放进 KeySort 给出的关键字下，关键字保持加入顺序，可另行排序
 */
public class HashList<K, V> {
	private KeySort<K, V> keySort;
	private List<K> keyArr = new ArrayList<K>();
	private HashMap<K, List<V>> map = new HashMap<K, List<V>>();

	public HashList(KeySort<K, V> keySort) {
		this.keySort = keySort;
	}

	/** Puts the value under its key; a new key goes to the end. */
	public boolean add(V value) {
		K key = keySort.getKey(value);
		List<V> list = map.get(key);
		if (list == null) {
			list = new ArrayList<V>();
			keyArr.add(key);
			map.put(key, list);
		}
		list.add(value);
		return true;
	}

	/** The number of keys. */
	public int size() {
		return keyArr.size();
	}

	/** The values of the key at keyIndex: the list itself, so sorting it sorts the group. */
	public List<V> getValueListIndex(int keyIndex) {
		return map.get(keyArr.get(keyIndex));
	}

	public V getValueIndex(int keyIndex, int valueIndex) {
		return getValueListIndex(keyIndex).get(valueIndex);
	}

	/** The index of the key, -1 when there is none. */
	public int indexOfKey(K key) {
		return keyArr.indexOf(key);
	}

	public void sortKeyComparator(Comparator<K> comparator) {
		Collections.sort(keyArr, comparator);
	}

	public void clear() {
		keyArr.clear();
		map.clear();
	}
}
