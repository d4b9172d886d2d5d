/*
 * Declares a small map keyed by byte whose entries are also reachable by position 0 to size()-1.
 * put replaces or deletes by key, add appends even a duplicate key, and the index methods read,
 * change or remove by position.
 */
package com.valtavan.common;

/**
 * 以byte为键的小映射，按加入的顺序保存，可用位置0到size()-1遍历
 */
public interface IByteMap extends ICloneable {
	/**
	 * 设置键值，键已存在时替换；值为null时删除该键
	 * @return 原来的值
	 */
	public Object put(byte key, Object value);

	/**
	 * 追加键值，不检查键是否已存在
	 */
	public void add(byte key, Object value);

	public void putAll(IByteMap map);

	public void addAll(IByteMap map);

	/**
	 * 取键对应的值，键重复时取最后加入的
	 */
	public Object get(byte key);

	public Object remove(byte key);

	/**
	 * 删除指定位置的项，后面的项前移
	 * @return 删除的值
	 */
	public Object removeEntry(int index);

	public short size();

	public boolean isEmpty();

	public byte getKey(int index);

	public Object getValue(int index);

	public void setValue(int index, Object value);
}
