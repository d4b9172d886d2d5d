/*
 * Carries a computed chart to a DrawBase: Engine appends categories in order and passes the custom
 * parameter through unchanged.
 */
package com.ixbeto.report4.model.expression.graph;

import java.util.ArrayList;
import java.util.List;

/**
 * 计算后的统计图：各分类（ExtGraphCategory）及自定义图形类的参数
 */
public class ExtGraphProperty {
	/** ExtGraphCategory的列表，按分类的先后 */
	public final List categories = new ArrayList();
	private final String customParam;

	public ExtGraphProperty(String customParam) {
		this.customParam = customParam;
	}

	/** 自定义图形类的参数，没有时为null */
	public String getCustomParam() {
		return customParam;
	}
}
