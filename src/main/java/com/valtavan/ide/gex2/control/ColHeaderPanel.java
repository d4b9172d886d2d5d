/*
 * Paints the column letters above the grid. Before each size query or paint, it recomputes the
 * control's shared cellX and cellW arrays from the cell set's column widths. Fully selected
 * columns and columns inside a selected area get distinct shades.
 */
package com.valtavan.ide.gex2.control;

import com.valtavan.common.Area;
import com.valtavan.common.CellLocation;
import com.valtavan.ide.common.GC;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.print.PageFormat;

import javax.swing.JPanel;

/**
 * 列首：画各列的列名(A、B、C...)，并把各列的起始横坐标和宽度记到控件的cellX、cellW中，
 * 列首的侦听器和滚动都按它们定位
 */
public class ColHeaderPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	/** 列首的高度 */
	static final int HEIGHT = 25;

	private GexControl control;
	private boolean editable;

	public ColHeaderPanel(GexControl control, boolean editable) {
		this.control = control;
		this.editable = editable;
		updateColumnBounds();
	}

	// 与内容面板一样，第1列从横坐标1开始，隐藏列的宽度为0
	private void updateColumnBounds() {
		CellSetParser parser = new CellSetParser(control.gex);
		int cols = control.gex.getColCount() + 1;
		// The arrays are reallocated only when the column count changes.
		if (control.cellX == null || control.cellX.length != cols) {
			control.cellX = new int[cols];
			control.cellW = new int[cols];
		}
		for (int c = 1; c < cols; c++) {
			// cellW[c - 1] was set in the pass before, so widths 60, 0 and 80 give cellX 1, 61 and
			// 61.
			control.cellX[c] = c == 1 ? 1 : control.cellX[c - 1] + control.cellW[c - 1];
			control.cellW[c] = parser.getColWidth(c);
		}
	}

	/**
	 * 宽度与内容面板相同，编辑时至少一页纸宽
	 */
	public Dimension getPreferredSize() {
		updateColumnBounds();
		int cols = control.cellX.length;
		// The width runs to the last column's end minus the starting 1, which gives 140 for the
		// example above, and 0 when there are no columns.
		int width = cols > 1 ? control.cellX[cols - 1] + control.cellW[cols - 1] - 1 : 0;
		if (editable) {
			width = Math.max(width, (int) new PageFormat().getImageableWidth());
		}
		// The header height scales with the control: at scale 1.5 it is 37 pixels, plus 1.
		return new Dimension(width + 2, (int) (HEIGHT * control.scale) + 1);
	}

	public void paintComponent(Graphics g) {
		updateColumnBounds();
		int h = (int) (HEIGHT * control.scale);
		Rectangle view = g.getClipBounds();
		// A null clip means the whole panel.
		if (view == null) view = new Rectangle(0, 0, getWidth(), getHeight());
		g.clearRect(view.x, view.y, view.width, view.height);

		for (int c = 1; c < control.cellX.length; c++) {
			int x = control.cellX[c], w = control.cellW[c];
			// Hidden columns and columns left of the clip are skipped. Columns ascend, so the
			// first one past the right edge ends the loop.
			if (w == 0 || x + w < view.x) continue;
			if (x > view.x + view.width) break;
			ControlUtils.drawHeader(g, x, 0, w, h, CellLocation.toCol(c), GC.font, selectFlag(c));
		}
	}

	// 整列选中为2，在选中区域中为1
	private int selectFlag(int col) {
		if (control.m_selectedCols.contains(new Integer(col))) return 2;
		for (int i = 0; i < control.getSelectedAreas().size(); i++) {
			Area a = (Area) control.getSelectedAreas().get(i);
			if (a != null && a.getBeginCol() <= col && col <= a.getEndCol()) return 1;
		}
		return 0;
	}
}
