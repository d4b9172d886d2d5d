/*
 * Reads files by path as streams; callers close the reader after each use, as ReadFile.read does.
 */
package com.ixrotor.utils;

import java.io.InputStream;

/**
 * 读文件的接口，路径是应用内的相对路径（如 /mis2/dataManager/xml/a.xml）或完整路径
 */
public interface IDataReader {

	/**
	 * 获取读文件的输入流，文件不存在时返回null
	 */
	InputStream getInputStream(String path);

	void close();
}
