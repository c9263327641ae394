/*
 * Orders SortModel entries by their sort letters in ascending string order, placing every entry
 * whose letter is "#" after all the others.
 */
package com.valvavan.dailuobo.util;

import java.util.Comparator;

/**
 * 姓名比较类
 *
 */
public class PinyinComparator implements Comparator<SortModel> {

	public int compare(SortModel o1, SortModel o2) {
		if (o2.getSortLetters().equals("#")) {
			return o1.getSortLetters().equals("#") ? 0 : -1;
		} else if (o1.getSortLetters().equals("#")) {
			return 1;
		} else {
			// For two non-"#" letters, String.compareTo decides, so "A" sorts before "B".
			return o1.getSortLetters().compareTo(o2.getSortLetters());
		}
	}

}
