/*
 * Converts between the designer's ReportGroupVO, whose sheets are ReportXML objects, and the
 * report engine's ReportGroup, and stores groups as .rpg files whose sub-reports are saved as
 * separate report files. Saving copies the group-level macros, params, validity rules and
 * auto-calcs into a new ReportGroup. It then builds a SubReportConfig and a ReportGroupItem per
 * sheet, saves each sheet's report, and writes the group last. Reading reverses this: it loads
 * each sub-report by URL type and rebuilds sheets with fillSheet and the fill* helpers. The class
 * also checks proposed names against existing resources and files, registers item resources in the
 * database and resource cache, and saves a group as both resource and entity. The static
 * reportFlag is shared by every instance and is overwritten by each saveRPGReport call.
 */
package com.ixrotor.utils;

import com.fendavik.exception.FendavikException;
import com.fendavik.resource.entity.service.IEntityService;
import com.fendavik.resource.entity.service.ReporGrouptEntityService;
import com.fendavik.resource.service.IResourceService;
import com.fendavik.resource.service.ReportGroupResourceService;
import com.ixbeto.mis2.sysmanage.resmanage.domain.ResInfo;
import com.ixbeto.mis2.util.DBAccess;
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
import com.ixrotor.fendavik.res.ResourceDAO;
import com.ixrotor.mis2.resourcetree.ResourceCacheOperator;
import com.ixrotor.mis2.resourcetree.ResourceInfo;
import com.ixrotor.ngr.data.IOManagerUtils;
import com.ixrotor.schedule.utils.PathUtils;
import com.ixrotor.schedule.utils.RequestUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RBPReportGroupProcesor extends AReportGroupProcesor {

	/**
	 * Static, so one value is shared across all instances and threads; in this class only
	 * saveRPGReport assigns it.
	 */
	private static String reportFlag = "update";
	/**
	 * Builds one ReportXML per resource id, in the order of resArray, via getReportXMLByRes. Any
	 * exception is printed and swallowed, and setReportXMLList is then never reached, so one bad
	 * id returns a VO with no sheet list at all.
	 */
	@Override
	public ReportGroupVO createReportGroup(String[] resArray, String userID) {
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

	/**
	 * 根据Sheet数量创建报表组
	 */
	@Override
	public ReportGroupVO createReportGroup(int reportItemCount) {
		ReportGroupVO rlt = new ReportGroupVO();
		try {
			List<ReportXML> reportXMLList = new ArrayList<ReportXML>();
			// For a count of 3 this makes sheets named report1..report3, titled sheet1..sheet3,
			// with html ids item1..item3; zero or a negative count gives an empty list. URLs and
			// params are left unset.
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
	 * Turns every backslash into a forward slash, then collapses "//" in a single pass, so
	 * "a\b//c" becomes "a/b/c" but a run of three slashes still leaves two.
	 */
	private String normalizePath(String filePath) {
		filePath = filePath.replaceAll("\\\\", "/");
		filePath = filePath.replaceAll("//", "/");
		return filePath;
	}

	/**
	 * Builds a ReportGroup from the VO, saves each sheet's report file, then writes the group to
	 * filePath + fileName and returns the normalized file name. The four fill* calls run outside
	 * the try, so a bad number in a macro or param type escapes as a plain NumberFormatException.
	 * Failures inside the try are wrapped in RuntimeException, and the stream and writer are
	 * closed in finally either way.
	 */
	@Override
	public String saveReportGroup(ReportGroupVO reportGroupV5, String filePath,
			String fileName) {
		ReportGroup reportGroup = new ReportGroup();
		ReportXML[] reportXMLArray = reportGroupV5
				.getReportXMLList().toArray(new ReportXML[0]);
		fillMacroMetaData(reportGroup, reportGroupV5);
		fillParamMetaData(reportGroup, reportGroupV5);
		fillValidityList(reportGroup, reportGroupV5);
		fillAutoCalcList(reportGroup, reportGroupV5);
		SubReportMetaData srm = new SubReportMetaData();
		IDataWriter dw = IOManagerUtils.getWriter();
		OutputStream os = null;
		try {
			SaveReport saveReport=new SaveReport();
			for (int i = 0; i < reportXMLArray.length; i++) {
				ReportXML reportXML = reportXMLArray[i];
				// 处理子报表
				SheetVO sheet = reportXML.getSheet();
				SubReportConfig subReportConfig = new SubReportConfig();
				subReportConfig.setName(sheet.getName());
				String subURL = normalizePath(sheet.getUrl());
				subReportConfig.setURL(subURL);
				//0是主目录
				if(0==Byte.valueOf(sheet.getUrlType())&&subURL.indexOf(Context.getMainDir())!=-1){
					String tmp=subURL.substring(subURL.indexOf(Context.getMainDir())+Context.getMainDir().length());
					subReportConfig.setURL(tmp);
				}
				subReportConfig.setURLType(Byte.valueOf(sheet.getUrlType()));
				srm.addSubReportConfig(subReportConfig);
				
				// 生成ReportGroupItem
				ReportGroupItem reportGroupItem = new ReportGroupItem();
				reportGroupItem.setHtmlId(sheet.getHtmlID());
				reportGroupItem.setName(sheet.getName());
				reportGroupItem.setTitle(sheet.getTitle());
				// Names and values are matched by index, so the two sheet lists must line up.
				reportGroupItem.setParams(
						sheet.getParamNames().toArray(new String[0]),
						sheet.getParamValues().toArray(new String[0]));
				// Group macro names are paired by index with the sheet's own macro names.
				reportGroupItem.setMacros(
						sheet.getGroupMacroNames().toArray(new String[0]),
						sheet.getMacroNames().toArray(new String[0]));
				
				// Custom properties are stored as strings; fillSheet parses them back, using false
				// or "" when a key is missing.
				Map<String,String> cp = new HashMap<String,String>();
				cp.put("isHide", "" + sheet.isHide());
				cp.put("hideExp", sheet.getHideExp());
				cp.put("isCalcAfterHide", "" + sheet.isCalcAfterHide());

				reportGroupItem.setCustomProperties(cp);

				reportGroup.addItem(reportGroupItem);
				
				String raqFileName = "";
				String raqFilePath = "";
				// Both branches split the normalized full URL the same way. The last segment is
				// the file name, and the URL with that name removed is the directory. Four
				// characters are then dropped from the name, so "/a/b/r1.raq" gives name "r1" and
				// path "/a/b/". A name shorter than four characters throws, and the catch below
				// wraps the error.
				if(1==Byte.valueOf(sheet.getUrlType())){
					String[] splitArray = normalizePath(subURL).split("/");
					raqFileName = splitArray[splitArray.length - 1];
					raqFilePath = trimDoubleSlashes(subURL.replace(raqFileName,
							""));
					raqFileName = raqFileName.substring(0, raqFileName.length()
							- 4);
				}else{
					String[] splitArray = normalizePath(subURL).split("/");
					raqFileName = splitArray[splitArray.length - 1];
					raqFilePath = trimDoubleSlashes(subURL.replace(raqFileName,
							""));
					raqFileName = raqFileName.substring(0, raqFileName.length()
							- 4);
				}
				
					// Item report maps are matched to sheets by index; sheets beyond the list's
					// size get no map and take the plain save path.
					List resLists = reportGroupV5.getItemReports();
					Map data = null;
					if(resLists.size()>i){
						data = (Map) resLists.get(i);
					}
					// Only an entry whose "isnew" value prints as "true" is saved as a new complex
					// report; every other sheet is saved to its Base64-encoded name and directory.
					if(data != null && data.get("isnew") != null && "true".equals(data.get("isnew").toString())){
						saveReport.saveComplexReport(data, reportXML, "add");
					}else{
				// 保存RAQ文件;
						saveReport.save(reportXML, Base64Util.Base64Encode(raqFileName), "", "",
								"", raqFilePath);
					}
			}
			reportGroup.setReportMetaData(srm);

			// "g1" becomes "/g1.rpg". filePath is joined to the name directly, and readReportGroup
			// normalizes the same way so both address the same file.
			fileName = fileName.endsWith(".rpg") ? fileName : fileName
					+ ".rpg";
			fileName = fileName.startsWith("/") ? fileName : "/"+fileName;

			// The common query is saved through the same writer before the group file is opened.
			saveCommonQuery(reportGroupV5,filePath,fileName,dw);
			
			os = dw.getOutputStream(filePath + fileName);
			// The group file is written only after every sheet has saved, so a sheet failure
			// leaves it unwritten.
			ReportUtils.writeReportGroup(os, reportGroup);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} finally {
			if (null != os) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			dw.close();
			
		}
		
		return fileName;
	}
	
	/**
	 * Looks up the resource by id, reads the report at its serverResPath, and takes the first
	 * ReportXML that genReportDefineXML returns. The sheet's name, title and html id are all the
	 * resource name.
	 */
	@Override
	public ReportXML getReportXMLByRes(String res, String userID) {
		Map map = ResourceDAO.getResMap(res);
		String name = (String) map.get("resName");
		String desc = (String) map.get("resDes");
		if ("".equals(desc) || desc == null
				|| "null".equalsIgnoreCase(desc)) {
			desc = name;
		}
		String path = (String) map.get("serverResPath");
		ReportXML reportXML = DesignerUtils.genReportDefineXML(readReportDefine(path),
				userID, "")[0];
		
		SheetVO sheet = new SheetVO();
		sheet.setName(name);
		sheet.setTitle(name);
		sheet.setHtmlID(name);
		// A full physical path loses everything up to and including the app physical path, so
		// "/srv/app" + "/r/a.raq" is stored as "/r/a.raq", with URL type "0".
		if(FileUtils.isFullPath(path)){
			sheet.setUrl(path.substring(path.indexOf(PathUtils.getAppPhyPath())+PathUtils.getAppPhyPath().length()));
		}else{
			sheet.setUrl(path);
		}
		sheet.setUrlType("0");

		reportXML.setSheet(sheet);
		return reportXML;
	}

	/**
	 * Reads one report definition through a fresh IDataReader. Any failure becomes a
	 * RuntimeException, and the stream and reader are closed in finally.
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
		} finally {
			if (null != is) {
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
	 * Inverse of saveReportGroup. The file name arrives Base64-encoded, is decoded, and gets the
	 * same ".rpg" and leading-slash treatment. Exceptions are printed and swallowed, so callers
	 * may receive a partly filled VO.
	 */
	@Override
	public ReportGroupVO readReportGroup(String fileName, String filePath,String userID) {
		ReportGroupVO rlt = new ReportGroupVO();
		IDataReader dataReader = IOManagerUtils.getReader();
		InputStream is = null;
		try {
			fileName = Base64Util.Base64Decode(fileName);
			fileName = fileName.endsWith(".rpg") ? fileName : fileName
					+ ".rpg";
			fileName = fileName.startsWith("/") ? fileName : "/"+fileName;
			rlt.setCommonQuery(getReportGroupCommonQuery(filePath, fileName));
			
			is = dataReader.getInputStream(filePath + fileName);
			ReportGroup reportGroup = ReportGroup.read(is);
			SubReportMetaData subReportMetaData = reportGroup
					.getReportMetaData();
			List<ReportXML> reportXMLList = new ArrayList<ReportXML>();
			// Sub-report configs and group items are paired by the same index i.
			for (int i = 0; i < subReportMetaData.getSubReportCount(); i++) {
				SubReportConfig subReportConfig = subReportMetaData
						.getSubReportConfig(i);
				ReportGroupItem reportGroupItem = reportGroup.getItem(i);
				ReportDefine reportDefine = readSubReportDefine(subReportConfig);
				// For "/g1.rpg" and sub-report "report1" this gives "/g1.rpg_report1".
				String fcXMLName = fileName + "_"+ subReportConfig.getName();
				ReportXML reportXML = DesignerUtils.genReportDefineXML(
						reportDefine, userID, fcXMLName)[0];
				fillSheet(reportXML, subReportConfig, reportGroupItem);
				reportXMLList.add(reportXML);
			}
			rlt.setReportXMLList(reportXMLList);

			// Group-level data is copied only after all sheets load; if a sheet throws, these
			// steps are skipped.
			fillMacros(reportGroup, rlt);
			fillParams(reportGroup, rlt);
			fillValiditys(reportGroup, rlt);
			fillAutoCalcs(reportGroup, rlt);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != is) {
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
	 * URL type 1 reads the URL as given, and type 0 prefixes the main dir and "/". Any other type,
	 * or any read failure, which is printed and swallowed, returns null.
	 */
	private ReportDefine readSubReportDefine(SubReportConfig subReportConfig) {
		ReportDefine rlt = null;
		InputStream is = null;
		IDataReader dataReader = IOManagerUtils.getReader();

		try {
			if(1 == subReportConfig.getURLType()){
				String tempUrl = subReportConfig.getURL();
				is = dataReader.getInputStream(tempUrl);
				rlt = (ReportDefine) ReportUtils.read(is);
			}else if(0 ==subReportConfig.getURLType() ){
				String tempUrl = subReportConfig.getURL();
				is = dataReader.getInputStream(Context.getMainDir()+"/"+tempUrl);
				rlt = (ReportDefine) ReportUtils.read(is);
				
				// Only main-dir sub-reports go through this step, and they receive the relative
				// URL.
				fixOldVersionCommonQuery(rlt,tempUrl);
			}else if(2 ==subReportConfig.getURLType() ){
				//暂时不支持对web资源的访问
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != is) {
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
	 * 检查文件名或者资源名称是否可用
	 * 
	 * @param reportGroupFileName
	 * @param reportGroupResName
	 * @param groupItemFileNames
	 * @param groupItemResNames
	 */
	@Override
	public String checkReportGroupSourceName(String reportGroupFileName,
			String reportGroupResName, String groupItemFileNames,
			String groupItemResNames) {
		// Checks run in order and stop at the first conflict. "0-_-name" means the group resource
		// name exists, and "1-_-file" means the group .rpg file exists. "2-_-name" means an item
		// resource name exists or repeats, "3-_-file" means an item file exists or repeats, and
		// "4" means no conflict. All four inputs are Base64-encoded, and the item lists are joined
		// with "-_-".
		String rlt = "";
		reportGroupFileName = Base64Util.Base64Decode(reportGroupFileName);
		reportGroupResName = Base64Util.Base64Decode(reportGroupResName);
		groupItemFileNames = Base64Util.Base64Decode(groupItemFileNames);
		groupItemResNames = Base64Util.Base64Decode(groupItemResNames);

		if (!"".equals(reportGroupResName) && "".equals(rlt)) {
			if (ResourceDAO.getResMapByResName(reportGroupResName).get("resName") != null){
				rlt = "0-_-" + reportGroupResName;
			}
		}

		if (!"".equals(reportGroupFileName) && "".equals(rlt)) {
			// The name is appended straight to the app physical path, with ".rpg" added when
			// missing. Only its last slash segment is reported, so "dir/g1" yields "1-_-g1".
			String path = PathUtils.getAppPhyPath()
					+ (reportGroupFileName.endsWith(".rpg") ? reportGroupFileName
							: reportGroupFileName + ".rpg");
			if (new File(path).exists()) {
				rlt = "1-_-"
						+ reportGroupFileName.split("/")[reportGroupFileName
								.split("/").length - 1];
			}
		}

		if (!"".equals(groupItemResNames) && "".equals(rlt)) {
			String[] itemResNames = groupItemResNames.split("-_-");
			// Holds names already seen, wrapped in separators. After "a" and "b" it is
			// "-_-a-_-b-_-", so a later "a" matches "-_-a-_-" and counts as a duplicate even if no
			// resource exists.
			String tempStr = "-_-";
			for (int i = 0; i < itemResNames.length; i++) {
				if (ResourceDAO.getResMapByResName(itemResNames[i]).get("resName") != null||tempStr.indexOf("-_-"+itemResNames[i]+"-_-")!=-1){
					rlt = "2-_-"
							+ itemResNames[i]
									.split("/")[itemResNames[i].split("/").length - 1];
					break;
				}
				tempStr += itemResNames[i]+"-_-";
			}
		}

		if (!"".equals(groupItemFileNames) && "".equals(rlt)) {
			String[] itemFileNames = groupItemFileNames.split("-_-");
			String tempStr = "-_-";
			for (int i = 0; i < itemFileNames.length; i++) {
				// A name already ending in "raq" is used as is; any other name gets ".raq"
				// appended.
				String path = PathUtils.getAppPhyPath()
						+ (itemFileNames[i].endsWith("raq") ? itemFileNames[i]
								: itemFileNames[i] + ".raq");
				if (new File(path).exists()||tempStr.indexOf("-_-"+itemFileNames[i]+"-_-")!=-1) {
					rlt = "3-_-"
							+ itemFileNames[i].split("/")[itemFileNames[i]
									.split("/").length - 1];
					break;
				}
				tempStr += itemFileNames[i]+"-_-";
			}
		}

		if ("".equals(rlt)) {
			rlt = "4";
		}
		return rlt;
	}

	/**
	 * Copies engine macros into VO macros, turning the type byte into a string; null metadata
	 * gives an empty list.
	 */
	private void fillMacros(ReportGroup reportGroup,
			ReportGroupVO reportGroupV5) {
		MacroMetaData macroMetaData = reportGroup.getMacroMetaData();
		List macroList = new ArrayList();
		for (int i = 0; macroMetaData != null
				&& i < macroMetaData.getMacroCount(); i++) {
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
	 * Reverse of fillMacros; the type string must parse as a byte. A null macro list throws.
	 */
	private void fillMacroMetaData(ReportGroup reportGroup,
			ReportGroupVO reportGroupV5) {
		MacroMetaData macroMetaData = new MacroMetaData();
		List macroList = reportGroupV5.getMacros();
		for (int i = 0; i < macroList.size(); i++) {
			com.ixrotor.flexdesigner.vo.Macro macro = (com.ixrotor.flexdesigner.vo.Macro) macroList
					.get(i);
			macroMetaData.addMacro(macro.getMacroName(),
					macro.getDescription(), Byte.valueOf(macro.getType())
							.byteValue(), macro.getValue());
		}
		reportGroup.setMacroMetaData(macroMetaData);
	}

	/**
	 * Copies engine params into VO params, with every numeric and boolean field stored as a
	 * string.
	 */
	private void fillParams(ReportGroup reportGroup, ReportGroupVO reportGroupV5) {
		ParamMetaData paramMetaData = reportGroup.getParamMetaData();
		List paramsList = new ArrayList();
		for (int i = 0; paramMetaData != null
				&& i < paramMetaData.getParamCount(); i++) {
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
	 * Reverse of fillParams: param and data types parse as bytes, and precision and scale as
	 * shorts. Nullable uses Boolean.valueOf, so anything other than "true", in any case, becomes
	 * false.
	 */
	private void fillParamMetaData(ReportGroup reportGroup,
			ReportGroupVO reportGroupV5) {
		ParamMetaData paramMetaData = new ParamMetaData();
		List paramsList = reportGroupV5.getParams();

		for (int i = 0; i < paramsList.size(); i++) {
			com.ixrotor.flexdesigner.vo.Param param = (com.ixrotor.flexdesigner.vo.Param) paramsList
					.get(i);
			paramMetaData.addParam(param.getParamName(),
					param.getDescription(),
					Byte.valueOf(param.getParamType()).byteValue(), Byte
							.valueOf(param.getDataType()).byteValue(), Short
							.valueOf(param.getPrecision()).shortValue(), Short
							.valueOf(param.getScale()).shortValue(), Boolean
							.valueOf(param.getNullAble()).booleanValue(),
					param.getFormat(), param.getValue());
		}
		reportGroup.setParamMetaData(paramMetaData);

	}

	/**
	 * A null validity list on the group yields an empty VO list.
	 */
	private void fillValiditys(ReportGroup reportGroup,
			ReportGroupVO reportGroupV5) {
		List rlt = reportGroup.getValidityList();
		List validityList = new ArrayList();

		for (int i = 0; rlt != null && i < rlt.size(); i++) {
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
	 * A null auto-calc list on the group yields an empty VO list.
	 */
	private void fillAutoCalcs(ReportGroup reportGroup,
			ReportGroupVO reportGroupV5) {
		List rlt = reportGroup.getAutoCalcList();
		List autoCalcs = new ArrayList();

		for (int i = 0; rlt != null && i < rlt.size(); i++) {
			AutoCalc autoCalc = (AutoCalc) rlt.get(i);
			com.ixrotor.flexdesigner.vo.AutoCalc autoCalcV5 = new com.ixrotor.flexdesigner.vo.AutoCalc();
			autoCalcV5.setExp(autoCalc.getExp());
			autoCalcV5.setCellName(autoCalc.getCellName());

			autoCalcs.add(autoCalcV5);
		}

		reportGroupV5.setAutoCalcs(autoCalcs);
	}

	/**
	 * Reverse of fillValiditys; the VO list must not be null.
	 */
	private void fillValidityList(ReportGroup reportGroup,
			ReportGroupVO reportGroupV5) {
		List rlt = new ArrayList();
		List validityList = reportGroupV5.getValiditys();

		for (int i = 0; i < validityList.size(); i++) {
			Validity validity = new Validity();
			com.ixrotor.flexdesigner.vo.Validity validityV5 = (com.ixrotor.flexdesigner.vo.Validity) validityList
					.get(i);
			validity.setPrompt(validityV5.getPrompt());
			validity.setExp(validityV5.getExp());
			validity.setCheckNoDelay(validityV5.getCheckNoDelay());
			rlt.add(validity);
		}

		reportGroup.setValidityList(rlt);
	}

	/**
	 * Reverse of fillAutoCalcs; the VO list must not be null.
	 */
	private void fillAutoCalcList(ReportGroup reportGroup,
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

	/**
	 * Removes one leading or trailing slash at a time while two remain, so "//a/b//" becomes
	 * "/a/b/".
	 */
	private String trimDoubleSlashes(String src) {
		String rlt = src;
		while (rlt.startsWith("//")) {
			rlt = rlt.substring(1, rlt.length());
		}
		while (rlt.endsWith("//")) {
			rlt = rlt.substring(0, rlt.length() - 1);
		}
		return rlt;
	}

	/**
	 * Rebuilds a SheetVO from a group item and its sub-report config. For type 0 it adds the main
	 * dir back in front of the relative URL. When custom properties are null, the hide fields keep
	 * SheetVO's own defaults.
	 */
	private void fillSheet(ReportXML reportXML,
			SubReportConfig subReportConfig, ReportGroupItem reportGroupItem) {
		SheetVO sheet = new SheetVO();
		sheet.setName(reportGroupItem.getName());
		sheet.setTitle(reportGroupItem.getTitle());
		sheet.setHtmlID(reportGroupItem.getHtmlId());
		sheet.setGroupMacroNames(toStringList(reportGroupItem
				.getGroupMacroNames()));
		sheet.setMacroNames(toStringList(reportGroupItem.getMacroNames()));

		sheet.setParamNames(toStringList(reportGroupItem.getParamNames()));
		sheet.setParamValues(toStringList(reportGroupItem.getParamValues()));
		//0是主目录
		if(0==subReportConfig.getURLType()){
		   sheet.setUrl(Context.getMainDir()+"/"+subReportConfig.getURL());
		}else{
		   sheet.setUrl(subReportConfig.getURL());
		}
		sheet.setUrlType(subReportConfig.getURLType() + "");
		Map<String,String> cp = reportGroupItem.getCustomProperties();
		if(cp != null){
			sheet.setHide(cp.get("isHide")==null?false:Boolean.parseBoolean(cp.get("isHide")));
			sheet.setHideExp(cp.get("hideExp")==null?"":cp.get("hideExp").toString());
			sheet.setCalcAfterHide(cp.get("isCalcAfterHide")==null?false:Boolean.parseBoolean(cp.get("isCalcAfterHide")));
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

	/**
	 * Creates one resource per name, matching the other "-_-" joined lists by index. Each other
	 * list needs at least as many entries, or the index error is wrapped as a RuntimeException.
	 * All inserts share one DBAccess, which is closed before rethrowing on the first failure and
	 * otherwise after the loop. Resources created before a failure stay. Returns the app physical
	 * path.
	 */
	@Override
	public String createGroupItemSource(String resNames, String resDescs,
			String filePaths, String resPaths, String dicIds,String userid) {

		String rlt = "";

		String[] resNameArr = resNames.split("-_-");
		String[] resDescArr = resDescs.split("-_-");
		String[] filePathArr = filePaths.split("-_-");
		String[] resPathArr = resPaths.split("-_-");
		String[] dicIdArr = dicIds.split("-_-");
		DBAccess dba = new DBAccess();
		for (int i = 0; i < resNameArr.length; i++) {
			Map resInfoMap = new HashMap();
			
			try {
				resInfoMap.put("resOrder","10");
				resInfoMap.put("resFatherID",dicIdArr[i]);
				resInfoMap.put("resType", "18");
				resInfoMap.put("resName", resNameArr[i]);
				// "_noDesc_" is the placeholder for an empty description.
				resInfoMap.put("resDes", "_noDesc_".equals(resDescArr[i])?"":resDescArr[i]);
				resInfoMap.put("resPath",filePathArr[i]);
				resInfoMap.put("resCreator", userid);
				resInfoMap.put("resIsEncodePath", "0");
				resInfoMap.put("resIsInherit", "1");
				resInfoMap.put("resCreateDate", currentDateTime());
				resInfoMap.put("resModifyDate", currentDateTime());
				// ".raq" is appended when missing.
				resInfoMap.put("serverResPath", resPathArr[i].endsWith(".raq")?resPathArr[i]:resPathArr[i]+".raq");
				resInfoMap.put("resOpenWith","0");
				
				ResInfo resInfo=ResourceDAO.createResource(dba,resInfoMap);
				// Each resource enters the cache right after its insert, so cache and database
				// stay in step up to any failure.
				addResourceToCache(resInfo);
			} catch (Exception e) {
				e.printStackTrace();
				dba.close();
				throw new RuntimeException(e);
			}

		}
		dba.close();
		rlt = PathUtils.getAppPhyPath() ;
		return rlt;
	}
	
	/**
	 * Copies each field of ResInfo into a ResourceInfo, with the inherit flag turned into a
	 * string, and adds it through a new cache operator.
	 */
	private void addResourceToCache(ResInfo resInfo){
		ResourceInfo cRi = new ResourceInfo();
		cRi.setResId(resInfo.getResID());
		cRi.setResOrder(resInfo.getResOrder());
		cRi.setResFatherId(resInfo.getResFatherID());
		cRi.setResType(resInfo.getResType());
		cRi.setResName(resInfo.getResName());
		cRi.setResDes(resInfo.getResDes());
		cRi.setResPath(resInfo.getResPath());
		cRi.setResHasPostil(resInfo.getResHaspostil());
		cRi.setResIsAbsulute(resInfo.getResIsAbsolute());
		cRi.setResIsLeaf(resInfo.getResIsLeaf());
		cRi.setResIsMenu(resInfo.getResIsMenu());
		cRi.setResCreator(resInfo.getResCreator());
		cRi.setResIsEncodePath(resInfo.getResIsEncodePath());
		cRi.setResAppointresId(resInfo.getResappointResID());
		cRi.setResGradePath(resInfo.getResGradePath());
		cRi.setResIsInherit(resInfo.getResIsInherit()+"");
		cRi.setResHasArg(resInfo.getResHasArg());
		cRi.setResShowLeaf(resInfo.getResShowLeaf());
		cRi.setResOpenWith(resInfo.getResOpenWith());
		cRi.setResUrlTarget(resInfo.getResUrlTarget());
		cRi.setResCreateDate(resInfo.getResCreateDate());
		cRi.setResModifyDate(resInfo.getResModifyDate());
		cRi.setResModifyUser(resInfo.getResModifyuser());
		cRi.setResAlias(resInfo.getResAlias());
		cRi.setResDomainId(resInfo.getResDomainID());
		cRi.setResServerPath(resInfo.getResServerPath());
	
		ResourceCacheOperator operator = new ResourceCacheOperator(); 
		operator.addResource(cRi);
	}
	
	/**
	 * For "add", stamps create and modify dates and the creator from the current request user. Any
	 * other flag needs a numeric "id" in the map and stamps the modify date and user instead. The
	 * resource is saved first, and a failure there is rethrown so the entity is never saved. A
	 * FendavikException from the entity service is only printed.
	 */
	@Override
	public String saveRPGReport(Map data, ReportGroupVO reportGroupV5,String flag,String saveItemsReportflag){
		reportFlag = saveItemsReportflag;
		if("add".equals(flag)){
			data.put("createDate", currentDateTime());
			// Copies createDate so both stamps are identical.
			data.put("modifyDate", data.get("createDate"));
			data.put("creator", RequestUtil.getUserId());
		}else{
			data.put("id", Integer.parseInt(data.get("id").toString()));
			data.put("modifyDate", currentDateTime());
			data.put("modifyUser", RequestUtil.getUserId());
		}
		
		//同时保存资源和实体
		IResourceService irs = new ReportGroupResourceService();
		try {
			if("add".equals(flag)){
				irs.add(data);
			}else{
				irs.update(data);
			}
		} catch (Exception e){
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		// The entity service receives the whole VO under this key in the same map.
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
		// A missing "id" after both services run throws NullPointerException.
		return data.get("id").toString();
	}
	
	/**
	 * Creates a new SimpleDateFormat on each call and formats the current time in the JVM's
	 * default time zone.
	 */
	private String currentDateTime(){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date(System.currentTimeMillis());
		return sdf.format(date);
	}
	
	/**
	 * Prints "12081_report1", the text between the last "/" and ".raq".
	 */
	public static void main(String[] args) {
		String tempUrl = "/flexdesigner/reportFiles/12081_report1.raq";
		int sp = tempUrl.lastIndexOf("/")+1;
		int ep = tempUrl.lastIndexOf(".raq");
		System.out.println(tempUrl.subSequence(sp, ep));
	}
}
