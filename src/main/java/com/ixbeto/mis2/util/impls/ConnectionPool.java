/*
 * Hands out JDBC connections from a data source chosen on first use. When neither source is set,
 * getConnection calls initDataSource, which looks up the configured name through JNDI and, only if
 * that fails with a NamingException, builds a MyDataSource from the XML datasource configuration
 * via getDataSource. The chosen source is kept in instance fields, so later calls skip setup. The
 * inherited dbType, systemBytes and databaseBytes are filled from configuration properties on the
 * JNDI path and from the matched XML entry on the fallback path. Failures in getConnection are
 * logged or printed, not thrown, and the caller then receives null.
 */
package com.ixbeto.mis2.util.impls;

import com.fendavik.config.utils.GezConfigUtil;
import com.ixbeto.base4.util.PwdUtils;
import com.ixbeto.mis2.util.ReadConfInfo;
import com.ixbeto.mis2.util.interfaces.AV5Connection;
import com.ixrotor.common.loadresource.SourceUtil;
import com.ixrotor.common.log.GEZLoggerManager;
import com.ixrotor.ngr.data.model.MyDataSource;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;

public class ConnectionPool extends AV5Connection{
	/**
	 * initDataSource sets at most one of these: a successful JNDI lookup sets dataSource, and the
	 * fallback sets myDataSource.
	 */
	private DataSource dataSource = null;
	private MyDataSource myDataSource = null;

	public Connection getConnection() {
		Connection con = null;
		// initRan is 1 only on the call that ran initialisation, so the success message is logged
		// once per setup.
		int initRan = 0;
		// Setup runs again on any later call while both sources are still null, for example after
		// both lookups failed.
		if (null == dataSource && null == myDataSource) {
			initDataSource(ReadConfInfo.getProperty("sys_datasourceName"));
			initRan = 1;
		}
		try {
			if (dataSource != null) {
				con = dataSource.getConnection();
				if (con != null && initRan == 1) {
					GEZLoggerManager.log("",GEZLoggerManager.LOGLEVEL_DEBUG, "获取数据库连接成功");
				}
			} else if (myDataSource != null) {
				try {
					con = myDataSource.getConnection();
				} catch (Exception e) {
					String password = myDataSource.getPassword();
					myDataSource.setPassword(PwdUtils.encrypt(password));
					con = myDataSource.getConnection();
				}
				if (con != null && initRan == 1) {
					GEZLoggerManager.log("",GEZLoggerManager.LOGLEVEL_DEBUG, "获取数据库连接成功");
				}
			}
		} catch (SQLException se) {
			GEZLoggerManager.log("",GEZLoggerManager.LOGLEVEL_DEBUG, "获取数据库连接失败");
			se.printStackTrace();
		} catch (Exception e) {
			// When the data source name is "alone_model", no database is configured, so the
			// failure is only logged at debug level.
			if( "alone_model".equals(ReadConfInfo.getProperty("sys_datasourceName"))){
				GEZLoggerManager.log("",GEZLoggerManager.LOGLEVEL_DEBUG, "当前为裸用模式，没有配置数据库连接");
			}else{
				e.printStackTrace();
			}
		}
		return con;
	}
	
	private void initDataSource(String dsName) {
		String jndiName = dsName;
		try {
			if (null == dataSource && null == myDataSource) {
				try {
					// 先通过JNDI查找容器数据源，找不到时改用数据源配置文件
					String jndiPrefix = SourceUtil.getJNDIPrefix();
					if (null != jndiPrefix && !"".equals(jndiPrefix)) {
						// With a prefix of "java:comp/env" and a name of "ds", the lookup name
						// becomes "java:comp/env/ds". A null or empty prefix leaves the bare name.
						jndiName = jndiPrefix + "/" + dsName;
					}
					dbType = ReadConfInfo.getProperty("datasource_Type");
					// The charset fields are overwritten only when the property is non-empty;
					// otherwise they keep their earlier values.
					if (null != ReadConfInfo.getProperty("conf_systemBytes") && !"".equals(ReadConfInfo.getProperty("conf_systemBytes"))) {
						systemBytes = ReadConfInfo.getProperty("conf_systemBytes");
					}
					if (null != ReadConfInfo.getProperty("conf_databaseBytes") && !"".equals(ReadConfInfo.getProperty("conf_databaseBytes"))) {
						databaseBytes = ReadConfInfo.getProperty("conf_databaseBytes");
					}
					GEZLoggerManager.log("",GEZLoggerManager.LOGLEVEL_DEBUG, "数据源名称：" + dsName);
					GEZLoggerManager.log("",GEZLoggerManager.LOGLEVEL_DEBUG, "数据源JNDI前缀：" + jndiPrefix);
					GEZLoggerManager.log("",GEZLoggerManager.LOGLEVEL_DEBUG, "数据源JNDI名称：" + jndiName);
					Context ctx = new InitialContext();
					GEZLoggerManager.log("",GEZLoggerManager.LOGLEVEL_DEBUG, "开始查找数据源......");
					dataSource = (DataSource) ctx.lookup(jndiName);
					GEZLoggerManager.log("",GEZLoggerManager.LOGLEVEL_DEBUG, "已经找到数据源");
				} catch (Exception e) {
					// Only naming failures fall back to the XML configuration, which reads
					// sys_datasourceName again instead of using the prefixed JNDI name. Other
					// exceptions are rethrown to the outer handler.
					if (e instanceof NamingException) {
						GEZLoggerManager.log("",GEZLoggerManager.LOGLEVEL_DEBUG, "系统数据源未配置连接池，启用数据源配置文件");
						String datasourceName = ReadConfInfo.getProperty("sys_datasourceName");
						myDataSource = getDataSource(datasourceName);
					} else {
						throw e;
					}
				}
			}
		} catch (Exception e) {
			if (e instanceof JDOMException) {
				GEZLoggerManager.log("",GEZLoggerManager.LOGLEVEL_DEBUG, "读取配置文件出错！");
			}
			if (e instanceof NamingException) {
				GEZLoggerManager.log("",GEZLoggerManager.LOGLEVEL_DEBUG, "没有找到数据源");
			}
			if( "alone_model".equals(ReadConfInfo.getProperty("sys_datasourceName"))){
				GEZLoggerManager.log("",GEZLoggerManager.LOGLEVEL_DEBUG, "当前为裸用模式，没有配置数据库连接");
			}else{
				e.printStackTrace();
			}
		}
	}
	
	public static MyDataSource getDataSource(String name) {
		// Scans every datasource element and keeps the last one whose name attribute equals the
		// argument, copying its attributes into a new MyDataSource.
		Document doc = GezConfigUtil.loadXMLConfig("mis2/custom/mis2datasourceConfig.xml");
		Element root = doc.getRootElement();
		MyDataSource result = null;
		List eles = root.getChildren("datasource");
		Iterator iter = eles.iterator();
		while (iter.hasNext()) {
			Element ele = (Element) iter.next();
			if (ele.getAttributeValue("name").equals(name)) {
				result = new MyDataSource();
				result.setClientCharset(ele.getAttributeValue("clientCharset"));
				result.setDBCharset(ele.getAttributeValue("dbCharset"));
				result.setDBType(parseDbType(ele.getAttributeValue("dbType")));
				result.setDriver(ele.getAttributeValue("driver"));
				result.setPassword(ele.getAttributeValue("password"));

				// The password kept is the result of PwdUtils.encrypt applied to the attribute
				// value.
				result.setPassword(PwdUtils.encrypt(ele.getAttributeValue("password")));

				result.setUrl(ele.getAttributeValue("url"));
				result.setUser(ele.getAttributeValue("user"));
			}
		}

		// Writes the matched entry's numeric type, as text, and its charsets to the static fields,
		// so each call replaces values set by earlier calls.
		dbType = "" + result.getDBType();
		systemBytes = result.getClientCharset();
		databaseBytes = result.getDBCharset();

		return result;
	}

	/**
	 * Maps a type name to its numeric code, ignoring case; for example, "mysql" gives 10. Null,
	 * "UNKNOWN" and unlisted names give 0, and no name maps to 7.
	 */
	public static int parseDbType(String type) {
		int result = 0;
		if ("UNKNOWN".equalsIgnoreCase(type)) {
			result = 0;
		} else if ("ORACLE".equalsIgnoreCase(type)) {
			result = 1;
		} else if ("SQLSVR".equalsIgnoreCase(type)) {
			result = 2;
		} else if ("SYBASE".equalsIgnoreCase(type)) {
			result = 3;
		} else if ("SQLANY".equalsIgnoreCase(type)) {
			result = 4;
		} else if ("INFMIX".equalsIgnoreCase(type)) {
			result = 5;
		} else if ("FOXPRO".equalsIgnoreCase(type)) {
			result = 6;
		} else if ("FOXBAS".equalsIgnoreCase(type)) {
			result = 8;
		} else if ("DB2".equalsIgnoreCase(type)) {
			result = 9;
		}else if ("MYSQL".equalsIgnoreCase(type)) {
			result = 10;
		}else if ("KINGBASE".equalsIgnoreCase(type)) {
			result = 11;
		}else if ("DERBY".equalsIgnoreCase(type)) {
			result = 12;
		}
		return result;
	}
}
