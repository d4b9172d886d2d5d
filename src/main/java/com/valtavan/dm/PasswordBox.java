/*
 * An edit style whose serialized form is one byte, the static styleType, with no instance state.
 */
package com.valtavan.dm;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * 密码框编辑风格
 *
 */
public class PasswordBox implements EditStyle, Externalizable {

	private static final long serialVersionUID = 83887364L;

	private static byte styleType = 1; //序列化时首先写出的字节

	public byte getEditStyleType() {
		return 2;
	}

	// Externalizable接口的方法
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		// The byte is read only so the stream stays in step with writeExternal.
		in.readByte();
	}

	// Externalizable接口的方法
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeByte(styleType);
	}
}
