package com.valtavan.common;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * 以int型为键值的表；put null值时删除该键
 */
class IntHashtable implements Serializable, Cloneable{
  /**
   * Parallel arrays: slots 0..count-1 hold live entries in insertion order, and lookups scan them
   * linearly rather than hashing. Slots past count are unused.
   */
  private int keys[];
  private Object values[];
  /**
   * The total number of entries in the hash table.
   * @serial
   */
  private int count;

  public IntHashtable() {
    this(11, 0.75f);
  }

  public IntHashtable( int initialCapacity ) {
    this( initialCapacity, 0.75f );
  }

  /**
   * loadFactor is accepted but never stored or used. A capacity of 0 is allowed, since put grows
   * the arrays from empty.
   */
  public IntHashtable( int initialCapacity, float loadFactor ) {
    if ( initialCapacity < 0 ) {
      throw new IllegalArgumentException();
    }
    this.keys = new int[initialCapacity];
    this.values = new Object[initialCapacity];
  }

  /**
   * 供IntKeyTable中的迭代器读取键数组
   */
  static int[] keyArray( IntHashtable table ) {
    // Returns the live key array, not a copy. Only the first count slots are entries.
    return table.keys;
  }

  /**
   * Bounds are checked against count, not the array length, so unused slots past count can't be
   * reached.
   */
  private final void checkIndex( int index ) {
    if ( index < 0 || index >= count ) {
      throw new IndexOutOfBoundsException("index must be >=0 and <" + this.count + " : " + index);
    }
  }

  /**
   * Clears out the Hashtable.
   */
  public void clear() {
    // Only the value references need clearing. Stale int keys past count are never read.
    Object values[] = this.values;
    for ( int i = 0; i < values.length; i++ ) {
      values[i] = null;
    }
    count = 0;
  }

  /**
   * Creates a shallow copy of this Hashtable.
   */
  public Object clone() {
    try {
      // Both arrays are copied so the clone can grow and shift on its own, but the value objects
      // themselves are shared.
      IntHashtable t = ( IntHashtable ) super.clone();
      t.keys = keys.clone();
      t.values = values.clone();
      return t;
    } catch ( CloneNotSupportedException e ) {
      throw new InternalError();
    }
  }

  /**
   * 检测是否有给定的值
   */
  public boolean contains( Object value ) {
    Object v[] = this.values;
    if ( value == null ) {
      for ( int i = 0; i < count; i++ ) {
        if ( v[ i ] == null ) {
          return true;
        }
      }
      return false;
    }
    for ( int i = 0; i < count; i++ ) {
      if ( value.equals( v[ i ] ) ) {
        return true;
      }
    }
    return false;
  }

  /**
   * Tests if some key maps into the specified value in this IntHashtable.
   */
  public boolean containsKey( int key ) {
    int k[] = this.keys;
    for ( int i = 0; i < count; i++ ) {
      if ( k[ i ] == key ) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns an enumeration of the values in this hashtable.
   */
  public Enumeration elements() {
    return new ValueEnumerator();
  }

  /**
   * Returns the value to which the key is mapped in this hashtable.
   */
  public Object get( int key ) {
    int k[] = this.keys;
    for ( int i = 0; i < count; i++ ) {
      if ( k[ i ] == key ) {
        return values[ i ];
      }
    }
    return null;
  }

  public int getKey( int index ) {
    checkIndex( index );
    return keys[ index ];
  }

  public Object getValue( int index ) {
    checkIndex( index );
    return values[ index ];
  }

  /**
   * Tests if this hashtable maps no keys to values.
   */
  public boolean isEmpty() {
    return count == 0;
  }

  public IntKeyTable.Iterator keyIterator() {
    return new IntKeyTable.Iterator( this );
  }

  public IntKeyTable.Enumerator keys() {
    return new IntKeyTable.Enumerator( this );
  }

  /**
   * Maps the specified key to the specified value in this hashtable.
   */
  public Object put( int key, Object value ) {
    // Null values are never stored, so a live slot never holds null and contains(null) finds
    // nothing.
    if ( value == null ) {
      return remove( key );
    }
    int k[] = this.keys;
    Object v[] = this.values;
    for ( int i = 0; i < count; i++ ) {
      if ( k[ i ] == key ) {
        Object oldValue = v[ i ];
        v[ i ] = value; //赋值
        return oldValue;
      }
    }
    // Growth is about 30%. For example, 11 entries give (int)(11 * 1.3) + 1 = 15, and 0 entries
    // give 1.
    if ( count >= k.length ) {
      // increase size
      int newCapacity = ( int ) ( count * 1.3 ) + 1;
      this.keys = new int[newCapacity];
      this.values = new Object[newCapacity];
      System.arraycopy( k, 0, this.keys, 0, count );
      System.arraycopy( v, 0, this.values, 0, count );
    }
    this.keys[count] = key;
    this.values[count] = value; //作为一个新元素插入
    count++;
    return null;
  }

  /**
   * Removes the key (and its corresponding value) from this hashtable.
   */
  public Object remove( int key ) {
    int k[] = this.keys;
    for ( int i = 0; i < count; i++ ) {
      if ( k[ i ] == key ) {
        return removeEntry( i );
      }
    }
    return null;
  }

  public Object removeEntry( int index ) {
    checkIndex( index );
    Object v[] = this.values;
    Object oldValue = v[ index ];
    // Shifting the tail left keeps insertion order and keeps live entries contiguous. Removing
    // index 0 of 5 moves 4 entries.
    System.arraycopy( this.keys, index + 1, this.keys, index, count - index - 1 );
    System.arraycopy( v, index + 1, this.values, index, count - index - 1 );
    count--;
    // v is still the current values array, and nulling the vacated last slot drops its reference.
    v[ count ] = null;
    return oldValue;
  }

  /**
   * Returns the number of keys in this hashtable.
   */
  public int size() {
    return count;
  }

  /**
   * Returns a rather long string representation of this IntHashtable.
   */
  public String toString() {
    int max = size() - 1;
    StringBuffer buf = new StringBuffer();
    buf.append( '{' );
    int k[] = this.keys;
    Object v[] = this.values;

    for ( int i = 0; i < count; i++ ) {
      buf.append( k[ i ] ).append( '=' ).append( v[ i ] );
      if ( i < count - 1 ) {
        buf.append( ", " );
      }
    }
    buf.append( '}' );
    return buf.toString();
  }

  public java.util.Iterator valueIterator() {
    return new ValueIterator();
  }

  /**
   * 值迭代器
   */
  class ValueIterator implements java.util.Iterator {
    int index = 0;

    public boolean hasNext() {
      return index < count;
    }

    public Object next() {
      if ( index < count ) {
        return values[ index++ ];
      } else {
        throw new NoSuchElementException();
      }
    }

    /**
     * Steps back to the element just returned and removes it. The next element shifts into that
     * index, so next() still returns it.
     */
    public void remove() {
      if ( index < 1 ) {
        throw new java.lang.IllegalStateException();
      }
      index--;
      if ( index < count ) {
        removeEntry( index );
      } else {
        throw new java.util.NoSuchElementException();
      }
    }
  }

  /**
   * A hashtable enumerator class. 值枚举
   */
  class ValueEnumerator implements Enumeration {
    int index = 0;

    public boolean hasMoreElements() {
      return index < count;
    }

    public Object nextElement() {
      if ( index < count ) {
        return values[ index++ ];
      } else {
        throw new NoSuchElementException();
      }
    }
  }
}
