/*
 * Narrows the common byte-keyed map with a containsKey lookup by byte.
 */
package com.ixbeto.report4.usermodel;

/**
 * 以字节为键的属性表，单元格的表达式和自定义属性存放在其中
 */
public interface IByteMap extends com.valtavan.common.IByteMap {
	public boolean containsKey(byte key);
}
