/*
 * Draws one cell's border through static state: setEnv stores the graphics, the style and whether
 * the cell is in the last row or column, then drawBorder draws from those values. Because the
 * state is static and shared, setEnv must come right before each drawBorder, and painting from two
 * threads would mix cells. Each edge goes through line, which sets color and stroke for that
 * edge's style; drawBorder restores the caller's color and stroke afterwards.
 */
package com.valtavan.ide.common.control;

import com.valtavan.cellset.CellStyle;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;

/**
 * 画格子的边框。先用setEnv给出画布、格子的样式和位置，再用drawBorder画出。
 * 相邻两格共用的边由下方、右方的格子画(上边和左边)，最后一行、最后一列再画下边、右边；
 * 所以样式中的上边、左边应已合并了相邻格子的下边、右边(见GM.getCellStyleCareDouble)。
 * 线型：0无，1点划线，2虚线，3实线，4双线。
 */
public class CellBorder {
	/** 没有边框处的网格线颜色 */
	private static final Color GRID_COLOR = new Color(0xD0, 0xD0, 0xD0);

	private static Graphics2D g;
	private static CellStyle style;
	private static boolean lastRow, lastCol, drawGrid;

	private CellBorder() {
	}

	/**
	 * @param row 格子的行号
	 * @param col 格子的列号
	 * @param rowCount 网格的行数
	 * @param colCount 网格的列数
	 * @param drawGrid 没有边框的边是否画浅色网格线(编辑状态)
	 */
	public static void setEnv(Graphics graphics, CellStyle cs, int row, int col, int rowCount,
			int colCount, boolean drawGrid) {
		g = (Graphics2D) graphics;
		style = cs;
		// A row at or past rowCount counts as last, so row 5 of 5 also draws its bottom edge.
		lastRow = row >= rowCount;
		lastCol = col >= colCount;
		CellBorder.drawGrid = drawGrid;
	}

	public static void drawBorder(int x, int y, int w, int h) {
		// Saved because each call to line replaces the color and stroke.
		Color oldColor = g.getColor();
		Stroke oldStroke = g.getStroke();
		int right = x + w, bottom = y + h;
		// dx and dy point into the cell, so a double line's second stroke falls inside it: (0, 1)
		// moves the top's second line down, and the bottom and right edges use -1 to move up or
		// left.
		line(style.getTBStyle((byte) 0), style.getTBWidth(1), style.getTBColor(0), x, y, right, y, 0, 1);
		line(style.getLBStyle((byte) 0), style.getLBWidth(1), style.getLBColor(0), x, y, x, bottom, 1, 0);
		if (lastRow) {
			line(style.getBBStyle((byte) 0), style.getBBWidth(1), style.getBBColor(0), x, bottom,
					right, bottom, 0, -1);
		}
		if (lastCol) {
			line(style.getRBStyle((byte) 0), style.getRBWidth(1), style.getRBColor(0), right, y,
					right, bottom, -1, 0);
		}
		g.setColor(oldColor);
		g.setStroke(oldStroke);
	}

	/**
	 * @param dx 双线的第二条线相对第一条的方向(朝格子里面)
	 */
	private static void line(byte lineStyle, float width, int color, int x1, int y1, int x2, int y2,
			int dx, int dy) {
		if (lineStyle == 0) {
			// Outside grid mode an edge with no line style draws nothing at all.
			if (!drawGrid) return;
			g.setColor(GRID_COLOR);
			g.setStroke(new BasicStroke(1));
			g.drawLine(x1, y1, x2, y2);
			return;
		}
		// Widths below 1, including 0, are raised to 1 so that every set border stays visible.
		float wd = Math.max(1, width);
		// The int is read as ARGB with its alpha kept, so a color whose alpha is zero draws
		// nothing visible.
		g.setColor(new Color(color, true));
		if (lineStyle == 1) {
			// Dash-dot pattern: 10 on, 4 off, 2 on, 4 off, in user-space units.
			g.setStroke(new BasicStroke(wd, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f,
					new float[] {10, 4, 2, 4}, 0));
		} else if (lineStyle == 2) {
			g.setStroke(new BasicStroke(wd, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f,
					new float[] {5, 3}, 0));
		} else {
			// Style 3, style 4 and any other nonzero value get a plain solid stroke.
			g.setStroke(new BasicStroke(wd));
		}
		g.drawLine(x1, y1, x2, y2);
		if (lineStyle == 4) {
			// The gap is the rounded width plus one: a width of 1.5 rounds to 2, so d is 3 and the
			// second line is drawn three pixels further in.
			int d = Math.round(wd) + 1;
			g.drawLine(x1 + dx * d, y1 + dy * d, x2 + dx * d, y2 + dy * d);
		}
	}
}
