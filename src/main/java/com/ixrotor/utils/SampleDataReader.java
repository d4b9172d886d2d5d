/*
 * Opens application files for reading, turning application-relative paths into absolute ones with
 * toRealPath. SampleDataWriter uses the same method. close does nothing because no state is held.
 */
package com.ixrotor.utils;

import com.ixbeto.mis2.util.FileUtils;
import com.ixrotor.schedule.utils.PathUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * 从应用目录读文件：相对路径以应用物理路径为基础
 */
public class SampleDataReader implements IDataReader {

	public InputStream getInputStream(String path) {
		File file = new File(toRealPath(path));
		// isFile is false both for a missing path and for a directory, so either case yields null
		// rather than an exception.
		if (!file.isFile()) {
			return null;
		}
		try {
			return new FileInputStream(file);
		} catch (FileNotFoundException e) {
			// The file can still fail to open after the check; that case is reported as missing.
			e.printStackTrace();
			return null;
		}
	}

	public void close() {
	}

	/**
	 * 应用内的相对路径补全为完整路径，如 /mis2/a.xml → /opt/jetty/webapps/demo/mis2/a.xml；
	 * 完整路径和应用未启动时原样返回。
	 */
	static String toRealPath(String path) {
		String appPath = PathUtils.getAppPhyPath();
		if (appPath == null || FileUtils.isFullPath(path)) {
			return path;
		}
		// Backslashes become slashes so that Windows-style relative paths join cleanly; with app
		// path /opt/app, mis2\a.xml becomes /opt/app/mis2/a.xml.
		path = path.replace('\\', '/');
		return appPath + (path.startsWith("/") ? path : "/" + path);
	}
}
