/*
 * Holds the settings of one data-list row: its number, level, height, type, visibility, page-break
 * and repeat flags, notes and group fields. The state is written in two formats. serialize and
 * fillRecord use the byte-array record, and writeExternal and readExternal add a leading version
 * byte. Each pair must read fields in exactly the order they were written. deepClone copies every
 * field into a new row.
 */
package com.valtavan.cellset.datalist;

import com.valtavan.cellset.IRowCell;
import com.valtavan.common.ByteArrayInputRecord;
import com.valtavan.common.ByteArrayOutputRecord;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class RowCell implements IRowCell {
	/**
	 * Fixed serial identifier; changing it stops earlier serialized rows from loading.
	 */
	private static final long serialVersionUID = 67174400L;
	/**
	 * Written first by writeExternal; readExternal reads it but does not check it.
	 */
	private static final byte VERSION = 1; // 版本号

	public static final byte TYPE_NORMAL = 0;
	public static final byte TYPE_PAGEHEADER = 1;
	public static final byte TYPE_PAGEFOOTER = 2;

	private int row;
	private int level;
	/**
	 * New rows start 22 units high, in whatever unit the list uses.
	 */
	private float height = 22.0F;
	private byte type = TYPE_NORMAL; // 默认为正常区行
	private boolean visible = true;
	private boolean breakPage; // 逻辑断页
	private boolean repeatPerPage; // 逻辑块首每页重复
	private String notes;
	private String groupFields;

	public RowCell() {
	}

	public RowCell(int row) {
		this.row = row;
	}

	/**
	 * Field-by-field copy; notes and groupFields are Strings, which are immutable, so sharing them
	 * is harmless.
	 */
	public Object deepClone() {
		RowCell rc = new RowCell(row);
		rc.level = level;
		rc.height = height;
		rc.type = type;
		rc.visible = visible;
		rc.breakPage = breakPage;
		rc.repeatPerPage = repeatPerPage;
		rc.notes = notes;
		rc.groupFields = groupFields;
		return rc;
	}

	/**
	 * Reads fields in the order serialize writes them; this record has no version byte.
	 */
	public void fillRecord(byte[] buf) throws IOException, ClassNotFoundException {
		ByteArrayInputRecord in = new ByteArrayInputRecord(buf);
		this.row = in.readInt();
		this.level = in.readInt();
		this.height = in.readFloat();
		this.type = in.readByte();
		this.visible = in.readBoolean();
		this.breakPage = in.readBoolean();
		this.repeatPerPage = in.readBoolean();
		this.notes = in.readString();
		this.groupFields = in.readString();
	}

	public String getGroupFields() {
		return groupFields;
	}

	public float getHeight() {
		return height;
	}

	public int getLevel() {
		return level;
	}

	public String getNotes() {
		return notes;
	}

	public int getRow() {
		return row;
	}

	public byte getType() {
		return type;
	}

	public boolean isBreakPage() {
		return breakPage;
	}

	public boolean isRepeatPerPage() {
		return repeatPerPage;
	}

	public boolean isVisible() {
		return visible;
	}

	/**
	 * The version byte is skipped, and the rest must match the order in writeExternal.
	 */
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		in.readByte(); // 版本号

		this.row = in.readInt();
		this.level = in.readInt();
		this.height = in.readFloat();
		this.type = in.readByte();
		this.visible = in.readBoolean();
		this.breakPage = in.readBoolean();
		this.repeatPerPage = in.readBoolean();
		this.notes = (String) in.readObject();
		this.groupFields = (String) in.readObject();
	}

	/**
	 * Field order here is the format fillRecord expects; adding a field means changing both
	 * methods.
	 */
	public byte[] serialize() throws IOException {
		ByteArrayOutputRecord out = new ByteArrayOutputRecord();
		out.writeInt(row);
		out.writeInt(level);
		out.writeFloat(height);
		out.writeByte(type);
		out.writeBoolean(visible);
		out.writeBoolean(breakPage);
		out.writeBoolean(repeatPerPage);
		out.writeString(notes);
		out.writeString(groupFields);
		return out.toByteArray();
	}

	public void setBreakPage(boolean breakPage) {
		this.breakPage = breakPage;
	}

	/**
	 * Trims the value, and a blank or null value is stored as null, so callers only need a null
	 * check.
	 */
	public void setGroupFields(String groupFields) {
		if (groupFields == null) {
			this.groupFields = null;
		} else {
			String s = groupFields.trim();
			this.groupFields = s.length() == 0 ? null : s;
		}
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public void setRepeatPerPage(boolean repeatPerPage) {
		this.repeatPerPage = repeatPerPage;
	}

	public void setRow(int row) {
		this.row = row;
	}

	public void setType(byte rowType) {
		this.type = rowType;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/**
	 * The version goes out first, then the fields in the order readExternal reads them.
	 */
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeByte(VERSION); // 版本号
		out.writeInt(row);
		out.writeInt(level);
		out.writeFloat(height);
		out.writeByte(type);
		out.writeBoolean(visible);
		out.writeBoolean(breakPage);
		out.writeBoolean(repeatPerPage);
		out.writeObject(notes);
		out.writeObject(groupFields);
	}
}
