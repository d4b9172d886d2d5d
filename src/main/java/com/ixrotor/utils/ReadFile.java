/*
 * Reads whole text files as UTF-8 strings through an IDataReader, either the application reader or
 * a reader rooted at the custom root, and returns an empty string instead of failing. A plain
 * file-system existence check sits beside them.
 */
package com.ixrotor.utils;

import com.ixrotor.ngr.data.IOManagerUtils;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * 读取文本文件内容（UTF-8）
 */
public class ReadFile {

	/**
	 * 读取应用内文件的内容，文件不存在或读取出错时返回""
	 */
	public static String getFileContent(String path) {
		return read(IOManagerUtils.getReader(), path);
	}

	/**
	 * 按用户设置的根路径（conf_customRoot）读取文件的内容，文件不存在或读取出错时返回""
	 */
	public static String getCustomFileContent(String path) {
		return read(new CustomerDataReader(), path);
	}

	/**
	 * 文件系统中的文件是否存在
	 */
	public static boolean getFileIsExist(String realPath) {
		// The path is used as given, so a relative path resolves against the process working
		// directory, not the application path.
		return new File(realPath).exists();
	}

	/**
	 * A null stream (missing file) or any exception gives ""; try-with-resources closes the
	 * stream, and finally closes the reader even on the early return.
	 */
	private static String read(IDataReader reader, String path) {
		try (InputStream is = reader.getInputStream(path)) {
			if (is == null) {
				return "";
			}
			// readAllBytes loads the whole file into memory before decoding it as UTF-8.
			return new String(is.readAllBytes(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			reader.close();
		}
	}
}
