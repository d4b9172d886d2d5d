/*
 * Declares the row-header cell of a cell set, which holds the row's position, level and height,
 * and requires cloning plus both Externalizable and IRecord serialization.
 */
package com.valtavan.cellset;

import com.valtavan.common.ICloneable;
import com.valtavan.common.IRecord;

import java.io.Externalizable;

/**
 * 行首格：记录行的位置、层次和高度。
 * 实现类既要支持Externalizable也要支持IRecord序列化。
 */
public interface IRowCell extends ICloneable, Externalizable, IRecord {

	public void setRow(int row);
	public int getRow();

	public void setLevel(int level);
	public int getLevel();

	public void setHeight(float height);
	public float getHeight();
}
