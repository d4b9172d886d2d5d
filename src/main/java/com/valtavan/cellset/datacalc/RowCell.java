/*
 * Holds the settings of one row header cell in a calc table definition: its position, level,
 * group-master flag, height, type, visibility, paging flags and notes. deepClone and the
 * persistence methods read and write the same fields that the getters and setters expose.
 * writeExternal writes a version byte and then the byte array built by serialize. readExternal
 * reads past that byte and passes the array to fillRecord, which must read the fields in the order
 * serialize wrote them. Unlike the column cell's record, this one carries isMaster between level
 * and height.
 */
package com.valtavan.cellset.datacalc;

import com.valtavan.cellset.IRowCell;
import com.valtavan.common.ByteArrayInputRecord;
import com.valtavan.common.ByteArrayOutputRecord;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * 计算表定义（DataCalc）的行首格。
 * <br>层次相同的相邻行组成分组：主行（组头）开始一个分组，其后同层的非主行及更深层的行属于它。
 */
public class RowCell implements IRowCell {
	private static final long serialVersionUID = 67174407L;
	private static final byte VERSION = 1;

	private int row;
	private int level;
	private boolean isMaster = true; // 是否是分组的主行，新行各自成为一个分组
	/**
	 * Either constructor gives a row 20 high, visible and of normal type, with both paging flags
	 * false and notes null; fillRecord overwrites these defaults.
	 */
	private float height = 20;
	private byte type = CalcRowCell.TYPE_NORMAL;
	private boolean visible = true;
	private boolean breakPage;
	private boolean repeatPerPage;
	private String notes;

	public RowCell() {
	}

	public RowCell(int row) {
		this.row = row;
	}

	/**
	 * Copies all nine fields, including the master flag, into a new row; notes points to the same
	 * String, which cannot change.
	 */
	public Object deepClone() {
		RowCell rc = new RowCell(row);
		rc.level = level;
		rc.isMaster = isMaster;
		rc.height = height;
		rc.type = type;
		rc.visible = visible;
		rc.breakPage = breakPage;
		rc.repeatPerPage = repeatPerPage;
		rc.notes = notes;
		return rc;
	}

	public int getRow() {
		return row;
	}

	public void setRow(int row) {
		this.row = row;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	/**
	 * 是否是分组的主行（组头）
	 * @return boolean
	 */
	public boolean isMasterRow() {
		return isMaster;
	}

	public void setMasterRow(boolean b) {
		isMaster = b;
	}

	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	/**
	 * 返回行的类型：CalcRowCell.TYPE_NORMAL普通行，TYPE_PAGEHEADER页眉，TYPE_PAGEFOOTER页脚
	 * @return byte
	 */
	public byte getType() {
		return type;
	}

	public void setType(byte type) {
		this.type = type;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isBreakPage() {
		return breakPage;
	}

	public void setBreakPage(boolean breakPage) {
		this.breakPage = breakPage;
	}

	public boolean isRepeatPerPage() {
		return repeatPerPage;
	}

	public void setRepeatPerPage(boolean repeatPerPage) {
		this.repeatPerPage = repeatPerPage;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	/**
	 * The record is laid out as int row, int level, boolean isMaster, float height, byte type,
	 * then three booleans (visible, breakPage, repeatPerPage), then notes. Adding or moving a
	 * field here needs the same change in fillRecord.
	 */
	public byte[] serialize() throws IOException {
		ByteArrayOutputRecord out = new ByteArrayOutputRecord();
		out.writeInt(row);
		out.writeInt(level);
		out.writeBoolean(isMaster);
		out.writeFloat(height);
		out.writeByte(type);
		out.writeBoolean(visible);
		out.writeBoolean(breakPage);
		out.writeBoolean(repeatPerPage);
		out.writeString(notes);
		return out.toByteArray();
	}

	/**
	 * Replaces every field from buf in the order serialize used. A buffer written by the column
	 * cell would not line up, because the third value read here is a boolean where that record has
	 * a float.
	 */
	public void fillRecord(byte[] buf) throws IOException, ClassNotFoundException {
		ByteArrayInputRecord in = new ByteArrayInputRecord(buf);
		row = in.readInt();
		level = in.readInt();
		isMaster = in.readBoolean();
		height = in.readFloat();
		type = in.readByte();
		visible = in.readBoolean();
		breakPage = in.readBoolean();
		repeatPerPage = in.readBoolean();
		notes = in.readString();
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeByte(VERSION);
		out.writeObject(serialize());
	}

	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		// The version value is thrown away; it is read only so that readObject starts at the
		// serialized array.
		in.readByte(); // 版本
		fillRecord((byte[])in.readObject());
	}
}
