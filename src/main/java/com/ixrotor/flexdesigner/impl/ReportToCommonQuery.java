/*
 * Builds the common-query configuration JSON for a report held in a ReportDefine. Report
 * parameters and macros become Filter objects, which are serialised as the first group. Each
 * dataset listed in the dataSetConfigJSON custom property then adds its own group, and the result
 * is overlaid with settings from a saved "_arg.json" file. getCommonQueryJson drives the flow:
 * buildParamAndMacroJson, then collectFilters (parameters first, then macros), then the dataset
 * loop, then mergeSavedArgs. The constructor's reportDefine and request are shared state, and the
 * request also supplies the path of the saved file.
 */
package com.ixrotor.flexdesigner.impl;

import com.ixbeto.report4.model.ReportDefine;
import com.ixbeto.report4.usermodel.Macro;
import com.ixbeto.report4.usermodel.MacroMetaData;
import com.ixbeto.report4.usermodel.Param;
import com.ixbeto.report4.usermodel.ParamMetaData;
import com.ixrotor.common.log.Logger;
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

public class ReportToCommonQuery extends AbstractReportToCommmonQuery{
	/**
	 * Every public conversion reads this model; when it is null, each method logs and returns
	 * early, and getCommonQueryJson returns "{}".
	 */
	private ReportDefine reportDefine;
	/**
	 * Supplies the fileName and filePath values that locate the saved argument file, and is passed
	 * on when dataset groups are built.
	 */
	private HttpServletRequest request;
	
	public ReportToCommonQuery(ReportDefine reportDefine,HttpServletRequest request){
		this.reportDefine = reportDefine;
		this.request = request;
	}
	
	/**
	 * Appends one Filter for each macro of type 0 that is not marked hidden. The optional
	 * macroFeature custom property decides visibility and edit style.
	 */
	@Override
	public void reportMacroToFilterList(List<Filter> paramList) {
		if(reportDefine == null){
			Logger.debug("将报表对象转为通用查询时报表对象为");
			return;
		}
		
		Macro m;
		MacroMetaData mmd = reportDefine.getMacroMetaData();
		Map customerProMap = reportDefine.getCustomProperties();
		JSONArray macroArray = null;
		try {
			if(customerProMap.get("macroFeature") != null){
				 // macroFeature is Base64 text of a JSON array whose elements are themselves
				 // JSON-object strings, which the helpers parse one at a time.
				 macroArray = new JSONArray(Base64Util.Base64Decode(customerProMap.get("macroFeature").toString()));
			}
			for (int i = 0; mmd != null && i < mmd.getMacroCount(); i++) {
				m = mmd.getMacro(i);
				// Without macroFeature, every type-0 macro is included; a macro is hidden only by
				// an entry with its name and isShowInCommonQuery "false".
				if((macroArray == null || !isMacroHiddenInCommonQuery(macroArray, m)) && m.getType() == 0){//0普通宏，1文件宏
					Filter f = new Filter(); 
					f.setName(m.getMacroName());
					f.setTitle(m.getDescription()==null||"".equals(m.getDescription())
						?m.getMacroName():m.getDescription());
					f.setCondition("1");
					// The decoded edit style has four parts split on "-_-": editor, editor
					// argument, editor config and config argument. An empty second part falls back
					// to the macro value.
					String editStyle = getMacroProperty(m, macroArray, "editStyle");
					if(!"".equals(editStyle)){
						editStyle = Base64Util.Base64Decode(editStyle);
						String[] editStyles = editStyle.split("-_-");
						// String.split drops trailing empty strings, so "a-_-b-_-c-_-" yields
						// three parts and takes the else branch, which sets only the editor
						// argument.
						if(editStyles.length == 4){
							f.setEditor(editStyles[0]);
							f.setEditorArg("".equals(editStyles[1])?m.getMacroValue():editStyles[1]);
							f.setEditorConfig(editStyles[2]);
							f.setEditorConfigArg(editStyles[3]);
						}else{
							f.setEditorArg(m.getMacroValue());
						}
					}else{
						f.setEditorArg(m.getMacroValue());
					}
					// Position and size -1, zero braces, condition "1" and compare 1 are the fixed
					// defaults used for both macros and parameters.
					f.setCol(-1);
					f.setRow(-1);
					f.setLeftBrace(0);
					f.setRightBrace(0);
					// Macros always get data type 11, while parameters copy their own data type.
					f.setDataType(11);//宏按字符串处理
					f.setCompare(1);
					f.setWidth(-1);
					f.setHeight(-1);
					paramList.add(f);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Appends one Filter for each parameter of type 0 whose paramFeature entry says
	 * isShowInCommonQuery "true". Unlike macros, parameters are opt-in, so a missing paramFeature
	 * becomes an empty array and no parameter is included.
	 */
	@Override
	public void reportParamToFilterList(List<Filter> paramList) {
		if(reportDefine == null){
			Logger.debug("将报表对象转为通用查询时报表对象为");
			return;
		}
		
		Param param;
		ParamMetaData pmd = reportDefine.getParamMetaData();
		Map customerProMap = reportDefine.getCustomProperties();
		JSONArray paramArray = null;
		try {
			if(customerProMap != null){
				if(customerProMap.get("paramFeature") == null){
					paramArray = new JSONArray();
				}else{
					paramArray = new JSONArray(Base64Util.Base64Decode(customerProMap.get("paramFeature").toString()));
				}
			}
			for (int i = 0; pmd != null && i < pmd.getParamCount(); i++) {
				param = pmd.getParam(i);
				// Lookup matches on parameter name, parameter type and data type together.
				if("true".equals(getParamProperty(param, paramArray, "isShowInCommonQuery"))
					&& param.getParamType() == 0){//0普通参数，1附件参数
					Filter f = new Filter(); 
					String editStyle = getParamProperty(param, paramArray, "editStyle");
					if(!"".equals(editStyle)){
						editStyle = Base64Util.Base64Decode(editStyle);
						String[] editStyles = editStyle.split("-_-");
						if(editStyles.length == 4){
							f.setEditor(editStyles[0]);
							f.setEditorArg("".equals(editStyles[1])?param.getValue():editStyles[1]);
							f.setEditorConfig(editStyles[2]);
							f.setEditorConfigArg(editStyles[3]);
						}else{
							f.setEditorArg(param.getValue());
						}
					}else{
						f.setEditorArg(param.getValue());
					}
					f.setName(param.getParamName());
					f.setTitle(param.getDescription()==null||"".equals(param.getDescription())
									? param.getParamName(): param.getDescription());
					f.setCondition("1");
					f.setCol(-1);
					f.setRow(-1);
					f.setLeftBrace(0);
					f.setRightBrace(0);
					// The filter keeps the parameter's own data type rather than the fixed string
					// type used for macros.
					f.setDataType(param.getDataType());
					f.setCompare(1);
					f.setWidth(-1);
					f.setHeight(-1);
					
					paramList.add(f);
					
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Scans every entry and keeps the last match, returning "" when none matches. Values equal to
	 * the string "null" are skipped. Type fields are compared as text, so paramType 0 matches
	 * either JSON 0 or "0".
	 */
	private String getParamProperty(Param param, JSONArray paramProArray, String proKey) throws JSONException{
		
		String paramProValue = "";
		for(int i = 0; i < paramProArray.length(); i++){
			JSONObject obj = new JSONObject(paramProArray.getString(i));
			if(obj.has(proKey) 
					&& param.getParamName().equals(obj.get("paramName").toString())
					&& (param.getParamType() + "").equals(obj.get("paramType").toString())
					&& (param.getDataType() + "").equals(obj.get("dataType").toString())
					&& !"null".equals(obj.getString(proKey))){
				paramProValue = obj.getString(proKey);
			}
		}
		return paramProValue;
	}
	
	/**
	 * Like getParamProperty, but matches on macroName only; a null array yields "".
	 */
	private String getMacroProperty(Macro macro, JSONArray macroProArray, String proKey) throws JSONException{
		
		String rlt = "";
		for(int i = 0; macroProArray != null && i < macroProArray.length(); i++){
			JSONObject obj = new JSONObject(macroProArray.getString(i));
			if(obj.has(proKey) 
					&& macro.getMacroName().equals(obj.get("macroName").toString())
					&& !"null".equals(obj.getString(proKey))){
				rlt = obj.getString(proKey);
			}
		}
		return rlt;
	}
	

	/**
	 * 获取通用查询配置JSON
	 * @return 配置JSON，数据集配置缺失时返回以error:开头的错误信息
	 */
	@Override
	public String getCommonQueryJson(boolean fileIsExist) {
		// The output has the shape {width/height fields, optional btnGroups,
		// "groups":[parameter/macro group, dataset groups…]}, closed at the end of either branch
		// below.
		StringBuffer sb = new StringBuffer();
		// "error:" is six characters, and any missing-dataset name appended pushes the length past
		// 7. For example, "error:db.sales," becomes "error:db.sales" once the last character is
		// cut.
		StringBuffer errorStr = new StringBuffer("error:");
		boolean hasComplexWithNotMacro = false;
		String rlt = "";
		
		if(reportDefine == null){
			Logger.debug("将报表对象转为通用查询时报表对象为");
			return "{}";
		}
		Map<String, String> prop =  reportDefine.getCustomProperties(); 
        String jsonStr = prop.get("dataSetConfigJSON");
        JSONObject jo = null;
        JSONArray ja = null;
        IDataWriter writer = null;
        IAliasManager iam = null;
        AliasManager am = AliasManager.getInstance();
		try {
			sb.append("{");
			sb.append(DesignerToCommonQuery.buildWidthHeightJson());
			sb.append(",");
			// With fileIsExist false, an empty btnGroups array is written; mergeSavedArgs may
			// still replace it from the saved file.
			if(!fileIsExist){
				sb.append("\"btnGroups\":[],");
			}
			sb.append("\"groups\"").append(":").append("[");
			// The parameter/macro group goes first and gets a comma only when it is non-empty.
			String paramAndMacroJson = buildParamAndMacroJson();
			if(!"".equals(paramAndMacroJson)){
				sb.append(paramAndMacroJson).append(",");
			}
		    // With no dataSetConfigJSON, the groups array holds only the parameter/macro group.
		    if(jsonStr!=null){
				jo = new JSONObject(jsonStr);
				ja = jo.getJSONArray("dsFeature");
				if(ja != null && ja.length() > 0){
					// The writer and alias manager are opened once for the whole loop and released
					// in the finally block.
					writer = IOManagerUtils.getWriter();
					iam = AliasManagerUtils.newAliasManager();
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jsonObject=ja.getJSONObject(i);
						String roleType=jsonObject.getString("roleType");
						String dataSourceName=jsonObject.getString("dataSourceName");
						String dataSetName=jsonObject.getString("name");
						// Public datasets are read from files named "source.set" under the dataset
						// XML path. For source "db" and set "sales", "db.sales.json" (macro
						// definitions) is preferred over "db.sales.xml".
						if("public".equals(roleType)){
							boolean macroFileExist = writer.fileExists(NGRPathUtils.getDataSetXMLFilePath()
									+dataSourceName+"."+dataSetName+".json");
							boolean datasetXmlExist = writer.fileExists(NGRPathUtils.getDataSetXMLFilePath()
									+dataSourceName+"."+dataSetName+".xml");
							if(macroFileExist){
								JSONObject macroObj = new JSONObject(getFileContent(
										NGRPathUtils.getDataSetXMLFilePath()
										+ dataSourceName+"."+dataSetName+".json"));
								JSONArray macroArray = macroObj.getJSONArray("macros");
								Map<String, List<String[]>> macroMap = getMacroMap(macroArray);
								sb.append(DesignerToCommonQuery.buildDataSetJsonForMacro(macroMap, dataSourceName, dataSetName));
							}else if(!datasetXmlExist){
								Logger.debug("数据集配置文件为找到"+dataSourceName+"."+dataSetName+".xml");
								errorStr.append(dataSourceName+"."+dataSetName+",");
							}else{
								String lang = "简体中文";
								lang = am.getDefAlias();
								String dataSetAlias = iam.getDataSetAlias(dataSourceName, dataSetName, lang);
								
								Element rootElement = getRootElement(dataSourceName, dataSetName);
								if(rootElement != null){
									String dataSetType = rootElement.getAttributeValue("type");
									// Without a macro file, a complex_sql dataset adds no group.
									if(!"complex_sql".equals(dataSetType)){
										sb.append(DesignerToCommonQuery.buildDataSetJsonForFreedomOrComplex
												(rootElement, dataSetAlias, dataSetName, dataSourceName, request));
									}else{
										hasComplexWithNotMacro = true;
									}
								}
							}
						}else{  //个人数据集
							// Private datasets carry their XML and complexSQL inline in the
							// dsFeature entry, and a non-empty complexSQL is read as a macro JSON.
							String xmlInfo = jsonObject.getString("xmlInfo");
							String complexSQL = jsonObject.getString("complexSQL");
							InputStream is = getStringStream(xmlInfo); 
							if(!"".equals(complexSQL)){
								JSONObject macroObj = new JSONObject(complexSQL);
								JSONArray macroArray = macroObj.getJSONArray("macros");
								Map<String, List<String[]>> macroMap = getMacroMap(macroArray);
								String tempFieldJson = DesignerToCommonQuery.buildDataSetJsonForMacro(macroMap, 
										dataSourceName, dataSetName);
								sb.append(tempFieldJson);
								
								
							}else{
								String lang = "简体中文";
								lang = am.getDefAlias();
								String dataSetAlias = iam.getDataSetAlias(dataSourceName, dataSetName, lang);
	
								Element rootElement = getRootElement(is);
								if(rootElement != null){
									String dataSetType = rootElement.getAttributeValue("type");
									if(!"complex_sql".equals(dataSetType)){
										sb.append(DesignerToCommonQuery.buildDataSetJsonForFreedomOrComplex
												(rootElement, dataSetAlias, dataSetName, dataSourceName, request));
									}else{
										hasComplexWithNotMacro = true;
									}
								}
							}
						}
						// Skipped datasets append nothing, so a comma is added only when the
						// buffer does not already end with "," or "["; a trailing comma is trimmed
						// after the loop.
						if(i != ja.length()-1 && !sb.toString().endsWith(",") && !sb.toString().endsWith("[")){
							sb.append(",");
						}
						if(errorStr.length() > 7){
							break;
						}
					}
				}
				
				sb = removeTrailingSymbol(sb, ",");
				sb.append("]");
				sb.append("}");
				// Any missing dataset replaces the whole JSON with the error string.
				if(errorStr.length() > 7){
					rlt = errorStr.toString().substring(0,errorStr.toString().length()-1);
				}else{
					rlt = sb.toString();
				}
			}else{
				sb = removeTrailingSymbol(sb, ",");
				sb.append("]");
				sb.append("}");
				rlt = sb.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(iam != null){
				iam.release();
			}
			if(writer != null){
				writer.close();
			}
		}
		// Error strings return without merging saved settings.
		if(rlt.startsWith("error:")){
			return rlt;
		}
		rlt = mergeSavedArgs(rlt);
		return rlt;
	}
	
	/**
	 * 删除尾部的某符号
	 * @param sb
	 * @param symbol
	 * @return
	 */
	private StringBuffer removeTrailingSymbol(StringBuffer sb, String symbol){
		
		// Strips a single trailing occurrence and returns a new buffer, so callers must reassign
		// the result.
		if(sb != null && sb.toString().endsWith(symbol)){
			return new StringBuffer(sb.toString().substring(0, 
					sb.toString().length() - (symbol.length())));
		}
		
		return sb;
	}
	
	
	/**
	 * Looks for the saved settings file next to the report, stripping ".raq" and appending
	 * "_arg.json". For example, fileName "sales.raq" and filePath "/rep/" give "/rep" + separator
	 * + "sales_arg.json".
	 */
	private String mergeSavedArgs(String rlt){
		String savedRlt = "";
        String newRlt = rlt;
        String fileName = Base64Util.Base64Decode("fileName", request);
        fileName = fileName.replace(".raq", "") + "_arg.json";
        String filePath = Base64Util.Base64Decode("filePath",request);
        filePath = (filePath.endsWith("/")?filePath.substring(0, filePath.length()-1):filePath);
        String aboFilePath = filePath + File.separator + fileName;
        IDataWriter dw = null;
        try {
            dw = IOManagerUtils.getWriter();
            // With no saved file, the generated JSON is returned unchanged.
            if(dw.fileExists(aboFilePath)){
                savedRlt = readFileContent (aboFilePath);
                JSONObject newRltObj = new JSONObject(newRlt);
                JSONObject savedRltObj = new JSONObject(savedRlt);
                JSONArray newJSONArray = newRltObj.getJSONArray("groups"); 
                JSONArray savedJSONArray = savedRltObj.getJSONArray("groups"); 
                // Groups are paired by both name and dataSource, and each generated group merges
                // with only the first saved match.
                for(int i = 0; i < newJSONArray.length(); i++){
                    JSONObject newSubObject = newJSONArray.getJSONObject(i); 
                    String newDataSetName = newSubObject.getString("name");
                    String newDataSourceName = newSubObject.getString("dataSource");
                    for(int j = 0; j < savedJSONArray.length(); j++){
                        JSONObject savedSubObject = savedJSONArray.getJSONObject(j);
                        String savedDataSetName = savedSubObject.getString("name");
                        String savedDataSourceName = savedSubObject.getString("dataSource");
                        if(newDataSetName.equals(savedDataSetName) && newDataSourceName.equals(savedDataSourceName)){
                            mergeFilters(newSubObject,savedSubObject);
                            break;
                        }
                    }
                }
                // The saved btnGroups and the layout keys below overwrite the generated values;
                // the layout keys are read with getString.
                if(savedRltObj.has("btnGroups")){
                	JSONArray btnGroupsObj= savedRltObj.getJSONArray("btnGroups");
                	newRltObj.put("btnGroups", btnGroupsObj);
                }
                
                if(savedRltObj.has("lines")){
                	//保留换行符
                	newRltObj.put("lines", savedRltObj.getString("lines"));
                }
                
                if(savedRltObj.has("conditionNum")){
                	//保留每行条件个数
                	newRltObj.put("conditionNum", savedRltObj.getString("conditionNum"));
                }
                
                if(savedRltObj.has("conditionDefaultWidth")){
                	//保留查询条件默认宽度
                	newRltObj.put("conditionDefaultWidth", savedRltObj.getString("conditionDefaultWidth"));
                }
                if(savedRltObj.has("conditionDefaultHeight")){
                	//保留查询条件默认高度
                	newRltObj.put("conditionDefaultHeight", savedRltObj.getString("conditionDefaultHeight"));
                }
                
                if(savedRltObj.has("queryMode")){
                	//保留触发模式
                	newRltObj.put("queryMode", savedRltObj.getString("queryMode"));
                }
                
                if(savedRltObj.has("hasCondition")){
                	//保留是否有查询条件
                	newRltObj.put("hasCondition", savedRltObj.getString("hasCondition"));
                }
                
                if(savedRltObj.has("version")){
                	//保留版本
                	newRltObj.put("version", savedRltObj.getString("version"));
                }
                
                if(savedRltObj.has("fieldfontSize")){
                	//保留字段字体大小
                	newRltObj.put("fieldfontSize", savedRltObj.getString("fieldfontSize"));
                }
                
                if(savedRltObj.has("fieldnameWidth")){
                	//保留字段名宽度
                	newRltObj.put("fieldnameWidth", savedRltObj.getString("fieldnameWidth"));
                }
                newRlt = newRltObj.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // newRlt is reassigned only at the last step, so any failure returns the generated
            // JSON untouched.
            return newRlt;
        }finally{
            if(dw != null){
                dw.close();
            }
        }
		
		return newRlt;
	}
	
	 /**
	 * filter对象合并
	 * @param newSubObject
	 * @param savedSubObject
	 * @throws JSONException
	 */
	private void mergeFilters(JSONObject newSubObject, JSONObject savedSubObject) throws JSONException{
		// For each generated filter, the first saved filter with the same name replaces it whole,
		// so saved editor settings win. Generated filters without a saved match are kept, and
		// saved filters that no longer exist are dropped.
		JSONArray newJSONArray = newSubObject.getJSONArray("filters");
		JSONArray oldJSONArray = savedSubObject.getJSONArray("filters");
		for (int i = 0; i < newJSONArray.length(); i++) {
			JSONObject newJSONObject =newJSONArray.getJSONObject(i);
			for (int j = 0; j < oldJSONArray.length(); j++) {
				JSONObject oldJSONObject= oldJSONArray.getJSONObject(j);
				if(newJSONObject.getString("name").equals(oldJSONObject.getString("name"))){
					// Re-parsing the saved filter from its text puts a separate copy into the
					// generated array.
					newJSONArray.put(i, new JSONObject(oldJSONObject.toString()));
					break;
				}
			}
		}
	}
	
    /**
     * 读取文件内容
     * @param filepath 文件路径
     * @return 根据文件路径直接返回读取到的文件内容
     */
    private String readFileContent(String filepath){
    	BufferedReader bufReader = null;
    	String rlt = "";
    	IDataReader reader = null;
    	try{
    	    reader = IOManagerUtils.getReader();
    		// Reads UTF-8 and concatenates the lines without separators, which is enough for JSON
    		// parsing.
    		bufReader = new BufferedReader(new InputStreamReader(reader.getInputStream(filepath),"UTF-8"));
    		String temp = "";
    		while ((temp=bufReader.readLine())!=null){
    			rlt += temp;
    		}
    	}catch(Exception e){
    		e.printStackTrace();
    		return rlt;
    	}finally{
    		if(bufReader != null){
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
	
	private String buildParamAndMacroJson() throws JSONException{
		// Parameters are collected before macros, which fixes their order in the group.
		List<Filter> fList = collectFilters();
		
		return genParamNode(fList);
	}
	
	private List<Filter> collectFilters(){
		List<Filter> paramList = new ArrayList<Filter>();
		reportParamToFilterList(paramList);
		reportMacroToFilterList(paramList);
		return paramList;
	}
	
	/**
	 * Returns true at the first entry whose macroName matches and whose isShowInCommonQuery is
	 * "false". getString throws if an entry lacks that key, and the caller's catch handles it.
	 */
	private boolean isMacroHiddenInCommonQuery(JSONArray macroArray, Macro m) throws JSONException{
		boolean result = false;
		for(int i = 0; i < macroArray.length(); i++){
			JSONObject jo = new JSONObject(macroArray.getString(i));
			String macroName = jo.getString("macroName");
			String isShowInCommonQuery = jo.getString("isShowInCommonQuery");
			if(m.getMacroName().equals(macroName) && "false".equals(isShowInCommonQuery)){
				result = true;
				break;
			}
		}
		return result;
	}
}
