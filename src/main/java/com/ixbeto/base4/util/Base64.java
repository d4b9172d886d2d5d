/*
 * Maps '_' to '+' and '-' to '/' before MIME decoding, so text in either alphabet decodes the same
 * way.
 */
package com.ixbeto.base4.util;

/**
 * Base64编解码
 */
public class Base64 {
	private Base64() {
	}

	/**
	 * 把Base64文本解码为字节数组；换行被忽略，"="补位可省，
	 * 也接受设计器传参用的字母表（第62、63位写作"_"、"-"）
	 */
	public static byte[] base64ToByteArray(String s) {
		return java.util.Base64.getMimeDecoder().decode(s.replace('_', '+').replace('-', '/'));
	}
}
