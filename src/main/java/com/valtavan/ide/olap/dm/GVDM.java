package com.valtavan.ide.olap.dm;

import com.valtavan.ide.olap.dm.base.CellSelection;

/**
 * 多维编辑器共用的状态：复制下的区域和当前的编辑器
 */
public class GVDM {
	/** 复制或剪切下的区域，粘贴时使用；复制值后为null */
	public static CellSelection cellSelection = null;

	/** 当前活动页的编辑器 */
	public static DMEditor dmEditor = null;
}
