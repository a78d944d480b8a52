package com.ralvaria.pinyin.sort;

/**
 * 排序排序接口
 */
public interface KeySort<K, V> {
    /**
     * 获取排序关键字
     * @param object  按该Object对象获取该对象所用于排序的关键字
     * @return  关键字
     */
    K getKey(V object);
}
