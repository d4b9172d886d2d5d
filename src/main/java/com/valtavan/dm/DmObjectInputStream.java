/*
 * Reads back string arrays in the count-then-length layout that DmObjectOutputStream.writeStrings
 * produces, on top of normal object stream reading.
 */
package com.valtavan.dm;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.nio.charset.StandardCharsets;

/**
 * 数据模型对象的输入流，读回DmObjectOutputStream写出的内容
 */
public class DmObjectInputStream extends ObjectInputStream {
	public DmObjectInputStream(InputStream in) throws IOException {
		super(in);
	}

	/**
	 * 读入DmObjectOutputStream.writeStrings写出的串数组
	 */
	public String []readStrings() throws IOException {
		int count = readInt();
		if (count < 0) return null;

		String []strs = new String[count];
		for (int i = 0; i < count; ++i) {
			int len = readInt();
			// A length of -1 leaves the element null, and a count of -1 yields a null array.
			if (len >= 0) {
				byte []bytes = new byte[len];
				readFully(bytes);
				strs[i] = new String(bytes, StandardCharsets.UTF_8);
			}
		}
		return strs;
	}
}
