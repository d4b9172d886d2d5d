/*
 * Expression node that yields a loop cell's current repeat count, read from the program cell set
 * by the loop and repeat indexes fixed at construction.
 */
package com.valtavan.expression;

import com.valtavan.cellset.datamodel.PgmCellSet;
import com.valtavan.dm.Context;

/**
 * 表示循环单元格的当前循环序（计数器）
 */
public class ForCellCurSeq extends Node {
	private PgmCellSet cellSet;
	private int forIndex;
	private int repeatIndex;

	/**
	 * 构造方法
	 */
	public ForCellCurSeq(PgmCellSet cs, int forIndex, int repeatIndex) {
		this.cellSet = cs;
		this.forIndex = forIndex;
		this.repeatIndex = repeatIndex;
	}

	/**
	 * 返回当前循环序
	 * @param ctx 计算环境 
	 * @return Object
	 */
	public Object calculate(Context ctx) {
		// The count is looked up on each call, not cached, so every evaluation reflects the cell
		// set's state at that moment.
		return new Integer(cellSet.getForCellRepeatSeq(forIndex, repeatIndex));
	}
}
