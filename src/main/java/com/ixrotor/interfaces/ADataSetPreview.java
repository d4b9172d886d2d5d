/*
 * Base for dataset previews: subclasses build a config from the request and pass it to getDataSet
 * with a factory. This class decodes the Base64 request fields, turns the JSON params and macros
 * into beans, builds the engine Context and renders the rows. getPreviewResult is the entry point:
 * it reads size, calls the subclass's getDataSet, then formats the result. Every helper reads the
 * request field, so an instance made with the no-argument constructor needs request assigned
 * before any helper runs.
 */
package com.ixrotor.interfaces;

import com.ixbeto.base4.util.PwdUtils;
import com.ixbeto.report4.dataset.DataSet;
import com.ixbeto.report4.dataset.IDataSetFactory;
import com.ixbeto.report4.ide.base.DataSource;
import com.ixbeto.report4.model.expression.Expression;
import com.ixbeto.report4.model.expression.Variant2;
import com.ixbeto.report4.usermodel.Context;
import com.ixbeto.report4.usermodel.DataSetConfig;
import com.ixbeto.report4.usermodel.Macro;
import com.ixbeto.report4.usermodel.Types;
import com.ixrotor.common.util.Base64Util;
import com.ixrotor.flexdesigner.vo.Param;
import com.ixrotor.ngr.data.managers.DataSourceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 数据集预览：按设计器数据集对话框传来的定义生成数据集，返回前若干行。实现类由 CreateDataSetPreview 按数据集类型
 * （请求参数 dsType）选出。请求参数都是Base64编码：dsName 数据集名，dataSourceName 数据源名，size 预览的行数（0为全部），
 * params 数据集参数 [{"paramName","paramType","dataType","value","paramExp","paramMode","outPutName"}...]，
 * macros 宏 [{"macroName","type","value"}...]，以及各类数据集自己的定义
 */
public abstract class ADataSetPreview {

	/** 预览数据集的缺省名称 */
	protected static final String DEF_NAME = "预览数据集";

	protected HttpServletRequest request;

	protected ADataSetPreview() {
	}

	protected ADataSetPreview(HttpServletRequest request) {
		this.request = request;
	}

	/**
	 * 按请求中的定义生成数据集
	 */
	public abstract DataSet getDataSet();

	/**
	 * 请求中的数据集参数
	 */
	public List<Param> getSqlParamList() {
		List<Param> list = new ArrayList<Param>();
		// A missing or blank params field gives an empty list.
		JSONArray ja = jsonArray("params");
		for (int i = 0; i < ja.length(); i++) {
			JSONObject o = ja.getJSONObject(i);
			Param p = new Param();
			// optString gives an empty string for an absent key, while paramType, dataType and
			// paramMode default to "0".
			p.setParamName(o.optString("paramName"));
			p.setParamType(o.optString("paramType", "0"));
			p.setDataType(o.optString("dataType", "0"));
			p.setValue(o.optString("value"));
			p.setParamExp(o.optString("paramExp"));
			p.setParamMode(o.optString("paramMode", "0"));
			p.setOutPutName(o.optString("outPutName"));
			list.add(p);
		}
		return list;
	}

	/**
	 * 请求中的宏，按宏名
	 */
	public Map<String, Macro> getMacroMap() {
		Map<String, Macro> map = new HashMap<String, Macro>();
		JSONArray ja = jsonArray("macros");
		for (int i = 0; i < ja.length(); i++) {
			JSONObject o = ja.getJSONObject(i);
			Macro m = new Macro();
			m.setMacroName(o.optString("macroName"));
			// The type is read as an int, 0 when absent, and narrowed to byte.
			m.setType((byte) o.optInt("type"));
			m.setMacroValue(o.optString("value"));
			// With duplicate macro names the last one wins.
			map.put(m.getMacroName(), m);
		}
		return map;
	}

	/**
	 * 预览结果：数据集的前 size 行
	 */
	public StringBuffer getPreviewResult() {
		String size = Base64Util.Base64Decode("size", request);
		// A missing or blank size means 0, so every row is shown; text that is not a number throws
		// NumberFormatException.
		return getPreviewResult(getDataSet(), size == null || size.trim().length() == 0 ? 0 : Integer.parseInt(size.trim()));
	}

	/**
	 * 计算环境：参数值（参数类型1的值是表达式，2取会话中的同名属性，其他按数据类型转换）、宏值，
	 * 以及数据源管理中的缺省数据源
	 */
	public Context getContext(List<Param> sqlParamList, Map<String, Macro> macroMap, String defDataSourceName) {
		Context ctx = new Context();
		for (Param p : sqlParamList) {
			String type = p.getParamType();
			if ("1".equals(type)) {
				// Type 1: the value is parsed as an expression and calculated with the context
				// being filled, and the result is unwrapped with Variant2.getValue.
				Expression exp = new Expression(ctx, p.getValue());
				ctx.setParamValue(p.getParamName(), Variant2.getValue(exp.calculate(ctx, false), false, false));
			} else if ("2".equals(type)) {
				// Type 2: the session attribute of the same name, which is null when absent;
				// getSession creates a session if there is none.
				ctx.setParamValue(p.getParamName(), request.getSession().getAttribute(p.getParamName()));
			} else {
				// An empty value becomes null before it is converted by data type code.
				String value = p.getValue() == null || p.getValue().length() == 0 ? null : p.getValue();
				ctx.setParamValue(p.getParamName(), Types.getProperData(dataType(p), value));
			}
		}
		// A null macro map is treated as empty.
		for (Macro m : macroMap == null ? new ArrayList<Macro>() : macroMap.values()) {
			ctx.setMacroValue(m.getMacroName(), m.getMacroValue());
		}
		// With no name, or a name the manager does not return, the context gets no default data
		// source.
		DataSource ds = defDataSourceName == null ? null : DataSourceManager.getDataSource(defDataSourceName);
		if (ds != null) {
			// The password is passed through PwdUtils.encrypt before the data source is put into
			// the context.
			ds.setPassword(PwdUtils.encrypt(ds.getPassword()));
			ctx.setConnectionFactory(defDataSourceName, ds);
			ctx.setDefDataSourceName(defDataSourceName);
		}
		return ctx;
	}

	/**
	 * 由工厂生成数据集（取全部数据）
	 */
	protected DataSet getDataSet(Context ctx, DataSetConfig dsc, IDataSetFactory factory) {
		// retrieve is true, so rows are read, not only the column definitions.
		return factory.createDataSet(ctx, dsc, true);
	}

	/**
	 * 预览的内容：以逗号分隔的列名，"@@"，然后每行一个 &lt;table&gt;，其中每列一个以列名为名的元素
	 * 
	 * @param size 行数，0为全部
	 */
	protected StringBuffer getPreviewResult(DataSet ds, int size) {
		StringBuffer sb = new StringBuffer();
		if (ds == null) {
			// A null dataset gives an empty buffer with no @@ marker.
			return sb;
		}
		String[] cols = ds.getColNames();
		// Column names start at index 1, so index 0 is skipped.
		for (int c = 1; c < cols.length; c++) {
			sb.append(c > 1 ? "," : "").append(cols[c]);
		}
		sb.append("@@");
		// Example: size 10 on a dataset of 3 rows renders 3 rows, and size 0 renders all.
		int rows = size > 0 ? Math.min(size, ds.getRowCount()) : ds.getRowCount();
		for (int r = 1; r <= rows; r++) {
			Object[] data = ds.getRowData(r);
			sb.append("<table>");
			for (int c = 0; c < data.length; c++) {
				// Row data is 0-based while column names are 1-based, hence cols[c + 1]; values
				// are escaped but names are written as they are.
				sb.append('<').append(cols[c + 1]).append('>').append(escape(data[c])).append("</").append(cols[c + 1]).append('>');
			}
			sb.append("</table>");
		}
		return sb;
	}

	/** 请求参数（Base64）的串值，没有时为空串 */
	protected String param(String name) {
		String s = Base64Util.Base64Decode(name, request);
		// A null decode result becomes an empty string.
		return s == null ? "" : s;
	}

	/** 预览的数据集名 */
	protected String dsName() {
		String name = param("dsName");
		// A blank name falls back to DEF_NAME.
		return name.length() == 0 ? DEF_NAME : name;
	}

	/** 参数的数据类型，见Types */
	protected static byte dataType(Param p) {
		// Null or empty means 0; other text must parse as a byte, or NumberFormatException is
		// thrown.
		return p.getDataType() == null || p.getDataType().length() == 0 ? 0 : Byte.parseByte(p.getDataType());
	}

	/** 参数的表达式：有参数表达式时用它，否则取同名参数 */
	protected static String paramExp(Param p) {
		// Example: paramName id with no paramExp gives "@id".
		return p.getParamExp() != null && p.getParamExp().length() > 0 ? p.getParamExp() : "@" + p.getParamName();
	}

	private JSONArray jsonArray(String name) {
		String s = param(name).trim();
		// Blank text gives an empty array; anything else must be a JSON array, or JSONException is
		// thrown.
		return s.length() == 0 ? new JSONArray() : new JSONArray(s);
	}

	private static String escape(Object v) {
		// The ampersand is replaced first so the entities added after it are not escaped twice.
		return v == null ? "" : v.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
