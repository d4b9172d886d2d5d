/*
 * Abstract data-set definition that adds a file name and an encoding string to DataSetConfig. Both
 * stay null until set and are stored unchecked.
 */
package com.ixbeto.report4.usermodel;

/**
 * 取自文件的数据集定义：文件名及其编码
 */
public abstract class FileDataSetConfig extends DataSetConfig {
	private static final long serialVersionUID = 1L;

	private String fileName;
	private String encoding;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getEncoding() {
		return encoding;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}
}
