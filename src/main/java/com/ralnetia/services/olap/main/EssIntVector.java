/*
 * Provides a growable vector of primitive ints with a Vector-like API. The capacity grows by
 * capacityIncrement, or doubles when that is 0 or less. Slots from elementCount upward are kept at
 * 0 by every removal path, so growing through setSize exposes zeros. Structural changes increment
 * modCount, but nothing here reads it. Only nextElement in the enumerator synchronizes on the
 * vector.
 */
package com.ralnetia.services.olap.main;

import java.util.Enumeration;
import java.util.NoSuchElementException;

public class EssIntVector {

	/**
	 * A negative capacityIncrement acts like 0, which means doubling.
	 */
	public EssIntVector(int initialCapacity, int capacityIncrement) {
		if (initialCapacity < 0) {
            throw new IllegalArgumentException("Illegal Capacity: " +
                                               initialCapacity);
		}
		elementCount = 0;
		modCount = 0;
		this.elementData = new int[initialCapacity];
		this.capacityIncrement = capacityIncrement;
    }

	public EssIntVector(int initialCapacity) {
		this(initialCapacity, 0);
    }

	public EssIntVector() {
		this(10);
    }

	public void copyInto(int anArray[]) {
		// anArray must hold at least elementCount ints, or arraycopy throws.
		System.arraycopy(elementData, 0, anArray, 0, elementCount);
    }

	private void ensureCapacityHelper(int minCapacity) {
		int oldCapacity = elementData.length;
		if (minCapacity > oldCapacity) {
			int oldData[] = elementData;
			// For example, capacity 10 grows to 20 with an increment of 0, or to 15 with an
			// increment of 5; capacity 0 doubles to 0, so minCapacity is used instead.
			int newCapacity = capacityIncrement <= 0 ? oldCapacity * 2 : oldCapacity + capacityIncrement;
			if (newCapacity < minCapacity)
			newCapacity = minCapacity;
			elementData = new int[newCapacity];
			System.arraycopy(oldData, 0, elementData, 0, elementCount);
		}
    }

	public void setSize(int newSize) {
		modCount++;
		// Growing only ensures capacity, because the new slots are already 0; shrinking zeroes the
		// dropped slots.
		if (newSize > elementCount)
			ensureCapacityHelper(newSize);
		else
			for (int j = newSize; j < elementCount; j++)
			elementData[j] = 0;

		elementCount = newSize;
    }

	public int capacity() {
		return elementData.length;
    }

	public int size() {
		return elementCount;
    }

	public boolean isEmpty() {
		return elementCount == 0;
    }

	public Enumeration elements() {
		// Each enumeration keeps its own position and reads the live array, so changes made during
		// iteration show up; values are returned boxed as Integer.
		return new Enumeration() {
			int count = 0;
			public boolean hasMoreElements() {
				return count < elementCount;
			}


			public Object nextElement() {
				synchronized (EssIntVector.this) {
					if (count < elementCount)
					return new Integer(elementData[count++]);
				}
				throw new NoSuchElementException("EssIntVector Enumeration");
			}

    
		};


    }

	public boolean contains(int element) {
		return indexOf(element, 0) >= 0;
    }

	public int indexOf(int element) {
		return indexOf(element, 0);
    }

	public int indexOf(int element, int index) {
		// The scan runs forward from index, and an index at or past elementCount returns -1.
		for (int k = index; k < elementCount; k++)
			if (element == elementData[k])
				return k;

		return -1;
    }

	public int lastIndexOf(int element) {
		// On an empty vector this passes -1, so the search returns -1 without throwing.
		return lastIndexOf(element, elementCount - 1);
    }

	/**
	 * index must be below elementCount. A negative index skips the loop and returns -1.
	 */
	public int lastIndexOf(int element, int index) {
		if (index >= elementCount)
			throw new IndexOutOfBoundsException(index + " >= " +
                                                elementCount);
		for (int k = index; k >= 0; k--)
			if (element == elementData[k])
				return k;

		return -1;
    }

	public int elementAt(int index) {
		// A negative index passes this check and fails on the array access, which is then rethrown
		// with a "< 0" message.
		if (index >= elementCount) {
        		throw new ArrayIndexOutOfBoundsException(index + " >= " + elementCount);
    	} else {
			try {
				return elementData[index];
 			} catch (ArrayIndexOutOfBoundsException _ex) {
        			throw new ArrayIndexOutOfBoundsException(index + " < 0");
			}
		}
    }

	public int firstElement() {
		if (elementCount == 0)
			throw new NoSuchElementException();
		else
			return elementData[0];
    }

	public int lastElement() {
		if (elementCount == 0)
			throw new NoSuchElementException();
		else
			return elementData[elementCount - 1];
    }

	public void setElementAt(int element, int index) {
		if (index >= elementCount)
			throw new ArrayIndexOutOfBoundsException(index + " >= " +
                                                     elementCount);
		else {
			elementData[index] = element;
			return;
		}
    }

	public void removeElementAt(int index) {
		modCount++;
		if (index >= elementCount)
			throw new ArrayIndexOutOfBoundsException(index + " >= " +
                                                     elementCount);
		if (index < 0)
			throw new ArrayIndexOutOfBoundsException(index);
		// For example, with 5 elements and index 1, three elements shift left and elementCount
		// becomes 4.
		int numMoved = (elementCount - index) - 1;
		if (numMoved > 0)
			System.arraycopy(elementData, index + 1, elementData, index, numMoved);
		elementCount--;
		elementData[elementCount] = 0;
    }

	public void insertElementAt(int element, int index) {
		modCount++;
		// An index equal to elementCount is allowed and appends.
		if (index >= elementCount + 1)
			throw new ArrayIndexOutOfBoundsException(index + " > " +
                                                     elementCount);
		ensureCapacityHelper(elementCount + 1);
		// The tail shifts right by one to open the slot at index.
		System.arraycopy(elementData, index, elementData, index + 1, elementCount - index);
		elementData[index] = element;
		elementCount++;
    }

	public void addElement(int element) {
		modCount++;
		ensureCapacityHelper(elementCount + 1);
		elementData[elementCount++] = element;
    }

	public boolean removeElement(int element) {
		modCount++;
		int index = indexOf(element);
 		if (index >= 0) {
			removeElementAt(index);
			return true;
    	} else {
			return false;
		}
    }

	public void removeAllElements() {
		// Only used slots are zeroed, the capacity is kept, and modCount is not changed.
		for (int i = 0; i < elementCount; i++)
			elementData[i] = 0;

		elementCount = 0;
    }

	public int[] toArray() {
		int result[] = new int[elementCount];
		System.arraycopy(elementData, 0, result, 0, elementCount);
		return result;
    }

	public int get(int index) {
		// Only the upper bound is checked; a negative index fails on the array access itself.
		if (index >= elementCount)
			throw new ArrayIndexOutOfBoundsException(index);
		else
			return elementData[index];
    }

	public int set(int index, int element) {
		if (index >= elementCount)
			throw new ArrayIndexOutOfBoundsException(index);
 		int oldValue = elementData[index];
 		elementData[index] = element;
		return oldValue;
    }

	public boolean add(int element) {
 		modCount++;
 		ensureCapacityHelper(elementCount + 1);
 		elementData[elementCount++] = element;
 		return true;
    }

	/**
	 * This removes the first element equal to the given value, not by index; use removeAt for an index.
	 */
	public boolean remove(int element) {
 		return removeElement(element);
    }

	public void add(int index, int element) {
 		insertElementAt(element, index);
    }

	/**
	 * This removes by index and returns the removed value, while remove(int) matches by value.
	 */
	public int removeAt(int index) {
 		modCount++;
 		if (index >= elementCount)
 			throw new ArrayIndexOutOfBoundsException(index);
 		int oldValue = elementData[index];
 		int numMoved = (elementCount - index) - 1;
 		if (numMoved > 0)
 			System.arraycopy(elementData, index + 1, elementData, index, numMoved);
 		elementData[--elementCount] = 0;
 		return oldValue;
    }

	public void clear() {
 		removeAllElements();
    }

	/**
	 * Slots at and past elementCount are always 0, because every removal writes 0.
	 */
	private int elementData[];
	private int elementCount;
	private int capacityIncrement;
	/**
	 * This is incremented on adds, inserts, removals and setSize.
	 */
	private int modCount;

}
