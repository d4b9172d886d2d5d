/*
 * Serves the intelligent and simple analysis screens by working on the report configuration that
 * each request points to. Every public method first resolves that configuration through config,
 * which hands newConfig to FastReportService as the factory, so subclasses can supply a different
 * configuration type. Most operations then delegate to the shared FastReportService instance.
 * Settings such as basic, print and sortPriority are checked as JSON and written as raw strings
 * into the configuration document. Chart and column helpers build their JSON replies here from
 * FastReportService's static helpers.
 */
package com.ixrotor.fastreport;

import com.ixrotor.show.domain.ReportConfig;
import com.ixrotor.show.domain.fast.FastReportConfig;
import com.ixrotor.show.utils.CommonUtils;
import com.ixrotor.utils.ConfigDocUtils;
import com.ixrotor.utils.IDataAnalysisService;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 智能分析、简易分析的业务服务：与便捷查询同名的操作交给FastReportService，
 * 分析由请求参数reportDefineId指明，配置不存在时以newConfig新建
 */
public class IFastAnalysisServiceImpl implements IDataAnalysisService {
	/**
	 * One delegate per service object, used for the instance operations; the static helpers are
	 * called on the class itself.
	 */
	protected final FastReportService fast = new FastReportService();

	/** 新的空配置 */
	protected ReportConfig newConfig(Map<String, Object> customMap) {
		return new FastReportConfig(customMap);
	}

	/** 请求所指的分析配置，没有时新建 */
	protected ReportConfig config(HttpServletRequest request) throws Exception {
		// Passing newConfig as a method reference lets an override of newConfig change what gets
		// created without touching this method.
		return FastReportService.config(request, this::newConfig);
	}

	private String setJson(HttpServletRequest request, String name) throws Exception {
		String json = FastReportService.param(request, name);
		// Parsing only validates: a value that is not a JSON object throws here, so nothing is
		// written to the document.
		new JSONObject(json);
		// The raw request string is stored, not the parsed object, so its formatting is kept as
		// sent.
		ConfigDocUtils.addToDocument(config(request).getDoc(), name, json);
		return CommonUtils.getRespMess(false, "保存成功");
	}

	public String initBasic(HttpServletRequest request) throws Exception {
		return FastReportService.json(config(request), "basic").toString();
	}

	/** 保存基本设置：参数basic */
	public String saveBasic(HttpServletRequest request) throws Exception {
		return setJson(request, "basic");
	}

	public String initPrintSet(HttpServletRequest request) throws Exception {
		return FastReportService.json(config(request), "print").toString();
	}

	/** 保存打印设置：参数print */
	public String savePrint(HttpServletRequest request) throws Exception {
		return setJson(request, "print");
	}

	public String getCommonQueryInfo(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Called only for its side effects before delegating; the returned configuration is
		// ignored, and any exception stops the delegation.
		config(request);
		return fast.getCommonQueryInfo(request, response);
	}

	public String saveCommonQuery(HttpServletRequest request, HttpServletResponse response) throws Exception {
		config(request);
		return fast.saveCommonQuery(request, response);
	}

	/** 选择数据集：参数dataSourceName、dataSetName，返回其字段 */
	public String getSelectDataSet(HttpServletRequest request, HttpServletResponse response) throws Exception {
		config(request);
		return fast.createDataSetConfig(request, response);
	}

	/** 已选择的数据集{"dataSourceName","dataSetName","fields":[...]}，没有时为空对象 */
	public String getAlreadyChooseDataSet(HttpServletRequest request, HttpServletResponse response) throws Exception {
		ReportConfig config = config(request);
		JSONObject jo = new JSONObject();
		// The reply is filled only when realDataset is set; missing source or set names then fall
		// back to empty strings.
		if (config.get("realDataset", null) != null) {
			jo.put("dataSourceName", config.get("mainDataSourceName", ""));
			jo.put("dataSetName", config.get("mainDatasetName", ""));
			jo.put("fields", FastReportService.columns(config, request));
		}
		return jo.toString();
	}

	public String getFieldFiterData(HttpServletRequest request) throws Exception {
		config(request);
		return fast.getFieldFiterData(request, null);
	}

	public String applyReport(HttpServletRequest request) throws Exception {
		config(request);
		return fast.applyReport(request, null);
	}

	/** 保存分析：参数fields、basic可选 */
	public String saveReport(HttpServletRequest request) throws Exception {
		config(request);
		return fast.saveDefine(request, null);
	}

	public String getGraphData(HttpServletRequest request, HttpServletResponse response) throws Exception {
		config(request);
		return fast.getGraphData(request, response);
	}

	/** 维度和度量字段：数值字段为度量{"dimensions":[...],"measures":[...]} */
	public String prevDMGraphs(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Example: columns amount (numeric type) and region (other type) give
		// {"dimensions":["region"],"measures":["amount"]}, with column order kept in each array.
		JSONArray cols = FastReportService.columns(config(request), request);
		JSONArray dimensions = new JSONArray(), measures = new JSONArray();
		for (int i = 0; i < cols.length(); i++) {
			// getInt and getString throw when a column lacks type or name, so one malformed column
			// fails the whole reply.
			JSONObject col = cols.getJSONObject(i);
			(com.valtavan.common.Types.isNumberType((byte) col.getInt("type")) ? measures : dimensions).put(col.getString("name"));
		}
		return new JSONObject().put("dimensions", dimensions).put("measures", measures).toString();
	}

	public String saveGraphsConfig(HttpServletRequest request, HttpServletResponse response) throws Exception {
		config(request);
		return fast.saveGraph(request, response);
	}

	public String isHasGraphs(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Replies with the text "true" or "false" depending on whether the configuration holds at
		// least one chart.
		return String.valueOf(!FastReportService.graphs(config(request)).isEmpty());
	}

	/** 展示图形：全部图表的数据{名称:数据} */
	public String showGraphs(HttpServletRequest request, HttpServletResponse response) throws Exception {
		ReportConfig config = config(request);
		JSONObject jo = new JSONObject();
		// Each map key becomes a property of the reply and carries that chart's data; with no
		// charts the reply is "{}".
		for (Map.Entry<String, JSONObject> e : FastReportService.graphs(config).entrySet()) {
			jo.put(e.getKey(), FastReportService.graphData(config, e.getValue(), request));
		}
		return jo.toString();
	}

	/** 预览或展示图形时是否用Flash：基本设置中的flashGraph */
	public String isPrevFlashGraphs(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// optBoolean yields false when basic has no flashGraph entry.
		return String.valueOf(FastReportService.json(config(request), "basic").optBoolean("flashGraph"));
	}

	public String switchSery(HttpServletRequest request, HttpServletResponse response) throws Exception {
		config(request);
		return fast.changeSeryAndSeryValue(request, response);
	}

	public String getGraphsConfig(HttpServletRequest request, HttpServletResponse response) throws Exception {
		config(request);
		return fast.getGraphConfig(request, response);
	}

	/** 图表（参数graphName）的分类 */
	public String getCategoryData(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Reuses getGraphData and parses its reply, so a reply without a categories array throws
		// instead of returning empty.
		return new JSONObject(getGraphData(request, response)).getJSONArray("categories").toString();
	}

	/** 图表（参数graphName）的系列 */
	public String getSeryData(HttpServletRequest request, HttpServletResponse response) throws Exception {
		return new JSONObject(getGraphData(request, response)).getJSONArray("series").toString();
	}

	public String deleteGraph(HttpServletRequest request, HttpServletResponse response) throws Exception {
		config(request);
		return fast.deleteGraph(request, response);
	}

	public String getSortPriority(HttpServletRequest request) throws Exception {
		// Returns the stored string as is, or "[]" when nothing has been saved yet.
		return config(request).get("sortPriority", "[]");
	}

	/** 设置排序优先级：参数sortPriority为字段名的数组，前加-为降序 */
	public String saveSortPriority(HttpServletRequest request) throws Exception {
		String sort = FastReportService.param(request, "sortPriority");
		// Validates that the value is a JSON array before storing it; anything else throws and
		// leaves the configuration unchanged.
		new JSONArray(sort);
		ConfigDocUtils.addToDocument(config(request).getDoc(), "sortPriority", sort);
		return CommonUtils.getRespMess(false, "保存成功");
	}
}
