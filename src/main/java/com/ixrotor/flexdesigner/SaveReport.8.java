package com.ixrotor.flexdesigner;
import com.ixbeto.report4.usermodel.ByteMap;
import com.ixbeto.report4.usermodel.IByteMap;
import com.ixbeto.report4.usermodel.INormalCell;
import com.ixrotor.common.loadresource.SourceUtil;
import com.ixrotor.common.util.Base64Util;
import com.ixrotor.commonquery.vo.Filter;
import com.ixrotor.flexdesigner.commonquery.DesignerToCommonQuery;
import com.ixrotor.flexdesigner.vo.BarCodeVO;
import com.ixrotor.flexdesigner.vo.Param;
import com.ixrotor.flexdesigner.vo.PropertyVO;
import com.ixrotor.flexdesigner.vo.ReportXML;
import com.ixrotor.schedule.utils.PathUtils;
import com.ixrotor.utils.NGRPathUtils;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.json.JSONObject;

public class SaveReport
{
	private static final String _$4 = "com.ixbeto.report5.svg.SvgChart";
	private static final String _$3 = "com.ixrotor.custom.graph.GISMapChart";
	private static String[] _$2 = { "categoryExpStr",
			"targetPictureStr" };
	private static final byte _$1 = (byte) 0x6b;
	/**
	 * 读取图形属性定义文件
	 * @param graphType
	 * @return
	 */
	private String _$4(String graphType){
		
		// The relative config path is appended to the application's physical path.
		String filePath = PathUtils.getAppPhyPath() + _$2(graphType);
		String jsonStr = "";
		jsonStr = _$3(filePath);
		return jsonStr;
	}
	/**
	 * 读取文件内容
	 * @param filePath
	 * @return
	 */
	private String _$3(String filePath){
		File f = new File(filePath);
		StringBuffer result = new StringBuffer();
		InputStreamReader isr = null;
		try {
			// Reads as UTF-8, one char at a time. On an IOException, whatever was read so far is
			// returned, which is empty if the file cannot be opened.
			isr = new InputStreamReader(new FileInputStream(f), "UTF-8");
			int i = 0;
			while ((i = isr.read()) != -1) {
				result.append((char)i);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally{
			if (isr != null) {
				try {
					isr.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
		return result.toString();
	}
	
	private static PropertyVO _$1(String name,String value,String type){
		PropertyVO pvo = new PropertyVO();
		pvo.setName(name);
		pvo.setValue(value);
		pvo.setType(type);
		return pvo;
	}

	/**
	 * 组装PropertiesDefine_*.json文件的路径
	 * @param graphtType
	 * @return
	 */
	private static String _$2(String graphtType){
		// For "饼图" this builds /mis2/flexdesigner/designer/config/PropertiesDefine_pie.json, using
		// the platform separator.
		StringBuffer sb = new StringBuffer();
		
		String suffix = _$1(graphtType);
		sb.append(File.separator).append("mis2").append(File.separator).append("flexdesigner").append(File.separator)
			.append("designer").append(File.separator).append("config").append(File.separator)
			.append("PropertiesDefine_"+suffix+".json");
		return sb.toString();
	}
	
	/**
	 * Null or unknown chart names fall back to "col", the same as 柱图. For example, "饼图" gives
	 * "pie".
	 */
	private static String _$1(String graphtType){
		String suffix = "";
		if("柱图".equals(graphtType)){
			suffix = "col";
		}else if("堆积柱图".equals(graphtType)){
			suffix = "colPiled";
		}else if("百分比堆积柱图".equals(graphtType)){
			suffix = "colPiledPercent";
		}else if("双轴多系列柱线图".equals(graphtType)){
			suffix = "colLine";
		}else if("二维FLASH滚动列柱图".equals(graphtType)){
			suffix = "ScrollColumn2D";
		}else if("三维柱图".equals(graphtType)){
			suffix = "col3D";
		}else if("三维簇状柱图".equals(graphtType)){
			suffix = "col3Dcluster";
		}else if("三维堆积柱图".equals(graphtType)){
			suffix = "col3Dpiled";
		}else if("线图".equals(graphtType)){
			suffix = "line";
		}else if("三维线图".equals(graphtType)){
			suffix = "line3D";
		}else if("饼图".equals(graphtType)){
			suffix = "pie";
		}else if("三维饼图".equals(graphtType)){
			suffix = "pie3D";
		}else if("条形图".equals(graphtType)){
			suffix = "bar";
		}else if("堆积条形图".equals(graphtType)){
			suffix = "barPiled";
		}else if("三维条形图".equals(graphtType)){
			suffix = "bar3D";
		}else if("三维簇状条形图".equals(graphtType)){
			suffix = "bar3Dclust";
		}else if("三维堆积条形图".equals(graphtType)){
			suffix = "bar3Dpiled";
		}else if("区域图".equals(graphtType)){
			suffix = "area";
		}else if("三维区域图".equals(graphtType)){
			suffix = "area3D";
		}else if("点图".equals(graphtType)){
			suffix = "dot";
		}else if("三维FLASH饼图".equals(graphtType)){
			suffix = "pieFlash3D";
		}else if("二维FLASH饼图".equals(graphtType)){
			suffix = "pieFlash2D";
		}else if("三维FLASH柱形图".equals(graphtType)){
			suffix = "colFlash3D";
		}else if("二维FLASH堆积柱形图".equals(graphtType)){
			suffix = "stcolFlash2D";
		}else if("二维Flash区域图".equals(graphtType)){
			suffix = "areaFlash2D";
		}else if("二维FLASH双轴柱形图".equals(graphtType)){
			suffix = "collineFlash2D";
		}else if("二维Flash条形图".equals(graphtType)){
			suffix = "barFlash2D";
		}else if("二维Flash散点图".equals(graphtType)){
			suffix = "scatterFlash2D";
		}else if("二维Flash折线图".equals(graphtType)){
			suffix = "lineFlash2D";
		}else if("二维FLASH滚动多线图".equals(graphtType)){
			suffix = "lineSMFlash2D";
		}else if("三维FLASH簇状柱形图".equals(graphtType)){
			suffix = "mscolFlash3D";
		}else if("三维FLASH双轴柱形图".equals(graphtType)){
			suffix = "collineFlash3D";
		}else if("二维FLASH环形图".equals(graphtType)){
			suffix = "doughnutFlash2D";
		}else if("三维FLASH环形图".equals(graphtType)){
			suffix = "doughnutFlash3D";
		}else if("三维FLASH堆积柱形图".equals(graphtType)){
			suffix = "stcolFlash3D";
		}else if("二维FLASH簇状柱形图".equals(graphtType)){
			suffix = "mscolFlash2D";
		}else if("三维Flash堆积条形图".equals(graphtType)){
			suffix = "stbarFlash3D";
		}else if("二维Flash簇状条形图".equals(graphtType)){
			suffix = "msbarFlash2D";
		}else if("三维Flash簇状条形图".equals(graphtType)){
			suffix = "msbarFlash3D";
		}else if("三维FLASH百分比堆积柱点图".equals(graphtType)){
			suffix = "bfstzdFlash3D";
		}else if("二维FLASH多系列堆积柱图".equals(graphtType)){
			suffix = "colStackedMSeryFlash2D";
		}else if("二维FLASH单轴堆积柱线图".equals(graphtType)){
			suffix = "StackedColumnLineFlash2D";
		}else if("二维FLASH多系列双Y折线柱图".equals(graphtType)){
			suffix = "lineDYFlash2D";
		}else if("二维FLASH多系列双Y轴堆积柱线柱图".equals(graphtType)){
			suffix = "colStackedMSeryLineFlash2D";
		}else if("二维FLASH仪表盘图".equals(graphtType)){
			suffix = "angularGauge";
		}else if("二维FLASH格子图".equals(graphtType)){
			suffix = "marimekko";
		}else if("雷达图".equals(graphtType)){
			suffix = "radar";
		}else if("工字图".equals(graphtType)){
			suffix = "gongzi";
		}else if("仪表盘".equals(graphtType)){
			suffix = "dashboard";
		}else if("里程碑".equals(graphtType)){
			suffix = "mileStone";
		}else if("全距图".equals(graphtType)){
			suffix = "range";
		}else if("时间走势图".equals(graphtType)){
			suffix = "timeTrend";
		}else if("时序状态图".equals(graphtType)){
			suffix = "timeState";
		}else if("自定义FLASH地图".equals(graphtType)){
			suffix = "flashMap";
		}else if("FLASH气泡图".equals(graphtType)){
			suffix = "flashBubble";
		}else{
			suffix = "col";
		}
		
		return suffix;
	}
	
	public void saveReportInitProp(String propJson){
		JSONObject prop = null;
		try {
			prop = new JSONObject(propJson);
			String xmlpath = PathUtils.getAppPhyPath() + NGRPathUtils.getSWFPath() + "flexdesigner/designer/config/reportPropConfig.xml";
			Document doc = SourceUtil.commonLoadXml(xmlpath);
			
			org.jdom.Element root = doc.getRootElement();
			
			org.jdom.Element pe = root.getChild("properties");
			// Every key must exist both as a child of "properties" and in propJson. A missing one
			// throws inside the loop, before the file is written, so the file stays unchanged.
			String[] arr = {"dispRadio","paperStyle","unit","printderic",
					"topMar","bottomMar","leftMar","rightMar","rowNum",
					"colNum","rowHeight","colWidth","fontName","fontSize",
					"indent","align","valign","forecolor","backcolor","bold",
					"italic","underline","sizeMode"};
			int len = arr.length;
			for (int i = 0; i < len; i++) {
				pe.getChild(arr[i]).setText(prop.getString(arr[i]));
			}
			XMLOutputter output = new XMLOutputter();
			Format f = Format.getPrettyFormat();
			f.setEncoding("UTF-8");
			output.setFormat(f);
			// Overwrites the same file that was loaded, with pretty-printed UTF-8.
			FileOutputStream fo = new FileOutputStream(xmlpath);
			output.output(doc, fo);
			fo.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 保存输入属性
	 * 
	 * @param cell
	 * @param inputProperty
	 */
	private void _$1(INormalCell cell, com.ixrotor.flexdesigner.vo.InputProperty inputProperty) {
		// A cell with no custom map gets a new one. The map is set back on the cell so the entries
		// are kept in either case.
		IByteMap cellMap = cell.getCustomPropertiesMap();
		if (null == cellMap)
			cellMap = new ByteMap();
		cellMap.add((byte) -49, inputProperty.getIfOffLineReport());// 离线汇总数据
		cellMap.add((byte) -50, inputProperty.getCheckAllowDataTypes());// 允许输入哪些字符
		cellMap.add((byte) -51, inputProperty.getCheckDataTypes());// 字符个数
		cellMap.add((byte) -52, inputProperty.getCheckIgnoreNull());// 允许空值
		cellMap.add((byte) -53, inputProperty.getCheckArrows());// 输入数值比较
		cellMap.add((byte) -54, inputProperty.getCheckMax());// 最大值
		cellMap.add((byte) -55, inputProperty.getCheckMin());// 最小值
		cellMap.add((byte) -56, inputProperty.getCheckComeFrom());// 合法值来源描述
		cellMap.add((byte) -57, inputProperty.getCheckIfErrorTips());// 是否允许自定义出错提示
		cellMap.add((byte) -58, inputProperty.getCheckErrorTips());// 自定义出错提示
		cellMap.add((byte) -59, inputProperty.getSelfAllowDataType());// 输入字符范围
		cellMap.add((byte) -61, inputProperty.getAutoCountType());// 汇总类别
		cellMap.add((byte) -62, inputProperty.getAutoAction());// 输入范围
		cellMap.add((byte) -63, inputProperty.getHaveSelfCheck());// 是否自定义审核公式
		cellMap.add((byte) -64, inputProperty.getParamCheck());// 使用[A-Z]自定义参数
		cellMap.add((byte) -66, inputProperty.getEditStyleOnly());// 只读
		cellMap.add((byte) -67, inputProperty.getifOffLine());// 是否允许输入离线数据
		cellMap.add((byte) -68, inputProperty.getTypeAndValidate());// 类型及值检验
		cell.setCustomPropertiesMap(cellMap);
	}
	/**
	 * 获得条形码专有属性baseLineStationCode
	 * @param bcd
	 * @return
	 */
	private byte _$2(BarCodeVO bcd){
		// Any value other than 0, 1 or 2 maps to 3. A non-numeric value throws
		// NumberFormatException.
		if(Integer.valueOf(bcd.getBaseLineStation())==0){
			return 0;
		}else if(Integer.valueOf(bcd.getBaseLineStation())==1){
			return 1;
		}else if(Integer.valueOf(bcd.getBaseLineStation())==2){
			return 2;
		}else{
			return 3;
		}
	}
	/**
	 * 获得条形码专有属性baseLineCode
	 * @param bcd
	 * @return
	 */
	private byte _$1(BarCodeVO bcd){
		// 1 maps to 1, every other value to 2.
		if(Integer.valueOf(bcd.getBaseLineStation())==1){
			return 1;
		}else{
			return 2;
		}
	}
	/**
	 * 获得条形码专有属性typeCode
	 * @param index
	 * @param bcd
	 * @return
	 */
	private byte _$1(String index, BarCodeVO bcd){
		// Only index "1" looks at the type: 0 gives 2, 1 gives 3, any other gives -1. Every other
		// index gives 0.
		if(index.equals("1")){
			if(Integer.valueOf(bcd.getTypes())==0){
				return 2;
			}else if(Integer.valueOf(bcd.getTypes())==1){
				return 3;
			}else{
				return -1;
			}
		}else{
			return 0;
		}
	}
	
	public String createCommonQuery(ReportXML reportXML, boolean compare){
		StringBuffer sb = new StringBuffer();
		String tempResult = null;
		String errorTip = "";
		try {
			sb.append("{");
			/**1、添加宽、高到json中*/
			sb.append(DesignerToCommonQuery.buildWidthHeightJson());
			sb.append(",");
			/**2、没有通用查询配置时添加空的按钮组**/
			if(reportXML.getCommonQuery() == null || "".equals(reportXML.getCommonQuery())){
				sb.append("\"btnGroups\":[],");
			}
			sb.append("\"groups\"").append(":").append("[");
			/**3、获取参数和宏的json元素*/
			String paramAndMacroJson = _$2(reportXML);
			// When there are no parameters or macros, no element and no comma are added.
			if(!"".equals(paramAndMacroJson)){
				sb.append(paramAndMacroJson).append(",");
			}
			errorTip = _$1(reportXML, sb);
			// Strips the comma left after the last group, so "[p,g1,g2," becomes "[p,g1,g2". If
			// nothing was appended, the buffer ends with "[" and is kept as is.
			sb = _$1(sb, ",");
			sb.append("]");
			sb.append(",\"errorTip\":" + "\"" + errorTip + "\"");
			sb.append("}");
			
			tempResult = sb.toString();
			
			if(compare){
				/**4、与报表中已有的通用查询配置对比*/
				tempResult = _$1(tempResult, reportXML.getCommonQuery());
			}
			System.out.println(tempResult);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Stays null if an exception is thrown before the JSON is finished.
		return tempResult;
	}
	
	/**
	 * 去掉末尾的指定符号
	 * @param sb
	 * @param symbol
	 * @return
	 */
	private StringBuffer _$1(StringBuffer sb, String symbol){
		// Removes one trailing copy only and returns a new buffer, so callers must use the return
		// value.
		if(sb != null && sb.toString().endsWith(symbol)){
			return new StringBuffer(sb.toString().substring(0, sb.toString().length() - symbol.length()));
		}
		return sb;
	}
	
	private List<Filter> _$4(ReportXML reportXML) {
		List<Filter> tempParamList = new ArrayList<Filter>();
		List<Param> paramsList = reportXML.getParams();
		if (null != paramsList && paramsList.size() > 0) {
			Iterator<Param> iter = paramsList.iterator();
			while (iter.hasNext()) {
				Param param = iter.next();
				// Only parameters flagged for the common query whose type parses to 0 become
				// filters; the type must be a numeric byte string or parsing throws.
				if (param.isShowInCommonQuery() && 0 == Byte.parseByte(param.getParamType())) {
					Filter f = new Filter();
					String editStyle = param.getEditStyle();
					String paramValue = param.getValue();
					String desc = param.getDescription();
					String paramName = param.getParamName();
					String dataType = param.getDataType();
					if(!"".equals(editStyle)){
						editStyle =Base64Util.Base64Decode(editStyle);
						// editStyle is Base64 text of four parts joined by "-_-": editor, editor
						// argument, config and config argument. Split drops trailing empty parts,
						// so "a-_-b-_-c-_-" yields 3 parts and takes the else branch.
						String[] editStyles=editStyle.split("-_-");
						if(editStyles.length==4){
							f.setEditor(editStyles[0]);
							// An empty editor argument falls back to the parameter value.
							editStyles[1] = "".equals(editStyles[1]) ? paramValue : editStyles[1];// 编辑器参数为空时取参数值
							f.setEditorArg(editStyles[1]);
							f.setEditorConfig(editStyles[2]);
							f.setEditorConfigArg(editStyles[3]);
						}else{
							f.setEditorArg(param.getValue());
						}
					}else{
						f.setEditorArg(param.getValue());
					}
					f.setName(param.getParamName());
					// The title falls back to the parameter name when the description is null or
					// empty.
					f.setTitle(((desc == null) || ("".equals(desc)))?paramName:desc);
					f.setCondition("1");
					f.setCol(-1);
					f.setRow(-1);
					f.setLeftBrace(0);
					f.setRightBrace(0);
					// dataType must be an integer string.
					f.setDataType(Integer.parseInt(dataType));
					f.setCompare(1);
					f.setWidth(-1);
					f.setHeight(-1);
					tempParamList.add(f);
				}
			}
		}
		return tempParamList;
	}
}
