/*
 * Holds one column header of a cell set: its number, grouping level, width (70 by default),
 * visibility and whether a page break follows it. There are two ways to persist it, and both write
 * the same five fields in the same order. serialize and fillRecord go through a byte record.
 * writeExternal and readExternal go through object streams and put a version byte first.
 */
package com.valtavan.cellset.datamodel;

import com.valtavan.cellset.IColCell;
import com.valtavan.common.ByteArrayInputRecord;
import com.valtavan.common.ByteArrayOutputRecord;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * 格子集的列首格：列号、层次、宽度、显隐和分页
 */
public class ColCell implements IColCell {
	private static final long serialVersionUID = 33619986L;
	private static final byte VERSION = 1;

	// 显隐
	public static final byte VISIBLE_ALWAYS = 0; // 显示
	/**
	 * The visible field is meant to hold one of these two values, but setVisible accepts any byte
	 * without checking it.
	 */
	public static final byte VISIBLE_NEVER = 1; // 隐藏

	private int col;
	private int level; // 层次，分组时下级列的层次更大
	private float width = 70;
	private byte visible = VISIBLE_ALWAYS;
	private boolean breakPage; // 打印时此列后分页

	public ColCell() {
	}

	public ColCell(int col) {
		this.col = col;
	}

	/**
	 * Every field is copied into a new header, so later changes to the clone leave this header
	 * unchanged.
	 */
	public Object deepClone() {
		ColCell cc = new ColCell(col);
		cc.level = level;
		cc.width = width;
		cc.visible = visible;
		cc.breakPage = breakPage;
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
	 * 返回显隐，VISIBLE_ALWAYS为显示，VISIBLE_NEVER为隐藏
	 * @return byte
	 */
	public byte getVisible() {
		return visible;
	}

	public void setVisible(byte visible) {
		this.visible = visible;
	}

	public boolean isBreakPage() {
		return breakPage;
	}

	public void setBreakPage(boolean breakPage) {
		this.breakPage = breakPage;
	}

	/**
	 * fillRecord reads the fields back in exactly this order, so adding or reordering a field here
	 * must be matched there.
	 */
	public byte[] serialize() throws IOException {
		ByteArrayOutputRecord out = new ByteArrayOutputRecord();
		out.writeInt(col);
		out.writeInt(level);
		out.writeFloat(width);
		out.writeByte(visible);
		out.writeBoolean(breakPage);
		return out.toByteArray();
	}

	public void fillRecord(byte[] buf) throws IOException, ClassNotFoundException {
		ByteArrayInputRecord in = new ByteArrayInputRecord(buf);
		col = in.readInt();
		level = in.readInt();
		width = in.readFloat();
		visible = in.readByte();
		breakPage = in.readBoolean();
	}

	/**
	 * readExternal reads the leading version byte and discards it, so the layout after it must
	 * stay as it is for old streams to load.
	 */
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeByte(VERSION);
		out.writeInt(col);
		out.writeInt(level);
		out.writeFloat(width);
		out.writeByte(visible);
		out.writeBoolean(breakPage);
	}

	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		in.readByte(); // 版本
		col = in.readInt();
		level = in.readInt();
		width = in.readFloat();
		visible = in.readByte();
		breakPage = in.readBoolean();
	}
}
