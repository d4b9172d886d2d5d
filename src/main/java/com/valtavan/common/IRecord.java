/*
 * Declares a pair of calls that turn an object into bytes and back.
 */
package com.valtavan.common;

import java.io.IOException;

/**
 * 可以写成字节记录并由字节记录还原的对象
 */
public interface IRecord {
	public byte[] serialize() throws IOException;

	public void fillRecord(byte[] buf) throws IOException, ClassNotFoundException;
}
