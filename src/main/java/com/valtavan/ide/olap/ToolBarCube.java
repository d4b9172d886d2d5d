/*
 * Sheet toolbar that appends buttons for save, print, Excel export, analysis matrix, zoom and
 * recalculation after the parent's buttons. Each button is given the command number the sheet menu
 * uses for the same action.
 */
package com.valtavan.ide.olap;

import java.awt.Dimension;

/**
 * 分析页的工具条：在公共按钮后加保存、打印、导出Excel、设置分析矩阵、切片和缩放比例
 */
public class ToolBarCube extends ToolBarTemplet {
	private static final long serialVersionUID = 1L;

	public ToolBarCube() {
		add(getButton(MenuCube.iSAVE, "exec", "保存", true));
		addSeparator(new Dimension(8, 24));
		add(getButton(GCOLAP.iPRINT, "print", "打印", true));
		add(getButton(GCOLAP.iEXPORT_EXCEL, "importexcel", "导出Excel", true));
		addSeparator(new Dimension(8, 24));
		add(getButton(GCOLAP.iANALYZE_MATRIX, "groupequal", "设置分析矩阵", true));
		add(getButton(MenuCube.iZOOM, "search", "缩放比例", true));
		add(getButton(MenuCube.iRECALC, "recalc", "重算", true));
	}
}
