package com.valtavan.expression;

import com.valtavan.cellset.ICellSet;
import com.valtavan.cellset.INormalCell;
import com.valtavan.dm.Context;

/**
 * 表示 当前单元格
 */
public class CurCell extends Node {
	private ICellSet cellSet;

	/**
	 * 构造方法
	 */
	public CurCell(ICellSet cellSet) {
		this.cellSet = cellSet;
	}

    /**
	 * 给当前单元格其赋值，返回所赋的值
	 * @param value Object 所赋的值
	 * @param ctx 计算环境 
	 * @return Object
	 */
	public Object assign(Object value, Context ctx) {
		// With no current cell the value is stored nowhere, yet it is still returned, so the
		// assignment expression always yields the assigned value.
		INormalCell currentCell = cellSet.getCurrent();
		if (currentCell != null) {
			currentCell.setValue(value);
		}
		
		return value;
	}

    /**
	 * 取当前单元格表达式的值
	 * @param ctx 计算环境 
	 * @return Object
	 */
	public Object calculate(Context ctx) {
		INormalCell currentCell = cellSet.getCurrent();
		if (currentCell == null) {
			return null;
		}
		return currentCell.getValue(true);
	}
}
