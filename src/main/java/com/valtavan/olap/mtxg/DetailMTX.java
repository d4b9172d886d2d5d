/*
 * Describes a matrix by its name, the dimensions it uses and the measures it stores, and can be
 * asked for the detail records behind a measure. Dimensions and measures are held in wrapper
 * objects and unwrapped into fresh arrays, in stored order, on every call. Membership tests look
 * up titles and names through MtxUtil. Subclasses decide whether details exist and how they are
 * fetched. Serialization writes a version byte, then the name, dimensions and measures, and
 * readExternal reads them back in that order.
 */
package com.valtavan.olap.mtxg;

import com.valtavan.dm.Context;
import com.valtavan.dm.Sequence;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * 能钻取明细的矩阵：名称、所用的维和度量，按维成员取出度量的明细记录
 */
public abstract class DetailMTX implements Externalizable {
	private String name;
	private MtxDimension[] mtxDimensions;
	private MtxMeasure[] mtxMeasures;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public MtxDimension[] getMtxDimensions() {
		return mtxDimensions;
	}

	public void setMtxDimensions(MtxDimension[] mtxDimensions) {
		this.mtxDimensions = mtxDimensions;
	}

	public void setMtxMeasures(MtxMeasure[] mtxMeasures) {
		this.mtxMeasures = mtxMeasures;
	}

	/**
	 * 取所用的维，按设置的次序
	 */
	public Dimension[] getDimensions() {
		// A null wrapper array gives an empty result rather than null, so loops over the result
		// need no null check.
		int count = mtxDimensions == null ? 0 : mtxDimensions.length;
		Dimension[] dims = new Dimension[count];
		for (int i = 0; i < count; i++) {
			dims[i] = mtxDimensions[i].getDimension();
		}
		return dims;
	}

	/**
	 * 取存放的度量，按设置的次序
	 */
	public Measure[] getMeasures() {
		int count = mtxMeasures == null ? 0 : mtxMeasures.length;
		Measure[] meas = new Measure[count];
		for (int i = 0; i < count; i++) {
			meas[i] = mtxMeasures[i].getMeasure();
		}
		return meas;
	}

	/**
	 * 是否存放标题为title的度量，不分大小写
	 */
	public boolean containsMeasure(String title) {
		// A positive index from the title lookup counts as found.
		return MtxUtil.getMeasureIndexByTitle(getMeasures(), title) > 0;
	}

	/**
	 * 是否含有维dim，按维名比较，不分大小写
	 */
	public boolean containsDimension(Dimension dim) {
		// Only names are compared, so a different Dimension object with the same name counts as
		// contained.
		return MtxUtil.getDimensionIndexByName(getDimensions(), dim.getName()) > 0;
	}

	/**
	 * 是否含有所有这些维
	 */
	public boolean containsAllDimensions(Dimension[] dims) {
		// An empty array returns true, and the loop stops at the first missing dimension.
		for (int i = 0; i < dims.length; i++) {
			if (!containsDimension(dims[i])) return false;
		}
		return true;
	}

	/**
	 * 是否含有所有这些名称的维
	 */
	public boolean containsAllDimensions(String[] dimNames) {
		// Dimensions are unwrapped once here rather than once per name.
		Dimension[] own = getDimensions();
		for (int i = 0; i < dimNames.length; i++) {
			// An index below 1 means the name is absent.
			if (MtxUtil.getDimensionIndexByName(own, dimNames[i]) < 1) return false;
		}
		return true;
	}

	/**
	 * 是否存有明细记录
	 */
	public abstract boolean hasDetail();

	/**
	 * 取度量的明细记录
	 * @param dims 用来过滤的维
	 * @param dimPoses 各维要取的成员序号，为null的维不过滤
	 * @param measureName 度量标题
	 * @param ctx 计算上下文
	 * @return 序表，先是各维的成员序号d0,d1,...，后是度量值
	 */
	public abstract Sequence getDetail(Dimension[] dims, Sequence[] dimPoses, String measureName,
			Context ctx) throws Throwable;

	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		// The version byte is read and ignored, and the fields follow in the order writeExternal
		// writes them.
		in.readByte(); // version
		name = (String) in.readObject();
		mtxDimensions = (MtxDimension[]) in.readObject();
		mtxMeasures = (MtxMeasure[]) in.readObject();
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeByte(1); // version
		out.writeObject(name);
		out.writeObject(mtxDimensions);
		out.writeObject(mtxMeasures);
	}
}
