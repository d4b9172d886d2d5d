/*
 * Marks a file data set as XML; it adds no fields or methods to FileDataSetConfig.
 */
package com.ixbeto.report4.usermodel;

/**
 * XML文件数据集定义
 */
public class XMLDataSetConfig extends FileDataSetConfig {
	private static final long serialVersionUID = 1L;
}
