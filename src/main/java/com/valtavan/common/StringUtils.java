package com.valtavan.common;

import java.awt.FontMetrics;
import java.util.ArrayList;

/**
 * 字符串工具
 */
public class StringUtils {
	private StringUtils() {
	}

	/**
	 * 判断是否为有效串：是String且去掉首尾空白后不为空
	 * @param o 对象
	 * @return boolean
	 */
	public static boolean isValidString(Object o) {
		return o instanceof String && ((String)o).trim().length() > 0;
	}

	/**
	 * 在串数组中查找串，返回位置，从0开始，找不到返回-1
	 */
	public static int indexOf(String[] strs, String str) {
		if (strs == null) return -1;
		for (int i = 0; i < strs.length; i++) {
			if (str == null ? strs[i] == null : str.equals(strs[i])) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 把src中所有的oldStr替换成newStr，不区分引号
	 */
	public static String replace(String src, String oldStr, String newStr) {
		if (src == null || oldStr == null || oldStr.length() == 0) return src;
		if (newStr == null) newStr = "";
		int pos = src.indexOf(oldStr);
		if (pos < 0) return src;

		StringBuffer sb = new StringBuffer(src.length() + 16);
		int start = 0;
		for (; pos >= 0; pos = src.indexOf(oldStr, start)) {
			sb.append(src, start, pos).append(newStr);
			start = pos + oldStr.length();
		}
		sb.append(src.substring(start));
		return sb.toString();
	}

	/**
	 * 把文本按给定宽度折行，换行符处强制折行
	 * @param text 文本
	 * @param fm 字体度量
	 * @param width 可用宽度
	 * @return 各行文本，至少一行
	 */
	public static ArrayList wrapString(String text, FontMetrics fm, float width) {
		ArrayList lines = new ArrayList();
		if (text == null) text = "";
		text = replace(text, "\r\n", "\n");
		String[] paras = text.split("\n", -1);
		for (int p = 0; p < paras.length; p++) {
			String para = paras[p];
			int len = para.length();
			if (len == 0) {
				lines.add("");
				continue;
			}

			int start = 0;
			while (start < len) {
				// Takes as many chars as fit; a line always holds at least one char.
				int end = start + 1;
				while (end < len && fm.stringWidth(para.substring(start, end + 1)) <= width) {
					end++;
				}

				// Breaks after the last blank when a word would be cut in two.
				if (end < len && !Character.isWhitespace(para.charAt(end))) {
					int blank = para.lastIndexOf(' ', end - 1);
					if (blank >= start) end = blank + 1;
				}
				lines.add(para.substring(start, end));
				start = end;
			}
		}
		return lines;
	}

	/**
	 * 取Excel风格的列标，从1开始：1为A，26为Z，27为AA
	 */
	public static String toExcelLabel(short col) {
		return CellLocation.toCol(col);
	}
}
