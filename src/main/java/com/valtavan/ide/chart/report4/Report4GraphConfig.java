/*
 * Holds a fixed list of chart type names; getTypes hands out a clone, so callers cannot change the
 * shared array.
 */
package com.valtavan.ide.chart.report4;

/**
 * 报表4.0统计图的类型。名称与报表设计器生成统计图时所用的类型名相同，第一个是缺省类型。
 */
public class Report4GraphConfig {
	private static final String[] TYPES = {"柱图", "堆积柱图", "百分比堆积柱图", "三维柱图", "三维簇状柱图",
			"三维堆积柱图", "线图", "三维线图", "饼图", "三维饼图", "条形图", "堆积条形图", "三维条形图", "三维簇状条形图",
			"三维堆积条形图", "区域图", "三维区域图", "点图", "雷达图"};

	private Report4GraphConfig() {
	}

	/**
	 * 所有统计图类型名，每次返回新的数组
	 */
	public static String[] getTypes() {
		return TYPES.clone();
	}
}
