/*
 * Holds the dimension settings for a chart's category axis or series: the dimension name, the
 * level and member index that bound its value range, and the level to display.
 */
package com.valtavan.olap.model;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 统计图的分类轴或系列所用的维：维名、取值范围所在的层及成员序号、显示的层
 */
public class CubeGraphDimension implements Cloneable {
	private String dimName;
	private String rangeName; // 取值范围所在的层
	private int rangeValue; // 取值范围在该层的成员序号
	private String showLevel; // 显示的层

	public String getDimName() {
		return dimName;
	}

	public void setDimName(String dimName) {
		this.dimName = dimName;
	}

	public String getRangeName() {
		return rangeName;
	}

	public void setRangeName(String rangeName) {
		this.rangeName = rangeName;
	}

	public int getRangeValue() {
		return rangeValue;
	}

	public void setRangeValue(int rangeValue) {
		this.rangeValue = rangeValue;
	}

	public String getShowLevel() {
		return showLevel;
	}

	public void setShowLevel(String showLevel) {
		this.showLevel = showLevel;
	}

	public Object clone() {
		try {
			// Field-by-field copy. The fields are strings and an int, so the copy can be changed
			// without touching the source.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}

	public void read(ObjectInputStream in) throws IOException, ClassNotFoundException {
		// Field order must match write: version byte, dimName, rangeName, rangeValue as an int,
		// showLevel.
		in.readByte(); // version
		dimName = (String) in.readObject();
		rangeName = (String) in.readObject();
		rangeValue = in.readInt();
		showLevel = (String) in.readObject();
	}

	public void write(ObjectOutputStream out) throws IOException {
		out.writeByte(1); // version
		out.writeObject(dimName);
		out.writeObject(rangeName);
		out.writeInt(rangeValue);
		out.writeObject(showLevel);
	}
}
