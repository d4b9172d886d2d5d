/*
 * Describes how a derived matrix takes its dimensions and measures from a source matrix through
 * three parallel arrays. The arrays are stored and returned as given, with no copying or length
 * checks. Serialization writes a version byte and then the three arrays in order.
 */
package com.valtavan.olap.mtxg;

import com.valtavan.dm.Sequence;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * 矩阵映射：本矩阵的维和度量取自源矩阵的哪些维和度量
 * srcDimIndexes[i]是第i维在源矩阵中的维序号，从1开始，小于1表示该维取常数；
 * posSeries[i]把源维的成员序号变成本维的成员序号，为null时不变；
 * srcMeasureIndexes[i]是第i个度量在源矩阵中的序号，从1开始
 */
public class MtxMapMtx implements Externalizable {
	/**
	 * For example, {2, 1} makes this matrix's first dimension the source's second and its second
	 * dimension the source's first.
	 */
	private int[] srcDimIndexes;
	/**
	 * For example, for a source dimension with three members, the series 2, 1, 1 sends source
	 * member 1 to position 2 and members 2 and 3 both to position 1, so their values add together.
	 */
	private Sequence[] posSeries;
	/**
	 * Entries are 1-based, so {3} takes the source's third measure.
	 */
	private int[] srcMeasureIndexes;
	private static final long serialVersionUID = 1L;

	public MtxMapMtx() {
	}

	public int[] getSrcDimIndexes() {
		return srcDimIndexes;
	}

	public void setSrcDimIndexes(int[] srcDimIndexes) {
		this.srcDimIndexes = srcDimIndexes;
	}

	public Sequence[] getPosSeries() {
		return posSeries;
	}

	public void setPosSeries(Sequence[] posSeries) {
		this.posSeries = posSeries;
	}

	public int[] getSrcMeasureIndexes() {
		return srcMeasureIndexes;
	}

	public void setSrcMeasureIndexes(int[] srcMeasureIndexes) {
		this.srcMeasureIndexes = srcMeasureIndexes;
	}

	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		in.readByte(); // version
		// The arrays are read in the order written: dimension indexes, position series, then
		// measure indexes.
		srcDimIndexes = (int[]) in.readObject();
		posSeries = (Sequence[]) in.readObject();
		srcMeasureIndexes = (int[]) in.readObject();
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeByte(1); // version
		out.writeObject(srcDimIndexes);
		out.writeObject(posSeries);
		out.writeObject(srcMeasureIndexes);
	}
}
