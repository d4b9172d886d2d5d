/*
 * Stores DM chart argument values in a LinkedHashMap that keeps first-insertion order, even when a
 * value is replaced. get returns null for an unknown name, and size counts distinct names.
 */
package com.ixbeto.report4.usermodel.dmgraph;

import java.io.Serializable;
import java.util.LinkedHashMap;

/**
 * DM统计图的参数值：参数名到值表达式，按加入顺序
 */
public class DMParamValues implements Serializable {
	private static final long serialVersionUID = 1L;

	private LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();

	/** 设置参数值，同名参数的值被替换 */
	public void put(String name, String value) {
		values.put(name, value);
	}

	public String get(String name) {
		return values.get(name);
	}

	public int size() {
		return values.size();
	}
}
