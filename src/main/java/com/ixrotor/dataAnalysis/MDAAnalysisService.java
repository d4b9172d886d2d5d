/*
 * Reuses PivotAnalysisService as it is and overrides only newConfig, so each configuration it
 * creates is an MDAReportConfig.
 */
package com.ixrotor.dataAnalysis;

import com.ixrotor.pivot.PivotAnalysisService;
import com.ixrotor.show.domain.ReportConfig;

import java.util.Map;

/**
 * 多维分析的业务服务：行维、列维可有多层，运算同透视分析，配置存放在多维分析的定义目录
 */
public class MDAAnalysisService extends PivotAnalysisService {

	protected ReportConfig newConfig(Map<String, Object> customMap) {
		return new MDAReportConfig(customMap);
	}
}
