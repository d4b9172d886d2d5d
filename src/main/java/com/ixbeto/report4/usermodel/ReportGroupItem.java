/*
 * Holds one entry of a report group: a tab name, a title, an HTML element id, the parameters and
 * macros handed to its sub-report, and a map of custom properties. Parameters and macros are each
 * kept as two arrays that are set together. setParams and setMacros store the caller's arrays
 * directly, without copying them or checking that their lengths match, so later changes to those
 * arrays show through here.
 */
package com.ixbeto.report4.usermodel;

import java.io.Serializable;
import java.util.Map;

/**
 * 报表组中的一项：页签的名称、标题和网页元素id，传给子报表的参数和宏，以及自定义属性
 */
public class ReportGroupItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private String title;
	private String htmlId;
	/**
	 * Arrays pair by index: paramNames[i] with paramValues[i], and groupMacroNames[i] with
	 * macroNames[i]. All four are null until set.
	 */
	private String[] paramNames, paramValues;
	private String[] groupMacroNames, macroNames;
	private Map customProperties;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getHtmlId() {
		return htmlId;
	}

	public void setHtmlId(String htmlId) {
		this.htmlId = htmlId;
	}

	/**
	 * 设置传给子报表的参数
	 * @param names 子报表的参数名
	 * @param values 参数值表达式，与names一一对应
	 */
	public void setParams(String[] names, String[] values) {
		paramNames = names;
		paramValues = values;
	}

	public String[] getParamNames() {
		return paramNames;
	}

	public String[] getParamValues() {
		return paramValues;
	}

	/**
	 * 设置传给子报表的宏
	 * @param groupNames 报表组的宏名
	 * @param names 对应的子报表宏名
	 */
	public void setMacros(String[] groupNames, String[] names) {
		groupMacroNames = groupNames;
		macroNames = names;
	}

	public String[] getGroupMacroNames() {
		return groupMacroNames;
	}

	public String[] getMacroNames() {
		return macroNames;
	}

	public Map getCustomProperties() {
		return customProperties;
	}

	public void setCustomProperties(Map customProperties) {
		this.customProperties = customProperties;
	}
}
