/*
 * Decodes escape()-style text taken from servlet request parameters, turning %XX and %uXXXX
 * sequences into single chars through the hex helper and copying everything else unchanged.
 */
package com.valtavan.common;

import javax.servlet.http.HttpServletRequest;

/**
 * 还原浏览器端escape()编码的串：%XX为一个字节字符，%uXXXX为一个Unicode字符
 */
public class Unescape {
	private Unescape() {
	}

	/**
	 * 取请求参数并还原
	 * @return 参数不存在时返回null
	 */
	public static String getRequestParam(HttpServletRequest request, String name) {
		return unescape(request.getParameter(name));
	}

	static String unescape(String src) {
		if (src == null || src.indexOf('%') < 0) return src;
		int len = src.length();
		StringBuffer sb = new StringBuffer(len);
		for (int i = 0; i < len; i++) {
			char c = src.charAt(i);
			// A '%' not followed by a valid code is kept as written.
			if (c == '%') {
				// The %u form needs all four hex digits present, so i + 5 must still be inside the
				// string; "%u4E2D" becomes one char with code 0x4E2D, and i skips the five
				// consumed chars.
				if (i + 5 < len && src.charAt(i + 1) == 'u') {
					int code = hex(src, i + 2, 4);
					if (code >= 0) {
						sb.append((char)code);
						i += 5;
						continue;
					}
				} else if (i + 2 < len) {
					int code = hex(src, i + 1, 2);
					if (code >= 0) {
						sb.append((char)code);
						i += 2;
						continue;
					}
				}
			}
			sb.append(c);
		}
		return sb.toString();
	}

	private static int hex(String s, int start, int count) {
		int v = 0;
		for (int i = start; i < start + count; i++) {
			int d = Character.digit(s.charAt(i), 16);
			if (d < 0) return -1;
			v = v * 16 + d;
		}
		return v;
	}
}
