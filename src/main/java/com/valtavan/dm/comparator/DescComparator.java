/*
 * Wraps another comparator and swaps the two arguments it receives, so sorting with it gives the
 * reverse order.
 */
package com.valtavan.dm.comparator;

import java.util.Comparator;

/**
 * 把给定比较器的结果反过来，用于降序
 */
public class DescComparator implements Comparator {
	private Comparator comparator;

	public DescComparator(Comparator comparator) {
		this.comparator = comparator;
	}

	public int compare(Object o1, Object o2) {
		return comparator.compare(o2, o1);
	}
}
