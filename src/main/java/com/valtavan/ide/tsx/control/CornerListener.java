/*
 * Handles presses on the table's corner. When the listener is editable, a press marks the corner
 * as selected, adds every row and column to the selection lists, sets the whole-table area,
 * repaints and reports a region selection. On both press and release, a popup trigger is passed to
 * the control as a right click.
 */
package com.valtavan.ide.tsx.control;

import com.valtavan.common.Area;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
 * Listening to the corner of control and select all the cells.
 */
public class CornerListener implements MouseListener {

	private TsxControl control;
	private boolean editable = true;

	public CornerListener(TsxControl control, boolean editable) {
		this.control = control;
		this.editable = editable;
	}

	public CornerListener(TsxControl control) {
		this(control, true);
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
		// A read-only corner selects nothing and only checks for the popup.
		if (!editable) {
			showPopup(e);
			return;
		}

		control.m_cornerSelected = true;

		int rows = control.tsx.getRowCount();
		int cols = control.tsx.getColCount();
		// 选中所有列
		control.m_selectedCols.clear();
		for (int i = 1; i <= cols; i++) {
			control.m_selectedCols.add(new Integer(i));
		}

		// 选中所有行
		control.m_selectedRows.clear();
		for (int i = 1; i <= rows; i++) {
			control.m_selectedRows.add(new Integer(i));
		}

		// The area runs from cell 1,1 to the last row and column.
		control.setSelectedArea(new Area(1, 1, rows, cols));
		control.repaint();
		control.fireRegionSelect(true);

		showPopup(e);
	}

	public void mouseReleased(MouseEvent e) {
		showPopup(e);
	}

	void showPopup(MouseEvent e) {
		// Checked on both press and release because platforms differ in which event is the popup
		// trigger.
		if (e.isPopupTrigger()) {
			control.fireRightClicked(e, 1);
		}
	}
}
