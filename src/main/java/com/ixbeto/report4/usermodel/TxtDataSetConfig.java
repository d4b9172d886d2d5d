/*
 * Marks a file data set as plain text; it adds no fields or methods to FileDataSetConfig.
 */
package com.ixbeto.report4.usermodel;

/**
 * 文本文件数据集定义
 */
public class TxtDataSetConfig extends FileDataSetConfig {
	private static final long serialVersionUID = 1L;
}
