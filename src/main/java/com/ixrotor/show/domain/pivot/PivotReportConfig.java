/*
 * Config for the pivot analysis: the document root is pivot, and files go to the directory
 * NGRPathUtils gives for pivot reports. PivotAnalysisService creates it through newConfig.
 */
package com.ixrotor.show.domain.pivot;

import com.ixrotor.show.domain.ReportConfig;
import com.ixrotor.utils.NGRPathUtils;

import java.util.Map;

/**
 * 透视分析的配置：字段的area为row（行维）、col（列维）或measure（度量）
 */
public class PivotReportConfig extends ReportConfig {

	public PivotReportConfig(Map<String, Object> customMap) {
		super(customMap, "pivot");
	}

	public String getDefinePath() {
		return NGRPathUtils.getPivotReportXMLFilePath();
	}
}
