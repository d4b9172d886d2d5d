/*
 * Holds a byte type and a format string and converts them to and from bytes in two layouts: a
 * compact record through serialize and fillRecord, and an Externalizable stream with a leading
 * marker byte. The layouts differ, so bytes written by one method must be read back by its
 * partner.
 */
package com.valtavan.cellset.datamodel;

import com.valtavan.common.ByteArrayInputRecord;
import com.valtavan.common.ByteArrayOutputRecord;
import com.valtavan.common.IRecord;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class TypeFormat implements Externalizable, IRecord
{
	private static final long serialVersionUID = 33751044L;

	// 格式化类型
	private byte type;

	// 格式描述串
	private String format;

	public TypeFormat()
	{
	}

	public TypeFormat(byte type, String format)
	{
		this.type = type;
		this.format = format;
	}

	/**
	 * 变成对象
	 * @param buf 串
	 */
	public void fillRecord(byte[] buf) throws IOException, ClassNotFoundException {
		ByteArrayInputRecord in = new ByteArrayInputRecord(buf);
		// Reads type before format, matching the order serialize writes them.
		type = in.readByte();
		format = in.readString();
	}
	
	/**
	 * 获取格式描述串
	 * @return 格式描述串
	 */
	public String getFormat()
	{
		return format;
	}

	/**
	 * 获取格式化类型
	 * @return 格式化类型
	 */
	public byte getType() {
		return type;
	}

	/**
	 * 反串行化
	 * @param in ObjectInput
	 */
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		// The leading byte is read and dropped; it pairs with the 1 written first by
		// writeExternal, so type and format stay aligned.
		in.readByte();
		type = in.readByte();
		format = (String)in.readObject();
	}

	/**
	 * 实例串行化
	 * @return byte[]
	 */
	public byte[] serialize() throws IOException {
		ByteArrayOutputRecord result = new ByteArrayOutputRecord();
		result.writeByte(type);
		result.writeString(format);
		return result.toByteArray();
	}

	/**
	 * 设置格式化串
	 * @param format 格式化串
	 */
	public void setFormat(String format)
	{
		this.format = format;
	}

	/**
	 * 设置格式化类型
	 * @param type 格式化类型
	 */
	public void setType(byte type)
	{
		this.type = type;
	}

	/**
	 *  TypeFormat串行化写入流
	 * @param out ObjectOutput
	 */
	public void writeExternal(ObjectOutput out) throws IOException {
		// Marker byte that readExternal consumes and ignores.
		out.writeByte(1);
		out.writeByte(type);
		out.writeObject(format);
	}
}
