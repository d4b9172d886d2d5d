/*
 * Runs a pivot (cross-tab) analysis over the cached data set of an analysis config and returns the
 * table as JSON. applyReport merges any fields and querys from the request into the config
 * document. It then sorts each field into row dimension, column dimension or measure, and groups
 * the sorted rows by row key and column key. Finally it emits one aggregated value per column key
 * and measure. Insertion-ordered maps and sets keep rows and columns in the order they first
 * appear after sorting.
 */
package com.ixrotor.pivot;

import com.ixbeto.report4.dataset.DataSet;
import com.ixrotor.fastreport.FastReportService;
import com.ixrotor.fastreport.IFastAnalysisServiceImpl;
import com.ixrotor.show.domain.ReportConfig;
import com.ixrotor.show.domain.pivot.PivotReportConfig;
import com.ixrotor.utils.ConfigDocUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 透视分析的业务服务：字段的area为row（行维）、col（列维）或measure（度量，aggr为汇总方式，缺省sum），
 * 运算结果为交叉表，其余操作同简易分析
 */
public class PivotAnalysisService extends IFastAnalysisServiceImpl {

	/**
	 * Makes the shared config handling create pivot configs, whose document root is pivot.
	 */
	protected ReportConfig newConfig(Map<String, Object> customMap) {
		return new PivotReportConfig(customMap);
	}

	/**
	 * 应用并运算：请求中有fields、querys时先放进配置。结果为
	 * {"title","foot","rowFields":[行维标题...],"cols":[列标题...],"rows":[[行维值...,交叉值...]...]}，
	 * 列标题为列维的值以/相连，多个度量时后接:度量标题
	 */
	public String applyReport(HttpServletRequest request) throws Exception {
		ReportConfig config = config(request);
		// Request values are written into the config before the data set and field list are read,
		// so fields() below already sees them.
		for (String name : new String[] { "fields", "querys" }) {
			if (request.getParameter(name) != null) {
				ConfigDocUtils.addToDocument(config.getDoc(), name, FastReportService.param(request, name));
			}
		}
		// The data set comes from the config's cache, so it is computed at most once until that
		// cache is cleared.
		DataSet ds = config.getCacheDataManager().getDataSet(request);
		JSONArray fields = FastReportService.fields(config);
		List<Integer> rowDims = new ArrayList<Integer>(), colDims = new ArrayList<Integer>(), measures = new ArrayList<Integer>();
		List<JSONObject> measureFields = new ArrayList<JSONObject>();
		JSONArray rowFields = new JSONArray();
		for (int i = 0; i < fields.length(); i++) {
			JSONObject f = fields.getJSONObject(i);
			// col gives a negative index for a name missing from the data set, which ends the run
			// with an exception.
			int c = FastReportService.col(ds, f.getString("name"));
			if (c < 0) {
				throw new Exception("字段" + f.getString("name") + "不在数据集中");
			}
			// A field without an area counts as a measure.
			String area = f.optString("area", "measure");
			if ("row".equals(area)) {
				rowDims.add(c);
				rowFields.put(f.optString("title", f.getString("name")));
			} else if ("col".equals(area)) {
				colDims.add(c);
			} else {
				measures.add(c);
				measureFields.add(f);
			}
		}
		List<Object[]> rows = FastReportService.rows(config, request);
		// Sorting happens before grouping, and because the maps below keep first-seen order, the
		// sort decides the order of output rows and columns.
		FastReportService.sort(rows, new JSONArray(config.get("sortPriority", "[]")), ds);
		// colKeys gathers each distinct column key; cross maps each row key to its column keys and
		// the source rows in that cell. List keys compare by content, so rows with equal dimension
		// values land in the same cell.
		Set<List<Object>> colKeys = new LinkedHashSet<List<Object>>();
		Map<List<Object>, Map<List<Object>, List<Object[]>>> cross = new LinkedHashMap<List<Object>, Map<List<Object>, List<Object[]>>>();
		for (Object[] row : rows) {
			List<Object> rk = key(row, rowDims), ck = key(row, colDims);
			colKeys.add(ck);
			// With no row or column dimensions the key is an empty list, so all rows fall into one
			// row or one column.
			cross.computeIfAbsent(rk, k -> new LinkedHashMap<List<Object>, List<Object[]>>())
					.computeIfAbsent(ck, k -> new ArrayList<Object[]>()).add(row);
		}
		JSONArray cols = new JSONArray();
		for (List<Object> ck : colKeys) {
			for (JSONObject m : measureFields) {
				// Example: column values ["East", 2020] give "East/2020", and with measures Sales
				// and Qty the columns are "East/2020:Sales" and "East/2020:Qty". Without column
				// dimensions only measure titles appear, and with no rows cols stays empty.
				String label = String.join("/", ck.stream().map(String::valueOf).toArray(String[]::new));
				String title = m.optString("title", m.getString("name"));
				cols.put(colDims.isEmpty() ? title : measures.size() > 1 ? label + ":" + title : label);
			}
		}
		JSONArray out = new JSONArray();
		for (Map.Entry<List<Object>, Map<List<Object>, List<Object[]>>> r : cross.entrySet()) {
			JSONArray line = new JSONArray();
			for (Object v : r.getKey()) {
				// JSON null stands for a null dimension value, so every line keeps the same width.
				line.put(v == null ? JSONObject.NULL : v);
			}
			// Each line holds the row key values, then one value per measure for each column key
			// in colKeys order. A cell with no rows gets JSON null in every measure slot instead
			// of an aggregate over an empty list.
			for (List<Object> ck : colKeys) {
				List<Object[]> cell = r.getValue().get(ck);
				for (int m = 0; m < measures.size(); m++) {
					List<Object> values = new ArrayList<Object>();
					for (Object[] row : cell == null ? new ArrayList<Object[]>() : cell) {
						values.add(row[measures.get(m)]);
					}
					line.put(cell == null ? JSONObject.NULL
							: FastReportService.aggregate(measureFields.get(m).optString("aggr", "sum"), values));
				}
			}
			out.put(line);
		}
		JSONObject basic = FastReportService.json(config, "basic");
		JSONObject jo = new JSONObject();
		jo.put("title", basic.optString("title"));
		jo.put("foot", basic.optString("foot"));
		jo.put("rowFields", rowFields);
		jo.put("cols", cols);
		jo.put("rows", out);
		return jo.toString();
	}

	/**
	 * Builds a key from the given column indexes in order, so two rows share a key only when all
	 * those values are equal.
	 */
	private static List<Object> key(Object[] row, List<Integer> dims) {
		List<Object> key = new ArrayList<Object>();
		for (int c : dims) {
			key.add(row[c]);
		}
		return key;
	}
}
