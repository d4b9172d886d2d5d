/*
 * Holds a measure's title, its aggregation types packed as bits of a long, and its decimal
 * precision. The type getter and setter convert between that bitmask and a sorted byte array.
 * clone gives a shallow copy, and serialization writes a version byte before the three fields.
 */
package com.valtavan.olap.mtxg;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * 度量：标题、聚合运算类型及小数位数
 * 聚合运算类型：0计数，1求和，2平方和，62最小值，63最大值；
 * 聚合子集calcs按运算类型置位，第n位为1表示有类型n
 */
public class Measure implements Externalizable, Cloneable {
	private String title; // 标题
	private long calcs; // 聚合子集
	private byte decimalPrecision; // 小数位数
	private static final long serialVersionUID = 1L;

	public Measure() {
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * 取聚合子集
	 */
	public long getCalcs() {
		return calcs;
	}

	/**
	 * 设置聚合子集，运算类型随之改变
	 */
	public void setCalcs(long calcs) {
		this.calcs = calcs;
	}

	/**
	 * 取聚合运算类型，按类型值从小到大
	 */
	public byte[] getCalcTypes() {
		// The array is sized from the bit count, so it holds exactly one entry per set bit. For
		// example, calcs 6 has bits 1 and 2 set and gives {1, 2}, that is sum and sum of squares.
		byte[] types = new byte[Long.bitCount(calcs)];
		int count = 0;
		// t runs up to 63, covering every bit of a long, including the sign bit used by type 63.
		for (byte t = 0; t < 64; t++) {
			if ((calcs & (1L << t)) != 0) {
				types[count++] = t;
			}
		}
		return types;
	}

	/**
	 * 设置聚合运算类型，重复的类型只算一次
	 */
	public void setCalcTypes(byte[] calcTypes) {
		calcs = MtxUtil.getCalcs(calcTypes);
	}

	public byte getDecimalPrecision() {
		return decimalPrecision;
	}

	public void setDecimalPrecision(byte decimalPrecision) {
		this.decimalPrecision = decimalPrecision;
	}

	public Object clone() {
		try {
			// The fields are primitives and an immutable String, so a shallow copy gives an
			// independent measure.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}

	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		in.readByte(); // version
		title = (String) in.readObject();
		calcs = in.readLong();
		decimalPrecision = in.readByte();
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeByte(1); // version
		out.writeObject(title);
		out.writeLong(calcs);
		out.writeByte(decimalPrecision);
	}
}
