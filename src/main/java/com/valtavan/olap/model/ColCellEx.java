/*
 * Extends the column header cell with a column name and a boolean view of visibility. It has two
 * serialization pairs, and each appends the name after the base data. read/write use a
 * length-prefixed byte record from the base class; readExternal/writeExternal go through the base
 * Externalizable form.
 */
package com.valtavan.olap.model;

import com.valtavan.cellset.IColCell;
import com.valtavan.cellset.datamodel.ColCell;
import com.valtavan.util.CellSetUtil;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

/**
 * ColCell的扩展类，增加了列名和可见性属性，与RowCellEx对应。
 */
public class ColCellEx extends ColCell {
	String colName;

	private static final long serialVersionUID = 1L;

	public ColCellEx() {
		super();
	}

	/**
	 * 复制列号、层次和宽度，列名为null
	 */
	public ColCellEx(IColCell cc) {
		// Copies only column number, level and width from the source; the name and any other
		// header state are not taken over.
		setCol(cc.getCol());
		setLevel(cc.getLevel());
		setWidth(cc.getWidth());
	}

	/**
	 * 列名形如aa_bb，类别名取第一个下划线之后的部分，没有下划线时为列名本身
	 */
	public String getCategoryName() {
		// For "sales_east" this returns "east"; only the first underscore splits, so "a_b_c" gives
		// "b_c".
		int begin = colName.indexOf("_");
		if (begin == -1)
			return colName;
		return colName.substring(begin + 1);
	}

	public String getColName() {
		return colName;
	}

	public void setColName(String colName) {
		this.colName = colName;
	}

	public boolean isVisible() {
		// Any visibility setting other than VISIBLE_NEVER counts as visible.
		return getVisible() != VISIBLE_NEVER;
	}

	public void setVisible(boolean visible) {
		setVisible(visible ? VISIBLE_ALWAYS : VISIBLE_NEVER);
	}

	public void read(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.readByte(); // 版本
		byte[] bs = new byte[in.readInt()];
		CellSetUtil.readBytes(in, bs);
		super.fillRecord(bs);
		colName = (String) in.readObject();
	}

	public void write(ObjectOutputStream out) throws IOException {
		out.writeByte(1); // 版本
		byte[] bs = super.serialize();
		out.writeInt(bs.length);
		out.write(bs);
		out.writeObject(colName);
	}

	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		super.readExternal(in);
		in.readByte(); // 版本
		colName = (String) in.readObject();
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		super.writeExternal(out);
		out.writeByte(1); // 版本
		out.writeObject(colName);
	}
}
