/*
 * Builds common query condition groups as JSON, and turns one query condition into a SQL condition
 * fragment that serves as a macro value. buildDataSetJson chooses between a macro-based group, no
 * group for complex SQL datasets, and a field-based group, and delegates the JSON to
 * DesignerToCommonQuery. buildDataSetParamAndMacroJson merges dataset parameters and macros into a
 * single group named 参数. getCondition checks the condition name and compare code before it quotes
 * the value.
 */
package com.ixrotor.commonquery;

import com.ixrotor.commonquery.vo.Filter;
import com.ixrotor.flexdesigner.commonquery.DesignerToCommonQuery;
import com.ixrotor.ngr.alias.AliasManager;
import com.ixrotor.ngr.alias.AliasManagerUtils;
import com.ixrotor.ngr.alias.IAliasManager;
import com.valtavan.common.Types;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.jdom.Element;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 通用查询的生成：由数据集定义生成查询条件组的JSON，由查询条件生成宏的条件子句
 */
public class CommonQueryTools {

	/** getCondition 的比较方式，下标为比较方式的编码 */
	private static final String[] COMPARES = { null, "=", "<>", ">", ">=", "<", "<=", "like", "like", "like" };

	/** Oracle 的数据库类型编码 */
	private static final int ORACLE = 1;

	/**
	 * 空的通用查询定义：没有条件组和按钮组
	 */
	public static JSONObject getQueryJsonObject() {
		JSONObject json = new JSONObject();
		json.put("groups", new JSONArray());
		json.put("btnGroups", new JSONArray());
		return json;
	}

	/**
	 * 一个数据集的查询条件组的JSON。有宏配置（{"macros":[{"macro","macroAlias","tables":[...]}...]}）时
	 * 按宏所配的表字段各成一组；否则复杂SQL数据集没有条件组（返回空串），其他数据集以其字段为条件成一组
	 * 
	 * @param root 数据集定义的根元素
	 * @param macroInfo 宏配置，没有时为空串
	 * @throws IllegalStateException 按宏配置读表字段出错时
	 */
	public static String buildDataSetJson(Element root, String macroInfo, HttpServletRequest request) {
		String dataSourceName = root.getAttributeValue("datasource");
		String dataSetName = root.getAttributeValue("name");
		// A non-blank macro configuration takes precedence, so the complex_sql check below is
		// never reached for it.
		if (macroInfo != null && macroInfo.trim().length() > 0) {
			// Errors from parsing the macro JSON are thrown before the try block, so they are not
			// wrapped in the IllegalStateException.
			JSONArray macros = new JSONObject(macroInfo).getJSONArray("macros");
			try {
				return DesignerToCommonQuery.buildDataSetJsonForMacro(DesignerToCommonQuery.buildMacroMap(macros),
						dataSourceName, dataSetName);
			} catch (Exception e) {
				throw new IllegalStateException("数据集" + dataSetName + "的宏配置有误：" + e.getMessage(), e);
			}
		}
		if ("complex_sql".equals(root.getAttributeValue("type"))) {
			return "";
		}
		// The alias manager is released in the finally block whether or not building the JSON
		// throws.
		IAliasManager aliasManager = AliasManagerUtils.newAliasManager();
		try {
			String title = aliasManager.getDataSetAlias(dataSourceName, dataSetName,
					AliasManager.getInstance().getDefAlias());
			// An empty or missing alias falls back to the dataset name as the group title.
			title = title == null || title.length() == 0 ? dataSetName : title;
			return DesignerToCommonQuery.buildDataSetJsonForFreedomOrComplex(root, title, dataSetName, dataSourceName,
					request);
		} finally {
			aliasManager.release();
		}
	}

	/**
	 * 数据集的参数和宏（在通用查询中显示的）合成一个条件组"参数"，同名的只取第一个；都没有时返回空串
	 * 
	 * @param parametersList 各数据集定义的 parameters 元素
	 * @param macrosList 各数据集定义的 macros 元素
	 * @param dataSourceName 条件组的数据源，空串为 undefined
	 */
	public static String buildDataSetParamAndMacroJson(List parametersList, List macrosList, String dataSourceName) {
		// names is shared by both addFilters calls, so parameters are added before macros, and a
		// macro whose name matches an earlier parameter is skipped.
		List<String> names = new ArrayList<String>();
		JSONArray filters = new JSONArray();
		addFilters(parametersList, "parameter", names, filters);
		addFilters(macrosList, "macro", names, filters);
		if (filters.length() == 0) {
			return "";
		}
		JSONObject group = new JSONObject();
		group.put("name", "参数");
		group.put("title", "参数和宏");
		// A null or empty data source name becomes the literal text undefined, the same marker
		// Group uses for parameter and macro groups.
		group.put("dataSource", dataSourceName == null || dataSourceName.length() == 0 ? "undefined" : dataSourceName);
		group.put("filters", filters);
		return group.toString();
	}

	/**
	 * 查询条件生成的条件子句，作为宏的值：左括号、条件名、比较、值、右括号。
	 * 比较方式：1等于、2不等于、3大于、4大于等于、5小于、6小于等于、7包含、8开头是、9结尾是。
	 * 条件名须是（带表名的）字段名；数值类型的值须是数，日期类型在Oracle中以to_date转换，
	 * 其他的值作为串，其中的单引号加倍
	 * 
	 * @param dbType 数据库类型
	 */
	public static String getCondition(Filter filter, int dbType) {
		int compare = filter.getCompare();
		// Codes outside 1 to 9 are rejected before COMPARES is indexed.
		if (compare < 1 || compare >= COMPARES.length) {
			throw new IllegalArgumentException("比较方式有误：" + compare);
		}
		// The name is written into the clause without quotes, so only letters, digits, underscore,
		// dot and dollar are accepted; null or empty names fail.
		if (filter.getName() == null || !filter.getName().matches("[\\p{L}\\p{N}_.$]+")) {
			throw new IllegalArgumentException("条件名有误：" + filter.getName());
		}
		// A null value is treated as an empty string.
		String value = filter.getEditorArg() == null ? "" : filter.getEditorArg();
		// The data type is narrowed to a byte before the Types checks.
		byte type = (byte) filter.getDataType();
		String literal;
		// Like comparisons ignore the data type and quote the value with wildcards: for value ab,
		// code 7 gives '%ab%', code 8 gives 'ab%' and code 9 gives '%ab'.
		if (compare >= 7) {
			literal = quote((compare == 8 ? "" : "%") + value + (compare == 9 ? "" : "%"));
		} else if (Types.isNumberType(type)) {
			// A non-numeric value throws NumberFormatException; toPlainString avoids exponent
			// notation, so 1E+3 is written as 1000.
			literal = new java.math.BigDecimal(value.trim()).toPlainString();
		} else if (Types.isDateType(type) && dbType == ORACLE) {
			// Date types choose the Oracle format by type; anything other than DT_DATE or DT_TIME
			// uses the date-and-time format.
			String format = type == Types.DT_DATE ? "yyyy-mm-dd" : type == Types.DT_TIME ? "hh24:mi:ss"
					: "yyyy-mm-dd hh24:mi:ss";
			literal = "to_date(" + quote(value) + "," + quote(format) + ")";
		} else {
			// Non-Oracle dates and all other types become quoted strings.
			literal = quote(value);
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < filter.getLeftBrace(); i++) {
			sb.append('(');
		}
		// For name t.region, code 1, value O'Neil and one left brace, the result is (t.region =
		// 'O''Neil'. Braces are written as counted and are not balanced here.
		sb.append(filter.getName()).append(' ').append(COMPARES[compare]).append(' ').append(literal);
		for (int i = 0; i < filter.getRightBrace(); i++) {
			sb.append(')');
		}
		return sb.toString();
	}

	private static String quote(String s) {
		// Doubling single quotes keeps the value inside one SQL string literal.
		return "'" + s.replace("'", "''") + "'";
	}

	/** 参数和宏元素在通用查询中的条件：名称去掉开头的@，标题为描述，值为缺省值 */
	private static void addFilters(List containers, String childName, List<String> names, JSONArray filters) {
		// Each container is a parameters or macros element. Each child of the given name whose
		// showInCommonQuery is not false becomes an equality condition with condition "1", so it
		// takes part in queries, and with row and col set to -1, so it is not yet placed.
		for (Object c : containers) {
			for (Object o : ((Element) c).getChildren(childName)) {
				Element e = (Element) o;
				String name = e.getTextTrim();
				// A leading @ is dropped, so @region and region count as the same name when
				// checking for duplicates.
				name = name.startsWith("@") ? name.substring(1) : name;
				if ("false".equals(e.getAttributeValue("showInCommonQuery")) || names.contains(name)) {
					continue;
				}
				names.add(name);
				String desc = e.getAttributeValue("desc", "");
				JSONObject f = new JSONObject();
				f.put("name", name);
				// An empty desc falls back to the name as the title.
				f.put("title", desc.length() == 0 ? name : desc);
				f.put("compare", 1);
				f.put("dataType", 11);
				f.put("editor", "");
				f.put("condition", "1");
				f.put("editorArg", e.getAttributeValue("defaultValue", ""));
				f.put("editorConfig", "");
				f.put("editorConfigArg", "");
				f.put("leftBrace", 0);
				f.put("rightBrace", 0);
				f.put("logic", 0);
				f.put("row", -1);
				f.put("col", -1);
				f.put("width", 300);
				f.put("height", 30);
				filters.put(f);
			}
		}
	}
}
