package com.ralnetia.services.olap.main;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Only the enumeration's nextElement synchronizes; no other method locks.
 */
public class EssIntVector {

	/**
	 * A capacityIncrement of zero or less makes the array double when it grows.
	 */
	public EssIntVector(int i, int j) {
		if (i < 0) {
            throw new IllegalArgumentException("Illegal Capacity: " +
                                               i);
		}
		elementCount = 0;
		modCount = 0;
		this.elementData = new int[i];
		this.capacityIncrement = j;
    }

	public EssIntVector(int i) {
		this(i, 0);
    }

	public EssIntVector() {
		this(10);
    }

	public void copyInto(int ai[]) {
		System.arraycopy(elementData, 0, ai, 0, elementCount);
    }

	private void ensureCapacityHelper(int i) {
		int j = elementData.length;
		if (i > j) {
			int ai[] = elementData;
			// For example, length 10 with increment 0 grows to 20, and with increment 5 grows to
			// 15. Length 0 doubles to 0, so the requested size is used instead.
			int k = capacityIncrement <= 0 ? j * 2 : j + capacityIncrement;
			if (k < i)
			k = i;
			elementData = new int[k];
			System.arraycopy(ai, 0, elementData, 0, elementCount);
		}
    }

	/**
	 * Growing exposes slots that are already 0, because new arrays are zero-filled and removals
	 * zero their slot. Shrinking zeroes the dropped slots.
	 */
	public void setSize(int i) {
		modCount++;
		if (i > elementCount)
			ensureCapacityHelper(i);
		else
			for (int j = i; j < elementCount; j++)
			elementData[j] = 0;

		elementCount = i;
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

	/**
	 * The enumeration reads the live array and count, so changes made during iteration are seen.
	 * Each element is returned boxed as an Integer.
	 */
	public Enumeration elements() {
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

	public boolean contains(int i) {
		return indexOf(i, 0) >= 0;
    }

	public int indexOf(int i) {
		return indexOf(i, 0);
    }

	public int indexOf(int i, int j) {
		for (int k = j; k < elementCount; k++)
			if (i == elementData[k])
				return k;

		return -1;
    }

	public int lastIndexOf(int i) {
		return lastIndexOf(i, elementCount - 1);
    }

	/**
	 * j must be below elementCount. A negative j skips the loop and returns -1.
	 */
	public int lastIndexOf(int i, int j) {
		if (j >= elementCount)
			throw new IndexOutOfBoundsException(j + " >= " +
                                                elementCount);
		for (int k = j; k >= 0; k--)
			if (i == elementData[k])
				return k;

		return -1;
    }

	/**
	 * A negative index passes the first check, fails on the array access, and is rethrown with a
	 * "< 0" message.
	 */
	public int elementAt(int i) {
		if (i >= elementCount) {
        		throw new ArrayIndexOutOfBoundsException(i + " >= " + elementCount);
    	} else {
			try {
				return elementData[i];
 			} catch (ArrayIndexOutOfBoundsException _ex) {
        			throw new ArrayIndexOutOfBoundsException(i + " < 0");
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

	/**
	 * The arguments are value first and index second. A negative index fails on the array access.
	 */
	public void setElementAt(int i, int j) {
		if (j >= elementCount)
			throw new ArrayIndexOutOfBoundsException(j + " >= " +
                                                     elementCount);
		else {
			elementData[j] = i;
			return;
		}
    }

	public void removeElementAt(int i) {
		modCount++;
		if (i >= elementCount)
			throw new ArrayIndexOutOfBoundsException(i + " >= " +
                                                     elementCount);
		if (i < 0)
			throw new ArrayIndexOutOfBoundsException(i);
		int j = (elementCount - i) - 1;
		if (j > 0)
			System.arraycopy(elementData, i + 1, elementData, i, j);
		elementCount--;
		elementData[elementCount] = 0;
    }

	/**
	 * The arguments are value first and index second. An index equal to elementCount appends.
	 */
	public void insertElementAt(int i, int j) {
		modCount++;
		if (j >= elementCount + 1)
			throw new ArrayIndexOutOfBoundsException(j + " > " +
                                                     elementCount);
		ensureCapacityHelper(elementCount + 1);
		System.arraycopy(elementData, j, elementData, j + 1, elementCount - j);
		elementData[j] = i;
		elementCount++;
    }

	public void addElement(int i) {
		modCount++;
		ensureCapacityHelper(elementCount + 1);
		elementData[elementCount++] = i;
    }

	public boolean removeElement(int i) {
		modCount++;
		int j = indexOf(i);
 		if (j >= 0) {
			removeElementAt(j);
			return true;
    	} else {
			return false;
		}
    }

	public void removeAllElements() {
		for (int i = 0; i < elementCount; i++)
			elementData[i] = 0;

		elementCount = 0;
    }

	public int[] toArray() {
		int ai[] = new int[elementCount];
		System.arraycopy(elementData, 0, ai, 0, elementCount);
		return ai;
    }

	/**
	 * Only the upper bound is checked; a negative index fails on the array access.
	 */
	public int get(int i) {
		if (i >= elementCount)
			throw new ArrayIndexOutOfBoundsException(i);
		else
			return elementData[i];
    }

	public int set(int i, int j) {
		if (i >= elementCount)
			throw new ArrayIndexOutOfBoundsException(i);
 		int k = elementData[i];
 		elementData[i] = j;
		return k;
    }

	public boolean add(int i) {
 		modCount++;
 		ensureCapacityHelper(elementCount + 1);
 		elementData[elementCount++] = i;
 		return true;
    }

	/**
	 * This removes the first element equal to i by value, not by index; use removeAt for an index.
	 */
	public boolean remove(int i) {
 		return removeElement(i);
    }

	/**
	 * The arguments are index first and value second, the reverse of insertElementAt.
	 */
	public void add(int i, int j) {
 		insertElementAt(j, i);
    }

	/**
	 * A negative index fails on the array access, not on the bound check.
	 */
	public int removeAt(int i) {
 		modCount++;
 		if (i >= elementCount)
 			throw new ArrayIndexOutOfBoundsException(i);
 		int j = elementData[i];
 		int k = (elementCount - i) - 1;
 		if (k > 0)
 			System.arraycopy(elementData, i + 1, elementData, i, k);
 		elementData[--elementCount] = 0;
 		return j;
    }

	public void clear() {
 		removeAllElements();
    }

	private int elementData[];
	private int elementCount;
	private int capacityIncrement;
	private int modCount;

}
