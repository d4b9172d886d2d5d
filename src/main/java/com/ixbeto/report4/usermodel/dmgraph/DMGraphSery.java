/*
 * Names the arguments for one DM chart series as three name-and-title pairs: one for the series
 * itself, one for its value expression and one for its tips expression. Each pair is written by a
 * single setter, so a name and its title are always replaced together. Unset pairs read as null.
 */
package com.ixbeto.report4.usermodel.dmgraph;

import java.io.Serializable;

/**
 * DM统计图系列的参数定义：系列、系列值和系列提示各对应的参数名及标题
 */
public class DMGraphSery implements Serializable {
	private static final long serialVersionUID = 1L;

	private String argName, argTitle;
	private String expArgName, expArgTitle;
	private String tipsExpArgName, tipsExpArgTitle;

	public void setArgName(String name, String title) {
		argName = name;
		argTitle = title;
	}

	public String getArgName() {
		return argName;
	}

	public String getArgTitle() {
		return argTitle;
	}

	public void setExpArg(String name, String title) {
		expArgName = name;
		expArgTitle = title;
	}

	public String getExpArgName() {
		return expArgName;
	}

	public String getExpArgTitle() {
		return expArgTitle;
	}

	public void setTipsExpArg(String name, String title) {
		tipsExpArgName = name;
		tipsExpArgTitle = title;
	}

	public String getTipsExpArgName() {
		return tipsExpArgName;
	}

	public String getTipsExpArgTitle() {
		return tipsExpArgTitle;
	}
}
