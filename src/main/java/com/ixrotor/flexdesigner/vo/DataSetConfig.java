/*
 * Holds the settings of one data set: its identity and type, its data source and schema, query
 * parts such as tables, columns, where and sort text and SQL, column names, types and titles,
 * parameters and macros, and row range and XML text. Each getter returns the stored reference as
 * is, so lists handed in or read out are shared with the caller.
 */
package com.ixrotor.flexdesigner.vo;

import java.util.List;

public class DataSetConfig {
	private String resID;
	private String name;
	private String alias;
	private String type;

	private String roleType;//存储当前数据集的角色类型

	private String dataSourceName;
	private String schema;

	/**
	 * Raw lists with no element type, so nothing here checks what they contain; unset lists stay
	 * null.
	 */
	private List tables;
	private List columns;
	private String caleColumns;
	private String whereStr;
	private String sortStr;
	
	private String sql;
	private List coltitles;
	private String dbtype;

	private List params;
	private List macros;
	
	private String macroByUser = "";//用户自定义宏的js
	private String className;
	
	private String fileName;
	
	
	
	/**
	 * colNames, colTypes and values are set independently, and nothing in this class keeps them
	 * the same length or in step.
	 */
	private List colNames;
	private List colTypes;
	private List values;
	
	/**
	 * These String fields and macroByUser start as the empty string, while every other field
	 * starts as null, so callers must check for null on the rest.
	 */
	private String dataSetFactoryName = "";
	private String beginRow = "";
	private String endRow = "";
	private String xmlInfo = "";
	private String normalSQL = "";
	private String complexSQL = "";

	
	public String getDataSetFactoryName() {
		return dataSetFactoryName;
	}
	public void setDataSetFactoryName(String dataSetFactoryName) {
		this.dataSetFactoryName = dataSetFactoryName;
	}
	public String getBeginRow() {
		return beginRow;
	}
	public void setBeginRow(String beginRow) {
		this.beginRow = beginRow;
	}
	public String getEndRow() {
		return endRow;
	}
	public void setEndRow(String endRow) {
		this.endRow = endRow;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public String getMacroByUser() {
		return macroByUser;
	}
	public void setMacroByUser(String macroByUser) {
		this.macroByUser = macroByUser;
	}
	public List getColtitles() {
		return coltitles;
	}
	public void setColtitles(List coltitles) {
		this.coltitles = coltitles;
	}
	public String getResID() {
		return resID;
	}
	public void setResID(String resID) {
		this.resID = resID;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * Returns the stored type unchanged; both the empty string and null are returned as they are.
	 */
	public String getType() {
		if("".equals(type))
		{
			//动态数据集
			
		}
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getDataSourceName() {
		return dataSourceName;
	}
	public void setDataSourceName(String dataSourceName) {
		this.dataSourceName = dataSourceName;
	}
	public String getSchema() {
		return schema;
	}
	public void setSchema(String schema) {
		this.schema = schema;
	}
	public String getSql() {
		return sql;
	}
	public void setSql(String sql) {
		this.sql = sql;
	}
	public String getDbtype() {
		return dbtype;
	}
	public void setDbtype(String dbtype) {
		this.dbtype = dbtype;
	}
	/**
	 * Returns the live params list; changes made through it are seen by everyone holding this
	 * config.
	 */
	public List getParams() {
		return params;
	}
	public void setParams(List params) {
		this.params = params;
	}
	public String getAlias() {
		return alias;
	}
	public void setAlias(String alias) {
		this.alias = alias;
	}
	public String getClassName() {
		return className;
	}
	public void setClassName(String className) {
		this.className = className;
	}
	public List getColNames() {
		return colNames;
	}
	public void setColNames(List colNames) {
		this.colNames = colNames;
	}
	public List getColTypes() {
		return colTypes;
	}
	public void setColTypes(List colTypes) {
		this.colTypes = colTypes;
	}
	public List getValues() {
		return values;
	}
	public void setValues(List values) {
		this.values = values;
	}
	public String getRoleType() {
		return roleType;
	}
	public void setRoleType(String roleType) {
		this.roleType = roleType;
	}
	/**
	 * Returns the same list instance that was set, or null if none was set.
	 */
	public List getTables() {
		return tables;
	}
	public void setTables(List tables) {
		this.tables = tables;
	}
	public List getColumns() {
		return columns;
	}
	public void setColumns(List columns) {
		this.columns = columns;
	}
	public String getCaleColumns() {
		return caleColumns;
	}
	public void setCaleColumns(String caleColumns) {
		this.caleColumns = caleColumns;
	}
	public String getWhereStr() {
		return whereStr;
	}
	public void setWhereStr(String whereStr) {
		this.whereStr = whereStr;
	}
	public String getSortStr() {
		return sortStr;
	}
	public void setSortStr(String sortStr) {
		this.sortStr = sortStr;
	}
	public String getXmlInfo() {
		return xmlInfo;
	}
	public void setXmlInfo(String xmlInfo) {
		this.xmlInfo = xmlInfo;
	}
	public String getNormalSQL() {
		return normalSQL;
	}
	public void setNormalSQL(String normalSQL) {
		this.normalSQL = normalSQL;
	}
	public String getComplexSQL() {
		return complexSQL;
	}
	public void setComplexSQL(String complexSQL) {
		this.complexSQL = complexSQL;
	}
	public List getMacros() {
		return macros;
	}
	public void setMacros(List macros) {
		this.macros = macros;
	}
	

}
