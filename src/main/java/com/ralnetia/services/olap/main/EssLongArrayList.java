/*
 * Keeps a growable list of primitive long values in a backing array whose first size slots are
 * live, with the remaining slots held as spare capacity. Every insert goes through ensureCapacity,
 * and every indexed read, write or removal goes through RangeCheck. Removals and clear zero the
 * slots they free. Because the array is transient, writeObject stores the capacity followed by
 * only the live values, and readObject rebuilds the array in that same order.
 */
package com.ralnetia.services.olap.main;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Array;

public class EssLongArrayList
    implements Cloneable, Serializable
{
    /**
     * Its length is the capacity; only indexes 0 to size-1 hold values.
     */
    private transient long elementData[];
    private int size;
    private static final long defVal = 0L;

    /**
     * A capacity of zero is allowed; the first add then grows the array to 1, since 0 * 3 / 2 + 1
     * = 1.
     */
    public EssLongArrayList(int initialCapacity)
    {
        if(initialCapacity < 0)
        {
            throw new IllegalArgumentException((new StringBuffer()).append("Illegal Capacity: ").append(initialCapacity).toString());
        } else
        {
            elementData = new long[initialCapacity];
            return;
        }
    }

    public EssLongArrayList()
    {
        this(20);
    }

    /**
     * Copies the live values into a new array of exactly size slots; does nothing when the array
     * is already full.
     */
    public void trimToSize()
    {
        int oldCapacity = elementData.length;
        if(size < oldCapacity)
        {
            long oldData[] = elementData;
            elementData = new long[size];
            System.arraycopy(oldData, 0, elementData, 0, size);
        }
    }

    /**
     * Sets size first and then shrinks the array to that length, dropping values at or beyond
     * newSize; e.g. with size 5, trimTo(3) keeps the first three values in a three-slot array.
     */
    public void trimTo(int newSize)
    {
        int oldCapacity = elementData.length;
        size = newSize;
        if(size < oldCapacity)
        {
            long oldData[] = elementData;
            elementData = new long[size];
            System.arraycopy(oldData, 0, elementData, 0, size);
        }
    }

    /**
     * Grows only when minCapacity exceeds the current length, to one and a half times the old
     * length plus one, or to minCapacity if that is larger; e.g. length 20 with minCapacity 21
     * gives 31, while length 20 with minCapacity 50 gives 50. Only the first size values are
     * copied.
     */
    public void ensureCapacity(int minCapacity)
    {
        int oldCapacity = elementData.length;
        if(minCapacity > oldCapacity)
        {
            long oldData[] = elementData;
            int newCapacity = (oldCapacity * 3) / 2 + 1;
            if(newCapacity < minCapacity)
            {
                newCapacity = minCapacity;
            }
            elementData = new long[newCapacity];
            System.arraycopy(oldData, 0, elementData, 0, size);
        }
    }

    public int size()
    {
        return size;
    }

    public boolean isEmpty()
    {
        return size == 0;
    }

    public boolean contains(long element)
    {
        return indexOf(element) >= 0;
    }

    /**
     * Scans from index 0 and returns the first match, or -1 if there is none; both branches
     * compare with == and give the same result.
     */
    public int indexOf(long element)
    {
        if(element == 0L)
        {
            for(int i = 0; i < size; i++)
            {
                if(elementData[i] == 0L)
                {
                    return i;
                }
            }

        } else
        {
            for(int j = 0; j < size; j++)
            {
                if(element == elementData[j])
                {
                    return j;
                }
            }

        }
        return -1;
    }

    /**
     * Scans from the end instead, so with duplicates it returns the highest matching index.
     */
    public int lastIndexOf(long element)
    {
        if(element == 0L)
        {
            for(int i = size - 1; i >= 0; i--)
            {
                if(elementData[i] == 0L)
                {
                    return i;
                }
            }

        } else
        {
            for(int j = size - 1; j >= 0; j--)
            {
                if(element == elementData[j])
                {
                    return j;
                }
            }

        }
        return -1;
    }

    /**
     * The copy gets its own array sized to the live count, so its capacity equals size and later
     * changes to either list leave the other untouched.
     */
    public Object clone()
    {
        try
        {
            EssLongArrayList copy = (EssLongArrayList)super.clone();
            copy.elementData = new long[size];
            System.arraycopy(elementData, 0, copy.elementData, 0, size);
            return copy;
        }
        catch(CloneNotSupportedException cloneexc)
        {
            throw new InternalError();
        }
    }

    public long[] toArray()
    {
        long result[] = new long[size];
        System.arraycopy(elementData, 0, result, 0, size);
        return result;
    }

    /**
     * Reuses the given array when it is long enough; otherwise a new long array of length size is
     * created. If the array is longer than size, the slot right after the copied values is set to
     * 0, e.g. size 3 copied into length 5 fills indexes 0 to 2, zeroes index 3 and leaves index 4
     * unchanged.
     */
    public long[] toArray(long array[])
    {
        if(array.length < size)
        {
            array = (long[])Array.newInstance(array.getClass().getComponentType(), size);
        }
        System.arraycopy(elementData, 0, array, 0, size);
        if(array.length > size)
        {
            array[size] = (long) 0;
        }
        return array;
    }

    public long get(int index)
    {
        RangeCheck(index);
        return elementData[index];
    }

    /**
     * Only replaces an existing element and returns the value that was there.
     */
    public long set(int index, long element)
    {
        RangeCheck(index);
        long oldValue = elementData[index];
        elementData[index] = element;
        return oldValue;
    }

    public boolean add(long element)
    {
        ensureCapacity(size + 1);
        elementData[size++] = element;
        return true;
    }
    
    /**
     * Appends all values of val in order after a single capacity check; returns false and changes
     * nothing for null or empty input.
     */
    public boolean add(long []val)
    	{
    	if(val == null || val.length == 0)
    		return false;
    	
    	ensureCapacity(size + val.length);
    	// The loop runs over destination slots, so val[i - size] reads val from its start.
    	for (int i = size ; i < size + val.length ; i++){
    		elementData[ i ] = val[ i - size ];
    		}
    	// Updated only after the loop, because the loop bounds and the source index both depend on
    	// the old size.
    	size += val.length;
    								
    	return true;
    	}

    /**
     * An index equal to size appends; otherwise the values from index onward shift one slot right
     * before the new value is stored.
     */
    public void add(int index, long element)
    {
        if(index > size || index < 0)
        {
            throw new IndexOutOfBoundsException((new StringBuffer()).append("Index: ").append(index).append(", Size: ").append(size).toString());
        } else
        {
            ensureCapacity(size + 1);
            System.arraycopy(elementData, index, elementData, index + 1, size - index);
            elementData[index] = element;
            size++;
            return;
        }
    }

    /**
     * Shifts later values one slot left and zeroes the freed last slot; e.g. removing index 1 of
     * [4, 5, 6] leaves [4, 6], with index 2 set to 0.
     */
    public long remove(int index)
    {
        RangeCheck(index);
        long oldValue = elementData[index];
        int numMoved = size - index - 1;
        if(numMoved > 0)
        {
            System.arraycopy(elementData, index + 1, elementData, index, numMoved);
        }
        elementData[--size] = 0L;
        return oldValue;
    }

    /**
     * Keeps the current capacity; only the live slots are zeroed.
     */
    public void clear()
    {
        for(int i = 0; i < size; i++)
        {
            elementData[i] = (long) 0;
        }

        size = 0;
    }

    /**
     * Moves values from toIndex onward down to fromIndex, then zeroes slots from the end while
     * decrementing size until toIndex - fromIndex values are gone. Bounds are not checked, so it
     * needs 0 <= fromIndex <= toIndex <= size.
     */
    private void removeRange(int fromIndex, int toIndex)
    {
        int numMoved = size - toIndex;
        System.arraycopy(elementData, toIndex, elementData, fromIndex, numMoved);
        for(int newSize = size - (toIndex - fromIndex); size != newSize;)
        {
            elementData[--size] = 0L;
        }

    }

    private void RangeCheck(int index)
    {
        if(index >= size || index < 0)
        {
            throw new IndexOutOfBoundsException((new StringBuffer()).append("Index: ").append(index).append(", Size: ").append(size).toString());
        }
    }

    /**
     * defaultWriteObject stores size; the capacity and then the size live values follow, and
     * readObject must read them in exactly this order.
     */
    private synchronized void writeObject(ObjectOutputStream objectoutputstream)
        throws IOException
    {
        objectoutputstream.defaultWriteObject();
        objectoutputstream.writeInt(elementData.length);
        for(int i = 0; i < size; i++)
        {
            objectoutputstream.writeLong(elementData[i]);
        }

    }

    private synchronized void readObject(ObjectInputStream objectinputstream)
        throws IOException, ClassNotFoundException
    {
        objectinputstream.defaultReadObject();
        // Allocates the stored capacity and then reads only size longs, using the size restored by
        // defaultReadObject.
        elementData = new long[objectinputstream.readInt()];
        for(int i = 0; i < size; i++)
        {
            elementData[i] = objectinputstream.readLong();
        }

    }
}
