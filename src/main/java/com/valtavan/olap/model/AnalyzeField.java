/*
 * A measure field with the AnalyzeType statistics computed for it, kept in an array that is
 * replaced, not grown in place, on each change. setTypes, addType and read all end by setting this
 * field as the parent of every type, which getFieldString on a type needs in order to reach the
 * field name. read and write must keep the same order: a version byte, the field, the count, then
 * each type.
 */
package com.valtavan.olap.model;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 分析字段：一个度量及对它的各种统计方式；字段名为CUSTOM时是自定义测度，下面是派生类型
 */
public class AnalyzeField {
	public static final String CUSTOM = "自定义测度";

	private String field;
	private AnalyzeType[] types = new AnalyzeType[0];

	public AnalyzeField() {
	}

	public AnalyzeField(String field) {
		this.field = field;
	}

	public String getField() {
		return field;
	}

	public boolean isCustom() {
		return CUSTOM.equals(field);
	}

	public AnalyzeType[] getTypes() {
		return types;
	}

	public void setTypes(AnalyzeType[] types) {
		this.types = types;
		for (int i = 0; i < types.length; i++) {
			types[i].setParent(this);
		}
	}

	/**
	 * 增加一种统计方式
	 */
	public void addType(AnalyzeType type) {
		AnalyzeType[] ts = new AnalyzeType[types.length + 1];
		System.arraycopy(types, 0, ts, 0, types.length);
		ts[types.length] = type;
		setTypes(ts);
	}

	/**
	 * 按名称取统计方式
	 */
	public AnalyzeType getType(String name) {
		for (int i = 0; i < types.length; i++) {
			// Matches on getName, so an original type without a name of its own is found by its
			// display name.
			if (types[i].getName().equals(name)) return types[i];
		}
		return null;
	}

	public void read(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.readByte(); // version
		field = (String) in.readObject();
		AnalyzeType[] ts = new AnalyzeType[in.readInt()];
		for (int i = 0; i < ts.length; i++) {
			ts[i] = new AnalyzeType();
			ts[i].read(in);
		}
		setTypes(ts);
	}

	public void write(ObjectOutputStream out) throws IOException {
		out.writeByte(1); // version
		out.writeObject(field);
		out.writeInt(types.length);
		for (int i = 0; i < types.length; i++) {
			types[i].write(out);
		}
	}
}
