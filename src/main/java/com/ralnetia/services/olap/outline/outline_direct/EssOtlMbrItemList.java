/*
 * Keeps a growable, ordered array of EssOtlMbrItem references, with Vector-style methods
 * (addElement, elementAt, removeElementAt) alongside List-style ones (add, get, set, remove) over
 * the same storage. The first elementCount slots of elementData hold the items; every removal path
 * nulls the slots it frees, so slots at elementCount and beyond stay null. Growth goes through
 * ensureCapacityHelper, which adds capacityIncrement or doubles the array. Apart from the
 * enumeration's nextElement, no method locks the list.
 */
package com.ralnetia.services.olap.outline.outline_direct;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.NoSuchElementException;

public class EssOtlMbrItemList
  implements Cloneable, Serializable
{
  private EssOtlMbrItem[] elementData;
  private int elementCount;
  /**
   * When positive, the fixed amount added on each growth; zero or negative means the capacity
   * doubles instead.
   */
  private int capacityIncrement;

  /**
   * A negative initial capacity is rejected; zero is allowed, and then the first add grows the
   * array to one slot, because doubling 0 gives 0 and minCapacity wins, followed by 2, 4 and so
   * on.
   */
  public EssOtlMbrItemList(int initialCapacity, int capacityIncrement)
  {
    if (initialCapacity < 0) throw new IllegalArgumentException(new StringBuffer().append("Illegal Capacity: ").append(initialCapacity).toString());

    this.elementData = new EssOtlMbrItem[initialCapacity];
    this.capacityIncrement = capacityIncrement;
  }

  public EssOtlMbrItemList(int initialCapacity)
  {
    this(initialCapacity, 0);
  }

  public EssOtlMbrItemList()
  {
    this(10);
  }

  /**
   * anArray must be at least size() long or System.arraycopy throws IndexOutOfBoundsException; its
   * slots past size() are left as they were.
   */
  public void copyInto(EssOtlMbrItem[] anArray)
  {
    System.arraycopy(this.elementData, 0, anArray, 0, this.elementCount);
  }

  public void trimToSize()
  {
    int oldCapacity = this.elementData.length;

    if (this.elementCount < oldCapacity) {
      EssOtlMbrItem[] oldData = this.elementData;

      this.elementData = new EssOtlMbrItem[this.elementCount];

      System.arraycopy(oldData, 0, this.elementData, 0, this.elementCount);
    }
  }

  public void ensureCapacity(int minCapacity)
  {
    ensureCapacityHelper(minCapacity);
  }

  private void ensureCapacityHelper(int minCapacity) {
    int oldCapacity = this.elementData.length;

    if (minCapacity > oldCapacity) {
      EssOtlMbrItem[] oldData = this.elementData;
      // Example: capacity 10 with increment 0 needing 11 gives 20; with increment 5 it gives 15;
      // needing 30 from capacity 10 doubles to 20, still short, so 30 is used.
      int newCapacity = this.capacityIncrement > 0 ? oldCapacity + this.capacityIncrement : oldCapacity * 2;

      if (newCapacity < minCapacity) {
        newCapacity = minCapacity;
      }

      this.elementData = new EssOtlMbrItem[newCapacity];

      System.arraycopy(oldData, 0, this.elementData, 0, this.elementCount);
    }
  }

  /**
   * Growing relies on slots past elementCount being null, so new positions read null; shrinking
   * nulls the dropped slots so the list no longer references them.
   */
  public void setSize(int newSize)
  {
    if (newSize > this.elementCount) {
      ensureCapacityHelper(newSize);
    }
    else {
      for (int i = newSize; i < this.elementCount; i++)
        this.elementData[i] = null;
    }
    this.elementCount = newSize;
  }

  public int capacity()
  {
    return this.elementData.length;
  }

  public int size()
  {
    return this.elementCount;
  }

  public boolean isEmpty()
  {
    return this.elementCount == 0;
  }

  /**
   * The enumeration reads the live list, not a snapshot, so later adds or removals change what it
   * returns. nextElement locks the list object, but hasMoreElements does not and no other method
   * here takes that lock.
   */
  public EssOtlMbrItemEnumeration elements()
  {
    return new EssOtlMbrItemEnumeration() {
      int count = 0;

      public boolean hasMoreElements()
      {
        return this.count < EssOtlMbrItemList.this.elementCount;
      }

      public EssOtlMbrItem nextElement()
      {
        synchronized (EssOtlMbrItemList.this) {
          if (this.count < EssOtlMbrItemList.this.elementCount) {
            return EssOtlMbrItemList.this.elementData[(this.count++)];
          }
        }
        throw new NoSuchElementException(new StringBuffer().append("EssOtlMbrItemList").append(" ").append("EssOtlMbrItemEnumeration").toString());
      }
    };
  }

  public boolean contains(EssOtlMbrItem elem)
  {
    return indexOf(elem, 0) >= 0;
  }

  public int indexOf(EssOtlMbrItem elem)
  {
    return indexOf(elem, 0);
  }

  /**
   * Compares null by identity and other items with equals, starting at index inclusive; a negative
   * index fails on the array access, and an index at or past size() returns -1.
   */
  public int indexOf(EssOtlMbrItem elem, int index)
  {
    if (elem == null) {
      for (int i = index; i < this.elementCount; i++)
        if (this.elementData[i] == null)
          return i;
    }
    else {
      for (int i = index; i < this.elementCount; i++) {
        if (elem.equals(this.elementData[i])) {
          return i;
        }
      }
    }
    return -1;
  }

  public int lastIndexOf(EssOtlMbrItem elem)
  {
    // On an empty list the start index is -1, the loop never runs and the result is -1.
    return lastIndexOf(elem, this.elementCount - 1);
  }

  public int lastIndexOf(EssOtlMbrItem elem, int index)
  {
    if (index >= this.elementCount) throw new IndexOutOfBoundsException(new StringBuffer().append(index).append(" >= ").append(this.elementCount).toString());

    if (elem == null) {
      for (int i = index; i >= 0; i--)
        if (this.elementData[i] == null)
          return i;
    }
    else {
      for (int i = index; i >= 0; i--) {
        if (elem.equals(this.elementData[i])) {
          return i;
        }
      }
    }
    return -1;
  }

  public EssOtlMbrItem elementAt(int index)
  {
    if (index >= this.elementCount) {
      throw new ArrayIndexOutOfBoundsException(new StringBuffer().append(index).append(" >= ").append(this.elementCount).toString());
    }
    // Negative indices pass the first check and fail on the array access; that exception is caught
    // and replaced by one whose message says the index is below zero.
    try {
      return this.elementData[index]; } catch (ArrayIndexOutOfBoundsException e) {
    }
    throw new ArrayIndexOutOfBoundsException(new StringBuffer().append(index).append(" < 0").toString());
  }

  public EssOtlMbrItem firstElement()
  {
    if (this.elementCount == 0) {
      throw new NoSuchElementException();
    }
    return this.elementData[0];
  }

  public EssOtlMbrItem lastElement()
  {
    if (this.elementCount == 0) {
      throw new NoSuchElementException();
    }
    return this.elementData[(this.elementCount - 1)];
  }

  public void setElementAt(EssOtlMbrItem obj, int index)
  {
    if (index >= this.elementCount) {
      throw new ArrayIndexOutOfBoundsException(new StringBuffer().append(index).append(" >= ").append(this.elementCount).toString());
    }
    this.elementData[index] = obj;
  }

  public void removeElementAt(int index)
  {
    if (index >= this.elementCount) {
      throw new ArrayIndexOutOfBoundsException(new StringBuffer().append(index).append(" >= ").append(this.elementCount).toString());
    }
    if (index < 0) {
      throw new ArrayIndexOutOfBoundsException(index);
    }
    // j counts the items after index that shift left; for elementCount 5 and index 1, j is 3,
    // items 2..4 move to 1..3, and slot 4 is then nulled.
    int j = this.elementCount - index - 1;
    if (j > 0) {
      System.arraycopy(this.elementData, index + 1, this.elementData, index, j);
    }

    this.elementCount -= 1;
    this.elementData[this.elementCount] = null;
  }

  public void insertElementAt(EssOtlMbrItem obj, int index)
  {
    if (index >= this.elementCount + 1) {
      throw new ArrayIndexOutOfBoundsException(new StringBuffer().append(index).append(" > ").append(this.elementCount).toString());
    }
    // index may equal elementCount, which appends. Capacity is ensured before the shift so a slot
    // exists for the last item; a negative index then fails in arraycopy, leaving the items
    // unchanged.
    ensureCapacityHelper(this.elementCount + 1);
    System.arraycopy(this.elementData, index, this.elementData, index + 1, this.elementCount - index);

    this.elementData[index] = obj;
    this.elementCount += 1;
  }

  public void addElement(EssOtlMbrItem obj)
  {
    ensureCapacityHelper(this.elementCount + 1);
    this.elementData[(this.elementCount++)] = obj;
  }

  public boolean removeElement(EssOtlMbrItem obj)
  {
    // Only the first match is removed, found with the same rules as indexOf.
    int i = indexOf(obj);
    if (i >= 0) {
      removeElementAt(i);
      return true;
    }
    return false;
  }

  public void removeAllElements()
  {
    for (int i = 0; i < this.elementCount; i++)
      this.elementData[i] = null;
    this.elementCount = 0;
  }

  public Object clone()
  {
    try {
      EssOtlMbrItemList v = (EssOtlMbrItemList)super.clone();
      // The clone gets its own array sized to elementCount, so its capacity equals its size, while
      // the items themselves are shared.
      v.elementData = new EssOtlMbrItem[this.elementCount];
      System.arraycopy(this.elementData, 0, v.elementData, 0, this.elementCount); return v; } catch (CloneNotSupportedException e) {
    }
    throw new InternalError();
  }

  public EssOtlMbrItem[] toArray()
  {
    EssOtlMbrItem[] newObjectData = new EssOtlMbrItem[this.elementCount];

    System.arraycopy(this.elementData, 0, newObjectData, 0, this.elementCount);
    return newObjectData;
  }

  /**
   * A too-small a is replaced by a new array of a's runtime component type; when a is longer, the
   * slot right after the last item is set to null and later slots keep their contents.
   */
  public EssOtlMbrItem[] toArray(EssOtlMbrItem[] a)
  {
    if (a.length < this.elementCount) {
      a = (EssOtlMbrItem[])Array.newInstance(a.getClass().getComponentType(), this.elementCount);
    }
    System.arraycopy(this.elementData, 0, a, 0, this.elementCount);
    if (a.length > this.elementCount) {
      a[this.elementCount] = null;
    }
    return a;
  }

  /**
   * Like set and remove(int), checks only the upper bound; a negative index fails on the array
   * access.
   */
  public EssOtlMbrItem get(int index)
  {
    if (index >= this.elementCount) {
      throw new ArrayIndexOutOfBoundsException(index);
    }
    return this.elementData[index];
  }

  public EssOtlMbrItem set(int index, EssOtlMbrItem element)
  {
    if (index >= this.elementCount) {
      throw new ArrayIndexOutOfBoundsException(index);
    }
    EssOtlMbrItem oldValue = this.elementData[index];
    this.elementData[index] = element;
    return oldValue;
  }

  public boolean add(EssOtlMbrItem element)
  {
    ensureCapacityHelper(this.elementCount + 1);
    this.elementData[(this.elementCount++)] = element;
    return true;
  }

  public boolean remove(EssOtlMbrItem element) {
    return removeElement(element);
  }

  public void add(int index, EssOtlMbrItem element) {
    insertElementAt(element, index);
  }

  public EssOtlMbrItem remove(int index) {
    if (index >= this.elementCount) {
      throw new ArrayIndexOutOfBoundsException(index);
    }
    EssOtlMbrItem oldValue = this.elementData[index];
    int numMoved = this.elementCount - index - 1;
    if (numMoved > 0) {
      System.arraycopy(this.elementData, index + 1, this.elementData, index, numMoved);
    }
    this.elementData[(--this.elementCount)] = null;
    return oldValue;
  }

  public void clear() {
    removeAllElements();
  }

  /**
   * fromIndex is inclusive and toIndex exclusive, with no bounds checks of its own. Example:
   * elementCount 6, fromIndex 1, toIndex 3: items 3..5 move to 1..3, the new count is 4, and the
   * loop nulls slots 5 and 4 while stepping elementCount down.
   */
  public void removeRange(int fromIndex, int toIndex)
  {
    int numMoved = this.elementCount - toIndex;
    System.arraycopy(this.elementData, toIndex, this.elementData, fromIndex, numMoved);

    int newElementCount = this.elementCount - (toIndex - fromIndex);
    while (this.elementCount != newElementCount)
      this.elementData[(--this.elementCount)] = null;
  }
}
