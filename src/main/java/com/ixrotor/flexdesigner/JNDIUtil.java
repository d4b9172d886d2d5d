/*
 * Resolves data source names to JNDI DataSource objects and reads JDBC metadata through them.
 * getDataSource and getDataSourceNames re-read reportConfig.xml under WEB-INF on every call and
 * scan its top-level entries for one named setting. The listing methods first resolve a DataSource
 * and open a connection. They then collect one metadata column into a Vector and close the
 * connection in a finally block. getDataSource logs any failure and returns null, while the
 * listing methods let connection errors propagate to the caller.
 */
package com.ixrotor.flexdesigner;

import com.ixbeto.report4.usermodel.Context;
import com.ixrotor.schedule.utils.PathUtils;

import java.io.File;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.ServletContext;
import javax.sql.DataSource;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * <p>Title: 根据数据源名称进行对数据源的操作，取得Schema，DB等信息</p>
 */
public class JNDIUtil {
	
	public static DataSource ds = null;

	/**
	 * 根据数据源名称获取数据源
	 * 
	 * @param dsName
	 *            , 注意区分大小写
	 * @return DataSource对象
	 */
	public static DataSource getDataSource(String dsName) {
		DataSource ds = null;
		try {
			String jndiName = dsName;
			//解析报表配置文件来获取应用端Jndi数据源信息
			ServletContext application = null;
			if(application == null){
				Context rqCtx = new Context();
				application = rqCtx.getApplication();
			}
			String configXml = PathUtils.getAppPhyPath() + "/WEB-INF/reportConfig.xml";
			System.out.println("[ConnectionManager] - 开始解析报表配置文件：\n"+configXml);
			SAXBuilder sax = new SAXBuilder();
			// External general and parameter entities are turned off before the configuration file
			// is parsed.
			sax.setFeature("http://xml.org/sax/features/external-general-entities", false);
			sax.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document doc = sax.build(new File(configXml).toURI().toString());
			List configs = doc.getRootElement().getChildren();
			for (int i = 0; i < configs.size(); i++) {
				Element config = (Element) configs.get(i);
				// Only the first entry named JNDIPrefix is used; prefix "java:comp/env" with
				// dsName "report" gives "java:comp/env/report", and an empty or missing prefix
				// leaves dsName unchanged.
				if ("JNDIPrefix".equals(config.getChildText("name"))) {
					String jndiPrefix = config.getChildText("value");
					if(jndiPrefix != null && !"".equals(jndiPrefix)){
						jndiName = jndiPrefix + "/" + dsName;
					}
					break;
				}
			}
			System.out.println("[ConnectionManager] - 数据源JNDI名称为：" + jndiName);
			javax.naming.Context ctx = new InitialContext();
			System.out.println("[ConnectionManager] - 开始查找数据源......");
			// The cast throws ClassCastException if the bound object is not a DataSource, which
			// the catch below turns into a null return.
			ds = (DataSource) ctx.lookup(jndiName);
			System.out.println("[ConnectionManager] - 已经找到数据源");
		} catch (Exception e) {
			if(e instanceof JDOMException){
				System.out.println("[ConnectionManager] - 读取配置文件出错！");
			}
			if(e instanceof NamingException){
				System.out.println("[ConnectionManager] - 没有找到数据源");
			}
			e.printStackTrace();
		}
		return ds;
	}
	
	/**
	 * 获取配置文件中dataSource配置项的所有数据源名称
	 * @return 数据源名称列表
	 */
	public static List<String> getDataSourceNames(){
		List<String> dsNames = new ArrayList<String>();
		String value = "";
		try {
			ServletContext application = null;
			if(application == null){
				Context rqCtx = new Context();
				application = rqCtx.getApplication();
			}
			String configXml = PathUtils.getAppPhyPath() + "/WEB-INF/reportConfig.xml";
			System.out.println("[ConnectionManager] - 开始解析报表配置文件：\n"+configXml);
			SAXBuilder sax = new SAXBuilder();
			sax.setFeature("http://xml.org/sax/features/external-general-entities", false);
			sax.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document doc = sax.build(new File(configXml).toURI().toString());
			List configs = doc.getRootElement().getChildren();
			for (int i = 0; i < configs.size(); i++) {
				Element config = (Element) configs.get(i);
				// Takes the first entry named dataSource, whose value lists data sources separated
				// by ';' with comma-separated fields.
				if ("dataSource".equals(config.getChildText("name"))) {
					value = config.getChildText("value");
					break;
				}
			}
			// Keeps the text before the first comma of each entry, so "a,x;b,y" gives a and b;
			// with no dataSource entry the list holds one empty string, and a missing value
			// element ends in an exception that leaves the list empty.
			String[] dsArr = value.split(";");
			for(int i=0;i<dsArr.length;i++){
				dsNames.add(dsArr[i].split(",")[0]);
			}
		} catch (Exception e) {
			if(e instanceof JDOMException){
				System.out.println("[ConnectionManager] - 读取配置文件出错！");
			}
			e.printStackTrace();
		}
		return dsNames;
	}

	/** ***** 获得指定数据源的 schema 列表 ********* */
	public static Vector listSchemas(String dsName) throws Exception {
		Vector schemas = new Vector();
		Connection connection = getDataSource(dsName).getConnection();
		try {
		DatabaseMetaData metaData = connection.getMetaData();
		try {
			// Column 1 of JDBC getSchemas is the schema name; an SQLException while reading is
			// only logged, and the schemas read so far are returned.
			ResultSet resultSet = metaData.getSchemas();
			try {
				while (resultSet.next()) {
					schemas.add(resultSet.getString(1));
				}
			} finally {
				resultSet.close();
			}
		} catch (SQLException e) {
			System.out.println("List DB Schema:" + e.getMessage());
		}
		} finally {
			// The connection is closed on every path, including failures while reading metadata.
			connection.close();
		}
		return schemas;
	}

	/** ***** 获得指定 schema 的表列表 ********* */
	public static Vector listTableNames(boolean systemTable, String schemaName,
			boolean viewNeed, String dsName) throws Exception {
		Vector tables = new Vector();
		Connection connection = getDataSource(dsName).getConnection();
		try {
		DatabaseMetaData metaData = connection.getMetaData();

		String[] tableTypes = null;
		// Passing true adds system tables to the ordinary tables and views.
		if (systemTable) {
			tableTypes = new String[] { "TABLE", "VIEW", "SYSTEM TABLE" };
		}
		else {
			tableTypes = new String[] { "TABLE", "VIEW" };
		}
		
		// The catalog comes from the connection; a null schemaName does not narrow by schema, and
		// column 3 of each row is the table name.
		ResultSet resultSet = metaData.getTables(connection.getCatalog(), schemaName, null, tableTypes);
		try {
			while (resultSet.next()) {
				tables.addElement(resultSet.getString(3));
			}
		} finally {
			resultSet.close();
		}
		} finally {
			connection.close();
		}
		return tables;
	}

	/** ***** 获得指定表的信息 ********* */
	public static Vector listColumnInfo(String tableName, int num, String schemaName, String dsName) throws Exception {
		Vector columns = new Vector();
		Connection connection = getDataSource(dsName).getConnection();
		try {
		DatabaseMetaData metaData = connection.getMetaData();
		// tableName is a JDBC name pattern, so '_' and '%' inside it act as wildcards; num picks
		// which result column is collected for each column of the table.
		ResultSet resultSet = metaData.getColumns(null, schemaName, tableName,"%");
		try {
			while (resultSet.next()) {
				columns.addElement(resultSet.getString(num));
			}
		} finally {
			resultSet.close();
		}
		} finally {
			connection.close();
		}
		return columns;
	}

}
