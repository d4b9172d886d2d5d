/*
 * Holds a JDBC data source definition, adding a driver, URL, user, password and several flags to
 * the inherited data source settings. It also acts as a connection factory that opens a new
 * connection on each getConnection call. The flags are stored values only; this class itself reads
 * just the driver, URL, user and password.
 */
package com.ixbeto.report4.ide.base;

import com.ixbeto.base4.util.PwdUtils;
import com.ixbeto.report4.usermodel.DataSourceConfig;
import com.ixbeto.report4.usermodel.IConnectionFactory;

import java.sql.Connection;
import java.sql.DriverManager;

/**
 * JDBC数据源：在数据源的数据库属性（类型、字符集等）上加驱动、URL、用户和口令。
 * 口令以PwdUtils加密后的形式保存，连接数据库时解密
 */
public class DataSource extends DataSourceConfig implements IConnectionFactory {
	private static final long serialVersionUID = 1L;

	private String driver;
	private String url;
	private String user;
	private String password;
	private boolean useSchema;
	private boolean caseSentence;
	private boolean addTilde;
	private boolean olap;
	/**
	 * Extra connection properties kept as one string, which this class stores but never parses.
	 */
	private String extend;

	/**
	 * 按属性新建一个连接，由调用者关闭
	 */
	public Connection getConnection() throws Exception {
		if (driver != null && driver.length() > 0) {
			// Loading the driver class lets it register with DriverManager. When no driver name is
			// set, the driver is found from the URL alone.
			Class.forName(driver);
		}
		return DriverManager.getConnection(url, user, PwdUtils.encrypt(password));
	}

	/**
	 * 取查看数据库结构的连接
	 */
	public RQConnection getARQConnect() {
		// Each call creates a new RQConnection over this data source.
		return new RQConnection(this);
	}

	public String getDriver() {
		return driver;
	}

	public void setDriver(String driver) {
		this.driver = driver;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	/** 加密后的口令 */
	public String getPassword() {
		return password;
	}

	/** 设置加密后的口令 */
	public void setPassword(String password) {
		this.password = password;
	}

	/** 表名前是否带模式名 */
	public boolean isUseSchema() {
		return useSchema;
	}

	public void setUseSchema(boolean useSchema) {
		this.useSchema = useSchema;
	}

	/** 语句是否区分大小写 */
	public boolean isCaseSentence() {
		return caseSentence;
	}

	public void setCaseSentence(boolean caseSentence) {
		this.caseSentence = caseSentence;
	}

	/** 表名、字段名是否加引号 */
	public boolean isAddTilde() {
		return addTilde;
	}

	public void setAddTilde(boolean addTilde) {
		this.addTilde = addTilde;
	}

	/** 是否多维数据源 */
	public boolean isOLAP() {
		return olap;
	}

	public void setOLAP(boolean olap) {
		this.olap = olap;
	}

	/** 附加的连接属性 */
	public String getExtend() {
		return extend;
	}

	public void setExtend(String extend) {
		this.extend = extend;
	}
}
