/*
 * Text values of one JDBC data source entry, set by reflection from child elements of the same
 * name; fields without a matching element stay null.
 */
package com.valtavan.web.view;

/**
 * 配置文件中的一个JDBC数据源：&lt;ds name="..."&gt;下各子元素的值
 */
public class JDBCDsConfigModel {
	public String dbType;
	public String driver;
	public String url;
	public String userName;
	public String password;
	public String clientCharset;
	public String dbCharset;
	public String caseSentence;
	public String needTranContent;
	public String needTranSentence;
	public String useSchema;
	public String addTilde;
}
