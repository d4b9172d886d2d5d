/*
 * Serves the quick query editor and viewer: each request method reads the request's Base64
 * parameters, usually gets the ReportConfig for the resource id through config, then reads or
 * edits its XML document and returns JSON or text. Data is computed in memory: rows filters the
 * cached dataset rows with the saved conditions, sort orders them, table groups and aggregates
 * them into the result grid, and graphData aggregates per category for charts. saveDefine,
 * saveGraph and deleteGraph also pass the config to ReportConfigManager.saveConfig. Query files,
 * raq reports and chart images are written through IOManagerUtils writers to paths built from
 * names checked by safeName.
 */
package com.ixrotor.fastreport;

import com.ixbeto.report4.dataset.DataSet;
import com.ixbeto.report4.model.ReportDefine2;
import com.ixbeto.report4.usermodel.DataSetMetaData;
import com.ixbeto.report4.usermodel.Param;
import com.ixbeto.report4.usermodel.ParamMetaData;
import com.ixbeto.report4.usermodel.SQLDataSetConfig;
import com.ixbeto.report4.util.ReportUtils;
import com.ixrotor.common.util.Base64Util;
import com.ixrotor.commonquery.CommonQueryTools;
import com.ixrotor.commonquery.vo.Filter;
import com.ixrotor.commonquery.vo.FilterDefine;
import com.ixrotor.commonquery.vo.Group;
import com.ixrotor.ngr.data.IOManagerUtils;
import com.ixrotor.ngr.data.managers.DataSetManager;
import com.ixrotor.ngr.data.managers.DataSetTools;
import com.ixrotor.schedule.utils.PathUtils;
import com.ixrotor.show.domain.ReportConfig;
import com.ixrotor.show.domain.ReportConfigManager;
import com.ixrotor.show.domain.fast.FastReportConfig;
import com.ixrotor.show.utils.CommonUtils;
import com.ixrotor.tools.XMLTools;
import com.ixrotor.utils.ConfigDocUtils;
import com.ixrotor.utils.IDataWriter;
import com.ixrotor.utils.NGRPathUtils;
import com.ixrotor.utils.ReadFile;
import com.ixrotor.utils.ReportService;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.function.Function;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilderFactory;

import org.jdom.Element;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 简易分析（便捷查询）的业务处理，FastReportServlet按action调用。
 * <p>便捷查询由请求参数resID（或reportDefineId）指明，配置见ReportConfig；文字参数都是Base64编码。
 * 查询条件为通用查询格式（见FilterDefine），逐行比较后留下的行按字段设置分组汇总：
 * fields为[{"name":字段,"title":标题,"group":是否分组},{"name":字段,"aggr":"sum|avg|count|max|min"}...]，
 * 有分组或汇总字段时每组一行，否则为明细；收拢的第一层分组（collapsed）只留一行。
 * 图表配置为{"type","category":分类字段,"series":[数值字段...],"aggr","transpose":数列与数列值是否互换}。
 */
public class FastReportService {

	/** 比较方式（同通用查询）：1等于、2不等于、3大于、4大于等于、5小于、6小于等于、7包含、8开头是、9结尾是 */
	private static final String[] COMPARES = { "", "=", "<>", ">", ">=", "<", "<=", "like", "like", "like" };

	// ---------------------------------------------------------------- 配置

	/** 读取便捷查询的配置 */
	public String readConfig(HttpServletRequest request, HttpServletResponse response) throws Exception {
		ReportConfig config = config(request);
		JSONObject jo = new JSONObject();
		// The type reported is the name of the config document's root element.
		jo.put("type", config.getDoc().getRootElement().getName());
		jo.put("mainDataSourceName", config.get("mainDataSourceName", ""));
		jo.put("mainDatasetName", config.get("mainDatasetName", ""));
		jo.put("fields", fields(config));
		jo.put("basic", json(config, "basic"));
		jo.put("querys", json(config, "querys"));
		jo.put("sortPriority", new JSONArray(config.get("sortPriority", "[]")));
		// Only graph names are returned, in the order they appear in the config.
		jo.put("graphs", new JSONArray(graphs(config).keySet()));
		return jo.toString();
	}

	/**
	 * 创建数据集配置：参数dataSourceName、dataSetName指明数据集管理中的数据集，其定义放进配置，
	 * 返回数据集的字段[{"name","type"}...]
	 */
	public String createDataSetConfig(HttpServletRequest request, HttpServletResponse response) throws Exception {
		ReportConfig config = config(request);
		String dataSourceName = param(request, "dataSourceName");
		String dataSetName = param(request, "dataSetName");
		org.jdom.Document datasetDoc = ConfigDocUtils.getDatasetDoc(dataSourceName, dataSetName);
		Element datasets = config.getDoc().getRootElement().getChild("datasets");
		if (datasets != null) {
			// Earlier dataset definitions are removed, so the config holds only the newly chosen
			// one.
			datasets.removeContent();
		}
		// A clone is added because a JDOM element can belong to only one parent, and the original
		// is still attached to datasetDoc.
		ConfigDocUtils.addToDocument(config.getDoc(), "datasets", (Element) datasetDoc.getRootElement().clone());
		// The full dataset XML is also kept as text under realDataset. saveRaq parses it, and
		// staticCheck uses it to tell whether a dataset was chosen.
		ConfigDocUtils.addToDocument(config.getDoc(), "realDataset", XMLTools.doc2Strng(datasetDoc));
		ConfigDocUtils.addToDocument(config.getDoc(), "mainDataset", dataSetName);
		ConfigDocUtils.addToDocument(config.getDoc(), "mainDataSourceName", dataSourceName);
		ConfigDocUtils.addToDocument(config.getDoc(), "mainDatasetName", dataSetName);
		// The config's cached data is cleared before columns fetches the dataset.
		config.getCacheDataManager().clearCache();
		return columns(config, request).toString();
	}

	/** 保存便捷查询配置：请求中有fields、basic时先放进配置 */
	public String saveDefine(HttpServletRequest request, HttpServletResponse response) throws Exception {
		ReportConfig config = config(request);
		// Only parameters present in the request are written; an absent one leaves the stored
		// value as it was.
		for (String name : new String[] { "fields", "basic" }) {
			if (request.getParameter(name) != null) {
				ConfigDocUtils.addToDocument(config.getDoc(), name, param(request, name));
			}
		}
		ReportConfigManager.getInstance().saveConfig(id(request), config);
		return CommonUtils.getRespMess(false, "保存成功");
	}

	/**
	 * 保存便捷查询raq文件：参数raqName（不带.raq），按配置生成报表（标题行、表头行、数据行：分组字段逐层分组，
	 * 其他字段汇总；没有分组和汇总时为明细）写到便捷查询的报表目录。数据集须是SQL数据集，宏取缺省值，
	 * 数据集参数成为报表参数
	 */
	public String saveRaq(HttpServletRequest request, HttpServletResponse response) throws Exception {
		ReportConfig config = config(request);
		// Without a realDataset entry, an empty dataset element is parsed, and it then fails the
		// SQL check below.
		Element ds = XMLTools.string2Doc(config.get("realDataset", "<dataset/>")).getRootElement();
		if (ds.getChild("sql") == null) {
			throw new Exception("数据集" + ds.getAttributeValue("name") + "不是SQL数据集，不能保存为报表");
		}
		String sql = ds.getChildText("sql");
		Element macros = ds.getChild("macros");
		// Each macro placeholder ${name} is replaced by the macro's defaultValue, or removed when
		// that attribute is missing.
		for (Object o : macros == null ? new ArrayList<Object>() : macros.getChildren("macro")) {
			Element m = (Element) o;
			sql = sql.replace("${" + m.getTextTrim() + "}", m.getAttributeValue("defaultValue", ""));
		}
		SQLDataSetConfig dsc = new SQLDataSetConfig();
		dsc.setName("ds1");
		dsc.setDataSourceName(ds.getAttributeValue("datasource"));
		// Any ${...} placeholder still left, such as one for an undeclared macro, is removed if
		// its name uses only ASCII letters, digits and underscore.
		dsc.setSQL(sql.replaceAll("\\$\\{[a-zA-Z0-9_]*\\}", ""));
		ParamMetaData pmd = new ParamMetaData();
		for (com.ixrotor.flexdesigner.vo.Param p : DataSetTools.getDataSetParams(XMLTools.doc2Strng(ds))) {
			if (p.isDsParam()) {
				// An absent or empty data type becomes 0; any other text must parse as a byte, or
				// a NumberFormatException is thrown.
				byte type = p.getDataType() == null || p.getDataType().length() == 0 ? 0 : Byte.parseByte(p.getDataType());
				Param param = new Param();
				param.setParamName(p.getParamName());
				param.setDataType(type);
				param.setValue(p.getValue());
				pmd.addParam(param);
				// The dataset config refers to the parameter with a leading @, while the report
				// parameter uses the bare name.
				dsc.addParam("@" + p.getParamName(), type);
			}
		}
		JSONArray fields = fields(config);
		// As in table, the report is a summary when any field groups or any field names an
		// aggregate.
		boolean summary = !groupFields(fields).isEmpty();
		for (int i = 0; i < fields.length(); i++) {
			summary |= fields.getJSONObject(i).has("aggr");
		}
		// Three rows (title, header, data) and one column per field, with at least one column so
		// that a config without fields still makes a grid.
		ReportDefine2 rd = new ReportDefine2(3, Math.max(1, fields.length()));
		rd.getCell(1, (short) 1).setValue(json(config, "basic").optString("title"));
		for (int i = 0; i < fields.length(); i++) {
			JSONObject f = fields.getJSONObject(i);
			String name = f.getString("name");
			rd.getCell(2, (short) (i + 1)).setValue(f.optString("title", name));
			// A group field uses group(name). In a summary, other fields use their aggr, with sum
			// as the default and count taking no argument. In a detail report, the first column
			// uses select and the rest read the field. For fields region (group), amount (avg) and
			// qty this gives ds1.group(region), ds1.avg(amount) and ds1.sum(qty).
			String exp = f.optBoolean("group") ? "ds1.group(" + name + ")"
					: summary ? "ds1." + f.optString("aggr", "sum") + (f.optString("aggr").equals("count") ? "()" : "(" + name + ")")
					: i == 0 ? "ds1.select(" + name + ")" : "ds1." + name;
			rd.getCell(3, (short) (i + 1)).getExpMap(true).put((byte) 40, exp);
		}
		DataSetMetaData dsmd = new DataSetMetaData();
		dsmd.addDataSetConfig(dsc);
		rd.setDataSetMetaData(dsmd);
		rd.setParamMetaData(pmd);
		// safeName rejects a raqName containing path separators before it is joined to the report
		// directory.
		String path = NGRPathUtils.getFastReportRaqFilePath() + safeName(param(request, "raqName")) + ".raq";
		IDataWriter writer = IOManagerUtils.getWriter();
		// Try-with-resources closes the output stream before the writer is closed in the finally
		// block.
		try (OutputStream os = writer.getOutputStream(path)) {
			ReportUtils.write(os, rd);
		} finally {
			writer.close();
		}
		return CommonUtils.getRespMess(false, path);
	}

	/** 获取样式列表：样式目录下的样式文件名（不带.xml） */
	public String getStyleList(HttpServletRequest request, HttpServletResponse response) throws Exception {
		TreeSet<String> names = new TreeSet<String>();
		// listFiles returns null when the style folder is missing, and the loop condition turns
		// that into an empty list.
		File[] files = new File(PathUtils.getAppRealPath() + NGRPathUtils.getFastStyleXMLFilePath()).listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			if (files[i].getName().endsWith(".xml")) {
				// Cutting four characters drops the .xml extension; the TreeSet returns the names
				// sorted and without duplicates.
				names.add(files[i].getName().substring(0, files[i].getName().length() - 4));
			}
		}
		return new JSONArray(names).toString();
	}

	/** 获取当前便捷查询的样式：{"style":样式名,"content":样式文件的内容} */
	public String getReportStyle(HttpServletRequest request, HttpServletResponse response) throws Exception {
		String style = json(config(request), "basic").optString("style");
		JSONObject jo = new JSONObject();
		jo.put("style", style);
		// safeName is checked even for an empty style, which it accepts.
		String path = NGRPathUtils.getFastStyleXMLFilePath() + safeName(style) + ".xml";
		// Content is read only when a style is set and its file exists; otherwise it is an empty
		// string.
		jo.put("content", style.length() > 0 && ReadFile.getFileIsExist(PathUtils.getAppRealPath() + path)
				? ReadFile.getFileContent(path) : "");
		return jo.toString();
	}

	/** 获取报表标题和表尾 */
	public String getTitleAndFoot(HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject basic = json(config(request), "basic");
		JSONObject jo = new JSONObject();
		jo.put("title", basic.optString("title"));
		jo.put("foot", basic.optString("foot"));
		return jo.toString();
	}

	/** 设置报表标题和表尾：参数title、foot */
	public String setTitleAndFoot(HttpServletRequest request, HttpServletResponse response) throws Exception {
		ReportConfig config = config(request);
		// Other keys already in basic are kept; only title and foot are replaced.
		JSONObject basic = json(config, "basic");
		basic.put("title", param(request, "title"));
		basic.put("foot", param(request, "foot"));
		// This only updates the config document; saveConfig is not called here.
		ConfigDocUtils.addToDocument(config.getDoc(), "basic", basic.toString());
		return CommonUtils.getRespMess(false, "设置成功");
	}

	/** 获取字段级链接：{字段:链接} */
	public String getFieldLink(HttpServletRequest request, HttpServletResponse response) throws Exception {
		return json(config(request), "links").toString();
	}

	/** 获取字段显示值设置：参数field，把数据集定义中该字段的编辑风格直接写给客户端 */
	public void getDispValueSet(HttpServletRequest request, HttpServletResponse response) throws Exception {
		ReportConfig config = config(request);
		String editStyle = new DataSetManager().getEditStyle(config.get("mainDataSourceName", ""),
				config.get("mainDatasetName", ""), param(request, "field"));
		// The encoding must be set before getWriter, because a writer that has already been
		// obtained keeps its charset.
		response.setCharacterEncoding("UTF-8");
		response.getWriter().print(editStyle);
	}

	/** 静态校验：已选数据集，有字段，所用字段、排序字段和图表字段都在数据集中 */
	public String staticCheck(HttpServletRequest request, HttpServletResponse response) throws Exception {
		ReportConfig config = config(request);
		// createDataSetConfig writes realDataset, so its absence means no dataset was chosen.
		if (config.get("realDataset", null) == null) {
			return CommonUtils.getRespMess(true, "没有选择数据集");
		}
		JSONArray fields = fields(config);
		if (fields.length() == 0) {
			return CommonUtils.getRespMess(true, "没有选择字段");
		}
		// Names are gathered from fields, sortPriority, and each graph's category and series, then
		// checked in that order against a single fetch of the dataset; only the first missing name
		// is reported.
		List<String> used = new ArrayList<String>();
		for (int i = 0; i < fields.length(); i++) {
			used.add(fields.getJSONObject(i).getString("name"));
		}
		JSONArray sort = new JSONArray(config.get("sortPriority", "[]"));
		for (int i = 0; i < sort.length(); i++) {
			used.add(sort.getString(i));
		}
		for (JSONObject graph : graphs(config).values()) {
			used.add(graph.getString("category"));
			JSONArray series = graph.getJSONArray("series");
			for (int i = 0; i < series.length(); i++) {
				used.add(series.getString(i));
			}
		}
		DataSet ds = config.getCacheDataManager().getDataSet(request);
		for (String name : used) {
			if (col(ds, name) < 0) {
				return CommonUtils.getRespMess(true, "字段" + name + "不在数据集中");
			}
		}
		return CommonUtils.getRespMess(false, "校验通过");
	}

	/** 获取ascii码：参数str（不编码）的各字符码，逗号分隔 */
	public String getASCII(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// The parameter is read raw, not Base64-decoded. For Ab the result is 65,98, one UTF-16
		// code unit per number, and a missing parameter gives an empty string.
		String str = request.getParameter("str");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; str != null && i < str.length(); i++) {
			sb.append(i == 0 ? "" : ",").append((int) str.charAt(i));
		}
		return sb.toString();
	}

	/** 校验表达式：参数exp，字段取数据集的字段，正确时为1，否则为错误信息 */
	public String checkExp(HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONArray cols = columns(config(request), request);
		// The dataset columns are passed to ReportService.calcTargetExp as a DOM document named
		// columns, with one column element per field carrying its name and numeric type.
		org.w3c.dom.Document xml = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		org.w3c.dom.Element root = xml.createElement("columns");
		xml.appendChild(root);
		for (int i = 0; i < cols.length(); i++) {
			org.w3c.dom.Element column = xml.createElement("column");
			column.setAttribute("data", cols.getJSONObject(i).getString("name"));
			column.setAttribute("type", String.valueOf(cols.getJSONObject(i).getInt("type")));
			root.appendChild(column);
		}
		return ReportService.calcTargetExp(xml, param(request, "exp"));
	}

	// ---------------------------------------------------------------- 数据

	/** 运用便捷查询：请求中有fields、querys时先放进配置，返回运算结果{"title","foot","cols","rows"} */
	public String applyReport(HttpServletRequest request, HttpServletResponse response) throws Exception {
		ReportConfig config = config(request);
		// Fields and conditions sent with the request replace those in the config before the table
		// is computed.
		for (String name : new String[] { "fields", "querys" }) {
			if (request.getParameter(name) != null) {
				ConfigDocUtils.addToDocument(config.getDoc(), name, param(request, name));
			}
		}
		return table(config, request).toString();
	}

	/** 获取字段过滤的数据：参数field的各个不同值（按条件过滤前） */
	public String getFieldFiterData(HttpServletRequest request, HttpServletResponse response) throws Exception {
		DataSet ds = config(request).getCacheDataManager().getDataSet(request);
		int c = col(ds, param(request, "field"));
		if (c < 0) {
			throw new Exception("字段" + param(request, "field") + "不在数据集中");
		}
		// Values come from all dataset rows, before any filtering. The TreeSet sorts them as
		// strings and drops duplicates, and a null counts as an empty string.
		TreeSet<String> values = new TreeSet<String>();
		for (int r = 1; r <= ds.getRowCount(); r++) {
			Object v = ds.getRowData(r)[c];
			values.add(v == null ? "" : v.toString());
		}
		return new JSONArray(values).toString();
	}

	/** 获取便捷查询范围的数据：参数field在条件过滤后的最小值、最大值 */
	public String getScopeData(HttpServletRequest request, HttpServletResponse response) throws Exception {
		ReportConfig config = config(request);
		DataSet ds = config.getCacheDataManager().getDataSet(request);
		int c = col(ds, param(request, "field"));
		Object min = null, max = null;
		// Only rows that pass the saved conditions count; a field not found in the dataset gives
		// null for both bounds.
		for (Object[] row : rows(config, request)) {
			Object v = c < 0 ? null : row[c];
			if (v != null) {
				// compare works numerically when both values parse as numbers, so 9 and 10 give
				// min 9 and max 10, whereas string order would put 10 first.
				min = min == null || compare(v, min) < 0 ? v : min;
				max = max == null || compare(v, max) > 0 ? v : max;
			}
		}
		JSONObject jo = new JSONObject();
		jo.put("min", min == null ? JSONObject.NULL : min);
		jo.put("max", max == null ? JSONObject.NULL : max);
		return jo.toString();
	}

	/** 分组头单个展开或收拢：参数group为第一层分组的值，返回运算结果 */
	public String singleExpaOrCol(HttpServletRequest request, HttpServletResponse response) throws Exception {
		ReportConfig config = config(request);
		JSONArray collapsed = new JSONArray(config.get("collapsed", "[]"));
		String group = param(request, "group");
		JSONArray next = new JSONArray();
		// Acts as a toggle: every occurrence of the group value is removed, and if none was
		// removed the value is appended. With collapsed [east], group east gives [] and group west
		// gives [east, west].
		for (int i = 0; i < collapsed.length(); i++) {
			if (!group.equals(collapsed.getString(i))) {
				next.put(collapsed.getString(i));
			}
		}
		if (next.length() == collapsed.length()) {
			next.put(group);
		}
		ConfigDocUtils.addToDocument(config.getDoc(), "collapsed", next.toString());
		return table(config, request).toString();
	}

	/** 分组头整体展开或收拢：参数expand为true时全部展开，否则第一层分组全部收拢，返回运算结果 */
	public String totleExpaOrColl(HttpServletRequest request, HttpServletResponse response) throws Exception {
		ReportConfig config = config(request);
		TreeSet<String> all = new TreeSet<String>();
		// Expanding stores an empty list; collapsing stores each distinct first-level group value
		// found in the filtered rows.
		if (!"true".equals(request.getParameter("expand"))) {
			DataSet ds = config.getCacheDataManager().getDataSet(request);
			List<String> groups = groupFields(fields(config));
			int c = groups.isEmpty() ? -1 : col(ds, groups.get(0));
			for (Object[] row : rows(config, request)) {
				if (c >= 0) {
					// String.valueOf is used so that the stored values match table's collapsed
					// check, which also uses String.valueOf (a null value becomes the text null).
					all.add(String.valueOf(row[c]));
				}
			}
		}
		ConfigDocUtils.addToDocument(config.getDoc(), "collapsed", new JSONArray(all).toString());
		return table(config, request).toString();
	}

	// ---------------------------------------------------------------- 便捷查询（查询条件）

	/**
	 * 保存便捷查询：参数querys（通用查询格式）放进配置，并写为报表目录下的 资源号_arg.json，
	 * 供按报表展现时替换宏（见CustomReportUtils）
	 */
	public String saveCommonQuery(HttpServletRequest request, HttpServletResponse response) throws Exception {
		ReportConfig config = config(request);
		String querys = param(request, "querys");
		// Parsing first makes a malformed querys parameter throw before the config or the file is
		// changed.
		new FilterDefine().fromJson(querys);
		ConfigDocUtils.addToDocument(config.getDoc(), "querys", querys);
		IDataWriter writer = IOManagerUtils.getWriter();
		try (OutputStream os = writer.getOutputStream(argPath(id(request)))) {
			// Written as UTF-8 to the _arg.json path that argPath builds from the resource id.
			os.write(querys.getBytes(StandardCharsets.UTF_8));
		} finally {
			writer.close();
		}
		return CommonUtils.getRespMess(false, "保存成功");
	}

	/** 获取便捷查询配置信息：保存的查询条件，没有保存时为配置中的条件 */
	public String getCommonQueryInfo(HttpServletRequest request, HttpServletResponse response) throws Exception {
		String path = argPath(id(request));
		// A saved query file takes precedence over the conditions held in the config.
		if (ReadFile.getFileIsExist(PathUtils.getAppRealPath() + path)) {
			return ReadFile.getCustomFileContent(path);
		}
		return json(config(request), "querys").toString();
	}

	/** 删除便捷查询：删去保存的查询条件 */
	public String deleteCommonQuery(HttpServletRequest request, HttpServletResponse response) throws Exception {
		IDataWriter writer = IOManagerUtils.getWriter();
		try {
			writer.deleteFile(argPath(id(request)));
		} finally {
			writer.close();
		}
		// The saved file is deleted before the config entry is emptied.
		ConfigDocUtils.addToDocument(config(request).getDoc(), "querys", "");
		return CommonUtils.getRespMess(false, "删除成功");
	}

	/**
	 * 获取条件信息：保存的查询条件中已设置的各条件，以"并且"、"或者"相连，如 region = 'east' 并且 amount &gt; 3
	 */
	public String getSelectCondition(String resID) throws Exception {
		String path = argPath(resID);
		if (!ReadFile.getFileIsExist(PathUtils.getAppRealPath() + path)) {
			return "";
		}
		FilterDefine define = new FilterDefine();
		define.fromJson(ReadFile.getCustomFileContent(path));
		StringBuilder sb = new StringBuilder();
		for (Group group : define.getGroups()) {
			for (Filter filter : group.getFilters()) {
				// Conditions whose condition is "0" are skipped. Each later condition is joined
				// with 或者 when its own logic is 1, and with 并且 otherwise.
				if (!"0".equals(filter.getCondition())) {
					if (sb.length() > 0) {
						sb.append(filter.getLogic() == 1 ? " 或者 " : " 并且 ");
					}
					// Database type 0 is not Oracle, so date values appear as quoted strings;
					// getCondition throws on an invalid name or compare code.
					sb.append(CommonQueryTools.getCondition(filter, 0));
				}
			}
		}
		return sb.toString();
	}

	// ---------------------------------------------------------------- 图表

	/** 保存图表：参数graphName、graph（图表配置），配置随之保存 */
	public String saveGraph(HttpServletRequest request, HttpServletResponse response) throws Exception {
		ReportConfig config = config(request);
		// putGraph replaces a graph with the same name or adds a new one, and the config is then
		// saved.
		putGraph(config, param(request, "graphName"), new JSONObject(param(request, "graph")));
		ReportConfigManager.getInstance().saveConfig(id(request), config);
		return CommonUtils.getRespMess(false, "保存成功");
	}

	/** 图表是否存在：参数graphName */
	public String graphExist(HttpServletRequest request, HttpServletResponse response) throws Exception {
		return String.valueOf(graphs(config(request)).containsKey(param(request, "graphName")));
	}

	/** 删除图表：参数graphName，配置随之保存 */
	public String deleteGraph(HttpServletRequest request, HttpServletResponse response) throws Exception {
		ReportConfig config = config(request);
		Element graphs = config.getDoc().getRootElement().getChild("graphs");
		String name = param(request, "graphName");
		// A missing graphs element gives an empty iterator. Iterator.remove edits the element's
		// live child list, so every graph with this name is removed, and the config is saved even
		// when nothing matched.
		for (Iterator it = graphs == null ? new ArrayList().iterator() : graphs.getChildren("graph").iterator(); it.hasNext();) {
			if (name.equals(((Element) it.next()).getAttributeValue("name"))) {
				it.remove();
			}
		}
		ReportConfigManager.getInstance().saveConfig(id(request), config);
		return CommonUtils.getRespMess(false, "删除成功");
	}

	/** 获取图表配置：参数graphName，没有此参数时为全部图表{名称:配置} */
	public String getGraphConfig(HttpServletRequest request, HttpServletResponse response) throws Exception {
		Map<String, JSONObject> graphs = graphs(config(request));
		if (request.getParameter("graphName") == null) {
			// Without graphName, all graphs are returned as one object keyed by name.
			return new JSONObject(graphs).toString();
		}
		return graph(graphs, param(request, "graphName")).toString();
	}

	/** 获取图表数据：参数graphName，结果为{"categories":[...],"series":[{"name","data":[...]}...]} */
	public String getGraphData(HttpServletRequest request, HttpServletResponse response) throws Exception {
		ReportConfig config = config(request);
		return graphData(config, graph(graphs(config), param(request, "graphName")), request).toString();
	}

	/** 预览图表：参数graph为未保存的图表配置，结果同getGraphData */
	public String previewGraph(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// The graph comes from the request and is not stored.
		return graphData(config(request), new JSONObject(param(request, "graph")), request).toString();
	}

	/** 预览动态图表：参数graph为图表配置，结果为Flash图形的数据XML */
	public String previewFlashGraph(HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject graph = new JSONObject(param(request, "graph"));
		JSONObject data = graphData(config(request), graph, request);
		Element chart = new Element("chart");
		chart.setAttribute("caption", graph.optString("title"));
		JSONArray categories = data.getJSONArray("categories");
		Element cats = new Element("categories");
		for (int i = 0; i < categories.length(); i++) {
			cats.addContent(new Element("category").setAttribute("label", categories.getString(i)));
		}
		chart.addContent(cats);
		JSONArray series = data.getJSONArray("series");
		for (int s = 0; s < series.length(); s++) {
			Element set = new Element("dataset").setAttribute("seriesName", series.getJSONObject(s).getString("name"));
			JSONArray values = series.getJSONObject(s).getJSONArray("data");
			for (int i = 0; i < values.length(); i++) {
				// Each value is written with String.valueOf, so a value that aggregate returned as
				// JSONObject.NULL appears as the text null.
				set.addContent(new Element("set").setAttribute("value", String.valueOf(values.get(i))));
			}
			chart.addContent(set);
		}
		return XMLTools.doc2Strng(chart);
	}

	/** 数列与数列值互换：参数graphName，返回互换后的图表配置 */
	public String changeSeryAndSeryValue(HttpServletRequest request, HttpServletResponse response) throws Exception {
		ReportConfig config = config(request);
		String name = param(request, "graphName");
		JSONObject graph = graph(graphs(config), name);
		// Flipping transpose changes the config document through putGraph; saveConfig is not
		// called here.
		graph.put("transpose", !graph.optBoolean("transpose"));
		putGraph(config, name, graph);
		return graph.toString();
	}

	/** 比较图表md5：参数graphName、md5，{"changed":配置是否已变,"md5":当前配置的md5} */
	public String checkGraphMD5(HttpServletRequest request, HttpServletResponse response) throws Exception {
		String md5 = md5(graph(graphs(config(request)), param(request, "graphName")).toString());
		JSONObject jo = new JSONObject();
		// changed is also true when the request carries no md5.
		jo.put("changed", !md5.equals(request.getParameter("md5")));
		jo.put("md5", md5);
		return jo.toString();
	}

	/** 动态生成图表图片的路径：参数graphName，为应用内的路径 */
	public String getGraphImagePath(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Only builds the path that drawImage writes to; no image is drawn.
		return imagePath(id(request), param(request, "graphName"));
	}

	/** 动态生成图表的图片：参数graphName，返回图片在应用内的路径 */
	public String createGraphImageByDefine(HttpServletRequest request, HttpServletResponse response) throws Exception {
		ReportConfig config = config(request);
		String name = param(request, "graphName");
		return drawImage(config, request, name, graph(graphs(config), name));
	}

	/** 按配置生成全部图表的图片，返回{图表名:图片路径} */
	public String createGraphByDefine(HttpServletRequest request, HttpServletResponse response) throws Exception {
		ReportConfig config = config(request);
		JSONObject jo = new JSONObject();
		for (Map.Entry<String, JSONObject> e : graphs(config).entrySet()) {
			// Graphs are drawn and written in config order, and an error in one stops the rest.
			jo.put(e.getKey(), drawImage(config, request, e.getKey(), e.getValue()));
		}
		return jo.toString();
	}

	// ---------------------------------------------------------------- 主题

	/** 获取主题列表：参数dataSourceName下的数据主题名 */
	public String getSubjectConfig(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Lists files named subject_<dataSourceName>.<subject>.xml; for data source crm, the file
		// subject_crm.sales.xml yields sales.
		String prefix = "subject_" + param(request, "dataSourceName") + ".";
		TreeSet<String> names = new TreeSet<String>();
		File[] files = new File(PathUtils.getAppRealPath() + NGRPathUtils.getDataSetXMLFilePath()).listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			String n = files[i].getName();
			if (n.startsWith(prefix) && n.endsWith(".xml")) {
				names.add(n.substring(prefix.length(), n.length() - 4));
			}
		}
		return new JSONArray(names).toString();
	}

	/** 获取表关联关系：参数dataSourceName、subjectName的主题文件中各relation元素的属性 */
	public String getTableRelation(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Both names pass through safeName before they form the subject file path.
		String path = NGRPathUtils.getDataSetXMLFilePath() + "subject_" + safeName(param(request, "dataSourceName")) + "."
				+ safeName(param(request, "subjectName")) + ".xml";
		JSONArray relations = new JSONArray();
		// getDescendants walks the whole document at every depth, so relation elements are found
		// wherever they are nested; each one becomes an object of its attribute names and values.
		for (Iterator it = XMLTools.string2Doc(ReadFile.getCustomFileContent(path)).getDescendants(); it.hasNext();) {
			Object o = it.next();
			if (o instanceof Element && "relation".equals(((Element) o).getName())) {
				JSONObject relation = new JSONObject();
				for (Object a : ((Element) o).getAttributes()) {
					relation.put(((org.jdom.Attribute) a).getName(), ((org.jdom.Attribute) a).getValue());
				}
				relations.put(relation);
			}
		}
		return relations.toString();
	}

	// ---------------------------------------------------------------- 运算

	/** 请求所指的便捷查询资源号 */
	public static String id(HttpServletRequest request) {
		// resID is preferred, reportDefineId is used only when resID is absent, and the result is
		// null when both are missing.
		String id = Base64Util.Base64Decode("resID", request);
		return id != null ? id : Base64Util.Base64Decode("reportDefineId", request);
	}

	/** 请求所指的分析配置，没有时新建简易分析的配置 */
	public static ReportConfig config(HttpServletRequest request) throws Exception {
		// Creates a FastReportConfig when no config is found for the id.
		return config(request, FastReportConfig::new);
	}

	/** 请求所指的分析配置，没有时以newConfig新建（创建环境中"request"为当前请求） */
	public static ReportConfig config(HttpServletRequest request, Function<Map<String, Object>, ReportConfig> newConfig)
			throws Exception {
		String id = id(request);
		ReportConfig config = ReportConfigManager.getInstance().getReportConfig(id);
		if (config == null) {
			Map<String, Object> customMap = new HashMap<String, Object>();
			customMap.put("request", request);
			config = newConfig.apply(customMap);
			// The new config is built with the current request in its creation map, then handed to
			// refreshCacheConfig under the same id.
			ReportConfigManager.getInstance().refreshCacheConfig(id, config);
		}
		return config;
	}

	/** Base64编码的请求参数 */
	public static String param(HttpServletRequest request, String name) {
		// Returns null when the parameter is absent.
		return Base64Util.Base64Decode(name, request);
	}

	/** 配置中一项json对象，没有时为空对象 */
	public static JSONObject json(ReportConfig config, String name) {
		// A missing entry yields an empty object.
		return new JSONObject(config.get(name, "{}"));
	}

	public static JSONArray fields(ReportConfig config) {
		// Missing fields yield an empty array.
		return new JSONArray(config.get("fields", "[]"));
	}

	/** 数据集的字段[{"name","type"}...] */
	public static JSONArray columns(ReportConfig config, HttpServletRequest request) throws Exception {
		// Indexes are 0-based, matching getColInfo and the positions in row arrays.
		DataSet ds = config.getCacheDataManager().getDataSet(request);
		JSONArray cols = new JSONArray();
		for (int c = 0; c < ds.getColCount(); c++) {
			JSONObject col = new JSONObject();
			col.put("name", ds.getColInfo(c).getColName());
			col.put("type", ds.getColInfo(c).getDataType());
			cols.put(col);
		}
		return cols;
	}

	/** 字段在数据集中的序号（从0起，不区分大小写，可带表名前缀），没有时为-1 */
	public static int col(DataSet ds, String name) {
		if (name == null) {
			return -1;
		}
		// Everything up to the last dot is dropped, so t.Amount matches a column named amount. A
		// name without a dot is used whole, and the first case-insensitive match wins.
		String n = name.substring(name.lastIndexOf('.') + 1);
		for (int c = 0; c < ds.getColCount(); c++) {
			if (ds.getColInfo(c).getColName().equalsIgnoreCase(n)) {
				return c;
			}
		}
		return -1;
	}

	/** 数据集中满足查询条件的行；条件按顺序以各自的logic（1或者，其他并且）相连 */
	public static List<Object[]> rows(ReportConfig config, HttpServletRequest request) throws Exception {
		DataSet ds = config.getCacheDataManager().getDataSet(request);
		// Conditions from all groups are flattened in order, keeping only those whose condition is
		// not "0".
		List<Filter> filters = new ArrayList<Filter>();
		String querys = config.get("querys", null);
		if (querys != null) {
			FilterDefine define = new FilterDefine();
			define.fromJson(querys);
			for (Group group : define.getGroups()) {
				for (Filter f : group.getFilters()) {
					if (!"0".equals(f.getCondition())) {
						filters.add(f);
					}
				}
			}
		}
		List<Object[]> rows = new ArrayList<Object[]>();
		// Dataset rows are numbered from 1 for getRowData.
		for (int r = 1; r <= ds.getRowCount(); r++) {
			Object[] row = ds.getRowData(r);
			// keep stays null until the first condition, so that condition's logic is ignored;
			// with no active conditions, every row is kept.
			Boolean keep = null;
			for (Filter f : filters) {
				int c = col(ds, f.getName());
				// A condition on a field missing from the dataset counts as false instead of
				// throwing.
				boolean ok = c >= 0 && match(row[c], f.getCompare(), f.getEditorArg());
				// Conditions combine strictly left to right, with no precedence and braces
				// ignored. For A or B and C, with A true and B and C false, true or false gives
				// true, and then true and false gives false.
				keep = keep == null ? ok : f.getLogic() == 1 ? keep || ok : keep && ok;
			}
			if (keep == null || keep) {
				rows.add(row);
			}
		}
		return rows;
	}

	private static boolean match(Object value, int compare, String arg) {
		if (compare < 1 || compare >= COMPARES.length) {
			throw new IllegalArgumentException("比较方式有误：" + compare);
		}
		// A null cell is compared as an empty string.
		String s = value == null ? "" : value.toString();
		arg = arg == null ? "" : arg;
		// Codes 7 to 9 are case-sensitive string tests on the cell's text.
		if (compare == 7) {
			return s.contains(arg);
		} else if (compare == 8) {
			return s.startsWith(arg);
		} else if (compare == 9) {
			return s.endsWith(arg);
		}
		// Codes 1 to 6 use compare, which is numeric when both sides parse as numbers: a cell of
		// 10 against 9 with code 3 is true, although as strings 10 sorts before 9.
		int r = compare(value, arg);
		switch (compare) {
		case 1:
			return r == 0;
		case 2:
			return r != 0;
		case 3:
			return r > 0;
		case 4:
			return r >= 0;
		case 5:
			return r < 0;
		default:
			// Code 6 (less than or equal) reaches the default branch.
			return r <= 0;
		}
	}

	/** 比较两个值：都是数时按数值，否则按串 */
	public static int compare(Object a, Object b) {
		// Both sides must parse as numbers for numeric order; otherwise their string forms are
		// compared, with null written as null.
		BigDecimal x = number(a), y = number(b);
		if (x != null && y != null) {
			return x.compareTo(y);
		}
		return String.valueOf(a).compareTo(String.valueOf(b));
	}

	private static BigDecimal number(Object o) {
		if (o == null) {
			return null;
		}
		try {
			// Leading and trailing spaces are trimmed. Text such as 1e3 also parses, and anything
			// else returns null.
			return new BigDecimal(o.toString().trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** 汇总：sum、avg、count、max、min，空值不计 */
	public static Object aggregate(String aggr, List<Object> values) {
		// Null values are dropped before any aggregate is computed.
		List<Object> vs = new ArrayList<Object>();
		for (Object v : values) {
			if (v != null) {
				vs.add(v);
			}
		}
		if ("count".equals(aggr)) {
			// count is the number of non-null values, so it is 0, not null, when there are no
			// values.
			return vs.size();
		}
		if (vs.isEmpty()) {
			// All other aggregates of no values give JSON null.
			return JSONObject.NULL;
		}
		if ("max".equals(aggr) || "min".equals(aggr)) {
			Object m = vs.get(0);
			for (Object v : vs) {
				int r = compare(v, m);
				// The first value wins ties, since only a strictly greater or smaller value
				// replaces it.
				m = "max".equals(aggr) ? (r > 0 ? v : m) : (r < 0 ? v : m);
			}
			return m;
		}
		// Any aggr name other than count, max and min sums the values; sum and avg throw if a
		// value is not a number.
		BigDecimal sum = BigDecimal.ZERO;
		for (Object v : vs) {
			BigDecimal n = number(v);
			if (n == null) {
				throw new IllegalArgumentException("不是数值：" + v);
			}
			sum = sum.add(n);
		}
		if ("avg".equals(aggr)) {
			// Averages are rounded half up to 10 decimals and trailing zeros are removed. For 10,
			// 20, 30 the average 20.0000000000 strips to 2E+1 with scale -1, which setScale(0)
			// turns back into 20.
			BigDecimal avg = sum.divide(new BigDecimal(vs.size()), 10, BigDecimal.ROUND_HALF_UP).stripTrailingZeros();
			return avg.scale() < 0 ? avg.setScale(0) : avg;
		}
		return sum;
	}

	/** 分组字段，按字段顺序 */
	public static List<String> groupFields(JSONArray fields) {
		List<String> groups = new ArrayList<String>();
		for (int i = 0; i < fields.length(); i++) {
			if (fields.getJSONObject(i).optBoolean("group")) {
				groups.add(fields.getJSONObject(i).getString("name"));
			}
		}
		return groups;
	}

	/** 按排序优先级（字段名，前加-为降序）排行 */
	public static void sort(List<Object[]> rows, JSONArray sortPriority, DataSet ds) {
		// Keys are applied from last to first with List.sort, which is stable, so the first key
		// decides the order and later keys only break ties. [region, -amount] gives region
		// ascending and, within each region, amount descending.
		for (int i = sortPriority.length() - 1; i >= 0; i--) {
			String key = sortPriority.getString(i);
			boolean desc = key.startsWith("-");
			// A leading - means descending; keys that name no dataset column are skipped.
			int c = col(ds, desc ? key.substring(1) : key);
			if (c >= 0) {
				rows.sort((a, b) -> (desc ? -1 : 1) * compare(a[c], b[c]));
			}
		}
	}

	/** 便捷查询的运算结果{"title","foot","cols":[标题...],"rows":[[值...]...]} */
	public static JSONObject table(ReportConfig config, HttpServletRequest request) throws Exception {
		DataSet ds = config.getCacheDataManager().getDataSet(request);
		JSONArray fields = fields(config);
		List<Object[]> rows = rows(config, request);
		// Because sorting happens before grouping, groups appear in the order of their first row
		// in the sorted data.
		sort(rows, new JSONArray(config.get("sortPriority", "[]")), ds);
		List<String> groups = groupFields(fields);
		// A summary is produced when any field groups or names an aggregate; otherwise every row
		// is listed.
		boolean summary = !groups.isEmpty();
		JSONArray cols = new JSONArray();
		int[] index = new int[fields.length()];
		for (int i = 0; i < fields.length(); i++) {
			JSONObject f = fields.getJSONObject(i);
			index[i] = col(ds, f.getString("name"));
			// Every configured field must exist in the dataset, or the whole table fails.
			if (index[i] < 0) {
				throw new Exception("字段" + f.getString("name") + "不在数据集中");
			}
			cols.put(f.optString("title", f.getString("name")));
			summary |= f.has("aggr");
		}
		JSONArray out = new JSONArray();
		if (!summary) {
			for (Object[] row : rows) {
				JSONArray r = new JSONArray();
				for (int i = 0; i < index.length; i++) {
					r.put(row[index[i]] == null ? JSONObject.NULL : row[index[i]]);
				}
				out.put(r);
			}
		} else {
			List<String> collapsed = new ArrayList<String>();
			JSONArray ja = new JSONArray(config.get("collapsed", "[]"));
			for (int i = 0; i < ja.length(); i++) {
				collapsed.add(ja.getString(i));
			}
			// Collapsing works only on the first group field, whose value is compared as
			// String.valueOf.
			int first = groups.isEmpty() ? -1 : col(ds, groups.get(0));
			Map<List<Object>, List<Object[]>> grouped = new LinkedHashMap<List<Object>, List<Object[]>>();
			for (Object[] row : rows) {
				boolean shut = first >= 0 && collapsed.contains(String.valueOf(row[first]));
				List<Object> key = new ArrayList<Object>();
				for (int i = 0; i < index.length; i++) {
					JSONObject f = fields.getJSONObject(i);
					if (f.optBoolean("group")) {
						// In a collapsed first-level group, the deeper group values become null,
						// so its rows share one key. With groups region and city and collapsed
						// [east], rows east/a and east/b both map to [east, null] and give one row
						// with an empty city.
						key.add(shut && index[i] != first ? null : row[index[i]]);
					}
				}
				// List keys compare by element equality, and the LinkedHashMap keeps groups in
				// order of first appearance. With aggregates but no group fields, the key is empty
				// and all rows form a single total row.
				grouped.computeIfAbsent(key, k -> new ArrayList<Object[]>()).add(row);
			}
			for (Map.Entry<List<Object>, List<Object[]>> g : grouped.entrySet()) {
				JSONArray r = new JSONArray();
				int k = 0;
				for (int i = 0; i < index.length; i++) {
					JSONObject f = fields.getJSONObject(i);
					if (f.optBoolean("group")) {
						// k walks the key values, which were added in field order.
						Object v = g.getKey().get(k++);
						r.put(v == null ? JSONObject.NULL : v);
					} else {
						List<Object> values = new ArrayList<Object>();
						for (Object[] row : g.getValue()) {
							values.add(row[index[i]]);
						}
						// Non-group fields are aggregated over the group's rows, with sum as the
						// default.
						r.put(aggregate(f.optString("aggr", "sum"), values));
					}
				}
				out.put(r);
			}
		}
		JSONObject basic = json(config, "basic");
		JSONObject jo = new JSONObject();
		jo.put("title", basic.optString("title"));
		jo.put("foot", basic.optString("foot"));
		jo.put("cols", cols);
		jo.put("rows", out);
		return jo;
	}

	/** 配置中的图表{名称:配置}，按配置中的顺序 */
	public static Map<String, JSONObject> graphs(ReportConfig config) {
		Map<String, JSONObject> graphs = new LinkedHashMap<String, JSONObject>();
		Element e = config.getDoc().getRootElement().getChild("graphs");
		for (Object o : e == null ? new ArrayList<Object>() : e.getChildren("graph")) {
			// Each graph element's name attribute maps to its text parsed as JSON; for duplicate
			// names, the later text wins but the entry keeps the first position.
			graphs.put(((Element) o).getAttributeValue("name"), new JSONObject(((Element) o).getText()));
		}
		return graphs;
	}

	public static JSONObject graph(Map<String, JSONObject> graphs, String name) throws Exception {
		JSONObject graph = graphs.get(name);
		if (graph == null) {
			throw new Exception("图表" + name + "不存在");
		}
		return graph;
	}

	/** 增加或替换配置中的图表 */
	public static void putGraph(ReportConfig config, String name, JSONObject graph) {
		Element graphs = config.getDoc().getRootElement().getChild("graphs");
		// The graphs element is created on first use.
		if (graphs == null) {
			graphs = new Element("graphs");
			config.getDoc().getRootElement().addContent(graphs);
		}
		// The first graph with this name has its text replaced; otherwise a new graph element is
		// appended.
		for (Object o : graphs.getChildren("graph")) {
			if (name.equals(((Element) o).getAttributeValue("name"))) {
				((Element) o).setText(graph.toString());
				return;
			}
		}
		graphs.addContent(new Element("graph").setAttribute("name", name).setText(graph.toString()));
	}

	/**
	 * 图表的数据：分类为分类字段的各值，每个数值字段一个系列，值为该分类中的汇总；
	 * 数列与数列值互换时分类为各数值字段，每个分类值一个系列
	 */
	public static JSONObject graphData(ReportConfig config, JSONObject graph, HttpServletRequest request) throws Exception {
		DataSet ds = config.getCacheDataManager().getDataSet(request);
		// The category field must exist; each series field is checked in the loop below.
		int cat = col(ds, graph.getString("category"));
		if (cat < 0) {
			throw new Exception("字段" + graph.getString("category") + "不在数据集中");
		}
		JSONArray seriesNames = graph.getJSONArray("series");
		String aggr = graph.optString("aggr", "sum");
		Map<String, List<Object[]>> byCategory = new LinkedHashMap<String, List<Object[]>>();
		for (Object[] row : rows(config, request)) {
			// Filtered rows are grouped by the text of their category value, in order of first
			// appearance, with null becoming the text null; rows are not sorted here.
			byCategory.computeIfAbsent(String.valueOf(row[cat]), k -> new ArrayList<Object[]>()).add(row);
		}
		// values is indexed [series][category].
		Object[][] values = new Object[seriesNames.length()][byCategory.size()];
		for (int s = 0; s < seriesNames.length(); s++) {
			int c = col(ds, seriesNames.getString(s));
			if (c < 0) {
				throw new Exception("字段" + seriesNames.getString(s) + "不在数据集中");
			}
			int i = 0;
			for (List<Object[]> rows : byCategory.values()) {
				List<Object> vs = new ArrayList<Object>();
				for (Object[] row : rows) {
					vs.add(row[c]);
				}
				values[s][i++] = aggregate(aggr, vs);
			}
		}
		List<String> categories = new ArrayList<String>(byCategory.keySet());
		List<String> names = new ArrayList<String>();
		for (int s = 0; s < seriesNames.length(); s++) {
			names.add(seriesNames.getString(s));
		}
		boolean transpose = graph.optBoolean("transpose");
		JSONArray series = new JSONArray();
		// Transposing swaps roles: the series field names become the categories, and each category
		// value becomes a series. With series amount and qty and categories east and west, the
		// transposed series east holds east's amount and qty.
		for (int s = 0; s < (transpose ? categories.size() : names.size()); s++) {
			JSONArray data = new JSONArray();
			for (int i = 0; i < (transpose ? names.size() : categories.size()); i++) {
				data.put(transpose ? values[i][s] : values[s][i]);
			}
			series.put(new JSONObject().put("name", (transpose ? categories : names).get(s)).put("data", data));
		}
		JSONObject jo = new JSONObject();
		jo.put("categories", new JSONArray(transpose ? names : categories));
		jo.put("series", series);
		return jo;
	}

	/** 画出图表的柱形图图片，写到图表图片目录，返回应用内的路径 */
	private static String drawImage(ReportConfig config, HttpServletRequest request, String name, JSONObject graph)
			throws Exception {
		JSONObject data = graphData(config, graph, request);
		JSONArray categories = data.getJSONArray("categories");
		JSONArray series = data.getJSONArray("series");
		// The image is a fixed 400 by 300 pixels, with a 30-pixel strip at the bottom for labels.
		int width = 400, height = 300, bottom = 30;
		double max = 0;
		for (int s = 0; s < series.length(); s++) {
			JSONArray d = series.getJSONObject(s).getJSONArray("data");
			for (int i = 0; i < d.length(); i++) {
				// max starts at 0, so if no value is positive, every bar has height 0.
				max = Math.max(max, d.optDouble(i, 0));
			}
		}
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, width, height);
		// Each category gets an equal slot. With 4 categories the slot is 100 pixels, and with 2
		// series each bar is (100 - 10) / 2 = 45 pixels wide.
		int slot = width / Math.max(1, categories.length());
		int bar = Math.max(1, (slot - 10) / Math.max(1, series.length()));
		Color[] colors = { new Color(0x4F81BD), new Color(0xC0504D), new Color(0x9BBB59), new Color(0x8064A2) };
		for (int i = 0; i < categories.length(); i++) {
			for (int s = 0; s < series.length(); s++) {
				double v = series.getJSONObject(s).getJSONArray("data").optDouble(i, 0);
				// Heights are scaled to the 260-pixel plot area (300 - 30 - 10) against the
				// largest value, and negative values are drawn as 0.
				int h = max <= 0 ? 0 : (int) ((height - bottom - 10) * Math.max(0, v) / max);
				// Colors repeat every four series.
				g.setColor(colors[s % colors.length]);
				g.fillRect(i * slot + 5 + s * bar, height - bottom - h, bar - 1, h);
			}
			g.setColor(Color.BLACK);
			g.drawString(categories.getString(i), i * slot + 5, height - 10);
		}
		// The graphics context is released before the image is encoded as PNG.
		g.dispose();
		// The file is written to the same path that getGraphImagePath reports.
		String path = imagePath(id(request), name);
		IDataWriter writer = IOManagerUtils.getWriter();
		try (OutputStream os = writer.getOutputStream(path)) {
			ImageIO.write(image, "png", os);
		} finally {
			writer.close();
		}
		return path;
	}

	private static String imagePath(String id, String graphName) {
		// For id r1 and graph g, the file is r1_g.png in the graph image folder; both parts pass
		// through safeName.
		return NGRPathUtils.getFastGraphPath() + safeName(id) + "_" + safeName(graphName) + ".png";
	}

	/** 便捷查询的查询条件文件 */
	private static String argPath(String id) {
		// For id r1, the file is r1_arg.json in the quick report folder; saveCommonQuery writes
		// it, and getCommonQueryInfo and getSelectCondition read it.
		return NGRPathUtils.getFastReportRaqFilePath() + safeName(id) + "_arg.json";
	}

	/** 用作文件名的名称中不能有路径分隔符 */
	private static String safeName(String name) {
		// Null, forward or back slashes, and NUL characters are rejected, so a name cannot add
		// directory levels to the path it is joined to.
		if (name == null || name.indexOf('/') >= 0 || name.indexOf('\\') >= 0 || name.indexOf('\0') >= 0) {
			throw new IllegalArgumentException("Invalid name: " + name);
		}
		return name;
	}

	private static String md5(String s) throws Exception {
		StringBuilder sb = new StringBuilder();
		// Each digest byte is formatted as two lowercase hex digits, so the result is 32
		// characters long.
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}
}
