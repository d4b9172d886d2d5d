/*
 * Holds how one field takes part in a database table update: its name, whether it belongs to the
 * primary key, an optional database function, and parallel arrays of parameter expressions and
 * parameter types. The class only carries these values. It is externalized as a version byte
 * followed by the fields, and readExternal reads them back in the same order.
 */
package com.valtavan.cellset.datalist;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * 更新数据库表时一个字段的设置：字段名、是否主键、数据库函数，以及给参数取值的表达式和参数类型。
 * 参数表达式为空时按字段名从记录取值；参数类型102表示由数据库自动生成的值。
 */
public class FieldUpdateProperty implements Externalizable {
	private static final long serialVersionUID = 1L;
	private static final byte VERSION = 1; // 版本号

	private String fieldName; // 字段名
	private boolean primary; // 是否主键
	private String dbFunction; // 数据库函数，替代SQL中的问号
	private String[] paramExps; // 参数表达式
	private byte[] paramTypes; // 参数类型，与参数表达式一一对应

	public FieldUpdateProperty() {
	}

	/**
	 * The arrays are stored by reference, so later changes the caller makes to them show through
	 * the getters.
	 */
	public FieldUpdateProperty(String fieldName, boolean primary, String dbFunction,
							   String[] paramExps, byte[] paramTypes) {
		this.fieldName = fieldName;
		this.primary = primary;
		this.dbFunction = dbFunction;
		this.paramExps = paramExps;
		this.paramTypes = paramTypes;
	}

	public String getDBFunction() {
		return dbFunction;
	}

	public String getFieldName() {
		return fieldName;
	}

	/**
	 * Returns the stored array itself, not a copy.
	 */
	public String[] getParamExps() {
		return paramExps;
	}

	public byte[] getParamTypes() {
		return paramTypes;
	}

	public boolean isPrimary() {
		return primary;
	}

	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		// The version byte is discarded, and every stream is read with this layout.
		in.readByte(); // 版本号
		fieldName = (String) in.readObject();
		primary = in.readBoolean();
		dbFunction = (String) in.readObject();
		// The arrays go through readObject, so null arrays round-trip. Nothing here checks that
		// paramExps and paramTypes have equal lengths.
		paramExps = (String[]) in.readObject();
		paramTypes = (byte[]) in.readObject();
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeByte(VERSION); // 版本号
		out.writeObject(fieldName);
		out.writeBoolean(primary);
		out.writeObject(dbFunction);
		out.writeObject(paramExps);
		out.writeObject(paramTypes);
	}
}
