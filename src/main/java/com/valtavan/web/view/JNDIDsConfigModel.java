/*
 * Text values of one JNDI data source entry, set by reflection from same-named child elements;
 * unmatched fields stay null.
 */
package com.valtavan.web.view;

/**
 * 配置文件中的一个JNDI数据源：&lt;jndi-ds name="..."&gt;下各子元素的值，
 * JNDI名为前缀jndiPrefix加数据源名
 */
public class JNDIDsConfigModel {
	public String dbType;
	public String jndiPrefix;
	public String clientCharset;
	public String dbCharset;
	public String needTranContent;
	public String needTranSentence;
}
