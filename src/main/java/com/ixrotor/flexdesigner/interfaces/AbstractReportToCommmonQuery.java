/*
 * Shared base for turning a report's parameters and macro substitutions into the common-query JSON
 * shown on the front end. Subclasses fill a Filter list through reportParamToFilterList and
 * reportMacroToFilterList and build the final text in getCommonQueryJson. The helpers read text
 * and dataset XML through the reader from IOManagerUtils and parse XML with a builder that does
 * not load external entities or DTDs. They also turn the macro JSON array into a map of table rows
 * and serialize the Filter list with genParamNode and genFilters. Read and parse failures are
 * printed and come back as empty text or a null root rather than being thrown.
 */
package com.ixrotor.flexdesigner.interfaces;

import com.ixrotor.commonquery.vo.Filter;
import com.ixrotor.ngr.data.IOManagerUtils;
import com.ixrotor.utils.IDataReader;
import com.ixrotor.utils.NGRPathUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此类抽取报表中的宏替换和参数信息，生成通用参数的配置信息，并输出为json字符串
 * 参数说明：
 * List<Filter> fltlist : Filter类对应了前端和后端相关的参数信息，通过哟通用查询类的封装，设能提供既有宏替换又有参数定义 的信息
 * */

public abstract class AbstractReportToCommmonQuery {
	/**
	 * 把报表中的参数信息附着到fltList列表中，一般而是该方法将从报表的数据集中抽取所需的参数信息
	 * @param fltList:Filter的列表对象
	 * */
	public abstract void reportParamToFilterList(List<Filter> fltList);
	
	/**
	 * 把报表中的宏替换信息附着到fltList列表中
	 * @param fltList:Filter的列表对象
	 * */
	public abstract void reportMacroToFilterList(List<Filter> fltList);
	
	/**
	 * 返回通用参数的json字符串，用于在前端展示出：参数和宏
	 * */
	public abstract String getCommonQueryJson(boolean isSupportGroupAnd );
		
	/**
	 * 读取文件内容
	 * @param filepath:文件路径
	 * @return 返回文件内容的字符串
	 * */
	protected String getFileContent(String filepath){
		// Each line is appended without its line break, so the result is the file's lines joined
		// end to end. On any read failure the stack trace is printed and whatever was read so far,
		// possibly the empty string, is returned.
		BufferedReader bufReader = null;
		String rlt = "";
		
		IDataReader reader = null;
		try{
			reader = IOManagerUtils.getReader();
			bufReader = new BufferedReader(new InputStreamReader(reader.getInputStream(filepath),"UTF-8"));
			
			String temp = "";
			while((temp = bufReader.readLine()) != null){
				rlt += temp;
			}			
		}catch(Exception e){
			e.printStackTrace();
		}
		finally{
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
	
	/**
	 * 由datasource.xml中的宏配置信息，生成宏名称与其表格定义列表的map对象
	 * @param jArr:为v6的json对象
	 * @return 返回报表中宏信息封装后的map对象
	 * */
	@SuppressWarnings("unchecked")
	protected Map<String,List<String[]>> getMacroMap(JSONArray jArr) throws JSONException{
		// Maps each macro name to one String[6] per table, holding source, schema, tableAlias,
		// table, fields (empty when absent) and the macro's alias, which is repeated in every row.
		// A macro name that appears twice keeps only its last table list, because put replaces the
		// earlier entry.
		Map<String, List<String[]>> rlt = new HashMap<String,List<String[]>>();
		
		for(int i =0; i< jArr.length(); i++){
			JSONObject subObject = (JSONObject)jArr.get(i);
			
			String marcoName = subObject.getString("macro");
			String macroAlias = subObject.getString("macroAlias");
			JSONArray tableArray = subObject.getJSONArray("tables");
			
			List<String[]> tableList = new ArrayList<String[]>();
			for(int j=0; j<tableArray.length(); j++){
				String[] tableInfo = new String[6];
				
				JSONObject tableObject = (JSONObject)tableArray.get(j);
				
				tableInfo[0] = tableObject.getString("source");
				tableInfo[1] = tableObject.getString("schema");
				tableInfo[2] = tableObject.getString("tableAlias");
				tableInfo[3] = tableObject.getString("table");
				if(tableObject.has("fields")){
					tableInfo[4] = tableObject.getString("fields");
					tableInfo[4] = tableInfo[4] == null ? "":tableInfo[4];
				}else{
					tableInfo[4] = "";
				}
				tableInfo[5] = macroAlias;
				
				tableList.add(tableInfo);
			}
			
			rlt.put(marcoName, tableList);
		}
		
		return rlt;		
	}
	
	/**
	 * 获取dataset.xml的根节点
	 * @param dataSourceName:数据源的名称
	 * @param dataSetName:数据集的名称
	 * @return 返回dataset的根节点
	 * */
	protected  Element getRootElement(String dataSourceName,String dataSetName)
	{
		InputStream is = null;
		// The file is found as dataset directory + source name + "." + dataset name + ".xml", so
		// source ds1 and dataset orders give ds1.orders.xml in that directory. Any open or parse
		// error is printed and gives a null root.
		IDataReader reader = IOManagerUtils.getReader();
		Document doc = null;
		try {
			is = reader.getInputStream(NGRPathUtils.getDataSetXMLFilePath()+dataSourceName+"."+dataSetName+".xml");
			doc = createSAXBuilder().build(new InputStreamReader(is,"UTF-8"));
		} catch (Exception e) {
			System.out.println("[Error:] 解析数据文件出错！");
			e.printStackTrace();
		}
		finally{
			try {
				if(is!=null)
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			reader.close();
		}
		return doc==null ? null : doc.getRootElement();
		
	}
	
	/**
	 * Parses an already open stream and closes it when it is not null, so callers must not reuse
	 * it. A null stream or a parse error is printed and gives null.
	 */
	protected Element getRootElement(InputStream is)
	{
		Document doc = null;
		try
		{
			doc = createSAXBuilder().build(new InputStreamReader(is,"UTF-8"));
		}
		catch (Exception e) {
			System.out.println("[Error:] 解析数据文件出错！");
			e.printStackTrace();
		}finally{
			try {
				if(is!=null)
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if(doc!=null)
		{
			return doc.getRootElement();
		}else{
			return null;
		}
		
	}
	
	/**
	 * 创建不解析外部实体的SAXBuilder
	 * */
	private SAXBuilder createSAXBuilder()
	{
		// With external general and parameter entities and the external DTD load turned off, the
		// parser reads only the given content and does not fetch other files or URLs named in the
		// XML.
		SAXBuilder builder = new SAXBuilder();
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return builder;
	}
	
	/**
	 * 把String对象转换成输入流对象
	 * @param sInputString:需要转换的字符串对象
	 * @return 返回格式化后的转换对象
	 * */
	protected static InputStream getStringStream(String sInputString) 
	{ 
		// Null, empty or whitespace-only input gives null instead of a stream, and so does an
		// encoding failure, so callers must handle null.
		if (sInputString != null && !sInputString.trim().equals("")) 
		{ 
			try 
			{ 
				return new ByteArrayInputStream(sInputString.getBytes("UTF-8")); 
			} 
			catch (Exception ex) 
			{ 
				ex.printStackTrace(); 
			} 
		} 
		return null; 
	}
	
	/**
	 * 生成Json的“参数和宏”节点
	 * @param fList:已经组装包含了封装了参数和宏的Filter列表对象
	 * @return 返回“参数和宏”json的具体字符串，没有过滤参数时返回空字符串
	 * */
	protected String genParamNode(List<Filter> fList) throws JSONException{		
		JSONObject tjoGroup = new JSONObject();		
		tjoGroup.put("name","参数");	
		
		tjoGroup.put("title","参数和宏");
		tjoGroup.put("dataSource", "undefined");
		
		//生成各过滤参数json
		JSONArray ja = genFilters(fList);	
		// With no filters the whole group is dropped and the empty string is returned, so callers
		// can test for "" instead of parsing an empty group.
		if(ja.length() == 0) return "";
		
		tjoGroup.put("filters", ja);	
		
		return tjoGroup.toString(); 
	}
	
	/**
	 * 生成各过滤参数的json数组
	 * @param fList:Filter列表对象
	 * @return 返回过滤参数的json数组
	 * **/
	protected JSONArray genFilters(List<Filter> fList)
	throws JSONException{
		
		JSONArray jaFilters = new JSONArray();
		for(int j = 0;j<fList.size();j++){				
			Filter filter = fList.get(j);			
			JSONObject joFilter = new JSONObject();
			joFilter.put("name", filter.getName());
			joFilter.put("title", filter.getTitle());
			joFilter.put("compare", filter.getCompare());
			
			// A data type of 0 is written as 11, and every other value passes through unchanged.
			joFilter.put("dataType", (filter.getDataType() == 0)?11:filter.getDataType());
			joFilter.put("editor", filter.getEditor());	
			
			joFilter.put("condition", filter.getCondition());
			joFilter.put("editorArg", filter.getEditorArg());
			joFilter.put("editorConfig", filter.getEditorConfig());
			joFilter.put("editorConfigArg", filter.getEditorConfigArg());
			
			joFilter.put("leftBrace",filter.getLeftBrace());
			joFilter.put("rightBrace", filter.getRightBrace());
			joFilter.put("logic", filter.getLogic());
			
			joFilter.put("row", filter.getRow());
			joFilter.put("col", filter.getCol());
			// Every filter gets the same fixed size of 300 by 30, whatever its content.
			joFilter.put("width", 300);
			joFilter.put("height", 30);
			
			jaFilters.put(joFilter);
		}
		
		return jaFilters;	
	}


}
