/*
 * Builds the JSON that drives a common-query screen from stored data set definitions. The main
 * path, creatNewCommonQueryJson, takes a semicolon-separated list of data source and data set
 * pairs. It first rejects the request if any complex_sql set lacks a macro file. It then loads
 * each set's XML definition, gathers its parameters and macros elements, appends the per-set JSON
 * from CommonQueryTools, and puts the combined parameter and macro JSON in front. The other
 * helpers build JSON by hand for filter lists, macro-configured tables, parameter groups and panel
 * sizes. Definition XML and macro JSON sit side by side in the data-set directory as
 * dataSource.dataSet.xml and dataSource.dataSet.json.
 */
package com.ixrotor.flexdesigner.commonquery;

import com.fendavik.exception.FendavikException;
import com.ixbeto.base4.util.PwdUtils;
import com.ixbeto.report4.dataset.ColInfoBase;
import com.ixbeto.report4.dataset.DataSet;
import com.ixbeto.report4.ide.base.DataSource;
import com.ixbeto.report4.ide.base.RQConnection;
import com.ixbeto.report4.usermodel.Types;
import com.ixrotor.common.log.Logger;
import com.ixrotor.common.util.Base64Util;
import com.ixrotor.commonquery.CommonQueryTools;
import com.ixrotor.flexdesigner.factory.CommonQueryFactory;
import com.ixrotor.flexdesigner.interfaces.AbstractReportToCommmonQuery;
import com.ixrotor.ngr.alias.AliasManager;
import com.ixrotor.ngr.alias.AliasManagerUtils;
import com.ixrotor.ngr.alias.IAliasManager;
import com.ixrotor.ngr.data.DataManagerUtils;
import com.ixrotor.ngr.data.IDBManager;
import com.ixrotor.ngr.data.IDataSetManager;
import com.ixrotor.ngr.data.managers.DataSetTools;
import com.ixrotor.schedule.utils.PathUtils;
import com.ixrotor.utils.IDataReader;
import com.ixrotor.utils.IDataWriter;
import com.ixrotor.utils.NGRPathUtils;
import com.ixrotor.utils.ReadFile;
import com.ixrotor.utils.SampleDataReader;
import com.ixrotor.utils.SampleDataWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.InputSource;

/**
 * Holds only static helpers and no fields, so each call creates and releases its own managers,
 * readers and writers.
 */
public class DesignerToCommonQuery {

	/**
	 * 
	 * @param fileName
	 *            文件名.raq
	 * @param filePath
	 *            文件路径（可为子文件夹类型）
	 * @param request
	 * @return
	 */
	public static String getCommonQuery(String fileName, String filePath,
			HttpServletRequest request) {

		/* template是否存在 */
		AbstractReportToCommmonQuery artcq = CommonQueryFactory
				.createReportCommonQueryObj(fileName, filePath, request);
		// The path is filePath and fileName joined with a slash and resolved through PathUtils;
		// the flag goes to getCommonQueryJson, whose string is returned unchanged.
		boolean fileIsExist = ReadFile
				.getFileIsExist(PathUtils.getGezRealPath(request, filePath
						+ "/" + fileName));
		String rlt = artcq.getCommonQueryJson(fileIsExist);

		return rlt;
	}

	/**
	 * 是否存在尚未配置宏文件的复杂数据集
	 * 
	 * @param tempInfoArray
	 *            每项为 "dataSourceName,datasetName"
	 * @return
	 */
	private static boolean hasComplexSqlWithoutMacro(String[] tempInfoArray) {
		// Stops at the first complex_sql set whose macro file is missing. Each entry needs a
		// comma, or reading the second part throws ArrayIndexOutOfBoundsException. For example,
		// "ds1,sales" checks the file ds1.sales.json in the data-set directory. A definition that
		// cannot be loaded throws IllegalStateException from loadDataSetXml.
		boolean rlt = false;
		for (int i = 0; i < tempInfoArray.length; i++) {
			String tempInfoString = tempInfoArray[i];
			String[] fieldsArray = tempInfoString.split(",");
			String dataSourceName = checkFileNamePart(fieldsArray[0]);
			String dataSetName = checkFileNamePart(fieldsArray[1]);
			Element rootElement = loadDataSetXml(dataSourceName, dataSetName);
			if ("complex_sql".equals(rootElement.getAttributeValue("type"))) {
				IDataWriter writer = new SampleDataWriter();
				// The writer is opened only for this existence check and closed right after it.
				boolean macroFileExist = writer.fileExists(NGRPathUtils
						.getDataSetXMLFilePath()
						+ dataSourceName
						+ "."
						+ dataSetName
						+ ".json");
				writer.close();
				if (!macroFileExist) {
					rlt = true;
					break;
				}
			}
		}
		return rlt;
	}

	/**
	 * 解析数据集信息串生成通查询界面json
	 * 
	 * @param dataSetInfoStr
	 *            "dataSourceName,datasetName;dataSourceName,datasetName"
	 * @param request
	 * @return
	 * @throws JSONException
	 */
	public static String creatNewCommonQueryJson(String dataSetInfoStr,
			HttpServletRequest request) throws JSONException {
		// 最后返回的结果JsonObjectString
		JSONObject rlt = CommonQueryTools.getQueryJsonObject();
		StringBuffer sb = new StringBuffer();
		// An empty input becomes an empty array rather than "".split(";"), which would give one
		// empty entry and then fail when read as a pair.
		String[] tempInfoArray = ("".equals(dataSetInfoStr)) ? new String[0]
				: dataSetInfoStr.split(";");
		// 参数集合
		List parametersList = new ArrayList();
		// 宏集合
		List macrosList = new ArrayList();
		// The check runs before any JSON is built, so one unconfigured complex set rejects the
		// whole request. The message and the bare query object are joined by the "--__--" marker.
		if (hasComplexSqlWithoutMacro(tempInfoArray)) {
			return "复杂数据集需要进行宏配置才可以使用通查询--__--"
					+ rlt.toString();
		}
		for (int i = 0; i < tempInfoArray.length; i++) {
			String tempInfoString = tempInfoArray[i];
			String[] fieldsArray = tempInfoString.split(",");
			String dataSourceName = checkFileNamePart(fieldsArray[0]);
			String dataSetName = checkFileNamePart(fieldsArray[1]);

			Element rootElement = loadDataSetXml(dataSourceName, dataSetName);

			// 拿到参数集合
			Element parametersElement = rootElement.getChild("parameters");
			if (parametersElement != null) {
				parametersList.add(parametersElement);
			}
			// 宏集合
			Element macrosElement = rootElement.getChild("macros");
			if (macrosElement != null) {
				macrosList.add(macrosElement);
			}
			 // macroInfo stays "" when the set has no macro file; the path matches the one tested
			 // in hasComplexSqlWithoutMacro.
			 String macroInfo = "";
			 IDataWriter writer=new SampleDataWriter();
			 boolean macroFileExist = writer.fileExists(NGRPathUtils
			 .getDataSetXMLFilePath()
			 + dataSourceName
			 +"."+ dataSetName
			 + ".json");
			 writer.close();
			 if (macroFileExist) {
			 macroInfo = ReadFile.getFileContent(NGRPathUtils
			 .getDataSetXMLFilePath()
			 + dataSourceName
			 +"."
			 + dataSetName
			 + ".json");
			 }
			 sb.append(CommonQueryTools.buildDataSetJson(rootElement, macroInfo, request));
			  // A comma goes between set fragments but not after the last one, so the text can be
			  // wrapped in brackets further down.
			  if (i != tempInfoArray.length - 1) {
			 sb.append(",");
			 }

		}

		String jsonArrayStr = sb.toString();

		// When parameter JSON exists it goes first. For example, "{P}" with sets "{A}" and "{B}"
		// becomes "[{P},{A},{B}]". With no pairs and no parameters the result is "[]".
		String paramJson = CommonQueryTools
				.buildDataSetParamAndMacroJson(parametersList,macrosList,"");
		if (!"".equals(paramJson)) {
			jsonArrayStr = paramJson + "," + sb.toString();
		}

		// Parsing the hand-joined text here validates it; a malformed fragment throws
		// JSONException to the caller.
		JSONArray jsonArray = new JSONArray("[" + jsonArrayStr + "]");
		rlt.put("groups", jsonArray);

		return rlt.toString();
	}

	/**
	 * 数据源名、数据集名作为文件名的一部分，不能包含路径分隔符
	 */
	private static String checkFileNamePart(String name) {
		// Rejects a slash, backslash or NUL so that each name stays a single file-name segment
		// inside the data-set directory. A null name throws NullPointerException.
		if (name.indexOf('/') != -1 || name.indexOf('\\') != -1
				|| name.indexOf('\0') != -1) {
			throw new IllegalArgumentException("Invalid name: " + name);
		}
		return name;
	}

	private static Element loadDataSetXml(String dataSourceName,
			String dataSetName) {
		// The names are checked again here so this method keeps the rule on its own, whichever
		// caller passes them.
		checkFileNamePart(dataSourceName);
		checkFileNamePart(dataSetName);
		InputStream is = null;
		IDataReader reader = new SampleDataReader();
		Document doc = null;

		try {
			is = reader.getInputStream(NGRPathUtils.getDataSetXMLFilePath()
					+ dataSourceName + "." + dataSetName + ".xml");
			// These features turn off external general entities, external parameter entities and
			// external DTD loading, so parsing reads only the given stream.
			SAXBuilder builder = new SAXBuilder();
			// 禁止解析外部实体
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			// The bytes are decoded as UTF-8 before parsing, so the XML declaration's encoding
			// does not change how the text is read.
			doc = builder.build(new InputStreamReader(is, "UTF-8"));
		} catch (Exception e) {
			Logger.error("[Error:] 解析数据文件出错！");
			e.printStackTrace();
			// Every failure is logged and rethrown, so when the method returns normally doc is set
			// and the root element exists.
			throw new IllegalStateException("解析数据文件出错", e);
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			reader.close();
		}

		return doc.getRootElement();
	}

	/**
	 * 建立宏的Map
	 * 
	 * @param macroArray
	 * @return
	 * @throws JSONException
	 */
	public static Map<String, List<String[]>> buildMacroMap(JSONArray macroArray)
			throws JSONException {
		// The key is the macro name. Each value is a list of six-slot arrays: source, schema,
		// tableAlias, table, fields, macroAlias. A later entry with the same macro name replaces
		// the earlier one. A missing required key throws JSONException.
		Map<String, List<String[]>> rlt = new HashMap<String, List<String[]>>();
		for (int i = 0; i < macroArray.length(); i++) {
			JSONObject subObject = (JSONObject) macroArray.get(i);
			String marcoName = subObject.getString("macro");
			String macroAlias = subObject.getString("macroAlias");

			JSONArray tableArray = subObject.getJSONArray("tables");
			List<String[]> tableList = new ArrayList<String[]>();
			for (int j = 0; j < tableArray.length(); j++) {
				String[] tableInfo = new String[6];
				JSONObject tableObject = (JSONObject) tableArray.get(j);
				tableInfo[0] = tableObject.getString("source");
				tableInfo[1] = tableObject.getString("schema");
				tableInfo[2] = tableObject.getString("tableAlias");
				tableInfo[3] = tableObject.getString("table");
				// An absent fields key becomes "". splitFilterColumns then turns it into an empty
				// list, so buildTableFieldsJson emits no columns for that table.
				if (tableObject.has("fields")) {
					tableInfo[4] = tableObject.getString("fields");
					tableInfo[4] = (tableInfo[4] == null) ? "" : tableInfo[4];
				} else {
					tableInfo[4] = "";
				}

				// The macro alias is copied into every table row so buildDataSetJsonForMacro can
				// build titles from the row alone.
				tableInfo[5] = macroAlias;
				tableList.add(tableInfo);
			}
			rlt.put(marcoName, tableList);

		}
		return rlt;
	}

	/**
	 * 建立自由或复杂数据集的json
	 * 
	 * @param rootElement
	 * @param datasetTitle
	 * @param datasetName
	 * @param dataSourceName
	 * @param request
	 * @return
	 */
	public static String buildDataSetJsonForFreedomOrComplex(
			Element rootElement, String datasetTitle, String datasetName,
			String dataSourceName, HttpServletRequest request) {

		String paramJson = "";
		StringBuffer json_sb;
		json_sb = new StringBuffer();
		if (!"".equals(paramJson)) {
			json_sb.append(paramJson).append(",");
		}
		json_sb.append("{");
		// Produces {"dataSource","dbType","name","title","filters":[...]}. The numeric dbType is
		// written as a quoted string.
		json_sb.append("\"dataSource\"").append(":").append("\"").append(
				dataSourceName).append("\"");
		json_sb.append(",");
		json_sb.append("\"dbType\"").append(":").append("\"").append(
				getDbType(dataSourceName)).append("\"");
		json_sb.append(",");
		json_sb.append("\"name\"").append(":").append("\"").append(datasetName)
				.append("\"");
		json_sb.append(",");
		json_sb.append("\"title\"").append(":").append("\"").append(
				datasetTitle).append("\"");
		json_sb.append(",");
		json_sb.append("\"filters\"").append(":").append("[");
		// appendFieldsJson truncates back on failure, so a failed set yields "filters":[] instead
		// of a partial list.
		appendFieldsJson(rootElement, json_sb, request);
		json_sb.append("]}");

		return json_sb.toString();
	}

	/**
	 * 得到数据库类型
	 * 
	 * @param dataSourceName
	 * @return
	 */
	private static int getDbType(String dataSourceName) {
		IDBManager idb = null;
		DataSource ds = null;
		int dbType = 0;
		// Returns 0 for a null, empty or "undefined" name and for any lookup failure, because the
		// exception is swallowed. The manager is released in the finally block.
		if (dataSourceName != null && !"".equals(dataSourceName)
				&& !"undefined".equals(dataSourceName)) {
			try {
				idb = DataManagerUtils.newDBManager();
				ds = idb.getDataSource(dataSourceName);
				dbType = ds.getDBType();
			} catch (Exception e) {

			} finally {
				if (idb != null) {
					idb.release();
				}
			}
		}
		return dbType;
	}

	/**
	 * Accepts a Document or an Element; any other object throws ClassCastException at the cast. An
	 * IOException yields "".
	 */
	private static String outputXml(Object doc) {
		XMLOutputter xo = new XMLOutputter(Format.getPrettyFormat().setEncoding(
				"UTF-8"));
		ByteArrayOutputStream bo = new ByteArrayOutputStream();

		String xmlStr = "";
		try {
			if (doc instanceof Document) {
				xo.output((Document) doc, bo);
			} else {
				xo.output((Element) doc, bo);
			}
			xmlStr = bo.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				bo.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return xmlStr;
	}

	/**
	 * Returns null when the text fails to parse. appendFieldsJson then hits a
	 * NullPointerException, and its catch leaves that set's filters empty.
	 */
	private static Document parseXmlString(String docStr) {
		Document rlt = null;
		StringReader sr = new StringReader(docStr);
		InputSource is = new InputSource(sr);
		try {
			SAXBuilder builder = new SAXBuilder();
			// 禁止解析外部实体
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			rlt = builder.build(is);
		} catch (JDOMException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return rlt;
	}

	public static void main(String[] args) {
		// Traces the alias-stripping steps on a fixed string: "dddd.ssss as tttt" becomes "ssss as
		// tttt" after the dot split, then "ssss" after splitting on "as" and trimming.
		String field = "dddd.ssss as tttt";
		if (field.indexOf("as") != -1 && field.endsWith("tttt")) {
			if (field.contains(".")) {
				field = field.split("\\.")[1];
				field = field.split("as")[0].trim();
			} else {
				field = field.split("as")[0].trim();
			}
			System.out.println(field);
		}
	}

	/*
	 * sql类型的数据集中，返回以该列名作别名的字段"as"前的原列名，找不到或不是sql类型时返回空串
	 */
	private static String findSqlColumnAlias(Element rootElement, String columnName) {
		String rlt = "";
		// Only data sets of type "sql" are searched; any other type returns "", which becomes the
		// fieldName value in buildFieldJson.
		if ("sql".equals(rootElement.getAttributeValue("type"))) {
			List tableElementList = rootElement.getChildren("table");
			for (int i = 0; i < tableElementList.size(); i++) {
				Element tableElement = (Element) tableElementList.get(i);
				List selectList = tableElement.getChildren("select");
				for (int j = 0; j < selectList.size(); j++) {
					Element selectElement = (Element) selectList.get(j);
					String field = selectElement.getAttributeValue("field");
					// The "as" test looks for " as " with spaces around it. split(" as ")[0] cuts
					// at the first " as " left after the part before the first dot is dropped.
					// For example, "t.price as cost" with columnName "cost" gives "price". When
					// several selects match, the last one wins.
					if (field.indexOf(" as ") != -1
							&& field.endsWith(columnName)) {
						if (field.contains(".")) {
							field = field.split("\\.")[1];
							field = field.split(" as ")[0].trim();
						} else {
							field = field.split(" as ")[0].trim();
						}
						rlt = field;
					}
				}
			}
		}
		return rlt;
	}

	private static void appendFieldsJson(Element rootElement,
			StringBuffer rlt, HttpServletRequest request) {
		// The starting length is saved so a failure can truncate the shared buffer back to it.
		// This drops only this set's partly written fields and keeps what the caller wrote before.
		int start = rlt.length();
		try {
			if (rootElement == null) {
				return;
			}
			String dataSourceName = rootElement.getAttributeValue("datasource");

			// datasetName名
			String dataSetName = rootElement.getAttributeValue("name");

			String dataSetStructure = DataSetTools
					.getDataSetStructure(rootElement);
			Logger.debug("数据集结构信息：" + dataSetStructure);

			// Field data comes from one of two sources: the stored structure XML, whose
			// fieldStructure children carry field, dataType and alias, or, when that is empty, a
			// DataSet computed from the definition.
			if (!"".equals(dataSetStructure)) {
				Document doc = DesignerToCommonQuery
						.parseXmlString(dataSetStructure);
				Element root = doc.getRootElement();
				List fieldStructureList = root.getChildren("fieldStructure");

				if (fieldStructureList != null) {

					for (int i = 0; i < fieldStructureList.size(); i++) {
						Element fieldStructureElement = (Element) fieldStructureList
								.get(i);
						String fieldNameString = fieldStructureElement
								.getAttributeValue("field");
						// dataType is read as a Java byte, so it must be integer text in
						// -128..127. Other text throws NumberFormatException, which the outer
						// catch swallows; the data set then lists no fields.
						int type = Byte.valueOf(
								fieldStructureElement
										.getAttributeValue("dataType"))
								.byteValue();
						String fieldAliString = fieldStructureElement
								.getAttributeValue("alias");

						// 此字段alias为空，则调用使用字段名
						fieldAliString = "".equals(fieldAliString) ? fieldNameString
								: fieldAliString;

						rlt
								.append(buildFieldJson(
										dataSourceName,
										dataSetName,
										findSqlColumnAlias(rootElement,
												fieldNameString),
										fieldNameString, fieldAliString, type));
						// A comma goes only between fields, matching the bracket pair the caller
						// wraps around them.
						if (i != fieldStructureList.size() - 1) {
							rlt.append(",");
						}
					}
				}
			} else {// 如果没有字段结构信息，就从数据集定义生成的数据集中获取字段信息
				IAliasManager aliasManager = AliasManagerUtils
						.newAliasManager();
				try {
				String code = "简体中文";
				// The literal default is replaced right away by the alias manager's default
				// language, which is then used for every field lookup.
				code = AliasManager.getInstance().getDefAlias();
				DataSet ds = DataSetTools.getDataSet(outputXml(rootElement),
						request, false);
				for (int i = 0; i < ds.getColCount(); i++) {
					ColInfoBase col = ds.getColInfo(i);
					String fieldNameString = col.getColName();
					int type = col.getDataType();
					// The field alias is looked up in the default language; an empty result falls
					// back to the column name.
					String fieldAliString = aliasManager.getDSFieldAlias(
							dataSourceName, dataSetName, fieldNameString, code);
					fieldAliString = "".equals(fieldAliString) ? fieldNameString
							: fieldAliString;
					rlt
							.append(buildFieldJson(dataSourceName, dataSetName,
									findSqlColumnAlias(rootElement, fieldNameString),
									fieldNameString, fieldAliString, type));
					if (i != ds.getColCount() - 1) {
						rlt.append(",");
					}
				}

				} finally {
					// The alias manager is released even when building the DataSet throws.
					aliasManager.release();
				}
			}

		} catch (Exception e) {
			// Any exception, including a bad dataType or a null parse result, is printed and the
			// buffer is cut back to where this set began.
			e.printStackTrace();
			rlt.setLength(start);
		}
	}

	private static String buildFieldJson(String dataSourceName,
			String dataSetName, String tableColumnName, String fieldName,
			String fieldTitle, int fieldType) throws Exception {

		// Each field opens its own data set manager to read its edit style and releases it before
		// the JSON is built.
		IDataSetManager ids = DataManagerUtils.newDSManager();
		String columnEditStyle = ids.getEditStyle(dataSourceName, dataSetName,
				fieldName);
		ids.release();

		String editor = "";
		String editorArg = "";
		String editorConfig = "";
		String editorConfigArg = "";
		// 编辑风格格式：editor@editorArg@editorConfig@editorConfigArg
		if (!"".equals(columnEditStyle)
				&& columnEditStyle.split("@").length > 0) {
			// A limit of -1 keeps empty trailing parts, and missing parts default to "". For
			// example, "combo@1@@" gives editor "combo", editorArg "1" and two empty configs. Only
			// editorConfigArg has its double quotes escaped.
			String[] strings = columnEditStyle.split("@", -1);
			editor = strings[0];
			editorArg = (strings.length > 1) ? strings[1] : "";
			editorConfig = (strings.length > 2) ? strings[2] : "";
			editorConfigArg = (strings.length > 3) ? strings[3].replace("\"", "\\\"") : "";

		}

		StringBuffer json_sb = new StringBuffer();
		json_sb.append("{");
		// fieldName, name and title go through JSONObject.quote, which escapes them. The later
		// keys are fixed values: compare 1, condition 0, braces and logic 0, row, col, width and
		// height -1, and required 0.
		json_sb.append("\"fieldName\"").append(":").append(
				JSONObject.quote(tableColumnName));
		json_sb.append(",");
		json_sb.append("\"name\"").append(":").append(
				JSONObject.quote(fieldName));
		json_sb.append(",");
		json_sb.append("\"title\"").append(":").append(
				JSONObject.quote(fieldTitle));
		json_sb.append(",");
		json_sb.append("\"compare\"").append(":").append("\"1\"");
		json_sb.append(",");
		json_sb.append("\"dataType\"").append(":").append("\"").append(
				fieldType).append("\"");
		json_sb.append(",");
		json_sb.append("\"editor\"").append(":").append("\"").append(editor)
				.append("\"");
		json_sb.append(",");
		json_sb.append("\"condition\"").append(":").append("\"0\"");
		json_sb.append(",");
		json_sb.append("\"editorArg\"").append(":").append("\"").append(
				editorArg).append("\"");
		json_sb.append(",");
		json_sb.append("\"editorConfig\"").append(":").append("\"").append(
				editorConfig).append("\"");
		json_sb.append(",");
		json_sb.append("\"editorConfigArg\"").append(":").append("\"").append(
				editorConfigArg).append("\"");
		json_sb.append(",");
		json_sb.append("\"leftBrace\"").append(":").append("\"0\"");
		json_sb.append(",");
		json_sb.append("\"rightBrace\"").append(":").append("\"0\"");
		json_sb.append(",");
		json_sb.append("\"logic\"").append(":").append("\"0\"");
		json_sb.append(",");
		json_sb.append("\"row\"").append(":").append("\"-1\"");
		json_sb.append(",");
		json_sb.append("\"similarFields\"").append(":").append("\"\"");
		json_sb.append(",");
		json_sb.append("\"col\"").append(":").append("\"-1\"");
		json_sb.append(",");
		json_sb.append("\"width\"").append(":").append("\"-1\"");
		json_sb.append(",");
		json_sb.append("\"height\"").append(":").append("\"-1\"");
		json_sb.append(",");
		json_sb.append("\"required\"").append(":").append("\"0\"");
		json_sb.append("}");

		return json_sb.toString();
	}

	/**
	 * 得到页面西面板的宽度和高度
	 */
	public static String buildWidthHeightJson() {
		// Every missing key takes a default: fieldWidth 8, fieldfontSize 12, panelWidth 200,
		// panelHeight 300, unitHeight 10, unitWidth 10. The output is bare key-value pairs with no
		// braces, and three keys are renamed to fieldnameWidth, width and height. A parse failure
		// returns "".
		StringBuffer json_sb = new StringBuffer();
		try {
			JSONObject macroObj = new JSONObject(ReadFile
					.getFileContent(NGRPathUtils.getCQComparePath()));
			String fieldnameWidth = (!macroObj.has("fieldWidth")) ? "8"
					: macroObj.getString("fieldWidth");
			String fieldfontSize = (!macroObj.has("fieldfontSize")) ? "12"
					: macroObj.getString("fieldfontSize");
			String panelWidth = (!macroObj.has("panelWidth")) ? "200"
					: macroObj.getString("panelWidth");
			String panelHeight = (!macroObj.has("panelHeight")) ? "300"
					: macroObj.getString("panelHeight");
			String unitHeight = (!macroObj.has("unitHeight")) ? "10"
					: macroObj.getString("unitHeight");
			String unitWidth = (!macroObj.has("unitWidth")) ? "10"
					: macroObj.getString("unitWidth");
			json_sb.append("\"fieldnameWidth\"").append(":").append("\"" + fieldnameWidth + "\",");
			json_sb.append("\"fieldfontSize\"").append(":").append("\"" + fieldfontSize + "\",");
			json_sb.append("\"width\"").append(":").append("\"" + panelWidth + "\",");
			json_sb.append("\"height\"").append(":").append("\"" + panelHeight + "\",");
			json_sb.append("\"unitHeight\"").append(":").append("\"" + unitHeight + "\",");
			json_sb.append("\"unitWidth\"").append(":").append("\"" + unitWidth + "\"");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json_sb.toString();

	}

	/**
	 * 按宏配置的表建立数据集json
	 * 
	 * @throws Exception
	 */
	public static String buildDataSetJsonForMacro(
			Map<String, List<String[]>> macroMap, String dataSourceName,
			String dataSetName) throws Exception {

		// Emits one group per table row across all macros. With data set "sales", macro "m1" and
		// table "orders", the name is "sales.m1.orders", and the title joins the data set alias,
		// macro alias and table alias with dots. Groups follow HashMap order, not the order of the
		// macros.
		StringBuffer rlt = new StringBuffer();

		String language = "简体中文";
		AliasManager am = AliasManager.getInstance();
		language = am.getDefAlias();

		// One alias manager is shared by every row and released after the loop.
		IAliasManager aliasManager = AliasManagerUtils.newAliasManager();
		for (Map.Entry<String, List<String[]>> entry : macroMap.entrySet()) {

			String macroName = entry.getKey();

			for (String[] info : entry.getValue()) {
				String schemaName = info[1];
				String tableAliasName = info[2];
				String tableName = info[3];
				String fieldString = info[4];
				String macroAlia = info[5];
				rlt.append("{");
				rlt.append("\"dataSource\"").append(":").append("\"").append(
						dataSourceName).append("\"");
				rlt.append(",");
				rlt.append("\"dbType\"").append(":").append("\"").append(
						getDbType(dataSourceName)).append("\"");
				rlt.append(",");
				rlt.append("\"name\"").append(":").append("\"").append(
						dataSetName).append(".").append(macroName).append(".")
						.append(tableName).append("\"");
				rlt.append(",");
				rlt
						.append("\"title\"")
						.append(":")
						.append("\"")
						.append(
								aliasManager.getDataSetAlias(dataSourceName,
										dataSetName, language)).append(".")
						.append(macroAlia).append(".").append(tableAliasName)
						.append("\"");
				rlt.append(",");
				rlt.append("\"filters\"").append(":").append("[");
				rlt.append(buildTableFieldsJson(dataSourceName, schemaName,
						tableName, tableAliasName, fieldString));
				rlt.append("]");
				// Each group ends with a comma. The last comma is cut off afterwards, and an empty
				// map returns "".
				rlt.append("},");
			}
		}
		aliasManager.release();
		if (rlt.length() > 0) {
			rlt = new StringBuffer(rlt.substring(0, rlt.length() - 1));
		}

		return rlt.toString();
	}

	/**
	 * 构建参数json
	 * 
	 * @param rootElement
	 * @param datasetTitle
	 * @param datasetName
	 * @param dataSourceName
	 * @return
	 */
	public static String buildDataSetParamJson(Element rootElement,
			String datasetTitle, String datasetName, String dataSourceName)
			throws Exception {
		// Returns "" when there is no root or no parameters child, which the caller can test for.
		if (rootElement == null) {
			return "";
		}
		List paramsList = rootElement.getChildren("parameters");
		if (paramsList == null || paramsList.size() == 0) {
			return "";
		}

		StringBuffer json_sb = new StringBuffer();
		json_sb.append("{");
		json_sb.append("\"dataSource\"").append(":").append("\"").append(
				dataSourceName).append("\"");
		json_sb.append(",");
		json_sb.append("\"dbType\"").append(":").append("\"").append(
				getDbType(dataSourceName)).append("\"");
		json_sb.append(",");
		// The parameter group uses the fixed name and title "参数" instead of the data set's own.
		json_sb.append("\"name\"").append(":").append("\"参数\"");
		json_sb.append(",");
		json_sb.append("\"title\"").append(":").append("\"参数\"");
		json_sb.append(",");
		json_sb.append("\"filters\"").append(":").append("[");
		IAliasManager iam = AliasManagerUtils.newAliasManager();

		for (int i = 0; i < paramsList.size(); i++) {
			Element paramsElement = (Element) paramsList.get(i);
			List paramList = paramsElement.getChildren("parameter");
			// Duplicates are tracked separately for each parameters element, so the same name
			// under two elements is emitted twice.
			List hasAddParams = new ArrayList();

			for (int j = 0; j < paramList.size(); j++) {
				Element paramElement = (Element) paramList.get(j);
				// 在通用查询中显示
				if(!"false".equals(paramElement.getAttributeValue("showInCommonQuery")+"")){
					String paramName = paramElement.getText();
					// The first character of the element text is dropped; for example, "xstart"
					// gives "start". An empty text throws StringIndexOutOfBoundsException.
					paramName = paramName.substring(1, paramName.length());
					if (!hasAddParams.contains(paramName)) {
						String defaultValue = paramElement
								.getAttributeValue("defaultValue");
						String dataType = paramElement
								.getAttributeValue("type");

						// 取描述为别名
						String paramAlias = paramElement
								.getAttributeValue("desc");
						// The desc attribute becomes the title; a null or empty desc falls back to
						// the parameter name.
						paramAlias = (paramAlias == null || "".equals(paramAlias)) ? paramName
								: paramAlias;

						json_sb
								.append(buildParamJson(paramName, paramAlias,
										defaultValue, dataType));
						hasAddParams.add(paramName);

						json_sb.append(",");
					}
					
				}
				
			}

			// Each added parameter leaves a trailing comma, which is removed once per element if
			// anything was added. A comma then separates this element from the next one.
			if (hasAddParams.size() > 0) {
				json_sb.deleteCharAt(json_sb.length() - 1);
			}
			if (i != paramsList.size() - 1) {
				json_sb.append(",");
			}
		}
		iam.release();

		json_sb.append("]");
		json_sb.append("}");

		return json_sb.toString();
	}

	/**
	 * 构建表中选定字段的json
	 * 
	 * @param dataSourceName
	 * @param schemaName
	 * @param tableName
	 * @param tableAliasName
	 * @param fieldString
	 * @throws Exception
	 */
	private static String buildTableFieldsJson(String dataSourceName,
			String schemaName, String tableName, String tableAliasName,
			String fieldString) throws Exception {
		// Only non-OLAP data sources are read. Column names and SQL type codes are listed for the
		// table and read at the same index as parallel vectors, and only columns named in
		// fieldString are emitted.
		StringBuffer rlt = new StringBuffer();
		IDBManager dbMgr = DataManagerUtils.newDBManager();

		DataSource dataSource = dbMgr.getDataSource(dataSourceName);
		try {
			if (dataSource != null && !dataSource.isOLAP()) {
				dataSource.setPassword(PwdUtils.encrypt(dataSource.getPassword()));
				RQConnection connection = dataSource.getARQConnect();
				Vector columnVector = null;
				Vector columnInfo = null;
				// A schema of "全部" or "" is passed as null, so the table is looked up without a
				// schema.
				if ("全部".equals(schemaName) || "".equals(schemaName)) {
					columnVector = connection.listColumnNames(tableName,
							null);
					columnInfo = connection.listColumnInfo(tableName, 5,
							null);
				} else {
					columnVector = connection.listColumnNames(tableName,
							schemaName);
					columnInfo = connection.listColumnInfo(tableName, 5,
							schemaName);
				}

				String language = "简体中文";
				AliasManager am = AliasManager.getInstance();
				language = am.getDefAlias();

				IAliasManager aliasManager = AliasManagerUtils.newAliasManager();

				List<String> filterColumnsList = splitFilterColumns(fieldString);

				for (int i = 0; i < columnVector.size(); i++) {
					String fieldName = (String) columnVector.get(i);
					String fieldType = (String) columnInfo.get(i);
					// The match is exact and case-sensitive on trimmed names. With fields "ID,
					// NAME", a column "id" is not emitted.
					if (filterColumnsList.contains(fieldName)) {
						appendColumnJson(dataSourceName, schemaName, tableName,
								tableAliasName, rlt, fieldName, fieldType,
								language, aliasManager, i);
					}

				}
				aliasManager.release();
				// appendColumnJson ends each object with a comma; the last one is removed here.
				if (rlt.toString().endsWith(",")) {
					String tempString = rlt.substring(0, rlt.length() - 1);
					rlt.delete(0, rlt.length());
					rlt.append(tempString);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		dbMgr.release();
		return rlt.toString();
	}

	/**
	 * 构建单个参数json串
	 * 
	 * @param paramName
	 * @param paramAlias
	 * @param defaultValue
	 * @param dataType
	 * @return
	 */
	private static String buildParamJson(String paramName, String paramAlias,
			String defaultValue, String dataType) {

		// The dataType is the fixed "11" and the default value goes into editorArg. A null default
		// is appended as the text null.
		StringBuffer json_sb = new StringBuffer();
		json_sb.append("{");
		json_sb.append("\"name\"").append(":").append("\"").append(paramName)
				.append("\"");
		json_sb.append(",");
		json_sb.append("\"title\"").append(":").append("\"").append(paramAlias)
				.append("\"");
		json_sb.append(",");
		json_sb.append("\"compare\"").append(":").append("\"1\"");
		json_sb.append(",");
		json_sb.append("\"dataType\"").append(":").append("\"").append("11")
				.append("\"");
		json_sb.append(",");
		json_sb.append("\"editor\"").append(":").append("\"\"");
		json_sb.append(",");
		json_sb.append("\"condition\"").append(":").append("\"1\"");
		json_sb.append(",");
		json_sb.append("\"editorArg\"").append(":").append("\"").append(
				defaultValue).append("\"");
		json_sb.append(",");
		json_sb.append("\"editorConfig\"").append(":").append("\"\"");
		json_sb.append(",");
		json_sb.append("\"editorConfigArg\"").append(":").append("\"\"");
		json_sb.append(",");
		json_sb.append("\"leftBrace\"").append(":").append("\"0\"");
		json_sb.append(",");
		json_sb.append("\"rightBrace\"").append(":").append("\"0\"");
		json_sb.append(",");
		json_sb.append("\"logic\"").append(":").append("\"0\"");
		json_sb.append(",");
		json_sb.append("\"row\"").append(":").append("\"-1\"");
		json_sb.append(",");
		json_sb.append("\"col\"").append(":").append("\"-1\"");
		json_sb.append("}");

		return json_sb.toString();

	}

	/**
	 * @param dataSourceName
	 * @param schemaName
	 * @param tableName
	 * @param tableAliasName
	 * @param rlt
	 * @param fieldName
	 * @param fieldType
	 * @param language
	 * @param aliasManager
	 * @param i
	 */
	private static void appendColumnJson(String dataSourceName,
			String schemaName, String tableName, String tableAliasName,
			StringBuffer rlt, String fieldName, String fieldType,
			String language, IAliasManager aliasManager, int i) {
		// The name is "table.field" and the title is "tableAlias." plus the field alias from the
		// database. If the alias lookup throws, the title ends with the dot.
		rlt.append("{");
		rlt.append("\"name\"").append(":").append(
				JSONObject.quote(tableName + "." + fieldName));
		rlt.append(",");
		String temp = "";
		try {
			temp = aliasManager.getDBFieldAlias(dataSourceName, schemaName,
					tableName, fieldName, language);

		} catch (FendavikException e) {
			e.printStackTrace();
		}
		rlt.append("\"title\"").append(":").append(
				JSONObject.quote(tableAliasName + "." + temp));
		rlt.append(",");
		rlt.append("\"compare\"").append(":").append("\"1\"");
		rlt.append(",");
		rlt
				.append("\"dataType\"")
				.append(":")
				.append("\"")
				.append(
						Types.getTypeBySQLType(Integer.valueOf(fieldType)
								.intValue())).append("\"");
		rlt.append(",");

		String editor = "";
		String editorArg = "";
		String editorConfig = "";
		String editorConfigArg = "";
		// The stored edit style is a JSON object with four Base64 fields. If parsing or decoding
		// fails, values decoded before the failure are kept and the rest stay "".
		try {
			String columnEditStyle = getColumnEditStyle(dataSourceName,
					schemaName, tableName, fieldName);
			if (!"".equals(columnEditStyle)) {
				JSONObject jsonObject = new JSONObject(columnEditStyle);
				editor = Base64Util.Base64Decode(jsonObject.getString("editor"));
				editorArg = Base64Util.Base64Decode(jsonObject
						.getString("editorArg"));
				editorConfig = Base64Util.Base64Decode(jsonObject
						.getString("editorConfig"));
				editorConfigArg = Base64Util.Base64Decode(jsonObject
						.getString("editorConfigArg"));
				editorConfigArg = editorConfigArg.replace("\"", "\\\"");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		rlt.append("\"editor\"").append(":").append("\"").append(editor).append(
				"\"");
		rlt.append(",");
		rlt.append("\"condition\"").append(":").append("\"0\"");
		rlt.append(",");
		rlt.append("\"editorArg\"").append(":").append("\"").append(editorArg)
				.append("\"");
		rlt.append(",");
		rlt.append("\"editorConfig\"").append(":").append("\"").append(
				editorConfig).append("\"");
		rlt.append(",");
		rlt.append("\"editorConfigArg\"").append(":").append("\"").append(
				editorConfigArg).append("\"");
		rlt.append(",");
		rlt.append("\"leftBrace\"").append(":").append("\"0\"");
		rlt.append(",");
		rlt.append("\"rightBrace\"").append(":").append("\"0\"");
		rlt.append(",");
		rlt.append("\"logic\"").append(":").append("\"0\"");
		rlt.append(",");
		rlt.append("\"row\"").append(":").append("\"-1\"");
		rlt.append(",");
		rlt.append("\"similarFields\"").append(":").append("\"\"");
		rlt.append(",");
		rlt.append("\"col\"").append(":").append("\"-1\"");
		rlt.append("}");
		// Each column object ends with a comma, which buildTableFieldsJson removes after the last
		// column.
		rlt.append(",");
	}

	private static String getColumnEditStyle(String dataSourceName,
			String schemaName, String tableName, String columnName) {
		// Returns "" when no manager is created or the lookup throws; the manager is released in
		// the finally block.
		String rlt = "";
		IDBManager idm = null;
		try {
			idm = DataManagerUtils.newDBManager();
			if (idm != null) {
				rlt = idm.getTableColumnEditStyle(dataSourceName, schemaName,
						tableName, columnName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (idm != null) {
				idm.release();
			}
		}
		return rlt;
	}

	/**
	 * @param fieldString
	 */
	private static List<String> splitFilterColumns(String fieldString) {
		// "" gives an empty list and "a, b ,c" gives [a, b, c]. A null input throws
		// NullPointerException at the split; buildMacroMap always stores a non-null string here.
		List<String> rlt = new ArrayList<String>();
		if (!"".equals(fieldString)) {
			String fieldArrStrings[] = fieldString.split(",");

			for (String temp : fieldArrStrings) {
				rlt.add(temp.trim());
			}
		}
		return rlt;
	}

}
