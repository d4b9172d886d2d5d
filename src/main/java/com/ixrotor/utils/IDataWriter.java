/*
 * Writes, tests and deletes files by path; close ends a writer's use.
 */
package com.ixrotor.utils;

import java.io.OutputStream;

/**
 * 写文件的接口，路径是应用内的相对路径（如 /mis2/dataManager/xml/a.xml）或完整路径
 */
public interface IDataWriter {

	/**
	 * 获取写文件的输出流，目录不存在时先建目录
	 */
	OutputStream getOutputStream(String path);

	boolean fileExists(String path);

	void deleteFile(String path);

	void close();
}
