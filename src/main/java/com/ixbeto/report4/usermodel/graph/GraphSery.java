/*
 * Holds one chart series: its name, the expression for its values and the expression for its
 * tooltips, each stored as text and null until set.
 */
package com.ixbeto.report4.usermodel.graph;

import java.io.Serializable;

/**
 * 统计图的一个系列：名称、值表达式和提示表达式
 */
public class GraphSery implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private String exp;
	private String tipsExp;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getExp() {
		return exp;
	}

	public void setExp(String exp) {
		this.exp = exp;
	}

	public String getTipsExp() {
		return tipsExp;
	}

	public void setTipsExp(String tipsExp) {
		this.tipsExp = tipsExp;
	}
}
