/*
 * A growable object array addressed from 1, used by Sequence to hold its members. Every index is
 * mapped to slot index-1, and slots freed by removal or clear are set to null so they keep no
 * references.
 */
package com.valtavan.dm;

import java.util.Arrays;

/**
 * 序列成员的列表，位置从1开始
 */
public class ListBase1 {
	private Object[] elementData;
	private int size;

	public ListBase1(int capacity) {
		elementData = new Object[capacity];
	}

	public int size() {
		return size;
	}

	/**
	 * 取成员
	 * @param index 位置，从1开始
	 */
	public Object get(int index) {
		// Positions 1..size() are valid. Both 0 and size()+1 throw IndexOutOfBoundsException.
		checkIndex(index);
		return elementData[index - 1];
	}

	/**
	 * 设置成员
	 * @param index 位置，从1开始
	 * @return 原来的成员
	 */
	public Object set(int index, Object o) {
		checkIndex(index);
		Object old = elementData[index - 1];
		elementData[index - 1] = o;
		return old;
	}

	public void add(Object o) {
		ensureCapacity(size + 1);
		elementData[size++] = o;
	}

	/**
	 * 在index位置插入成员，index为size()+1时追加
	 */
	public void add(int index, Object o) {
		addAll(index, new Object[] { o });
	}

	public void addAll(Object[] objs) {
		addAll(size + 1, objs);
	}

	public void addAll(ListBase1 list) {
		// The other list's members are copied first, so a list can append itself: [a,b] becomes
		// [a,b,a,b].
		addAll(size + 1, Arrays.copyOf(list.elementData, list.size));
	}

	/**
	 * 在index位置依次插入多个成员
	 */
	public void addAll(int index, Object[] objs) {
		if (index < 1 || index > size + 1) {
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
		}
		int count = objs.length;
		ensureCapacity(size + count);
		// Moves the tail up by count slots before copying objs in. For example, [a,b,c] with index
		// 2 and {x,y} becomes [a,x,y,b,c]. An index of size()+1 moves nothing.
		System.arraycopy(elementData, index - 1, elementData, index - 1 + count, size - index + 1);
		System.arraycopy(objs, 0, elementData, index - 1, count);
		size += count;
	}

	/**
	 * 删除index位置的成员
	 * @return 删除的成员
	 */
	public Object remove(int index) {
		checkIndex(index);
		Object old = elementData[index - 1];
		System.arraycopy(elementData, index, elementData, index - 1, size - index);
		elementData[--size] = null;
		return old;
	}

	/**
	 * 删除多个位置的成员
	 * @param indices 按升序排列的位置，从1开始
	 */
	public void removeIndices(int[] indices) {
		int count = indices.length;
		if (count == 0) return;
		for (int i = 0; i < count; i++) checkIndex(indices[i]);

		// Members are moved down once; a repeated position is removed once.
		int dst = indices[0] - 1;
		int next = 0;
		for (int src = dst; src < size; src++) {
			if (next < count && indices[next] - 1 == src) {
				while (next < count && indices[next] - 1 == src) next++;
			} else {
				elementData[dst++] = elementData[src];
			}
		}
		Arrays.fill(elementData, dst, size, null);
		size = dst;
	}

	public void clear() {
		Arrays.fill(elementData, 0, size, null);
		size = 0;
	}

	public void ensureCapacity(int capacity) {
		if (capacity > elementData.length) {
			// Grows by about half. A full capacity of 8 that needs 9 becomes 13, while a larger
			// request is used as is.
			elementData = Arrays.copyOf(elementData, Math.max(capacity, elementData.length * 3 / 2 + 1));
		}
	}

	public void trimToSize() {
		if (elementData.length > size) elementData = Arrays.copyOf(elementData, size);
	}

	private void checkIndex(int index) {
		if (index < 1 || index > size) {
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
		}
	}
}
