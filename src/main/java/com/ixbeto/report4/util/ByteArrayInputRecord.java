package com.ixbeto.report4.util;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * 读ByteArrayOutputRecord写出的字节记录
 */
public class ByteArrayInputRecord {
	private final DataInputStream in;

	public ByteArrayInputRecord(byte[] buf) {
		in = new DataInputStream(new ByteArrayInputStream(buf));
	}

	public String readString() throws IOException {
		return in.readBoolean() ? in.readUTF() : null;
	}
}
