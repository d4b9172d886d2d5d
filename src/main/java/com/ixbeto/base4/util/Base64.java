package com.ixbeto.base4.util;

/**
 * Base64编解码
 */
public class Base64 {
	private Base64() {
	}

	/**
	 * 把Base64文本解码为字节数组，文本中的换行和空白被忽略
	 */
	public static byte[] base64ToByteArray(String s) {
		return java.util.Base64.getMimeDecoder().decode(s);
	}

	public static String byteArrayToBase64(byte[] a) {
		return java.util.Base64.getEncoder().encodeToString(a);
	}
}
