package com.ralnetia.services.olap.main;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Array;

/**
 * A growable list of primitive longs with no boxing. Slots from size up to the array length are
 * spare capacity and never count as elements.
 */
public class EssLongArrayList
    implements Cloneable, Serializable
{
    /**
     * This field is transient because writeObject and readObject stream only the live elements
     * themselves.
     */
    private transient long elementData[];
    private int size;
    private static final long defVal = 0L;

    public EssLongArrayList(int i)
    {
        if(i < 0)
        {
            throw new IllegalArgumentException((new StringBuffer()).append("Illegal Capacity: ").append(i).toString());
        } else
        {
            elementData = new long[i];
            return;
        }
    }

    public EssLongArrayList()
    {
        this(20);
    }

    /**
     * Shrinks the backing array to exactly size slots. A later add must then grow it again.
     */
    public void trimToSize()
    {
        int i = elementData.length;
        if(size < i)
        {
            long al[] = elementData;
            elementData = new long[size];
            System.arraycopy(al, 0, elementData, 0, size);
        }
    }

    /**
     * Sets size first, so entries past the new size are dropped from both the list and the array.
     */
    public void trimTo(int i)
    {
        int j = elementData.length;
        size = i;
        if(size < j)
        {
            long al[] = elementData;
            elementData = new long[size];
            System.arraycopy(al, 0, elementData, 0, size);
        }
    }

    /**
     * Grows the array by half plus one, or straight to the requested minimum if that is larger.
     * For example, capacity 20 grows to 31, while capacity 20 asked for 50 grows to 50. Only the
     * first size entries are copied.
     */
    public void ensureCapacity(int i)
    {
        int j = elementData.length;
        if(i > j)
        {
            long al[] = elementData;
            int k = (j * 3) / 2 + 1;
            if(k < i)
            {
                k = i;
            }
            elementData = new long[k];
            System.arraycopy(al, 0, elementData, 0, size);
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

    public boolean contains(long l)
    {
        return indexOf(l) >= 0;
    }

    /**
     * Scans only the live elements and returns the first matching index, or -1 when nothing
     * matches or the list is empty.
     */
    public int indexOf(long l)
    {
        if(l == 0L)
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
                if(l == elementData[j])
                {
                    return j;
                }
            }

        }
        return -1;
    }

    public int lastIndexOf(long l)
    {
        if(l == 0L)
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
                if(l == elementData[j])
                {
                    return j;
                }
            }

        }
        return -1;
    }

    /**
     * The copy gets its own array trimmed to size, so changes to one list never show in the other.
     */
    public Object clone()
    {
        try
        {
            EssLongArrayList longarraylist = (EssLongArrayList)super.clone();
            longarraylist.elementData = new long[size];
            System.arraycopy(elementData, 0, longarraylist.elementData, 0, size);
            return longarraylist;
        }
        catch(CloneNotSupportedException cloneexc)
        {
            throw new InternalError();
        }
    }

    public long[] toArray()
    {
        long al[] = new long[size];
        System.arraycopy(elementData, 0, al, 0, size);
        return al;
    }

    /**
     * Returns a new array of exactly size slots when the given one is too short. Otherwise it
     * fills the given array and writes 0 just past the last element.
     */
    public long[] toArray(long al[])
    {
        if(al.length < size)
        {
            al = (long[])Array.newInstance(al.getClass().getComponentType(), size);
        }
        System.arraycopy(elementData, 0, al, 0, size);
        if(al.length > size)
        {
            al[size] = (long) 0;
        }
        return al;
    }

    public long get(int i)
    {
        RangeCheck(i);
        return elementData[i];
    }

    public long set(int i, long l)
    {
        RangeCheck(i);
        long l1 = elementData[i];
        elementData[i] = l;
        return l1;
    }

    public boolean add(long l)
    {
        ensureCapacity(size + 1);
        elementData[size++] = l;
        return true;
    }
    
    /**
     * Returns false and leaves the list unchanged when the array is null or empty. Capacity is
     * reserved once for the whole batch before copying.
     */
    public boolean add(long []val)
    	{
    	if(val == null || val.length == 0)
    		return false;
    	
    	ensureCapacity(size + val.length);
    	for (int i = size ; i < size + val.length ; i++){
    		elementData[ i ] = val[ i - size ];
    		}
    	size += val.length;
    								
    	return true;
    	}

    /**
     * An index equal to size is allowed and appends. Later elements shift one slot right.
     */
    public void add(int i, long l)
    {
        if(i > size || i < 0)
        {
            throw new IndexOutOfBoundsException((new StringBuffer()).append("Index: ").append(i).append(", Size: ").append(size).toString());
        } else
        {
            ensureCapacity(size + 1);
            System.arraycopy(elementData, i, elementData, i + 1, size - i);
            elementData[i] = l;
            size++;
            return;
        }
    }

    /**
     * Shifts the tail left by one and zeroes the freed last slot, so spare capacity always holds
     * 0.
     */
    public long remove(int i)
    {
        RangeCheck(i);
        long l = elementData[i];
        int j = size - i - 1;
        if(j > 0)
        {
            System.arraycopy(elementData, i + 1, elementData, i, j);
        }
        elementData[--size] = 0L;
        return l;
    }

    /**
     * Zeroes the live slots but keeps the capacity.
     */
    public void clear()
    {
        for(int i = 0; i < size; i++)
        {
            elementData[i] = (long) 0;
        }

        size = 0;
    }

    private void removeRange(int i, int j)
    {
        int k = size - j;
        System.arraycopy(elementData, j, elementData, i, k);
        for(int l = size - (j - i); size != l;)
        {
            elementData[--size] = 0L;
        }

    }

    private void RangeCheck(int i)
    {
        if(i >= size || i < 0)
        {
            throw new IndexOutOfBoundsException((new StringBuffer()).append("Index: ").append(i).append(", Size: ").append(size).toString());
        }
    }

    /**
     * defaultWriteObject stores size. Then the array length and exactly size longs follow, and
     * readObject must read them in this same order.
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
        // Rebuilds the array at the saved capacity, then reads size values from the stream.
        elementData = new long[objectinputstream.readInt()];
        for(int i = 0; i < size; i++)
        {
            elementData[i] = objectinputstream.readLong();
        }

    }
}
