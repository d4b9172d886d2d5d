/*
 * Gathers everything that defines a DM chart: its name, an image type code, arrays of categories
 * and arguments, and the argument values. The setters keep the given arrays and the DMParamValues
 * object by reference. Fields therefore stay null until set, and later changes to those objects
 * show through here.
 */
package com.ixbeto.report4.usermodel.dmgraph;

import java.io.Serializable;

/**
 * DM统计图属性
 */
public class DMGraphProperty implements Serializable {
	private static final long serialVersionUID = 1L;

	private String chartName;
	private byte imageType;
	private DMGraphCategory[] dmGraphCategories;
	private DMGraphArg[] dmGraphArgs;
	/**
	 * Values are looked up by argument name.
	 */
	private DMParamValues paramValues;

	public String getChartName() {
		return chartName;
	}

	public void setChartName(String chartName) {
		this.chartName = chartName;
	}

	public byte getImageType() {
		return imageType;
	}

	public void setImageType(byte imageType) {
		this.imageType = imageType;
	}

	public DMGraphCategory[] getDMGraphCategories() {
		return dmGraphCategories;
	}

	public void setDMGraphCategories(DMGraphCategory[] dmGraphCategories) {
		this.dmGraphCategories = dmGraphCategories;
	}

	public DMGraphArg[] getDMGraphArgs() {
		return dmGraphArgs;
	}

	public void setDMGraphArgs(DMGraphArg[] dmGraphArgs) {
		this.dmGraphArgs = dmGraphArgs;
	}

	public DMParamValues getParamValues() {
		return paramValues;
	}

	public void setParamValues(DMParamValues paramValues) {
		this.paramValues = paramValues;
	}
}
