package com.ixrotor.flexdesigner;
import com.ixbeto.report4.model.ReportDefine2;
import com.ixbeto.report4.usermodel.Context;
import com.ixbeto.report4.usermodel.CustomDataSetConfig;
import com.ixbeto.report4.usermodel.DataSetMetaData;
import com.ixbeto.report4.usermodel.IByteMap;
import com.ixbeto.report4.usermodel.IColCell;
import com.ixbeto.report4.usermodel.INormalCell;
import com.ixbeto.report4.usermodel.Macro;
import com.ixbeto.report4.usermodel.MacroMetaData;
import com.ixbeto.report4.usermodel.ParamMetaData;
import com.ixbeto.report4.usermodel.input.Validity;
import com.ixrotor.common.util.Base64Util;
import com.ixrotor.flexdesigner.vo.CellXML;
import com.ixrotor.flexdesigner.vo.ColXML;
import com.ixrotor.flexdesigner.vo.DMGraphProp;
import com.ixrotor.flexdesigner.vo.DataSetConfig;
import com.ixrotor.flexdesigner.vo.Param;
import com.ixrotor.flexdesigner.vo.PropertyVO;
import com.ixrotor.flexdesigner.vo.ReportXML;
import com.ixrotor.ngr.data.IOManagerUtils;
import com.ixrotor.tools.RAQTo16Color;
import com.ixrotor.utils.IDataWriter;
import com.ixrotor.utils.NGRPathUtils;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 报表转xml.
 * 由ReportXML(报表信息的封装),读取报表,将信息封装入XML
 */
public class SaveReport {

	private static final String _$5 = "com.ixbeto.report5.flash.FlashChart";

	private static final String _$4 = "com.ixbeto.report5.svg.SvgChart";

	private static final String _$3 = "com.ixrotor.custom.graph.GISMapChart";

	private static String[] _$2 = new String[] { "categoryExpStr",
			"targetPictureStr" };

	private static final byte _$1 = 107;

	/**
	 * 单元格样式设置中的边框设置包括：边框颜色，边框类型，边框粗细三种属性以字符串类型返回，在此方法中解析设置给模板 颜色设置的格式为：四条边框颜色用“,”分开
	 * 类型格式为：四条边各自边框类型也用“,”分开 粗细格式为;四条边边框粗细程度用“,”分开
	 * 斜线属性包括：颜色，类型和粗细与上面的边框属性一一对应
	 * 
	 * @param row int
	 * @param col int
	 * @param cell INormalCell
	 * @param cellBorderDiagonalSetting CellXML
	 */
	private void _$1(int row, int col, INormalCell cell,
			CellXML cellBorderDiagonalSetting) {
		{
			// 处理边框颜色
			String[] color = null;
			if (cellBorderDiagonalSetting.getBorderColor() != null) {
				color = cellBorderDiagonalSetting.getBorderColor().split(",");
				// Colors are applied only when there are exactly four comma-separated values, in
				// the order top, left, bottom, right. Any other count leaves all four sides
				// unchanged.
				if (color.length == 4) {
					cell.setTBColor(RAQTo16Color.getRAQColorNum(color[0]));
					cell.setLBColor(RAQTo16Color.getRAQColorNum(color[1]));
					cell.setBBColor(RAQTo16Color.getRAQColorNum(color[2]));
					cell.setRBColor(RAQTo16Color.getRAQColorNum(color[3]));
				}
			}
			// 处理边框类型
			String[] type = null;
			if (cellBorderDiagonalSetting.getBorderType() != null) {
				type = cellBorderDiagonalSetting.getBorderType().split(",");
				int len = type.length;
				// There is no count check here. Each entry is passed with its position as a byte,
				// so the order of the entries decides which side it applies to.
				for (int i = 0; i < len; i++) {
					this._$1(type[i], cell, (byte) i);
				}
			}
			// 处理边框粗细
			String[] width = null;
			if (cellBorderDiagonalSetting.getBorderWidth() != null) {
				width = cellBorderDiagonalSetting.getBorderWidth().split(",");
				// Widths follow the same four-value rule as colors. A non-numeric entry makes
				// Float.parseFloat throw NumberFormatException.
				if (width.length == 4) {
					cell.setTBWidth(Float.parseFloat(width[0]));
					cell.setLBWidth(Float.parseFloat(width[1]));
					cell.setBBWidth(Float.parseFloat(width[2]));
					cell.setRBWidth(Float.parseFloat(width[3]));
				}
			}
			// 处理斜线颜色
			if (cellBorderDiagonalSetting.getDiagonalColor() != null) {
				cell.setDiagonalColor(RAQTo16Color.getRAQColorNum(cellBorderDiagonalSetting
						.getDiagonalColor()));
			}
			// 处理斜线类型
			if (cellBorderDiagonalSetting.getDiagonalStyle() != null) {
				cell.setDiagonalStyle(Byte.parseByte(cellBorderDiagonalSetting.getDiagonalStyle()));
			}
			// 处理斜线粗细
			if (cellBorderDiagonalSetting.getDiagonalWidth() != null) {
				cell.setDiagonalWidth(Float.parseFloat(cellBorderDiagonalSetting.getDiagonalWidth()));
			}
		}
	}

	// 用xml保存图表配置信息
	private void _$1(Map configMap, DMGraphProp dmgp, String fileName) {
		List paramList = dmgp.getParamValues();
		Element root = new Element("graph");
		Document doc = new Document(root);
		// 添加图表属性的xml配置信息
		for (int i = 0; i < paramList.size(); i++) {
			PropertyVO pvo = (PropertyVO) paramList.get(i);
			String tempValue = pvo.getValue();
			// The literal text "null" is treated the same as a missing value and is written as an
			// empty attribute.
			if (tempValue == null || "null".equals(tempValue)) {
				tempValue = "";
			}
			root.setAttribute(pvo.getName(), tempValue);
		}
		// 将xml转为string的代码
		Format format = Format.getPrettyFormat();
		format.setEncoding("GBK");
		XMLOutputter xmlout = new XMLOutputter(format);
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		try {
			xmlout.output(doc, bo);
		} catch (IOException ioe) {
		}
		String xmlString = bo.toString();
		// 用BASE64编码字符串
		xmlString = Base64Util.Base64Encode(xmlString);
		// There is one entry per cell name, so saving the same cell again replaces its earlier
		// config.
		configMap.put("graphconfig_" + dmgp.getCellName(), xmlString);

		IDataWriter idw = null;
		try {
			// The config map is already updated at this point. With no file name only the deletion
			// is skipped, and deletion errors are ignored.
			if (fileName == null || "".equals(fileName)) {
				return;
			}
			idw = IOManagerUtils.getWriter();
			String file = NGRPathUtils.getComplexReportRaqFilePath() + this._$2(fileName, dmgp.getCellName());
			if (!idw.fileExists(file)) {
				return;
			}
			idw.deleteFile(file);
		} catch (Exception e) {

		}
	}

	// 把左侧引导创建的表中的一些组件信息拼接为以"_|_"分隔的字符串
	private String _$2(Map<String, String> guideInfo) {
		StringBuffer rlt = new StringBuffer();
		// A null or empty map gives "". Otherwise the 28 values are joined in this fixed order
		// with "_|_" and no trailing separator. A missing key appears as the text "null".
		if (guideInfo != null && guideInfo.size() > 0) {
			rlt.append(guideInfo.get("customTypes") + "_|_");
			rlt.append(guideInfo.get("kmSelectedAllCheckBox") + "_|_");
			rlt.append(guideInfo.get("kmExpandComboBox") + "_|_");
			rlt.append(guideInfo.get("kmGroupCheckBox") + "_|_");
			rlt.append(guideInfo.get("kmTreeValue") + "_|_");
			rlt.append(guideInfo.get("valueYear") + "_|_");
			rlt.append(guideInfo.get("yearTextInput") + "_|_");
			rlt.append(guideInfo.get("valueMonth") + "_|_");
			rlt.append(guideInfo.get("quarter") + "_|_");
			rlt.append(guideInfo.get("listMonthText") + "_|_");
			rlt.append(guideInfo.get("ymExpandComboBox") + "_|_");
			rlt.append(guideInfo.get("orgComboBox") + "_|_");
			rlt.append(guideInfo.get("orgExpandComboBox") + "_|_");
			rlt.append(guideInfo.get("orgGroupCheckBox") + "_|_");
			rlt.append(guideInfo.get("orgSelectedAllCheckBox") + "_|_");
			rlt.append(guideInfo.get("orgVBoxValue") + "_|_");
			rlt.append(guideInfo.get("valueFollow") + "_|_");
			rlt.append(guideInfo.get("valueColumns") + "_|_");
			rlt.append(guideInfo.get("cellTextInput") + "_|_");
			rlt.append(guideInfo.get("kmTextInput") + "_|_");
			rlt.append(guideInfo.get("companyTextInput") + "_|_");
			rlt.append(guideInfo.get("careerLineTextInput") + "_|_");
			rlt.append(guideInfo.get("areaTextInput") + "_|_");
			rlt.append(guideInfo.get("subAreaTextInput") + "_|_");
			rlt.append(guideInfo.get("projectTextInput") + "_|_");
			rlt.append(guideInfo.get("serviceTypeTextInput") + "_|_");
			rlt.append(guideInfo.get("conditionValue") + "_|_");
			rlt.append(guideInfo.get("sumTypeComboBox"));
		}
		return rlt.toString();
	}

	/**
	 * @param cell INormalCell
	 * @return ArrayList
	 */
	private ArrayList<Validity> _$1(INormalCell cell, com.ixrotor.flexdesigner.vo.InputProperty inputProperty,
			String JsFunc) {
		// The list always holds exactly one rule, which is checked without delay.
		ArrayList<Validity> validList = new ArrayList<Validity>();
		Validity v = new Validity();
		v.setCheckNoDelay(true);
		v.setExp(JsFunc);

		// 提示信息
		if ("true".equals(inputProperty.getCheckIfErrorTips())) {
			v.setPrompt(inputProperty.getCheckErrorTips());
		} else {
			v.setPrompt("输入错误，请重新输入！");
		}

		validList.add(v);
		return validList;
	}

	// 生成列定义
	private void _$1(ReportXML report, int colCount, ReportDefine2 rd2) {
		// colCount must not exceed the size of report.getCols(). List index i fills report column
		// i + 1, because column cells are 1-based.
		for (int i = 0; i < colCount; i++) {
			// 取第i列的列信息
			ColXML colXML = (ColXML) report.getCols().get(i);
			// 生成列定义，类型，列宽
			IColCell colCell = rd2.getColCell((short) (i + 1));
			IByteMap colExpMap = colCell.getExpMap(true);
			colCell.setColType(Byte.parseByte(colXML.getType()));
			// An expression is stored only when it is non-empty, so an empty one leaves any
			// existing map entry as it was.
			if (colXML.getTypeExp() != null && !"".equals(colXML.getTypeExp())) {
				colExpMap.put((byte) 10, colXML.getTypeExp());
			}
			// 列可见/列宽
			colCell.setColVisible("true".equals(colXML.getColVisible()));
			if (colXML.getColVisibleExp() != null && !"".equals(colXML.getColVisibleExp())) {
				colExpMap.put((byte) 12,
						colXML.getColVisibleExp());
			}
			colCell.setColWidth(Float.parseFloat(colXML.getWidth()));
			if (colXML.getWidthExp() != null && !"".equals(colXML.getWidthExp())) {
				colExpMap.put((byte) 11,
						colXML.getWidthExp());
			}
			// 分页标记
			colCell.setBreakPage("true".equals(colXML.getColPage()));
			if (colXML.getColPageExp() != null && !"".equals(colXML.getColPageExp())) {
				colExpMap.put((byte) 13,
						colXML.getColPageExp());
			}
		}
	}

	/**
	 * 判断数据集是否存在
	 * 
	 * @param dsc DataSetConfig
	 * @return boolean
	 */
	private boolean _$1(DataSetConfig dsc, ReportDefine2 rd2) {
		String currname = dsc.getName();
		DataSetMetaData dsmd = rd2.getDataSetMetaData();
		// A report without data set metadata has no data sets, so the answer is false.
		if (dsmd == null) {
			return false;
		}
		int count = dsmd.getDataSetConfigCount();
		for (int i = 0; i < count; i++) {
			// Names are compared exactly, so the match is case-sensitive.
			if (dsmd.getDataSetConfig(i).getName().equals(currname)) {
				return true;
			}
		}
		return false;
	}

	private String _$5(ReportXML reportXML) {
		JSONObject rlt = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		List datasets = reportXML.getDatasets();
		try {
			if (datasets != null && datasets.size() > 0) {

				DataSetConfig dsc;
				Iterator iter = datasets.iterator();
				while (iter.hasNext()) {
					dsc = (DataSetConfig) iter.next();
					String roleType = dsc.getRoleType();
					JSONObject jsonObject = new JSONObject();
					// resID falls back to "". For the other fields, org.json drops a key whose
					// value is null instead of writing it.
					jsonObject.put("resID", dsc.getResID() == null ? "" : dsc.getResID());
					jsonObject.put("name", dsc.getName());
					jsonObject.put("dataSourceName", dsc.getDataSourceName());
					jsonObject.put("roleType", roleType);
					jsonObject.put("xmlInfo", dsc.getXmlInfo());
					jsonObject.put("normalSQL", dsc.getNormalSQL());
					jsonObject.put("complexSQL", dsc.getComplexSQL());
					jsonArray.put(jsonObject);
				}
			}
			// If an exception is thrown before this point, the result is "{}".
			rlt.put("dsFeature", jsonArray);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rlt.toString();
	}

	// 生成数据集
	private void _$1(ReportXML report, ReportDefine2 rd2, String fileName, Context ctx) {
		com.ixbeto.report4.usermodel.DataSetConfig ds = null;

		List datasets = report.getDatasets();
		if (datasets != null && datasets.size() > 0) {
			DataSetConfig dsc;
			DataSetMetaData dsmd = new DataSetMetaData();

			Iterator iter = datasets.iterator();
            while(iter.hasNext()) {
                dsc = (DataSetConfig)iter.next();
                // Once the first data set is added, rd2 holds dsmd, so this check also skips a
                // later entry whose name repeats an earlier one in the list. A null or empty list
                // leaves rd2 unchanged.
                if (!this._$1(dsc, rd2)) {
                    if ("sql".equals(dsc.getType())) {
                        ds = this._$1(dsc);
                        dsmd.addDataSetConfig(ds);
                        rd2.setDataSetMetaData(dsmd);
                    } else if ("complex_sql".equals(dsc.getType())) {
                        ds = this._$1(rd2, dsc);
                        dsmd.addDataSetConfig(ds);
                        rd2.setDataSetMetaData(dsmd);
                    } else if ("proc".equals(dsc.getType())) {
                        ds = this._$4(rd2, dsc);
                        dsmd.addDataSetConfig(ds);
                        rd2.setDataSetMetaData(dsmd);
                    } else if ("txt".equals(dsc.getType())) {
                        ds = this._$7(dsc, fileName);
                        dsmd.addDataSetConfig(ds);
                        rd2.setDataSetMetaData(dsmd);
                    } else if ("xml".equals(dsc.getType())) {
                        ds = this._$1(dsc, fileName);
                        dsmd.addDataSetConfig(ds);
                        rd2.setDataSetMetaData(dsmd);
                    } else if ("custom".equals(dsc.getType())) {
                        ds = this._$3(rd2, dsc);
                        dsmd.addDataSetConfig(ds);
                        rd2.setDataSetMetaData(dsmd);
                    } else if ("sap".equals(dsc.getType())) {
                        ds = this._$6(rd2, dsc);
                        dsmd.addDataSetConfig(ds);
                        rd2.setDataSetMetaData(dsmd);
                    } else if ("excel".equals(dsc.getType())) {
                        ds = this._$2(rd2, dsc);
                        dsmd.addDataSetConfig(ds);
                        rd2.setDataSetMetaData(dsmd);
                    } else if ("builtIn".equals(dsc.getType())) {
                        ds = this._$2(dsc);
                        dsmd.addDataSetConfig(ds);
                        rd2.setDataSetMetaData(dsmd);
                    } else {
                        ds = this._$5(rd2, dsc);
                        dsmd.addDataSetConfig(ds);
                        rd2.setDataSetMetaData(dsmd);
                    }
                }
            }
		}
	}

	private com.ixbeto.report4.usermodel.DataSetConfig _$6(ReportDefine2 rd2, DataSetConfig dsc) {
		CustomDataSetConfig cdsc = new CustomDataSetConfig();
		cdsc.setName(dsc.getName());
		cdsc.setDataSourceName(dsc.getDataSourceName());
		cdsc.setFactoryClass("com.fendavik.dataSet.factory.SAPDataSetFactory");
		List<Param> paramList = dsc.getParams();
		List<com.ixrotor.flexdesigner.vo.Macro> macroList = dsc.getMacros();
		ParamMetaData pmd = rd2.getParamMetaData();
		MacroMetaData mmd = rd2.getMacroMetaData();
		if (pmd == null)
			pmd = new ParamMetaData();
		int size = 0;
		if (null != paramList) {
			size += paramList.size();
		}
		if (null != macroList) {
			size += macroList.size();
		}
		// 末位留给xmlInfo
		size++;
		String argNames[] = new String[size];
		String argValues[] = new String[size];
		int index = 0;
		if (paramList != null) {
			for (Iterator pi = paramList.iterator(); pi.hasNext();) {
				Param param = (Param) pi.next();
				argNames[index] = param.getParamName();
				argValues[index++] = param.getValue();
				String name = param.getParamName();
				// A param definition is added only when no param of that name exists yet, so
				// existing definitions win. Every param still gets its own argument slot,
				// duplicates included.
				if (pmd.getParam(name) == null) {
					com.ixbeto.report4.usermodel.Param pa = new com.ixbeto.report4.usermodel.Param();
					pa.setParamName(name);
					pa.setDescription(param.getDescription());
					pa.setParamType(Byte.parseByte(param.getParamType()));
					pa.setValue(param.getValue());
					pa.setDataType(Byte.parseByte(param.getDataType()));
					pmd.addParam(pa);
				}
			}
		}
		if (macroList != null) {
			String macroName, macroValue, relation;
			for (Iterator pi = macroList.iterator(); pi.hasNext();) {
				com.ixrotor.flexdesigner.vo.Macro macro = (com.ixrotor.flexdesigner.vo.Macro) pi.next();
				macroName = macro.getMacroName();
				macroValue = macro.getValue();
				relation = macro.getRelation();
				argNames[index] = macro.getMacroName();
				// The argument value is the relation unless the relation is exactly "", in which
				// case it is the macro value. A null relation is passed through as null.
				argValues[index++] = "".equals(relation) ? macroValue : relation;
				if (mmd.getMacro(macroName) == null) {
					Macro ma = new Macro();
					ma.setMacroName(macroName);
					ma.setType(Byte.parseByte(macro.getType()));
					ma.setMacroValue(macroValue);
					mmd.addMacro(ma);
				}
			}
		}
		// Here index is always size - 1, because each param and each macro advanced it exactly
		// once.
		argNames[index] = "xmlInfo";
		argValues[index] = dsc.getXmlInfo();
		cdsc.setArgNames(argNames);
		cdsc.setArgValues(argValues);
		// pmd may have been created above, so it is set back to make newly added params part of
		// the report.
		rd2.setParamMetaData(pmd);
		return cdsc;
	}
}
