/*
 * Reads the conf_debugMode setting as an integer, treating a missing or blank value as 0; other
 * non-numeric text throws NumberFormatException.
 */
package com.ixrotor.utils;

import com.ixbeto.mis2.util.ReadConfInfo;

/**
 * 设计器的调试模式（系统配置 conf_debugMode：0关闭，1打开；没有配置时关闭）
 */
public class DebugMode {

	public static int getDebugMode() {
		String mode = ReadConfInfo.getPropery("conf_debugMode");
		return mode == null || mode.trim().length() == 0 ? 0 : Integer.parseInt(mode.trim());
	}
}
