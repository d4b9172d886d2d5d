/*
 * Extends a row cell with a row name and a visibility flag, and carries both through three
 * serialization pairs: serialize/fillRecord, write/read and writeExternal/readExternal. Each
 * writer emits version byte 1, which its reader consumes and ignores. The three layouts differ, so
 * each reader must take fields in exactly its own writer's order.
 */
package com.valtavan.olap.model;

import com.valtavan.cellset.IRowCell;
import com.valtavan.cellset.datamodel.RowCell;
import com.valtavan.common.ByteArrayInputRecord;
import com.valtavan.common.ByteArrayOutputRecord;
import com.valtavan.util.CellSetUtil;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

/**
 * RowCell的扩展类，增加了行名和可见性属性。
 */
public class RowCellEx extends RowCell {
	String rowName;

	private static final long serialVersionUID = 1L;
	boolean visible = true;

	public RowCellEx(String rowName) {
		setRowName(rowName);
	}

	/**
	 * Copies only height, level and row, so rowName stays null and visible stays true.
	 */
	public RowCellEx(IRowCell rc) {
		setHeight(rc.getHeight());
		setLevel(rc.getLevel());
		setRow(rc.getRow());
	}

	public RowCellEx() {
		super();
	}

	/**
	 * The parent's bytes come first as one block and go to the parent's fillRecord; the version
	 * byte, rowName and visible follow in that order.
	 */
	public void fillRecord(byte[] buf) throws IOException,
			ClassNotFoundException {
		ByteArrayInputRecord in = new ByteArrayInputRecord(buf);

		byte[] bs = in.readBytes();
		super.fillRecord(bs);

		// 版本号
		in.readByte();
		rowName = in.readString();
		visible = in.readBoolean();
	}

	public String getCategoryName() {
		// rowName形如aa_bb,只取第一个下划线之后的部分
		int begin = rowName.indexOf("_");
		if (begin == -1)
			return rowName;
		// For "sum_sales" the underscore is at index 3 and substring(4) gives "sales"; a name
		// without an underscore, such as "total", is returned whole.
		return rowName.substring(begin+1);
	}

	/**
	 * @return Returns the rowName.
	 */
	public String getRowName() {
		return rowName;
	}

	public boolean isVisible() {
		return visible;
	}

	/**
	 * In this format the version byte comes first, then an int length that sizes the buffer for
	 * the parent's bytes. This is the reverse of fillRecord's order.
	 */
	public void read(ObjectInputStream in) throws IOException,
			ClassNotFoundException {
		// 版本号
		in.readByte();

		int len = in.readInt();
		byte[] bs = new byte[len];
		CellSetUtil.readBytes(in, bs);
		super.fillRecord(bs);

		rowName = (String) in.readObject();
		visible = in.readBoolean();
	}

	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {
		// The parent's externalized fields must be consumed before this class's version byte.
		super.readExternal(in);

		// 版本号
		in.readByte();
		rowName = (String) in.readObject();
		visible = in.readBoolean();
	}

	public byte[] serialize() throws IOException {
		ByteArrayOutputRecord out = new ByteArrayOutputRecord();
		byte[] bs = super.serialize();
		out.writeBytes(bs);

		byte oVer = 1;
		out.writeByte(oVer);

		out.writeString(this.rowName);
		out.writeBoolean(visible);

		return out.toByteArray();

	}

	public void setHeight(float h) {
		super.setHeight(h);
	}

	/**
	 * @param rowName
	 *            The rowName to set.
	 */
	public void setRowName(String rowName) {
		this.rowName = rowName;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void write(ObjectOutputStream out) throws IOException {
		byte wVer = 1;
		out.writeByte(wVer);

		byte[] bs = super.serialize();
		out.writeInt(bs.length);
		out.write(bs);

		out.writeObject(this.rowName);

		out.writeBoolean(visible);
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		super.writeExternal(out);

		byte wVer = 1;
		out.writeByte(wVer);
		out.writeObject(this.rowName);
		out.writeBoolean(visible);
	}

}
