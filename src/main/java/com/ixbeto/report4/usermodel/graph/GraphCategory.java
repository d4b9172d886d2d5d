/*
 * Pairs a chart category string with the array of its series; the array is stored by reference and
 * is null until set.
 */
package com.ixbeto.report4.usermodel.graph;

import java.io.Serializable;

/**
 * 统计图的一个分类及其系列
 */
public class GraphCategory implements Serializable {
	private static final long serialVersionUID = 1L;

	private String category;
	private GraphSery[] series;

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public GraphSery[] getSeries() {
		return series;
	}

	public void setSeries(GraphSery[] series) {
		this.series = series;
	}
}
