/*
 * Builds the common-query JSON for a report group and merges it with a previously saved argument
 * file. getCommonQueryJson first turns the group's parameters and macros into Filter objects and
 * renders them as one group. It then loads each sub-report definition and, for each data set in
 * its dataSetConfigJSON dsFeature array, appends one group that DesignerToCommonQuery builds from
 * a macro file, a data set XML file or inline XML. The request supplies the Base64-encoded file
 * name and path that mergeSavedQueryJson reads, and is also passed to the group builder.
 */
package com.ixrotor.flexdesigner.impl;

import com.ixbeto.report4.model.ReportDefine;
import com.ixbeto.report4.usermodel.Context;
import com.ixbeto.report4.usermodel.Macro;
import com.ixbeto.report4.usermodel.MacroMetaData;
import com.ixbeto.report4.usermodel.Param;
import com.ixbeto.report4.usermodel.ParamMetaData;
import com.ixbeto.report4.usermodel.ReportGroup;
import com.ixbeto.report4.usermodel.SubReportConfig;
import com.ixbeto.report4.usermodel.SubReportMetaData;
import com.ixbeto.report4.util.ReportUtils;
import com.ixrotor.common.util.Base64Util;
import com.ixrotor.commonquery.vo.Filter;
import com.ixrotor.flexdesigner.commonquery.DesignerToCommonQuery;
import com.ixrotor.flexdesigner.interfaces.AbstractReportToCommmonQuery;
import com.ixrotor.ngr.alias.AliasManager;
import com.ixrotor.ngr.alias.AliasManagerUtils;
import com.ixrotor.ngr.alias.IAliasManager;
import com.ixrotor.ngr.data.IOManagerUtils;
import com.ixrotor.utils.IDataReader;
import com.ixrotor.utils.IDataWriter;
import com.ixrotor.utils.NGRPathUtils;
import com.ixrotor.utils.SampleDataWriter;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.jdom.Element;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 报表组获取通用查询实现类
 * 
 * 
 */
public class ReportGroupToCommonQuery extends AbstractReportToCommmonQuery {

	private ReportGroup reportGroup;// 报表组对象
	/**
	 * Request passed to DesignerToCommonQuery and read for the encoded fileName and filePath of
	 * the saved argument file.
	 */
	private HttpServletRequest request;

	/**
	 * 构造函数
	 * 
	 * @param reportGroup 报表组对象
	 * @param req 请求
	 */
	public ReportGroupToCommonQuery(ReportGroup reportGroup, HttpServletRequest req) {
		this.reportGroup = reportGroup;
		this.request = req;
	}

	/**
	 * 报表宏参数转为同用查询过滤类Filter的集合
	 * @param paramList
	 */
	public void reportMacroToFilterList(List<Filter> paramList) {
		// Only macros of type 0 become filters; the rest are skipped. Filters are appended to the
		// caller's list in macro order, and missing macro metadata adds nothing.
		MacroMetaData mmd = reportGroup.getMacroMetaData();
		Filter f = null;
		for (int i = 0; mmd != null && i < mmd.getMacroCount(); i++) {
			Macro m = mmd.getMacro(i);
			if (m.getType() != 0)
				continue;
			f = new Filter();
			f.setName(m.getMacroName());
			// The title falls back to the macro name when the description is null or empty; for
			// example, a macro named area with no description is shown as area.
			f.setTitle(m.getDescription() != null && !"".equals(m.getDescription()) ? m.getDescription() : m.getMacroName());
			f.setCondition("1");
			f.setEditorArg(m.getMacroValue());
			// Row, column, width and height are -1 and the data type is fixed at 11 for every
			// macro filter, whereas parameter filters keep their own data type.
			f.setCol(-1);
			f.setRow(-1);
			f.setLeftBrace(0);
			f.setRightBrace(0);
			f.setDataType(11);
			f.setCompare(1);
			f.setWidth(-1);
			f.setHeight(-1);
			paramList.add(f);
		}
	}

	/**
	 * 报表组参数转为同用查询过滤类Filter的集合
	 * @param paramList
	 */
	public void reportParamToFilterList(List<Filter> paramList) {
		// Same mapping as for macros, but only parameters of type 0 are kept, and each filter
		// takes the parameter's own value and data type.
		ParamMetaData pmd = reportGroup.getParamMetaData();
		Filter f = null;
		for (int i = 0; pmd != null && i < pmd.getParamCount(); i++) {
			Param p = pmd.getParam(i);
			if (p.getParamType() != 0)
				continue;
			f = new Filter();
			f.setName(p.getParamName());
			f.setTitle(p.getDescription() != null && !"".equals(p.getDescription()) ? p.getDescription() : p.getParamName());
			f.setCondition("1");
			f.setEditorArg(p.getValue());
			f.setCol(-1);
			f.setRow(-1);
			f.setLeftBrace(0);
			f.setRightBrace(0);
			f.setDataType(p.getDataType());
			f.setCompare(1);
			f.setWidth(-1);
			f.setHeight(-1);
			paramList.add(f);
		}
	}

	
	/**
	 * 获取报表组下组成通用查询json
	 * @param fileIsExist 通用查询文件是否存在
	 * @return
	 */
	public String getCommonQueryJson(boolean fileIsExist) {
		// rlt stays empty unless a missing public data set is found. In that case a value starting
		// with error: becomes the return value instead of the JSON.
		String rlt ="";
		boolean hasComplexWithNotMacro=false;
		if (reportGroup == null) {
			System.out.println("将报表组对象转为通用查询时报表对象为空");
			return "{}";
		}
		SubReportMetaData srmd = reportGroup.getReportMetaData();
		if (srmd == null) {
			System.out.println("将报表组内报表对象为空");
			return "{}";
		}
		JSONObject jo = null;
		JSONArray ja = null;
		IDataWriter writer = null;
		
		IAliasManager iam = null;
		// Holds keys of the form dataSource,dataSet that were already handled, so a data set used
		// by several sub-reports yields only one group.
		List<String> nameList = new ArrayList<String>();
		// Collects missing public data sets. The prefix error: is 6 characters long, so any
		// recorded name makes the buffer longer than 7.
		StringBuffer  errorStr = new StringBuffer("error:");
		
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append(DesignerToCommonQuery.buildWidthHeightJson());
		sb.append(",");
		// An empty btnGroups array is written only when no saved argument file exists; otherwise
		// mergeSavedQueryJson can take it from the saved file.
		if(!fileIsExist){
			sb.append("\"btnGroups\":[],");
		}
		sb.append("\"groups\"").append(":").append("[");
		try{
			//将报表组内报表的参数设置为通用查询类Filter对象再转为json,并拼接到组json中
			String paramAndMacroJson = getParamAndMacroJson();
			// The parameter group and its comma are added only when the rendered JSON is
			// non-empty, which keeps the groups array valid.
			if (!"".equals(paramAndMacroJson)) {
				sb.append(paramAndMacroJson).append(",");
			}

			int reportCount = srmd.getSubReportCount();
			// The label lets a missing-data-set error stop the loop over all sub-reports, not just
			// the inner data set loop.
			reportLoop:
			for (int i = 0; i < reportCount; i++) {
				SubReportConfig src = srmd.getSubReportConfig(i);
				byte urlType = src.getURLType();
				ReportDefine rd = null;
				// The URL type decides how the definition is loaded. Type 1 reads the URL
				// directly, type 0 opens it through the IO manager under the main directory, type
				// 3 reads the main-directory path directly, and any other type uses the embedded
				// definition.
				if (1 == urlType) {
					rd = (ReportDefine) ReportUtils.read(src.getURL());
				} else if (0 == urlType) {
					IDataReader idr = null;
					InputStream is=null;
					try{
						idr = IOManagerUtils.getReader();
						is = idr.getInputStream(Context.getMainDir() + File.separator + src.getURL());
						rd = (ReportDefine) ReportUtils.read(is);
					}catch(Exception e){
						// A read failure is only logged; rd stays null and this sub-report is
						// skipped.
						e.printStackTrace();
					}finally{
						if(is!=null){
							// An IOException from close here is not caught locally. It reaches the
							// outer catch, which makes the whole method return {}.
							is.close();
						}
						if(idr!=null){
							idr.close();
						}
					}
				} else if (3 == urlType) {
					rd = (ReportDefine) ReportUtils.read(Context.getMainDir() + File.separator + src.getURL());
				} else {
					rd = (ReportDefine) src.getSubReportDefine();
				}
				if (rd != null) {
					Map<String,String> prop = rd.getCustomProperties();
					String jsonStr = prop.get("dataSetConfigJSON");
					
					
					AliasManager am = AliasManager.getInstance();
		
					// Sub-reports without dataSetConfigJSON, or with an empty dsFeature array, add
					// no groups.
					if(jsonStr == null){
					}else{
						jo = new JSONObject(jsonStr);
						ja = jo.getJSONArray("dsFeature");
						if(ja == null || ja.length() == 0){
						}else{
							if(ja != null && ja.length() > 0){
								// The writer and alias manager are created once, on the first data
								// set, and shared by all later sub-reports. The finally block
								// releases both.
								if(writer == null){
									writer = new SampleDataWriter();
								}
								if(iam == null){
									iam = AliasManagerUtils.newAliasManager();
								}
								for(int j=0;j<ja.length();j++){
									JSONObject jsonObject = ja.getJSONObject(j);
									// Length before this data set is handled, so a comma is added
									// below only if a group was actually appended.
									int lenBefore = sb.length();
									String roleType = jsonObject.getString("roleType");
									String dataSourceName = jsonObject.getString("dataSourceName");
									String dataSetName = jsonObject.getString("name");
									if(nameList.contains(dataSourceName+","+dataSetName)) continue;
									if("public".equals(roleType)){
										// Public data sets are looked up as
										// dataSource.dataSet.json and .xml under the data set XML
										// path. The JSON macro file wins when both exist, and
										// having neither records an error.
										boolean macroFileExist = writer.fileExists(NGRPathUtils.getDataSetXMLFilePath() + dataSourceName + "." + dataSetName + ".json");
										boolean datasetXmlExist = writer.fileExists(NGRPathUtils.getDataSetXMLFilePath() + dataSourceName + "." + dataSetName + ".xml");
										if(macroFileExist){
										    JSONObject macroObj = new JSONObject(getFileContent(NGRPathUtils.getDataSetXMLFilePath() + dataSourceName + "." + dataSetName + ".json"));
											JSONArray macroArray = macroObj.getJSONArray("macros");
											Map<String, List<String[]>> macroMap = getMacroMap(macroArray);
											sb.append(DesignerToCommonQuery.buildDataSetJsonForMacro(macroMap,dataSourceName,dataSetName));
										}else if(!datasetXmlExist){
											errorStr.append(dataSourceName+"."+dataSetName+",");
										}else{
                                            String lang = "简体中文";
                                            // The alias lookup uses AliasManager's default alias
                                            // as its language.
                                            lang = am.getDefAlias();
                                            String dataSetAlias = iam.getDataSetAlias(dataSourceName, dataSetName, lang);
                                            Element rootElement = getRootElement(dataSourceName,dataSetName);//数据集对应的数据集配置文件
											if(rootElement!=null){	
												String dataSetType = rootElement.getAttributeValue("type");
												//复杂数据集（complex_sql）不处理
												if(!"complex_sql".equals(dataSetType)){
													sb.append(DesignerToCommonQuery.buildDataSetJsonForFreedomOrComplex(rootElement, dataSetAlias, dataSetName, dataSourceName, request));
												}else{
													// complex_sql data sets without a macro file append
													// nothing; only the flag is set.
													hasComplexWithNotMacro=true;
												}
											}
										}
									}else{
										// Non-public data sets carry their definition inline. A
										// non-empty complexSQL JSON is read for its macros;
										// otherwise xmlInfo is parsed as the data set XML.
										String xmlInfo = jsonObject.getString("xmlInfo");
										String complexSQL = jsonObject.getString("complexSQL");
										InputStream is = getStringStream(xmlInfo);
										if(!"".equals(complexSQL)){
											JSONObject macroObj = new JSONObject(complexSQL);
											JSONArray macroArray = macroObj.getJSONArray("macros");
											Map<String, List<String[]>> macroMap = getMacroMap(macroArray);
											String tempFieldJson = DesignerToCommonQuery.buildDataSetJsonForMacro(macroMap,dataSourceName,dataSetName);
											sb.append(tempFieldJson);
										}else{
                                            String lang = "简体中文";
                                            lang = am.getDefAlias();
                                            String dataSetAlias = iam.getDataSetAlias(dataSourceName,dataSetName,lang);
                                            Element rootElement = getRootElement(is);
											if(rootElement!=null){
												String dataSetType = rootElement.getAttributeValue("type");
												//复杂数据集（complex_sql）不处理
												if(!"complex_sql".equals(dataSetType)){
													sb.append(DesignerToCommonQuery.buildDataSetJsonForFreedomOrComplex(rootElement, dataSetAlias, dataSetName, dataSourceName, request));
												}else{
													hasComplexWithNotMacro=true;
												}
											}
										}
										
									}
									// The key is recorded even when nothing was appended, so a
									// later duplicate is still skipped.
									nameList.add(dataSourceName+","+dataSetName);
									if(sb.length() > lenBefore){
										sb.append(",");
									}
									// Example: errorStr error:ds1.orders, becomes error:ds1.orders
									// once the trailing comma is cut, and processing stops at
									// once.
									if(errorStr.length()>7){
										rlt = errorStr.toString().substring(0,errorStr.toString().length()-1);
										break reportLoop;
									}
								}
								
							
							}
						}
					}
					
				}
			}
			// Drops the comma after the last group, so [a,b, becomes [a,b before the array and
			// object are closed.
			sb = removeTrailingSymbol(sb,",");
			sb.append("]");
			sb.append("}");

		} catch (Exception e) {
			e.printStackTrace();
			// Any failure while building, including a JSON parse error or a missing custom
			// properties map, returns {}.
			return "{}";
		} finally {
			if(iam != null){
				iam.release();
			}
			if (writer != null) {
				writer.close();
			}
		}
		// An error string skips the merge and is returned as it is.
		if(rlt.indexOf("error")!=-1){
			return rlt;
		}
		rlt = sb.toString();
		rlt = mergeSavedQueryJson(rlt);	
		return rlt;

	}

	/**
	 * 报表组下组成的json把多余","去掉
	 * @param sb
	 * @param symbol
	 * @return
	 */
	private StringBuffer removeTrailingSymbol(StringBuffer sb,String symbol){
		// Removes one trailing occurrence only. A buffer that does not end in the symbol, or a
		// null buffer, is returned unchanged as the same object.
		if(sb != null && sb.toString().endsWith(symbol)){
			return new StringBuffer( sb.toString().substring(0,sb.toString().length() - symbol.length()));
		}
		return sb;
	}
	
	/**
	 * 合并已保存的报表组_arg.json中的过滤条件及配置项
	 * @param rlt
	 * @return
	 */
	private String mergeSavedQueryJson(String rlt) {
		String savedRlt = "";
		String newRlt = rlt;
		// The saved file name comes from the decoded request value; for example, sales.rpg becomes
		// sales_arg.json. replace removes every .rpg occurrence, not only the suffix.
		String fileName = Base64Util.Base64Decode("fileName",request);
		fileName = fileName.replace(".rpg", "") + "_arg.json";
		String filePath = Base64Util.Base64Decode("filePath",request);
		// A trailing slash is dropped so the path joins the name with a single separator.
		filePath = filePath.endsWith("/")?filePath.substring(0, filePath.length()-1):filePath;
		String aboFilePath = filePath + File.separator + fileName;
		IDataWriter dw = null;

		try {
			dw = IOManagerUtils.getWriter();
			if (dw.fileExists(aboFilePath)) {// 文件存在
				savedRlt = readFileContent(aboFilePath);//获取文件存内容
				JSONObject newRltObj = new JSONObject(newRlt);
				JSONObject savedRltObj = new JSONObject(savedRlt);
				JSONArray newJSONArray = newRltObj.getJSONArray("groups");
				JSONArray savedJSONArray = savedRltObj.getJSONArray("groups");
			
				// Each generated group that matches a saved group by name and dataSource takes the
				// saved filters. Generated groups with no match keep their new filters, and saved
				// groups with no match are dropped.
				for (int i = 0; i < newJSONArray.length(); i++) {
					JSONObject newSubObject = newJSONArray.getJSONObject(i);
					String newDataSetName = newSubObject.getString("name");
					String newDataSourceName = newSubObject.getString("dataSource");
					for (int j = 0; j < savedJSONArray.length(); j++) {
						JSONObject savedSubObject = savedJSONArray.getJSONObject(j);
						String savedDataSetName = savedSubObject.getString("name");
						String savedDataSourceName = savedSubObject.getString("dataSource");
						if(newDataSetName.equals(savedDataSetName) && newDataSourceName.equals(savedDataSourceName)){
							newSubObject.put("filters", savedSubObject.getJSONArray("filters"));
							break;
						}
					}
				}
				// Top-level layout and query settings are copied from the saved file only when
				// present there, overriding the generated values.
				if (savedRltObj.has("btnGroups")) {
					JSONArray btnGroupsObj = savedRltObj.getJSONArray("btnGroups");
					newRltObj.put("btnGroups", btnGroupsObj);
				}
				if (savedRltObj.has("lines")) {
					newRltObj.put("lines", savedRltObj.getString("lines"));
				}
				if (savedRltObj.has("conditionNum")) {
					newRltObj.put("conditionNum", savedRltObj.getString("conditionNum"));
				}
				if (savedRltObj.has("conditionDefaultWidth")) {
					newRltObj.put("conditionDefaultWidth", savedRltObj.getString("conditionDefaultWidth"));
				}
				if (savedRltObj.has("conditionDefaultHeight")) {
					newRltObj.put("conditionDefaultHeight", savedRltObj.getString("conditionDefaultHeight"));
				}
				if(savedRltObj.has("queryMode")){
					newRltObj.put("queryMode", savedRltObj.getString("queryMode"));
				}	
				if(savedRltObj.has("hasCondition")){
					newRltObj.put("hasCondition", savedRltObj.getString("hasCondition"));
				}
				if (savedRltObj.has("version")) {
					newRltObj.put("version", savedRltObj.getString("version"));
				}
				if (savedRltObj.has("fieldfontSize")) {
					newRltObj.put("fieldfontSize", savedRltObj.getString("fieldfontSize"));
				}
				if (savedRltObj.has("fieldnameWidth")) {
					newRltObj.put("fieldnameWidth", savedRltObj.getString("fieldnameWidth"));
				}
				// newRlt changes only here, after every step has succeeded; any earlier exception
				// returns the unmerged JSON.
				newRlt = newRltObj.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(dw!=null){
				dw.close();
			}
		}
		return newRlt;
	}

	/**
	 * 读取文件内容
	 * @param filepath
	 * @return
	 */
	private String readFileContent(String filepath){
        // Lines are joined without separators, which keeps JSON intact but removes line breaks. On
        // failure the text read so far is returned, which may be an empty string.
        BufferedReader bufReader = null ;
        String rlt = "";
        IDataReader reader = null;
        try {          
        	reader = IOManagerUtils.getReader();
            bufReader = new BufferedReader(
            		new InputStreamReader(reader.getInputStream(filepath),"UTF-8")); 
            String temp="";  
          
            while ((temp =bufReader.readLine()) != null){  
            	rlt += temp ;    
            }   
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        	if(bufReader!=null){
        		try {
					bufReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				} 
        	}
        	reader.close();
        }
		return rlt;
	}
	
	/**
	 * 获取报表组参数和宏参数json
	 * @return
	 * @throws JSONException
	 */
	private String getParamAndMacroJson() throws JSONException {
		// Parameters come before macros in the single filter list. genParamNode renders that list,
		// and the caller leaves it out when the result is empty.
		List<Filter> fList = getParamAndMacroFilters();
		return genParamNode(fList);
	}
	
	/**
	 * 将报表组的参数配置与宏参数配置转为通用查询过滤类的集合
	 * @return
	 */
	private List<Filter> getParamAndMacroFilters() {
		List<Filter> paramList = new ArrayList<Filter>();
		reportParamToFilterList(paramList);
		reportMacroToFilterList(paramList);
		return paramList;
	}
	
}
