/*
 * Growable list of primitive ints, of which only the first size slots of the array count. It also
 * serves as a List of Integer by boxing in get, set, add and remove, while the int methods avoid
 * boxing.
 */
package com.valtavan.common;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.RandomAccess;

/**
 * 可增长的int列表，位置从0开始；作为List时元素是Integer
 */
public class IntArrayList extends AbstractList<Integer> implements RandomAccess, Serializable {
	private static final long serialVersionUID = 1L;

	private int[] data;
	private int size;

	public IntArrayList() {
		this(10);
	}

	public IntArrayList(int capacity) {
		data = new int[capacity];
	}

	public int size() {
		return size;
	}

	public void clear() {
		modCount++;
		// Only size is reset. The array keeps its length and old values, which index checks make
		// unreachable.
		size = 0;
	}

	public Integer get(int index) {
		return getInt(index);
	}

	public Integer set(int index, Integer value) {
		int old = getInt(index);
		// A null value throws NullPointerException while unboxing, after the index has been
		// checked.
		data[index] = value;
		return old;
	}

	public void add(int index, Integer value) {
		if (index < 0 || index > size) {
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
		}
		ensureCapacity(size + 1);
		// Shifts the tail one slot right. An index equal to size simply appends.
		System.arraycopy(data, index, data, index + 1, size - index);
		data[index] = value;
		size++;
	}

	public Integer remove(int index) {
		return removeIntAt(index);
	}

	public void addInt(int value) {
		ensureCapacity(size + 1);
		data[size++] = value;
	}

	public void addAll(int[] values) {
		ensureCapacity(size + values.length);
		System.arraycopy(values, 0, data, size, values.length);
		size += values.length;
	}

	public int getInt(int index) {
		checkIndex(index);
		return data[index];
	}

	public boolean containsInt(int value) {
		for (int i = 0; i < size; i++) {
			if (data[i] == value) return true;
		}
		return false;
	}

	/**
	 * 删除指定位置的值，后面的值前移
	 * @return 删除的值
	 */
	public int removeIntAt(int index) {
		checkIndex(index);
		int old = data[index];
		System.arraycopy(data, index + 1, data, index, size - index - 1);
		size--;
		modCount++;
		return old;
	}

	public int[] toIntArray() {
		int[] result = new int[size];
		System.arraycopy(data, 0, result, 0, size);
		return result;
	}

	public void trimToSize() {
		if (data.length > size) data = toIntArray();
	}

	private void ensureCapacity(int capacity) {
		modCount++;
		if (capacity > data.length) {
			int[] old = data;
			// Grows by half plus one, or to the requested size if that is larger. For example, 10
			// slots become 16 and an empty array becomes 1. modCount is bumped even when no growth
			// happens, marking a structural change for AbstractList iterators.
			data = new int[Math.max(capacity, old.length * 3 / 2 + 1)];
			System.arraycopy(old, 0, data, 0, size);
		}
	}

	private void checkIndex(int index) {
		if (index < 0 || index >= size) {
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
		}
	}
}
