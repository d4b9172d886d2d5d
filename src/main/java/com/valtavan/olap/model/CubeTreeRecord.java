/*
 * A tree record holds one member's key path as parallel arrays: columns lists the key column of
 * each layer from the top down, and values holds the value at the same index. The last column
 * names the member's layer and the array length gives its level, so readers assume both arrays are
 * set and aligned. The seq and layer fields hold positions set from outside, and only seq is
 * serialized.
 */
package com.valtavan.olap.model;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * 树上的一个记录
 * 
 */
public class CubeTreeRecord implements Externalizable {
	// 这是一个记录的主键字段集合，字段集合按照层顺序排列，呈现一种实际的层次关系
	private String[] columns;

	// 该字段值集合是对应的字段的字段值集合
	private Object[] values;

	private int layerSeq4HSeries; // 在某个维下的分层顺序号

	private int seqInHSeries; // 在某个维下面的层顺序号

	private int layerSeq4Mtx; // 在某个数据矩阵里上下左右维下的分层顺序号

	private int seqInMtx; // 在某个数据矩阵里上下左右的维顺序号

	private int layerSeq4Analyze; // 在分析值右侧上的分层顺序号

	private int seqInAnalyze; // 在分析值右侧上的层顺序号

	private int layerSeq4HSeriesSub; // 在分层维下面的层内嵌子层的分层顺序号

	private int seqInSub; // 在分层维下面的层内嵌子层的源层的顺序号

	private static final long serialVersionUID = 1L;

	private int seq; // 记录顺序号

	private String tableObjectName; // 对应的表对象名字

	public CubeTreeRecord() {
	}

	public String[] getColumns() {
		return columns;
	}

	public int getFieldCount() {
		return columns.length;
	}

	/**
	 * Linear search by column name; returns null both when the column is absent and when its value
	 * is null.
	 */
	public Object getFieldValue(String fieldId) {
		for (int i = 0; i < columns.length; i++) {
			if (columns[i].equals(fieldId)) {
				return values[i];
			}
		}
		return null;
	}

	public Object getFieldValue(int i) {
		return values[i];
	}

	/**
	 * Example: columns [region, city] with values [East, Paris] gives level 2, hierarchy name city
	 * and hierarchy value Paris.
	 */
	public int getHierarchyLevel() {
		return columns.length;
	}

	public String getHierarchyName() {
		return columns[columns.length - 1];
	}

	public Object getHierarchyValue() {
		return values[columns.length - 1];
	}

	public int getLayerSeq4Analyze() {
		return layerSeq4Analyze;
	}

	public int getLayerSeq4HSeries() {
		return layerSeq4HSeries;
	}

	public int getLayerSeq4HSeriesSub() {
		return layerSeq4HSeriesSub;
	}

	public int getLayerSeq4Mtx() {
		return layerSeq4Mtx;
	}

	public int getSeq() {
		return seq;
	}

	public int getSeqInAnalyze() {
		return seqInAnalyze;
	}

	public int getSeqInHSeries() {
		return seqInHSeries;
	}

	public int getSeqInMtx() {
		return seqInMtx;
	}

	public int getSeqInSub() {
		return seqInSub;
	}

	public String getTableObjectName() {
		return tableObjectName;
	}

	public Object[] getValues() {
		return values;
	}

	/**
	 * Mirrors write: the leading version byte is read and discarded before the fields.
	 */
	public void read(ObjectInput in) throws IOException, ClassNotFoundException {
		// 先读取版本标记
		in.readByte();

		tableObjectName = (String) in.readObject();
		columns = (String[]) in.readObject();
		values = (Object[]) in.readObject();
		seq = in.readInt();
	}

	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {

		// Only tableObjectName, columns, values and seq are restored; every other position field
		// stays 0.
		tableObjectName = (String) in.readObject();
		columns = (String[]) in.readObject();
		values = (Object[]) in.readObject();
		seq = in.readInt();
		try {
			in.readInt(); // 读取末尾的标记，读取失败时忽略
		} catch (Exception e) {
		}

	}

	// columns is not cloned, directly assigned
	public void setColumns(String[] columns) {
		this.columns = columns;
	}

	public void setLayerSeq4Analyze(int layerSeq4Analyze) {
		this.layerSeq4Analyze = layerSeq4Analyze;
	}

	public void setLayerSeq4HSeries(int layerSeq4HSeries) {
		this.layerSeq4HSeries = layerSeq4HSeries;
	}

	public void setLayerSeq4HSeriesSub(int layerSeq4HSeriesSub) {
		this.layerSeq4HSeriesSub = layerSeq4HSeriesSub;
	}

	public void setLayerSeq4Mtx(int layerSeq4Mtx) {
		this.layerSeq4Mtx = layerSeq4Mtx;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

	public void setSeqInAnalyze(int seqInAnalyze) {
		this.seqInAnalyze = seqInAnalyze;
	}

	public void setSeqInHSeries(int seqInHSeries) {
		this.seqInHSeries = seqInHSeries;
	}

	public void setSeqInMtx(int seqInMtx) {
		this.seqInMtx = seqInMtx;
	}

	public void setSeqInSub(int seqInSub) {
		this.seqInSub = seqInSub;
	}

	public void setTableObjectName(String tableObjectName) {
		this.tableObjectName = tableObjectName;
	}

	// values is not cloned, directly assigned
	public void setValues(Object[] values) {
		this.values = values;
	}

	public String toString() {
		return null;
	}

	public void write(ObjectOutput out) throws IOException {
		// 先写入版本标记
		out.write(1);
		out.writeObject(tableObjectName);
		out.writeObject(columns);
		out.writeObject(values);

		out.writeInt(seq);
	}

	/**
	 * Writes the same fields as write, but with the one-byte marker after seq instead of before
	 * the fields, so the two layouts differ.
	 */
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeObject(tableObjectName);
		out.writeObject(columns);
		out.writeObject(values);

		out.writeInt(seq);
		out.write(1); // 末尾只写入一个字节的标记
	}
}
