/*
 * Holds one category of a DM chart: its category expression and a raw HashMap of series
 * definitions, which is stored by reference and is null until set.
 */
package com.ixbeto.report4.usermodel.dmgraph;

import java.io.Serializable;
import java.util.HashMap;

/**
 * DM统计图分类的一项：分类表达式及各系列定义（系列参数名到系列数组）
 */
public class CategoryDefine implements Serializable {
	private static final long serialVersionUID = 1L;

	private String category;
	private HashMap seryDefine;

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public HashMap getSeryDefine() {
		return seryDefine;
	}

	public void setSeryDefine(HashMap seryDefine) {
		this.seryDefine = seryDefine;
	}
}
