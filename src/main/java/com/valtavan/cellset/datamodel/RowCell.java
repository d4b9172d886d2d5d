/*
 * Holds one row header of a cell set: its number, grouping level, height (20 by default),
 * visibility and whether a page break follows it. There are two ways to persist it, and both write
 * the same five fields in the same order. serialize and fillRecord go through a byte record.
 * writeExternal and readExternal go through object streams and put a version byte first.
 */
package com.valtavan.cellset.datamodel;

import com.valtavan.cellset.IRowCell;
import com.valtavan.common.ByteArrayInputRecord;
import com.valtavan.common.ByteArrayOutputRecord;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * 格子集的行首格：行号、层次、高度、显隐和分页
 */
public class RowCell implements IRowCell {
	private static final long serialVersionUID = 33619985L;
	private static final byte VERSION = 1;

	// 显隐
	public static final byte VISIBLE_ALWAYS = 0; // 显示
	/**
	 * The visible field is meant to hold one of these two values, but setVisible accepts any byte
	 * without checking it.
	 */
	public static final byte VISIBLE_NEVER = 1; // 隐藏

	private int row;
	private int level; // 层次，分组时下级行的层次更大
	private float height = 20;
	private byte visible = VISIBLE_ALWAYS;
	private boolean breakPage; // 打印时此行后分页

	public RowCell() {
	}

	public RowCell(int row) {
		this.row = row;
	}

	/**
	 * Every field is copied into a new header, so later changes to the clone leave this header
	 * unchanged.
	 */
	public Object deepClone() {
		RowCell rc = new RowCell(row);
		rc.level = level;
		rc.height = height;
		rc.visible = visible;
		rc.breakPage = breakPage;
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

	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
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
		out.writeInt(row);
		out.writeInt(level);
		out.writeFloat(height);
		out.writeByte(visible);
		out.writeBoolean(breakPage);
		return out.toByteArray();
	}

	public void fillRecord(byte[] buf) throws IOException, ClassNotFoundException {
		ByteArrayInputRecord in = new ByteArrayInputRecord(buf);
		row = in.readInt();
		level = in.readInt();
		height = in.readFloat();
		visible = in.readByte();
		breakPage = in.readBoolean();
	}

	/**
	 * readExternal reads the leading version byte and discards it, so the layout after it must
	 * stay as it is for old streams to load.
	 */
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeByte(VERSION);
		out.writeInt(row);
		out.writeInt(level);
		out.writeFloat(height);
		out.writeByte(visible);
		out.writeBoolean(breakPage);
	}

	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		in.readByte(); // 版本
		row = in.readInt();
		level = in.readInt();
		height = in.readFloat();
		visible = in.readByte();
		breakPage = in.readBoolean();
	}
}
