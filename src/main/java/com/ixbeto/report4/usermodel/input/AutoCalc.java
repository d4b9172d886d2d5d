/*
 * Pairs a cell name with the expression that fills it during data entry; both are plain strings
 * and are null until set.
 */
package com.ixbeto.report4.usermodel.input;

import java.io.Serializable;

/**
 * 填报时的自动计算：单元格及其计算表达式
 */
public class AutoCalc implements Serializable {
	private static final long serialVersionUID = 1L;

	private String cellName;
	private String exp;

	public String getCellName() {
		return cellName;
	}

	public void setCellName(String cellName) {
		this.cellName = cellName;
	}

	public String getExp() {
		return exp;
	}

	public void setExp(String exp) {
		this.exp = exp;
	}
}
