package com.ixbeto.report4.usermodel;

import com.valtavan.common.ShortMap;

/**
 * 以字节为键的属性表，按加入顺序保存
 */
public class ByteMap extends ShortMap implements IByteMap {
	private static final long serialVersionUID = 1L;

	public ByteMap() {
	}

	public Object put(byte key, Object value) {
		return super.put(key, value);
	}

	public void add(byte key, Object value) {
		super.add(key, value);
	}

	public Object get(byte key) {
		return super.get(key);
	}

	public boolean containsKey(byte key) {
		return super.containsKey(key);
	}

	public Object remove(byte key) {
		return super.remove(key);
	}
}
