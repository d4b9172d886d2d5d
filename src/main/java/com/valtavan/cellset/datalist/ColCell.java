/*
 * Holds the settings of one column header cell: column index, level, width (70 by default),
 * visibility (true by default) and notes. The same five fields travel through two encodings: a
 * compact byte record built by serialize and read back by fillRecord, and Java externalization
 * through writeExternal and readExternal. In each pair the reader must consume fields in the
 * writer's order, or every later field is read from the wrong bytes.
 */
package com.valtavan.cellset.datalist;

import com.valtavan.cellset.IColCell;
import com.valtavan.common.ByteArrayInputRecord;
import com.valtavan.common.ByteArrayOutputRecord;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * 数据列表的列首格：列宽、是否可见和备注。
 * serialize/fillRecord与writeExternal/readExternal的字段顺序相同，后者前面多一个版本字节。
 */
public class ColCell implements IColCell {
	private static final long serialVersionUID = 67174401L;
	private static final byte VERSION = 1; // 版本号

	private int col;
	private int level;
	/**
	 * Both constructors keep this default; fillRecord and readExternal overwrite it with the
	 * stored width.
	 */
	private float width = 70;
	private boolean visible = true;
	private String notes;

	public ColCell() {
	}

	public ColCell(int col) {
		this.col = col;
	}

	/**
	 * Every field is a primitive or an immutable String, so copying them one by one gives a copy
	 * whose edits never reach this cell.
	 */
	public Object deepClone() {
		ColCell cc = new ColCell(col);
		cc.level = level;
		cc.width = width;
		cc.visible = visible;
		cc.notes = notes;
		return cc;
	}

	/**
	 * buf must be bytes from serialize, since there is no version marker to check. If a read
	 * throws partway, the fields assigned before it keep their new values.
	 */
	public void fillRecord(byte[] buf) throws IOException, ClassNotFoundException {
		ByteArrayInputRecord in = new ByteArrayInputRecord(buf);
		this.col = in.readInt();
		this.level = in.readInt();
		this.width = in.readFloat();
		this.visible = in.readBoolean();
		this.notes = in.readString();
	}

	public int getCol() {
		return col;
	}

	public int getLevel() {
		return level;
	}

	public String getNotes() {
		return notes;
	}

	public float getWidth() {
		return width;
	}

	public boolean isVisible() {
		return visible;
	}

	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		// The value is not checked, so any stream is parsed with the current field layout.
		in.readByte(); // 版本号

		this.col = in.readInt();
		this.level = in.readInt();
		this.width = in.readFloat();
		this.visible = in.readBoolean();
		// Read as an object so that a null note written by writeExternal comes back as null.
		this.notes = (String) in.readObject();
	}

	public byte[] serialize() throws IOException {
		ByteArrayOutputRecord out = new ByteArrayOutputRecord();
		out.writeInt(col);
		out.writeInt(level);
		out.writeFloat(width);
		out.writeBoolean(visible);
		out.writeString(notes);
		return out.toByteArray();
	}

	public void setCol(int col) {
		this.col = col;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeByte(VERSION); // 版本号
		out.writeInt(col);
		out.writeInt(level);
		out.writeFloat(width);
		out.writeBoolean(visible);
		out.writeObject(notes);
	}
}
