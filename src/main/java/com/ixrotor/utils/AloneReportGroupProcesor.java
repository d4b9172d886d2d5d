/*
 * Converts report groups between the designer's ReportGroupVO form and the report engine's
 * ReportGroup model, and writes and reads .rpg group files together with the sheet report files
 * they point to. saveReportGroup copies macros, params, validity rules and auto-calc entries into
 * a new ReportGroup through the build* methods. For each sheet it then derives a sub-report URL,
 * records a SubReportConfig and a ReportGroupItem, and saves the sheet's report through SaveReport
 * before writing the group file. readReportGroup reverses this: it loads each sub-report
 * definition, pairs config i with item i to rebuild each sheet, and refills the VO through the
 * fill* methods. saveRPGReport stores the group's records through resource and entity services,
 * and it also writes the static itemsReportFlag.
 */
package com.ixrotor.utils;

import com.fendavik.exception.FendavikException;
import com.fendavik.resource.entity.service.IEntityService;
import com.fendavik.resource.entity.service.ReporGrouptEntityService;
import com.fendavik.resource.service.IResourceService;
import com.fendavik.resource.service.ReportGroupResourceService;
import com.ixbeto.mis2.util.FileUtils;
import com.ixbeto.report4.model.ReportDefine;
import com.ixbeto.report4.usermodel.Context;
import com.ixbeto.report4.usermodel.Macro;
import com.ixbeto.report4.usermodel.MacroMetaData;
import com.ixbeto.report4.usermodel.Param;
import com.ixbeto.report4.usermodel.ParamMetaData;
import com.ixbeto.report4.usermodel.ReportGroup;
import com.ixbeto.report4.usermodel.ReportGroupItem;
import com.ixbeto.report4.usermodel.SubReportConfig;
import com.ixbeto.report4.usermodel.SubReportMetaData;
import com.ixbeto.report4.usermodel.input.AutoCalc;
import com.ixbeto.report4.usermodel.input.Validity;
import com.ixbeto.report4.util.ReportUtils;
import com.ixrotor.common.util.Base64Util;
import com.ixrotor.flexdesigner.DesignerUtils;
import com.ixrotor.flexdesigner.SaveReport;
import com.ixrotor.flexdesigner.vo.ReportGroupVO;
import com.ixrotor.flexdesigner.vo.ReportXML;
import com.ixrotor.flexdesigner.vo.SheetVO;
import com.ixrotor.ngr.data.IOManagerUtils;
import com.ixrotor.schedule.utils.PathUtils;
import com.ixrotor.schedule.utils.RequestUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 描述	: 单机版报表组实现类<br>
 */
public class AloneReportGroupProcesor extends AReportGroupProcesor{

	/**
	 * Static, so a value written by saveRPGReport on any instance is seen by every instance of
	 * this class; it starts as "update".
	 */
	private static String itemsReportFlag = "update";

	@Override
	public ReportGroupVO createReportGroup(String[] resArray,String userID) {
		ReportGroupVO rlt = new ReportGroupVO();
		try {
			List<ReportXML> reportXMLList = new ArrayList<ReportXML>();
			for (int i = 0; i < resArray.length; i++) {
				reportXMLList.add(getReportXMLByRes(resArray[i], userID));
			}
			rlt.setReportXMLList(reportXMLList);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rlt;
	}

	@Override
	public ReportGroupVO createReportGroup(int reportItemCount) {
		ReportGroupVO rlt = new ReportGroupVO();
		try {
			List<ReportXML> reportXMLList = new ArrayList<ReportXML>();
			for (int i = 0; i < reportItemCount; i++) {
				ReportXML reportXML = new ReportXML();
				SheetVO sheet = new SheetVO();
				sheet.setName("report" + (i + 1));
				sheet.setTitle("sheet" + (i + 1));
				sheet.setHtmlID("item" + (i + 1));
				reportXML.setSheet(sheet);
				reportXMLList.add(reportXML);
			}
			rlt.setReportXMLList(reportXMLList);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rlt;
	}
	
	/**
	 * Finds a sub-report file name that no sheet URL already contains. For "/sales.rpg" it tries
	 * sales_1.raq, then sales_2.raq, and so on. The name is placed under the raq directory, and
	 * the application's physical path is prepended when that result is not a full path. The group
	 * name must have a one-character prefix and a four-character extension, which saveReportGroup
	 * guarantees.
	 */
	private  String getSubReportPath(String reportGroupName,ReportXML[] reportXMLArray){
		String rlt = "";
		int suffix = 1;
		String fileName = reportGroupName.substring(1,reportGroupName.length() - 4);
		String subName = fileName + "_" + (suffix ++) + ".raq";
		rlt = NGRPathUtils.getFreedomOrComplexRaqArgFilePath() + subName;
		// Matching is by substring containment against every sheet URL, so each sheet in the array
		// must already have a non-null URL.
		while(hasSheetUrl(reportXMLArray,subName)){
			subName = fileName + "_" + (suffix ++) + ".raq";
			rlt = NGRPathUtils.getFreedomOrComplexRaqArgFilePath() + subName;
		}
		if(!FileUtils.isFullPath(rlt)){
			//相对路径 补全
			rlt = PathUtils.getAppPhyPath() + rlt;
		}
		return rlt;
	}
	
	/**
	 * Returns true as soon as one sheet's URL contains the name anywhere in it. A null sheet or
	 * null URL throws NullPointerException.
	 */
	private  boolean hasSheetUrl(ReportXML[] reportXMLArray,String name){
		boolean rlt = false;
		for(int i=0;i<reportXMLArray.length;i++){
			ReportXML reportXML = reportXMLArray[i];
			if(reportXML.getSheet().getUrl().indexOf(name) != -1){
				rlt = true;
				break;
			}
		}
		return rlt;
	}

	@Override
	public String saveReportGroup(ReportGroupVO reportGroupV5, String filePath,String fileName) {
		ReportGroup reportGroup = new ReportGroup();
		// The same sheet objects are both iterated and checked for name collisions, so a URL
		// assigned to an earlier sheet in the loop blocks that name for later sheets.
		ReportXML[] reportXMLArray = reportGroupV5.getReportXMLList().toArray(new ReportXML[0]);
		// These steps run before the writer is obtained and outside the try block, so a
		// non-numeric macro or param type throws NumberFormatException unwrapped here.
		buildMacroMetaData(reportGroup, reportGroupV5);
		buildParamMetaData(reportGroup, reportGroupV5);
		buildValidityList(reportGroup, reportGroupV5);
		buildAutoCalcList(reportGroup, reportGroupV5);
		SubReportMetaData srm = new SubReportMetaData();
		IDataWriter dw = IOManagerUtils.getWriter();
		OutputStream os = null;
		try {
			// Normalises the name, so "sales" becomes "/sales.rpg". The same form is used for the
			// group file path and for deriving sub-report names.
			fileName = fileName.endsWith(".rpg") ? fileName : fileName + ".rpg";
			fileName = fileName.startsWith("/") ? fileName : "/" + fileName;
			checkRelativeName(fileName);
			SaveReport saveReport = new SaveReport();
			for (int i = 0; i < reportXMLArray.length; i++) {
				ReportXML reportXML = reportXMLArray[i];
				SheetVO sheet = reportXML.getSheet(); 
				// A sheet with an empty URL gets a freshly derived path with URL type "1", the
				// absolute case.
				if("".equals(sheet.getUrl())){
					sheet.setUrlType("1");
					sheet.setUrl(getSubReportPath(fileName,reportXMLArray));
				}
				SubReportConfig subReportConfig = new SubReportConfig();
				subReportConfig.setName(sheet.getName());
				subReportConfig.setURL(sheet.getUrl());
				// The URL type string must parse as a byte. The code treats "1" as absolute and
				// any other value as relative. A bad value is wrapped in a RuntimeException by the
				// catch below.
				subReportConfig.setURLType(Byte.valueOf(sheet.getUrlType()));
				srm.addSubReportConfig(subReportConfig);
				ReportGroupItem reportGroupItem = new ReportGroupItem();
				reportGroupItem.setHtmlId(sheet.getHtmlID());
				reportGroupItem.setName(sheet.getName());
				reportGroupItem.setTitle(sheet.getTitle());
				reportGroupItem.setParams(sheet.getParamNames().toArray(new String[0]),sheet.getParamValues().toArray(new String[0]));
				reportGroupItem.setMacros(sheet.getGroupMacroNames().toArray(new String[0]),sheet.getMacroNames().toArray(new String[0]));
				// Hide settings travel as string custom properties under these three keys, which
				// fillSheetFromItem reads back by the same names.
				Map<String,String> cp = new HashMap<String,String>();
				cp.put("isHide", sheet.isHide() + "");
				cp.put("hideExp", sheet.getHideExp());
				cp.put("isCalcAfterHide", sheet.isCalcAfterHide() + "");
				reportGroupItem.setCustomProperties(cp);
				reportGroup.addItem(reportGroupItem);
				/*****************保存rpt并写xml****************************/
				//1)当前项目的相对路径
				//2)非当前项目的相对路径
				//3)绝对路径
				String raqFileName = "";
				String raqFilePath = "";
				// Absolute case. If the application name occurs in the URL, only the text after
				// its first occurrence is kept. For app "app" and URL "/srv/app/x/a.raq" this
				// gives tempPath "/x/a.raq", file "a.raq", path "/x/", and name "a". split treats
				// the application name as a regular expression.
				if(1 == Byte.valueOf(sheet.getUrlType())){
					//绝对路径
					String tempPath = "";
					if(!"".equals(PathUtils.getAppName()) && sheet.getUrl().indexOf(PathUtils.getAppName()) != -1){
						String[] tempArray = sheet.getUrl().split(PathUtils.getAppName());
						tempPath = tempArray[1];
					}else{
						tempPath = sheet.getUrl();
					}
					String[] splitArray = tempPath.split("/");
					raqFileName = splitArray[splitArray.length - 1];
					raqFilePath = trimSlashes(tempPath.substring(0, tempPath.lastIndexOf(raqFileName)));
					// Drops the four-character ".raq" extension.
					raqFileName = raqFileName.substring(0, raqFileName.length() - 4);
				}else{
					//1)和2)相对路径
					String[] splitArray = sheet.getUrl().split("/");
					raqFileName = splitArray[splitArray.length - 1];
					String sheetUrl = trimResPrefix(sheet.getUrl());
					raqFilePath = trimSlashes(Context.getMainDir() + "/" + sheetUrl.replace(raqFileName, ""));
					raqFileName = raqFileName.substring(0, raqFileName.length() - 4);
				}
				// Sheet reports go through the same writer as the group file, and the report name
				// is passed Base64-encoded.
				saveReport.save(reportXML, Base64Util.Base64Encode(raqFileName), "", "", "", raqFilePath,dw);
			}
			// The metadata is attached only after every sub-report config has been added. The
			// common query is saved before the .rpg file itself is written.
			reportGroup.setReportMetaData(srm);
			saveCommonQuery(reportGroupV5, filePath, fileName, dw);
			os = dw.getOutputStream(filePath + fileName);
			ReportUtils.writeReportGroup(os, reportGroup);
		} catch (Exception e) {
			// Any failure in the loop or the writes is printed and rethrown as a RuntimeException.
			// The finally block still closes the stream and then the writer.
			e.printStackTrace();
			throw new RuntimeException(e);
		}finally{
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			dw.close();
		}
		// Returns the normalised name, for example "/sales.rpg".
		return fileName;	
	}
	
	@Override
	public ReportXML  getReportXMLByRes(String res,String userID){
		checkRelativeName(res);
		String path = NGRPathUtils.getFreedomOrComplexRaqArgFilePath() + res + ".raq";
		ReportXML reportXML = DesignerUtils.genReportDefineXML(readReportDefine(path),userID,"")[0];
		SheetVO sheet = new SheetVO();
		sheet.setName(res);
		sheet.setTitle(res);
		sheet.setHtmlID(res);
		if(!FileUtils.isFullPath(path)){
			sheet.setUrl(PathUtils.getAppPhyPath() + path);
		}else{
			sheet.setUrl(path);
		}
		sheet.setUrlType("1");
		reportXML.setSheet(sheet);
		return reportXML;
	}
	
	/**
	 * Backslashes are treated as separators. Any segment that equals ".." after trimming throws
	 * IllegalArgumentException, so "a/../b" and "a\..\b" are rejected but "a..b" is accepted.
	 * Callers ignore the returned name.
	 */
	private String checkRelativeName(String name){
		String[] parts = name.replace('\\', '/').split("/");
		for (String part : parts) {
			if ("..".equals(part.trim())) {
				throw new IllegalArgumentException("Invalid file name: " + name);
			}
		}
		return name;
	}
	
	/**
	 * Cuts everything up to and including the first "res" plus the one character after it. For
	 * example, "/res/x/a.raq" becomes "x/a.raq". A URL without "res" is returned unchanged.
	 */
	private String trimResPrefix(String url){
		String result = "";
		int resIndex = url.indexOf("res");
		if (resIndex != -1) {
			result = url.substring(resIndex + 4);
		}else{
			result = url;
		}
		return result;
	}
	
	/**
	 * URL type 1 reads the definition directly from the URL. Type 0 reads it from the main
	 * directory plus the trimmed URL through a data reader. Types 2 and others leave the result
	 * null. Read errors are printed and yield null, unlike readReportDefine, which throws. The
	 * reader is closed in every case.
	 */
	private ReportDefine readSubReportDefine(SubReportConfig subReportConfig) {
		ReportDefine rlt = null;
		InputStream is = null;
		IDataReader dataReader = IOManagerUtils.getReader();
		try {
			if (1 == subReportConfig.getURLType()) {
				// 绝对路径
				rlt = (ReportDefine) ReportUtils.read(subReportConfig.getURL());
			} else if (0 == subReportConfig.getURLType()) {
				// 相对路径
				String tempUrl = subReportConfig.getURL();
				is = dataReader.getInputStream(Context.getMainDir() + "/" + trimResPrefix(tempUrl));
				rlt = (ReportDefine) ReportUtils.read(is);
				//旧版本CQ文件需要设置url设置为subReportPath
				fixOldVersionCommonQuery(rlt,tempUrl);
			} else if (2 == subReportConfig.getURLType()) {
				// 数据库
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			dataReader.close();
		}
		return rlt;
	}

	@Override
	public ReportGroupVO readReportGroup(String fileName, String filePath,String userID) {
		ReportGroupVO rlt = new ReportGroupVO();
		IDataReader dataReader = IOManagerUtils.getReader();
		InputStream is = null;
		try {
			fileName = Base64Util.Base64Decode(fileName);
			fileName = fileName.endsWith(".rpg") ? fileName : fileName + ".rpg";
			fileName = fileName.startsWith("/") ? fileName : "/" + fileName;
			checkRelativeName(fileName);
			// The common query is loaded before the group file is opened.
			rlt.setCommonQuery(getReportGroupCommonQuery(filePath,fileName));
			is = dataReader.getInputStream(filePath + fileName);
			ReportGroup reportGroup = ReportGroup.read(is);
			SubReportMetaData subReportMetaData = reportGroup.getReportMetaData();
			List<ReportXML> reportXMLList = new ArrayList<ReportXML>();
			// Config i is paired with item i, matching the order in which saveReportGroup adds
			// them, so the group needs at least as many items as sub-report configs.
			for (int i = 0; i < subReportMetaData.getSubReportCount(); i++) {
				SubReportConfig subReportConfig = subReportMetaData
						.getSubReportConfig(i);
				ReportGroupItem reportGroupItem = reportGroup.getItem(i);
				ReportDefine reportDefine = readSubReportDefine(subReportConfig);
				// The XML name joins the group file name and the sub-report name, for example
				// "/sales.rpg_report1".
				String fcXMLName = fileName + "_" + subReportConfig.getName();
				ReportXML reportXML = DesignerUtils.genReportDefineXML(reportDefine,userID,fcXMLName)[0];
				fillSheetFromItem(reportXML, subReportConfig,reportGroupItem);
				reportXMLList.add(reportXML);
			}
			rlt.setReportXMLList(reportXMLList);
			fillMacros(reportGroup, rlt);
			fillParams(reportGroup, rlt);
			fillValiditys(reportGroup, rlt);
			fillAutoCalcs(reportGroup, rlt);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			dataReader.close();
		}
		return rlt;
	}

	/**
	 * Rebuilds a sheet from the stored item and config. Null arrays become empty lists. When
	 * custom properties exist, each missing key defaults to false or "". When there are no custom
	 * properties at all, the hide fields keep the SheetVO defaults.
	 */
	private void fillSheetFromItem(ReportXML reportXML,
			SubReportConfig subReportConfig,ReportGroupItem reportGroupItem) {
		SheetVO sheet = new SheetVO();
		sheet.setName(reportGroupItem.getName());
		sheet.setTitle(reportGroupItem.getTitle());
		sheet.setHtmlID(reportGroupItem.getHtmlId());
		sheet.setGroupMacroNames(toStringList(reportGroupItem.getGroupMacroNames()));
		sheet.setMacroNames(toStringList(reportGroupItem.getMacroNames()));
		sheet.setParamNames(toStringList(reportGroupItem.getParamNames()));
		sheet.setParamValues(toStringList(reportGroupItem.getParamValues()));
		sheet.setUrl(subReportConfig.getURL());
		// Stored as the decimal string of the byte, which is the form Byte.valueOf parses on save.
		sheet.setUrlType(subReportConfig.getURLType() + "");
		Map<String,String> cp = reportGroupItem.getCustomProperties();
		if(cp != null){
			sheet.setHide(cp.get("isHide") == null ? false : Boolean.parseBoolean(cp.get("isHide")));
			sheet.setHideExp(cp.get("hideExp") == null ? "" : cp.get("hideExp").toString());
			sheet.setCalcAfterHide(cp.get("isCalcAfterHide") == null ? false : Boolean.parseBoolean(cp.get("isCalcAfterHide")));
		}
		reportXML.setSheet(sheet);
	}

	/**
	 * A null array gives an empty list, never null.
	 */
	private List<String> toStringList(String[] srcArray) {
		List<String> rlt = new ArrayList<String>();
		if (srcArray != null) {
			for (int i = 0; i < srcArray.length; i++) {
				rlt.add(srcArray[i]);
			}
		}
		return rlt;
	}

	@Override
	public String checkReportGroupSourceName(String reportGroupFileName,String reportGroupResName, String groupItemFileNames,String groupItemResNames) {
		// Always returns null in this implementation.
		return null;
	}

	@Override
	public String createGroupItemSource(String resNames, String resDescs,String filePaths, String resPaths, String dicIds,String userid) {
		// Always returns null in this implementation.
		return null;
	}

	
	/**
	 * Used for single reports opened by resource name. Any read failure is rethrown as a
	 * RuntimeException, and the stream and reader are closed either way.
	 */
	private ReportDefine readReportDefine(String path) {
		ReportDefine rlt = null;
		InputStream is = null;
		IDataReader dataReader = IOManagerUtils.getReader();
		try {
			is = dataReader.getInputStream(path);
			rlt = (ReportDefine) ReportUtils.read(is);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}finally{
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			dataReader.close();
		}
		return rlt;
	}
	
	/**
	 * Collapses a leading run of slashes to one and a trailing run to one, so "//a//" becomes
	 * "/a/". A single slash at either end is kept.
	 */
	private String trimSlashes(String src){
		String rlt = src;
		while(rlt.startsWith("//")){
			rlt = rlt.substring(1, rlt.length());
		}
		while(rlt.endsWith("//")){
			rlt = rlt.substring(0, rlt.length() -1);
		}
		return rlt;
	}
	
	/**
	 * A missing macro metadata block yields an empty list, because the null check sits in the loop
	 * condition. The byte type is stored as its decimal string.
	 */
	private void fillMacros(ReportGroup reportGroup,
			ReportGroupVO reportGroupV5) {
		MacroMetaData macroMetaData = reportGroup.getMacroMetaData();
		List macroList = new ArrayList();
		for (int i = 0; (macroMetaData != null)
				&& (i < macroMetaData.getMacroCount()); i++) {
			Macro srcMacro = macroMetaData.getMacro(i);
			com.ixrotor.flexdesigner.vo.Macro macro = new com.ixrotor.flexdesigner.vo.Macro();
			macro.setMacroName(srcMacro.getMacroName());
			macro.setDescription(srcMacro.getDescription());
			macro.setType(srcMacro.getType() + "");
			macro.setValue(srcMacro.getMacroValue());
			macroList.add(macro);
		}
		reportGroupV5.setMacros(macroList);
	}

	/**
	 * The reverse of fillMacros. Each type string must parse as a byte, and the VO's macro list
	 * must not be null.
	 */
	private void buildMacroMetaData(ReportGroup reportGroup,
			ReportGroupVO reportGroupV5) {
		MacroMetaData macroMetaData = new MacroMetaData();
		List macroList = reportGroupV5.getMacros();
		for (int i = 0; i < macroList.size(); i++) {
			com.ixrotor.flexdesigner.vo.Macro macro = (com.ixrotor.flexdesigner.vo.Macro) macroList
					.get(i);
			macroMetaData.addMacro(macro.getMacroName(), macro.getDescription(),
					Byte.valueOf(macro.getType()).byteValue(), macro.getValue());
		}
		reportGroup.setMacroMetaData(macroMetaData);
	}

	/**
	 * Numeric fields become decimal strings and nullable becomes "true" or "false", the forms
	 * buildParamMetaData parses back.
	 */
	private void fillParams(ReportGroup reportGroup,
			ReportGroupVO reportGroupV5) {
		ParamMetaData paramMetaData = reportGroup.getParamMetaData();
		List paramsList = new ArrayList();
		for (int i = 0; (paramMetaData != null)
				&& (i < paramMetaData.getParamCount()); i++) {
			Param srcParam = paramMetaData.getParam(i);
			com.ixrotor.flexdesigner.vo.Param param = new com.ixrotor.flexdesigner.vo.Param();
			param.setParamName(srcParam.getParamName());
			param.setParamType(srcParam.getParamType() + "");
			param.setDescription(srcParam.getDescription());
			param.setDataType(srcParam.getDataType() + "");
			param.setPrecision(srcParam.getPrecision() + "");
			param.setScale(srcParam.getScale() + "");
			param.setNullAble(srcParam.isNullable() + "");
			param.setFormat(srcParam.getFormat());
			param.setValue(srcParam.getValue());
			paramsList.add(param);
		}
		reportGroupV5.setParams(paramsList);
	}

	/**
	 * Param and data types parse as bytes, and precision and scale parse as shorts. Non-numeric
	 * text throws NumberFormatException. Boolean.valueOf treats anything but a case-insensitive
	 * "true" as false.
	 */
	private void buildParamMetaData(ReportGroup reportGroup,
			ReportGroupVO reportGroupV5) {
		ParamMetaData paramMetaData = new ParamMetaData();
		List paramsList = reportGroupV5.getParams();
		for (int i = 0; i < paramsList.size(); i++) {
			com.ixrotor.flexdesigner.vo.Param param = (com.ixrotor.flexdesigner.vo.Param) paramsList
					.get(i);
			paramMetaData.addParam(param.getParamName(), param.getDescription(),
					Byte.valueOf(param.getParamType()).byteValue(),
					Byte.valueOf(param.getDataType()).byteValue(),
					Short.valueOf(param.getPrecision()).shortValue(),
					Short.valueOf(param.getScale()).shortValue(),
					Boolean.valueOf(param.getNullAble()).booleanValue(),
					param.getFormat(), param.getValue());
		}
		reportGroup.setParamMetaData(paramMetaData);
	}

	/**
	 * A null validity list yields an empty list.
	 */
	private void fillValiditys(ReportGroup reportGroup,
			ReportGroupVO reportGroupV5) {
		List rlt = reportGroup.getValidityList();
		List validityList = new ArrayList();
		for (int i = 0; (rlt != null) && (i < rlt.size()); i++) {
			Validity validity = (Validity) rlt.get(i);
			com.ixrotor.flexdesigner.vo.Validity validityV5 = new com.ixrotor.flexdesigner.vo.Validity();
			validityV5.setPrompt(validity.getPrompt());
			validityV5.setExp(validity.getExp());
			validityV5.setCheckNoDelay(validity.isCheckNoDelay());
			validityList.add(validityV5);
		}
		reportGroupV5.setValiditys(validityList);
	}

	/**
	 * A null auto-calc list yields an empty list.
	 */
	private void fillAutoCalcs(ReportGroup reportGroup,
			ReportGroupVO reportGroupV5) {
		List rlt = reportGroup.getAutoCalcList();
		List autoCalcs = new ArrayList();
		for (int i = 0; (rlt != null) && (i < rlt.size()); i++) {
			AutoCalc autoCalc = (AutoCalc) rlt.get(i);
			com.ixrotor.flexdesigner.vo.AutoCalc autoCalcV5 = new com.ixrotor.flexdesigner.vo.AutoCalc();
			autoCalcV5.setExp(autoCalc.getExp());
			autoCalcV5.setCellName(autoCalc.getCellName());
			autoCalcs.add(autoCalcV5);
		}
		reportGroupV5.setAutoCalcs(autoCalcs);
	}

	/**
	 * Copies the validity rules in list order. The VO's list must not be null.
	 */
	private void buildValidityList(ReportGroup reportGroup,ReportGroupVO reportGroupV5) {
		List rlt = new ArrayList();
		List validityList = reportGroupV5.getValiditys();
		for (int i = 0; i < validityList.size(); i++) {
			Validity validity = new Validity();
			com.ixrotor.flexdesigner.vo.Validity validityV5 = (com.ixrotor.flexdesigner.vo.Validity) validityList.get(i);
			validity.setPrompt(validityV5.getPrompt());
			validity.setExp(validityV5.getExp());
			validity.setCheckNoDelay(validityV5.getCheckNoDelay());
			rlt.add(validity);
		}
		reportGroup.setValidityList(rlt);
	}

	/**
	 * Copies the auto-calc entries in list order. The VO's list must not be null.
	 */
	private void buildAutoCalcList(ReportGroup reportGroup,
			ReportGroupVO reportGroupV5) {
		List rlt = new ArrayList();
		List autoCalcList = reportGroupV5.getAutoCalcs();
		for (int i = 0; i < autoCalcList.size(); i++) {
			AutoCalc autoCalc = new AutoCalc();
			com.ixrotor.flexdesigner.vo.AutoCalc autoCalcV5 = (com.ixrotor.flexdesigner.vo.AutoCalc) autoCalcList
					.get(i);
			autoCalc.setExp(autoCalcV5.getExp());
			autoCalc.setCellName(autoCalcV5.getCellName());
			rlt.add(autoCalc);
		}
		reportGroup.setAutoCalcList(rlt);
	}

	@Override
	public String saveRPGReport(Map data, ReportGroupVO reportGroupV5,String flag,String saveItemsReportflag) {
		// Overwrites the static flag for all instances before anything else runs.
		itemsReportFlag = saveItemsReportflag;
		data.put("alone", "true");
		if("add".equals(flag)){
			data.put("createDate", currentDateTime());
			// Copies createDate, so on creation both timestamps are identical.
			data.put("modifyDate", data.get("createDate"));
			data.put("creator", RequestUtil.getUserId());
		}else{
			data.put("id", Integer.parseInt(data.get("id").toString()));
			data.put("modifyDate", currentDateTime());
			data.put("modifyUser", RequestUtil.getUserId());
		}
		IResourceService irs = new ReportGroupResourceService();
		try {
			if("add".equals(flag)){
				irs.add(data);
			}else{
				irs.update(data);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		
		// The VO is added to the same map after the resource record is written, so the entity
		// service receives the resource fields as well.
		data.put("ReportGroupVO", reportGroupV5);
		IEntityService ies = new ReporGrouptEntityService();
		try {
			if("add".equals(flag)){
				ies.add(data);
			}else{
				ies.update(data);
			}
		} catch (FendavikException e) {
			e.printStackTrace();
		}
		return data.get("id").toString();
	}

	
	/**
	 * Formats the current time as year-month-day and 24-hour hours:minutes:seconds. A new
	 * formatter is created on each call.
	 */
	private String currentDateTime(){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date= new Date(System.currentTimeMillis());
		return sdf.format(date);
	}

	@Override
	public String createCommonQuery(ReportGroupVO reportGroupV5) {
		//单机版不需要
		return null;
	}


}
