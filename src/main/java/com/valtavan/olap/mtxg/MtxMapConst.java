/*
 * Maps every source record to one fixed dimension member, stored as a 1-based position and
 * serialized behind a version byte.
 */
package com.valtavan.olap.mtxg;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * 常数映射：源表的所有记录都落在维的同一个成员上
 */
public class MtxMapConst implements Externalizable {
	/**
	 * Holds 0 until set, which lies outside the 1-based range.
	 */
	private int position; // 成员序号，从1开始
	private static final long serialVersionUID = 1L;

	public MtxMapConst() {
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		in.readByte(); // version
		// Read as an int right after the version byte, matching writeExternal.
		position = in.readInt();
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeByte(1); // version
		out.writeInt(position);
	}
}
