/*
 * Keeps the mapping from a source table to a matrix as three arrays matched by position: one
 * mapping type byte and one mapping object per dimension, and one expression string per measure.
 * The getters return the stored arrays and the setters keep the caller's arrays, so changes made
 * on either side are shared. Serialization writes a version byte and then the three arrays.
 */
package com.valtavan.olap.mtxg;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * 源表到矩阵的映射：每一维一个映射方式和映射对象，每个度量一个计算表达式
 * 映射方式：1序号映射MtxMapIndex，2主键映射MtxMapKey，3常数映射MtxMapConst，4简单维（映射对象为源字段名）
 */
public class MtxMapTable implements Externalizable {
	private String[] measureExps; // 度量的计算表达式，与度量依次对应
	private byte[] dimMapTypes; // 维的映射方式，与维依次对应
	private Object[] dimMaps; // 维的映射对象
	private static final long serialVersionUID = 1L;

	public MtxMapTable() {
	}

	public byte[] getDimMapTypes() {
		return dimMapTypes;
	}

	public Object[] getDimMaps() {
		return dimMaps;
	}

	public String[] getMeasureExps() {
		return measureExps;
	}

	public void setDimMapTypes(byte[] dimMapTypes) {
		this.dimMapTypes = dimMapTypes;
	}

	public void setDimMaps(Object[] dimMaps) {
		this.dimMaps = dimMaps;
	}

	public void setMeasureExps(String[] measureExps) {
		this.measureExps = measureExps;
	}

	/**
	 * Reads in the same order that writeExternal writes. The leading version byte is read but not
	 * checked.
	 */
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		in.readByte(); // version
		dimMapTypes = (byte[]) in.readObject();
		dimMaps = (Object[]) in.readObject();
		measureExps = (String[]) in.readObject();
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeByte(1); // version
		out.writeObject(dimMapTypes);
		out.writeObject(dimMaps);
		out.writeObject(measureExps);
	}
}
