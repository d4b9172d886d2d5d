/*
 * Models a report group: an ordered list of items, plus the sub-report table, the parameter and
 * macro tables, and the validity and auto-calculation lists the items share. read hands all
 * parsing to ReportUtils.readReportGroup. The setters only store references, so the metadata
 * fields and lists stay null until set.
 */
package com.ixbeto.report4.usermodel;

import com.ixbeto.report4.util.ReportUtils;

import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 报表组：若干子报表（报表组项）共用的参数、宏、校验和自动计算
 */
public class ReportGroup implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The item list is final and only grows; nothing here checks that its size matches the
	 * sub-report count in reportMetaData.
	 */
	private final ArrayList<ReportGroupItem> items = new ArrayList<ReportGroupItem>();
	private SubReportMetaData reportMetaData;
	private ParamMetaData paramMetaData;
	private MacroMetaData macroMetaData;
	/**
	 * Both lists are raw types, so element types are not checked when they are set.
	 */
	private List validityList;
	private List autoCalcList;

	/**
	 * 从流中读报表组，流由调用者关闭
	 */
	public static ReportGroup read(InputStream is) throws Exception {
		return ReportUtils.readReportGroup(is);
	}

	public void addItem(ReportGroupItem item) {
		items.add(item);
	}

	/** 第i个报表组项，i从0开始，与getReportMetaData()中的子报表一一对应 */
	public ReportGroupItem getItem(int i) {
		return items.get(i);
	}

	public SubReportMetaData getReportMetaData() {
		return reportMetaData;
	}

	public void setReportMetaData(SubReportMetaData reportMetaData) {
		this.reportMetaData = reportMetaData;
	}

	public ParamMetaData getParamMetaData() {
		return paramMetaData;
	}

	public void setParamMetaData(ParamMetaData paramMetaData) {
		this.paramMetaData = paramMetaData;
	}

	public MacroMetaData getMacroMetaData() {
		return macroMetaData;
	}

	public void setMacroMetaData(MacroMetaData macroMetaData) {
		this.macroMetaData = macroMetaData;
	}

	/** 校验列表，元素为input.Validity */
	public List getValidityList() {
		return validityList;
	}

	public void setValidityList(List validityList) {
		this.validityList = validityList;
	}

	/** 自动计算列表，元素为input.AutoCalc */
	public List getAutoCalcList() {
		return autoCalcList;
	}

	public void setAutoCalcList(List autoCalcList) {
		this.autoCalcList = autoCalcList;
	}
}
