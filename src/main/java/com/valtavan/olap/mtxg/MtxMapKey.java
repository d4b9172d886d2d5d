/*
 * Maps a dimension by matching source columns against the dimension table's primary key, keeping
 * the column names and serializing them behind a version byte.
 */
package com.valtavan.olap.mtxg;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * 主键映射：源表的这些字段对应维表的主键，按主键在维表中查找成员序号
 */
public class MtxMapKey implements Externalizable {
	private String[] srcColNames; // 与维表主键依次对应的源表字段
	private static final long serialVersionUID = 1L;

	public MtxMapKey() {
	}

	public String[] getSrcColNames() {
		return srcColNames;
	}

	public void setSrcColNames(String[] srcColNames) {
		// The array is stored as given, not copied, so later changes by the caller show here.
		this.srcColNames = srcColNames;
	}

	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		in.readByte(); // version
		// Read back as one String array object, matching the single writeObject in writeExternal.
		srcColNames = (String[]) in.readObject();
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeByte(1); // version
		out.writeObject(srcColNames);
	}
}
