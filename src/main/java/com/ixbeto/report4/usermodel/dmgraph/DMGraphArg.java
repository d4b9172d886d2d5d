/*
 * Holds one DM chart argument. setArgName sets the name, title and type together, while the
 * expression has its own setter, so an argument can have a name but no expression.
 */
package com.ixbeto.report4.usermodel.dmgraph;

import java.io.Serializable;

/**
 * DM统计图的参数：参数名、标题、类型及其表达式
 */
public class DMGraphArg implements Serializable {
	private static final long serialVersionUID = 1L;

	private String argName;
	private String argTitle;
	private int argType;
	private String exp;

	public void setArgName(String name, String title, int type) {
		this.argName = name;
		this.argTitle = title;
		this.argType = type;
	}

	public String getArgName() {
		return argName;
	}

	public String getArgTitle() {
		return argTitle;
	}

	public int getArgType() {
		return argType;
	}

	public String getExp() {
		return exp;
	}

	public void setExp(String exp) {
		this.exp = exp;
	}
}
