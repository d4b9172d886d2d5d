/*
 * Config for the simple analysis: the document root is fastReport, and files go to the directory
 * NGRPathUtils gives for simple reports.
 */
package com.ixrotor.show.domain.fast;

import com.ixrotor.show.domain.ReportConfig;
import com.ixrotor.utils.NGRPathUtils;

import java.util.Map;

/**
 * 简易分析（便捷查询）的配置
 */
public class FastReportConfig extends ReportConfig {

	public FastReportConfig(Map<String, Object> customMap) {
		super(customMap, "fastReport");
	}

	public String getDefinePath() {
		return NGRPathUtils.getFastReportXMLFilePath();
	}
}
