/*
 * Describes where one level of a drop-down tree takes its rows: a data set name, the columns for
 * value and label, a filter string and two sort lists, kept as given with no checks.
 */
package com.ixbeto.report4.usermodel.input;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 下拉树的一层节点：取自哪个数据集及其过滤与排序
 */
public class DDTreeNode implements Serializable {
	private static final long serialVersionUID = 1L;

	private String dsName;
	private String codeColName;
	private String dispColName;
	private String where;
	/**
	 * Both sort lists are raw and null until set; nothing here ties the lengths of sortExpList and
	 * sortDescList together.
	 */
	private ArrayList sortExpList;
	private ArrayList sortDescList;

	public String getDsName() {
		return dsName;
	}

	public void setDsName(String dsName) {
		this.dsName = dsName;
	}

	public String getCodeColName() {
		return codeColName;
	}

	public void setCodeColName(String codeColName) {
		this.codeColName = codeColName;
	}

	public String getDispColName() {
		return dispColName;
	}

	public void setDispColName(String dispColName) {
		this.dispColName = dispColName;
	}

	public String getWhere() {
		return where;
	}

	public void setWhere(String where) {
		this.where = where;
	}

	public ArrayList getSortExpList() {
		return sortExpList;
	}

	public void setSortExpList(ArrayList sortExpList) {
		this.sortExpList = sortExpList;
	}

	public ArrayList getSortDescList() {
		return sortDescList;
	}

	public void setSortDescList(ArrayList sortDescList) {
		this.sortDescList = sortDescList;
	}
}
