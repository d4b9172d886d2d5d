package com.ixrotor.flexdesigner;
import com.ixbeto.mis2.util.ReadConfInfo;
import com.ixbeto.report4.model.ReportDefine2;
import com.ixbeto.report4.usermodel.ByteMap;
import com.ixbeto.report4.usermodel.CustomDataSetConfig;
import com.ixbeto.report4.usermodel.IByteMap;
import com.ixbeto.report4.usermodel.INormalCell;
import com.ixbeto.report4.usermodel.graph.GraphCategory;
import com.ixbeto.report4.usermodel.graph.GraphProperty;
import com.ixbeto.report4.usermodel.graph.GraphSery;
import com.ixrotor.common.util.Base64Util;
import com.ixrotor.flexdesigner.vo.CellXML;
import com.ixrotor.flexdesigner.vo.DMGraphProp;
import com.ixrotor.flexdesigner.vo.DataSetConfig;
import com.ixrotor.flexdesigner.vo.PropertyVO;
import com.ixrotor.utils.NGRPathUtils;

import flex.messaging.FlexContext;
import java.io.StringReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.InputSource;

/**
 * 接收、保存报表的方法
 * 
 */
public class SaveReport {

	private final static String FLASH_CHART_CLASS = "com.ixbeto.report5.flash.FlashChart";

	private static final String GIS_MAP_CHART_CLASS = "com.ixrotor.custom.graph.GISMapChart";

	// 图表属性字段名称
	private static String[] CHART_FIELD_NAMES = { "categoryExpStr",
			"targetPictureStr" };

	// 单元格自定义属性中存放图表JSON字符串的key
	private static final byte CUSTOM_GRAPH_JSON_KEY = 107;

	/**
	 * 根据Xml创建DataSetConfig对象
	 * 
	 * @param rd2
	 * @param dsc
	 * @return
	 */
	private com.ixbeto.report4.usermodel.DataSetConfig createDataSetConfig(
			ReportDefine2 rd2, DataSetConfig dsc) {

		// This turns the designer's XML into a custom data set whose factory class comes from the
		// root's customDataSetClass attribute.
		String datasetName = dsc.getName();
		String dataSourceName = dsc.getDataSourceName();
		// 解析参数、目标集的信息
		String params = "";
		String macros = "";
		String targetFields = "";
		String xmlStr = dsc.getXmlInfo();
		StringReader sr = new StringReader(xmlStr);
		InputSource is = new InputSource(sr);
		Document doc = new Document();
		try {
			SAXBuilder builder = new SAXBuilder();
			// 禁止加载外部实体
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			doc = builder.build(is);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If the build above fails, doc stays the empty Document created earlier.
		Element root = doc.getRootElement();
		// 解析各个参数
		if (root.getChild("parameters") != null) {
			Element paramsElt = root.getChild("parameters");
			List paramsList = paramsElt.getChildren("parameter");
			for (int f = 0; f < paramsList.size(); f++) {
				Element param = (Element) paramsList.get(f);
				String paramName = param.getText();
				String newParamName = paramName;
				// Only a leading "@" is removed. For example, "@p1" with defaultValue "10" yields
				// "p1=10". A missing defaultValue is written as "p1=null".
				if (paramName.indexOf("@") == 0) {
					newParamName = paramName.substring(1, paramName.length());
				}
				params += newParamName + "=" + param.getAttributeValue("defaultValue");
				// The separator goes only between entries, so an empty or missing list leaves the
				// string "".
				if (f != paramsList.size() - 1) {
					params += ";";
				}
			}
		}
		// 解析宏的数据
		if (root.getChild("macros") != null) {
			Element macrosElt = root.getChild("macros");
			List macrosList = macrosElt.getChildren("macro");
			for (int f = 0; f < macrosList.size(); f++) {
				Element macro = (Element) macrosList.get(f);
				String macroName = macro.getText();
				String newmacroName = macroName;
				if (macroName.indexOf("@") == 0) {
					newmacroName = macroName.substring(1, macroName.length());
				}
				macros += newmacroName + "=" +macro.getAttributeValue("defaultValue"); 
				if (f != macrosList.size() - 1) {
					macros += ";";
				}
			}
		}
		// 解析目标集的字段信息
		if (root.getChild("structures") != null) {
			Element structElt = root.getChild("structures");
			List fieldList = structElt.getChildren("fieldStructure");
			for (int f = 0; f < fieldList.size(); f++) {
				Element field = (Element) fieldList.get(f);
				// Field names are comma-joined, for example "id,name,amount", and passed as the
				// single custom argument "targetFields".
				targetFields += field.getAttributeValue("field");
				if (f != fieldList.size() - 1) {
					targetFields += ",";
				}
			}
		}
		// 构造CustomDataSetConfig
		CustomDataSetConfig cdsc = new CustomDataSetConfig(); // 构建数据集对象
		cdsc.setFactoryClass(root.getAttributeValue("customDataSetClass"));
		// 构造自定义数据集对象中的自定义参数：参数的名字和值
		String[] argNames = { "targetFields" };
		String[] argValues = { targetFields };
		cdsc.setArgNames(argNames);
		cdsc.setArgValues(argValues);
		// 数据集对象名称
		cdsc.setName(datasetName);
		cdsc.setDataSourceName(dataSourceName);
		return cdsc;
	}

	/**
	 * 设定GIS地图图表属性
	 * @param inc
	 * @param cellXML
	 * @return
	 */
	private INormalCell setGisMapGraph(INormalCell inc, CellXML cellXML) {
		initCellXML(cellXML);
		DMGraphProp dmgp = cellXML.getDmGraphProperty();

		String jsonStr = "";
		JSONObject jsonobj = null;
		JSONArray categoryArr = null;
		if (dmgp != null) {
			try {
				jsonStr = dmgp.getJsonStr();
				jsonobj = new JSONObject(jsonStr);
				categoryArr = jsonobj.getJSONArray("categories");

			} catch (JSONException e) {
				e.printStackTrace();
			}
			GraphProperty gp = new GraphProperty();
			gp.setType((byte) -1);
			// Byte.parseByte throws NumberFormatException unless imageType is a decimal number
			// from -128 to 127.
			gp.setImageFormat(Byte.parseByte(dmgp.getImageType()));
			// Without categories the cell gets a graph property that has neither categories nor
			// the GIS class.
			if(categoryArr == null){
				inc.setGraphProperty(gp);
				return inc;
			}
			int categoryNum = categoryArr.length();
			// 设定categories【GraphCategory[]】
			gp.setCategories(buildCategories(categoryArr, categoryNum));
			// 设定自定义类
			gp.setCustomClass(GIS_MAP_CHART_CLASS);
			gp.setCustomParam(ReadConfInfo.getPropery("conf_gis_path"));
			inc.setGraphProperty(gp);
		}
		return inc;
	}
	
	/**
	 * 设计器端扩展，供导出时使用
	 * @param dmgp
	 * 
	 */
	private void addExportParams(DMGraphProp dmgp) {
		// The request comes from the Flex context, so this must run on a thread serving a Flex
		// messaging call.
		HttpServletRequest request = FlexContext.getHttpRequest();
		String[] paramsNameArray = new String[] { "exportEnabled",
				"exportAtClient","exportShowMenuItem","exportHandler","exportAction","exportCallback" };
		String [] paramsValueArray = new String[]{"1","0","0","http://localhost:"+request.getServerPort()+""+request.getContextPath()+"/DirectPrintServlet","save","fcExportCallback"};
		for (int i = 0; i < paramsNameArray.length; i++) {
			PropertyVO extVO = new PropertyVO();
			extVO.setName(paramsNameArray[i]);
			extVO.setValue(paramsValueArray[i]);
			dmgp.getParamValues().add(extVO); 
		}
	}

	/**
	 * 设定SVG图表属性
	 * 
	 * @param inc
	 * @param cellXML
	 * @param fileName
	 * @return
	 */
	private INormalCell setSvgGraph(ReportDefine2 rd2,
			INormalCell inc, CellXML cellXML, String fileName) {
		// This strips a trailing ".raq" so generated names read "sales_B3.xml", not
		// "sales.raq_B3.xml".
		if (fileName.endsWith(".raq")) {
			fileName = fileName.substring(0, fileName.length() - 4);
		}
		initCellXML(cellXML);
		DMGraphProp dmgp = cellXML.getDmGraphProperty();

		// 1.解析Json返回对象
		String jsonStr = "";
		JSONObject jsonobj = null;
		JSONArray categoryArr = null;
		JSONArray extPropArray = null;
		String showPattern = "flash";
		if (dmgp != null) {
			try {
				jsonStr = dmgp.getJsonStr();
				jsonobj = new JSONObject(jsonStr);
				if(jsonobj.has("categories")){
					categoryArr = jsonobj.getJSONArray("categories");
				}
				if(jsonobj.has("extProp")){
					extPropArray = jsonobj.getJSONArray("extProp");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// 2.如果有扩展属性需要保存到报表文件中
			if (extPropArray != null) {
				for(int i=0;i<extPropArray.length();i++){
					try {
						JSONObject extObj = extPropArray.getJSONObject(i);
						// The default "flash" is replaced by the Base64-decoded value of each
						// "showPattern" entry, so the last such entry wins. A bad entry is skipped
						// and the loop continues.
						if (extObj.getString("name").equals("showPattern")) {
							showPattern = Base64Util.Base64Decode(extObj.getString("value"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				PropertyVO extVO = new PropertyVO();
				extVO.setName("extProp");
				extVO.setValue(Base64Util.Base64Encode(extPropArray
						.toString()));
				dmgp.getParamValues().add(extVO);
			}
			
			// Export entries are appended after extProp, and both are in paramValues before
			// fillCustomProperties receives dmgp.
			addExportParams(dmgp);
			//保存map属性
			Map customMap = rd2.getCustomProperties();
			if(customMap == null){
				customMap=new HashMap<String, String>();
			}
			fillCustomProperties(customMap, dmgp, fileName);
			rd2.setCustomProperties(customMap);
			
			// 2.取得聚合属性
			GraphProperty gp = new GraphProperty();
			gp.setType((byte) -1);
			gp.setImageFormat(Byte.parseByte(dmgp.getImageType()));
			// 设定自定义类
			gp.setCustomClass("com.ixbeto.report5.svg.SvgChart");
			String param = buildSvgChartParam(fileName,dmgp.getCellName(),dmgp.getGraphType(),showPattern);
			gp.setCustomParam(param);
			// 处理图表动态分组的情况
			if(categoryArr == null){
				gp.setIgnoreNull(true);
				gp.setCategories(createDefaultCategories());
				inc.setGraphProperty(gp);
			}
		}
		return inc;
	}

	/**
	 * 设定Html图表属性
	 * 
	 * @param inc
	 * @param cellXML
	 * @return
	 */
	private INormalCell setHtmlGraph(INormalCell inc, CellXML cellXML) {
		// 0.取得图表类型
		String graphType = cellXML.getDmGraphProperty().getGraphType();
		initCellXML(cellXML);
		DMGraphProp dmgp = cellXML.getDmGraphProperty();

		String dataJsonStr = "";
		JSONObject jsonobj = null;
		JSONArray categoryArr = null;
		if (dmgp != null) {
			try {
				dataJsonStr = dmgp.getJsonStr();
				// An empty or null JSON string leaves categoryArr null, which leads to the default
				// single category.
				if (dataJsonStr != null && !"".equals(dataJsonStr)) {
					jsonobj = new JSONObject(dataJsonStr);
					categoryArr = jsonobj.getJSONArray("categories");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			GraphProperty gp = new GraphProperty();
			// 设定categories【GraphCategory[]】
			if (categoryArr != null) {
				int categoryNum = categoryArr.length();
				gp.setCategories(buildCategories(categoryArr, categoryNum));
			} else {
				gp.setIgnoreNull(true);
				gp.setCategories(createDefaultCategories());
			}
			gp.setType((byte) -1);
			gp.setImageFormat(Byte.parseByte(dmgp.getImageType()));

			// 3.1.填充图表属性值（图表样式JSON格式数据）入参
			StringBuffer param = new StringBuffer();
			List valueList = dmgp.getParamValues();
			param.append("{");
			for (int i = 0; i < valueList.size(); i++) {
				PropertyVO pvo = new PropertyVO();
				pvo = (PropertyVO) valueList.get(i);
				String name = pvo.getName();
				String value = pvo.getValue();
				// Values are copied in raw, so each must already be a JSON literal. An empty value
				// becomes "", and a value starting with "=" is quoted. For example, title "=A1"
				// gives "title":"=A1", while size "5" gives "size":5.
				param.append("\"" + name + "\":");
				if ("".equals(value)) {
					value = "\"\"";
				}
				if (value.startsWith("=")) {
					value = "\"" + value + "\"";
				}
				param.append(value);
				if (i != valueList.size() - 1) {
					param.append(",");
				}
			}
			param.append("}");

			// 3.2.设定自定义类
			gp.setCustomClass("com.fendavik.view.graph.CommonCustomGraphHtml");
			// This is a seven-field ";"-separated string whose second field is empty, so each
			// later field keeps its position:
			// class;;graphType;jsFileName;jsClassName;instanceClass;cssFileName.
			gp.setCustomParam(DesignerUtils
					.getCustomProperty(graphType, "class")
					+ ";"
					+ ";"
					+ graphType
					+ ";"
					+ DesignerUtils.getCustomProperty(graphType, "jsFileName")
					+ ";"
					+ DesignerUtils.getCustomProperty(graphType, "jsClassName")
					+ ";"
					+ DesignerUtils.getCustomProperty(graphType,
							"instanceClass")
					+ ";"
					+ DesignerUtils.getCustomProperty(graphType, "cssFileName"));
			inc.setGraphProperty(gp);
			// 4.填充数据组装JSON格式数据入参
			JSONObject graphJsonObj = new JSONObject();
			try {
				graphJsonObj.put("chartType", graphType);
				graphJsonObj.put("config", param);
				graphJsonObj.put("data", dataJsonStr);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 5.将JSONobject放入自定义属性中
			IByteMap customPropExp = inc.getCustomPropertiesMap();
			if (customPropExp == null) {
				customPropExp = new ByteMap();
			}
			// 使用107作为key存放JSON字符串
			customPropExp.add((byte) 107, graphJsonObj.toString());
			inc.setCustomPropertiesMap(customPropExp);
		}

		return inc;
	}

	/**
	 * 设定FLASH图表属性
	 * 
	 * @param inc
	 * @param cellXML
	 * @param fileName
	 * @return
	 */
	private INormalCell setFlashGraph(ReportDefine2 rd2,
			INormalCell inc, CellXML cellXML, String fileName) {
		if (fileName.endsWith(".raq")) {
			fileName = fileName.substring(0, fileName.length() - 4);
		}
		initCellXML(cellXML);
		DMGraphProp dmgp = cellXML.getDmGraphProperty();

		// 1.解析Json返回对象
		String jsonStr = "";
		JSONObject jsonobj = null;
		JSONArray categoryArr = null;
		JSONArray extPropArray = null;
		if (dmgp != null) {
			try {
				jsonStr = dmgp.getJsonStr();
				jsonobj = new JSONObject(jsonStr);
				if(jsonobj.has("categories")){
					categoryArr = jsonobj.getJSONArray("categories");
				}
				if(jsonobj.has("extProp")){
					extPropArray = jsonobj.getJSONArray("extProp");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// 2.如果有扩展属性需要保存到报表文件中
			if (extPropArray != null) {
				PropertyVO extVO = new PropertyVO();
				extVO.setName("extProp");
				extVO.setValue(Base64Util.Base64Encode(extPropArray
						.toString()));
				dmgp.getParamValues().add(extVO);
			}
			addExportParams(dmgp);
			//保存map属性
			Map customMap = rd2.getCustomProperties();
			if(customMap == null){
				customMap=new HashMap<String, String>();
			}
			fillCustomProperties(customMap, dmgp, fileName);
			rd2.setCustomProperties(customMap);
			
			// 2.取得聚合属性
			GraphProperty gp = new GraphProperty();
			gp.setType((byte) -1);
			gp.setImageFormat(Byte.parseByte(dmgp.getImageType()));
			// 设定自定义类
			gp.setCustomClass(FLASH_CHART_CLASS);
			String valueExp = cellXML.getValueExp();
			// valueExp must hold a "(" before a ")". For "chart()" the two indexes are adjacent
			// and the parameter has no suffix. For "chart(a,b)" the text "a,b" is appended after
			// "@".
			int index1 = valueExp.indexOf("(");
			int index2 = valueExp.indexOf(")");

			if ((index1 + 1) == index2) {// 表达式括号内没有参数
				gp.setCustomParam(buildFlashChartParam(fileName,
						dmgp.getCellName(), dmgp.getGraphType()));
			} else {// 括号内的参数以"@"追加到入参之后
				String param = valueExp.substring(index1 + 1, index2);
				String cpresult = buildFlashChartParam(fileName,
						dmgp.getCellName(), dmgp.getGraphType());
				cpresult = cpresult + "@" + param;
				gp.setCustomParam(cpresult);
			}
			// 处理Flash图表动态分组的情况
			if(categoryArr == null){
				gp.setIgnoreNull(true);
				gp.setCategories(createDefaultCategories());
				inc.setGraphProperty(gp);
			}
			else{
				// 设定categories【GraphCategory[]】
				int categoryNum = categoryArr.length();
				gp.setCategories(buildCategories(categoryArr, categoryNum));
				inc.setGraphProperty(gp);				
			}
		}
		return inc;
	}

	/**
	 * 构造单元格图表的xml文件名：报表名_单元格编码.xml
	 * 
	 * @param fileName
	 * @param cellName
	 * @return
	 */
	private String buildCellXmlName(String fileName, String cellName) {
		// For example, "sales" and "B3" give "sales_B3.xml", which is the same name the chart
		// param builders embed after the raq path.
		return new StringBuffer().append(fileName).append("_").append(cellName)
				.append(".xml").toString();
	}

	/**
	 * 构造并返回自定义图表类SvgChart的入参
	 * 
	 * @param fileName
	 *            [报表文件名]
	 * @param cellName
	 *            [单元格编码]
	 * @param graphType
	 *            [图表类型]
	 * @param showPattern
	 *            [展现方式]
	 * 
	 * @return
	 */
	private String buildSvgChartParam(String fileName, String cellName,
			String graphType,String showPattern) {
		// 判断当前图形是否为自定义FLASH地图
		String type = "";
		// Both branches set type "1". The result is "1;<raq
		// path>sales_B3.xml;<graphType>;<showPattern>".
		if ("自定义FLASH地图".equals(graphType)){
			type = "1";
		}else{
			type =  "1";
		}
		return new StringBuffer(type).append(";")
				.append(NGRPathUtils.getComplexReportRaqFilePath() + fileName).append("_").append(cellName).append(".xml")
				.append(";")
				//图表类型
				.append(graphType)
				.append(";")
				.append(showPattern).toString();
	}
	
	/**
	 * 构造并返回自定义图表类FlashChart的入参
	 * 
	 * @param fileName
	 *            [报表文件名]
	 * @param cellName
	 *            [单元格编码]
	 * @param graphType
	 *            [图表类型，决定入参中的类型编号]
	 * 
	 * @return
	 */
	private String buildFlashChartParam(String fileName, String cellName,
			String graphType) {
		// 根据图表类型确定类型编号
		String type = "";
		// These are the chart type codes. Types not listed get "3". An example result is "2;<raq
		// path>sales_B3.xml;1;1;0;二维Flash折线图".
		if ("三维FLASH饼图".equals(graphType) || "二维FLASH饼图".equals(graphType)
				|| "三维FLASH柱形图".equals(graphType)|| "二维FLASH柱形图".equals(graphType)
				|| "二维Flash区域图".equals(graphType)|| "二维Flash条形图".equals(graphType)
				|| "二维FLASH环形图".equals(graphType)|| "三维FLASH环形图".equals(graphType)){
			type = "1";
		}else if("二维FLASH堆积柱形图".equals(graphType)|| "三维FLASH堆积柱形图".equals(graphType)
				|| "二维FLASH簇状柱形图".equals(graphType)|| "三维FLASH簇状柱形图".equals(graphType)
				|| "二维Flash堆积条形图".equals(graphType)|| "三维Flash堆积条形图".equals(graphType)
				|| "二维Flash簇状条形图".equals(graphType)|| "三维Flash簇状条形图".equals(graphType)
				|| "二维Flash折线图".equals(graphType) || "二维FLASH滚动多线图".equals(graphType)
				|| "二维FLASH格子图".equals(graphType) || "二维FLASH滚动列柱图".equals(graphType)){
			type = "2";
		} else if("二维Flash散点图".equals(graphType)){
			type = "4";
		}else if("二维FLASH多系列堆积柱图".equals(graphType) || "二维FLASH多系列双Y轴堆积柱线柱图".equals(graphType)){
			type = "5";
		}else if("二维FLASH仪表盘图".equals(graphType)){
			type = "6";
		}else if("FLASH气泡图".equals(graphType)){
			type = "7";
		}else{
			type = "3";
		}
		return new StringBuffer(type).append(";")
				.append(NGRPathUtils.getComplexReportRaqFilePath() + fileName).append("_").append(cellName).append(".xml")
				.append(";1;1;0;")
				.append(graphType).toString();
	}

	/**
	 * 创建只含一个默认分类的GraphCategory[]数组
	 * 
	 * @return
	 */
	private GraphCategory[] createDefaultCategories() {
		// This builds one category with one series whose category, name, value and tips are all
		// the constant expression "=1".
		GraphCategory[] gcArray = new GraphCategory[1];
		GraphCategory gc = new GraphCategory();
		gc.setCategory("=1");
		GraphSery[] gsArray = new GraphSery[1];
		GraphSery gs = new GraphSery();
		gs.setName("=1");
		gs.setExp("=1");
		gs.setTipsExp("=1");
		gsArray[0] = gs;
		gc.setSeries(gsArray);
		gcArray[0] = gc;
		return gcArray;
	}

	/**
	 * 创建多个分类小节点数据
	 * 
	 * @param categoryArr
	 * @param categoryNum
	 * @return
	 */
	private GraphCategory[] buildCategories(JSONArray categoryArr,
			int categoryNum) {
		// The array always has categoryNum slots. A category whose JSON fails to parse leaves its
		// slot null, and the remaining slots are still filled.
		GraphCategory[] gcArray = new GraphCategory[categoryNum];
		for (int i = 0; i < categoryNum; i++) {
			GraphCategory gc = new GraphCategory();
			JSONObject category = null;
			JSONArray seryArray = null;
			try {
				category = categoryArr.getJSONObject(i);
				// 设定category
				gc.setCategory(category.getString("categoryExp"));

				// 设定Sery
				seryArray = category.getJSONArray("sery");
				int seryNum = seryArray.length();
				gc.setSeries(buildSeries(seryArray, seryNum));

				gcArray[i] = gc;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return gcArray;

	}

}
