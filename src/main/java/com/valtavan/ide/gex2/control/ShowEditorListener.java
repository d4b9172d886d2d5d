/*
 * On a mouse press, maps the point to a cell of the content panel and makes that cell the
 * control's active cell; a press with no control or outside any cell does nothing.
 */
package com.valtavan.ide.gex2.control;

import com.valtavan.common.CellLocation;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * 非编辑状态的内容面板上，点到的单元格成为活动格并显示编辑框
 */
public class ShowEditorListener extends MouseAdapter {
	private ContentPanel panel;

	public ShowEditorListener(ContentPanel panel) {
		this.panel = panel;
	}

	public void mousePressed(MouseEvent e) {
		GexControl control = panel.getControl();
		if (control == null) return;
		CellLocation pos = ControlUtils.lookupCellPosition(e.getX(), e.getY(), panel);
		if (pos != null) {
			control.setActiveCell(pos);
		}
	}
}
