/*
 * Describes a cell chart: a type code, an image format code, the categories with their series, a
 * custom drawing class name with its parameter string, and a flag for ignoring nulls. Every setter
 * stores its value without checks. The custom class and parameter are kept whatever the type.
 */
package com.ixbeto.report4.usermodel.graph;

import java.io.Serializable;

/**
 * 单元格统计图属性。类型为-1时由自定义类画图，自定义参数交给该类
 */
public class GraphProperty implements Serializable {
	private static final long serialVersionUID = 1L;

	private byte type;
	private byte imageFormat;
	private GraphCategory[] categories;
	/**
	 * The class name is held as text; nothing here loads or checks it.
	 */
	private String customClass;
	private String customParam;
	private boolean ignoreNull;

	public byte getType() {
		return type;
	}

	public void setType(byte type) {
		this.type = type;
	}

	public byte getImageFormat() {
		return imageFormat;
	}

	public void setImageFormat(byte imageFormat) {
		this.imageFormat = imageFormat;
	}

	public GraphCategory[] getCategories() {
		return categories;
	}

	public void setCategories(GraphCategory[] categories) {
		this.categories = categories;
	}

	public String getCustomClass() {
		return customClass;
	}

	public void setCustomClass(String customClass) {
		this.customClass = customClass;
	}

	public String getCustomParam() {
		return customParam;
	}

	public void setCustomParam(String customParam) {
		this.customParam = customParam;
	}

	public boolean isIgnoreNull() {
		return ignoreNull;
	}

	public void setIgnoreNull(boolean ignoreNull) {
		this.ignoreNull = ignoreNull;
	}
}
