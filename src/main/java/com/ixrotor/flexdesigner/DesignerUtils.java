/*
 * Turns a report engine definition into the designer's ReportXML value objects. genReportDefineXML
 * fills a single ReportXML in a fixed order: report settings, print and export setup, parameters,
 * macros, data sets, columns, then one CellXML for every row and column position. Settings that
 * only the designer uses are read back from the report's custom properties, which hold JSON or
 * Base64 strings, and from the byte-keyed custom property and expression maps on each cell. Most
 * errors while parsing this extra data are printed and skipped, so a partly filled object comes
 * back. The class also converts units to pixels and looks up custom HTML graph entries in an XML
 * file read from disk.
 */
package com.ixrotor.flexdesigner;

import com.ixbeto.base4.util.PwdUtils;
import com.ixbeto.mis2.util.ReadConfInfo;
import com.ixbeto.report4.model.ReportDefine;
import com.ixbeto.report4.model.ReportDefine2;
import com.ixbeto.report4.usermodel.Area;
import com.ixbeto.report4.usermodel.BackGraphConfig;
import com.ixbeto.report4.usermodel.BarcodeProperty;
import com.ixbeto.report4.usermodel.BuiltinDataSetConfig;
import com.ixbeto.report4.usermodel.CSQLDataSetConfig;
import com.ixbeto.report4.usermodel.CellGraphConfig;
import com.ixbeto.report4.usermodel.CustomDataSetConfig;
import com.ixbeto.report4.usermodel.DataSetMetaData;
import com.ixbeto.report4.usermodel.ExportConfig;
import com.ixbeto.report4.usermodel.FileDataSetConfig;
import com.ixbeto.report4.usermodel.IByteMap;
import com.ixbeto.report4.usermodel.IColCell;
import com.ixbeto.report4.usermodel.INormalCell;
import com.ixbeto.report4.usermodel.IRowCell;
import com.ixbeto.report4.usermodel.MacroMetaData;
import com.ixbeto.report4.usermodel.ParamMetaData;
import com.ixbeto.report4.usermodel.PrintSetup;
import com.ixbeto.report4.usermodel.ProcDataSetConfig;
import com.ixbeto.report4.usermodel.SQLDataSetConfig;
import com.ixbeto.report4.usermodel.TxtDataSetConfig;
import com.ixbeto.report4.usermodel.XMLDataSetConfig;
import com.ixbeto.report4.usermodel.dmgraph.CategoryDefine;
import com.ixbeto.report4.usermodel.dmgraph.DMGraphCategory;
import com.ixbeto.report4.usermodel.dmgraph.DMGraphProperty;
import com.ixbeto.report4.usermodel.graph.GraphCategory;
import com.ixbeto.report4.usermodel.graph.GraphProperty;
import com.ixbeto.report4.usermodel.graph.GraphSery;
import com.ixbeto.report4.usermodel.input.CheckBox;
import com.ixbeto.report4.usermodel.input.CustomEditStyle;
import com.ixbeto.report4.usermodel.input.DDDataWindow;
import com.ixbeto.report4.usermodel.input.InputProperty;
import com.ixbeto.report4.usermodel.input.RadioBox;
import com.ixbeto.report4.usermodel.input.UploadFile;
import com.ixrotor.common.util.Base64Util;
import com.ixrotor.flexdesigner.vo.AlarmInfoVO;
import com.ixrotor.flexdesigner.vo.BackColorGuide;
import com.ixrotor.flexdesigner.vo.BarCodeVO;
import com.ixrotor.flexdesigner.vo.CellXML;
import com.ixrotor.flexdesigner.vo.ColXML;
import com.ixrotor.flexdesigner.vo.DDCalendar;
import com.ixrotor.flexdesigner.vo.DDCheckBox;
import com.ixrotor.flexdesigner.vo.DDCustom;
import com.ixrotor.flexdesigner.vo.DDExtendEditStyle;
import com.ixrotor.flexdesigner.vo.DDListBox;
import com.ixrotor.flexdesigner.vo.DDTree;
import com.ixrotor.flexdesigner.vo.DDTreeNode;
import com.ixrotor.flexdesigner.vo.DDUpLoadFile;
import com.ixrotor.flexdesigner.vo.DMGraphProp;
import com.ixrotor.flexdesigner.vo.DataSetConfig;
import com.ixrotor.flexdesigner.vo.DataWin;
import com.ixrotor.flexdesigner.vo.DisplayPictureInfoVO;
import com.ixrotor.flexdesigner.vo.DisplayValueInfoVO;
import com.ixrotor.flexdesigner.vo.ExtendEditStyle;
import com.ixrotor.flexdesigner.vo.FlowVar;
import com.ixrotor.flexdesigner.vo.HyperLinkInfoVO;
import com.ixrotor.flexdesigner.vo.IrregularGroupVO;
import com.ixrotor.flexdesigner.vo.Macro;
import com.ixrotor.flexdesigner.vo.Param;
import com.ixrotor.flexdesigner.vo.PropertyVO;
import com.ixrotor.flexdesigner.vo.ReportXML;
import com.ixrotor.flexdesigner.vo.RowXML;
import com.ixrotor.flexdesigner.vo.SingleSelection;
import com.ixrotor.flexdesigner.vo.SubReportInfoVO;
import com.ixrotor.flexdesigner.vo.Validity;
import com.ixrotor.schedule.utils.PathUtils;
import com.ixrotor.tools.RAQTo16Color;
import com.ixrotor.utils.ObjectUtils;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 设计器工具：把报表定义转换成设计器的报表对象（SaveReport的逆过程），
 * 度量单位换算，以及自定义（HTML）统计图的配置。
 * 自定义统计图登记在应用的 conf_dictionary 目录下 flexdesigner/designer/config/customGraph.xml：
 * &lt;graph name="图表类型" class="..." jsFileName="..." jsClassName="..." instanceClass="..." cssFileName="..."/&gt;
 */
public class DesignerUtils {

	/**
	 * This path is relative to the directory named by the conf_dictionary property under the
	 * application's physical path.
	 */
	private static final String CUSTOM_GRAPH_CONFIG = "flexdesigner/designer/config/customGraph.xml";

	// SaveReport写入的导出参数，每次保存重新生成，读回时不交给设计器
	private static final String[] EXPORT_PARAMS = { "exportEnabled", "exportAtClient", "exportShowMenuItem",
			"exportHandler", "exportAction", "exportCallback", "extProp" };

	// 左侧引导信息的各项，次序与SaveReport拼接时相同
	private static final String[] GUIDE_KEYS = { "customTypes", "kmSelectedAllCheckBox", "kmExpandComboBox",
			"kmGroupCheckBox", "kmTreeValue", "valueYear", "yearTextInput", "valueMonth", "quarter", "listMonthText",
			"ymExpandComboBox", "orgComboBox", "orgExpandComboBox", "orgGroupCheckBox", "orgSelectedAllCheckBox",
			"orgVBoxValue", "valueFollow", "valueColumns", "cellTextInput", "kmTextInput", "companyTextInput",
			"careerLineTextInput", "areaTextInput", "subAreaTextInput", "projectTextInput", "serviceTypeTextInput",
			"conditionValue", "sumTypeComboBox" };

	/**
	 * 把以某度量单位表示的长度换算成像素（每英寸72像素）
	 * @param value 长度
	 * @param unit 0像素，1毫米，2英寸
	 * @return 像素数
	 */
	public static String change2PX(String value, byte unit) {
		// Text that is not a number throws NumberFormatException. A unit of 0, or any value other
		// than 1 or 2, leaves the number unchanged.
		float v = Float.parseFloat(value);
		if (unit == 1) {
			// For example, 25.4 mm gives 25.4 * 72 / 25.4 = 72.0, so the method returns "72.0".
			v = v * 72f / 25.4f;
		} else if (unit == 2) {
			// For example, 2 inches gives 144.0.
			v = v * 72f;
		}
		return String.valueOf(v);
	}

	/**
	 * 是否登记过的自定义（HTML）统计图类型
	 */
	public static boolean isCustomGraph(String graphType) {
		// The configuration file is read and parsed again on every call, because findCustomGraph
		// keeps no cache.
		return findCustomGraph(graphType) != null;
	}

	/**
	 * 取自定义统计图的一项配置，类型未登记或没有该项时为空串
	 * @param graphType 图表类型
	 * @param propName class、jsFileName、jsClassName、instanceClass或cssFileName
	 */
	public static String getCustomProperty(String graphType, String propName) {
		Element graph = findCustomGraph(graphType);
		String value = graph == null ? null : graph.getAttributeValue(propName);
		// A type that is not registered and a missing attribute both give an empty string, so
		// callers never receive null.
		return value == null ? "" : value;
	}

	private static Element findCustomGraph(String graphType) {
		File f = new File(PathUtils.getAppPhyPath() + "/" + ReadConfInfo.getPropery("conf_dictionary") + "/"
				+ CUSTOM_GRAPH_CONFIG);
		// A null type or a missing file returns null without parsing anything.
		if (graphType == null || !f.isFile()) {
			return null;
		}
		try {
			// Any read or parse error is printed and treated as not registered. The method returns
			// null in that case too.
			Document doc = newBuilder().build(f);
			for (Iterator it = doc.getRootElement().getChildren("graph").iterator(); it.hasNext();) {
				Element graph = (Element) it.next();
				// The first graph element whose name matches is returned, so a later entry with
				// the same name is never used.
				if (graphType.equals(graph.getAttributeValue("name"))) {
					return graph;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private static SAXBuilder newBuilder() throws Exception {
		// Every XML parse in this class uses this builder: the graph config file, data set xmlInfo
		// and the Base64 graph settings. With external entities and external DTD loading turned
		// off, parsing does not pull in outside resources named by the document.
		SAXBuilder builder = new SAXBuilder();
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return builder;
	}

	/**
	 * 报表定义转换成设计器的报表对象
	 * @param rd 报表定义
	 * @param userID 打开报表的用户
	 * @param fileName 报表文件名
	 * @return 只有一个元素的数组；rd为null时为null
	 */
	public static ReportXML[] genReportDefineXML(ReportDefine rd, String userID, String fileName) {
		// A null definition returns null, not an empty array.
		if (rd == null) {
			return null;
		}
		ReportXML report = new ReportXML();
		// Without custom properties an empty map is used, so every cp.get below returns null, and
		// str turns that into "".
		Map cp = rd.getCustomProperties() == null ? new HashMap() : rd.getCustomProperties();
		report.setReportUnit(String.valueOf(rd.getUnit()));
		report.setDispRatio(String.valueOf(rd.getDispRatio()));
		report.setReportType(String.valueOf(rd.getReportType()));
		report.setNotes(rd.getNotes());
		report.setMobileForwardResID(str(cp.get("mobileForwardResID")));
		report.setTemplatePath(str(cp.get("templatePath")));
		report.setUpdateSubmitType(str(cp.get("updateSubmitType")));
		// This value is set only when present, so the default in ReportXML stays in place
		// otherwise.
		if (cp.get("offInputReport") != null) {
			report.setOffInputReport(cp.get("offInputReport").toString());
		}
		report.setCommonQuery(str(cp.get("commonQuery")));
		report.setAccessParams(str(cp.get("accessParams")));
		// The list is stored as text. It is set only when ObjectUtils parses it into a List, and
		// any other result is ignored.
		if (cp.get("updatePropList") instanceof String) {
			Object list = ObjectUtils.parseData2Object((String) cp.get("updatePropList"));
			if (list instanceof List) {
				report.setUpdatePropList((List) list);
			}
		}
		readTotalValids(report, cp);
		// Input type, submit type and flow variables exist only on ReportDefine2, so a plain
		// ReportDefine leaves them at their defaults.
		if (rd instanceof ReportDefine2) {
			readInput(report, (ReportDefine2) rd);
		}
		readPrintSetup(report, rd.getPrintSetup());
		readExportConfig(report, rd.getExportConfig());
		BackGraphConfig bgc = rd.getBackGraphConfig();
		if (bgc != null) {
			report.setBackgroundDispMode(String.valueOf(bgc.getDispMode()));
			report.setBackgroundType(String.valueOf(bgc.getType()));
			report.setBackgroundUrlOrClass(bgc.getURLOrClassName());
			report.setBackgroundImgByteArray(bgc.getImageBytes());
		}
		readParams(report, rd.getParamMetaData(), cp);
		readMacros(report, rd.getMacroMetaData(), cp);
		// Parameters and macros are read before data sets, but each data set builds its own
		// parameter and macro lists from the mapping properties. It does not reuse these lists.
		readDataSets(report, rd, cp);
		// Report positions start at 1 and the column count is inclusive. A report with 3 columns
		// yields ColXML positions "1", "2" and "3".
		for (short c = 1; c <= rd.getColCount(); c++) {
			report.getCols().add(colXML(rd.getColCell(c), c));
		}
		for (int r = 1; r <= rd.getRowCount(); r++) {
			RowXML row = rowXML(rd.getRowCell(r), r);
			List cells = new ArrayList();
			// Each row gets one CellXML for every column. Positions where getCell returns null
			// still produce an entry, marked as blank by cellXML.
			for (short c = 1; c <= rd.getColCount(); c++) {
				cells.add(cellXML(rd, cp, r, c));
			}
			row.setCells(cells);
			report.getRows().add(row);
		}
		// The single ReportXML is returned inside a one-element array.
		return new ReportXML[] { report };
	}

	private static void readTotalValids(ReportXML report, Map cp) {
		if (cp.get("totalValid") == null) {
			return;
		}
		try {
			// totalValid holds a JSON array of validation rules. The try wraps the whole loop, so
			// one bad element stops the rest while the rules added before it are kept.
			JSONArray ja = new JSONArray(cp.get("totalValid").toString());
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				Validity v = new Validity();
				v.setExp(jo.optString("exp"));
				v.setPrompt(jo.optString("prompt"));
				// Missing checkNoDelay and forceSubmit default to true. Every missing string field
				// becomes "".
				v.setCheckNoDelay(jo.optBoolean("checkNoDelay", true));
				v.setForceSubmit(jo.optBoolean("forceSubmit", true));
				v.setValidType(jo.optString("validType"));
				v.setForeColor(jo.optString("foreColor"));
				v.setBackColor(jo.optString("backColor"));
				v.setLineStyle(jo.optString("lineStyle"));
				v.setBorderColor(jo.optString("borderColor"));
				v.setLineType(jo.optString("lineType"));
				v.setLineWide(jo.optString("lineWide"));
				v.setSefJs(jo.optString("sefJs"));
				v.setFaultCellType(jo.optString("faultCellType"));
				report.getTotalValids().add(v);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void readInput(ReportXML report, ReportDefine2 rd2) {
		report.setInputType(String.valueOf(rd2.getInput()));
		report.setSubmitType(String.valueOf(rd2.getSubmit()));
		com.ixbeto.report4.usermodel.input.FlowVar fv = rd2.getFlowVar();
		// The fv null check sits in the loop condition, so a report without flow variables adds
		// none.
		for (int i = 0; fv != null && i < fv.getVarCount(); i++) {
			FlowVar v = new FlowVar();
			v.setVarName(fv.getVarName(i));
			v.setVarInitValue(fv.getVarInitValue(i));
			v.setVarType(String.valueOf(fv.getVarType(i)));
			report.getFlowVarArrayCollection().add(v);
		}
	}

	private static void readPrintSetup(ReportXML report, PrintSetup ps) {
		if (ps == null) {
			return;
		}
		report.setTopMargin(String.valueOf(ps.getTopMargin()));
		report.setBottomMargin(String.valueOf(ps.getBottomMargin()));
		report.setLeftMargin(String.valueOf(ps.getLeftMargin()));
		report.setRightMargin(String.valueOf(ps.getRightMargin()));
		report.setHalign(String.valueOf(ps.getHAlign()));
		report.setValign(String.valueOf(ps.getVAlign()));
		report.setOrientation(String.valueOf(ps.getOrientation()));
		report.setZoomMode(String.valueOf(ps.getZoomMode()));
		report.setPaperStyle(String.valueOf(ps.getPagerStyle()));
		// Page style 1 adds layout and rows per page, and style 2 adds group header repetition and
		// column count. Paper size is copied for any style other than 0.
		if (ps.getPagerStyle() == 1) {
			report.setLayout(String.valueOf(ps.getLayout()));
			report.setLayoutColNum(String.valueOf(ps.getLayoutColNum()));
			report.setLayoutRowNum(String.valueOf(ps.getLayoutRowNum()));
			report.setPageRowNum(String.valueOf(ps.getRowNumPerPage()));
		} else if (ps.getPagerStyle() == 2) {
			// The boolean is written as "1" or "0" rather than "true" or "false".
			report.setGroupHeaderColumnRepeated(ps.isGroupHeaderColumnRepeated() ? "1" : "0");
			report.setPaperColumnNum(String.valueOf(ps.getTableColumnNum()));
		}
		if (ps.getPagerStyle() != 0) {
			report.setPaper(String.valueOf(ps.getPaper()));
			report.setPaperWidth(String.valueOf(ps.getPaperWidth()));
			report.setPaperHeight(String.valueOf(ps.getPaperHeight()));
		}
		report.setPageHeaderAndFooterXMode(String.valueOf(ps.getPageHeaderAndFooterXMode()));
		report.setPageHeaderAndFooterYMode(String.valueOf(ps.getPageHeaderAndFooterYMode()));
		report.setTitleXMode(String.valueOf(ps.getTitleXMode()));
		report.setTitleYMode(String.valueOf(ps.getTitleYMode()));
		report.setRowTableHeaderAndFooterMode(String.valueOf(ps.getRowTableHeaderAndFooterMode()));
		report.setColTableHeaderAndFooterMode(String.valueOf(ps.getColTableHeaderAndFooterMode()));
		report.setBackgraphPrinted(String.valueOf(ps.isBackGraphPrinted()));
	}

	private static void readExportConfig(ReportXML report, ExportConfig ec) {
		if (ec == null) {
			return;
		}
		report.setExportHiddenCol(String.valueOf(ec.isExcelHiddenColExported()));
		report.setExportHiddenRow(String.valueOf(ec.isExcelHiddenRowExported()));
		// 口令加密两次还原为原文
		report.setDocPassword(PwdUtils.encrypt(ec.getExcelFilePassword()));
		report.setOwnerPassword(PwdUtils.encrypt(ec.getPDFOwnerPassword()));
		report.setUserPassword(PwdUtils.encrypt(ec.getPDFUserPassword()));
		report.setDocPerm(String.valueOf(ec.isPDFAssembly()));
		report.setCopyPerm(String.valueOf(ec.isPDFCopy()));
		report.setPrintPerm(String.valueOf(ec.isPDFDegradedPrinting()));
		report.setInputPerm(String.valueOf(ec.isPDFFillIn()));
		report.setEditAndDocPerm(String.valueOf(ec.isPDFModifyAnnotations()));
		report.setEditDoc(String.valueOf(ec.isPDFModifyContents()));
		report.setCommentVisit(String.valueOf(ec.isPDFScreenReaders()));
		report.setExportLink(String.valueOf(ec.isExcelURLExported()));
		report.setPageMark(String.valueOf(ec.isFullyPaged()));
		report.setToWordFooterArea(String.valueOf(ec.getToWordFooterArea()));
	}

	/** 参数的通用查询设置存放在自定义属性paramFeature/macroFeature中（Base64的JSON数组，元素为JSON串） */
	private static Map<String, JSONObject> features(Map cp, String key, String nameKey) {
		// The decoded JSON array holds JSON strings, not objects, so each element is parsed a
		// second time. Entries are keyed by the name in nameKey, and a later entry with the same
		// name replaces an earlier one. On a decoding error the entries read so far are returned.
		Map<String, JSONObject> rlt = new HashMap<String, JSONObject>();
		if (cp.get(key) == null) {
			return rlt;
		}
		try {
			JSONArray ja = new JSONArray(Base64Util.Base64Decode(cp.get(key).toString()));
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo = new JSONObject(ja.getString(i));
				rlt.put(jo.optString(nameKey), jo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rlt;
	}

	private static void readParams(ReportXML report, ParamMetaData pmd, Map cp) {
		Map<String, JSONObject> feature = features(cp, "paramFeature", "paramName");
		// The pmd null check sits in the loop condition, so missing parameter metadata yields no
		// parameters.
		for (int i = 0; pmd != null && i < pmd.getParamCount(); i++) {
			com.ixbeto.report4.usermodel.Param p = pmd.getParam(i);
			Param v = new Param();
			v.setParamName(p.getParamName());
			v.setDescription(p.getDescription());
			v.setParamType(String.valueOf(p.getParamType()));
			v.setDataType(String.valueOf(p.getDataType()));
			v.setPrecision(String.valueOf(p.getPrecision()));
			v.setScale(String.valueOf(p.getScale()));
			v.setNullAble(String.valueOf(p.isNullable()));
			v.setFormat(p.getFormat());
			v.setValue(p.getValue());
			JSONObject f = feature.get(p.getParamName());
			// A parameter without a feature entry keeps the Param defaults for its query display
			// and edit style.
			if (f != null) {
				v.setShowInCommonQuery(f.optBoolean("isShowInCommonQuery"));
				v.setEditStyle(f.optString("editStyle"));
			}
			report.getParams().add(v);
		}
	}

	private static void readMacros(ReportXML report, MacroMetaData mmd, Map cp) {
		Map<String, JSONObject> feature = features(cp, "macroFeature", "macroName");
		for (int i = 0; mmd != null && i < mmd.getMacroCount(); i++) {
			com.ixbeto.report4.usermodel.Macro m = mmd.getMacro(i);
			Macro v = new Macro();
			v.setMacroName(m.getMacroName());
			v.setDescription(m.getDescription());
			v.setType(String.valueOf(m.getType()));
			v.setValue(m.getMacroValue());
			JSONObject f = feature.get(m.getMacroName());
			// Unlike readParams, a macro without a feature entry is set explicitly to an empty
			// edit style and false.
			v.setEditStyle(f == null ? "" : f.optString("editStyle"));
			v.setShowInCommonQuery(f != null && f.optBoolean("isShowInCommonQuery"));
			report.getMacros().add(v);
		}
	}

	private static JSONObject json(Map cp, String key) {
		try {
			// A missing key or malformed JSON both give an empty object, so callers can chain
			// optJSONArray calls without null checks.
			return cp.get(key) == null ? new JSONObject() : new JSONObject(cp.get(key).toString());
		} catch (Exception e) {
			e.printStackTrace();
			return new JSONObject();
		}
	}

	private static void readDataSets(ReportXML report, ReportDefine rd, Map cp) {
		DataSetMetaData dsmd = rd.getDataSetMetaData();
		if (dsmd == null) {
			return;
		}
		Map<String, JSONObject> dsFeature = new HashMap<String, JSONObject>();
		// Per-data-set settings are stored under the dsFeature array inside dataSetConfigJSON and
		// indexed here by data set name.
		JSONArray features = json(cp, "dataSetConfigJSON").optJSONArray("dsFeature");
		for (int i = 0; features != null && i < features.length(); i++) {
			JSONObject jo = features.optJSONObject(i);
			dsFeature.put(jo.optString("name"), jo);
		}
		// Both mappings are objects keyed by data set name, each holding an array of entries,
		// which mappedParams and mappedMacros turn into value objects.
		JSONObject paramMapping = json(cp, "paramMapping");
		JSONObject macroMapping = json(cp, "macroMapping");
		for (int i = 0; i < dsmd.getDataSetConfigCount(); i++) {
			com.ixbeto.report4.usermodel.DataSetConfig dsc = dsmd.getDataSetConfig(i);
			DataSetConfig v = new DataSetConfig();
			v.setName(dsc.getName());
			v.setDataSourceName(dsc.getDataSourceName());
			JSONObject f = dsFeature.get(dsc.getName());
			if (f != null) {
				v.setResID(f.optString("resID"));
				// roleType defaults to null, not "", when absent. Every other feature field
				// defaults to "".
				v.setRoleType(f.optString("roleType", null));
				v.setXmlInfo(f.optString("xmlInfo"));
				v.setNormalSQL(f.optString("normalSQL"));
				v.setComplexSQL(f.optString("complexSQL"));
			}
			v.setParams(mappedParams(paramMapping.optJSONArray(dsc.getName())));
			// Macros must be set before the SQL branch, because unrelateMacros reads them from v.
			v.setMacros(mappedMacros(macroMapping.optJSONArray(dsc.getName())));
			if (dsc instanceof SQLDataSetConfig) {
				SQLDataSetConfig sql = (SQLDataSetConfig) dsc;
				v.setType(dsc instanceof CSQLDataSetConfig ? "complex_sql" : "sql");
				v.setSql(unrelateMacros(sql.getSQL(), v.getMacros()));
				// A null or empty schema is replaced by the fixed label 全部.
				v.setSchema(sql.getSchema() == null || "".equals(sql.getSchema()) ? "全部" : sql.getSchema());
				v.setDataSetFactoryName(str(dsc.getListenerClass()));
				v.setBeginRow(str(sql.getBeginRow()));
				v.setEndRow(str(sql.getEndRow()));
				// Parameters from the mapping take priority. Only when the mapping gave none are
				// they rebuilt from the parameter expressions of the SQL.
				if (v.getParams().isEmpty()) {
					for (int k = 0; k < sql.getParamCount(); k++) {
						v.getParams().add(dsParam(sql.getParamExp(k), sql.getParamType(k)));
					}
				}
			} else if (dsc instanceof ProcDataSetConfig) {
				ProcDataSetConfig proc = (ProcDataSetConfig) dsc;
				v.setType("proc");
				v.setSql(proc.getSQL());
				v.setDataSetFactoryName(str(dsc.getListenerClass()));
				v.setBeginRow(str(proc.getBeginRow()));
				v.setEndRow(str(proc.getEndRow()));
				// As with SQL, parameters are rebuilt only when the mapping is empty. Stored
				// procedures also carry each parameter's mode and output name.
				if (v.getParams().isEmpty()) {
					for (int k = 0; k < proc.getParamCount(); k++) {
						Param p = dsParam(proc.getParamExp(k), proc.getParamType(k));
						p.setParamMode(String.valueOf(proc.getParamMode(k)));
						p.setOutPutName(proc.getOutParamName(k));
						v.getParams().add(p);
					}
				}
			} else if (dsc instanceof FileDataSetConfig) {
				// XML data sets are told apart from text file data sets by subclass, and both
				// carry only the file name.
				v.setType(dsc instanceof XMLDataSetConfig ? "xml" : "txt");
				v.setFileName(((FileDataSetConfig) dsc).getFileName());
			} else if (dsc instanceof BuiltinDataSetConfig) {
				readBuiltin(v, (BuiltinDataSetConfig) dsc);
			} else if (dsc instanceof CustomDataSetConfig) {
				String factory = ((CustomDataSetConfig) dsc).getFactoryClass();
				v.setClassName(factory);
				// These two factory classes are recognized by exact class name. Any other factory
				// is classified by extendType.
				if ("com.fendavik.dataSet.factory.SAPDataSetFactory".equals(factory)) {
					v.setType("sap");
				} else if ("com.ixrotor.impl.dataset.ExcelDataSet".equals(factory)) {
					v.setType("excel");
				} else {
					// extendType depends on xmlInfo, which comes from the dsFeature entry read
					// earlier in this loop, so the order of these steps matters.
					v.setType(extendType(dsc, v.getXmlInfo()));
				}
			}
			report.getDatasets().add(v);
		}
	}

	/** 由数据集描述建成的自定义数据集（只有参数targetFields）取描述中的类型，否则是自定义数据集 */
	private static String extendType(com.ixbeto.report4.usermodel.DataSetConfig dsc, String xmlInfo) {
		String[] names = ((CustomDataSetConfig) dsc).getArgNames();
		// The type is taken from the description only when the argument names are exactly one
		// entry, targetFields, and xmlInfo is not empty. A description whose root element has
		// type="sap2" yields "sap2", and one without the attribute yields "extend".
		if (names != null && names.length == 1 && "targetFields".equals(names[0]) && xmlInfo != null
				&& !"".equals(xmlInfo)) {
			try {
				String type = newBuilder().build(new StringReader(xmlInfo)).getRootElement().getAttributeValue("type");
				return type == null ? "extend" : type;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return "custom";
	}

	private static void readBuiltin(DataSetConfig v, BuiltinDataSetConfig dsc) {
		v.setType("builtIn");
		List names = new ArrayList();
		List types = new ArrayList();
		// Names and types are copied in parallel, and the loop is bounded by the length of the
		// type array, so the name array must be at least as long.
		for (int k = 0; dsc.getColType() != null && k < dsc.getColType().length; k++) {
			names.add(dsc.getColNames()[k]);
			types.add(String.valueOf(dsc.getColType()[k]));
		}
		v.setColNames(names);
		v.setColTypes(types);
		List values = new ArrayList();
		String[][] rows = dsc.getValues();
		// Each row of the two-dimensional value array becomes its own List, keeping the order of
		// rows and columns.
		for (int k = 0; rows != null && k < rows.length; k++) {
			List row = new ArrayList();
			for (int j = 0; j < rows[k].length; j++) {
				row.add(rows[k][j]);
			}
			values.add(row);
		}
		v.setValues(values);
	}

	private static Param dsParam(String exp, byte dataType) {
		Param p = new Param();
		// A leading "@" is dropped only from the name. The expression "@orgId" gives the name
		// "orgId" and keeps "@orgId" as the expression.
		String name = exp.startsWith("@") ? exp.substring(1) : exp;
		p.setParamName(name);
		p.setParamExp(exp);
		p.setDataType(String.valueOf(dataType));
		p.setParamType("0");
		p.setValue("");
		p.setDsParam(true);
		return p;
	}

	/** SaveReport把数据集语句中的${宏}换成了${关联宏}，这里换回 */
	private static String unrelateMacros(String sql, List macros) {
		// Each macro with a non-empty relation rewrites every ${relation} to ${macroName}. A macro
		// org with relation r1 turns "where o=${r1}" into "where o=${org}". A null SQL string is
		// returned unchanged.
		for (int i = 0; sql != null && i < macros.size(); i++) {
			Macro m = (Macro) macros.get(i);
			if (m.getRelation() != null && !"".equals(m.getRelation())) {
				sql = sql.replace("${" + m.getRelation() + "}", "${" + m.getMacroName() + "}");
			}
		}
		return sql;
	}

	private static List mappedParams(JSONArray ja) {
		List rlt = new ArrayList();
		// A null array gives an empty list. Missing fields become "", and the two flags are true
		// only when their text is exactly "true".
		for (int i = 0; ja != null && i < ja.length(); i++) {
			JSONObject jo = ja.optJSONObject(i);
			Param p = new Param();
			p.setParamName(jo.optString("paramName"));
			p.setParamExp(jo.optString("paramExp"));
			p.setDescription(jo.optString("description"));
			p.setDataType(jo.optString("dataType"));
			p.setPrecision(jo.optString("precision"));
			p.setNullAble(jo.optString("nullAble"));
			p.setFormat(jo.optString("format"));
			p.setValue(jo.optString("value"));
			p.setParamType(jo.optString("paramType"));
			p.setParamMode(jo.optString("paramMode"));
			p.setOutPutName(jo.optString("outPutName"));
			p.setShowInCommonQuery("true".equals(jo.optString("showInCommonQuery")));
			p.setDsParam("true".equals(jo.optString("dsParam")));
			p.setEditStyleStr(jo.optString("editStyleStr"));
			p.setEditStyle(jo.optString("editStyle"));
			rlt.add(p);
		}
		return rlt;
	}

	private static List mappedMacros(JSONArray ja) {
		List rlt = new ArrayList();
		for (int i = 0; ja != null && i < ja.length(); i++) {
			JSONObject jo = ja.optJSONObject(i);
			Macro m = new Macro();
			// The mapping stores macros under the short keys name, desc and type, which differ
			// from the keys used by the macroFeature entries.
			m.setMacroName(jo.optString("name"));
			m.setDescription(jo.optString("desc"));
			m.setEditStyle(jo.optString("editStyle"));
			m.setType(jo.optString("type"));
			m.setValue(jo.optString("value"));
			m.setShowInCommonQuery("true".equals(jo.optString("isShowInCommonQuery")));
			m.setRelation(jo.optString("relation"));
			rlt.add(m);
		}
		return rlt;
	}

	private static ColXML colXML(IColCell col, short c) {
		// Each column property is paired with its expression from the column's expression map,
		// looked up by a fixed byte key. A missing key gives "".
		IByteMap exp = col.getExpMap(false);
		ColXML v = new ColXML();
		v.setPos(String.valueOf(c));
		v.setType(String.valueOf(col.getColType()));
		v.setTypeExp(exp(exp, 10));
		v.setColVisible(String.valueOf(col.isColVisible()));
		v.setColVisibleExp(exp(exp, 12));
		v.setWidth(String.valueOf(col.getColWidth()));
		v.setWidthExp(exp(exp, 11));
		v.setColPage(String.valueOf(col.isBreakPage()));
		v.setColPageExp(exp(exp, 13));
		return v;
	}

	private static RowXML rowXML(IRowCell row, int r) {
		IByteMap exp = row.getExpMap(false);
		RowXML v = new RowXML();
		v.setPos(String.valueOf(r));
		v.setType(String.valueOf(row.getRowType()));
		v.setTypeExp(exp(exp, 0));
		v.setHeaderLevel(String.valueOf(row.getGroupHeaderLevel()));
		v.setHeaderLevelExp(exp(exp, 5));
		v.setRowVisible(String.valueOf(row.isRowVisible()));
		v.setRowVisibleExp(exp(exp, 2));
		v.setHeight(String.valueOf(row.getRowHeight()));
		v.setHeightExp(exp(exp, 1));
		v.setRowPageFill(String.valueOf(row.isAdjustRowH()));
		// The expression for adjusting row height comes from its own getter rather than from the
		// expression map.
		v.setRowPageFillExp(str(row.getAdjustRowHExp()));
		v.setRowPage(String.valueOf(row.isBreakPage()));
		v.setRowPageExp(exp(exp, 3));
		return v;
	}

	private static CellXML cellXML(ReportDefine rd, Map cp, int r, short c) {
		INormalCell cell = rd.getCell(r, c);
		CellXML v = new CellXML();
		v.setRowPos(String.valueOf(r));
		v.setColPos(String.valueOf(c));
		// Spans default to 1. A cell inside a merged area overrides them below.
		v.setRowSpan("1");
		v.setColSpan("1");
		// An empty position is returned marked blank, with only its position and spans set.
		if (cell == null) {
			v.setBlankCell("true");
			return v;
		}
		v.setBlankCell("false");
		Area area = cell.getMergedArea();
		if (area != null) {
			// For a merge from row 3 to row 5, the row span is 5 - 3 + 1 = 3.
			v.setRowSpan(String.valueOf(area.getEndRow() - area.getBeginRow() + 1));
			v.setColSpan(String.valueOf(area.getEndCol() - area.getBeginCol() + 1));
		}
		IByteMap exp = cell.getExpMap(false);
		// Byte array values, which are image data, are not turned into text. The image bytes are
		// copied separately further down.
		v.setValue(cell.getValue() == null || cell.getValue() instanceof byte[] ? "" : cell.getValue().toString());
		v.setValueExp(exp(exp, 40));
		// the designer hands a value back as text (SaveReport): a number goes as its constant expression, so it stays a number
		if (cell.getValue() instanceof Number && v.getValueExp().length() == 0) v.setValueExp(v.getValue());
		v.setFormat(str(cell.getFormat()));
		v.setFormatExp(exp(exp, 49));
		v.setDisplay(cell.getDispValue() == null ? "" : cell.getDispValue().toString());
		v.setDisplayExp(exp(exp, 41));
		v.setVisible(String.valueOf(cell.isVisible()));
		v.setVisibleExp(exp(exp, 48));
		v.setHideRow(String.valueOf(cell.getRowHidden()));
		v.setHideRowExp(exp(exp, 50));
		v.setHideCol(String.valueOf(cell.getColHidden()));
		v.setHideColExp(exp(exp, 51));
		v.setForeColor(RAQTo16Color.get16Color(cell.getForeColor()));
		v.setForeColorExp(exp(exp, 52));
		v.setBackColor(RAQTo16Color.get16Color(cell.getBackColor()));
		v.setBackColorExp(exp(exp, 53));
		v.setAdjustType(String.valueOf(cell.getAdjustSizeMode()));
		v.setAdjestTypeExp(exp(exp, 37));
		v.setAutoEnter(String.valueOf(cell.isTextWrap()));
		v.setAutoEnterExp(exp(exp, 27));
		v.setHalign(String.valueOf(cell.getHAlign()));
		v.setHalignExp(exp(exp, 22));
		v.setValign(String.valueOf(cell.getVAlign()));
		v.setValignExp(exp(exp, 23));
		v.setIndent(String.valueOf(cell.getIndent()));
		v.setIndentExp(exp(exp, 42));
		v.setFontName(cell.getFontName());
		v.setFontNameExp(exp(exp, 43));
		v.setFontSize(String.valueOf(cell.getFontSize()));
		v.setFontSizeExp(exp(exp, 44));
		v.setBold(String.valueOf(cell.isBold()));
		v.setBoldExp(exp(exp, 45));
		v.setItalic(String.valueOf(cell.isItalic()));
		v.setItalicExp(exp(exp, 46));
		v.setUnderline(String.valueOf(cell.isUnderline()));
		v.setUnderlineExp(exp(exp, 47));
		v.setExtendType(String.valueOf(cell.getExtendMode()));
		v.setExtendTypeExp(exp(exp, 28));
		v.setLeftHead(str(cell.getLeftHead()));
		v.setLeftHeadExp(exp(exp, 30));
		v.setTopHead(str(cell.getTopHead()));
		v.setTopHeadExp(exp(exp, 31));
		v.setHerf(str(cell.getHyperlink()));
		v.setHerfExp(exp(exp, 54));
		// These two map values are stored inside single quotes, and unquote strips them. The
		// values from 910 onward use double quotes instead.
		v.setShortLinkName(unquote(exp(exp, -99), '\''));
		v.setUnRelationLinkXMLInfo(unquote(exp(exp, -98), '\''));
		v.setTarget(str(cell.getHyperlinkWindow()));
		v.setTargetExp(exp(exp, 55));
		v.setStretch(String.valueOf(cell.isStretchWhenPaged()));
		v.setStretchExp(exp(exp, 35));
		v.setPageAfterRow(String.valueOf(cell.isBreakPageAfterRow()));
		v.setPageAfterRowExp(exp(exp, 33));
		v.setPageAfterCol(String.valueOf(cell.isBreakPageAfterCol()));
		v.setPageAfterColExp(exp(exp, 34));
		v.setCellSplit(String.valueOf(cell.isSplitted()));
		v.setCellSplitExp(exp(exp, 32));
		v.setVarName(str(cell.getVarName()));
		v.setVarNameExp(exp(exp, 56));
		v.setHtmlEvent(str(cell.getHTMLEvent()));
		v.setHtmlEventExp(exp(exp, 83));
		v.setTip(str(cell.getTip()));
		v.setTipExp(exp(exp, 57));
		v.setNotes(str(cell.getNotes()));
		v.setNotesExp(exp(exp, 81));
		v.setCanEditWhenPrint(String.valueOf(cell.isModified()));
		v.setCanEditWhenPrintExp(exp(exp, 80));
		v.setExportExcelStyle(String.valueOf(cell.getToExcelMode()));
		v.setExportExcelStyleExp(exp(exp, 99));
		v.setDataType(String.valueOf(cell.getCellType()));
		v.setDispAlias(unquote(exp(exp, 100), '"'));
		v.setCurDatasourceName(unquote(exp(exp, 101), '"'));
		v.setCurDatasetName(unquote(exp(exp, 102), '"'));
		v.setCurDatasetFieldName(unquote(exp(exp, 103), '"'));
		v.setStyleLibName(unquote(exp(exp, 104), '"'));
		v.setFreedomCellGuideDatasource(unquote(exp(exp, 105), '"'));
		v.setFreedomCommonQueryCondition(unquote(exp(exp, 106), '"'));
		// A named cell style wins. Otherwise the style expression is used with "=" in front, and
		// with neither the style name stays unset.
		if (cell.getCellStyleName() != null) {
			v.setStyleName(cell.getCellStyleName());
		} else if (!"".equals(exp(exp, 86))) {
			v.setStyleName("=" + exp(exp, 86));
		}
		readBorders(v, cell);
		CellGraphConfig cgc = cell.getCellGraphConfig();
		if (cgc != null) {
			v.setUrlOrClassName(cgc.getURLOrClassName());
			v.setLayerType(cgc.getOrder());
			v.setConfigType(cgc.getType());
			v.setCgcImageByteArray(cgc.getImageBytes());
		}
		// Image bytes are copied only when the cell type matches and the value really is a byte
		// array.
		if (cell.getCellType() == (byte) -62 && cell.getValue() instanceof byte[]) {
			v.setImgarray((byte[]) cell.getValue());
		}
		if (cell.getBarcodeProperty() != null) {
			v.setBarCodeVO(barCode(cell.getBarcodeProperty()));
		}
		readCustomProperties(v, cell.getCustomPropertiesMap());
		if (cell.getInputProperty() != null) {
			// The input conversion gets the expression map as well, because the tree edit style
			// takes its relation cells from it.
			v.setInputProperty(input(cell.getInputProperty(), cell.getCustomPropertiesMap(), exp));
		}
		// The graph step runs after the value expression is set, since graph may rewrite it on v,
		// for example to a dmgraph(...) or graph(...) form.
		if (cell.getCellType() == (byte) -55 || cell.getCellType() == (byte) -61) {
			DMGraphProp dmgp = graph(cell, cp, cellName(r, c), v);
			IByteMap cpm = cell.getCustomPropertiesMap();
			if (cpm != null) {
				dmgp.setGraphDefaultStyle((String) cpm.get((byte) 124));
				dmgp.setGraphDefaultColor((String) cpm.get((byte) -124));
			}
			v.setDmGraphProperty(dmgp);
		}
		return v;
	}

	private static void readBorders(CellXML v, INormalCell cell) {
		// All four border values are joined in the same side order (top, left, bottom, right) and
		// separated by commas.
		v.setBorderColor(RAQTo16Color.get16Color(cell.getTBColor()) + "," + RAQTo16Color.get16Color(cell.getLBColor())
				+ "," + RAQTo16Color.get16Color(cell.getBBColor()) + "," + RAQTo16Color.get16Color(cell.getRBColor()));
		v.setBorderType(cell.getTBStyle() + "," + cell.getLBStyle() + "," + cell.getBBStyle() + "," + cell.getRBStyle());
		v.setBorderWidth(cell.getTBWidth() + "," + cell.getLBWidth() + "," + cell.getBBWidth() + "," + cell.getRBWidth());
		v.setDiagonalColor(RAQTo16Color.get16Color(cell.getDiagonalColor()));
		v.setDiagonalStyle(String.valueOf(cell.getDiagonalStyle()));
		v.setDiagonalWidth(String.valueOf(cell.getDiagonalWidth()));
	}

	private static void readCustomProperties(CellXML v, IByteMap cpm) {
		if (cpm == null) {
			return;
		}
		// Each value in the custom map is cast straight to the designer type, so a stored value of
		// any other type throws ClassCastException, which nothing here catches.
		v.setHyperInfo((HyperLinkInfoVO) cpm.get((byte) 114));
		v.setIrregularGroupVO((IrregularGroupVO) cpm.get((byte) -110));
		v.setIrregularGroupExp((String) cpm.get((byte) -111));
		v.setSubReportInfo((SubReportInfoVO) cpm.get((byte) 116));
		v.setBackcolorguidset((BackColorGuide) cpm.get((byte) 117));
		v.setDisplayPictureInfo((DisplayPictureInfoVO) cpm.get((byte) 119));
		v.setFollowexpandcells((String) cpm.get((byte) 120));
		v.setDisplayValueInfo((DisplayValueInfoVO) cpm.get((byte) 125));
		v.setAlarmInfos((List<AlarmInfoVO>) cpm.get((byte) 115));
		v.setIndexName((String) cpm.get((byte) 126));
		v.setPrivInfos((String) cpm.get((byte) 127));
		if (cpm.get((byte) -127) != null) {
			v.setCellSementic((Integer) cpm.get((byte) -127));
		}
		if (cpm.get((byte) -65) != null) {
			// The limit -1 keeps empty trailing fields, so "a_|__|_" gives three parts, not one.
			// Parts are matched to GUIDE_KEYS by position, and parts beyond the last key are
			// dropped.
			String[] parts = ((String) cpm.get((byte) -65)).split("_\\|_", -1);
			Map<String, String> guide = new HashMap<String, String>();
			for (int i = 0; i < parts.length && i < GUIDE_KEYS.length; i++) {
				// The literal text "null" becomes a real null. For example, "x_|_null" sets
				// customTypes to "x" and kmSelectedAllCheckBox to null.
				guide.put(GUIDE_KEYS[i], "null".equals(parts[i]) ? null : parts[i]);
			}
			v.setGuideInfo(guide);
		}
		if (cpm.get((byte) 121) != null) {
			v.setStyleDataVoidInput((Boolean) cpm.get((byte) 121));
		}
		if (cpm.get((byte) 122) != null) {
			v.setStyleListVoidInput((Boolean) cpm.get((byte) 122));
		}
		v.setSpecialEffect((String) cpm.get((byte) 123));
	}

	private static BarCodeVO barCode(BarcodeProperty bp) {
		BarCodeVO v = new BarCodeVO();
		v.setRotations(String.valueOf(bp.getAngle()));
		v.setBaseLineStation(String.valueOf(bp.getCode128CodeSet()));
		v.setCharactorGap(String.valueOf(bp.getCharGapWidth()));
		// The checksum mode and the image format are both shifted down by one for the designer. A
		// checksum mode of 2 becomes "1".
		v.setCheckModule(String.valueOf(bp.getCheckSumMode() - 1));
		v.setSelfBarcodeType(bp.getCustomClassName());
		v.setSelfBarcodeParam(bp.getCustomParam());
		v.setShowCheck(String.valueOf(bp.isDisplayCheckSum()));
		v.setShowStartStop(String.valueOf(bp.isDisplayStartStop()));
		v.setBarCodeChatactor(bp.getEncoderType());
		v.setFontFam(bp.getFontName());
		v.setWordSize(String.valueOf(bp.getFontSize()));
		v.setHeights(String.valueOf(bp.getHeight()));
		v.setPicFormat(String.valueOf(bp.getImageFormat() - 1));
		v.setModuleWidth(String.valueOf(bp.getModuleWidth()));
		v.setContend(bp.getQRContent());
		v.setSilentZone(String.valueOf(bp.getQuietZone()));
		v.setShortHeight(String.valueOf(bp.getShortBarHeight()));
		// A text position of 1 is passed as "1", and every other value becomes "2".
		v.setCharacter(bp.getTextPosition() == 1 ? "1" : "2");
		// 类型2、3是一维条码的两种，其余按二维码（0）
		if (bp.getType() == 2 || bp.getType() == 3 || bp.getType() == -1) {
			v.setBarCodeType("1");
			// Type 2 maps to "0", type 3 maps to "1", and type -1 also takes the one-dimensional
			// branch, mapping to "2".
			v.setTypes(bp.getType() == 2 ? "0" : bp.getType() == 3 ? "1" : "2");
		} else {
			v.setBarCodeType("0");
			v.setTypes("0");
		}
		v.setDataValues(bp.getValue());
		v.setWidthCoefficient(String.valueOf(bp.getWideFactor()));
		return v;
	}

	private static com.ixrotor.flexdesigner.vo.InputProperty input(InputProperty ip, IByteMap cpm, IByteMap exp) {
		com.ixrotor.flexdesigner.vo.InputProperty v = new com.ixrotor.flexdesigner.vo.InputProperty();
		v.setInputType(ip.getInputType());
		v.setEditStyle(ip.getEditStyle());
		v.setWritable(ip.isWritable());
		v.setEmptyIsNull(ip.isEmptyIsNull());
		v.setWritableExp(ip.getWritableExp());
		v.setAutoCalc(ip.getAutoCalc());
		v.setFlowExp(ip.getFlowExp());
		v.setEditConfig(editConfig(ip, cpm, exp));
		// A null validity list becomes an empty array. Only the expression, prompt and
		// checkNoDelay are copied for each rule.
		List list = ip.getValidityList() == null ? new ArrayList() : ip.getValidityList();
		Validity[] valids = new Validity[list.size()];
		for (int i = 0; i < valids.length; i++) {
			com.ixbeto.report4.usermodel.input.Validity iv = (com.ixbeto.report4.usermodel.input.Validity) list.get(i);
			valids[i] = new Validity();
			valids[i].setExp(iv.getExp());
			valids[i].setPrompt(iv.getPrompt());
			valids[i].setCheckNoDelay(iv.isCheckNoDelay());
		}
		v.setValidateList(valids);
		// Each custom map value is set only when present, so the defaults in the value object stay
		// in place otherwise. Every value must already be of the cast type.
		if (cpm != null) {
			Object o;
			if ((o = cpm.get((byte) -49)) != null) v.setIfOffLineReport((Boolean) o);
			if ((o = cpm.get((byte) -50)) != null) v.setCheckAllowDataTypes((Integer) o);
			if ((o = cpm.get((byte) -51)) != null) v.setCheckDataTypes((Integer) o);
			if ((o = cpm.get((byte) -52)) != null) v.setCheckIgnoreNull((Boolean) o);
			if ((o = cpm.get((byte) -53)) != null) v.setCheckArrows((Boolean) o);
			if ((o = cpm.get((byte) -54)) != null) v.setCheckMax((String) o);
			if ((o = cpm.get((byte) -55)) != null) v.setCheckMin((String) o);
			if ((o = cpm.get((byte) -56)) != null) v.setCheckComeFrom((String) o);
			if ((o = cpm.get((byte) -57)) != null) v.setCheckIfErrorTips((String) o);
			if ((o = cpm.get((byte) -58)) != null) v.setCheckErrorTips((String) o);
			if ((o = cpm.get((byte) -59)) != null) v.setSelfAllowDataType((Integer) o);
			if ((o = cpm.get((byte) -61)) != null) v.setAutoCountType((Integer) o);
			if ((o = cpm.get((byte) -62)) != null) v.setAutoAction((Integer) o);
			if ((o = cpm.get((byte) -63)) != null) v.setHaveSelfCheck((Boolean) o);
			if ((o = cpm.get((byte) -64)) != null) v.setParamCheck((String) o);
			if ((o = cpm.get((byte) -66)) != null) v.setEditStyleOnly((Integer) o);
			if ((o = cpm.get((byte) -67)) != null) v.setifOffLine((Boolean) o);
			if ((o = cpm.get((byte) -68)) != null) v.setTypeAndValidate((Integer) o);
		}
		return v;
	}

	private static Object editConfig(InputProperty ip, IByteMap cpm, IByteMap exp) {
		Object ec = ip.getEditConfig();
		if (ec == null) {
			// 没有对应报表编辑风格的设置原样存放在单元格自定义属性中
			Object raw = cpm == null ? null : cpm.get((byte) 107);
			// The same key holds the JSON string of an HTML graph cell (see graph), so a String
			// found here is not returned as an edit configuration.
			return raw instanceof String ? null : raw;
		}
		try {
			if (ec instanceof com.ixbeto.report4.usermodel.input.DDListBox) {
				com.ixbeto.report4.usermodel.input.DDListBox lb = (com.ixbeto.report4.usermodel.input.DDListBox) ec;
				DDListBox v = new DDListBox();
				v.setAllowNullValue(lb.isCanEmpty());
				v.setAllowEdit(lb.isEditable());
				v.setAllowNewValue(lb.isInputNewValue());
				v.setAllowMulChoose(lb.isMultiSelect());
				v.setControlEnhance(lb.isUseRQ());
				// Each item is a [code, display] pair, which is split into two parallel arrays.
				List<String[]> items = lb.getItems();
				String[] codes = new String[items.size()];
				String[] disps = new String[items.size()];
				for (int i = 0; i < codes.length; i++) {
					codes[i] = items.get(i)[0];
					disps[i] = items.get(i)[1];
				}
				v.setCodeValueArray(codes);
				v.setDisValueArray(disps);
				// The extra properties are JSON. items lists the selected values, and props is
				// passed on as text, or null when absent or JSON null.
				JSONObject add = new JSONObject(lb.getAdditionalEditProps());
				JSONArray sel = add.optJSONArray("items");
				String[] selects = new String[sel == null ? 0 : sel.length()];
				for (int i = 0; i < selects.length; i++) {
					selects[i] = sel.optString(i);
				}
				v.setSelectValueArray(selects);
				v.setExtendsJson(add.isNull("props") ? null : add.get("props").toString());
				return v;
			} else if (ec instanceof DDDataWindow) {
				DDDataWindow dw = (DDDataWindow) ec;
				DataWin v = new DataWin();
				v.setAllowNullValue(dw.isCanEmpty());
				v.setRealColName(dw.getCodeColName());
				v.setDisColName(dw.getDispColName());
				v.setDataSetName(dw.getDsName());
				v.setGetNumExp(dw.getDsFilter());
				v.setAllowEdit(dw.isEditable());
				v.setRelationCells(dw.getFilterCellName());
				v.setRelationExp(dw.getFilterExp());
				v.setAllowNewValue(dw.isInputNewValue());
				v.setAllowMulChoose(dw.isMultiSelect());
				v.setSortExpArray(strings(dw.getSortExpList()));
				v.setSortDescArray(sortDescs(dw.getSortDescList()));
				v.setControlEnhance(dw.isUseRQ());
				v.setPageIndex(String.valueOf(dw.getPerPageRowCount()));
				v.setMaxPageCount(String.valueOf(dw.getMaxPageCount()));
				v.setExtendsJson(dw.getAdditionalEditProps());
				return v;
			} else if (ec instanceof CheckBox) {
				CheckBox cb = (CheckBox) ec;
				DDCheckBox v = new DDCheckBox();
				v.setTitleValue(cb.getLabel());
				v.setOffValue(cb.getOffValue());
				v.setOnValue(cb.getOnValue());
				v.setAlignValue(cb.getLabelLocation());
				return v;
			} else if (ec instanceof RadioBox) {
				RadioBox rb = (RadioBox) ec;
				SingleSelection v = new SingleSelection();
				v.setColCount(rb.getColumns());
				String[] codes = new String[rb.getItems().size()];
				String[] disps = new String[codes.length];
				for (int i = 0; i < codes.length; i++) {
					codes[i] = rb.getItems().get(i)[0];
					disps[i] = rb.getItems().get(i)[1];
				}
				v.setCodeValueArray(codes);
				v.setDisValueArray(disps);
				return v;
			} else if (ec instanceof com.ixbeto.report4.usermodel.input.DDCalendar) {
				com.ixbeto.report4.usermodel.input.DDCalendar dc = (com.ixbeto.report4.usermodel.input.DDCalendar) ec;
				DDCalendar v = new DDCalendar();
				v.setCalendarType(dc.getType());
				v.setEmptyAsNow(dc.isEmptyAsNow());
				v.setExtendsJson(dc.getAdditionalEditProps());
				return v;
			} else if (ec instanceof UploadFile) {
				UploadFile uf = (UploadFile) ec;
				DDUpLoadFile v = new DDUpLoadFile();
				v.setColumnNameValue(uf.getFileNameCol());
				v.setPerValue(String.valueOf(uf.getRight()));
				v.setExtNameArray(strings(uf.getExtNames()));
				return v;
			} else if (ec instanceof com.ixbeto.report4.usermodel.input.DDTree) {
				// The tree's relation cells come from the cell expression map, not from the tree
				// object.
				return tree((com.ixbeto.report4.usermodel.input.DDTree) ec, exp(exp, 113));
			} else if (ec instanceof CustomEditStyle) {
				DDCustom v = new DDCustom();
				v.setHideJS(((CustomEditStyle) ec).getJsFunctionHide());
				v.setShowJS(((CustomEditStyle) ec).getJsFunctionShow());
				return v;
			} else if (ec instanceof ExtendEditStyle) {
				DDExtendEditStyle v = new DDExtendEditStyle();
				v.setEditProps(((ExtendEditStyle) ec).getEditProps());
				return v;
			}
		} catch (Exception e) {
			// Any failure while converting is printed, and null is returned, the same result as an
			// unrecognized edit style.
			e.printStackTrace();
		}
		return null;
	}

	private static DDTree tree(com.ixbeto.report4.usermodel.input.DDTree t, String relationCells) throws Exception {
		DDTree v = new DDTree();
		v.setTreeHeight(t.getHeight());
		v.setTreeWidth(t.getWidth());
		v.setLoopLastNode(t.isLoopLastNode());
		v.setMultiSelect(t.isMultiSelect());
		v.setOnlySelectLeaf(t.isOnlySelectLeaf());
		v.setRootValue(t.getRootTitle());
		v.setAutomaticMatch(t.getAutoMatch());
		v.setFilterMatch(t.getFilterMatch());
		v.setAsynchronousLoading(t.getAsyncLoad());
		v.setRelationCells(relationCells);
		// Extra tree options live in the tree's JSON properties. Missing flags default to false
		// and a missing loadCount to "".
		JSONObject add = new JSONObject(t.getAdditionalEditProps());
		v.setChildSelectWhenMultiSelect(add.optBoolean("childSelect"));
		v.setCanSearch(add.optBoolean("canSearch"));
		v.setSearchLeafOnly(add.optBoolean("searchLeafOnly"));
		v.setLoadPart(add.optBoolean("loadPart"));
		v.setLoadCount(add.optString("loadCount"));
		JSONArray nodesProp = add.optJSONArray("nodesAdditionalProp");
		List nodes = t.getNodes();
		DDTreeNode[] treeNodes = new DDTreeNode[nodes.size()];
		for (int i = 0; i < treeNodes.length; i++) {
			com.ixbeto.report4.usermodel.input.DDTreeNode n = (com.ixbeto.report4.usermodel.input.DDTreeNode) nodes.get(i);
			DDTreeNode tn = new DDTreeNode();
			tn.setRealCol(n.getCodeColName());
			tn.setDisCol(n.getDispColName());
			tn.setDataSetName(n.getDsName());
			tn.setFilterExp(n.getWhere());
			if (n.getSortExpList() != null) {
				// Sort expressions and sort flags are each joined with "-_-" into a single string.
				tn.setExpValueArray(String.join("-_-", strings(n.getSortExpList())));
			}
			if (n.getSortDescList() != null) {
				tn.setSortValueArray(String.join("-_-", sortDescs(n.getSortDescList())));
			}
			// Extra node settings are matched to nodes by index. A node with no matching entry
			// leaves its parent column and filters unset.
			JSONObject np = nodesProp == null ? null : nodesProp.optJSONObject(i);
			if (np != null) {
				tn.setParentCol(np.optString("parentCol"));
				tn.setIsFilterSourceSelected(np.optString("isFilterSourceSelected"));
				tn.setDataSource(np.optString("dataSource"));
				JSONArray fs = np.optJSONArray("dynamicFilters");
				List<String> filters = new ArrayList<String>();
				for (int k = 0; fs != null && k < fs.length(); k++) {
					// Each dynamic filter becomes "index-_-source-_-expression". The first filter
					// with source ds1 and expression a>1 gives "0-_-ds1-_-a>1".
					filters.add(k + "-_-" + fs.getJSONObject(k).optString("filterSource") + "-_-"
							+ fs.getJSONObject(k).optString("filterExp"));
				}
				tn.setFilterSource(filters);
			}
			treeNodes[i] = tn;
		}
		v.setTreeNodeArray(treeNodes);
		return v;
	}

	/**
	 * 统计图单元格的设计器图形属性：自定义（HTML）图、FLASH图、自定义FLASH图、GIS地图取报表中的图形属性，
	 * 其余为DM统计图
	 */
	private static DMGraphProp graph(INormalCell cell, Map cp, String cellName, CellXML v) {
		DMGraphProp dmgp = new DMGraphProp();
		dmgp.setCellName(cellName);
		dmgp.setParamValues(new ArrayList());
		GraphProperty gp = cell.getGraphProperty();
		DMGraphProperty dmg = cell.getDMGraphProperty();
		try {
			// A report graph property takes precedence, and the DM graph property is read only
			// when there is none.
			if (gp != null) {
				dmgp.setImageType(String.valueOf(gp.getImageFormat()));
				String cls = str(gp.getCustomClass());
				// The limit -1 keeps empty fields, so the indexes stay stable. For a custom
				// parameter "a;b;Bar;d;e;Pie@x,y", the graph type is "Bar", or "Pie" for a
				// FlashChart class.
				String[] param = str(gp.getCustomParam()).split(";", -1);
				JSONObject data = new JSONObject();
				if (cls.endsWith("CommonCustomGraphHtml")) {
					// An HTML graph keeps its chartType, data and config JSON in the custom map. A
					// missing chartType or config throws, which the catch below prints, and the
					// fallback "{}" is used.
					JSONObject graphJson = new JSONObject((String) cell.getCustomPropertiesMap().get((byte) 107));
					dmgp.setGraphType(graphJson.getString("chartType"));
					dmgp.setJsonStr(graphJson.optString("data"));
					JSONObject config = new JSONObject(graphJson.getString("config"));
					for (Iterator it = config.keys(); it.hasNext();) {
						String name = (String) it.next();
						dmgp.getParamValues().add(property(name, config.get(name).toString()));
					}
					if (v.getValueExp().startsWith("graph(")) {
						// A value expression of "graph(x)" becomes "dmgraph(x)".
						v.setValueExp("dm" + v.getValueExp());
					}
					// The early return skips the category step, since the data of an HTML graph
					// comes entirely from its stored JSON.
					return dmgp;
				} else if (cls.endsWith("GISMapChart")) {
					// 报表中不存GIS地图的图表类型名，含"GIS"的类型名使再次保存时仍按GIS地图处理
					dmgp.setGraphType("GIS");
				} else {
					dmgp.setGraphType(param.length > 2 ? param[2] : "");
					if (cls.endsWith("FlashChart")) {
						dmgp.setGraphType(param.length > 5 ? param[5].split("@")[0] : "");
						int at = str(gp.getCustomParam()).indexOf('@');
						// Everything after the first "@" in the whole parameter string goes into
						// the expression. For "a;b;c;d;e;Pie@x,y" the expression becomes
						// "graph(x,y)", and with no "@" it becomes "graph()".
						v.setValueExp("graph(" + (at < 0 ? "" : gp.getCustomParam().substring(at + 1)) + ")");
					}
					// Settings are looked up under the cell name. Cell B3 reads the property
					// graphconfig_B3.
					readGraphConfig(dmgp, data, cp.get("graphconfig_" + cellName));
				}
				// Categories are added only when the graph does not ignore null values.
				if (!gp.isIgnoreNull() && gp.getCategories() != null) {
					data.put("categories", categories(gp.getCategories(), null));
				}
				dmgp.setJsonStr(data.toString());
			} else if (dmg != null) {
				dmgp.setGraphType(dmg.getChartName());
				dmgp.setImageType(String.valueOf(dmg.getImageType()));
				DMGraphCategory[] cats = dmg.getDMGraphCategories();
				// Two category sets, the second named category1, produce two JSON objects joined
				// by "-_-". The first uses the colset series and the second the lineset series.
				if (cats != null && cats.length == 2 && "category1".equals(cats[1].getArgName())) {
					dmgp.setJsonStr(new JSONObject().put("categories", categories(cats[0].getCategoryDefines(), "colset"))
							+ "-_-" + new JSONObject().put("categories", categories(cats[1].getCategoryDefines(), "lineset")));
				} else {
					JSONObject data = new JSONObject();
					// With no categories at all, an empty array is written. Otherwise only the
					// first set is used, with its set series.
					data.put("categories", categories(cats == null || cats.length == 0 ? new CategoryDefine[0]
							: cats[0].getCategoryDefines(), "set"));
					dmgp.setJsonStr(data.toString());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any path that set no JSON, including an exception, ends with "{}", so the designer
		// always receives valid JSON.
		if (dmgp.getJsonStr() == null) {
			dmgp.setJsonStr("{}");
		}
		return dmgp;
	}

	/** FLASH图的属性以Base64的XML（graph元素的属性）存在报表自定义属性graphconfig_单元格名中 */
	private static void readGraphConfig(DMGraphProp dmgp, JSONObject data, Object config) throws Exception {
		if (config == null) {
			return;
		}
		Element root = newBuilder().build(new StringReader(Base64Util.Base64Decode(config.toString()))).getRootElement();
		for (Iterator it = root.getAttributes().iterator(); it.hasNext();) {
			Attribute a = (Attribute) it.next();
			// extProp also appears in EXPORT_PARAMS, but it is checked first here. Its Base64 JSON
			// array therefore goes into the graph data rather than being dropped.
			if ("extProp".equals(a.getName())) {
				data.put("extProp", new JSONArray(Base64Util.Base64Decode(a.getValue())));
			} else if (!isExportParam(a.getName())) {
				// Every other attribute that is not an export setting becomes a name and value
				// pair in the graph's parameter list.
				dmgp.getParamValues().add(property(a.getName(), a.getValue()));
			}
		}
	}

	private static boolean isExportParam(String name) {
		for (String p : EXPORT_PARAMS) {
			if (p.equals(name)) {
				return true;
			}
		}
		return false;
	}

	private static JSONArray categories(Object[] cats, String setType) throws Exception {
		JSONArray rlt = new JSONArray();
		for (int i = 0; i < cats.length; i++) {
			// Null entries are skipped, so the array can be shorter than the input.
			if (cats[i] == null) {
				continue;
			}
			JSONObject category = new JSONObject();
			GraphSery[] series;
			if (cats[i] instanceof GraphCategory) {
				category.put("categoryExp", ((GraphCategory) cats[i]).getCategory());
				series = ((GraphCategory) cats[i]).getSeries();
			} else {
				category.put("categoryExp", ((CategoryDefine) cats[i]).getCategory());
				Map sd = ((CategoryDefine) cats[i]).getSeryDefine();
				// A category from the DM graph definition keeps its series in a map keyed by set
				// type, such as set, colset or lineset. A missing key gives an empty series array.
				series = sd == null ? null : (GraphSery[]) sd.get(setType);
			}
			JSONArray sery = new JSONArray();
			for (int j = 0; series != null && j < series.length; j++) {
				sery.put(new JSONObject().put("name", series[j].getName()).put("exp", series[j].getExp())
						.put("tip", series[j].getTipsExp()));
			}
			category.put("sery", sery);
			rlt.put(category);
		}
		return rlt;
	}

	private static PropertyVO property(String name, String value) {
		PropertyVO p = new PropertyVO();
		p.setName(name);
		p.setValue(value);
		return p;
	}

	/** 单元格名，如第3行第2列为B3 */
	private static String cellName(int row, int col) {
		String name = "";
		// Columns are counted in base 26 with no zero digit. For column 28, (28 - 1) % 26 = 1
		// gives "B", then (28 - 1) / 26 = 1 gives "A", so the name is "AB". Row 5 then yields
		// "AB5".
		for (int c = col; c > 0; c = (c - 1) / 26) {
			name = (char) ('A' + (c - 1) % 26) + name;
		}
		return name + row;
	}

	private static String[] strings(List list) {
		// A null list gives an empty array. Elements are converted with String.valueOf, so a null
		// element becomes "null".
		String[] rlt = new String[list == null ? 0 : list.size()];
		for (int i = 0; i < rlt.length; i++) {
			rlt[i] = String.valueOf(list.get(i));
		}
		return rlt;
	}

	/** 排序标志：true写为"允许"，SaveReport读回时只认"允许" */
	private static String[] sortDescs(List list) {
		String[] rlt = new String[list == null ? 0 : list.size()];
		for (int i = 0; i < rlt.length; i++) {
			// Anything other than Boolean.TRUE, including null or the text "true", becomes 不允许.
			rlt[i] = Boolean.TRUE.equals(list.get(i)) ? "允许" : "不允许";
		}
		return rlt;
	}

	private static String exp(IByteMap map, int key) {
		// A null map or a missing key gives "", so callers can use length and startsWith without
		// null checks.
		Object o = map == null ? null : map.get((byte) key);
		return o == null ? "" : o.toString();
	}

	/** 去掉SaveReport加在名称两边的引号 */
	private static String unquote(String s, char q) {
		// Quotes are removed only when both ends carry the given quote character. "'abc'" becomes
		// "abc", while "'abc" and a lone "'" are returned unchanged.
		if (s.length() >= 2 && s.charAt(0) == q && s.charAt(s.length() - 1) == q) {
			return s.substring(1, s.length() - 1);
		}
		return s;
	}

	private static String str(Object o) {
		return o == null ? "" : o.toString();
	}
}
