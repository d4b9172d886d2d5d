/*
 * Builds the directory of analysis definition files under the common path root.
 */
package com.ixrotor.utils;

/**
 * 多维分析的路径
 */
public class MDAPathUtils {

	/**
	 * 多维分析定义文件的目录
	 */
	public static String getMDADefineFilePath() {
		return NGRPathUtils.getPathRoot() + "mda/mdaDefine/";
	}
}
