/*
 * Mouse listener for the grid's corner. On an editable control, a press selects every row and
 * column; a press or release that is the popup trigger asks the control for the corner menu.
 */
package com.valtavan.ide.gex2.control;

import com.valtavan.common.Area;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * 点左上角选中所有的行和列
 */
public class CornerListener extends MouseAdapter {
	private GexControl control;
	private boolean editable;

	public CornerListener(GexControl control, boolean editable) {
		this.control = control;
		this.editable = editable;
	}

	public void mousePressed(MouseEvent e) {
		if (editable) {
			// Pending input is committed before the selection changes.
			control.getContentPanel().submitEditor();
			int rows = control.gex.getRowCount();
			int cols = control.gex.getColCount();
			control.m_cornerSelected = true;
			control.m_selectedRows.clear();
			for (int r = 1; r <= rows; r++) {
				control.m_selectedRows.add(new Integer(r));
			}
			control.m_selectedCols.clear();
			for (int c = 1; c <= cols; c++) {
				control.m_selectedCols.add(new Integer(c));
			}
			// The area covers the whole grid, matching the full row and column lists.
			control.setSelectedArea(new Area(1, 1, rows, cols));
			control.repaint();
			control.fireRegionSelect(true);
		}
		// Runs for non-editable controls too, so the menu still opens.
		showPopup(e);
	}

	public void mouseReleased(MouseEvent e) {
		showPopup(e);
	}

	// 弹出菜单在有的平台上由按下、有的由松开触发
	private void showPopup(MouseEvent e) {
		if (e.isPopupTrigger()) {
			// The value 1 identifies the corner as the click place.
			control.fireRightClicked(e, 1);
		}
	}
}
