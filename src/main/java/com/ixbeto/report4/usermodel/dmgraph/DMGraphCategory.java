/*
 * Describes a DM chart's category: an argument name and title set together, the series argument
 * definitions, and the category entries. The array of DMGraphSery objects is written and read
 * through setSeryName and getSeryName. Both arrays are stored by reference and are null until set.
 */
package com.ixbeto.report4.usermodel.dmgraph;

import java.io.Serializable;

/**
 * DM统计图的分类：分类参数名及标题、系列的参数定义和各分类项
 */
public class DMGraphCategory implements Serializable {
	private static final long serialVersionUID = 1L;

	private String argName, argTitle;
	private DMGraphSery[] series;
	private CategoryDefine[] categoryDefines;

	public void setArgName(String name, String title) {
		argName = name;
		argTitle = title;
	}

	public String getArgName() {
		return argName;
	}

	public String getArgTitle() {
		return argTitle;
	}

	public void setSeryName(DMGraphSery[] series) {
		this.series = series;
	}

	public DMGraphSery[] getSeryName() {
		return series;
	}

	public CategoryDefine[] getCategoryDefines() {
		return categoryDefines;
	}

	public void setCategoryDefines(CategoryDefine[] categoryDefines) {
		this.categoryDefines = categoryDefines;
	}
}
