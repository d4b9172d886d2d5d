package com.valtavan.cellset;

import com.valtavan.common.ICloneable;
import com.valtavan.common.IRecord;
import com.valtavan.dm.Context;

import java.io.Externalizable;

/**
 * 格子集（网格）：按行列（都从1开始）存放一般单元格，另有行首格和列首格。
 * 实现类既要支持Externalizable也要支持IRecord序列化。
 */
public interface ICellSet extends ICloneable, Externalizable, IRecord {
	/**
	 * 返回指定行列的一般单元格
	 * @param row 行号
	 * @param col 列号
	 * @return INormalCell
	 */
	public INormalCell getCell(int row, int col);

	/**
	 * 按单元格名取单元格
	 * @param cellId 如"A1"，不是网格中的单元格时返回null
	 * @return INormalCell
	 */
	public INormalCell getCell(String cellId);

	public void setCell(int row, int col, INormalCell cell);

	public IRowCell getRowCell(int row);

	public void setRowCell(int row, IRowCell rowCell);

	public IColCell getColCell(int col);

	public void setColCell(int col, IColCell colCell);

	public int getRowCount();

	public int getColCount();

	/**
	 * 返回行的层次
	 */
	public int getRowLevel(int row);

	/**
	 * 返回列的层次
	 */
	public int getColLevel(int col);

	/**
	 * 返回当前正在计算的单元格
	 */
	public INormalCell getCurrent();

	/**
	 * 返回计算上下文，可能为null
	 */
	public Context getContext();

	/**
	 * 返回分页器
	 */
	public Pager getPager();
}
