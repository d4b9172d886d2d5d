/*
 * Encrypts and decrypts byte arrays with a DES key that the constructor derives once from a
 * password.
 */
package com.valtavan.util;

import com.valtavan.common.MD5;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 用密码做DES加密和解密（ECB模式，PKCS5补齐）。
 * 8字节的密钥取密码UTF-8字节的MD5摘要的前8字节，所以密码的每个字符都起作用。
 */
public class DES {
	private final SecretKeySpec key;

	/**
	 * @param password 密码
	 */
	public DES(String password) {
		byte []hash = MD5.get(password.getBytes(StandardCharsets.UTF_8));
		// Only bytes 0 to 7 of the digest form the key; any further bytes are unused.
		key = new SecretKeySpec(hash, 0, 8, "DES");
	}

	/**
	 * 加密
	 * @param data 明文
	 * @return 密文，长度为8的倍数
	 */
	public byte[] encrypt(byte []data) throws GeneralSecurityException {
		return doFinal(Cipher.ENCRYPT_MODE, data);
	}

	/**
	 * 解密；密码不对时通常因补齐不符抛出BadPaddingException
	 * @param data 密文
	 * @return 明文
	 */
	public byte[] decrypt(byte []data) throws GeneralSecurityException {
		return doFinal(Cipher.DECRYPT_MODE, data);
	}

	private byte[] doFinal(int mode, byte []data) throws GeneralSecurityException {
		// A new Cipher is made on each call, so no cipher state carries over from one call to the
		// next.
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(mode, key);
		return cipher.doFinal(data);
	}
}
