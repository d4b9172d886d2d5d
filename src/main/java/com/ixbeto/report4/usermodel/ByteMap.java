/*
 * Byte-keyed map that adds a linear containsKey, scanning entries from last to first and stopping
 * at the first match.
 */
package com.ixbeto.report4.usermodel;

/**
 * 以字节为键的属性表，按加入顺序保存
 */
public class ByteMap extends com.valtavan.common.ByteMap implements IByteMap {
	private static final long serialVersionUID = 1L;

	public boolean containsKey(byte key) {
		for (int i = size() - 1; i >= 0; i--) {
			if (getKey(i) == key) {
				return true;
			}
		}
		return false;
	}
}
