/*
 * Mutable bean for one dataset or report parameter passed between the designer and the server.
 * ADataSetPreview.getSqlParamList fills it from the request JSON, and the preview classes read it
 * back to build engine parameters and the calculation context. Every property is a private field
 * with plain accessors and no validation.
 */
package com.ixrotor.flexdesigner.vo;

/**
 * 设计器中数据集或报表的参数：名称、类型、数据类型、缺省值或表达式、编辑风格，
 * 存储过程参数的输入输出方式和输出名；精度、小数位数和可否为空以字符串传递
 */
public class Param {
	private String paramName;//参数名
	/**
	 * ADataSetPreview.getContext reads "1" as an expression value, "2" as a session attribute of
	 * the same name and anything else as a value converted by data type; getSqlParamList defaults
	 * it to "0".
	 */
	private String paramType;//参数类型
	/**
	 * ADataSetPreview.dataType parses this with Byte.parseByte; null or empty counts as 0.
	 */
	private String dataType;//数据类型
	/**
	 * For parameter type 1 this holds the expression text, not a literal.
	 */
	private String value;//缺省值
	/**
	 * When non-empty, ADataSetPreview.paramExp uses it in place of "@" plus the parameter name.
	 */
	private String paramExp;//参数表达式
	/**
	 * ProcPreview treats "1" as an output parameter and every other value as input.
	 */
	private String paramMode;//存储过程参数的输入输出方式
	/**
	 * ProcPreview passes it for every parameter, input ones included.
	 */
	private String outPutName;//存储过程输出参数名
	private String description;//描述
	private String editStyle;//编辑风格
	private String editStyleStr;//编辑风格的定义
	private String format;//格式
	/**
	 * Kept as text, like precision and scale, not as a boolean or number.
	 */
	private String nullAble;//可否为空
	private String precision;//精度
	private String scale;//小数位数
	private boolean dsParam;//是否数据集参数
	private boolean showInCommonQuery;//是否在通用查询中显示

	public String getParamName() {
		return paramName;
	}

	public void setParamName(String paramName) {
		this.paramName = paramName;
	}

	public String getParamType() {
		return paramType;
	}

	public void setParamType(String paramType) {
		this.paramType = paramType;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getParamExp() {
		return paramExp;
	}

	public void setParamExp(String paramExp) {
		this.paramExp = paramExp;
	}

	public String getParamMode() {
		return paramMode;
	}

	public void setParamMode(String paramMode) {
		this.paramMode = paramMode;
	}

	public String getOutPutName() {
		return outPutName;
	}

	public void setOutPutName(String outPutName) {
		this.outPutName = outPutName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getEditStyle() {
		return editStyle;
	}

	public void setEditStyle(String editStyle) {
		this.editStyle = editStyle;
	}

	public String getEditStyleStr() {
		return editStyleStr;
	}

	public void setEditStyleStr(String editStyleStr) {
		this.editStyleStr = editStyleStr;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getNullAble() {
		return nullAble;
	}

	public void setNullAble(String nullAble) {
		this.nullAble = nullAble;
	}

	public String getPrecision() {
		return precision;
	}

	public void setPrecision(String precision) {
		this.precision = precision;
	}

	public String getScale() {
		return scale;
	}

	public void setScale(String scale) {
		this.scale = scale;
	}

	public boolean isDsParam() {
		return dsParam;
	}

	public void setDsParam(boolean dsParam) {
		this.dsParam = dsParam;
	}

	public boolean isShowInCommonQuery() {
		return showInCommonQuery;
	}

	public void setShowInCommonQuery(boolean showInCommonQuery) {
		this.showInCommonQuery = showInCommonQuery;
	}
}
