package com.valtavan.dm;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * 日历
 *
 */
public class Calendar implements EditStyle, Externalizable {
	private static final long serialVersionUID = 83887362L;

	/** 年月日时分 */
	public static final byte TYPE_DATETIME = 1;

	/** 年月日 */
	public static final byte TYPE_DATE = 2;

	/** 时分 */
	public static final byte TYPE_TIME = 3;

	/** 年月 */
	public static final byte TYPE_MONTH = 4;

	/**
	 * One of TYPE_DATETIME through TYPE_MONTH (1 to 4); setType does not check the range.
	 */
	private byte type = TYPE_DATETIME; // 枚举类型
	private byte dataType = 0; // 所跟数据类型
	/**
	 * Within this class, format is only read and written by serialization.
	 */
	private String format = null; // 日期格式
	private static byte version = 1;

	/**
	 * 构造函数
	 * 
	 */
	public Calendar() {
	}

	/**
	 * 获得数据类型
	 * @return
	 * @see com.valtavan.dm.EditStyle
	 */
	public byte getDataType() {
		return dataType;
	}

	/**
	 * 获得编辑样式类型
	 * @return 日历编辑样式类型
	 * @see com.valtavan.dm.EditStyle
	 */
	public byte getEditStyleType() {
		// Fixed code for the calendar edit style; CheckBox returns 3.
		return 4;
	}

	/**
	 * 获取类型
	 *
	 */
	public byte getType() {
		return type;
	}

	/**
	 * 反序列化对象
	 * @param in ObjectInput
	 * @throws IOException, ClassNotFoundException
	 */
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		// The version byte is skipped. Fields follow writeExternal's order: type, dataType, then
		// format.
		in.readByte(); // version
		type = in.readByte();
		dataType = in.readByte();
		format = (String) in.readObject();
	}

	/**
	 * 设置数据类型
	 */
	public void setDataType(byte dataType) {
		this.dataType = dataType;
	}

	/**
	 * 设置类型
	 * @param type DateTime 年月日时分 1，Date 年月日 2，Time 时分 3，Month 年月 4
	 */
	public void setType(byte type) {
		this.type = type;
	}

	/**
	 * 序列化对象
	 * @param out ObjectOutput
	 * @throws IOException
	 */
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeByte(version);
		out.writeByte(type);
		out.writeByte(dataType);
		out.writeObject(format);
	}
}
