/*
 * Holds the settings of one column header cell in a calc table definition: its position, level,
 * width, type, visibility, paging flags and notes. deepClone and both persistence paths read and
 * write the same fields that the getters and setters expose. writeExternal writes a version byte
 * and then the byte array built by serialize. readExternal reads past that byte and hands the
 * array to fillRecord, which reads the fields back in the order serialize wrote them.
 */
package com.valtavan.cellset.datacalc;

import com.valtavan.cellset.IColCell;
import com.valtavan.common.ByteArrayInputRecord;
import com.valtavan.common.ByteArrayOutputRecord;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * 计算表定义（DataCalc）的列首格
 */
public class ColCell implements IColCell {
	private static final long serialVersionUID = 67174408L;
	/**
	 * writeExternal writes this as the first byte; readExternal reads it back but does nothing
	 * with its value.
	 */
	private static final byte VERSION = 1;

	private int col;
	private int level;
	/**
	 * Either constructor gives a cell 70 wide, visible and of normal type, with both paging flags
	 * false and notes null; fillRecord replaces all of these.
	 */
	private float width = 70;
	private byte type = CalcColCell.TYPE_NORMAL;
	private boolean visible = true;
	private boolean breakPage;
	private boolean repeatPerPage;
	private String notes;

	public ColCell() {
	}

	public ColCell(int col) {
		this.col = col;
	}

	/**
	 * Copies all eight fields into a new cell; notes points to the same String, which cannot
	 * change.
	 */
	public Object deepClone() {
		ColCell cc = new ColCell(col);
		cc.level = level;
		cc.width = width;
		cc.type = type;
		cc.visible = visible;
		cc.breakPage = breakPage;
		cc.repeatPerPage = repeatPerPage;
		cc.notes = notes;
		return cc;
	}

	public int getCol() {
		return col;
	}

	public void setCol(int col) {
		this.col = col;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public float getWidth() {
		return width;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	/**
	 * 返回列的类型：CalcColCell.TYPE_NORMAL普通列，TYPE_TABLEHEADER表头，TYPE_TABLETAIL表尾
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
	 * The record is laid out as int col, int level, float width, byte type, then visible,
	 * breakPage and repeatPerPage as booleans, then notes; fillRecord relies on this exact order.
	 */
	public byte[] serialize() throws IOException {
		ByteArrayOutputRecord out = new ByteArrayOutputRecord();
		out.writeInt(col);
		out.writeInt(level);
		out.writeFloat(width);
		out.writeByte(type);
		out.writeBoolean(visible);
		out.writeBoolean(breakPage);
		out.writeBoolean(repeatPerPage);
		out.writeString(notes);
		return out.toByteArray();
	}

	public void fillRecord(byte[] buf) throws IOException, ClassNotFoundException {
		ByteArrayInputRecord in = new ByteArrayInputRecord(buf);
		col = in.readInt();
		level = in.readInt();
		width = in.readFloat();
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
		// The byte is read only to step past it, so the readObject call that follows gets the
		// serialized array.
		in.readByte(); // 版本
		fillRecord((byte[])in.readObject());
	}
}
