/*
 * Normalizes backslashes and then checks for a drive letter, a // prefix, or the application path
 * followed by /. For example, C:\data\a.raq passes, while /mis2/a.raq passes only under that
 * application path.
 */
package com.ixbeto.mis2.util;

import com.ixrotor.schedule.utils.PathUtils;

/**
 * 文件路径工具
 */
public class FileUtils {

	/**
	 * 是否完整路径：带盘符（C:/...）、网络路径（//server/...），或在应用物理路径之下；
	 * 应用内的相对路径（如 /mis2/a.raq）不是完整路径。
	 */
	public static boolean isFullPath(String path) {
		if (path == null) {
			return false;
		}
		String p = path.replace('\\', '/');
		if (p.length() > 1 && p.charAt(1) == ':' && Character.isLetter(p.charAt(0))) {
			return true;
		}
		if (p.startsWith("//")) {
			return true;
		}
		String appPath = PathUtils.getAppPhyPath();
		return appPath != null && p.startsWith(appPath + "/");
	}
}
