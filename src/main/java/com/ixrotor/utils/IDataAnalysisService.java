/*
 * Declares the operations of an analysis service, one per client action on an analysis: basic and
 * print settings, saved query conditions, data set choice, field filter values, running and saving
 * the analysis, charts and sort priority. Each method takes the current request, some also the
 * response, and returns a string for the client. Each may throw any Exception, leaving error
 * handling to the caller.
 */
package com.ixrotor.utils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 数据分析（简易分析、透视分析、多维分析）的业务服务，DataAnalysisServlet按请求的resType选用实现类。
 * 分析由请求参数reportDefineId（Base64编码）指明，各方法返回给客户端的json串
 */
public interface IDataAnalysisService {

	/** 基本设置：标题、表尾、样式等 */
	String initBasic(HttpServletRequest request) throws Exception;

	String saveBasic(HttpServletRequest request) throws Exception;

	/** 打印设置 */
	String initPrintSet(HttpServletRequest request) throws Exception;

	String savePrint(HttpServletRequest request) throws Exception;

	/** 常用查询（查询条件） */
	String getCommonQueryInfo(HttpServletRequest request, HttpServletResponse response) throws Exception;

	String saveCommonQuery(HttpServletRequest request, HttpServletResponse response) throws Exception;

	/** 选择数据集：数据集的字段 */
	String getSelectDataSet(HttpServletRequest request, HttpServletResponse response) throws Exception;

	/** 已选择的数据集 */
	String getAlreadyChooseDataSet(HttpServletRequest request, HttpServletResponse response) throws Exception;

	/** 字段的取值，供过滤 */
	String getFieldFiterData(HttpServletRequest request) throws Exception;

	/** 应用设置并运算分析 */
	String applyReport(HttpServletRequest request) throws Exception;

	/** 保存分析配置 */
	String saveReport(HttpServletRequest request) throws Exception;

	/** 图形 */
	String getGraphData(HttpServletRequest request, HttpServletResponse response) throws Exception;

	String prevDMGraphs(HttpServletRequest request, HttpServletResponse response) throws Exception;

	String saveGraphsConfig(HttpServletRequest request, HttpServletResponse response) throws Exception;

	String isHasGraphs(HttpServletRequest request, HttpServletResponse response) throws Exception;

	String showGraphs(HttpServletRequest request, HttpServletResponse response) throws Exception;

	String isPrevFlashGraphs(HttpServletRequest request, HttpServletResponse response) throws Exception;

	String switchSery(HttpServletRequest request, HttpServletResponse response) throws Exception;

	String getGraphsConfig(HttpServletRequest request, HttpServletResponse response) throws Exception;

	String getCategoryData(HttpServletRequest request, HttpServletResponse response) throws Exception;

	String getSeryData(HttpServletRequest request, HttpServletResponse response) throws Exception;

	String deleteGraph(HttpServletRequest request, HttpServletResponse response) throws Exception;

	/** 排序优先级 */
	String getSortPriority(HttpServletRequest request) throws Exception;

	String saveSortPriority(HttpServletRequest request) throws Exception;
}
