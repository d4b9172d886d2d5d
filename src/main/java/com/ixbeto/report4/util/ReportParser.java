/*
 * Reads the layout of an IReport: cell, row and column lookups go to the report, row heights and
 * column widths are converted to points through toPoints, and totals, spans and merged sizes come
 * from loops over 1-based rows and columns that skip hidden ones when asked. It also renders an
 * HTML cell to an image with a JEditorPane. It holds no state beyond the report, so every result
 * reflects the report at the time of the call.
 */
package com.ixbeto.report4.util;

import com.ixbeto.report4.control.ControlUtils;
import com.ixbeto.report4.usermodel.Area;
import com.ixbeto.report4.usermodel.INormalCell;
import com.ixbeto.report4.usermodel.IReport;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.JEditorPane;

/**
 * 报表的版面：行高、列宽（以磅计，按报表的度量单位换算）、可见性和合并区域
 */
public class ReportParser {
	private final IReport report;

	public ReportParser(IReport report) {
		this.report = report;
	}

	public IReport getReport() {
		return report;
	}

	public int getRowCount() {
		return report.getRowCount();
	}

	public int getColCount() {
		return report.getColCount();
	}

	public INormalCell getCell(int row, short col) {
		return report.getCell(row, col);
	}

	/** 行高，单位为磅 */
	public int getRowHeight(int row) {
		return toPoints(report.getRowCell(row).getRowHeight());
	}

	/** 列宽，单位为磅 */
	public int getColWidth(short col) {
		return toPoints(report.getColCell(col).getColWidth());
	}

	/**
	 * 报表的度量单位（0像素即磅，1毫米，2英寸）换算为磅
	 */
	private int toPoints(float size) {
		// Unit 1 is millimetres: 25.4 gives 25.4*72/25.4 = 72. Unit 2 is inches: 1.5 gives 108.
		// Any other unit leaves the size unchanged before rounding.
		byte unit = report.getUnit();
		if (unit == 1) {
			size = size * 72 / 25.4f;
		} else if (unit == 2) {
			size = size * 72;
		}
		// Math.round rounds half up, so 10 mm (28.35) becomes 28; totals add already-rounded
		// values, so they can differ from converting the summed size.
		return Math.round(size);
	}

	public boolean isRowVisible(int row) {
		return report.getRowCell(row).isRowVisible();
	}

	public boolean isColVisible(short col) {
		return report.getColCell(col).isColVisible();
	}

	/** 单元格所在的行、列可见，且单元格本身可见 */
	public boolean isCellVisible(int row, short col) {
		// Short-circuit: a hidden row or column returns false without fetching the cell.
		return isRowVisible(row) && isColVisible(col) && getCell(row, col).isVisible();
	}

	/** 可见列的总宽 */
	public int getReportWidth() {
		int w = 0;
		// Columns run from 1 to getColCount() inclusive; rows are counted the same way in
		// getReportHeight.
		for (short c = 1; c <= getColCount(); c++) {
			if (isColVisible(c)) {
				w += getColWidth(c);
			}
		}
		return w;
	}

	/** 可见行的总高 */
	public int getReportHeight() {
		int h = 0;
		for (int r = 1; r <= getRowCount(); r++) {
			if (isRowVisible(r)) {
				h += getRowHeight(r);
			}
		}
		return h;
	}

	public boolean isMerged(int row, short col) {
		return getCell(row, col).getMergedArea() != null;
	}

	/** 单元格所在的合并区域，不在合并区域中时为null */
	public Area getMergedArea(int row, short col) {
		return getCell(row, col).getMergedArea();
	}

	/**
	 * 是否是合并区域的第一格，不在合并区域中的格也是
	 * @param visible 为true时取区域中第一个可见行与第一个可见列上的格
	 */
	public boolean isMergedFirstCell(int row, short col, boolean visible) {
		Area a = getMergedArea(row, col);
		if (a == null) {
			return true;
		}
		int firstRow = a.getBeginRow();
		short firstCol = a.getBeginCol();
		if (visible) {
			// Stops at the last row even if it is hidden, so an area whose rows are all hidden
			// still reports its end row as first; for rows 3-5 with rows 3 and 4 hidden the first
			// row is 5. Columns below work the same way.
			while (firstRow < a.getEndRow() && !isRowVisible(firstRow)) {
				firstRow++;
			}
			while (firstCol < a.getEndCol() && !isColVisible(firstCol)) {
				firstCol++;
			}
		}
		// Any cell other than the area's first row and column returns false, so only one cell of
		// each merged area answers true.
		return row == firstRow && col == firstCol;
	}

	/**
	 * 合并区域跨的列数，不在合并区域中时为1
	 * @param visible 为true时只数可见列
	 */
	public int getColSpan(int row, short col, boolean visible) {
		Area a = getMergedArea(row, col);
		if (a == null) {
			return 1;
		}
		int n = 0;
		// With visible true, a merge over columns 2-4 with column 3 hidden counts 2; the result is
		// 0 if every column is hidden.
		for (short c = a.getBeginCol(); c <= a.getEndCol(); c++) {
			if (!visible || isColVisible(c)) {
				n++;
			}
		}
		return n;
	}

	/**
	 * 合并区域跨的行数，不在合并区域中时为1
	 * @param visible 为true时只数可见行
	 */
	public int getRowSpan(int row, short col, boolean visible) {
		Area a = getMergedArea(row, col);
		if (a == null) {
			return 1;
		}
		int n = 0;
		for (int r = a.getBeginRow(); r <= a.getEndRow(); r++) {
			if (!visible || isRowVisible(r)) {
				n++;
			}
		}
		return n;
	}

	/**
	 * 单元格（合并时为整个合并区域）的宽度，单位为磅
	 * @param visible 为true时只计可见列
	 */
	public int getMergedWidth(int row, short col, boolean visible) {
		Area a = getMergedArea(row, col);
		// Without a merged area the range is just the cell's own column, so the width is that
		// column's width, or 0 when visible is true and the column is hidden.
		short begin = a == null ? col : a.getBeginCol(), end = a == null ? col : (short) a.getEndCol();
		int w = 0;
		for (short c = begin; c <= end; c++) {
			if (!visible || isColVisible(c)) {
				w += getColWidth(c);
			}
		}
		return w;
	}

	/**
	 * 单元格（合并时为整个合并区域）的高度，单位为磅
	 * @param visible 为true时只计可见行
	 */
	public int getMergedHeight(int row, short col, boolean visible) {
		Area a = getMergedArea(row, col);
		int begin = a == null ? row : a.getBeginRow(), end = a == null ? row : a.getEndRow();
		int h = 0;
		for (int r = begin; r <= end; r++) {
			if (!visible || isRowVisible(r)) {
				h += getRowHeight(r);
			}
		}
		return h;
	}

	/**
	 * 把HTML单元格的内容画成图像
	 * @param scale 放大倍数
	 * @param width 宽度，单位为磅
	 * @param height 高度，单位为磅
	 */
	public Image getHTMLCellImage(int row, short col, int scale, short width, int height) {
		INormalCell cell = getCell(row, col);
		// Multiplying by scale gives the pixel size: width 100 and scale 2 give 200; max keeps
		// both sides at least 1 because BufferedImage rejects a zero size.
		int w = Math.max(1, width * scale), h = Math.max(1, height * scale);
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		// The background is filled first and the pane is made non-opaque, so the cell colour shows
		// behind the HTML.
		g.setColor(new Color(cell.getBackColor()));
		g.fillRect(0, 0, w, h);
		// The pane gets the unscaled size in points, and g.scale then enlarges its drawing to fill
		// the scaled image.
		JEditorPane pane = new JEditorPane("text/html", ControlUtils.getCellText(report, row, col, false));
		pane.setOpaque(false);
		pane.setSize(Math.max(1, (int) width), Math.max(1, height));
		g.scale(scale, scale);
		pane.paint(g);
		// Disposing releases the graphics context; the image itself stays valid.
		g.dispose();
		return img;
	}
}
