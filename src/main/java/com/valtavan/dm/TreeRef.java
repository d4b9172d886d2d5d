package com.valtavan.dm;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * 树编辑引用
 */
public class TreeRef extends EditRef {
	private static final long serialVersionUID = 83886593L;

	private static byte VERSION = 1;

	public TreeRef() {}

	/**
	 * 取类型
	 * @return byte
	 */
	public byte getType() {
		return 2;
	}

	/**
	 * 读入对象
	 * @param in 对象输入流
	 */
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		in.readByte(); // 版本号

		// Only the name is stored, after the version byte. Read and write must keep this order.
		setName((String)in.readObject());
	}

	/**
	 * 写出对象
	 * @param out 数据输出流
	 */
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeByte(VERSION); // 版本号

		out.writeObject(getName());
	}
}
