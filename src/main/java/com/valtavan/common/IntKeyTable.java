/*
 * An IntHashtable subtype with two walkers over its key array. Each walker reads
 * IntHashtable.keyArray from position 0 to size() - 1 and boxes each key as an Integer.
 */
package com.valtavan.common;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * 以int为键的表，GifEncoder用它把颜色映射到颜色表的项；内部类按加入的顺序遍历IntHashtable的键
 */
class IntKeyTable extends IntHashtable {
	private static final long serialVersionUID = 1L;

	/**
	 * 键迭代器，next返回Integer；remove删除刚返回的项
	 */
	static class Iterator implements java.util.Iterator {
		private final IntHashtable table;
		private int index = 0;

		Iterator(IntHashtable table) {
			this.table = table;
		}

		public boolean hasNext() {
			return index < table.size();
		}

		public Object next() {
			if (index >= table.size()) throw new NoSuchElementException();
			// Fetches keyArray on every call rather than keeping it, so each call sees the table's
			// current array.
			return Integer.valueOf(IntHashtable.keyArray(table)[index++]);
		}

		public void remove() {
			if (index < 1) throw new IllegalStateException();
			// Stepping index back before removing makes the next call to next read the removed
			// entry's position again.
			table.removeEntry(--index);
		}
	}

	/**
	 * 键枚举，nextElement返回Integer
	 */
	static class Enumerator implements Enumeration {
		private final IntHashtable table;
		private int index = 0;

		Enumerator(IntHashtable table) {
			this.table = table;
		}

		public boolean hasMoreElements() {
			return index < table.size();
		}

		public Object nextElement() {
			if (index >= table.size()) throw new NoSuchElementException();
			return Integer.valueOf(IntHashtable.keyArray(table)[index++]);
		}
	}
}
