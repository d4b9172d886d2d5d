/*
 * Serializable bean of database settings for one data source: an int database type, database and
 * client character set names, and two flags for converting fetched data and statements. Values are
 * stored as given; charset names are plain strings and are not checked here.
 */
package com.ixbeto.report4.usermodel;

import java.io.Serializable;

/**
 * 数据源的数据库属性：数据库类型、字符集及是否转换编码
 */
public class DataSourceConfig implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Unset fields default to 0, null and false.
	 */
	private int dbType;
	private String dbCharset;
	private String clientCharset;
	private boolean needTranContent;
	private boolean needTranSentence;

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
}
