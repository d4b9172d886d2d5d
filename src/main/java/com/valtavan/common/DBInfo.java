/*
 * Serializable description of a data source that concrete configurations extend. It holds a name,
 * a database type code and character-set settings, and subclasses supply createSessionFactory. The
 * copy constructor carries over every field declared here. Any fields a subclass adds are not
 * copied by it. The getters and setters do not check the type code or charset names.
 */
package com.valtavan.common;

import java.io.Serializable;

/**
 * 数据源信息：名字、数据库类型（见DBTypes，101为Ralnetia）和字符集转换设置
 */
public abstract class DBInfo implements Serializable {
	private static final long serialVersionUID = 83886089L;

	private String name; // 数据源名
	private int dbType; // 数据库类型
	private String dbCharset; // 数据库字符集
	private String clientCharset; // 客户端字符集
	private boolean needTranContent; // 内容是否需要转换字符集
	private boolean needTranSentence; // 语句是否需要转换字符集

	/**
	 * 构造函数
	 * @param dbType 数据库类型
	 */
	public DBInfo(int dbType) {
		this.dbType = dbType;
	}

	/**
	 * 拷贝另一个数据源信息
	 * @param other DBInfo
	 */
	public DBInfo(DBInfo other) {
		this.name = other.name;
		this.dbType = other.dbType;
		this.dbCharset = other.dbCharset;
		this.clientCharset = other.clientCharset;
		this.needTranContent = other.needTranContent;
		this.needTranSentence = other.needTranSentence;
	}

	/**
	 * 创建取这个数据源会话的工厂
	 * @return ISessionFactory
	 * @throws Exception
	 */
	public abstract ISessionFactory createSessionFactory() throws Exception;

	public String getClientCharset() {
		return clientCharset;
	}

	public String getDBCharset() {
		return dbCharset;
	}

	public int getDBType() {
		return dbType;
	}

	public String getName() {
		return name;
	}

	public boolean getNeedTranContent() {
		return needTranContent;
	}

	public boolean getNeedTranSentence() {
		return needTranSentence;
	}

	public void setClientCharset(String clientCharset) {
		this.clientCharset = clientCharset;
	}

	public void setDBCharset(String dbCharset) {
		this.dbCharset = dbCharset;
	}

	public void setDBType(int dbType) {
		this.dbType = dbType;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNeedTranContent(boolean needTranContent) {
		this.needTranContent = needTranContent;
	}

	public void setNeedTranSentence(boolean needTranSentence) {
		this.needTranSentence = needTranSentence;
	}
}
