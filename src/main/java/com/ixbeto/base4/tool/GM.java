/*
 * Uses trim, so strings holding only control characters also count as blank.
 */
package com.ixbeto.base4.tool;

/**
 * 通用方法
 */
public class GM {
	private GM() {
	}

	/**
	 * 串不为空且不全是空白时返回true
	 */
	public static boolean isValidString(String s) {
		return s != null && s.trim().length() > 0;
	}
}
