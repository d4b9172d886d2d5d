/*
 * Turns a dataset definition sent by the designer into a Base64-encoded XML description for the
 * report. getDataSetInfoFromV5Designer decodes the request fields, parses the content with JDOM,
 * looks up aliases, and fills a dom4j datasource element with the parameter lists, the statement,
 * the factory class and one column per field. Subclasses override only getSql and getClassName.
 * getParamsList stores the parameter definitions in the per-instance params map that
 * addParamToDataSourceElement reads, so they run in that order on the same instance, and
 * concurrent calls on one instance share that map.
 */
package com.ixrotor.impl.parser;

import com.ixbeto.report4.dataset.ColInfoBase;
import com.ixbeto.report4.usermodel.Types;
import com.ixrotor.common.util.Base64Util;
import com.ixrotor.interfaces.IDataSetParser;
import com.ixrotor.ngr.alias.AliasManager;
import com.ixrotor.ngr.alias.AliasManagerUtils;
import com.ixrotor.ngr.alias.IAliasManager;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * 数据集解析的公共部分。设计器传来的数据集定义（content）的格式见DataSetTools：
 * &lt;dataset name datasource type&gt;&lt;sql/&gt;&lt;parameters&gt;&lt;parameter .../&gt;&lt;/parameters&gt;&lt;macros/&gt;...&lt;/dataset&gt;。
 * 生成的描述中，参数的各属性（paramName、dataType、paramValue 等）是各参数的值以逗号相连；
 * sql 为数据集执行的语句，className 为生成数据集的工厂类，由各类数据集的解析类给出
 */
public abstract class AbstractDataSetParser implements IDataSetParser {

	/** 描述中参数的属性及其在定义中的来源，null为参数名 */
	private static final String[][] PARAM_ATTRS = { { "paramName", null }, { "dataType", "type" },
			{ "paramValue", "defaultValue" }, { "paramDesc", "desc" }, { "paramType", "paramType" },
			{ "paramMode", "paramMode" }, { "showInCommonQuery", "showInCommonQuery" }, { "isDsParam", "isDsParam" },
			{ "paramExp", "paramExp" }, { "editStyle", "editStyle" }, { "outPutName", "outPutName" } };

	/** getParamsList 读出的参数定义，按参数名 */
	private final Map<String, Element> params = new LinkedHashMap<String, Element>();

	public String getDataSetInfoFromV5Designer(HttpServletRequest request, List<ColInfoBase> aFields) throws Exception {
		// content, dataSetName, dataSourceName and dataSetType all come as Base64 request fields.
		Element root = getDataSetConfigRootElement(getStringStream(Base64Util.Base64Decode("content", request)));
		String dataSetName = Base64Util.Base64Decode("dataSetName", request);
		String dataSourceName = Base64Util.Base64Decode("dataSourceName", request);
		String lang = AliasManager.getInstance().getDefAlias();
		IAliasManager aliasMgr = AliasManagerUtils.newAliasManager();
		String alias;
		try {
			alias = aliasMgr.getDataSetAlias(dataSourceName, dataSetName, lang);
		} finally {
			aliasMgr.release();
		}
		Document document = DocumentHelper.createDocument();
		org.dom4j.Element ds = document.addElement("root").addElement("datasource");
		// A missing or empty alias falls back to the dataset name, while value always keeps the
		// real name.
		ds.addAttribute("name", alias == null || "".equals(alias) ? dataSetName : alias);
		ds.addAttribute("value", dataSetName);
		ds.addAttribute("dataSourceName", dataSourceName);
		ds.addAttribute("type", Base64Util.Base64Decode("dataSetType", request));
		// getParamsList runs first because it refills the params map that
		// addParamToDataSourceElement reads.
		addParamToDataSourceElement(ds, getParamsList(root));
		ds.addAttribute("sql", getSql(root));
		ds.addAttribute("className", getClassName(root));
		addColumnToDataSourceElement(lang, dataSourceName, dataSetName, ds, aFields);
		// The whole document, a root element that wraps the datasource element, is returned
		// Base64-encoded.
		return Base64Util.Base64Encode(document.asXML());
	}

	/**
	 * 数据集执行的语句，没有时为空串
	 */
	protected String getSql(Element root) {
		// Used by the dataset types that have no statement; the SQL parsers override it.
		return "";
	}

	/**
	 * 生成数据集的工厂类
	 */
	protected String getClassName(Element root) {
		// Empty unless a subclass names a factory class.
		return "";
	}

	protected InputStream getStringStream(String content) {
		// Null content becomes an empty byte stream, and text is encoded as UTF-8 to match the
		// parse.
		return new ByteArrayInputStream((content == null ? "" : content).getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * 解析数据集定义，不读外部实体
	 */
	protected Element getDataSetConfigRootElement(InputStream is) throws Exception {
		SAXBuilder builder = new SAXBuilder();
		// External general and parameter entities are switched off, and with them external DTD
		// loading, so parsing does not fetch files or URLs named in the content.
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return builder.build(is).getRootElement();
	}

	/**
	 * 数据集定义中的参数名（去掉开头的@），参数定义留待 addParamToDataSourceElement 使用
	 */
	protected List<String> getParamsList(Element root) {
		// Clearing first keeps definitions from an earlier call on this instance out of the
		// result.
		params.clear();
		for (Object o : root.getChildren("parameters")) {
			for (Object p : ((Element) o).getChildren("parameter")) {
				String name = ((Element) p).getTextTrim();
				// The name is the element's trimmed text with any leading @ dropped, so @id and id
				// share a key and the later definition replaces the earlier one.
				params.put(name.startsWith("@") ? name.substring(1) : name, (Element) p);
			}
		}
		// The LinkedHashMap keeps the names in document order.
		return new ArrayList<String>(params.keySet());
	}

	/**
	 * 参数的各属性写到描述上，没有参数时是否在通用查询中显示、是否数据集参数为true，其余为空串
	 */
	protected void addParamToDataSourceElement(org.dom4j.Element ds, List<String> paramsList) {
		for (String[] attr : PARAM_ATTRS) {
			List<String> values = new ArrayList<String>();
			for (String name : paramsList) {
				Element p = params.get(name);
				// A null source in PARAM_ATTRS means the value is the name itself; a name with no
				// stored definition or a definition missing the attribute gives an empty string.
				values.add(attr[1] == null ? name : p == null ? "" : p.getAttributeValue(attr[1], ""));
			}
			boolean flag = "showInCommonQuery".equals(attr[0]) || "isDsParam".equals(attr[0]);
			// Example: with no parameters, showInCommonQuery and isDsParam become "true" and the
			// others ""; with parameters @a and b of types 1 and 6, paramName is "a,b" and
			// dataType is "1,6".
			ds.addAttribute(attr[0], paramsList.isEmpty() && flag ? "true" : String.join(",", values));
		}
	}

	/**
	 * 各字段写作 column：name 为字段别名（没有时为字段名），value 为字段名，type 为报表数据类型
	 */
	protected void addColumnToDataSourceElement(String lang, String dataSourceName, String dataSetName,
			org.dom4j.Element ds, List<ColInfoBase> aFields) {
		// A fresh alias manager is used for the field aliases and released in finally.
		IAliasManager aliasMgr = AliasManagerUtils.newAliasManager();
		try {
			for (ColInfoBase f : aFields) {
				String alias = aliasMgr.getDSFieldAlias(dataSourceName, dataSetName, f.getColName(), lang);
				org.dom4j.Element col = ds.addElement("column");
				col.addAttribute("value", f.getColName());
				// The field's SQL type is converted to the report engine's type code.
				col.addAttribute("type", String.valueOf(Types.getTypeBySQLType(f.getDataType())));
				col.addAttribute("name", alias == null || "".equals(alias) ? f.getColName() : alias);
				// The display and editor attributes are always written, and always empty.
				for (String a : new String[] { "disType", "disReferDataSet", "disDefine", "editor", "editorArg",
						"editorConfig", "editorConfigArg" }) {
					col.addAttribute(a, "");
				}
			}
		} finally {
			aliasMgr.release();
		}
	}
}
