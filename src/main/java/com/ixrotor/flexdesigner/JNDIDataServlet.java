/*
 * Serves a report designer's data requests over GET and POST, dispatching on the type parameter.
 * Each request does one of these jobs: browse the schemas, tables or columns of a JNDI data
 * source, preview or describe a data set, fetch one column's values, or write a sample XML file.
 * Each branch decodes its parameters, calls JNDIUtil or a report data set factory, and appends
 * XML-like fragments to one shared buffer. After the branch, that buffer is written as the whole
 * response body. A failure inside a branch usually leaves the text "fault" in the body instead.
 */
package com.ixrotor.flexdesigner;

import com.ixbeto.base4.util.Base64;
import com.ixbeto.report4.dataset.CustomDataSetFactory;
import com.ixbeto.report4.dataset.DataSet;
import com.ixbeto.report4.dataset.IDataSetFactory;
import com.ixbeto.report4.dataset.ProcDataSetFactory;
import com.ixbeto.report4.dataset.SQLDataSetFactory;
import com.ixbeto.report4.usermodel.CSQLDataSetConfig;
import com.ixbeto.report4.usermodel.Context;
import com.ixbeto.report4.usermodel.CustomDataSetConfig;
import com.ixbeto.report4.usermodel.DataSetConfig;
import com.ixbeto.report4.usermodel.Param;
import com.ixbeto.report4.usermodel.ProcDataSetConfig;
import com.ixbeto.report4.usermodel.SQLDataSetConfig;
import com.ixbeto.report4.usermodel.Types;
import com.ixrotor.schedule.utils.PathUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLDecoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class JNDIDataServlet extends HttpServlet {
	
	private static final long serialVersionUID = 1L;
	
	public void init() throws ServletException {
		// Sets a JVM-wide system property when the servlet is initialized, so the setting reaches
		// every component in the same process, not only this servlet.
		System.setProperty("java.awt.headless","false");
	}
	
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		resp.setContentType("text/html;charset=UTF-8");
		// The request encoding is set before the first getParameter call, since the container
		// fixes how parameters are decoded at that point.
		req.setCharacterEncoding("UTF-8");
		String type = req.getParameter("type");
		StringBuffer result = new StringBuffer();
		String realpath = PathUtils.getAppPhyPath();
		// Each branch tests the type both by reference and with equals; a null or unknown type
		// matches no branch and yields an empty response.
		if("schema" == type || "schema".equals(type)){
			//查询schema
			String dataSourceName = req.getParameter("dataSourceName");
			// Schema, table and columnData requests carry their values as Base64 text, which is
			// turned back into UTF-8 strings before use.
			dataSourceName = new String(Base64.base64ToByteArray(dataSourceName),"UTF-8");
			try {
				Vector schemaList = JNDIUtil.listSchemas(dataSourceName);
				// A fixed first node with value "all" lets the client offer every schema; the
				// table branch turns that label back into a null schema filter.
				result.append("<node name=\"" + "全部" + "\" value=\"all\"></node>");
				for(int i = 0;i < schemaList.size();i++){
					result.append("<node name=\"" + schemaList.get(i) + "\"></node>");
				}
			} catch (Exception e) {
				result.append("fault");
				e.printStackTrace();
			}
		} else if ("table" == type || "table".equals(type)) {
			//查询schema下的所有表名
			String schemaName = req.getParameter("schemaName");
			schemaName = new String(Base64.base64ToByteArray(schemaName),"UTF-8");
			// The "全部" label stands for all schemas; a null schema makes the JDBC metadata lookup
			// ignore schemas.
			if("全部" == schemaName || "全部".equals(schemaName)){
				schemaName = null;
			}
			String dataSourceName = req.getParameter("dataSourceName");
			dataSourceName = new String(Base64.base64ToByteArray(dataSourceName),"UTF-8");
			try {
				// Lists tables and views without system tables; each node carries a table name
				// only.
				Vector tableVector = JNDIUtil.listTableNames(false, schemaName, true, dataSourceName);
				for (int i = 0; i < tableVector.size(); i++) {
					result.append("<node name=\"").append(tableVector.get(i)).append("\"></node>");
				}
			} catch (Exception e) {
				result.append("fault");
				e.printStackTrace();
			}
		} else if ( "field" == type || "field".equals(type)) {
			//查询schema的某个表的所有字段信息
			String schemaName = URLDecoder.decode(req.getParameter("schemaName"),"UTF-8");
			if ("全部" == schemaName || "全部".equals(schemaName)){
				schemaName = null;
			}
			String tableName = URLDecoder.decode(req.getParameter("tableName"),"UTF-8");
			String dataSourceName = URLDecoder.decode(req.getParameter("dataSourceName"),"UTF-8");
			try {
				// Column 4 of JDBC getColumns metadata is COLUMN_NAME, so each node carries one
				// column name.
				Vector columnVector = JNDIUtil.listColumnInfo(tableName, 4, schemaName, dataSourceName);
				for (int i = 0; i < columnVector.size(); i++) {
					result.append("<node "+"name=\"").append(columnVector.get(i)).append("\" isselect=\"true\"></node>");
				}
			} catch (Exception e) {
				result.append("fault");
				e.printStackTrace();
			}
			// The table name follows the nodes after an "@@" separator, escaped for embedding in
			// markup; it is appended even after a fault.
			result.append("@@" + escapeHtml(tableName) );
		} else if ("sqlSave" == type || "sqlSave".equals(type)) {
			//创建.sample文件
			String dsName = URLDecoder.decode(req.getParameter("dsName"),"UTF-8");
			String dsXML = URLDecoder.decode(req.getParameter("dsXML"),"UTF-8");
			// Only the last path segment of dsName is kept, so "reports/sales" gives
			// sales_sample_sql.xml under WEB-INF; nothing is added to the response.
			String fileName = new File(dsName).getName() + "_sample_sql.xml";
			writeSampleFile(fileName, realpath, dsXML);
			
		} else if ("value" == type || "value".equals(type)) {
			//获取数据集的前size条数据
			String dsName = URLDecoder.decode(req.getParameter("dsName"),"UTF-8");
			String dataSourceName = URLDecoder.decode(req.getParameter("dataSourceName"),"UTF-8");
			String sql = URLDecoder.decode(req.getParameter("sql"),"UTF-8");
			String dsType = URLDecoder.decode(req.getParameter("dsType"),"UTF-8");
			String sizeStr = URLDecoder.decode(req.getParameter("size"),"UTF-8");
			// An empty size keeps 0, which means no row limit below; a non-numeric size throws
			// NumberFormatException.
			Integer size = 0;
			if(!"".equals(sizeStr)){
				size = Integer.parseInt(sizeStr);
			}
			String sqlparams = URLDecoder.decode(req.getParameter("params"),"UTF-8");
			String globleParams = URLDecoder.decode(req.getParameter("globleParams"),"UTF-8");
			List<Param> sqlParamList = new ArrayList<Param>(); //存储数据集参数
			Map<String, Param> globleParamMap = new HashMap<String, Param>(); //存储环境变量
			// Both parameter strings hold '@'-separated entries with comma-separated fields; an
			// empty string skips parsing and leaves the empty list or map.
			if("" != sqlparams && !"".equals(sqlparams)){
				sqlParamList = parseParamList(sqlparams,sqlParamList);
			}
			if("" != globleParams && !"".equals(globleParams)){
				globleParamMap = parseParamMap(globleParams,globleParamMap);
			}
			Context ctx = new Context();
			try {
				// Only an SQLException from getConnection writes "fault" and ends the request
				// before the shared buffer is written.
				ctx.setConnection(dataSourceName, JNDIUtil.getDataSource(dataSourceName).getConnection());
			} catch (SQLException e1) {
				e1.printStackTrace();
				resp.getWriter().write("fault");
				return;
			}
			DataSet ds = null;
			//设置环境变量
			Iterator iter = globleParamMap.entrySet().iterator();
			while(iter.hasNext()){
				Map.Entry entry = (Map.Entry)iter.next();
				String key = (String)entry.getKey();
				String value = globleParamMap.get(key).getValue();
				ctx.setParamValue(key, value);
			}
			//根据数据集类型设置数据集的SQL语句，数据源和名称
			if ("sql".equals(dsType)) {
				String schemaName = URLDecoder.decode(req.getParameter("schemaName"),"UTF-8");
				SQLDataSetFactory sdsf = new SQLDataSetFactory();
				SQLDataSetConfig sqlDataSetConfig = new SQLDataSetConfig();
				sqlDataSetConfig.setName(dsName);
				sqlDataSetConfig.setDataSourceName(dataSourceName);
				sqlDataSetConfig.setSQL(sql);
				sqlDataSetConfig.setSchema(schemaName);
				// Parameters are added in list order; parseParamList fills only the value of each
				// Param.
				for(int i=0;i<sqlParamList.size();i++){
					sqlDataSetConfig.addParam(sqlParamList.get(i).getValue(),
							sqlParamList.get(i).getDataType());
				}
				ds = createDataSet(ctx, sqlDataSetConfig, sdsf);
			} else if ("proc".equals(dsType)) {
				ProcDataSetFactory procDataSetFactory = new ProcDataSetFactory();
				ProcDataSetConfig procDataSetConfig = new ProcDataSetConfig();
				procDataSetConfig.setName(dsName);
				procDataSetConfig.setDataSourceName(dataSourceName);
				procDataSetConfig.setSQL(sql);
				for(int i=0;i<sqlParamList.size();i++){
					// Each procedure parameter passes the same data type twice and an empty string
					// as its last argument.
					procDataSetConfig.addParam(sqlParamList.get(i).getValue(),
							sqlParamList.get(i).getDataType(),
							sqlParamList.get(i).getDataType(),"");
				}
				ds = createDataSet(ctx, procDataSetConfig, procDataSetFactory);
			} else if ("complex_sql".equals(dsType)) {
				SQLDataSetFactory sdsf = new SQLDataSetFactory();
				CSQLDataSetConfig csqlConfig = new CSQLDataSetConfig();
				csqlConfig.setName(dsName);
				csqlConfig.setDataSourceName(dataSourceName);
				csqlConfig.setSQL(sql);
				for(int i=0;i<sqlParamList.size();i++){
					csqlConfig.addParam(sqlParamList.get(i).getValue(),
							sqlParamList.get(i).getDataType());
				}
				ds = createDataSet(ctx, csqlConfig, sdsf);
			} else if ("custom".equals(dsType)) {
				CustomDataSetFactory cdsf = new CustomDataSetFactory();
				CustomDataSetConfig csdc = new CustomDataSetConfig();
				csdc.setName(dsName);
				csdc.setFactoryClass("");
				csdc.setDataSourceName(dataSourceName);
				// Custom data sets receive parameters as parallel name and value arrays, where
				// index i in one matches index i in the other.
				String[] names = new String[sqlParamList.size()];
				String[] values = new String[sqlParamList.size()];
				for(int i=0;i<sqlParamList.size();i++){
					names[i] = sqlParamList.get(i).getParamName();
					values[i] = sqlParamList.get(i).getValue();
				}
				csdc.setArgNames(names);
				csdc.setArgValues(values);
				ds = createDataSet(ctx, csdc, cdsf);
			}
			// Column names start at index 1 and rows are read by 1-based index; row value i
			// belongs to column name i + 1.
			int rowCount = ds.getRowCount();
			String[] cols = ds.getColNames();
			for(int i=1;i<cols.length;i++){
				result.append(cols[i]).append(",");
			}
			// Drops the trailing comma and adds the header separator, e.g. columns ID and NAME
			// give "ID,NAME@@"; this needs at least one column past index 0, or the delete index
			// is -1.
			result.deleteCharAt(result.length()-1).append("@@");
			// A size of 0 keeps all rows; with size 10 and 25 rows, 10 rows are written, while
			// size 30 still writes all 25.
			if(size < rowCount && size !=0){//数据取前size条
				rowCount = size;
			}
			for(int rowIndex=1;rowIndex<=rowCount;rowIndex++){
				Object[] rowData = ds.getRowData(rowIndex);
				result.append("<table>");
				for(int i=0;i<rowData.length;i++){
					// Each row becomes a table element with one child element per column, named
					// after the column and holding the value's string form.
					result.append("<" + cols[i + 1] + ">" +
							rowData[i] + "</" + cols[i + 1] + ">");
				}
				result.append("</table>");
			}
		} else if ("csqlSave" == type || "csqlSave".equals(type) 
				|| "saveComplex" == type || "saveComplex".equals(type) 
				|| "paramExp" == type || "paramExp".equals(type)) {
			//这些类型不返回数据
		} else if ("saveProc" == type || "saveProc".equals(type)) {
			//保存存储过程
			String dsName = URLDecoder.decode(req.getParameter("dsName"),"UTF-8");
			String sql = URLDecoder.decode(req.getParameter("sql"),"UTF-8");
			String dataSourceName = URLDecoder.decode(req.getParameter("dataSourceName"),"UTF-8");
			Context ctx = new Context();
			try {
				ctx.setConnection(dataSourceName, JNDIUtil.getDataSource(dataSourceName).getConnection());
			} catch (SQLException e1) {
				e1.printStackTrace();
				resp.getWriter().write("fault");
				return;
			}
			DataSet ds = null;
			ProcDataSetFactory procDataSetFactory = new ProcDataSetFactory();
			ProcDataSetConfig procDataSetConfig = new ProcDataSetConfig();
			procDataSetConfig.setName(dsName);
			procDataSetConfig.setDataSourceName(dataSourceName);
			procDataSetConfig.setSQL(sql);
			// The data set is built here only to read its column names, which are returned as a
			// field list under type "csql".
			ds = createDataSet(ctx, procDataSetConfig, procDataSetFactory);
			String[] cols = ds.getColNames();
			result.append("<table name=\"" + dsName + "\" type=\"" +"csql" + "\">");
			for(int i=1;i<cols.length;i++){
				result.append("<node name=\"" + cols[i] + "\"></node>");
			}
			result.append("</table>");
		} else if ("saveSql" == type || "saveSql".equals(type)) {
			//保存sql
			String dsName = URLDecoder.decode(req.getParameter("dsName"),"UTF-8");
			String sql = URLDecoder.decode(req.getParameter("sql"),"UTF-8");
			String dbType = URLDecoder.decode(req.getParameter("dbType"),"UTF-8");
			String dataSourceName = URLDecoder.decode(req.getParameter("dataSourceName"),"UTF-8");
			Context ctx = new Context();
			try {
				ctx.setConnection(dataSourceName, JNDIUtil.getDataSource(dataSourceName).getConnection());
			} catch (SQLException e1) {
				e1.printStackTrace();
				resp.getWriter().write("fault");
				return;
			}
			DataSet ds = null;
			SQLDataSetFactory sdsf = new SQLDataSetFactory();
			SQLDataSetConfig sqDataSetConfig = new SQLDataSetConfig();
			sqDataSetConfig.setName(dsName);
			sqDataSetConfig.setDataSourceName(dataSourceName);
			sqDataSetConfig.setSQL(sql);
			ds = createDataSet(ctx, sqDataSetConfig, sdsf);
			String[] cols = ds.getColNames();
			// Column types are read with the same indexes as the column names and mapped to report
			// type names for each node.
			int[] types = ds.getColType();
			result.append("<table name=\"" + dsName + "\" type=\"" +"sql" + "\" dbType=\"" +dbType+ "\">");
			for(int i=1;i<cols.length;i++){
				result.append("<node name=\"" + cols[i] + "\" value=\"" + cols[i] + "\" type=\"" + Types.getTypeBySQLType(types[i]) + "\"></node>");
			}
			result.append("</table>");
		} else if ("columnData" == type || "columnData".equals(type)) {
			//查询某一列的数据，结果超过200个字符时截断
			String sql = req.getParameter("sql");
			sql = new String(Base64.base64ToByteArray(sql),"UTF-8");
			String columnName = req.getParameter("columnName");
			columnName = new String(Base64.base64ToByteArray(columnName),"UTF-8");
			String dataSourceName = req.getParameter("dataSourceName");
			dataSourceName = new String(Base64.base64ToByteArray(dataSourceName),"UTF-8");
			Connection con = null;
			PreparedStatement ps = null;
			ResultSet rs = null;
			try {
				con = JNDIUtil.getDataSource(dataSourceName).getConnection();
				// The decoded SQL runs as given with no bound parameters, and every row of the
				// result is read.
				ps = con.prepareStatement(sql);
				rs = ps.executeQuery();
				int length = rs.getMetaData().getColumnCount();
				while(rs.next()){
					for(int i=0;i<length;i++){
						// Column names are matched exactly and case-sensitively, so a name
						// repeated in the select list adds one value per occurrence in each row.
						if(columnName.equals(rs.getMetaData().getColumnName(i+1))){
							result.append(rs.getString(i+1)).append(",");
						}
					}
				}
				// Removes the comma after the last value; with no matching values the buffer stays
				// empty.
				if(result.length() != 0){
					result.deleteCharAt(result.length() - 1);
				}
				// Output longer than 200 characters keeps its first 200 and gains "...", so 250
				// characters become 203.
				if(result.length() > 200){
					result.replace(200,result.length(),"...");
				}
			} catch (Exception e) {
				// Values gathered before the failure are discarded, so only "fault" is sent.
				result.setLength(0);
				result.append("fault");
				e.printStackTrace();
			} finally {
				// Each resource is closed in its own try, so one failed close does not stop the
				// others.
				try { if (rs != null) rs.close(); } catch (SQLException e) { e.printStackTrace(); }
				try { if (ps != null) ps.close(); } catch (SQLException e) { e.printStackTrace(); }
				try { if (con != null) con.close(); } catch (SQLException e) { e.printStackTrace(); }
			} 
		} 
		// Logs the full response body to standard output between marker strings.
		System.out.println("#######" + result.toString() + "%%%%%");
		PrintWriter out = resp.getWriter();
		out.write(result.toString());
		out.flush();
		// Closing the writer ends the response body; nothing more is written after this.
		out.close();
	}
	
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		// POST requests go through exactly the same dispatch as GET.
		doGet(req,resp);
	}
	
	private String escapeHtml(String s){
		// '&' is replaced first, so the entities added by the later replacements are not escaped
		// again; e.g. a<b becomes a&lt;b.
		if (s == null) return null;
		return s.replace("&","&amp;").replace("<","&lt;").replace(">","&gt;")
				.replace("\"","&quot;").replace("'","&#39;");
	}
	
	private DataSet createDataSet(Context ctx, DataSetConfig dsc, IDataSetFactory dsFactory){
		// This is the one factory call shared by every data set branch, always with true as its
		// third argument.
		return dsFactory.createDataSet(ctx, dsc, true);
	}
	
	private List<Param> parseParamList(String params, List<Param> list){
		// Each '@' entry keeps only the text before its first comma as the value, so "a,int@b,int"
		// gives values a and b; Params are appended to the list passed in, which is also returned.
		String[] paramArr = params.split("@");
		for(int i=0;i<paramArr.length;i++){
			Param p = new Param();
			String[] arr = paramArr[i].split(",");
			p.setValue(arr[0]);
			list.add(p);
		}
		return list;
	}
	
	private Map<String,Param> parseParamMap(String params, Map<String,Param> map){
		String[] paramArr = params.split("@");
		for(int i=0;i<paramArr.length;i++){
			Param p = new Param();
			String[] arr = paramArr[i].split(",");
			// Each entry needs at least two comma fields: "x,1@y,2" maps x to 1 and y to 2, a
			// repeated name keeps its last value, and an entry without a comma throws
			// ArrayIndexOutOfBoundsException.
			p.setParamName(arr[0]);
			p.setValue(arr[1]);
			map.put(arr[0], p);
		}
		return map;
	}
	
	
	private void writeSampleFile(String fileName, String path, String content){
		FileOutputStream fos = null;
		try {
			// The file is created or overwritten under WEB-INF of the given application path.
			fos = new FileOutputStream(new File(path + "/WEB-INF/" + fileName));
			// The content is encoded with the platform default charset.
			fos.write(content.getBytes());
			fos.flush();
		} catch (Exception e) {
			e.printStackTrace();
			// Failures are rethrown unchecked after logging, so a write error reaches the
			// container instead of producing a "fault" reply.
			throw new RuntimeException(e);
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
	}
	
}
