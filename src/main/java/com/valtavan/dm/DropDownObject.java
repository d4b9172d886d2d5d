/*
 * Describes a drop-down edit style that refers to an edit reference by name, reports style type 7
 * from the EditStyle list, and serializes as a version byte followed by the name.
 */
package com.valtavan.dm;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * 下拉对象编辑风格，下拉的内容来自名为editRefName的编辑引用（通常是ListRef）
 */
public class DropDownObject implements EditStyle, Externalizable {
	private static final long serialVersionUID = 83887368L;

	private String editRefName; // 编辑引用名
	private static byte version = 1;

	public DropDownObject() {
	}

	/**
	 * 取编辑引用名
	 * @return String
	 */
	public String getEditRefName() {
		return editRefName;
	}

	/**
	 * 获得编辑风格类型
	 * @return 下拉对象编辑风格类型
	 * @see com.valtavan.dm.EditStyle
	 */
	public byte getEditStyleType() {
		return 7;
	}

	/**
	 * 设置编辑引用名
	 * @param editRefName String
	 */
	public void setEditRefName(String editRefName) {
		this.editRefName = editRefName;
	}

	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		// The version byte is consumed without a check, so readExternal and writeExternal must
		// keep the same field order.
		in.readByte(); // version
		editRefName = (String) in.readObject();
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeByte(version);
		out.writeObject(editRefName);
	}
}
