/*
 * Adds the settings for a direct JDBC connection to the data-source information. The database type
 * starts as DBTypes.UNKNOWN until setDBType is called. createSessionFactory passes this object to
 * DBSessionFactory. isAddTilde is the flag DBSession.getField checks before wrapping names in the
 * database's quote characters.
 */
package com.valtavan.common;

/**
 * JDBC数据源的连接设置
 */
public class DBConfig extends DBInfo {
	private static final long serialVersionUID = 83886090L;

	private String driver; // 驱动类名
	private String url; // 连接URL
	private String user; // 用户名
	private String password; // 口令
	private boolean useSchema; // 表名前是否加模式名
	private boolean caseSentence; // 语句是否区分大小写
	private boolean addTilde; // 表名、字段名是否加引号，引号见DBTypes

	public DBConfig() {
		// The no-argument constructor leaves the type unknown, so a real type has to be set
		// through setDBType.
		super(DBTypes.UNKNOWN);
	}

	/**
	 * 创建按本设置直接连接数据库的会话工厂
	 */
	public ISessionFactory createSessionFactory() throws Exception {
		return new DBSessionFactory(this);
	}

	public String getDriver() {
		return driver;
	}

	public String getPassword() {
		return password;
	}

	public String getUrl() {
		return url;
	}

	public String getUser() {
		return user;
	}

	public boolean isAddTilde() {
		return addTilde;
	}

	public boolean isCaseSentence() {
		return caseSentence;
	}

	public boolean isUseSchema() {
		return useSchema;
	}

	public void setAddTilde(boolean addTilde) {
		this.addTilde = addTilde;
	}

	public void setCaseSentence(boolean caseSentence) {
		this.caseSentence = caseSentence;
	}

	public void setDriver(String driver) {
		this.driver = driver;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setUseSchema(boolean useSchema) {
		this.useSchema = useSchema;
	}

	public void setUser(String user) {
		this.user = user;
	}
}
