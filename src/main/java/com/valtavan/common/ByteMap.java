/*
 * Keeps a small map from byte keys to values in two parallel arrays searched linearly, in
 * insertion order. put replaces an existing key or appends, while add always appends, so duplicate
 * keys can exist until purgeDupKeys runs. Entries can also be read and written by index. serialize
 * and fillRecord share one byte layout: a short count, then each key and its value.
 */
package com.valtavan.common;

import java.io.IOException;
import java.io.Serializable;

public class ByteMap implements IByteMap, IRecord, Serializable {
	private static final long serialVersionUID = 1L;

	private byte[] keys;
	private Object[] values;
	/**
	 * Number of live entries; array slots from count upward are unused spare capacity.
	 */
	private short count;

	public ByteMap() {
		this((short)4);
	}

	public ByteMap(short capacity) {
		if (capacity < 0) throw new IllegalArgumentException();
		keys = new byte[capacity];
		values = new Object[capacity];
	}

	public Object put(byte key, Object value) {
		// A null value removes the key, so put never stores null; nulls can still arrive through
		// add or setValue.
		if (value == null) return remove(key);

		for (int i = 0; i < count; ++i) {
			if (keys[i] == key) {
				Object old = values[i];
				values[i] = value;
				return old;
			}
		}
		add(key, value);
		return null;
	}

	public void add(byte key, Object value) {
		// No duplicate check here, so the same key can occur twice.
		ensureCapacity(count + 1);
		keys[count] = key;
		values[count++] = value;
	}

	public void putAll(IByteMap map) {
		for (int i = 0, size = map.size(); i < size; i++) {
			put(map.getKey(i), map.getValue(i));
		}
	}

	public void addAll(IByteMap map) {
		for (int i = 0, size = map.size(); i < size; i++) {
			add(map.getKey(i), map.getValue(i));
		}
	}

	public Object get(byte key) {
		// Scans from the end, so with duplicate keys the last added value wins, matching
		// purgeDupKeys; remove scans forward and drops the earliest one.
		for (int i = count - 1; i >= 0; --i) {
			if (keys[i] == key) return values[i];
		}
		return null;
	}

	public Object remove(byte key) {
		for (int i = 0; i < count; ++i) {
			if (keys[i] == key) return removeEntry(i);
		}
		return null;
	}

	public Object removeEntry(int index) {
		Object old = values[index];
		System.arraycopy(keys, index + 1, keys, index, count - index - 1);
		System.arraycopy(values, index + 1, values, index, count - index - 1);
		// Clears the vacated last slot so the array no longer references the value.
		values[--count] = null;
		return old;
	}

	public short size() {
		return count;
	}

	public boolean isEmpty() {
		return count == 0;
	}

	public byte getKey(int index) {
		return keys[index];
	}

	public Object getValue(int index) {
		return values[index];
	}

	public void setValue(int index, Object value) {
		values[index] = value;
	}

	/**
	 * 去掉重复的键，只保留每个键最后加入的一项
	 */
	public void purgeDupKeys() {
		for (int i = count - 1; i > 0; --i) {
			for (int j = i - 1; j >= 0; --j) {
				if (keys[j] == keys[i]) {
					removeEntry(j);
					// Removing j below i shifts entry i down one place. Example: keys [5,7,5], i=2
					// matches j=0, leaving [7,5] with i=1.
					i--;
				}
			}
		}
	}

	/**
	 * 去掉值为null的项
	 */
	public void purgeNullValues() {
		for (int i = count - 1; i >= 0; --i) {
			if (values[i] == null) removeEntry(i);
		}
	}

	/**
	 * 复制映射，可深度复制的值也复制
	 */
	public Object deepClone() {
		// Capacity equals count, so the copies never trigger growth.
		ByteMap map = new ByteMap(count);
		for (int i = 0; i < count; i++) {
			Object v = values[i];
			map.add(keys[i], v instanceof ICloneable ? ((ICloneable)v).deepClone() : v);
		}
		return map;
	}

	/**
	 * 写成字节记录：项数，然后依次是各项的键和值
	 */
	public byte[] serialize() throws IOException {
		ByteArrayOutputRecord out = new ByteArrayOutputRecord();
		out.writeShort(count);
		for (int i = 0; i < count; i++) {
			out.writeByte(keys[i]);
			out.writeObject(values[i], true);
		}
		return out.toByteArray();
	}

	public void fillRecord(byte[] buf) throws IOException, ClassNotFoundException {
		ByteArrayInputRecord in = new ByteArrayInputRecord(buf);
		short size = in.readShort();
		// Resets count so add refills the new arrays from index 0.
		count = 0;
		keys = new byte[size];
		values = new Object[size];
		for (int i = 0; i < size; i++) {
			add(in.readByte(), in.readObject(true));
		}
	}

	private void ensureCapacity(int size) {
		if (keys.length < size) {
			// Grows by about 30 percent plus one, as ShortMap does.
			int newSize = Math.max(size, (int)(count * 1.3) + 1);
			byte[] k = new byte[newSize];
			Object[] v = new Object[newSize];
			System.arraycopy(keys, 0, k, 0, count);
			System.arraycopy(values, 0, v, 0, count);
			keys = k;
			values = v;
		}
	}
}
