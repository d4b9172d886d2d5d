package com.ixbeto.report4.ide.base;

import com.ixbeto.base4.util.PwdUtils;
import com.ixbeto.report4.usermodel.IConnectionFactory;

import java.sql.Connection;
import java.sql.DriverManager;

/**
 * JDBC数据源：驱动、URL、用户和口令，以及数据库类型、字符集等属性。
 * 口令以PwdUtils加密后的形式保存，连接数据库时解密
 */
public class DataSource implements IConnectionFactory {
	private String driver;
	private String url;
	private String user;
	private String password;
	private int dbType;
	private String dbCharset;
	private String clientCharset;
	private boolean needTranContent;
	private boolean needTranSentence;
	private boolean useSchema;
	private boolean caseSentence;
	private boolean addTilde;
	private boolean olap;
	private String extend;

	/**
	 * 按属性新建一个连接，由调用者关闭
	 */
	public Connection getConnection() throws Exception {
		if (driver != null && driver.length() > 0) {
			Class.forName(driver);
		}
		return DriverManager.getConnection(url, user, PwdUtils.encrypt(password));
	}

	/**
	 * 取查看数据库结构的连接
	 */
	public RQConnection getARQConnect() {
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

	/** 数据库类型，见com.valtavan.common.DBTypes */
	public int getDBType() {
		return dbType;
	}

	public void setDBType(int dbType) {
		this.dbType = dbType;
	}

	public String getDBCharset() {
		return dbCharset;
	}

	public void setDBCharset(String dbCharset) {
		this.dbCharset = dbCharset;
	}

	public String getClientCharset() {
		return clientCharset;
	}

	public void setClientCharset(String clientCharset) {
		this.clientCharset = clientCharset;
	}

	/** 取出的数据是否要转换编码 */
	public boolean getNeedTranContent() {
		return needTranContent;
	}

	public void setNeedTranContent(boolean needTranContent) {
		this.needTranContent = needTranContent;
	}

	/** 语句是否要转换编码 */
	public boolean getNeedTranSentence() {
		return needTranSentence;
	}

	public void setNeedTranSentence(boolean needTranSentence) {
		this.needTranSentence = needTranSentence;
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
