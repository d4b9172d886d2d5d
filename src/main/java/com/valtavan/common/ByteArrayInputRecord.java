/*
 * Reads back, in the same order, the values that ByteArrayOutputRecord wrote. Fixed-size numbers
 * come through DataInputStream, and strings and byte arrays come as an int length, with -1 meaning
 * null. Tagged objects come through readObject. The reader keeps one cursor into the byte array,
 * so callers must read members with exactly the calls and types used when writing; a mismatch
 * shifts every value read after it. readRecord and the RECORD tag pass one nested length-prefixed
 * block to IRecord.fillRecord, and available reports how many bytes are left.
 */
package com.valtavan.common;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;

/**
 * 字节记录的读入端，IRecord.fillRecord用它按ByteArrayOutputRecord写出的顺序读回各成员。
 * 读过数据末尾时抛出EOFException。
 */
public class ByteArrayInputRecord {
	/**
	 * Kept beside in so available can ask the underlying array stream how many bytes remain.
	 */
	private ByteArrayInputStream buffer;
	private DataInputStream in;

	/**
	 * @param buf ByteArrayOutputRecord.toByteArray的结果
	 */
	public ByteArrayInputRecord(byte[] buf) {
		buffer = new ByteArrayInputStream(buf);
		in = new DataInputStream(buffer);
	}

	public int readInt() throws IOException {
		return in.readInt();
	}

	public short readShort() throws IOException {
		return in.readShort();
	}

	public byte readByte() throws IOException {
		return in.readByte();
	}

	public boolean readBoolean() throws IOException {
		return in.readBoolean();
	}

	public float readFloat() throws IOException {
		return in.readFloat();
	}

	public String readString() throws IOException {
		byte[] bytes = readBytes();
		// A length of -1 from readBytes comes back as null, not as an empty string.
		return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
	}

	public String[] readStrings() throws IOException {
		int count = in.readInt();
		if (count < 0) return null;

		String[] strs = new String[count];
		for (int i = 0; i < count; ++i) {
			strs[i] = readString();
		}
		return strs;
	}

	public byte[] readBytes() throws IOException {
		int len = in.readInt();
		if (len < 0) return null;

		byte[] bytes = new byte[len];
		// readFully reads exactly len bytes and throws EOFException if the data ends first, so a
		// truncated block is never returned half filled.
		in.readFully(bytes);
		return bytes;
	}

	/**
	 * 读入ByteArrayOutputRecord.writeRecord写出的记录，用它填充给定的对象
	 * @param r 要填充的记录对象
	 * @return 填充后的r，写出的是null时返回null
	 */
	public IRecord readRecord(IRecord r) throws IOException, ClassNotFoundException {
		byte[] bytes = readBytes();
		if (bytes == null) return null;

		// fillRecord gets only this record's own bytes, so it cannot read past them into the next
		// member.
		r.fillRecord(bytes);
		return r;
	}

	/**
	 * 读入ByteArrayOutputRecord.writeObject写出的对象
	 * @param isRecord 与写出时相同；为false时遇到按类名建立的记录对象视为数据错误
	 */
	public Object readObject(boolean isRecord) throws IOException, ClassNotFoundException {
		// The tag byte selects how the rest is read, and each case must mirror the matching branch
		// of ByteArrayOutputRecord.writeObject.
		byte type = in.readByte();
		switch (type) {
		case ByteArrayOutputRecord.NULL:
			return null;
		case ByteArrayOutputRecord.STRING:
			return readString();
		case ByteArrayOutputRecord.INTEGER:
			return in.readInt();
		case ByteArrayOutputRecord.LONG:
			return in.readLong();
		case ByteArrayOutputRecord.DOUBLE:
			return in.readDouble();
		case ByteArrayOutputRecord.FLOAT:
			return in.readFloat();
		case ByteArrayOutputRecord.SHORT:
			return in.readShort();
		case ByteArrayOutputRecord.BYTE:
			return in.readByte();
		case ByteArrayOutputRecord.BOOLEAN:
			return in.readBoolean();
		case ByteArrayOutputRecord.DECIMAL:
			return new BigDecimal(readString());
		case ByteArrayOutputRecord.BIGINT:
			return new BigInteger(readString());
		case ByteArrayOutputRecord.DATE:
			return new java.sql.Date(in.readLong());
		case ByteArrayOutputRecord.TIME:
			return new java.sql.Time(in.readLong());
		case ByteArrayOutputRecord.DATETIME:
			Timestamp t = new Timestamp(in.readLong());
			// Timestamp(long) keeps only milliseconds, so the nanoseconds written after them
			// restore the precision below a millisecond.
			t.setNanos(in.readInt());
			return t;
		case ByteArrayOutputRecord.UTIL_DATE:
			return new java.util.Date(in.readLong());
		case ByteArrayOutputRecord.BYTES:
			return readBytes();
		case ByteArrayOutputRecord.INTS:
			// INTS is written only for a non-null int array, so this length has no -1 null case.
			int[] ints = new int[in.readInt()];
			for (int i = 0; i < ints.length; ++i) {
				ints[i] = in.readInt();
			}
			return ints;
		case ByteArrayOutputRecord.ARRAY:
			// Loads the element class by the name written, e.g. java.lang.String for a String[],
			// without initializing it. Each element is then read recursively with the same
			// isRecord.
			Class<?> cls = Class.forName(readString(), false, getClass().getClassLoader());
			int len = in.readInt();
			Object array = Array.newInstance(cls, len);
			for (int i = 0; i < len; ++i) {
				Array.set(array, i, readObject(isRecord));
			}
			return array;
		case ByteArrayOutputRecord.RECORD:
			// A RECORD tag when the caller passed isRecord false leaves the switch and ends in the
			// StreamCorruptedException below.
			if (!isRecord) break;
			String className = readString();
			try {
				// The record class needs a no-argument constructor, and any reflection failure is
				// reported as ClassNotFoundException carrying the class name.
				IRecord r = (IRecord)Class.forName(className).getDeclaredConstructor().newInstance();
				return readRecord(r);
			} catch (ReflectiveOperationException e) {
				throw new ClassNotFoundException(className, e);
			}
		case ByteArrayOutputRecord.SERIAL:
			// The serialized object sits in its own length-prefixed block, so a separate stream
			// reads just that block and is closed here.
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(readBytes()));
			try {
				return ois.readObject();
			} finally {
				ois.close();
			}
		}

		// Reached for any unknown tag and for a RECORD tag that was not allowed.
		throw new StreamCorruptedException("type " + type);
	}

	/**
	 * 返回尚未读的字节数
	 */
	public int available() {
		return buffer.available();
	}
}
