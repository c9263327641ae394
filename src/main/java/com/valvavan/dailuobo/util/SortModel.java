/*
 * Holds the first-letter key an item is sorted by.
 */
package com.valvavan.dailuobo.util;

/**
 * 按拼音首字母排序的条目（见 PinyinComparator）
 */
public class SortModel {
	/** 首字母，非字母为 "#" */
	private String sortLetters;

	public String getSortLetters() {
		return sortLetters;
	}
}
