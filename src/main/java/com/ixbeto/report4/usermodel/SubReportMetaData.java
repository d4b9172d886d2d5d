/*
 * Keeps the sub-reports a report refers to as an ordered list that only grows; entries are read by
 * zero-based position, and an index outside 0 to count-1 throws IndexOutOfBoundsException.
 */
package com.ixbeto.report4.usermodel;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 报表引用的子报表表
 */
public class SubReportMetaData implements Serializable {
	private static final long serialVersionUID = 1L;

	private ArrayList<SubReportConfig> configs = new ArrayList<SubReportConfig>();

	public void addSubReportConfig(SubReportConfig config) {
		configs.add(config);
	}

	public int getSubReportCount() {
		return configs.size();
	}

	public SubReportConfig getSubReportConfig(int i) {
		return configs.get(i);
	}
}
