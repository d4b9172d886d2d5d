/*
 * Clipboard content for the analysis editor: it adds a header-cell list and two paste flags to the
 * shared IDE cell selection.
 */
package com.valtavan.ide.olap.dm.base;

import com.valtavan.common.Matrix;
import com.valtavan.ide.common.control.CellRect;

import java.util.ArrayList;

/**
 * 多维编辑器复制下的内容：在IDE共用的区域选择上加上按层次复制时记下的行首格、列首格，
 * 以及粘贴时是否调整表达式的引用
 */
public class CellSelection extends com.valtavan.ide.common.control.CellSelection {
	/** 按层次复制时的行首格在前、列首格在后 */
	public ArrayList headerCellList;

	/**
	 * Defaults to true, so relative references move with the paste position unless this is turned
	 * off.
	 */
	private boolean adjustSelf = true;
	/**
	 * Off by default; only setAltPaste changes it.
	 */
	private boolean altPaste = false;

	public CellSelection(Matrix matrix, CellRect rect) {
		super(matrix, rect, null);
	}

	/**
	 * 粘贴时表达式中的相对引用是否随位置移动
	 */
	public void setAdjustSelf(boolean adjustSelf) {
		this.adjustSelf = adjustSelf;
	}

	public boolean isAdjustSelf() {
		return adjustSelf;
	}

	/**
	 * 是否为选择性粘贴
	 */
	public void setAltPaste(boolean altPaste) {
		this.altPaste = altPaste;
	}
}
