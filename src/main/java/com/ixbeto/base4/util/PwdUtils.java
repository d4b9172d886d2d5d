/*
 * Each character is mapped on its own, so length is kept and null returns null. For example, 'A'
 * (65) becomes 'p' (112), and 'p' maps back to 'A'.
 */
package com.ixbeto.base4.util;

/**
 * 口令的加密，加密两次还原为原文，所以同一方法也用来解密。
 * 可打印的ASCII字符（33到126）在本区间内循环移动47位，其余字符不变，
 * 加密结果仍可写入XML等文本配置。
 */
public class PwdUtils {
	private PwdUtils() {
	}

	public static String encrypt(String pwd) {
		if (pwd == null) {
			return null;
		}
		char[] cs = pwd.toCharArray();
		for (int i = 0; i < cs.length; i++) {
			char c = cs[i];
			if (c >= 33 && c <= 126) {
				cs[i] = (char) (33 + (c - 33 + 47) % 94);
			}
		}
		return new String(cs);
	}
}
