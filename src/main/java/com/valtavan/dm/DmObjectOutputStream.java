/*
 * Adds writeStrings to an object stream; each call must be matched, in the same order, by
 * DmObjectInputStream.readStrings.
 */
package com.valtavan.dm;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * 数据模型对象的输出流，在对象流之上加了串数组的写出，由DmObjectInputStream读回
 */
public class DmObjectOutputStream extends ObjectOutputStream {
	public DmObjectOutputStream(OutputStream out) throws IOException {
		super(out);
	}

	/**
	 * 写出串数组：先写个数，再逐个写UTF-8字节的长度和内容；个数或长度为-1表示null
	 * @param strs 串数组，可为null
	 */
	public void writeStrings(String []strs) throws IOException {
		if (strs == null) {
			writeInt(-1);
			return;
		}

		writeInt(strs.length);
		for (String str : strs) {
			if (str == null) {
				writeInt(-1);
			} else {
				// Lengths count UTF-8 bytes, not chars, so ["ab", null] is written as 2, then 2,
				// then the two bytes, then -1.
				byte []bytes = str.getBytes(StandardCharsets.UTF_8);
				writeInt(bytes.length);
				write(bytes);
			}
		}
	}
}
