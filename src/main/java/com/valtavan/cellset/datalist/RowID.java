/*
 * Identifies one result row by the template row it came from and a record index. It is serialized
 * as a version byte and then the two ints. It supports copying and comparing field by field.
 */
package com.valtavan.cellset.datalist;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

// 结果集中每行的记录标识
public class RowID implements Externalizable {
	private static final long serialVersionUID = 67174912L;
	private static final byte VERSION = 1; // 版本号

	private int sourceRow; // 模板中行号
	private int recordIndex; // 索引值

	public RowID() {
	}

	public RowID(int sourceRow, int recordIndex) {
		this.sourceRow = sourceRow;
		this.recordIndex = recordIndex;
	}

	public RowID(RowID rid) {
		this.sourceRow = rid.sourceRow;
		this.recordIndex = rid.recordIndex;
	}

	public int getRecordIndex() {
		return recordIndex;
	}

	public int getSourceRow() {
		return sourceRow;
	}

	/**
	 * True only when both sourceRow and recordIndex match; a null argument throws
	 * NullPointerException.
	 */
	public boolean isEquals(RowID rid) {
		if (this.sourceRow == rid.sourceRow && this.recordIndex == rid.recordIndex) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * True only for source row 1 with record index 1.
	 */
	public boolean isFirstRow() {
		if (this.recordIndex == 1 && this.sourceRow == 1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The version byte is read and ignored before the two ints.
	 */
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		in.readByte(); // 版本号

		this.sourceRow = in.readInt();
		this.recordIndex = in.readInt();
	}

	public void setRecordIndex(int recordIndex) {
		this.recordIndex = recordIndex;
	}

	public void setSourceRow(int sourceRow) {
		this.sourceRow = sourceRow;
	}

	/**
	 * Writes the version byte, then sourceRow and recordIndex in the order readExternal reads
	 * them.
	 */
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeByte(VERSION); // 版本号
		out.writeInt(sourceRow);
		out.writeInt(recordIndex);
	}
}
