/*
 * Holds a pending copy or cut, made of the source control, the outlined area and the copied
 * content; clear drops all three together.
 */
package com.valtavan.ide.olap.dm.control;

import com.valtavan.common.Area;
import com.valtavan.ide.olap.dm.base.CellSelection;

/**
 * 复制或剪切后留在编辑器中的区域选择：所在的控件、区域和复制下的内容，
 * 所有控件共用一个，粘贴时由它找到来源
 */
public class AreaSelection {
	/** 区域所在的控件 */
	public DMControl control;
	/** 复制的区域，控件中以虚线框标出 */
	public Area area;
	/** 复制下的内容 */
	public CellSelection cellSelection;

	/**
	 * 清除区域选择
	 */
	public void clear() {
		control = null;
		area = null;
		cellSelection = null;
	}
}
