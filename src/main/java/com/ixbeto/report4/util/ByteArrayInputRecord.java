/*
 * Adds only a constructor passing the byte buffer to the common base reader.
 */
package com.ixbeto.report4.util;

/**
 * 读ByteArrayOutputRecord写出的字节记录
 */
public class ByteArrayInputRecord extends com.valtavan.common.ByteArrayInputRecord {
	public ByteArrayInputRecord(byte[] buf) {
		super(buf);
	}
}
