/*
 * Appends values to an in-memory byte buffer in the order they are called, for
 * ByteArrayInputRecord to read back with the matching calls. The primitive writers go straight
 * through DataOutputStream. Strings become UTF-8 bytes and, like byte arrays and string arrays,
 * are preceded by an int length. writeObject writes a one-byte type tag and then the value in a
 * per-type form. It recurses into object arrays and nests IRecord bytes or Java-serialized bytes
 * as length-prefixed blocks. toByteArray returns everything written so far.
 */
package com.valtavan.common;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;

/**
 * 字节记录的写出端，IRecord.serialize用它依次写出各成员，ByteArrayInputRecord按同样的顺序读回。
 * 整数按高位在前写出；串、串数组和字节数组先写长度，长度-1表示null。
 */
public class ByteArrayOutputRecord {
	// Type tags of writeObject; ByteArrayInputRecord.readObject switches on the same values.
	static final byte NULL = 0;
	static final byte STRING = 1;
	static final byte INTEGER = 2;
	static final byte LONG = 3;
	static final byte DOUBLE = 4;
	static final byte FLOAT = 5;
	static final byte SHORT = 6;
	static final byte BYTE = 7;
	static final byte BOOLEAN = 8;
	static final byte DECIMAL = 9;
	static final byte BIGINT = 10;
	static final byte DATE = 11; // java.sql.Date
	static final byte TIME = 12; // java.sql.Time
	static final byte DATETIME = 13; // java.sql.Timestamp
	static final byte UTIL_DATE = 14; // java.util.Date
	static final byte BYTES = 15;
	static final byte INTS = 16;
	static final byte ARRAY = 17; // object array, written with its component class
	static final byte RECORD = 18; // IRecord, written as class name and its own serialize bytes
	static final byte SERIAL = 19; // anything else Serializable, through Java serialization

	/**
	 * The 256 only sizes the first allocation; ByteArrayOutputStream grows as more is written.
	 */
	private ByteArrayOutputStream buffer = new ByteArrayOutputStream(256);
	private DataOutputStream out = new DataOutputStream(buffer);

	public ByteArrayOutputRecord() {
	}

	public void writeInt(int v) throws IOException {
		out.writeInt(v);
	}

	public void writeShort(int v) throws IOException {
		out.writeShort(v);
	}

	public void writeByte(int v) throws IOException {
		out.writeByte(v);
	}

	public void writeBoolean(boolean v) throws IOException {
		out.writeBoolean(v);
	}

	public void writeFloat(float v) throws IOException {
		out.writeFloat(v);
	}

	/**
	 * 写出串，按UTF-8编码，长度不受64K的限制
	 * @param str 串，可为null
	 */
	public void writeString(String str) throws IOException {
		// For example, "中" is written as the int 3 followed by its three UTF-8 bytes, and null is
		// written as length -1.
		writeBytes(str == null ? null : str.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * 写出串数组，成员可为null
	 * @param strs 串数组，可为null
	 */
	public void writeStrings(String[] strs) throws IOException {
		if (strs == null) {
			// -1 tells a null array apart from an empty one, which writes 0 and nothing more.
			out.writeInt(-1);
		} else {
			out.writeInt(strs.length);
			for (String str : strs) {
				writeString(str);
			}
		}
	}

	/**
	 * 写出字节数组，先写长度
	 * @param bytes 字节数组，可为null
	 */
	public void writeBytes(byte[] bytes) throws IOException {
		if (bytes == null) {
			out.writeInt(-1);
		} else {
			out.writeInt(bytes.length);
			// For example, {1, 2} is written as the six bytes 00 00 00 02 01 02.
			out.write(bytes);
		}
	}

	/**
	 * 写出记录对象的serialize结果，由ByteArrayInputRecord.readRecord读回
	 * @param r 记录对象，可为null
	 */
	public void writeRecord(IRecord r) throws IOException {
		// The record's bytes go inside a length block, so the reader can hand exactly those bytes
		// to fillRecord.
		writeBytes(r == null ? null : r.serialize());
	}

	/**
	 * 写出对象，先写类型标志。支持null、串、数值、布尔、日期时间、字节数组、整数数组和对象数组
	 * (如String[][])，其它对象需可序列化
	 * @param obj 对象
	 * @param isRecord 为true时IRecord对象写成类名加它自己serialize的结果，读时用无参构造函数
	 * 建出再fillRecord；为false时它也按Java序列化写出
	 */
	public void writeObject(Object obj, boolean isRecord) throws IOException {
		// Branches are tested in order and the first match wins, which decides the form used where
		// types overlap.
		if (obj == null) {
			out.writeByte(NULL);
		} else if (obj instanceof String) {
			out.writeByte(STRING);
			writeString((String)obj);
		} else if (obj instanceof Integer) {
			out.writeByte(INTEGER);
			out.writeInt((Integer)obj);
		} else if (obj instanceof Long) {
			out.writeByte(LONG);
			out.writeLong((Long)obj);
		} else if (obj instanceof Double) {
			out.writeByte(DOUBLE);
			out.writeDouble((Double)obj);
		} else if (obj instanceof Float) {
			out.writeByte(FLOAT);
			out.writeFloat((Float)obj);
		} else if (obj instanceof Short) {
			out.writeByte(SHORT);
			out.writeShort((Short)obj);
		} else if (obj instanceof Byte) {
			out.writeByte(BYTE);
			out.writeByte((Byte)obj);
		} else if (obj instanceof Boolean) {
			out.writeByte(BOOLEAN);
			out.writeBoolean((Boolean)obj);
		} else if (obj instanceof BigDecimal) {
			out.writeByte(DECIMAL);
			writeString(obj.toString());
		} else if (obj instanceof BigInteger) {
			out.writeByte(BIGINT);
			writeString(obj.toString());
		} else if (obj instanceof java.sql.Date) {
			// java.sql.Date, Time and Timestamp all extend java.util.Date, so each has its own
			// test. Plain java.util.Date is matched by exact class, so its other subclasses fall
			// through to the later branches.
			out.writeByte(DATE);
			out.writeLong(((java.util.Date)obj).getTime());
		} else if (obj instanceof java.sql.Time) {
			out.writeByte(TIME);
			out.writeLong(((java.util.Date)obj).getTime());
		} else if (obj instanceof Timestamp) {
			out.writeByte(DATETIME);
			out.writeLong(((Timestamp)obj).getTime());
			// The nanoseconds are written on their own because getTime carries only whole
			// milliseconds.
			out.writeInt(((Timestamp)obj).getNanos());
		} else if (obj.getClass() == java.util.Date.class) {
			out.writeByte(UTIL_DATE);
			out.writeLong(((java.util.Date)obj).getTime());
		} else if (obj instanceof byte[]) {
			out.writeByte(BYTES);
			writeBytes((byte[])obj);
		} else if (obj instanceof int[]) {
			int[] ints = (int[])obj;
			out.writeByte(INTS);
			// obj is non-null here, so unlike writeBytes there is no -1 case.
			out.writeInt(ints.length);
			for (int v : ints) {
				out.writeInt(v);
			}
		} else if (obj instanceof Object[]) {
			Object[] objs = (Object[])obj;
			out.writeByte(ARRAY);
			// The component type name lets the reader build an array of the same class. Each
			// element is written recursively and may be null or any supported type.
			writeString(obj.getClass().getComponentType().getName());
			out.writeInt(objs.length);
			for (Object o : objs) {
				writeObject(o, isRecord);
			}
		} else if (isRecord && obj instanceof IRecord) {
			// This branch comes before the Serializable one, so with isRecord true an IRecord that
			// is also Serializable is written in record form.
			out.writeByte(RECORD);
			writeString(obj.getClass().getName());
			writeRecord((IRecord)obj);
		} else if (obj instanceof Serializable) {
			// Serializes into a separate buffer before the tag is written, so a failure part way
			// through leaves neither a tag nor partial bytes in out.
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(obj);
			oos.close();
			out.writeByte(SERIAL);
			writeBytes(bos.toByteArray());
		} else {
			// Reached for any remaining object that is not Serializable, including a
			// non-Serializable IRecord when isRecord is false.
			throw new NotSerializableException(obj.getClass().getName());
		}
	}

	/**
	 * 返回已写出的全部字节
	 */
	public byte[] toByteArray() {
		// DataOutputStream keeps no buffer of its own, so the bytes are all in buffer already.
		return buffer.toByteArray();
	}
}
