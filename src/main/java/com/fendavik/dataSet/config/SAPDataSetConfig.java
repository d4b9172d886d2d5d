/*
 * Holds what an SAP report data set needs: connection settings (ashost, client, user, password,
 * sysnr, lang), the RFC function name, its input parameters and an optional column map. The
 * four-argument constructor reads the connection settings from a named data source through
 * SAPUtils.getSAPConfig, while the eight-argument one takes them directly and leaves the column
 * map and data source name null. Every field can also be changed through plain getters and
 * setters.
 */
package com.fendavik.dataSet.config;

import com.fendavik.dataSet.utils.SAPUtils;
import com.ixbeto.report4.usermodel.CustomDataSetConfig;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SAPDataSetConfig extends CustomDataSetConfig {

	/**
	 * Maps RFC input parameter names to values; the factory passes it unchanged to
	 * SAPUtils.runRFC.
	 */
	private Map params;
	/**
	 * Its keys become the data set's column names; when null or empty the factory copies every
	 * column of the returned DATA table instead.
	 */
	private Map colunms;
	private String ashost;
	private String client;
	private String user;
	private String password;
	private String sysnr;
	private String lang;
	private String rfc;
	private String sapDataSourceName;
	
	public SAPDataSetConfig(){
		super();
	}
	
	/**
	 * 获取SAP参数里的内容
	 * @param sapDataSourceName sap数据源名称
	 * @param funcExp SAP函数名
	 * @param params SAP函数参数
	 */
	public SAPDataSetConfig(String sapDataSourceName,String funcExp,Map params,Map colunms){
		// Stored before the lookup so the name is kept even if reading the settings then fails.
		this.sapDataSourceName = sapDataSourceName;
		try {
			JSONObject config = SAPUtils.getSAPConfig(sapDataSourceName);
			// getString throws JSONException for a missing key, which is rethrown as
			// IllegalArgumentException naming the data source, so the constructor never completes
			// with only some settings filled in.
			this.ashost = config.getString("ashost");
			this.client = config.getString("client");
			this.user = config.getString("user");
			this.password = config.getString("password");
			this.sysnr = config.getString("sysnr");
			this.lang = config.getString("lang");
			
			this.rfc = funcExp;
			this.params = params;
			this.colunms = colunms;
			
		} catch (JSONException e) {
			throw new IllegalArgumentException("Invalid SAP data source config: " + sapDataSourceName, e);
		}
	}
	
	/**
	 * colunms stays null here, so a config built this way always yields every column of the DATA
	 * table.
	 */
	public SAPDataSetConfig(String ashost,String client,String user,String password,
			String sysnr,String lang,String rfc,Map params){
		this.ashost = ashost;
		this.client = client;
		this.user = user;
		this.password = password;
		this.sysnr = sysnr;
		this.lang = lang;
		this.rfc = rfc;
		this.params = params;
	}

	public Map getParams() {
		return params;
	}

	public void setParams(Map params) {
		this.params = params;
	}

	public String getAshost() {
		return ashost;
	}

	public void setAshost(String ashost) {
		this.ashost = ashost;
	}

	public String getClient() {
		return client;
	}

	public void setClient(String client) {
		this.client = client;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getSysnr() {
		return sysnr;
	}

	public void setSysnr(String sysnr) {
		this.sysnr = sysnr;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public String getRfc() {
		return rfc;
	}

	public void setRfc(String rfc) {
		this.rfc = rfc;
	}

	public Map getColunms() {
		return colunms;
	}

	public void setColunms(Map colunms) {
		this.colunms = colunms;
	}

	public String getSapDataSourceName() {
		return sapDataSourceName;
	}

	public void setSapDataSourceName(String sapDataSourceName) {
		this.sapDataSourceName = sapDataSourceName;
	}

	
}
