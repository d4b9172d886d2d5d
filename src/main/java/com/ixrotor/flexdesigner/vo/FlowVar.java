/*
 * Plain bean for a report flow variable that holds name, initial value and type as strings, with
 * getters and setters and no checks.
 */
package com.ixrotor.flexdesigner.vo;

/**
 * 设计器中报表的流程变量：变量名、初值和类型（报表引擎的类型编码）
 */
public class FlowVar {
	private String varName;//变量名
	private String varInitValue;//初值
	/**
	 * Held as text; nothing here parses or checks the type code.
	 */
	private String varType;//类型

	public String getVarName() {
		return varName;
	}

	public void setVarName(String varName) {
		this.varName = varName;
	}

	public String getVarInitValue() {
		return varInitValue;
	}

	public void setVarInitValue(String varInitValue) {
		this.varInitValue = varInitValue;
	}

	public String getVarType() {
		return varType;
	}

	public void setVarType(String varType) {
		this.varType = varType;
	}
}
