/*
 * Groups several ReportXML definitions with lists and a query string that belong to the whole
 * group. Every list starts as an empty ArrayList and commonQuery as an empty string, so a fresh
 * instance never returns null. Setters replace the reference, and getters hand out the live list,
 * so a caller that adds to a returned list changes this object.
 */
package com.ixrotor.flexdesigner.vo;

import java.util.ArrayList;
import java.util.List;

public class ReportGroupVO {
	private List<ReportXML> reportXMLList = new ArrayList<ReportXML>();
	/**
	 * Raw List types leave element types unchecked, so whatever a caller adds is stored as it is.
	 */
	private List params = new ArrayList();
	private List macros = new ArrayList();
	private List validitys = new ArrayList();
	private List autoCalcs = new ArrayList();
	private List itemReports = new ArrayList();
	private String commonQuery = "";

	public List<ReportXML> getReportXMLList() {
		return reportXMLList;
	}

	public void setReportXMLList(List<ReportXML> reportXMLList) {
		this.reportXMLList = reportXMLList;
	}

	public List getParams() {
		return params;
	}

	public void setParams(List params) {
		this.params = params;
	}

	public List getMacros() {
		return macros;
	}

	public void setMacros(List macros) {
		this.macros = macros;
	}

	public List getValiditys() {
		return validitys;
	}

	public void setValiditys(List validitys) {
		this.validitys = validitys;
	}

	public List getAutoCalcs() {
		return autoCalcs;
	}

	public void setAutoCalcs(List autoCalcs) {
		this.autoCalcs = autoCalcs;
	}

	public List getItemReports() {
		return itemReports;
	}

	public void setItemReports(List itemReports) {
		this.itemReports = itemReports;
	}

	public String getCommonQuery() {
		return commonQuery;
	}

	public void setCommonQuery(String commonQuery) {
		this.commonQuery = commonQuery;
	}

}
