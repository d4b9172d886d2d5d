/*
 * Declares deepClone, for objects that return a deep copy of themselves.
 */
package com.valtavan.common;

/**
 * 可深度复制的对象
 */
public interface ICloneable {
	public Object deepClone();
}
