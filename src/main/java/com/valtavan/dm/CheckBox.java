/*
 * Holds the settings of a check-box edit style: the values that stand for checked and unchecked, a
 * caption, which side of the box the caption sits on, and the data type of the bound value.
 * Instances are set up through setters. They round-trip through writeExternal and readExternal,
 * which write and read the fields in one fixed order after a version byte.
 */
package com.valtavan.dm;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * 复选框
 *
 */
public class CheckBox implements EditStyle, Externalizable {
	private static final long serialVersionUID = 83887365L;
	
	/** 文本标签放在复选框的左侧 */
	public static final byte TEXT_LEFT = 1;
	/** 文本标签放在复选框的右侧 */
	public static final byte TEXT_RIGHT = 2;
	
	private String onValue;
	private String offValue;
	/**
	 * Defaults to TEXT_RIGHT until setTextLocation is called.
	 */
	private byte textLocation = TEXT_RIGHT;
	private String caption;
	private byte dataType = 0;  // 所跟数据类型
	/**
	 * Shared by all instances and written at the start of every serialized form.
	 */
	private static byte version = 1;

	/**
	 * 构造函数
	 */
	public CheckBox() {
	}

	/**
	 * 返回caption
	 *
	 */
	public String getCaption() {
		return caption;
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
	 * 获得编辑类型
	 * @return 复选框编辑样式类型
	 * @see com.valtavan.dm.EditStyle
	 */
	public byte getEditStyleType() {
		// A fixed code that marks this edit style as a check box, whatever its settings.
		return 3;
	}

	/**
	 * 获得off值
	 *
	 */
	public String getOffValue() {
		return offValue;
	}

	/**
	 * 获得on值
	 *
	 */
	public String getOnValue() {
		return onValue;
	}

	/**
	 * 获得text位置
	 *
	 */
	public byte getTextLocation() {
		return textLocation;
	}

	/**
	 * 反序列化对象
	 * @param in ObjectInput
	 * @throws IOException, ClassNotFoundException
	 */
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		// The version byte is read but not checked. The reads below must follow the order used by
		// writeExternal, or each field receives another field's value.
		in.readByte(); // version
		onValue = (String) in.readObject();
		offValue = (String) in.readObject();
		textLocation = in.readByte();
		caption = (String) in.readObject();
		dataType = in.readByte();
	}

	/**
	 * 设置caption
	 *
	 */
	public void setCaption(String caption) {
		this.caption = caption;
	}

	/**
	 * 设置数据类型
	 * 
	 */
	public void setDataType(byte dataType) {
		this.dataType = dataType;
	}
	
	/**
	 * 设置off值
	 *
	 */
	public void setOffValue(String offValue) {
		this.offValue = offValue;
	}

	/**
	 * 设置on值
	 *
	 */
	public void setOnValue(String onValue) {
		this.onValue = onValue;
	}

	/**
	 * 设置text位置
	 * @param textLocation byte 复选框上的文字,放在复选框的左侧 TEXT_LEFT,或者放在复选框的右侧 TEXT_RIGHT
	 */
	public void setTextLocation(byte textLocation) {
		this.textLocation = textLocation;
	}

	/**
	 * 序列化对象
	 * @param out ObjectOutput
	 * @throws IOException
	 */
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeByte(version);
		out.writeObject(onValue);
		out.writeObject(offValue);
		out.writeByte(textLocation);
		out.writeObject(caption);
		out.writeByte(dataType);
	}
}
