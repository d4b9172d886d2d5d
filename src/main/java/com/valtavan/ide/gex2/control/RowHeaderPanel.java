/*
 * Draws the row numbers down the left edge and keeps the control's cellY and cellH arrays, one
 * slot per row, in step with the row count and the heights read through CellSetParser.
 * updateRowBounds runs in the constructor, in getPreferredSize and before each paint, so the size
 * and the drawing use the same bounds.
 */
package com.valtavan.ide.gex2.control;

import com.valtavan.common.Area;
import com.valtavan.ide.common.GC;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.print.PageFormat;

import javax.swing.JPanel;

/**
 * 行首：画各行的行号，并把各行的起始纵坐标和高度记到控件的cellY、cellH中，
 * 行首的侦听器和滚动都按它们定位
 */
public class RowHeaderPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	/** 行首的宽度 */
	static final int WIDTH = 40;

	private GexControl control;
	private boolean editable;

	public RowHeaderPanel(GexControl control, boolean editable) {
		this.control = control;
		this.editable = editable;
		updateRowBounds();
	}

	// 与内容面板一样，第1行从纵坐标1开始，隐藏行的高度为0
	private void updateRowBounds() {
		CellSetParser parser = new CellSetParser(control.gex);
		// Slot 0 is unused, so row r sits at index r.
		int rows = control.gex.getRowCount() + 1;
		if (control.cellY == null || control.cellY.length != rows) {
			control.cellY = new int[rows];
			control.cellH = new int[rows];
		}
		for (int r = 1; r < rows; r++) {
			// Each row starts where the row above ends; heights 20, 0 and 15 give tops 1, 21 and
			// 21.
			control.cellY[r] = r == 1 ? 1 : control.cellY[r - 1] + control.cellH[r - 1];
			control.cellH[r] = parser.getRowHeight(r);
		}
	}

	/**
	 * 高度与内容面板相同，编辑时至少一页纸高
	 */
	public Dimension getPreferredSize() {
		updateRowBounds();
		int rows = control.cellY.length;
		// Two rows of height 20 give tops 1 and 21, so the height is 21 + 20 - 1 = 40.
		int height = rows > 1 ? control.cellY[rows - 1] + control.cellH[rows - 1] - 1 : 0;
		if (editable) {
			height = Math.max(height, (int) new PageFormat().getImageableHeight());
		}
		return new Dimension((int) (WIDTH * control.scale) + 1, height + 2);
	}

	public void paintComponent(Graphics g) {
		updateRowBounds();
		int w = (int) (WIDTH * control.scale);
		Rectangle view = g.getClipBounds();
		if (view == null) view = new Rectangle(0, 0, getWidth(), getHeight());
		g.clearRect(view.x, view.y, view.width, view.height);

		for (int r = 1; r < control.cellY.length; r++) {
			int y = control.cellY[r], h = control.cellH[r];
			// Rows lie in increasing y order, so hidden rows and rows above the clip are skipped,
			// and the loop stops at the first row below the clip.
			if (h == 0 || y + h < view.y) continue;
			if (y > view.y + view.height) break;
			ControlUtils.drawHeader(g, 0, y, w, h, String.valueOf(r), GC.font, selectFlag(r));
		}
	}

	// 整行选中为2，在选中区域中为1
	private int selectFlag(int row) {
		if (control.m_selectedRows.contains(new Integer(row))) return 2;
		for (int i = 0; i < control.getSelectedAreas().size(); i++) {
			Area a = (Area) control.getSelectedAreas().get(i);
			if (a != null && a.getBeginRow() <= row && row <= a.getEndRow()) return 1;
		}
		return 0;
	}
}
