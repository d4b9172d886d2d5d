/*
 * Provides a growable list of primitive ints backed by an array, with size counting the used
 * slots. Adding grows the array by about half when it is full. Removal shifts later elements left
 * and writes 0 into the freed slot. For serialization, the array is transient: writeObject stores
 * the capacity and the used elements, and readObject reads them back in the same order.
 */
package com.ralnetia.services.olap.main;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Array;

public class EssIntArrayList implements Cloneable, Serializable {
	/**
	 * This is written into slots freed by remove, clear and removeRange.
	 */
	private static final int defVal = 0;

	/**
	 * A capacity of 0 is allowed; the first add then grows the array to 1, since 0*3/2+1 = 1.
	 */
	public EssIntArrayList(int initialCapacity) {
		if (initialCapacity < 0) {
            throw new IllegalArgumentException("Illegal Capacity: " +
                                               initialCapacity);
		}
		this.elementData = new int[initialCapacity];
    }

	public EssIntArrayList() {
		this(20);
    }

	public void trimToSize() {
		// This shrinks the capacity to exactly size; it does nothing when the array is already
		// full.
		int oldCapacity = elementData.length;
		if (size < oldCapacity) {
			int oldData[] = elementData;
			elementData = new int[size];
			System.arraycopy(oldData, 0, elementData, 0, size);
		}
    }

	public void ensureCapacity(int minCapacity) {
		int oldCapacity = elementData.length;
		if (minCapacity > oldCapacity) {
			int oldData[] = elementData;
			// For example, a capacity of 20 needing 21 grows to 20*3/2+1 = 31; when that is still
			// too small, minCapacity itself is used.
			int newCapacity = (oldCapacity * 3) / 2 + 1;
			if (newCapacity < minCapacity)
			newCapacity = minCapacity;
			elementData = new int[newCapacity];
			System.arraycopy(oldData, 0, elementData, 0, size);
		}
    }

	public int size() {
		return size;
    }

	public boolean isEmpty() {
		return size == 0;
    }

	public boolean contains(int element) {
		return indexOf(element) >= 0;
    }

	public int indexOf(int element) {
		// Both branches compare primitive ints in the same way, and each returns the first
		// matching index or -1.
		if (element == defVal){
			for (int j = 0; j < size; j++)
			if (elementData[j] == defVal)
				return j;

    	} else {
			for (int k = 0; k < size; k++)
			if (element == elementData[k])
				return k;

    	}
		return -1;
    }

	public int lastIndexOf(int element) {
		if (element == defVal) {
			for (int j = size - 1; j >= 0; j--)
			if (elementData[j] == defVal)
				return j;

    	} else {
			for (int k = size - 1; k >= 0; k--)
			if (element == elementData[k])
				return k;

    	}
		return -1;
    }

	public Object clone() {
    	try {
			EssIntArrayList copy = (EssIntArrayList) super.clone();
			// The copy gets its own array, sized to size rather than to the original capacity.
			copy.elementData = new int[size];
			System.arraycopy(elementData, 0, copy.elementData, 0, size);
		return copy;
    	} catch (CloneNotSupportedException _ex) {
			throw new InternalError();
    	}
    }

	public int[] toArray() {
		int result[] = new int[size];
		System.arraycopy(elementData, 0, result, 0, size);
		return result;
    }

	/**
	 * If array is too short, a new array of exactly size is made. If array is longer, the slot just
	 * after the data is set to 0, which cannot be told apart from a stored 0.
	 */
	public int[] toArray(int array[]) {
		if (array.length < size)
		array = (int[])Array.newInstance(array.getClass().getComponentType(), size);
		System.arraycopy(elementData, 0, array, 0, size);
		if (array.length > size)
		array[size] = defVal;
		return array;
    }

	public int get(int index) {
		RangeCheck(index);
		return elementData[index];
    }

	public int set(int index, int element) {
		RangeCheck(index);
		int oldValue = elementData[index];
		elementData[index] = element;
		return oldValue;
    }

	public boolean add(int element) {
		// Capacity must be ensured before the post-increment write, or a full array would throw.
		ensureCapacity(size + 1);
		elementData[size++] = element;
		return true;
    }

	public void add(int index, int element) {
		if (index > size || index < 0) {
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
    	} else {
			ensureCapacity(size + 1);
			// The tail is shifted right by one to open slot index. Using index equal to size appends.
			System.arraycopy(elementData, index, elementData, index + 1, size - index);
			elementData[index] = element;
			size++;
			return;
    	}
    }

	public int remove(int index) {
		RangeCheck(index);
		int oldValue = elementData[index];
		// For example, with size 5 and index 4, numMoved is 0, so nothing shifts.
		int numMoved = (size - index) - 1;
		if (numMoved > 0)
		System.arraycopy(elementData, index + 1, elementData, index, numMoved);
		// Size drops first, and then the vacated last slot is reset to 0.
		elementData[--size] = defVal;
		return oldValue;
    }

	public void clear() {
		// Only used slots are zeroed; the capacity stays the same.
		for (int i = 0; i < size; i++)
		elementData[i] = defVal;
		size = 0;
    }

	/**
	 * This removes the half-open range from fromIndex to toIndex. For example, with size 5, fromIndex=1 and toIndex=3,
	 * elements 3 and 4 move to slots 1 and 2 and size becomes 3.
	 */
	private void removeRange(int fromIndex, int toIndex) {
		// This assumes 0 <= fromIndex <= toIndex <= size without checking; the loop below zeroes
		// the freed tail while stepping size down to newSize.
		int numMoved = size - toIndex;
		System.arraycopy(elementData, toIndex, elementData, fromIndex, numMoved);
		int newSize = size - (toIndex - fromIndex);
		for (; size != newSize; elementData[--size] = defVal);
    }

	private void RangeCheck(int index) {
		// An index past size is rejected even when it lies within the array's capacity.
		if (index >= size || index < 0) {
        		throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
    	} else {
			return;
		}
    }

	// Writes the capacity first, then only the used elements.
	private synchronized void writeObject(ObjectOutputStream objectoutputstream) throws IOException {
		// Because elementData is transient, the default write stores only size.
		objectoutputstream.defaultWriteObject();
		objectoutputstream.writeInt(elementData.length);
		for (int j = 0; j < size; j++)
			objectoutputstream.writeInt(elementData[j]);
    }

	private synchronized void readObject(ObjectInputStream objectinputstream) throws IOException, ClassNotFoundException {
		objectinputstream.defaultReadObject();
		// The array is rebuilt at the written capacity, and then size ints are read, matching the
		// order writeObject used.
		elementData = new int[objectinputstream.readInt()];
		for (int i = 0; i < size; i++)
			elementData[i] = objectinputstream.readInt();

    }

	private transient int elementData[];
	private int size;

}
