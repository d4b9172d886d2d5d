/*
 * Reads a configured cell limit and treats a missing or blank setting as zero.
 */
package com.ixrotor.utils;

import com.ixbeto.mis2.util.ReadConfInfo;

/**
 * 运算报表的最大单元格数，超过时设计器给出警告（系统配置 conf_maxCellWarnNum，没有配置时为0，即不限）
 */
public class MaxCellWarn {

	public static int getMaxCellWarnNum() {
		String num = ReadConfInfo.getPropery("conf_maxCellWarnNum");
		// Surrounding blanks are trimmed, so " 250 " gives 250; text that is not a whole number
		// makes parseInt throw NumberFormatException to the caller.
		return num == null || num.trim().length() == 0 ? 0 : Integer.parseInt(num.trim());
	}
}
