/*
 * Base64 helpers for passing UTF-8 text between page and server, using an alphabet variant meant
 * for URLs and element ids. Encode and decode map the two alphabet characters in opposite
 * directions, and null passes through both unchanged.
 */
package com.ixrotor.common.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.servlet.http.HttpServletRequest;

/**
 * 前后台传递参数用的Base64编码工具（UTF-8文本）
 */
public class Base64Util {

	/**
	 * 编码：字母表第62位写作"_"、第63位写作"-"，不补"="，结果可直接放进URL参数和元素id。
	 */
	public static String Base64Encode(String text) {
		if (text == null) {
			return null;
		}
		String s = Base64.getEncoder().withoutPadding().encodeToString(text.getBytes(StandardCharsets.UTF_8));
		// '+' and '/' are the only non-alphanumeric characters the standard encoder emits, so
		// after these two replacements the output holds only letters, digits, '_' and '-'.
		return s.replace('+', '_').replace('/', '-');
	}

	/**
	 * 解码：也接受标准字母表("+" "/")、"="补位和换行。
	 */
	public static String Base64Decode(String text) {
		if (text == null) {
			return null;
		}
		String s = text.replace('_', '+').replace('-', '/');
		// The MIME decoder skips characters outside the Base64 alphabet, such as line breaks.
		return new String(Base64.getMimeDecoder().decode(s), StandardCharsets.UTF_8);
	}

	/**
	 * 取请求参数并解码，参数不存在时返回null
	 */
	public static String Base64Decode(String paramName, HttpServletRequest request) {
		return Base64Decode(request.getParameter(paramName));
	}
}
