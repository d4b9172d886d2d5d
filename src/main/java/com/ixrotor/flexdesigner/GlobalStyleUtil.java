/*
 * Lists the names of the style groups stored under selectedReportGroup.
 */
package com.ixrotor.flexdesigner;

import com.fendavik.styleutils.StylesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局样式风格的列表
 */
public class GlobalStyleUtil {

	/**
	 * 样式管理中选定的全局样式风格名，按名称排序；没有时为空列表
	 */
	public static List<String> getStyleList() {
		// The key set is copied into a new list in the map's key order.
		return new ArrayList<String>(StylesUtil.getAllStyleInfo("selectedReportGroup").keySet());
	}
}
