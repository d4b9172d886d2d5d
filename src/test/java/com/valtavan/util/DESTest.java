/*
 * Checks that DES with the same password turns UTF-8 bytes into different bytes and back again.
 */
package com.valtavan.util;

import static org.junit.Assert.*;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

public class DESTest {
	@Test
	public void decryptsWithThePasswordOnly() throws Exception {
		byte[] plain = "cell set bytes 单元格".getBytes(StandardCharsets.UTF_8);
		byte[] cipher = new DES("pw-123456789").encrypt(plain);
		assertFalse(Arrays.equals(plain, Arrays.copyOf(cipher, plain.length)));
		assertArrayEquals(plain, new DES("pw-123456789").decrypt(cipher));

		// Passwords that share their first eight characters still give different keys.
		byte[] other;
		// A wrong key may fail with a security exception or return other bytes; either way the
		// plain text is not recovered.
		try {
			other = new DES("pw-123456780").decrypt(cipher);
		} catch (java.security.GeneralSecurityException e) {
			other = null;
		}
		assertFalse(Arrays.equals(plain, other));
	}
}
