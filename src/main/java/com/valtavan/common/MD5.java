package com.valtavan.common;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要：md5Init开始，md5Update逐段加入数据，md5Final取得16字节的摘要
 */
public class MD5 {
	private final MessageDigest digest;

	public MD5() {
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5.
			throw new RQException(e);
		}
	}

	/**
	 * 开始新的摘要，丢弃已加入的数据
	 */
	public void md5Init() {
		digest.reset();
	}

	/**
	 * 加入数据
	 * @param buf 数据
	 * @param len 从buf开头取的字节数
	 */
	public void md5Update(byte []buf, int len) {
		digest.update(buf, 0, len);
	}

	/**
	 * 结束摘要
	 * @return 16字节的摘要值
	 */
	public byte[] md5Final() {
		return digest.digest();
	}

	/**
	 * 取数据的MD5摘要
	 * @param data 数据
	 * @return 16字节的摘要值
	 */
	public static byte[] get(byte []data) {
		MD5 md5 = new MD5();
		md5.md5Update(data, data.length);
		return md5.md5Final();
	}
}
