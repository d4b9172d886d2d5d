/*
 * Read-only holder for one analysis chart: the program that produces the drawing commands, its
 * parameter values, and the names of the program parameters that receive categories, series,
 * series values, tips and drill links. Its constructor is package-level, so only code in this
 * package can build one.
 */
package com.valtavan.olap.chart;

import com.valtavan.cellset.datamodel.PgmCellSet;
import com.valtavan.chartengine.params.ParamValues;

/**
 * 交叉分析的一种统计图：生成绘图命令的程序，它的参数值，以及程序中放分类、系列、
 * 系列值、提示和钻取链接的参数名。
 */
public class OlapChartConfig {
	private PgmCellSet dfx;
	private ParamValues paramValues;
	private String cateParam, seryParam, seryValueParam, tipsParam, linkParam;

	OlapChartConfig(PgmCellSet dfx, ParamValues paramValues, String cateParam,
			String seryParam, String seryValueParam, String tipsParam, String linkParam) {
		this.dfx = dfx;
		this.paramValues = paramValues;
		this.cateParam = cateParam;
		this.seryParam = seryParam;
		this.seryValueParam = seryValueParam;
		this.tipsParam = tipsParam;
		this.linkParam = linkParam;
	}

	/**
	 * 生成绘图命令的程序，每次返回一个拷贝，各次计算互不影响
	 */
	public PgmCellSet getDfx() {
		return (PgmCellSet) dfx.deepClone();
	}

	public ParamValues getParamValues() {
		// Returns the stored object itself, unlike getDfx, so a caller that changes it affects
		// every later use of this chart.
		return paramValues;
	}

	public String getCateParam() {
		return cateParam;
	}

	public String getSeryParam() {
		return seryParam;
	}

	public String getSeryValueParam() {
		return seryValueParam;
	}

	public String getTipsParam() {
		return tipsParam;
	}

	/**
	 * 钻取链接的参数名，为null时统计图不能钻取
	 */
	public String getLinkParam() {
		return linkParam;
	}
}
