/*
 * Maps a dimension by reading member positions directly from one source column, keeping that
 * column's name and serializing it behind a version byte.
 */
package com.valtavan.olap.mtxg;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * 序号映射：源表字段的值就是维成员的序号
 */
public class MtxMapIndex implements Externalizable {
	private String srcColName; // 源表中存放序号的字段
	private static final long serialVersionUID = 1L;

	public MtxMapIndex() {
	}

	public String getSrcColName() {
		return srcColName;
	}

	public void setSrcColName(String srcColName) {
		// The name is stored as given, with no check that the column exists.
		this.srcColName = srcColName;
	}

	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		in.readByte(); // version
		// The name is written as an object, so null survives a round trip.
		srcColName = (String) in.readObject();
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeByte(1); // version
		out.writeObject(srcColName);
	}
}
