/*
 * Names a class that performs updates, the data source it uses, and an ordered list of parameter
 * strings. getParams returns the internal list itself, so changes made through it alter this
 * object.
 */
package com.ixbeto.report4.usermodel.input;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 由自定义类完成更新的关系
 */
public class CustomRelation implements Serializable {
	private static final long serialVersionUID = 1L;

	private String className;
	private String dsName;
	private ArrayList<String> params = new ArrayList<String>();

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getDsName() {
		return dsName;
	}

	public void setDsName(String dsName) {
		this.dsName = dsName;
	}

	public void addParam(String param) {
		params.add(param);
	}

	public ArrayList<String> getParams() {
		return params;
	}
}
