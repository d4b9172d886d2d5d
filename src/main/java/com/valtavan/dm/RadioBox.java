/*
 * An edit style holding lists of codes and display values plus a data-type byte. It is serialized
 * through Externalizable as the style byte, codes, display values, then data type.
 */
package com.valtavan.dm;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.List;

/**
 * 单选框编辑风格
 *
 */
public class RadioBox implements EditStyle, Externalizable {

	private static final long serialVersionUID = 83887366L;

	private List codes; //编码
	private List dispValues = null; //显示值
	
	/**
	 * Stays 0 until setDataType or readExternal sets it.
	 */
	private byte dataType = 0;
	private static byte styleType = 1; //序列化时首先写出的字节
	
	public List getCodes() {
		return codes;
	}

	public byte getDataType() {
		return dataType;
	}

	public List getDispValues() {
		return dispValues;
	}	

	public byte getEditStyleType() {
		return 5;
	}

	// Externalizable接口的方法
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		// Reads in the order writeExternal writes; the leading style byte is discarded and the
		// lists are cast from whatever objects were stored.
		in.readByte();
		codes = (List) in.readObject();
		dispValues = (List) in.readObject();
		dataType = in.readByte();
	}
	
	/**
	 * 设置编码
	 * @param codes
	 */
	public void setCodes(List codes) {
		this.codes = codes;
	}

	/**
	 * 设置数据类型
	 * @param dataType
	 */
	public void setDataType(byte dataType) {
		this.dataType = dataType;
	}
	
	/**
	 * 设置显示值
	 * @param dispValues
	 */
	public void setDispValues(List dispValues) {
		this.dispValues = dispValues;
	}

	// Externalizable接口的方法
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeByte(styleType);
		out.writeObject(codes);
		out.writeObject(dispValues);
		out.writeByte(dataType);
	}
}
