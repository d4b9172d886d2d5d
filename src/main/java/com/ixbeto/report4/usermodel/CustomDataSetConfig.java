/*
 * Definition of a data set made by a named factory class with name/value argument pairs;
 * Engine.factoryOf gives it CustomDataSetFactory.
 */
package com.ixbeto.report4.usermodel;

/**
 * 自定义数据集定义：由指定的工厂类按参数生成数据集
 */
public class CustomDataSetConfig extends DataSetConfig {
	private static final long serialVersionUID = 1L;

	private String factoryClass;
	private String[] argNames;
	private String[] argValues;

	public String getFactoryClass() {
		return factoryClass;
	}

	public void setFactoryClass(String factoryClass) {
		this.factoryClass = factoryClass;
	}

	public String[] getArgNames() {
		return argNames;
	}

	public void setArgNames(String[] argNames) {
		this.argNames = argNames;
	}

	/** 参数值，与参数名一一对应 */
	public String[] getArgValue() {
		return argValues;
	}

	/**
	 * Values pair with argNames by index; the two arrays are not checked for equal length.
	 */
	public void setArgValues(String[] argValues) {
		this.argValues = argValues;
	}
}
