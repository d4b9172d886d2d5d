/*
 * Sorts Item wrappers by value with the wrapped comparator. For values 30, 10, 20 at positions 1,
 * 2, 3, an ascending sort leaves items whose index fields read 2, 3, 1.
 */
package com.valtavan.dm.comparator;

import java.util.Comparator;

/**
 * 位置排序用的比较器：只比较Item的值；排序后由各项的index得知每个位置原来的序号。
 * 值相等的项比较结果为0（多关键字排序据此找出相等的段），Arrays.sort是稳定的，相等项保持原次序
 */
public class PSortComparator implements Comparator {
	private Comparator comparator;

	public PSortComparator(Comparator comparator) {
		this.comparator = comparator;
	}

	public int compare(Object o1, Object o2) {
		// Both arguments are cast to Item, so this comparator only works on arrays of Item
		// objects.
		return comparator.compare(((Item)o1).value, ((Item)o2).value);
	}

	/**
	 * 排序项：值及其原来的位置
	 */
	public static class Item {
		public int index; // 原来的位置
		public Object value; // 排序的值

		public Item(int index, Object value) {
			this.index = index;
			this.value = value;
		}
	}
}
