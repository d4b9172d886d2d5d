/*
 * Holds one sub-report reference: its name, a location string, a byte code telling how the
 * location is read, and an optional report definition held directly as an IReport.
 */
package com.ixbeto.report4.usermodel;

import java.io.Serializable;

/**
 * 子报表定义。地址类型：0主目录下的相对路径，1绝对路径，3应用中的资源路径，其它为嵌入的报表定义
 */
public class SubReportConfig implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private String url;
	private byte urlType;
	/**
	 * Null until set.
	 */
	private IReport subReportDefine;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getURL() {
		return url;
	}

	public void setURL(String url) {
		this.url = url;
	}

	public byte getURLType() {
		return urlType;
	}

	public void setURLType(byte urlType) {
		this.urlType = urlType;
	}

	public IReport getSubReportDefine() {
		return subReportDefine;
	}

	public void setSubReportDefine(IReport subReportDefine) {
		this.subReportDefine = subReportDefine;
	}
}
