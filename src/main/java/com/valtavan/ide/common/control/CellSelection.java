/*
 * Carries a copied or cut block from its source grid to a later paste. Public fields hold the data
 * and context, which the copy and paste code fill in and read directly. The cut, copy-value and
 * paste-format flags sit behind accessors. Once cut is set it cannot be cleared, and formats are
 * pasted unless setPasteFormat(false) is called.
 */
package com.valtavan.ide.common.control;

import com.valtavan.cellset.ICellSet;
import com.valtavan.common.Matrix;

import java.util.ArrayList;

/**
 * 复制或剪切下来、等待粘贴的格子：格子矩阵、所在区域、来源网格，及复制时的行首格、列首格和选择状态
 */
public class CellSelection {
	/** 复制下来的格子，只含可见的行列 */
	public Matrix matrix;
	/** 复制的区域 */
	public CellRect rect;
	/** 格子所在的网格 */
	public ICellSet srcCellSet;
	/** 区域中可见行的行首格、可见列的列首格 */
	public ArrayList rowHeaderList;
	public ArrayList colHeaderList;
	/** 移动区域时被覆盖的格子，撤销时恢复 */
	public Matrix oldData;
	/** 复制时编辑器的选择状态 */
	public byte selectState;
	/** 同时放到系统剪贴板上的文字，用来判断剪贴板是否已被别的程序换掉 */
	public Object systemClip;

	private boolean cut = false;
	private boolean copyValue = false;
	/**
	 * Defaults to true, so formats travel with the paste unless they are turned off.
	 */
	private boolean pasteFormat = true;

	public CellSelection(Matrix matrix, CellRect rect, ICellSet srcCellSet) {
		// The short form stores expressions, not computed values.
		this(matrix, rect, srcCellSet, false);
	}

	/**
	 * @param copyValue 是否复制计算后的值而非表达式
	 */
	public CellSelection(Matrix matrix, CellRect rect, ICellSet srcCellSet, boolean copyValue) {
		// The matrix, rect and source grid are kept as the references passed in, so later changes
		// to those objects show through here.
		this.matrix = matrix;
		this.rect = rect;
		this.srcCellSet = srcCellSet;
		this.copyValue = copyValue;
	}

	/**
	 * 标记为剪切：粘贴到来源网格时原处的格子清掉
	 */
	public void setCutStatus() {
		cut = true;
	}

	public boolean isCutStatus() {
		return cut;
	}

	public boolean isCopyValue() {
		return copyValue;
	}

	public void setSelectState(byte state) {
		selectState = state;
	}

	/**
	 * @param b 粘贴时是否连格式一起粘贴
	 */
	public void setPasteFormat(boolean b) {
		pasteFormat = b;
	}

	public boolean isPasteFormat() {
		return pasteFormat;
	}
}
