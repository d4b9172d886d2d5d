/*
 * Orders any two values by Variant.compare, passing true as its third argument.
 */
package com.valtavan.dm.comparator;

import com.valtavan.util.Variant;

import java.util.Comparator;

/**
 * 按Variant.compare比较两个值，null最小；类型不能比较时抛出RQException
 */
public class BaseComparator implements Comparator {
	public int compare(Object o1, Object o2) {
		return Variant.compare(o1, o2, true);
	}
}
