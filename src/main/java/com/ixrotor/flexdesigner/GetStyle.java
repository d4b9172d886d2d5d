/*
 * Looks up the name of the report's global style among the style groups stored under
 * selectedReportGroup.
 */
package com.ixrotor.flexdesigner;

import com.fendavik.styleutils.StylesUtil;

import java.util.Map;
import java.util.TreeMap;

/**
 * 报表的全局样式：样式管理中选定的样式风格（style_model 为 selectedReportGroup 的样式名中最大的一个，
 * 与 StylesUtil 写全局样式文件时所取的相同）
 */
public class GetStyle {

	/**
	 * 选定的全局样式风格名，没有时为空串
	 */
	public static String getGlobalStyleName() {
		Map<String, String> groups = StylesUtil.getAllStyleInfo("selectedReportGroup");
		// lastKey returns the greatest name in the TreeMap's key order; an empty map gives the
		// empty string instead.
		return groups.isEmpty() ? "" : ((TreeMap<String, String>) groups).lastKey();
	}
}
