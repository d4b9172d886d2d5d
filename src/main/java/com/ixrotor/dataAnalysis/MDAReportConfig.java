/*
 * ReportConfig for multidimensional analysis: it passes the tag "mda" to the parent constructor
 * and takes its define path from MDAPathUtils.
 */
package com.ixrotor.dataAnalysis;

import com.ixrotor.show.domain.ReportConfig;
import com.ixrotor.utils.MDAPathUtils;

import java.util.Map;

/**
 * 多维分析的配置：字段的area为row（行维）、col（列维）或measure（度量），行维、列维可有多个
 */
public class MDAReportConfig extends ReportConfig {

	public MDAReportConfig(Map<String, Object> customMap) {
		super(customMap, "mda");
	}

	public String getDefinePath() {
		return MDAPathUtils.getMDADefineFilePath();
	}
}
