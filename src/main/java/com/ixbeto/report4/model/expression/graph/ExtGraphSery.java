/*
 * Immutable pair of a series name and its computed value for one category, built by Engine.
 */
package com.ixbeto.report4.model.expression.graph;

/**
 * 统计图分类中的一个系列：系列名及计算出的值
 */
public class ExtGraphSery {
	private final String name;
	private final Object value;

	public ExtGraphSery(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}
}
