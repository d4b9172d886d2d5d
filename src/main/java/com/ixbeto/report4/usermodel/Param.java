/*
 * Holds one report parameter as a plain serializable bean. It stores a name, a description, byte
 * codes for the parameter kind and the data type, numeric precision and scale, a nullability flag,
 * a format string and a default value. Every setter stores its argument as given, with no checks,
 * and ParamMetaData builds and collects these objects.
 */
package com.ixbeto.report4.usermodel;

import java.io.Serializable;

/**
 * 报表参数
 */
public class Param implements Serializable {
	private static final long serialVersionUID = 1L;

	private String paramName;
	private String description;
	private byte paramType;
	private byte dataType;
	private short precision;
	private short scale;
	private boolean nullable;
	private String format;
	/**
	 * The default is kept as text; Types.getProperData can turn it into a typed value given the
	 * data type code.
	 */
	private String value;

	public String getParamName() {
		return paramName;
	}

	public void setParamName(String paramName) {
		this.paramName = paramName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/** 参数类型：0普通参数，1附件参数 */
	public byte getParamType() {
		return paramType;
	}

	public void setParamType(byte paramType) {
		this.paramType = paramType;
	}

	/** 数据类型，见Types */
	public byte getDataType() {
		return dataType;
	}

	public void setDataType(byte dataType) {
		this.dataType = dataType;
	}

	public short getPrecision() {
		return precision;
	}

	public void setPrecision(short precision) {
		this.precision = precision;
	}

	public short getScale() {
		return scale;
	}

	public void setScale(short scale) {
		this.scale = scale;
	}

	public boolean isNullable() {
		return nullable;
	}

	public void setNullable(boolean nullable) {
		this.nullable = nullable;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	/** 缺省值 */
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
