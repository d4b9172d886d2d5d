package com.ixrotor.flexdesigner;

import com.fendavik.exception.FendavikException;
import com.fendavik.resource.entity.service.ComplexReportEntityService;
import com.fendavik.resource.entity.service.IEntityService;
import com.fendavik.resource.service.ComplexReportResourceService;
import com.fendavik.resource.service.IResourceService;
import com.ixbeto.report4.usermodel.Macro;
import com.ixrotor.common.util.Base64Util;
import com.ixrotor.commonquery.CommonQueryTools;
import com.ixrotor.commonquery.vo.Filter;
import com.ixrotor.flexdesigner.vo.DataSetConfig;
import com.ixrotor.flexdesigner.vo.ReportXML;
import com.ixrotor.ngr.data.IOManagerUtils;
import com.ixrotor.schedule.utils.RequestUtil;
import com.ixrotor.utils.IDataWriter;
import com.ixrotor.utils.NGRPathUtils;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class SaveReport {

	private static final String _$4 = "com.ixbeto.report5.svg.SvgChart";
	private static final String _$3 = "com.ixrotor.custom.graph.GISMapChart";

	private static String[] _$2 = new String[] {
			"categoryExpStr", "targetPictureStr" };

	private static final byte _$1 = 107;

	// 将报表中在通用查询里显示的宏转换为查询条件
	private List<Filter> _$3(ReportXML reportXML) {
		List<Filter> tempMacroList = new ArrayList<Filter>();
		List<com.ixrotor.flexdesigner.vo.Macro> macroList = reportXML.getMacros();
		if (macroList != null && macroList.size() > 0) {
			for (Iterator<com.ixrotor.flexdesigner.vo.Macro> iter = macroList.iterator(); iter.hasNext();) {
				com.ixrotor.flexdesigner.vo.Macro v5Macro = iter.next();
				// Only macros of type 0 become conditions. A type that is null or not a byte
				// throws NumberFormatException to the caller.
				if (v5Macro.isShowInCommonQuery()
						&& 0 == Byte
								.parseByte(v5Macro.getType())) {
					Filter f = new Filter();
					String editStyle = v5Macro.getEditStyle();
					String macroName = v5Macro.getMacroName();
					String desc = v5Macro.getDescription();
					String macroValue = v5Macro.getValue();
					f.setName(macroName);
					// A missing or empty description falls back to the macro name as the title.
					f.setTitle((desc == null || "".equals(desc)) ? macroName : desc);
					f.setCondition("1");
					if (!"".equals(editStyle)) {
						// 编辑风格为Base64编码，解码后以"-_-"分隔为编辑器、参数、配置、配置参数
						editStyle = Base64Util.Base64Decode(editStyle);
						// split drops trailing empty strings, so a decoded style such as
						// "a-_-b-_-c-_-" gives 3 parts, not 4, and only the macro value is used as
						// the argument.
						String[] editStyles = editStyle.split("-_-");
						if (editStyles.length == 4) {
							f.setEditor(editStyles[0]);
							// An empty editor argument falls back to the macro's current value.
							f.setEditorArg(("".equals(editStyles[1])) ? macroValue
									: editStyles[1]);
							f.setEditorConfig(editStyles[2]);
							f.setEditorConfigArg(editStyles[3]);
						} else {
							f.setEditorArg(macroValue);
						}
					} else {
						f.setEditorArg(macroValue);
					}

					f.setCol(-1);
					f.setRow(-1);
					f.setLeftBrace(0);
					f.setRightBrace(0);
					f.setDataType(11);
					f.setCompare(1);
					f.setWidth(-1);
					f.setHeight(-1);

					tempMacroList.add(f);
				}
			}
		}
		return tempMacroList;
	}

	// 生成参数分组的JSON，无条件时返回空串
	private String _$2(List<Filter> fList) throws JSONException {
		JSONObject tjoGroup = new JSONObject();
		tjoGroup.put("name", "参数");
		tjoGroup.put("title", "参数和宏");
		tjoGroup.put("dataSource", "undefined");

		JSONArray ja = _$1(fList);
		// No conditions yields "" rather than a group with an empty filter list, so callers can
		// leave the group out.
		if (ja.length() == 0)
			return "";
		tjoGroup.put("filters", ja);

		return tjoGroup.toString();
	}

	private JSONArray _$1(List<Filter> fList) throws JSONException {
		JSONArray jaFilters = new JSONArray();
		for (int j = 0; j < fList.size(); j++) {
			Filter f = fList.get(j);
			JSONObject joFilter = new JSONObject();
			joFilter.put("name", f.getName());
			joFilter.put("title", f.getTitle());
			joFilter.put("compare", f.getCompare());
			// A data type of 0 is written as 11, the same default the macro conversion sets.
			joFilter.put("dataType", f.getDataType() == 0 ? 11 : f.getDataType());
			joFilter.put("editor", f.getEditor());
			joFilter.put("condition", f.getCondition());
			joFilter.put("editorArg", f.getEditorArg());
			joFilter.put("editorConfig", f.getEditorConfig());
			joFilter.put("editorConfigArg", f.getEditorConfigArg());
			joFilter.put("leftBrace", f.getLeftBrace());
			joFilter.put("rightBrace", f.getRightBrace());
			joFilter.put("logic", f.getLogic());
			joFilter.put("row", f.getRow());
			joFilter.put("col", f.getCol());
			// Width and height are always written as 300 and 30, whatever the Filter holds.
			joFilter.put("width", 300);
			joFilter.put("height", 30);

			jaFilters.put(joFilter);
		}
		return jaFilters;
	}

	private String _$2(ReportXML reportXML) throws JSONException {
		List<Filter> fList = _$1(reportXML);
		return _$2(fList);
	}

	private List<Filter> _$1(ReportXML reportXML) {
		List<Filter> paramList = new ArrayList<Filter>();
		// Entries from _$4 come first, then the macros shown in common query.
		paramList.addAll(_$4(reportXML));
		paramList.addAll(_$3(reportXML));
		return paramList;
	}

	// 宏名 -> 表信息列表（数据源、模式、表别名、表名、字段、宏别名）
	private Map<String, List<String[]>> _$1(JSONArray macroArray)
			throws JSONException {
		// Tables are keyed by macro name, so a repeated macro name keeps only its last entry.
		Map<String, List<String[]>> rlt = new HashMap<String, List<String[]>>();
		for (int i = 0; i < macroArray.length(); i++) {
			JSONObject subObject = (JSONObject) macroArray.get(i);
			String marcoName = subObject.getString("macro");
			String macroAlias = subObject.getString("macroAlias");
			JSONArray tableArray = subObject.getJSONArray("tables");
			List<String[]> tableList = new ArrayList<String[]>();
			for (int j = 0; j < tableArray.length(); j++) {
				String tableInfo[] = new String[6];
				JSONObject tableObject = (JSONObject) tableArray.get(j);
				tableInfo[0] = tableObject.getString("source");
				tableInfo[1] = tableObject.getString("schema");
				tableInfo[2] = tableObject.getString("tableAlias");
				tableInfo[3] = tableObject.getString("table");
				// A missing fields key is stored as "" so every table entry has six non-null
				// slots.
				if (tableObject.has("fields")) {
					tableInfo[4] = tableObject.getString("fields");
					tableInfo[4] = tableInfo[4] == null ? "" : tableInfo[4];
				} else {
					tableInfo[4] = "";
				}
				tableInfo[5] = macroAlias;
				tableList.add(tableInfo);
			}
			rlt.put(marcoName, tableList);
		}
		return rlt;
	}

	// 解析XML流并返回根节点，解析失败返回null；流总会被关闭
	private Element _$1(InputStream is) {
		Document doc = null;
		try {
			SAXBuilder builder = new SAXBuilder();
			// External entities are switched off, and the resolver below answers every DTD or
			// entity lookup with empty input, so parsing never reads outside the given stream.
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builder.setEntityResolver(new EntityResolver() {
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			doc = builder.build(new InputStreamReader(is, "UTF-8"));
		} catch (Exception e) {
			System.out.println("[Error:] 解析数据文件出错！");
			e.printStackTrace();
		} finally {
			try {
				if (is != null)
					is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (doc != null) {
			Element rootElement = doc.getRootElement();
			return rootElement;
		}
		return null;
	}

	// 把SQL类数据集的查询条件JSON追加到sb，返回不支持的数据集提示
	private String _$1(ReportXML reportXML, StringBuffer sb)
			throws JSONException {
		String errorTip = "";
		List datasets = reportXML.getDatasets();
		InputStream is = null;
		try {
			if (datasets != null) {
				int size = datasets.size();
				for (int i = 0; i < size; i++) {
					DataSetConfig dsc = (DataSetConfig) datasets.get(i);
					String xmlInfo = dsc.getXmlInfo();
					String complexSQL = dsc.getComplexSQL();
					is = _$6(xmlInfo);
					Element rootElement = _$1(is);
					String dataSourceName = dsc.getDataSourceName();
					String dataSetName = dsc.getName();
					if ("complex_sql".equals(rootElement.getAttributeValue("type")) || "sql".equals(rootElement.getAttributeValue("type"))) {
						// 复杂SQL数据集须有条件宏文件或复杂SQL才支持通用查询
						if("complex_sql".equals(rootElement.getAttributeValue("type"))) {
							IDataWriter writer = IOManagerUtils.getWriter();
							// The macro file name is the data source and data set joined by a dot,
							// e.g. "ds1.orders.json" in the data set XML directory.
							boolean macroFileExist = writer.fileExists(NGRPathUtils.getDataSetXMLFilePath() + dataSourceName + "." + dataSetName + ".json");
							// The data set is skipped with a tip only when both the macro file and
							// the complex SQL are absent.
							if(!macroFileExist && "".equals(dsc.getComplexSQL())) {
								errorTip += "复杂SQL数据集[" + dataSetName
										+ "]不包含条件宏,不支持通用查询;";
								continue;
							}
							writer.close();
						}
						String tempFieldJson = CommonQueryTools.buildDataSetJson(rootElement, complexSQL, RequestUtil.getRequest());
						sb.append(tempFieldJson);
						// A comma is added only after non-empty JSON, so skipped data sets leave
						// no empty entries.
						if (!"".equals(tempFieldJson))
							sb.append(",");
					} else {
						errorTip += "非SQL类型数据集[" + dataSetName + "]不支持通用查询;";
					}
				}
				sb = _$1(sb, ",");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return errorTip;
	}

	// 将已保存结果中的条件与设置合并到新结果
	private String _$1(String newRlt, String savedRlt) {
		try {
			if (savedRlt == null || "".equals(savedRlt))
				return newRlt;
			JSONObject newRltObj = new JSONObject(newRlt);
			JSONObject savedRltObj = new JSONObject(savedRlt);

			JSONArray newJSONArray = newRltObj.getJSONArray("groups");
			JSONArray savedJSONArray = savedRltObj.getJSONArray("groups");

			// A new group takes saved filters only from the first saved group with the same name
			// and the same dataSource; unmatched new groups are left as they are.
			for (int i = 0; i < newJSONArray.length(); i++) {
				JSONObject newSubObject = newJSONArray.getJSONObject(i);
				String newDataSetName = newSubObject.getString("name");
				String newDataSourceName = newSubObject
						.getString("dataSource");
				for (int j = 0; j < savedJSONArray.length(); j++) {
					JSONObject savedSubObject = savedJSONArray
							.getJSONObject(j);
					String savedDataSetName = savedSubObject.getString("name");
					String savedDataSourceName = savedSubObject
							.getString("dataSource");
					if (!newDataSetName.equals(savedDataSetName)
							|| !newDataSourceName.equals(savedDataSourceName))
						continue;
					_$1(newSubObject, savedSubObject);
					break;
				}
			}
			if (savedRltObj.has("btnGroups")) {
				// A saved btnGroups that is explicitly null becomes an empty array instead of
				// being dropped.
				if (savedRltObj.isNull("btnGroups")) {
					newRltObj.put("btnGroups", new JSONArray());
				} else {
					JSONArray btnGroupsObj = savedRltObj
							.getJSONArray("btnGroups");
					newRltObj.put("btnGroups", btnGroupsObj);
				}
			}
			if (savedRltObj.has("lines")) {
				newRltObj.put("lines", savedRltObj.getString("lines"));
			}
			if (savedRltObj.has("conditionNum")) {
				newRltObj.put("conditionNum",
						savedRltObj.getString("conditionNum"));
			}
			if (savedRltObj.has("conditionDefaultWidth")) {
				newRltObj.put("conditionDefaultWidth",
						savedRltObj.getString("conditionDefaultWidth"));
			}
			if (savedRltObj.has("conditionDefaultHeight")) {
				newRltObj.put("conditionDefaultHeight",
						savedRltObj.getString("conditionDefaultHeight"));
			}
			if (savedRltObj.has("queryMode")) {
				newRltObj.put("queryMode", savedRltObj.getString("queryMode"));
			}
			if (savedRltObj.has("hasCondition")) {
				newRltObj.put("hasCondition",
						savedRltObj.getString("hasCondition"));
			}
			if (savedRltObj.has("version")) {
				newRltObj.put("version", savedRltObj.getString("version"));
			}
			if (savedRltObj.has("fieldfontSize")) {
				newRltObj.put("fieldfontSize",
						savedRltObj.getString("fieldfontSize"));
			}
			if (savedRltObj.has("fieldnameWidth")) {
				newRltObj.put("fieldnameWidth",
						savedRltObj.getString("fieldnameWidth"));
			}
			if (savedRltObj.has("autoSubmit")) {
				newRltObj.put("autoSubmit",
						savedRltObj.getString("autoSubmit"));
			}
			if (savedRltObj.has("allowHistory")) {
				newRltObj.put("allowHistory",
						savedRltObj.getString("allowHistory"));
			}
			if (savedRltObj.has("manualPanelSize")) {
				newRltObj.put("manualPanelSize",
						savedRltObj.getString("manualPanelSize"));
			}
			if (savedRltObj.has("manualPanelWidth")) {
				newRltObj.put("manualPanelWidth",
						savedRltObj.getString("manualPanelWidth"));
			}
			if (savedRltObj.has("manualPanelHeight")) {
				newRltObj.put("manualPanelHeight",
						savedRltObj.getString("manualPanelHeight"));
			}
			newRlt = newRltObj.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return newRlt;
	}

	// 保留仍存在的已保存条件，再追加新增条件
	private void _$1(JSONObject newSubObject, JSONObject savedSubObject)
			throws JSONException {
		JSONArray newJSONArray = newSubObject.getJSONArray("filters");
		JSONArray oldJSONArray = savedSubObject.getJSONArray("filters");
		JSONArray filterArray = new JSONArray();
		for (int i = 0; i < oldJSONArray.length(); i++) {
			JSONObject oldJSONObject = oldJSONArray.getJSONObject(i);
			String oldName = oldJSONObject.getString("name");
			for (int j = 0; j < newJSONArray.length(); j++) {
				JSONObject newJSONObject = newJSONArray.getJSONObject(j);
				String newName = newJSONObject.getString("name");
				if (!newName.equals(oldName))
					continue;
				filterArray.put(oldJSONObject);
				break;
			}
		}
		for (int j = 0; j < newJSONArray.length(); j++) {
			boolean existFlag = false;
			JSONObject newJSONObject = newJSONArray.getJSONObject(j);
			String newName = newJSONObject.getString("name");
			for (int i = 0; i < oldJSONArray.length(); i++) {
				JSONObject oldJSONObject = oldJSONArray.getJSONObject(i);
				String oldName = oldJSONObject.getString("name");
				if (!newName.equals(oldName))
					continue;
				existFlag = true;
			}
			if (!existFlag) {
				filterArray.put(newJSONObject);
			}
		}
		newSubObject.put("filters", filterArray);
	}

	/**
	 * The entity is written first. A FendavikException there aborts the save as a RuntimeException,
	 * and the resource record is not written.
	 */
	public String saveComplexReport(Map data, ReportXML reportxml, String flag) {
		try {
			String entityOperResult = "";
			boolean isRDSaved = false;
			data.put("reportXML", reportxml);
			IEntityService ies = new ComplexReportEntityService();
			String resId = "";
			JSONObject jo = new JSONObject();
			try {
				if ("add".equals(flag)) {
					resId = ies.add(data);
				} else {
					resId = ies.update(data);
				}
				try {
					jo.put("resId", resId);
					jo.put("modifyTime", System.currentTimeMillis());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				entityOperResult = jo.toString();
				isRDSaved = true;
			} catch (FendavikException e) {
				e.printStackTrace();
				isRDSaved = false;
				throw new RuntimeException(e);
			}
			if (isRDSaved) {
				Object usemodelObj = data.get("usemodel");
				String usemodel = (usemodelObj == null) ? "integrat" : usemodelObj.toString();
				// The resource record is skipped in "alone" mode or when called from a combined
				// report; a missing usemodel counts as "integrat".
				if (!"alone".equals(usemodel)
						&& !"true".equals(data.get("isFromCombineReport"))) {
					if ("add".equals(flag)) {
						data.put("createDate", _$1());
						// On add, the modify date is the same string as the create date.
						data.put("modifyDate", data.get("createDate"));
						data.put("creator", RequestUtil.getUserId());
					} else {
						// The id is stored back as an Integer, so a non-numeric id aborts the save
						// through the outer catch.
						data.put("id", Integer.parseInt(data.get("id")
								.toString()));
						data.put("modifyDate", _$1());
						data.put("modifyUser", RequestUtil.getUserId());
					}
					IResourceService irs = new ComplexReportResourceService();
					try {
						if ("add".equals(flag)) {
							irs.add(data);
						} else {
							irs.update(data);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// Outside combined reports, the returned resId is replaced by the record id, or by
			// fileName when there is no id. One of them must be present.
			if (data.get("isFromCombineReport") == null) {
				if (data.get("id") != null) {
					resId = data.get("id").toString();
				} else {
					resId = data.get("fileName").toString();
				}
				try {
					jo.put("resId", resId);
					jo.put("modifyTime", System.currentTimeMillis());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				entityOperResult = jo.toString();
			}
			return entityOperResult;
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	private void _$1(Map data) {
		Set keySet = data.keySet();
		for (Iterator iter = keySet.iterator(); iter.hasNext();) {
			// Every key must be a String, otherwise the cast throws ClassCastException.
			String key = (String) iter.next();
			System.out.println(key + "=====" + data.get(key));
		}
	}

	private String _$1() {
		// A new formatter is made per call because SimpleDateFormat is not thread-safe. The
		// pattern gives a 19-character, 24-hour timestamp in the default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date(System.currentTimeMillis());
		return sdf.format(date);
	}
}
