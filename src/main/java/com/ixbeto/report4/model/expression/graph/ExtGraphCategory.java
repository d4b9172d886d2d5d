/*
 * Holds one computed chart category, its name and its series in the order they are added; Engine
 * fills one for each category value.
 */
package com.ixbeto.report4.model.expression.graph;

import java.util.ArrayList;
import java.util.List;

/**
 * 统计图的一个分类：计算出的分类名及各系列
 */
public class ExtGraphCategory {
	private final Object name;
	private final List<ExtGraphSery> series = new ArrayList<ExtGraphSery>();

	public ExtGraphCategory(Object name) {
		this.name = name;
	}

	/** 分类名的串形式，没有时为空串 */
	public String getNameString() {
		return name == null ? "" : name.toString();
	}

	/** ExtGraphSery的列表 */
	public List getSeries() {
		// Returns the live list, so additions made through it change this category.
		return series;
	}

	public void addSery(ExtGraphSery sery) {
		series.add(sery);
	}
}
