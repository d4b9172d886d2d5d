/*
 * Keeps short keys paired with object values in two parallel arrays filled in insertion order,
 * with count marking how many leading slots hold live entries. Lookups scan linearly, and put
 * either replaces the value of an existing key or appends a new entry, growing both arrays
 * together when they are full. removeAt shifts the tail left so live entries stay contiguous,
 * which lets callers walk entries by index from 0 to size() - 1. main shows that walk, stepping
 * the index back after a removal so the shifted next entry is not skipped.
 */
package com.valtavan.common;

import java.io.Serializable;

public class ShortMap implements Serializable, Cloneable {
  /**
   * keys[i] and values[i] form one entry for every i below count; slots at or beyond count are
   * spare capacity.
   */
  private short[] keys;
  private Object[] values;
  private short count;

  public ShortMap() {
    this(7, 0.75f);
  }

  public ShortMap(int initialCapacity) {
    this(initialCapacity, 0.75f);
  }
  
  /**
   * Both arrays start at initialCapacity, and a capacity of 0 still works because growth computes
   * (int)(0 * 1.3) + 1 = 1.
   */
  public ShortMap(int initialCapacity, float loadFactor){
    if (initialCapacity<0)	throw new IllegalArgumentException();
    keys = new short[initialCapacity];
    values = new Object[initialCapacity];
  }

  private final void checkIndex(int index) {
    if (index < 0 || index >= count) {
      throw new IndexOutOfBoundsException("index must be >=0 and <" + count + " : " + index);
    }
  }

  /**
   * Appends without looking for an existing key, so the same key can end up stored twice; a full
   * array of 7 grows to (int)9.1 + 1 = 10.
   */
  public void add(short key, Object value) {
    short[] keysToGrow = keys;
    Object[] valuesToGrow = values;

    if (count >= keysToGrow.length) {
      int newSize = (int) (count *1.3) + 1;
      keys = new short[newSize];
      values = new Object[newSize];
      System.arraycopy(keysToGrow, 0, keys, 0, count);
      System.arraycopy(valuesToGrow, 0, values, 0, count);
    }
    keys[count] = key;
    values[count++] = value;
  }
  
  /**
   * Copies the other map's live entries straight after this map's own, once ensureCapacity has
   * made room for both; keys are not merged, so duplicates are kept.
   */
  public void addAll(ShortMap map){
    this.ensureCapacity(count + map.size());
    System.arraycopy(map.keys, 0, this.keys, count, map.count);
    System.arraycopy(map.values, 0, this.values, count, map.count);
    count += map.count;
  }

  /**
   * Nulls every value slot, spare ones included, so no old objects stay reachable; keys are left
   * in place because count alone marks them as dead.
   */
  public void clear() {
    Object[] values = this.values;
    for (int i = 0; i < values.length; i++) {
      values[i] = null;
    }
    count = 0;
  }

  /**
   * Copies both arrays so the clone and the original can add or remove entries independently,
   * while the value objects themselves stay shared.
   */
  public Object clone() {
    try {
      ShortMap t = (ShortMap) super.clone();
      t.keys = this.keys.clone();
      t.values = this.values.clone();
      return t;
    }
    catch (CloneNotSupportedException e) {
      // this shouldn't happen, since we are Cloneable
      throw new InternalError();
    }
  }

  /**
   * A null argument is matched by identity and any other value by equals, over live entries only.
   */
  public boolean contains(Object value) {
    final Object values[] = this.values;

    if (value == null) {
      for (int i = 0; i < count; ++i) {
        if (values[i] == null) {
          return true;
        }
      }
    }
    else {
      for (int i = 0; i < count; ++i) {
        if (value.equals(values[i])) {
          return true;
        }
      }
    }
    return false;
  }

  public boolean containsKey(short key){
    final short[] keys = this.keys;
    for (int i = 0; i < count; ++i) {
      if (keys[i] == key) {
        return true;
      }
    }
    return false;
  }

  /**
   * Grows to exactly size rather than by the 1.3 factor, carrying over only the first count
   * entries.
   */
  public void ensureCapacity(int size) {
    if (keys.length < size) {
      short oldKeys[] = this.keys;
      Object oldValues[] = this.values;
      this.keys = new short[size];
      this.values = new Object[size];
      System.arraycopy(oldKeys, 0, keys, 0, count);
      System.arraycopy(oldValues, 0, values, 0, count);
    }
  }

  /**
   * Scans from the newest entry backwards, so where add has stored a key more than once, the
   * latest value wins.
   */
  public Object get(short key) {
    final short keys[] = this.keys;

    for (int i = count - 1; i >= 0; --i) {
      if (keys[i] == key) {
        return values[i];
      }
    }
    return null;
  }
  
  /**
   * Indexes below size() give the live entries in insertion order, apart from the shifts that
   * removals cause.
   */
  public short getKey(int index) {
    return keys[index];
  }
  
  public Object getValue(int index) {
    return values[index];
  }
  
  public boolean isEmpty() {
    return count == 0;
  }
  
  public static void main(String[] args){
    ShortMap gv = new ShortMap();

    gv.put((short)31, "this31");
    gv.put((short)3, "that3");
    gv.put((short)53, "there53");
    gv.put((short)11, "there11");
    gv.put((short)15, "there15");
    gv.put((short)10, "there10");
    gv.put((short)43, "there43");
    gv.put((short)98, "there98");

    System.out.println(gv);

    for(int i = 0; i < gv.size(); i++){
      short key = gv.getKey(i);
      System.out.println(key + "=" + gv.getValue(i));
      if(key == 15){
        // Stepping i back after removeAt keeps the loop on the entry that was shifted into slot i.
        gv.removeAt(i--);
      }
    }

    System.out.println("****" + gv.get((short) 31) + "****");
    
    System.out.println(gv);
    
    ShortMap gv2 = new ShortMap();
    gv2.put((short)0, "is0");
    gv2.putAll(gv);
    System.out.println(gv2);
  }
  
  public Object put(short key, Object value){
    // A null value acts as removal, so put never stores null.
    if (value == null) {
      return remove(key);
    }

    // see if the key is already exist, if is, replace that value
    final short oldKeys[] = this.keys;
    final Object oldValues[] = this.values;

    // For an existing key, the value is replaced in place, its position is unchanged, and the old
    // value is returned.
    for (int i = 0; i < count; ++i) {
      if (oldKeys[i] == key) {
        Object oldValue = oldValues[i];
        oldValues[i] = value;
        return oldValue;
      }
    }

    // key not exist

    if (count >= oldKeys.length) {
      // grow arrays
      int newSize = (int) (count * 1.3) + 1;

      keys = new short[newSize];
      values = new Object[newSize];
      System.arraycopy(oldKeys, 0, keys, 0, count);
      System.arraycopy(oldValues, 0, values, 0, count);
    }
    keys[count] = key;
    values[count++] = value;
    return null;// new key
  }
  
  public void putAll(ShortMap map){
    for(int i = 0; i < map.size(); i++) put(map.getKey(i), map.getValue(i));
  }

  /**
   * The int key is compared with the stored shorts after widening, so values outside the short
   * range never match.
   */
  public Object remove(int key) {
    final short[] keys = this.keys;

    for (int i = 0; i < count; ++i) {
      if (keys[i] == key) {
        return removeAt(i);
      }
    }
    return null;
  }
  
  public Object removeAt(int index){
    final Object oldValue;
    oldValue = values[index];
    final short to[] = keys;
    final Object toValues[] = values;
    // Shifts the entries after index one slot left, keeping their order; removing index 1 of 4
    // moves entries 2 and 3 down to 1 and 2.
    System.arraycopy(to, index + 1, to, index, count - index - 1);
    System.arraycopy(toValues, index + 1, toValues, index, count - index - 1);
    count--;
    // Clears the vacated last value slot so the removed object is no longer held.
    toValues[count] = null;
    return oldValue;
  }
  
  public int size() {
    return count;
  }


  /**
   * Lists only the live entries, in array order, as {k=v, k=v}.
   */
  public String toString() {
    int max = size() - 1;
    StringBuffer buf = new StringBuffer();

    buf.append('{');
    final short keyArray[] = this.keys;
    final Object valueArray[] = this.values;

    for (int i = 0; i < count; ++i) {
      buf.append(keyArray[i]).append('=').append(valueArray[i]);
      if (i < count - 1) buf.append(", ");
    }
    buf.append('}');
    return buf.toString();
  }
  
}
