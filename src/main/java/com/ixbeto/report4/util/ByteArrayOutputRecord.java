package com.ixbeto.report4.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 把对象的字段依次写成字节记录，由ByteArrayInputRecord按同样顺序读回
 */
public class ByteArrayOutputRecord {
	private final ByteArrayOutputStream bos = new ByteArrayOutputStream();
	private final DataOutputStream out = new DataOutputStream(bos);

	/** 写一个串，null也可写 */
	public void writeString(String s) throws IOException {
		out.writeBoolean(s != null);
		if (s != null) {
			out.writeUTF(s);
		}
	}

	public byte[] toByteArray() throws IOException {
		out.flush();
		return bos.toByteArray();
	}
}
