package com.valtavan.cellset.datacalc;

/**
 * 表格编辑器撤消操作接口
 *
 */
public interface UndoHandler {
	/** 撤消 */
	public void undo();
}
