/*
 * Static helpers for report editing. One method loads a saved common-query argument JSON for a
 * report and writes the SQL conditions built from it into the report definition's macros. One
 * swaps ${name} placeholders in SQL for fixed text. Four build a default unsaved resource name,
 * and they share one pattern: open a DB manager for the current user id, then call checkName
 * against the t_res table with the request's resID parameter as parent, bumping a counter until no
 * row matches, and release the manager in finally.
 */
package com.ixrotor.utils;

import com.ixbeto.base4.util.SQLParser;
import com.ixbeto.mis2.util.DBAccess;
import com.ixbeto.report4.model.ReportDefine;
import com.ixbeto.report4.usermodel.Macro;
import com.ixbeto.report4.usermodel.MacroMetaData;
import com.ixrotor.commonquery.CommonQueryTools;
import com.ixrotor.commonquery.vo.Filter;
import com.ixrotor.commonquery.vo.FilterDefine;
import com.ixrotor.commonquery.vo.Group;
import com.ixrotor.ngr.data.DataManagerUtils;
import com.ixrotor.ngr.data.IDBManager;
import com.ixrotor.ngr.data.IOManagerUtils;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

public class CustomReportUtils {

	/**
	 * 为rd赋通用查询的宏
	 * @param rd
	 * @param raqName
	 * @throws Exception
	 */
	public static void setCommonQuery2Macro(ReportDefine rd,String raqName,int reportType) throws Exception{
		
		IDataWriter dw = IOManagerUtils.getWriter();
		
		String filePath = "";
		String CQFileName = raqName;
		String jsonStr = "";
		
		// Picks the argument file by reportType. Types 1 and 2 append raqName plus _arg.json to
		// the fast-report or pivot RAQ directory. Type 3 joins raqName to the freedom/complex base
		// and drops the last four characters before adding _arg.json, so base + "x.raq" becomes
		// base + "x_arg.json". Any other value leaves filePath empty.
		switch (reportType) {
		case 1:
			filePath = NGRPathUtils.getFastReportRaqFilePath()+CQFileName+"_arg.json";
			break;
		case 2:
			filePath = NGRPathUtils.getPivotReportRaqFilePath()+CQFileName+"_arg.json";
			break;
		case 3:
			filePath = NGRPathUtils.getFreedomOrComplexRaqArgFilePath()+CQFileName;
			filePath = filePath.substring(0,filePath.length()-4)+"_arg.json";
			break;		
		}
		
		// Nothing changes when the argument file is missing. Reading and parsing the JSON happen
		// outside the try below, so their exceptions propagate unwrapped.
		if(dw.fileExists(filePath)){
			jsonStr = ReadFile.getCustomFileContent(filePath);
			FilterDefine filterDefine = new FilterDefine();
			filterDefine.fromJson(jsonStr);
			MacroMetaData macroMetaData =rd.getMacroMetaData();
			// A report without macro metadata gets a new MacroMetaData, which is set on rd at the
			// end; the loop only updates macros already present and never adds one.
			if(macroMetaData ==null){
				macroMetaData = new MacroMetaData();
			}
			IDBManager dbMgr = null;
			try {
				dbMgr = DataManagerUtils.newDBManager();
				for(Group group : (List<Group>) (List) filterDefine.getGroups()){
					int dbType=0;
					// A group whose data source is the literal "undefined" uses database type 0;
					// otherwise the type comes from the named data source, and getCondition builds
					// the condition for that type.
					if(!("undefined".equals(group.getDataSource()))){
						dbType = dbMgr.getDataSource(group.getDataSource()).getDBType();
					}
					String groupName = group.getName();
					// Only names with exactly three dot-separated parts are handled, and the
					// middle part is the macro name: "a.deptMacro.b" updates macro deptMacro.
					String[] array = groupName.split("\\.");
					//判断是否为通用查询生成的宏
					if(array.length==3){
						for(Filter filter : (List<Filter>) (List) group.getFilters()){
							// Filters whose condition is "0" are skipped. If several filters in a
							// group qualify, each overwrites the same macro, so the last one's
							// condition is kept; a macro name not in the report is ignored.
							if(!("0".equals(filter.getCondition()))){
								Macro mm = macroMetaData.getMacro(array[1]);
								if(mm!=null){
									mm.setDescription("为通用查询的宏，不可改");
									mm.setMacroValue(CommonQueryTools.getCondition(filter ,dbType));
								}
							}
						}
					}
				}
					rd.setMacroMetaData(macroMetaData);
			} catch (Exception e) {
				e.printStackTrace();
				// Errors while building conditions are rethrown unchecked, and the finally block
				// still releases the DB manager.
				throw new RuntimeException(e);
			} finally {
				if (dbMgr != null) {
					dbMgr.release();
				}
			}			
		}
	}
	
	/**
	 * Finds placeholders ${name} whose name holds only letters, digits and underscores (an empty
	 * ${} also matches). If any exist, every one becomes 1=1, so conditions joined by and stay
	 * valid. When SQLParser reports no clause 2, they are removed instead. SQL without
	 * placeholders comes back unchanged.
	 */
	public static String replaceMacroWidthString(String sql){
		String regEx = "\\$\\{[a-zA-Z0-9_]*\\}";
		Pattern pat = Pattern.compile(regEx);
		Matcher matcher = pat.matcher(sql);
		boolean flag = matcher.find();
		SQLParser sqlParser = new SQLParser(sql);
		String newsql = sql;
		if(flag){
			newsql = sql.replaceAll(regEx, "1=1");
			// 2: where 子句
			if(sqlParser.getClause(2)==null){
				newsql = sql.replaceAll(regEx, "");
			}
		}
		return newsql;
	}
	
	/**
	 * Since the sample has a where clause, it prints the query with "where 1=1 and 1=1".
	 */
	public static void main(String args[]){
		System.out.println(replaceMacroWidthString("SELECT * FROM DEMO_EMPLOYEE  where ${userID} and ${demo_employee} "));
	}
	
	/**
	 * 获取默认文件名
	 * @return
	 */
	public static String getDefaultFileName(HttpServletRequest req){		
		// Counter appended to the name; it only grows, so the first free number from 1 upward is
		// returned.
		long fileNum = 1;
		StringBuffer sb = new StringBuffer();
		IDBManager dbMgr = null;
		String resName = "";
		try {
			dbMgr = DataManagerUtils.newDBManager();
			sb.append("新建报表_").append(dbMgr.getUserId(req)).append("_").append(fileNum).append("UNSAVED");		
			resName = sb.toString();
			// Names take the form prefix + user id + _ + counter + UNSAVED: if ..._1UNSAVED
			// already exists under the parent given by the resID request parameter, ..._2UNSAVED
			// is tried next, and so on.
			while (0 == checkName(resName, req.getParameter("resID"))) {
				fileNum++;
				sb = new StringBuffer();
				resName = sb.append("新建报表_").append(dbMgr.getUserId(req)).append("_").append(fileNum).append("UNSAVED").toString();				
			}
		} catch (Exception e) {
			// Any failure, including the RuntimeException from checkName, is only printed; the
			// caller then gets the last name tried, or an empty string if the DB manager could not
			// be created.
			e.printStackTrace();
		} finally {
			if (dbMgr != null) {
				dbMgr.release();
			}
		}
		return resName;
	}
	
	/**
	 * 获取模块默认文件名
	 * @return
	 */
	public static String getMoudleDefaultFileName(HttpServletRequest req, String moduleName){		
		long fileNum = 1;
		StringBuffer sb = new StringBuffer();
		IDBManager dbMgr = null;
		String resName = "";
		String prefix = "";
		// Unknown module names fall through with an empty prefix, so the name starts with the user
		// id.
		if("schedule".equals(moduleName)){
			prefix = "新建调度任务_";
		}else if("workflow_process".equals(moduleName)){
			prefix = "新建流程_";
		}else if("workflow_node".equals(moduleName)){
			prefix = "新建节点_";
		}
		try {
			dbMgr = DataManagerUtils.newDBManager();
			sb.append(prefix).append(dbMgr.getUserId(req)).append("_").append(fileNum).append("UNSAVED");				
			resName = sb.toString();
			// Same counter search as getDefaultFileName, with the module prefix.
			while (0 == checkName(resName, req.getParameter("resID"))) {
				fileNum++;
				sb = new StringBuffer();
				resName = sb.append(prefix).append(dbMgr.getUserId(req)).append("_").append(fileNum).append("UNSAVED").toString();				
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (dbMgr != null) {
				dbMgr.release();
			}
		}
		return resName;
	}
	
	/**
	 * 获取DBD默认文件名
	 * @return
	 */
	public static String getDefaultDbdFileName(HttpServletRequest req){		
		long fileNum = 1;
		StringBuffer sb = new StringBuffer();
		IDBManager dbMgr = null;
		String resName = "";
		try {
			dbMgr = DataManagerUtils.newDBManager();
			sb.append("新建DBD面板_").append(dbMgr.getUserId(req)).append("_").append(fileNum).append("UNSAVED");			
			resName = sb.toString();
			// Same counter search as getDefaultFileName, under the DBD panel prefix.
			while (0 == checkName(resName, req.getParameter("resID"))) {
				fileNum++;
				sb = new StringBuffer();
				resName = sb.append("新建DBD面板_").append(dbMgr.getUserId(req)).append("_").append(fileNum).append("UNSAVED").toString();				
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (dbMgr != null) {
				dbMgr.release();
			}
		}
		return resName;
	}
	
	/**
	 * 获取DBD组件默认文件名
	 * @return
	 */
	public static String getDefaultCompFileName(HttpServletRequest req){		
		long fileNum = 1;
		StringBuffer sb = new StringBuffer();
		IDBManager dbMgr = null;
		String resName = "";
		try {
			dbMgr = DataManagerUtils.newDBManager();
			sb.append("新建DBD组件_").append(dbMgr.getUserId(req)).append("_").append(fileNum).append("UNSAVED");			
			resName = sb.toString();
			// Same counter search as getDefaultFileName, under the DBD component prefix.
			while (0 == checkName(resName, req.getParameter("resID"))) {
				fileNum++;
				sb = new StringBuffer();
				resName = sb.append("新建DBD组件_").append(dbMgr.getUserId(req)).append("_").append(fileNum).append("UNSAVED").toString();				
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (dbMgr != null) {
				dbMgr.release();
			}
		}
		return resName;
	}
	
	/**
	 * 核查名字在当前目录下是否是唯一的
	 * @param name
	 * @param id
	 * @return
	 */
	public static int checkName(String name, String id) {
		DBAccess dba = null;
		ResultSet rs = null;
		// 1 means no resource with this name exists under parent id; 0 means at least one was
		// found. Only the first row is inspected.
		int flag = 1;
		String sql = "select res_id from t_res where res_name=? and res_fatherid=?";
		List params = new ArrayList();
		params.add(name);
		params.add(id);

		try {
			dba = new DBAccess();
			rs = dba.executeQuery(sql, params);
			if (rs.next()) {
				flag = 0;
			}
			rs.close();
		} catch (Exception e) {
			e.printStackTrace();
			// Query failures are rethrown unchecked, so the name builders' while loops end in
			// their catch blocks.
			throw new RuntimeException(e);
		} finally {
			if (dba != null) {
				dba.close();
			}
		}
		return flag;
	}
}
