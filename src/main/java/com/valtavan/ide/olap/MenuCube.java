/*
 * Sheet variant of the analysis menu. It defines command numbers for sheet-only actions and
 * enables or disables the items that need a selected cell.
 */
package com.valtavan.ide.olap;

import javax.swing.JMenuItem;

/**
 * 分析页活动时的菜单：多出保存、打印、导出和分析菜单，这些命令由GMOLAP转给活动的分析页(SheetCube)
 */
public class MenuCube extends MenuAnalyze {
	private static final long serialVersionUID = 1L;

	/** 分析页执行的命令 */
	public static final short iSAVE = GCOLAP.MENU_ANALYZE + 21;
	public static final short iSAVEAS = GCOLAP.MENU_ANALYZE + 22;
	public static final short iZOOM = GCOLAP.MENU_ANALYZE + 156;
	public static final short iEXPAND = GCOLAP.MENU_ANALYZE + 157;
	public static final short iRECALC = GCOLAP.MENU_ANALYZE + 158;

	/** 有选中的格时才能用的菜单项 */
	static final short[] CELL_MENUS = {iZOOM, iEXPAND};

	public MenuCube() {
		super(true);
	}

	/**
	 * 有无选中的格时启用或禁用缩放比例和展开
	 */
	void setSelectionEnabled(boolean enabled) {
		// Each number in CELL_MENUS must have been registered by the super(true) constructor;
		// otherwise items.get returns null and the setEnabled call throws.
		for (int i = 0; i < CELL_MENUS.length; i++) {
			((JMenuItem) items.get(new Short(CELL_MENUS[i]))).setEnabled(enabled);
		}
	}
}
