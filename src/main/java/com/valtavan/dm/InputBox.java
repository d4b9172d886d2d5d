/*
 * Holds the data type that text typed into an input box is parsed as. Externalizable writes it as
 * a version byte followed by the type byte.
 */
package com.valtavan.dm;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * 输入框编辑风格，输入的文本按数据类型解析
 */
public class InputBox implements EditStyle, Externalizable {
	private static final long serialVersionUID = 83887361L;

	private byte dataType = 0; // 所跟数据类型，见com.valtavan.common.Types
	private static byte version = 1;

	public InputBox() {
	}

	/**
	 * 获得数据类型
	 * @return byte
	 */
	public byte getDataType() {
		return dataType;
	}

	/**
	 * 获得编辑风格类型
	 * @return 输入框编辑风格类型
	 * @see com.valtavan.dm.EditStyle
	 */
	public byte getEditStyleType() {
		return 1;
	}

	/**
	 * 设置数据类型
	 * @param dataType byte
	 */
	public void setDataType(byte dataType) {
		this.dataType = dataType;
	}

	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		// Must read in the same order writeExternal writes. The leading version byte is read and
		// not used, so every stream carries exactly two bytes.
		in.readByte(); // version
		dataType = in.readByte();
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeByte(version);
		out.writeByte(dataType);
	}
}
