/*
 * Adapts a List to the legacy Enumeration interface by wrapping the iterator taken at
 * construction, so the list can be walked once in its own order.
 */
package com.ixrotor.common.servlet;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

/**
 * 列表的枚举
 */
public class Enumerator implements Enumeration {

	private Iterator iterator;

	public Enumerator(List list) {
		this.iterator = list.iterator();
	}

	public boolean hasMoreElements() {
		return iterator.hasNext();
	}

	public Object nextElement() {
		return iterator.next();
	}
}
