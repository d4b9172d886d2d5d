package com.ralnetia.services.olap.main;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Array;

/**
 * This is a growable list of primitive ints. Slots that are freed are reset to 0, so only the
 * first size slots hold data.
 */
public class EssIntArrayList implements Cloneable, Serializable {
	private static final int defVal = 0;

	/**
	 * Capacity 0 is allowed; a negative capacity throws.
	 */
	public EssIntArrayList(int i) {
		if (i < 0) {
            throw new IllegalArgumentException("Illegal Capacity: " +
                                               i);
		}
		this.elementData = new int[i];
    }

	public EssIntArrayList() {
		this(20);
    }

	public void trimToSize() {
		int i = elementData.length;
		if (size < i) {
			int ai[] = elementData;
			elementData = new int[size];
			System.arraycopy(ai, 0, elementData, 0, size);
		}
    }

	public void ensureCapacity(int i) {
		int j = elementData.length;
		if (i > j) {
			int ai[] = elementData;
			// The new capacity is 1.5 times the old plus one, e.g. 20 grows to 31 and 0 grows to
			// 1. If that is still short, the requested size is used.
			int l = (j * 3) / 2 + 1;
			if (l < i)
			l = i;
			elementData = new int[l];
			System.arraycopy(ai, 0, elementData, 0, size);
		}
    }

	public int size() {
		return size;
    }

	public boolean isEmpty() {
		return size == 0;
    }

	public boolean contains(int i) {
		return indexOf(i) >= 0;
    }

	public int indexOf(int i) {
		if (i == defVal){
			for (int j = 0; j < size; j++)
			if (elementData[j] == defVal)
				return j;

    	} else {
			for (int k = 0; k < size; k++)
			if (i == elementData[k])
				return k;

    	}
		return -1;
    }

	public int lastIndexOf(int i) {
		if (i == defVal) {
			for (int j = size - 1; j >= 0; j--)
			if (elementData[j] == defVal)
				return j;

    	} else {
			for (int k = size - 1; k >= 0; k--)
			if (i == elementData[k])
				return k;

    	}
		return -1;
    }

	public Object clone() {
    	try {
			EssIntArrayList ssVector = (EssIntArrayList) super.clone();
			// The clone's array is trimmed to size, so an empty clone has capacity 0 and grows to
			// 1 on its first add.
			ssVector.elementData = new int[size];
			System.arraycopy(elementData, 0, ssVector.elementData, 0, size);
		return ssVector;
    	} catch (CloneNotSupportedException _ex) {
			throw new InternalError();
    	}
    }

	public int[] toArray() {
		int ai[] = new int[size];
		System.arraycopy(elementData, 0, ai, 0, size);
		return ai;
    }

	/**
	 * If ai is too short, a new array of exactly size is made. If ai is longer, the slot just
	 * after the data is set to 0, which cannot be told apart from a stored 0.
	 */
	public int[] toArray(int ai[]) {
		if (ai.length < size)
		ai = (int[])Array.newInstance(ai.getClass().getComponentType(), size);
		System.arraycopy(elementData, 0, ai, 0, size);
		if (ai.length > size)
		ai[size] = defVal;
		return ai;
    }

	public int get(int i) {
		RangeCheck(i);
		return elementData[i];
    }

	public int set(int i, int j) {
		RangeCheck(i);
		int k = elementData[i];
		elementData[i] = j;
		return k;
    }

	public boolean add(int i) {
		ensureCapacity(size + 1);
		elementData[size++] = i;
		return true;
    }

	public void add(int i, int val) {
		if (i > size || i < 0) {
			throw new IndexOutOfBoundsException("Index: " + i + ", Size: " + size);
    	} else {
			ensureCapacity(size + 1);
			// The tail is shifted right by one to open slot i. Using i equal to size appends.
			System.arraycopy(elementData, i, elementData, i + 1, size - i);
			elementData[i] = val;
			size++;
			return;
    	}
    }

	public int remove(int i) {
		RangeCheck(i);
		int j = elementData[i];
		int k = (size - i) - 1;
		if (k > 0)
		System.arraycopy(elementData, i + 1, elementData, i, k);
		// The vacated last slot is reset to 0.
		elementData[--size] = defVal;
		return j;
    }

	public void clear() {
		for (int i = 0; i < size; i++)
		elementData[i] = defVal;
		size = 0;
    }

	/**
	 * This removes the half-open range from i to j. For example, with size 5, i=1 and j=3,
	 * elements 3 and 4 move to slots 1 and 2 and size becomes 3.
	 */
	private void removeRange(int i, int j) {
		int k = size - j;
		System.arraycopy(elementData, j, elementData, i, k);
		int l = size - (j - i);
		for (; size != l; elementData[--size] = defVal);
    }

	private void RangeCheck(int i) {
		if (i >= size || i < 0) {
        		throw new IndexOutOfBoundsException("Index: " + i + ", Size: " + size);
    	} else {
			return;
		}
    }

	// Writes the capacity first, then only the used elements.
	private synchronized void writeObject(ObjectOutputStream objectoutputstream) throws IOException {
		objectoutputstream.defaultWriteObject();
		objectoutputstream.writeInt(elementData.length);
		for (int j = 0; j < size; j++)
			objectoutputstream.writeInt(elementData[j]);
    }

	/**
	 * The reads must follow the write order: capacity, then size elements. defaultReadObject has
	 * already restored size before the loop uses it.
	 */
	private synchronized void readObject(ObjectInputStream objectinputstream) throws IOException, ClassNotFoundException {
		objectinputstream.defaultReadObject();
		elementData = new int[objectinputstream.readInt()];
		for (int i = 0; i < size; i++)
			elementData[i] = objectinputstream.readInt();

    }

	/**
	 * This is transient, so defaultWriteObject stores only size and the array is written by hand.
	 */
	private transient int elementData[];
	private int size;

}
