/*
 * Represents a member matrix inside a matrix group: its inherited dimensions and measures, the
 * data source that computes its numbers, and a flag for grouped database reads. It finds its data
 * file beside the group file and resolves dimensions and measures by name or title against its own
 * lists. Detail records come only from a source whose main matrix is a QueueMatrix. The group link
 * is transient and must be set again after deserialization, or getDataFileName returns null.
 * Serialization writes the parent's fields first, then its own version byte, source and flag.
 */
package com.valtavan.olap.mtxg;

import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.INumericMatrix;
import com.valtavan.dm.QueueMatrix;
import com.valtavan.dm.Sequence;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * 矩阵组的成员矩阵：所用的维、存放的度量及数据来源
 * 数据文件与矩阵组文件放在同一目录，名为“矩阵组文件名_成员名.dat”
 */
public class MTX extends DetailMTX {
	private IMtxMatrix iMatrix; // 数据来源
	private boolean optimizeExecute = true; // 从数据库取数时是否按分组字段优化
	/**
	 * Not serialized, so getDataFileName depends on it being set through the constructor or
	 * setMtxg.
	 */
	private transient MtxgMatrix mtxg; // 所属的矩阵组
	private static final long serialVersionUID = 1L;

	public MTX() {
	}

	public MTX(MtxgMatrix mtxg) {
		this.mtxg = mtxg;
	}

	public void setMtxg(MtxgMatrix mtxg) {
		this.mtxg = mtxg;
	}

	public IMtxMatrix getIMatrix() {
		return iMatrix;
	}

	public void setIMatrix(IMtxMatrix iMatrix) {
		this.iMatrix = iMatrix;
	}

	public boolean isOptimizeExecute() {
		return optimizeExecute;
	}

	public void setOptimizeExecute(boolean optimizeExecute) {
		this.optimizeExecute = optimizeExecute;
	}

	/**
	 * 取数据文件名，所属矩阵组还没有文件时返回null
	 */
	public String getDataFileName() {
		String groupFile = mtxg == null ? null : mtxg.getFileName();
		if (groupFile == null) return null;
		File f = new File(groupFile);
		String stem = MtxUtil.extractFileName(groupFile);
		// When the group path has no parent directory, getParentFile gives null and File(null,
		// name) uses the bare name.
		return new File(f.getParentFile(), stem + "_" + getName() + ".dat").getPath();
	}

	/**
	 * 列出存放的度量
	 */
	public Measure[] listMeasures() {
		return getMeasures();
	}

	/**
	 * 取各维在本矩阵中的序号，从1开始，没有的为-1
	 */
	public int[] getDimensionIndexes(Dimension[] dims) {
		Dimension[] own = getDimensions();
		int[] indexes = new int[dims.length];
		for (int i = 0; i < dims.length; i++) {
			indexes[i] = MtxUtil.getDimensionIndexByName(own, dims[i].getName());
		}
		return indexes;
	}

	/**
	 * 是否与这些维有共同的维
	 */
	public boolean isIntersectDimension(Dimension[] dims) {
		// The loop stops at the first shared name, and an empty array gives false.
		for (int i = 0; i < dims.length; i++) {
			if (containsDimension(dims[i])) return true;
		}
		return false;
	}

	/**
	 * 是否与矩阵mtx有共同的维
	 */
	public boolean isIntersectDimension(MTX mtx) {
		return isIntersectDimension(mtx.getDimensions());
	}

	/**
	 * 是否存放其中至少一个度量
	 */
	public boolean containsAtLeastOne(Measure[] measures) {
		// Matching is by title only, so a measure with the same title but different aggregation
		// types still counts.
		for (int i = 0; i < measures.length; i++) {
			if (containsMeasure(measures[i].getTitle())) return true;
		}
		return false;
	}

	/**
	 * 取与measures依次对应的本矩阵的度量，本矩阵没有的为不含运算类型的度量
	 */
	public Measure[] getOrginalMeasures(Measure[] measures) {
		Measure[] own = getMeasures();
		Measure[] result = new Measure[measures.length];
		for (int i = 0; i < measures.length; i++) {
			result[i] = MtxUtil.getMeasureByTitle(own, measures[i].getTitle());
			// An absent title yields a fresh Measure with null title, zero calcs and zero
			// precision, which keeps the result aligned one-to-one with measures.
			if (result[i] == null) result[i] = new Measure();
		}
		return result;
	}

	public boolean hasDetail() {
		// Only a TableMatrix source counts as having details.
		return iMatrix instanceof TableMatrix;
	}

	/**
	 * 从序表矩阵的记录中取度量的明细
	 */
	public Sequence getDetail(Dimension[] dims, Sequence[] dimPoses, String measureName,
			Context ctx) throws Throwable {
		// The full main matrix is built first. A source whose main matrix is not a QueueMatrix
		// cannot give records, so the call fails naming the member and the measure.
		INumericMatrix main = iMatrix.getMainMatrix(this, ctx);
		if (!(main instanceof QueueMatrix)) {
			throw new RQException(getName() + ": " + measureName);
		}

		Dimension[] own = getDimensions();
		// dvals follows this matrix's own dimension order, and dimensions not named in dims stay
		// null, so they are not filtered. For example, with own dimensions (year, region) and dims
		// = [region], dimPoses[0] goes into dvals[1] and year stays unfiltered.
		Sequence[] dvals = new Sequence[own.length];
		// dimPoses must be at least as long as dims, and every name in dims must belong to this
		// matrix.
		for (int i = 0; i < dims.length; i++) {
			int index = MtxUtil.getDimensionIndexByName(own, dims[i].getName());
			if (index < 1) {
				throw new RQException(getName() + ": " + dims[i].getName());
			}
			dvals[index - 1] = dimPoses[i];
		}
		return ((QueueMatrix) main).detail(dvals, new String[] {measureName});
	}

	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		// The parent's fields come first, then this class's own version byte, so each half carries
		// its own version and must be read in the order written.
		super.readExternal(in);
		in.readByte(); // version
		iMatrix = (IMtxMatrix) in.readObject();
		optimizeExecute = in.readBoolean();
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		super.writeExternal(out);
		out.writeByte(1); // version
		out.writeObject(iMatrix);
		out.writeBoolean(optimizeExecute);
	}
}
