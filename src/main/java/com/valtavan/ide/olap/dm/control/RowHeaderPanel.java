/*
 * Draws the row-number column beside a grid control. Before sizing or painting, it recomputes each
 * row's top and height into the control's shared cellY and cellH arrays, which other code then
 * reads to locate rows. Index 0 of both arrays is unused, so each array holds the row count plus
 * one entries.
 */
package com.valtavan.ide.olap.dm.control;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.HashSet;

import javax.swing.JPanel;

/**
 * 行头显示面板：画各行的行号，并把各行的起始纵坐标和高度记到控件的cellY、cellH中，
 * 行头的侦听器和滚动都按它们定位
 */
public class RowHeaderPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	/** 行头的宽度 */
	static final int WIDTH = 40;

	private DMControl control;
	private boolean editable;

	public RowHeaderPanel(DMControl control, boolean editable) {
		this.control = control;
		this.editable = editable;
		updateRowLayout();
	}

	// 与内容面板一样，第1行从纵坐标1开始，隐藏行的高度为0
	private void updateRowLayout() {
		CellSetParser parser = new CellSetParser(control.dm.getCellSet());
		int rows = control.dm.getRowCount() + 1;
		// The arrays are reallocated only when the row count changes; otherwise they are
		// overwritten in place.
		if (control.cellY == null || control.cellY.length != rows) {
			control.cellY = new int[rows];
			control.cellH = new int[rows];
		}
		for (int r = 1; r < rows; r++) {
			// Row r's top depends on row r-1's height from the previous iteration, so rows must be
			// filled in ascending order. Heights 20, 0 and 15 give tops 1, 21 and 21, so a hidden
			// row shares the next row's top.
			control.cellY[r] = r == 1 ? 1 : control.cellY[r - 1] + control.cellH[r - 1];
			control.cellH[r] = parser.getRowHeight(r);
		}
	}

	public Dimension getPreferredSize() {
		updateRowLayout();
		int rows = control.cellY.length;
		// The height is where the last row ends: tops 1 and 21 with heights of 20 each give 41,
		// and 2 more pixels are added below. With no rows the height is 0.
		int height = rows > 1 ? control.cellY[rows - 1] + control.cellH[rows - 1] : 0;
		return new Dimension((int) (WIDTH * control.scale) + 1, height + 2);
	}

	public void paintComponent(Graphics g) {
		updateRowLayout();
		int w = (int) (WIDTH * control.scale);
		Rectangle view = control.getViewport().getViewRect();
		g.clearRect(0, view.y, w + 1, view.height + 1);
		HashSet areaRows = ControlUtils.listSelectedRows(control.getSelectedAreas());
		for (int r = 1; r < control.cellY.length; r++) {
			int y = control.cellY[r], h = control.cellH[r];
			// Hidden rows are skipped. Because tops never decrease, the loop stops at the first
			// row that starts below the visible rect.
			if (h <= 0 || y + h <= view.y) continue;
			if (y >= view.y + view.height) break;
			Integer row = new Integer(r);
			// Whole-row selection (2) takes precedence over a row merely lying inside a selected
			// area (1).
			int status = control.m_selectedRows.contains(row) ? 2 : (areaRows.contains(row) ? 1 : 0);
			ControlUtils.drawHeader(g, 0, y, w, h, String.valueOf(r), control.scale, Color.lightGray, status, editable);
		}
	}
}
